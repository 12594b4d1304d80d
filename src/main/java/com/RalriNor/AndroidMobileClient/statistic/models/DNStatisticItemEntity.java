/*
 * Reads a JSON object with a "data" array, a "summs" object and a "percent" value in three
 * separate try blocks, so a missing section leaves only its own field unset. The getters for the
 * list and for Summs throw NullPointerException when their section failed, and
 * getStatisticMileageGraphDates relies on the list getter.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DNStatisticItemEntity {
    private ArrayList<StatisticsData> statisticsDataArrayList;
    private Summs summs;
    private int percent;

    public DNStatisticItemEntity(JSONObject jsonObject) {
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // The capacity is set to the array length; a bad element stops the loop, but the items
            // read before it are kept.
            statisticsDataArrayList = new ArrayList<StatisticsData>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                statisticsDataArrayList.add(new StatisticsData(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject summsObject = jsonObject.getJSONObject("summs");
            summs = new Summs(summsObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Stays 0 when "percent" is missing or is not an int.
            percent = jsonObject.getInt("percent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<StatisticsData> getStatisticsDataArrayList() throws NullPointerException {
        return Objects.requireNonNull(statisticsDataArrayList);
    }

    public int getPercent() {
        return percent;
    }

    public Summs getSumms() throws NullPointerException {
        Objects.requireNonNull(summs);
        return summs;
    }

    public void setSumms(Summs summs) {
        this.summs = summs;
    }

    /**
     * Returns one date per data item, in list order; for example, three items give a three-element
     * array. It throws NullPointerException when data was not parsed.
     */
    public Long[] getStatisticMileageGraphDates() {
        Long[] items = new Long[getStatisticsDataArrayList().size()];
        for (int i = 0; i < getStatisticsDataArrayList().size(); i++) {
            items[i] = getStatisticsDataArrayList().get(i).getDate();
        }
        return items;
    }

}
