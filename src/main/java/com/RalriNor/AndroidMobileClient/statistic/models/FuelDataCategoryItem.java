package com.RalriNor.AndroidMobileClient.statistic.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FuelDataCategoryItem {
    private ArrayList<FuelStatisticData> fuelStatisticDatas = new ArrayList<>();

    /**
     * An element that is not a JSON object is skipped and its stack trace printed, so the list can
     * be shorter than the array. The constructor never leaves the list null.
     */
    public FuelDataCategoryItem(JSONArray jsonArray){
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                FuelStatisticData fuelStatisticData = new FuelStatisticData(jsonArray.getJSONObject(i));
                fuelStatisticDatas.add(fuelStatisticData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public ArrayList<FuelStatisticData> getFuelStatisticDatas() {
        return fuelStatisticDatas;
    }

    public void setFuelStatisticDatas(ArrayList<FuelStatisticData> fuelStatisticDatas) {
        this.fuelStatisticDatas = fuelStatisticDatas;
    }
}
