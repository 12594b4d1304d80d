/*
 * Splits a tuning-cost response into "owner" and "guest" TuneCosts objects; owner is parsed first,
 * so a missing "owner" key leaves both null and a missing "guest" key leaves only guest null.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class TuneCostsStatistics extends Statistics {

    private TuneCosts owner;
    private TuneCosts guest;

    public TuneCostsStatistics(JSONObject jsonObject){
        try {

            owner = new TuneCosts(jsonObject.getJSONObject("owner"));
            guest = new TuneCosts(jsonObject.getJSONObject("guest"));


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public TuneCosts getGuest() {
        return guest;
    }

    public TuneCosts getOwner() {
        return owner;
    }
}
