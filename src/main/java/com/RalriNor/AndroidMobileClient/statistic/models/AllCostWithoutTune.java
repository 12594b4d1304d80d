/*
 * Builds a cost model from a JSON object with a "summs" object and a "data" array, like
 * AllCostWithTune but with AllCostWithoutTuneData rows. Summs reads four scalars by hand through
 * org.json, and the array goes to Gson as text. Errors from Gson are caught separately from
 * JSONException, so neither kind leaves the constructor.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCostWithoutTune {
    private Summs summs;
    private List<AllCostWithoutTuneData> data;

    /**
     * summs is built first, so a missing "summs" key leaves data null. A missing "data" array
     * leaves data as the empty list created just before.
     */
    public AllCostWithoutTune(JSONObject jsonObject) {
        try {
            summs = new Summs(jsonObject.getJSONObject("summs"));
            data = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            Gson gson = new Gson();
            // Any exception from Gson is printed here, so a malformed array leaves data empty
            // instead of ending the constructor with an error.
            try {
                AllCostWithoutTuneData[] datas = gson.fromJson(jsonArray.toString(), AllCostWithoutTuneData[].class);
                for (int i = 0; i < datas.length; i++) {
                    data.add(datas[i]);
                }
            } catch (Exception e) {
                e.printStackTrace();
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
         * The first missing or mistyped key stops reading, and the fields after it keep 0 or null.
         */
        public Summs(JSONObject jsonObject) {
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

        public void setSumma(double summa) {
            this.summa = summa;
        }

        public int getRunMax() {
            return runMax;
        }

        public void setCnt(String cnt) {
            this.cnt = cnt;
        }

        public int getRunMin() {
            return runMin;
        }

        public void setRunMax(int runMax) {
            this.runMax = runMax;
        }

        public String getCnt() {
            return cnt;
        }

        public void setRunMin(int runMin) {
            this.runMin = runMin;
        }
    }

}
