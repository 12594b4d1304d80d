/*
 * Splits an other-costs response into "owner" and "guest" OtherCosts objects; owner is parsed
 * first, so a missing "owner" key leaves both null, the reverse order of MileageStatistics.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherCostsStatistics extends Statistics {

    private OtherCosts owner;
    private OtherCosts guest ;

    public OtherCostsStatistics ( JSONObject jsonObject ){

        try {
            owner = new OtherCosts(jsonObject.getJSONObject("owner"));
            guest = new OtherCosts(jsonObject.getJSONObject("guest"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public OtherCosts getGuest() {
        return guest;
    }

    public OtherCosts getOwner() {
        return owner;
    }
}
