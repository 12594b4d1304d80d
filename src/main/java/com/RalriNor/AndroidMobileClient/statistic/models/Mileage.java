/*
 * Parses one mileage block: a "summs" object of run totals, a "data" array of dated values, then a
 * "first_action_date" string. The constructor reads them in that order inside one try, so a
 * failure at one step leaves every later field unset. A failure inside the array conversion is
 * caught separately and does not stop the date from being read. The run getters delegate to the
 * nested Summs.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mileage {

    @Expose
    private List<StatisticsData> data  ;

    @Expose
    private String firstActionDate  ;

    @Expose
    private Summs summs;

    /**
     * Example: with "summs" missing, the rest is skipped and data and firstActionDate both stay
     * null; with only "first_action_date" missing, summs and data are filled and the date is null.
     */
    public Mileage(JSONObject jsonObject) {
        try {
            summs = new Summs(jsonObject.getJSONObject("summs"));
            data = new ArrayList<>();

            JSONArray array = jsonObject.getJSONArray( "data" ) ;
            // Gson maps each array element by the Java field names of StatisticsData, using its
            // no-arg constructor rather than its JSONObject constructor.
            Gson gson = new Gson() ;

            // Items are added only after fromJson returns, so a conversion error leaves the list
            // empty but non-null, and parsing continues with the date.
            try {
                StatisticsData[] dataArray  = gson.fromJson(array.toString(), StatisticsData[].class) ;

                for(int i=0; i<dataArray.length; i++)
                    data.add( dataArray[ i ] ) ;
            } catch (Exception e) {
                e.printStackTrace();
            }

            firstActionDate = jsonObject.getString( "first_action_date" );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each run getter returns the Integer held by summs, which is null when its key, or an earlier
     * key in Summs, was missing.
     */
    public Integer getTotal_run() {
        return summs.getTotal_run();
    }


    public Integer getMonth_run() {
        return summs.getMonth_run();
    }


    public Integer getDay_run() {
        return summs.getDay_run();
    }

    public List<StatisticsData> getData() {
        return data;
    }

    public void setData(List<StatisticsData> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "Mileage{" +
                "data=" + data +
                ", firstActionDate='" + firstActionDate + '\'' +
                ", summs=" + summs +
                '}';
    }

    /**
     * Reading stops at the first missing key: with "month_run" absent, total_run is set and
     * month_run and day_run stay null.
     */
    private class Summs {
        @Expose
        private Integer total_run;

        @Expose
        private Integer month_run;

        @Expose
        private Integer day_run;

        public Summs(){
        }
        public Summs(JSONObject object) {

            try {
                total_run = object.getInt("total_run");
                month_run = object.getInt("month_run");
                day_run = object.getInt("day_run");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        public Integer getTotal_run() {
            return total_run;
        }

        public void setTotal_run(Integer total_run) {
            this.total_run = total_run;
        }

        public Integer getMonth_run() {
            return month_run;
        }

        public void setMonth_run(Integer month_run) {
            this.month_run = month_run;
        }

        public Integer getDay_run() {
            return day_run;
        }

        public void setDay_run(Integer day_run) {
            this.day_run = day_run;
        }

        @Override
        public String toString() {
            return "Summs{" +
                    "total_run=" + total_run +
                    ", month_run=" + month_run +
                    ", day_run=" + day_run +
                    '}';
        }
    }
}
