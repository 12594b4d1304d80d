package com.RalriNor.AndroidMobileClient.statistic.models;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONObject;

/**
 * Average, highest and lowest fuel consumption of one fuel, or of all fuels of a group.
 */
public class DNFuelTotalItem extends DNAbstractBaseModel {
    private double average;
    private double max;
    private double min;

    public DNFuelTotalItem(JSONObject jsonObject) {
        average = doubleFromJson(jsonObject, "average");
        max = doubleFromJson(jsonObject, "max");
        min = doubleFromJson(jsonObject, "min");
    }

    public double getAverage() {
        return average;
    }

    public double getMax() {
        return max;
    }

    public double getMin() {
        return min;
    }
}
