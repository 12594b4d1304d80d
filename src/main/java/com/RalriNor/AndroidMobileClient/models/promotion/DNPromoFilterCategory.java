package com.RalriNor.AndroidMobileClient.models.promotion;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONObject;

/**
 * Promotion category from /init-promo; the filter sends the ids of the checked ones.
 */
public class DNPromoFilterCategory extends DNAbstractBaseModel {
    private int id;
    private String name;

    public DNPromoFilterCategory(JSONObject jsonObject) {
        id = intFromJson(jsonObject, "id");
        name = stringFromJson(jsonObject, "name");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
