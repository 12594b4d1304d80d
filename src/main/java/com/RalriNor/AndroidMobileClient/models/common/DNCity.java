package com.RalriNor.AndroidMobileClient.models.common;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * City found by /find-city; it is handed back to the caller as a Serializable intent extra.
 */
public class DNCity extends DNAbstractBaseModel implements Serializable {
    private int id;
    private String name;

    public DNCity(JSONObject jsonObject) {
        id = intFromJson(jsonObject, ID);
        name = stringFromJson(jsonObject, "name");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
