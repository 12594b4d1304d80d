/*
 * Holds the sum figures for one fuel type: an "all" total plus one FuelItemStatistic per grade,
 * each read from a nested JSON object, and an integer share. Every member is read in its own try
 * block, so an absent grade leaves just that field null while the others still load. Only failures
 * for "all" and "percent" are printed; missing grades are dropped silently.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class FuelSummsItem {

    /**
     * The only object member whose read failure is printed; all grade fields below fail silently.
     */
    private FuelItemStatistic all;

    private FuelItemStatistic benzin_95;
    private FuelItemStatistic benzin_95_primium;
    private FuelItemStatistic benzin_98;
    private FuelItemStatistic benzin_92;
    private FuelItemStatistic benzin_76;
    private FuelItemStatistic benzin_80;

    /**
     * The camel-case fields dizelPremium and gazMetan are read from the snake-case keys
     * "dizel_premium" and "gaz_metan"; the remaining grades use their own names as keys apart from
     * gaz_lpg.
     */
    private FuelItemStatistic dizel;
    private FuelItemStatistic dizelPremium;

    private FuelItemStatistic gazMetan;
    private FuelItemStatistic gaz_lpg;

    /**
     * Integer share read from "percent"; it stays 0 when missing, so callers cannot tell an absent
     * value from a real zero.
     */
    private int percent;

    public FuelSummsItem(JSONObject jsonObject) {
        try {
            // getJSONObject needs an object value here, unlike FuelDataCategory, which reads the
            // same grade keys as arrays.
            all = new FuelItemStatistic(jsonObject.getJSONObject("all"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            benzin_95 = new FuelItemStatistic(jsonObject.getJSONObject("benzin_95"));
        } catch (JSONException e) {

        }
        try {
            benzin_95_primium = new FuelItemStatistic(jsonObject.getJSONObject("benzin_95_primium"));
        } catch (JSONException e) {

        }
        try {
            benzin_98 = new FuelItemStatistic(jsonObject.getJSONObject("benzin_98"));
        } catch (JSONException e) {

        }
        try {
            benzin_92 = new FuelItemStatistic(jsonObject.getJSONObject("benzin_92"));
        } catch (JSONException e) {

        }
        try {
            benzin_76 = new FuelItemStatistic(jsonObject.getJSONObject("benzin_76"));
        } catch (JSONException e) {

        }
        try {
            benzin_80 = new FuelItemStatistic(jsonObject.getJSONObject("benzin_80"));
        } catch (JSONException e) {

        }
        try {
            dizel = new FuelItemStatistic(jsonObject.getJSONObject("dizel"));
        } catch (JSONException e) {

        }
        try {
            dizelPremium = new FuelItemStatistic(jsonObject.getJSONObject("dizel_premium"));
        } catch (JSONException e) {

        }
        try {
            gazMetan = new FuelItemStatistic(jsonObject.getJSONObject("gaz_metan"));
        } catch (JSONException e) {

        }
        try {
            // gaz_lpg is read from "gaz_propan", the same key FuelDataCategory uses for this
            // grade; the field name is not the key.
            gaz_lpg = new FuelItemStatistic(jsonObject.getJSONObject("gaz_propan"));
        } catch (JSONException e) {

        }
        try {
            // Read last and independently, so a missing grade never prevents the share from
            // loading.
            percent = jsonObject.getInt("percent");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Getters return the stored objects, not copies; null means the key was absent or not an
     * object.
     */
    public FuelItemStatistic getAll() {
        return all;
    }

    public void setAll(FuelItemStatistic all) {
        this.all = all;
    }

    public FuelItemStatistic getBenzin_95() {
        return benzin_95;
    }

    public void setBenzin_95(FuelItemStatistic benzin_95) {
        this.benzin_95 = benzin_95;
    }

    public FuelItemStatistic getBenzin_98() {
        return benzin_98;
    }

    public void setBenzin_98(FuelItemStatistic benzin_98) {
        this.benzin_98 = benzin_98;
    }

    public FuelItemStatistic getBenzin_92() {
        return benzin_92;
    }

    public void setBenzin_92(FuelItemStatistic benzin_92) {
        this.benzin_92 = benzin_92;
    }

    public FuelItemStatistic getBenzin_95_primium() {
        return benzin_95_primium;
    }

    public void setBenzin_95_primium(FuelItemStatistic benzin_95_primium) {
        this.benzin_95_primium = benzin_95_primium;
    }

    public FuelItemStatistic getBenzin_80() {
        return benzin_80;
    }

    public void setBenzin_80(FuelItemStatistic benzin_80) {
        this.benzin_80 = benzin_80;
    }

    public FuelItemStatistic getBenzin_76() {
        return benzin_76;
    }

    public void setBenzin_76(FuelItemStatistic benzin_76) {
        this.benzin_76 = benzin_76;
    }

    public FuelItemStatistic getDizel() {
        return dizel;
    }

    public void setDizel(FuelItemStatistic dizel) {
        this.dizel = dizel;
    }

    public FuelItemStatistic getDizelPremium() {
        return dizelPremium;
    }

    public void setDizelPremium(FuelItemStatistic dizelPremium) {
        this.dizelPremium = dizelPremium;
    }

    public FuelItemStatistic getGaz_lpg() {
        return gaz_lpg;
    }

    public void setGaz_lpg(FuelItemStatistic gaz_lpg) {
        this.gaz_lpg = gaz_lpg;
    }

    public FuelItemStatistic getGazMetan() {
        return gazMetan;
    }

    public void setGazMetan(FuelItemStatistic gazMetan) {
        this.gazMetan = gazMetan;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Setting the share leaves the grade objects untouched; nothing here keeps the two consistent.
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }
}
