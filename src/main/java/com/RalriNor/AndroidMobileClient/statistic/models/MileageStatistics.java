/*
 * Splits a mileage response into "guest" and "owner" Mileage objects; guest is parsed first, so a
 * missing "guest" key leaves both null, while a missing "owner" key leaves only owner null.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class MileageStatistics extends Statistics {
    private Mileage guest;
    private Mileage owner;

    public MileageStatistics(JSONObject jsonObject) {
        try {
            guest = new Mileage(jsonObject.getJSONObject("guest"));
            owner = new Mileage(jsonObject.getJSONObject("owner"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Mileage getGuest() {
        return guest;
    }

    public Mileage getOwner() {
        return owner;
    }
}
