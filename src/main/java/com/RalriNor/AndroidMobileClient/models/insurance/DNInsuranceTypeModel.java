package com.RalriNor.AndroidMobileClient.models.insurance;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONObject;

/**
 * One choice of an insurance list from /init-insurance (driver stage, driver age or engine volume).
 */
public class DNInsuranceTypeModel extends DNAbstractBaseModel {
    private int id;
    private String name;

    public DNInsuranceTypeModel(JSONObject jsonObject) {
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
