package com.RalriNor.AndroidMobileClient.models.common;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONObject;

/**
 * Parts section from /repair-parts-order/{carId}/init; parts refer to it by section_id.
 */
public class DNOrderSectionItem extends DNAbstractBaseModel {
    private int id;
    private String title;

    public DNOrderSectionItem(JSONObject jsonObject) {
        id = intFromJson(jsonObject, "id");
        title = stringFromJson(jsonObject, "title");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
