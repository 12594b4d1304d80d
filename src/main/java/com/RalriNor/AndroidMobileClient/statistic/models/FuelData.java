package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-group data for benzin, gaz and dizel. Each group is read in its own try block, so a missing
 * key makes only that getter return null. Fuel also fills this class with Gson, matching these
 * field names.
 */
public class FuelData {

    private FuelDatau421ategory benzin;

    private FuelDatau421ategory gaz;

    private FuelDatau421ategory dizel;

    public FuelData(JSONObject jsonObject) {
        try {
            benzin = new FuelDatau421ategory(jsonObject.getJSONObject("benzin"));
        } catch (JSONException e){

        }
        try {
            gaz = new FuelDatau421ategory(jsonObject.getJSONObject("gaz"));
        } catch (JSONException e){

        }
        try {
            dizel = new FuelDatau421ategory(jsonObject.getJSONObject("dizel"));
        } catch (JSONException e){

        }
    }

    public FuelDatau421ategory getBenzin() {
        return benzin;
    }

    public void setBenzin(FuelDatau421ategory benzin) {
        this.benzin = benzin;
    }

    public FuelDatau421ategory getGaz() {
        return gaz;
    }

    public void setGaz(FuelDatau421ategory gaz) {
        this.gaz = gaz;
    }

    public FuelDatau421ategory getDizel() {
        return dizel;
    }

    public void setDizel(FuelDatau421ategory dizel) {
        this.dizel = dizel;
    }
}
