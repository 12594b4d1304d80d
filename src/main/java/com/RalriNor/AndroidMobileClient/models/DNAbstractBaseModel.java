/*
 * Gives model classes shared JSON key names and readers that never throw JSONException: a missing
 * or mistyped value becomes 0 for numbers, false for booleans, and null for strings, arrays and
 * objects. toJson returns null unless a subclass overrides it.
 */
package com.RalriNor.AndroidMobileClient.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DNAbstractBaseModel {
    /**
     * JSON key names available to subclasses.
     */
    protected static final String CAR_ID                    = "car_id";
    protected static final String CAR_YEAR                  = "car_year";
    protected static final String DATA                      = "data";
    protected static final String USER_ID                   = "user_id";
    protected static final String EMAIL                     = "email";
    protected static final String LOGIN                     = "user_login";
    protected static final String PASSWORD                  = "user_password";
    protected static final String FUEL_ID                   = "fuel_id";
    protected static final String ID                        = "id";
    protected static final String CURRENCY_ID               = "currency_id";
    protected static final String REMIND_DATE               = "remind_date";
    protected static final String REMIND_RUN                = "remind_run";
    protected static final String REMINDER_TITLE            = "reminder_title";
    protected static final String REMINDER_COMMENT          = "reminder_comment";
    protected static final String REMIND_ON                 = "remind_on";

    /**
     * A result of 0 cannot be told apart from an absent key, so callers needing that difference
     * must check the object themselves.
     */
    protected int intFromJson(JSONObject object, String key) {
        int result;
        try {
            result = object.getInt(key);
        } catch (JSONException e) {
            return 0;
        }
        return result;
    }

    protected long longFromJson(JSONObject object, String key) {
        long result;
        try {
            result = object.getLong(key);
        } catch (JSONException e) {
            return 0;
        }
        return result;
    }

    protected double doubleFromJson(JSONObject object, String key) {
        double result;
        try {
            result = object.getDouble(key);
        } catch (JSONException e) {
            return 0;
        }
        return result;
    }

    /**
     * When the value is not a boolean, this falls back to the integer reader, so 1 gives true
     * while 0, 2, a missing key or non-numeric text give false.
     */
    protected boolean booleanFromJson(JSONObject object, String key) {
        boolean result;
        try {
            result = object.getBoolean(key);
        } catch (JSONException e) {
            result = intFromJson(object, key) == 1;
        }
        return result;
    }

    /**
     * Unlike the numeric readers, failure yields null rather than a default value, as do the array
     * and object readers below.
     */
    protected String stringFromJson(JSONObject object, String key) {
        String result;
        try {
            result = object.getString(key);
        } catch (JSONException e) {
            return null;
        }
        return result;
    }

    protected JSONArray arrayFromJson(JSONObject object, String key) {
        JSONArray result;
        try {
            result = object.getJSONArray(key);
        } catch (JSONException e) {
            return null;
        }
        return result;
    }

    protected JSONObject objectFromJson(JSONObject object, String key) {
        JSONObject result;
        try {
            result = object.getJSONObject(key);
        } catch (JSONException e) {
            return null;
        }
        return result;
    }

    /**
     * Null, zero-length text and the four-character text "null" all count as empty; whitespace
     * such as " " does not.
     */
    protected boolean isEmptyStr(String str){
        if (str == null) {
            return true;
        }
        if (str.equals("null")) {
            return true;
        }
        return str.length() == 0;
    }

    /**
     * Base result is null; callers serializing a model get nothing unless its class overrides
     * this.
     */
    public JSONObject toJson(){
        return null;
    }

}
