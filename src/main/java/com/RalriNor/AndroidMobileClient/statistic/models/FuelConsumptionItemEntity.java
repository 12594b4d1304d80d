/*
 * Builds the fuel consumption entry for one party from three independent JSON members: "summs"
 * into FuelSumms, "data" into FuelData and the string "default". Each is read in its own try
 * block, so one missing member leaves only its field null.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Общая сущность раздела "расход топлива"
 */
public class FuelConsumptionItemEntity {
    private FuelSumms fuelSumms;
    private FuelData fuelData;
    private String defaultKey;


    public FuelConsumptionItemEntity(JSONObject jsonObject) {
        try {
            fuelSumms = new FuelSumms(jsonObject.getJSONObject("summs"));
        } catch (JSONException e){

        }
        try {
            fuelData = new FuelData(jsonObject.getJSONObject("data"));
        } catch (JSONException e){

        }
        try {
            // Read from the "default" member; null when absent, and the exception is discarded
            // without logging.
            defaultKey = jsonObject.getString("default");
        } catch (JSONException e){

        }
    }

    public FuelSumms getFuelSumms() {
        return fuelSumms;
    }

    public void setFuelSumms(FuelSumms fuelSumms) {
        this.fuelSumms = fuelSumms;
    }

    public FuelData getFuelData() {
        return fuelData;
    }

    public void setFuelData(FuelData fuelData) {
        this.fuelData = fuelData;
    }

    public String getDefaultKey() {
        return defaultKey;
    }

    public void setDefaultKey(String defaultKey) {
        this.defaultKey = defaultKey;
    }
}
