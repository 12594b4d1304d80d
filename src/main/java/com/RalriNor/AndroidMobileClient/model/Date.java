/*
 * Keeps a date as separate day, month and year fields, or as a stored timestamp, in a subclass of
 * java.util.Date whose day, month and year accessors are overridden to use those fields instead of
 * the inherited time. toString builds a "DD-MM-YYYY" text, which getTimestampOfDate hands to Utils
 * to parse whenever no nonzero timestamp is stored.
 */
package com.RalriNor.AndroidMobileClient.model;

import com.RalriNor.AndroidMobileClient.utils.Utils;

public class Date extends java.util.Date {

    private final String SEPARATOR = "-";
    private int day;
    private int month;
    private int year;
    private long timestampOfDate;

    public Date(int day, int month, int year) {
        super();
        this.day = day;
        this.month = month;
        this.year = year;
    }

    /**
     * Day, month and year stay 0 here, so toString would give "00-00-0".
     */
    public Date(long timestampOfDate) {
        super();
        this.timestampOfDate = timestampOfDate;
    }

    @Override
    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    @Override
    public int getMonth() {
        return month;
    }

    @Override
    public void setMonth(int month) {
        this.month = month;
    }

    @Override
    public int getYear() {
        return year;
    }

    @Override
    public void setYear(int year) {
        this.year = year;
    }

    public long getTimestampOfDate() {
        if (timestampOfDate != 0) {
            return timestampOfDate;
        } else {
            return Utils.parseUTimeAndGiveTimestamp(this.toString());
        }
    }

    public void setTimestampOfDate(long timestampOfDate) {
        this.timestampOfDate = timestampOfDate;
    }

    @Override
    public String toString() {
        String str = new String();
        // Day and month are padded to two digits but the year is not: 5, 3, 2020 gives
        // "05-03-2020".
        if (day < 10) {
            str += 0;
        }
        str += day;
        str += SEPARATOR;
        if (month < 10) {
            str += 0;
        }
        str += month;
        str += SEPARATOR;
        str += year;
        return str;
    }

}
