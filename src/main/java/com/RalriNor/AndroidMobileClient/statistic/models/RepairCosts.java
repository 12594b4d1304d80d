/*
 * Parses one block of repair-cost statistics: a "summs" object with count, total sum and run
 * range, a "data" array of AllCostWithTuneData items built by Gson, and a "first_action_date"
 * string. Because it extends Statistics, each instance also carries the base raw text and the
 * fuel-consumption holder. The count, sum and run getters read through the private Summs.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import android.util.Log;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RepairCosts extends Statistics{
    private String firstActionDate  ;

    private List<AllCostWithTuneData> data  ;
    private Summs summs;

    /**
     * One try covers every step, so the first missing key stops parsing: without "data", summs is
     * set, data is an empty list and firstActionDate stays null.
     */
    public RepairCosts(JSONObject jsonObject){

        try {
            summs = new Summs(jsonObject.getJSONObject("summs")) ;

            data = new ArrayList<>();

            // The array is fetched and serialized twice, once for this debug log and once for
            // Gson; a missing "data" key throws here, before Gson runs.
            Log.d("jsonObject.getJSONArray(DATA).toString() - " , jsonObject.getJSONArray( "data" ).toString()) ;

            // Gson errors are unchecked and escape the constructor rather than being printed.
            AllCostWithTuneData[] probedArray = new Gson().fromJson(jsonObject.getJSONArray( "data" ).toString(), AllCostWithTuneData[].class) ;

            for(int i=0; i<probedArray.length; i++){
                data.add(probedArray[i]) ;
            }

            firstActionDate = jsonObject.getString( "first_action_date" ) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getFirstActionDate() {
        return firstActionDate;
    }

    public void setFirstActionDate(String firstActionDate) {
        this.firstActionDate = firstActionDate;
    }

    public List<AllCostWithTuneData> getData() {
        return data;
    }

    public void setData(List<AllCostWithTuneData> data) {
        this.data = data;
    }

    public String getCnt() {
        return summs.getCnt();
    }

    public double getSumma() {
        return summs.getSumma();
    }

    public Integer getRun_min() {
        return summs.getRunMin();
    }

    public Integer getRun_max() {
        return summs.getRunMax();
    }

    @Override
    public String toString() {
        return "RepairCosts{" +
                "firstActionDate='" + firstActionDate + '\'' +
                ", data=" + data +
                ", summs=" + summs +
                '}';
    }

    /**
     * The first missing key among cnt, summa, run_min and run_max leaves that field and the ones
     * after it at their defaults: null for cnt and the run bounds, 0.0 for summa.
     */
    private class Summs {
        private String cnt;
        private double summa;
        private Integer runMin;
        private Integer runMax;

        Summs(JSONObject jsonObject) {
            try {
                cnt = jsonObject.getString("cnt");
                summa = jsonObject.getDouble("summa");
                runMin = jsonObject.getInt("run_min");
                runMax = jsonObject.getInt("run_max");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        public String getCnt() {
            return cnt;
        }
        public void setCnt(String cnt) {
            this.cnt = cnt;
        }

        public double getSumma() {
            return summa;
        }

        public void setSumma(double summa) {
            this.summa = summa;
        }

        public Integer getRunMin() {
            return runMin;
        }

        public void setRunMin(Integer runMin) {
            this.runMin = runMin;
        }

        public Integer getRunMax() {
            return runMax;
        }

        public void setRunMax(Integer runMax) {
            this.runMax = runMax;
        }

        @Override
        public String toString() {
            return "Summs{" +
                    "cnt='" + cnt + '\'' +
                    ", summa='" + summa + '\'' +
                    ", runMin=" + runMin +
                    ", runMax=" + runMax +
                    '}';
        }
    }
}
