/*
 * Holds one dated value of a statistics series, built either by Gson through the no-arg
 * constructor or from a JSONObject.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsData {

    private long date;
    private double summa;

    public StatisticsData(){
    }

    /**
     * Reads "date" and then "value" into summa; if "date" is missing, both stay 0, and if only
     * "value" is missing, date is set and summa stays 0.0.
     */
    public StatisticsData(JSONObject jsonObject){
        try {
            date = jsonObject.getLong("date");
            summa = jsonObject.getDouble("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public double getSumma() {
        return summa;
    }

    public void setDate(long date){
        this.date = date;
    }

    public long getDate() {
        return this.date;
    }

    public void setSumma(double summa) {
        this.summa = summa;
    }
}
