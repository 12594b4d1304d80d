/*
 * Parses one block of other-cost statistics: a "summs" object of count, total sum and run range, a
 * "data" object holding two arrays, and a "first_action_date" string. Gson converts "data1" into
 * AllCostWithTuneData items and "data2" into OtherEventsCosts items, and each array is copied into
 * its own list. The count, sum and run getters delegate to the private Summs.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherCosts {

      private String firstActionDate;
      private Summs summs;

      private List<AllCostWithTuneData> otherCostsData;
      private List<OtherEventsCosts> otherEventsCosts;

      /**
       * All steps share one try, so a missing key stops parsing there: without "data", summs is
       * filled, otherCostsData is an empty list, and otherEventsCosts and firstActionDate stay
       * null.
       */
      public OtherCosts(JSONObject jsonObject){

          try {
              summs = new Summs(jsonObject.getJSONObject("summs"));

              otherCostsData = new ArrayList<>();
              JSONObject object = jsonObject.getJSONObject("data");

              // Gson errors are unchecked and not caught here, so malformed "data1" or "data2"
              // content propagates out of the constructor instead of being printed.
              Gson gson = new Gson();
              AllCostWithTuneData[] costsData = gson.fromJson(object.getJSONArray( "data1" ).toString(), AllCostWithTuneData[].class);

              for(int i=0; i < costsData.length; i++)
                  otherCostsData.add( costsData[ i ] );

              otherEventsCosts = new ArrayList<>();
              OtherEventsCosts[] otherEvenstCostsArray = gson.fromJson(object.getJSONArray( "data2" ).toString(), OtherEventsCosts[].class);

              for(int i= 0; i < otherEvenstCostsArray.length; i++)
                  otherEventsCosts.add( otherEvenstCostsArray[ i ] );

              firstActionDate = jsonObject.getString( "first_action_date" );
          } catch (JSONException e) {
              e.printStackTrace();
          }
      }

      /**
       * Returns the raw string of "cnt", unlike the int count in the top-level Summs class.
       */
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

      public String getFirstActionDate() {
            return firstActionDate;
      }

      public void setFirstActionDate(String firstActionDate) {
            this.firstActionDate = firstActionDate;
      }

      /**
       * Reads keys in the order cnt, summa, run_min, run_max; the first missing one ends the
       * constructor, so with "summa" absent only cnt is set, summa stays 0.0 and both run bounds
       * stay null.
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

    /**
     * Prints only the date and the totals, not the two item lists.
     */
    @Override
    public String toString() {
        return "OtherCosts{" +
                "firstActionDate='" + firstActionDate + '\'' +
                ", summs=" + summs +
                '}';
    }
}
