/*
 * Holds owner and guest Fuel objects parsed from one JSON object, on top of the Statistics base
 * type.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class FuelStatistics extends Statistics {

    private Fuel owner;
    private Fuel guest;

    public FuelStatistics(JSONObject jsonObject) {
        try {
            // One try block: a missing "owner" also skips the guest, while a missing "guest" keeps
            // the parsed owner.
            owner = new Fuel(jsonObject.getJSONObject("owner"));
            guest = new Fuel(jsonObject.getJSONObject("guest"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public Fuel getGuest() {
        return guest;
    }

    public Fuel getOwner() {
        return owner;
    }
}
