/*
 * Builds a cost model from a JSON object that holds a "summs" object and a "data" array. Summs
 * reads four scalar values by hand through org.json, while the array is passed to Gson as text and
 * turned into AllCostWithTuneData items. Any JSONException is printed and swallowed, leaving
 * fields at their defaults.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCostWithTune {
    private Summs summs;
    private List<AllCostWithTuneData> data;

    /**
     * Order matters: summs is built first, so a missing "summs" key skips everything after it and
     * leaves data null. A missing "data" array leaves data as the empty list created just before.
     * An error thrown by Gson is not a JSONException, so it leaves this constructor.
     */
    public AllCostWithTune(JSONObject jsonObject) {
        try {
            summs = new Summs(jsonObject.getJSONObject("summs"));
            data = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            Gson gson = new Gson();
            AllCostWithTuneData[] datas = gson.fromJson(jsonArray.toString(), AllCostWithTuneData[].class);
            for (int i = 0; i < datas.length; i++) {
                data.add(datas[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class Summs {
        private String cnt;
        private double summa;
        private int runMin;
        private int runMax;

        /**
         * Keys are read in order, and the first missing or mistyped key stops reading, so the
         * fields after it keep 0 or null.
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

        public double getSumma() {
            return summa;
        }

        public void setRunMin(int runMin) {
            this.runMin = runMin;
        }

        public String getCnt() {
            return cnt;
        }

        public void setSumma(double summa) {
            this.summa = summa;
        }

        public int getRunMax() {
            return runMax;
        }

        public void setRunMax(int runMax) {
            this.runMax = runMax;
        }

        public int getRunMin() {
            return runMin;
        }

        public void setCnt(String cnt) {
            this.cnt = cnt;
        }
    }

}
