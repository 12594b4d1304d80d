/*
 * Holds one entry of the "data2" array in OtherCosts: a named event with a count and a sum.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import com.google.gson.annotations.Expose;

public class OtherEventsCosts {

    @Expose( )
    private int cnt;

    @Expose
    private String name;

    @Expose
    private double summa;

    public void setSumma(double summa) {
        this.summa = summa;
    }

    public double getSumma() {
        return summa;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public int getCnt() {
        return cnt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
