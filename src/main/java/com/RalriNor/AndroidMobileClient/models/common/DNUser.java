/*
 * Holds a user's login details and the result of a login reply. The JSON constructor copies
 * user_hash and user_id when they are present and marks the login as successful. The setters fill
 * the remaining fields, and isError changes only through setError.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONException;
import org.json.JSONObject;

public class DNUser extends DNAbstractBaseModel {

    protected String password;

    private String login;

    /**
     * name starts with a fixed non-empty default until setName replaces it.
     */
    protected String name = "cat cat";

    protected int userId;

    protected String userHashKey;

    protected boolean loginResult = false;

    protected boolean isError = false;

    public DNUser() {
    }

    /**
     * Missing keys leave userHashKey null and userId 0, yet loginResult still becomes true. If
     * getInt cannot read user_id as a number, the JSONException is printed and loginResult stays
     * false, although userHashKey may already be set.
     */
    public DNUser(JSONObject userJson) {
        try {
            if (userJson.has("user_hash")) {
                userHashKey = userJson.getString("user_hash");
            }
            if (userJson.has("user_id")) {
                userId = userJson.getInt("user_id");
            }
            loginResult = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public boolean isLoginResult() {
        return loginResult;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserHashKey() {
        return userHashKey;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLoginResult(boolean loginResult) {
        this.loginResult = loginResult;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserHashKey(String userHashKey) {
        this.userHashKey = userHashKey;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    /**
     * Returns 80 whatever the fields hold.
     */
    public int getProfileFillPercent(){

        return 80;
    }

}
