package com.RalriNor.AndroidMobileClient.models.common;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the e-mail check before registration: {"email": ...}.
 */
public class DNEmailModel extends DNAbstractBaseModel {
    private String email;

    public DNEmailModel(String email) {
        this.email = email;
    }

    @Override
    public JSONObject toJson() {
        JSONObject res = new JSONObject();
        try {
            res.put(EMAIL, email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }
}
