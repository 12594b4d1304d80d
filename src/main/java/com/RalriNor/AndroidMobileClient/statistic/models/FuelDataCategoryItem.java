/*
 * Converts a JSON array of objects into a list of StatisticsData, keeping array order.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class FuelDataCategoryItem {
    /**
     * Initialised here so the list exists even for an empty array.
     */
    private ArrayList<StatisticsData> fuelStatisticDatas = new ArrayList<>();

    public FuelDataCategoryItem(JSONArray jsonArray){
        for (int i = 0; i < jsonArray.length(); i++) {
            // Per-element try: a non-object element is printed and skipped, so elements [a, 5, b]
            // yield the two-item list [a, b].
            try {
                StatisticsData fuelStatisticData = new StatisticsData(jsonArray.getJSONObject(i));
                fuelStatisticDatas.add(fuelStatisticData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<StatisticsData> getFuelStatisticDatas() {
        return fuelStatisticDatas;
    }

    public void setFuelStatisticDatas(ArrayList<StatisticsData> fuelStatisticDatas) {
        this.fuelStatisticDatas = fuelStatisticDatas;
    }
}
