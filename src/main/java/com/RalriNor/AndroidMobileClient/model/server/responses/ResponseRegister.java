/*
 * Turns a registration reply JSON into a user id, a car id and a user hash; getResponseRegister is
 * the public entry point and hands back null unless a non-empty hash was read.
 */
package com.RalriNor.AndroidMobileClient.model.server.responses;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseRegister {

    private int userID;
    private int carID;
    private String userHashKey;


    public ResponseRegister() {
    }

    /**
     * Keys are read in order and the first failure stops the rest, leaving later fields at 0 or
     * null; a missing "car_id" therefore also leaves the hash null.
     */
    private ResponseRegister(JSONObject jsonObject){
        try {
            userID = jsonObject.getInt("user_id");
            JSONArray carIDArray = jsonObject.getJSONArray("car_id");
            // Only the first element of the car_id array is kept.
            carID = carIDArray.getInt(0);
            userHashKey = jsonObject.getString("user_hash");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ResponseRegister getResponseRegister(JSONObject jsonObject){
        ResponseRegister response = new ResponseRegister(jsonObject);
        if (response.getUserHashKey() != null && !response.getUserHashKey().isEmpty()){
            return response;
        }else {
            return null;
        }
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getUserHashKey() {
        return userHashKey;
    }

    public void setUserHashKey(String userHashKey) {
        this.userHashKey = userHashKey;
    }

    public int getCarID() {
        return carID;
    }

    public void setCarID(int carID) {
        this.carID = carID;
    }
}
