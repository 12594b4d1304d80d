/*
 * Wraps the "data_1" object of a statistics response in a DNStatisticItemEntity, which
 * getRunStatistics returns.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class GeneralStatistics {

    private DNStatisticItemEntity runStatistics;

    /**
     * Leaves runStatistics null.
     */
    public GeneralStatistics() {

    }

    /**
     * If "data_1" is absent or not an object, getJSONObject throws, the exception is printed and
     * runStatistics stays null.
     */
    public GeneralStatistics(JSONObject jsonObject) {
        try {
            JSONObject dataObject = jsonObject.getJSONObject("data_1") ;

            if ( dataObject != null ) {
                runStatistics = new DNStatisticItemEntity(dataObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public DNStatisticItemEntity getRunStatistics() { return runStatistics; }
}
