package com.RalriNor.AndroidMobileClient.statistic.models;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONObject;

/**
 * A fuel that has statistics within a fuel group; its id keys the totals and the data series.
 */
public class DNFuelTypeItem extends DNAbstractBaseModel {
    private int id;

    public DNFuelTypeItem(JSONObject jsonObject) {
        id = intFromJson(jsonObject, ID);
    }

    public int getId() {
        return id;
    }
}
