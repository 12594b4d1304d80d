/*
 * Reads two whole-number percentages, "percent" and "percent_run", from a statistics response.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PercentStatistics extends Statistics {
    private int percent;
    private int runPercent;

    /**
     * If "percent" is missing, both stay 0 because the second read is skipped; getInt truncates
     * fractions, so 42.7 becomes 42.
     */
    public PercentStatistics(JSONObject jsonObject) {
        try {
            percent = jsonObject.getInt("percent");
            runPercent = jsonObject.getInt("percent_run");
        } catch (JSONException e) {
            e.printStackTrace();
        }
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
