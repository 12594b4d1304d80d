/*
 * Splits a response object into two AllCostWithoutTune models, read from its "owner" and "guest"
 * keys.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class AllCostWithoutTuneStatistics extends Statistics {
    private AllCostWithoutTune owner;
    private AllCostWithoutTune guest;

    public AllCostWithoutTuneStatistics(JSONObject jsonObject) {
        try {
            // owner is parsed first; if "owner" is missing, the exception also skips guest, so
            // both getters return null.
            owner = new AllCostWithoutTune(jsonObject.getJSONObject("owner"));
            guest = new AllCostWithoutTune(jsonObject.getJSONObject("guest"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public AllCostWithoutTune getGuest() {
        return guest;
    }

    public AllCostWithoutTune getOwner() {
        return owner;
    }
}
