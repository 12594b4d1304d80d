package com.RalriNor.AndroidMobileClient.models.common;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of the e-mail login: {"user_login": ..., "user_password": ...}.
 */
public class DNLoginUser extends DNAbstractBaseModel {
    private String login;
    private String password;

    public DNLoginUser(String login, String password) {
        this.login = login;
        this.password = password;
    }

    @Override
    public JSONObject toJson() {
        JSONObject res = new JSONObject();
        try {
            res.put(LOGIN, login);
            res.put(PASSWORD, password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }
}
