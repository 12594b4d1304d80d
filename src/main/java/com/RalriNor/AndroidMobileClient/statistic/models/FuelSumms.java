/*
 * Splits fuel sums into petrol, gas and diesel FuelSummsItem objects, each parsed in its own try
 * block with failures dropped, so a missing type only leaves its getter null.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class FuelSumms {

    private FuelSummsItem benzin;

    /**
     * Named gas and diesel but read from the "gaz" and "dizel" keys, the same keys FuelData uses.
     */
    private FuelSummsItem gas;

    private FuelSummsItem diesel;

    public FuelSumms(JSONObject jsonObject) {
        try {
            benzin = new FuelSummsItem(jsonObject.getJSONObject("benzin"));
        } catch (JSONException e){

        }
        try {
            gas = new FuelSummsItem(jsonObject.getJSONObject("gaz"));
        } catch (JSONException e){

        }
        try {
            diesel = new FuelSummsItem(jsonObject.getJSONObject("dizel"));
        } catch (JSONException e){

        }
    }

    public FuelSummsItem getBenzin() {
        return benzin;
    }

    public FuelSummsItem getDiesel() {
        return diesel;
    }

    public FuelSummsItem getGas() {
        return gas;
    }

    public void setBenzin(FuelSummsItem benzin) {
        this.benzin = benzin;
    }

    public void setDiesel(FuelSummsItem diesel) {
        this.diesel = diesel;
    }

    public void setGas(FuelSummsItem gas) {
        this.gas = gas;
    }
}
