/*
 * Splits a repair-cost response into "owner" and "guest" RepairCosts objects; owner is parsed
 * first, so a missing "owner" key leaves both null and a missing "guest" key leaves only guest
 * null.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairCostsStatistics extends Statistics {
    private RepairCosts owner;
    private RepairCosts guest;


    public RepairCostsStatistics(JSONObject jsonObject) {
        try {
            owner = new RepairCosts(jsonObject.getJSONObject("owner"));
            guest = new RepairCosts(jsonObject.getJSONObject("guest"));

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    public RepairCosts getGuest() {
        return guest;
    }

    public RepairCosts getOwner() {
        return owner;
    }
}
