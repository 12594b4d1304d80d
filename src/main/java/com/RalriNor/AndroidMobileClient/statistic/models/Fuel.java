/*
 * Parses one party's fuel statistics: a private Summs block with count, sum and mileage bounds, a
 * list of FuelData entries and a first-action date string. The constructor reads the three JSON
 * parts in one try block, so a failure stops the remaining reads. The public count, sum and
 * mileage getters delegate to Summs and therefore need "summs" to have parsed.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fuel {

    @Expose
    private Summs summs;
    @Expose
    private List<FuelData> data;
    @Expose
    private String firstActionDate;

    public Fuel(JSONObject jsonObject) {
        try {
            // Parsed first; if "summs" is missing, data and firstActionDate are never set and stay
            // null.
            summs = new Summs(jsonObject.getJSONObject("summs"));
            data = new ArrayList<>();
            // The array is re-serialised and mapped by Gson reflection, which matches JSON member
            // names to FuelData field names instead of calling the FuelData(JSONObject)
            // constructor; Gson's own parse errors are runtime exceptions and are not caught here.
            FuelData[] object = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), FuelData[].class);
            for (int i = 0; i < object.length; i++) {
                data.add(object[i]);
            }
            // Read last, so a failed "data" read leaves an empty list and a null date.
            firstActionDate = jsonObject.getString("first_action_date");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public List<FuelData> getData() {
        return data;
    }

    public void setData(List<FuelData> data) {
        this.data = data;
    }

    public String getFirstActionDate() {
        return firstActionDate;
    }

    public void setFirstActionDate(String firstActionDate) {
        this.firstActionDate = firstActionDate;
    }

    public String getCnt() {
        return summs.getCnt();
    }

    public double getSumma() {
        return summs.getSumma();
    }

    /**
     * Returns null when "run_min" was absent, since Summs keeps its run bounds as Integer.
     */
    public Integer getRun_min() {
        return summs.getRunMin();
    }

    public Integer getRun_max() {
        return summs.getRunMax();
    }

    @Override
    public String toString() {
        return "Fuel{" +
                "summs=" + summs +
                ", data=" + data +
                ", firstActionDate='" + firstActionDate + '\'' +
                '}';
    }

    private class Summs {
        private String cnt;
        private double summa;
        private Integer runMin;
        private Integer runMax;

        /**
         * One try block: a missing "cnt" leaves summa at 0.0 and both run bounds null, even when
         * those keys are present.
         */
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
