/*
 * Parses one block of tuning-cost statistics: a "summs" object with count, total sum and run
 * range, a "data" array that Gson turns into AllCostWithTuneData items, and a "first_action_date"
 * string. Unlike RepairCosts, it does not extend Statistics. The count, sum and run getters
 * delegate to the private Summs.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TuneCosts {

    private List<AllCostWithTuneData> data;
    private Summs summs;
    private String firstActionDate ;

    /**
     * The steps share one try in the order summs, data, date, so a missing "summs" leaves
     * everything null, and a missing "data" leaves an empty list and a null date.
     */
    public TuneCosts(JSONObject jsonObject) {

        try {
            summs = new Summs(jsonObject.getJSONObject("summs"));

            data = new ArrayList<>();
            // Gson fills each item by its Java field names; its errors are unchecked and not
            // caught, so malformed items propagate out of the constructor.
            AllCostWithTuneData[] dataArray = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), AllCostWithTuneData[].class);

            for (int i = 0; i < dataArray.length; i++)
                data.add(dataArray[ i ]);

            firstActionDate = jsonObject.getString("first_action_date");
        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    public String getCnt() {
        return summs.getCnt();
    }

    public double getSumma() {
        return summs.getSumma();
    }

    /**
     * Returns null when "run_min", or an earlier key in summs, was missing, because Summs stores
     * Integer.
     */
    public Integer getRun_min() {
        return summs.getRunMin();
    }

    public Integer getRun_max() {
        return summs.getRunMax();
    }

    public List<AllCostWithTuneData> getData() {
        return data;
    }

    public void setData(List<AllCostWithTuneData> data) {
        this.data = data;
    }

    /**
     * Reads cnt as a string, then summa, run_min and run_max; the first missing key leaves that
     * field and the rest at null or 0.0.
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

    public String getFirstActionDate() {
        return firstActionDate;
    }

    public void setFirstActionDate(String firstActionDate) {
        this.firstActionDate = firstActionDate;
    }

    @Override
    public String toString() {
        return "TuneCosts{" +
                "firstActionDate='" + firstActionDate + '\'' +
                ", data=" + data +
                ", summs=" + summs +
                '}';
    }
}
