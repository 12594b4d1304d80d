package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONObject;

/**
 * Summary figures of one fuel grade in the older statistics shape: the same average, max and min
 * as DNFuelTotalItem.
 */
public class FuelItemStatistic extends DNFuelTotalItem {

    public FuelItemStatistic(JSONObject jsonObject) {
        super(jsonObject);
    }
}
