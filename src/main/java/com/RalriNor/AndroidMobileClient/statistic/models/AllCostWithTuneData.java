/*
 * Plain holder for one element of the "data" array; Gson fills it by matching JSON keys to these
 * field names, so names such as month_id must stay equal to the keys.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

public class AllCostWithTuneData {
    private String month;
    private int month_id;
    private double summa;
    private int year;

    public double getSumma() {
        return summa;
    }

    public void setSumma(double summa) {
        this.summa = summa;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth_id(int month_id) {
        this.month_id = month_id;
    }

    public int getYear() {
        return year;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public int getMonth_id() {
        return month_id;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
