/*
 * Parses a totals object that can carry a cost group (count, sum, run range) or a run group
 * (total, month, day and car run). Each group is read in its own try, so a response holding only
 * one group still fills that group and leaves the other at 0.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Summs {

    private int cnt;
    private int summa;
    private int runMin;
    private int runMax;

    private int totalRun;
    private int monthRun;
    private int dayRun;

    private int carRun;

    public Summs(){

    }
    public Summs(JSONObject jsonObject){
        // Reading stops at the first missing key of the group: with "run_min" absent, cnt and
        // runMax are set while runMin and summa stay 0.
        try {
            cnt = jsonObject.getInt("cnt");
            runMax = jsonObject.getInt("run_max");
            runMin = jsonObject.getInt("run_min");
            // summa is read as an int, so a sum of 12.5 is truncated to 12.
            summa = jsonObject.getInt("summa");
        } catch (JSONException e) {
            // either group of fields may be absent
        }

        try {
            totalRun = jsonObject.getInt ( "total_run" );
            monthRun = jsonObject.getInt( "month_run" ) ;
            dayRun = jsonObject.getInt( "day_run" ) ;
            // car_run is read last, so if it is absent, total, month and day run are still set.
            carRun = jsonObject.getInt("car_run");
        } catch (JSONException e) {
            // either group of fields may be absent
        }
    }

    public int getCnt() {
        return cnt;
    }

    public void setSumma(int summa) {
        this.summa = summa;
    }

    public int getRunMax() {
        return runMax;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int getRunMin() {
        return runMin;
    }

    public void setRunMax(int runMax) {
        this.runMax = runMax;
    }

    public int getSumma() {
        return summa;
    }

    public void setRunMin(int runMin) {
        this.runMin = runMin;
    }

    public int getDayRun() {
        return dayRun;
    }

    public void setDayRun(int dayRun) {
        this.dayRun = dayRun;
    }

    public int getMonthRun() {
        return monthRun;
    }
    public void setMonthRun(int monthRun) {
        this.monthRun = monthRun;
    }

    public int getTotalRun() {
        return totalRun;
    }
    public void setTotalRun(int totalRun) {
        this.totalRun = totalRun;
    }

    public int getCarRun() {
        return carRun;
    }

    public void setCarRun(int carRun) {
        this.carRun = carRun;
    }
}
