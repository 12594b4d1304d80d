/*
 * Splits fuel data into three categories read from the JSON keys "benzin", "gaz" and "dizel", each
 * parsed into a FuelDataCategory in its own try block. A missing key leaves only that getter
 * returning null, so callers must null-check every category.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class FuelData {

    private FuelDataCategory benzin;

    private FuelDataCategory gaz;

    private FuelDataCategory dizel;

    /**
     * Exceptions from absent or non-object keys are discarded without logging.
     */
    public FuelData(JSONObject jsonObject) {
        try {
            benzin = new FuelDataCategory(jsonObject.getJSONObject("benzin"));
        } catch (JSONException e){

        }
        try {
            gaz = new FuelDataCategory(jsonObject.getJSONObject("gaz"));
        } catch (JSONException e){

        }
        try {
            dizel = new FuelDataCategory(jsonObject.getJSONObject("dizel"));
        } catch (JSONException e){

        }
    }

    public FuelDataCategory getBenzin() {
        return benzin;
    }

    public void setBenzin(FuelDataCategory benzin) {
        this.benzin = benzin;
    }

    public FuelDataCategory getGaz() {
        return gaz;
    }

    public void setGaz(FuelDataCategory gaz) {
        this.gaz = gaz;
    }

    public FuelDataCategory getDizel() {
        return dizel;
    }

    public void setDizel(FuelDataCategory dizel) {
        this.dizel = dizel;
    }
}
