/*
 * Breaks one fuel category into eleven lists of StatisticsData, an "all" series plus one per
 * grade, each read from a JSON array under its own key. Every read has its own try block with the
 * exception dropped, so absent grades stay null while the category object is still built. The
 * getters and setters only expose the fields, so callers must handle null for any grade.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONException;
import org.json.JSONObject;

public class FuelDataCategory {

    /**
     * The combined series; like the others it is null when "all" is missing.
     */
    private FuelDataCategoryItem all;
    private FuelDataCategoryItem benzin_98;
    private FuelDataCategoryItem benzin_95_primium;
    private FuelDataCategoryItem benzin_95;
    private FuelDataCategoryItem benzin_92;
    private FuelDataCategoryItem benzin_80;
    private FuelDataCategoryItem benzin_76;

    /**
     * Diesel and gas grade fields sit alongside the petrol grades, so any category can hold any
     * grade; whichever keys the JSON carries are filled.
     */
    private FuelDataCategoryItem dizel;
    private FuelDataCategoryItem dizel_premium;

    private FuelDataCategoryItem gaz_metan;
    private FuelDataCategoryItem gaz_lpg;

    /**
     * Keys match field names exactly, including the "primium" spelling, except gaz_lpg, which
     * comes from "gaz_propan".
     */
    public FuelDataCategory(JSONObject jsonObject) {
        try {
            // getJSONArray requires an array value; an object or a missing key throws
            // JSONException and leaves the field null.
            all = new FuelDataCategoryItem(jsonObject.getJSONArray("all"));
        } catch (JSONException e){

        }
        try {
            benzin_98 = new FuelDataCategoryItem(jsonObject.getJSONArray("benzin_98"));
        } catch (JSONException e){

        }
        try {
            benzin_95_primium = new FuelDataCategoryItem(jsonObject.getJSONArray("benzin_95_primium"));
        } catch (JSONException e){

        }
        try {
            benzin_95 = new FuelDataCategoryItem(jsonObject.getJSONArray("benzin_95"));
        } catch (JSONException e){

        }
        try {
            benzin_92 = new FuelDataCategoryItem(jsonObject.getJSONArray("benzin_92"));
        } catch (JSONException e){

        }
        try {
            benzin_80 = new FuelDataCategoryItem(jsonObject.getJSONArray("benzin_80"));
        } catch (JSONException e){

        }
        try {
            benzin_76 = new FuelDataCategoryItem(jsonObject.getJSONArray("benzin_76"));
        } catch (JSONException e){

        }
        try {
            dizel = new FuelDataCategoryItem(jsonObject.getJSONArray("dizel"));
        } catch (JSONException e){

        }
        try {
            dizel_premium = new FuelDataCategoryItem(jsonObject.getJSONArray("dizel_premium"));
        } catch (JSONException e){

        }
        try {
            gaz_metan = new FuelDataCategoryItem(jsonObject.getJSONArray("gaz_metan"));
        } catch (JSONException e){

        }
        try {
            // The field and getter say lpg but the JSON key is "gaz_propan"; renaming either side
            // alone would stop this grade from loading.
            gaz_lpg = new FuelDataCategoryItem(jsonObject.getJSONArray("gaz_propan"));
        } catch (JSONException e){

        }
    }

    /**
     * Returns the stored wrapper itself, not a copy, so changes to its list are visible to every
     * holder of this category.
     */
    public FuelDataCategoryItem getAll() {
        return all;
    }

    public void setAll(FuelDataCategoryItem all) {
        this.all = all;
    }

    public FuelDataCategoryItem getBenzin_98() {
        return benzin_98;
    }

    public void setBenzin_98(FuelDataCategoryItem benzin_98) {
        this.benzin_98 = benzin_98;
    }

    public FuelDataCategoryItem getBenzin_95_primium() {
        return benzin_95_primium;
    }

    public void setBenzin_95_primium(FuelDataCategoryItem benzin_95_primium) {
        this.benzin_95_primium = benzin_95_primium;
    }

    public FuelDataCategoryItem getBenzin_95() {
        return benzin_95;
    }

    public void setBenzin_95(FuelDataCategoryItem benzin_95) {
        this.benzin_95 = benzin_95;
    }

    public FuelDataCategoryItem getBenzin_92() {
        return benzin_92;
    }

    public void setBenzin_92(FuelDataCategoryItem benzin_92) {
        this.benzin_92 = benzin_92;
    }

    public FuelDataCategoryItem getBenzin_80() {
        return benzin_80;
    }

    public void setBenzin_80(FuelDataCategoryItem benzin_80) {
        this.benzin_80 = benzin_80;
    }

    public FuelDataCategoryItem getBenzin_76() {
        return benzin_76;
    }

    public void setBenzin_76(FuelDataCategoryItem benzin_76) {
        this.benzin_76 = benzin_76;
    }

    public FuelDataCategoryItem getDizel() {
        return dizel;
    }

    public void setDizel(FuelDataCategoryItem dizel) {
        this.dizel = dizel;
    }

    public FuelDataCategoryItem getDizel_premium() {
        return dizel_premium;
    }

    public void setDizel_premium(FuelDataCategoryItem dizel_premium) {
        this.dizel_premium = dizel_premium;
    }

    public FuelDataCategoryItem getGaz_metan() {
        return gaz_metan;
    }

    public void setGaz_metan(FuelDataCategoryItem gaz_metan) {
        this.gaz_metan = gaz_metan;
    }

    /**
     * Null unless the JSON held a "gaz_propan" array.
     */
    public FuelDataCategoryItem getGaz_lpg() {
        return gaz_lpg;
    }

    /**
     * Setters replace a grade wholesale; passing null is accepted and matches the absent-key
     * state.
     */
    public void setGaz_lpg(FuelDataCategoryItem gaz_lpg) {
        this.gaz_lpg = gaz_lpg;
    }
}
