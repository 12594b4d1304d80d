/*
 * Groups owner and guest FuelConsumptionItemEntity objects with two integer figures parsed from
 * one JSON object; the no-argument constructor leaves everything null or 0 for filling through
 * setters.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class FuelConsumptionStatistics {

    private FuelConsumptionItemEntity owner;
    private FuelConsumptionItemEntity guest;

    //погрешность
    private int percent;
    //общий пробег
    private int runPercent;


    public FuelConsumptionStatistics(JSONObject jsonObject) {
        try {
           // Owner and guest are parsed separately, so a missing "guest" still keeps a parsed
           // owner.
           owner = new FuelConsumptionItemEntity(jsonObject.getJSONObject("owner"));
        } catch (JSONException e){

        }
        try {
            guest = new FuelConsumptionItemEntity(jsonObject.getJSONObject("guest"));
        } catch (JSONException e){

        }
        try {
            // Both ints share one try block: without "percent" the read of "run_percent" is
            // skipped and both stay 0, which callers cannot tell from a real zero.
            percent = jsonObject.getInt("percent");
            runPercent = jsonObject.getInt("run_percent");
        } catch (JSONException e){

        }
    }

    public FuelConsumptionStatistics() {
    }

    public FuelConsumptionItemEntity getGuest() {
        return guest;
    }

    public FuelConsumptionItemEntity getOwner() {
        return owner;
    }

    public void setOwner(FuelConsumptionItemEntity owner) {
        this.owner = owner;
    }

    public void setGuest(FuelConsumptionItemEntity guest) {
        this.guest = guest;
    }

    public int getPercent() {
        return percent;
    }

    public int getRunPercent() {
        return runPercent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setRunPercent(int runPercent) {
        this.runPercent = runPercent;
    }
}
