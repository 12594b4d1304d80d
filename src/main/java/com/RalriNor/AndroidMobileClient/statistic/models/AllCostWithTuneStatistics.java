/*
 * Splits a response object into two AllCostWithTune models, read from its "owner" and "guest"
 * keys.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class AllCostWithTuneStatistics extends Statistics {
    private AllCostWithTune owner;
    private AllCostWithTune guest;

    public AllCostWithTuneStatistics(JSONObject jsonObject) {
        try {
            // owner is parsed first; if "owner" is missing, the exception also skips guest, so
            // both getters return null.
            owner = new AllCostWithTune(jsonObject.getJSONObject("owner"));
            guest = new AllCostWithTune(jsonObject.getJSONObject("guest"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AllCostWithTune getGuest() {
        return guest;
    }

    public AllCostWithTune getOwner() {
        return owner;
    }
}
