package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONObject;

/**
 * One point of a fuel consumption series: a date and the consumption, read from "date" and
 * "value" like every statistics row.
 */
public class DNFuelDataItem extends StatisticsData {

    public DNFuelDataItem(JSONObject jsonObject) {
        super(jsonObject);
    }

    public double getValue() {
        return getSumma();
    }
}
