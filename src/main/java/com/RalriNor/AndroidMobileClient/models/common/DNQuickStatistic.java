/*
 * Turns one JSON object of per-car statistics into a plain value holder. The constructor copies
 * each key into a field through the inherited intFromJson, doubleFromJson and stringFromJson
 * helpers. The getters and setters then expose those fields with no further logic. The only
 * derived value is the current fuel consumption, which the constructor replaces with the current
 * average when the parsed value is zero. The caller supplies the JSON and owns the instance
 * afterwards.
 */
package com.RalriNor.AndroidMobileClient.models.common;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONObject;

/**
 * Groups measures under prev, cur and other prefixes, alongside cost totals split into repair,
 * tuning, fueling, other and all. None of the totals is computed here; each is copied as received,
 * so priceAll is not checked against the other prices.
 */
public class DNQuickStatistic extends DNAbstractBaseModel {
    private int carId;
    private double prevAvgFuelConsumption;
    private double curAvgFuelConsumption;
    private double otherAvgFuelConsumption;
    /**
     * After construction this is zero only when cur_avg_fuel_consumption is also zero, because the
     * constructor substitutes the average. For example, a parsed 0 with an average of 7.5 leaves
     * 7.5 here.
     */
    private double curFuelConsumption;
    public double getCurFuelConsumption() {
        return curFuelConsumption;
    }

    /**
     * The zero fallback runs only in the constructor. Calling this setter with 0 stores 0, and
     * getCurFuelConsumption then returns 0 even when the current average is non-zero.
     */
    public void setCurFuelConsumption(double curFuelConsumption) {
        this.curFuelConsumption = curFuelConsumption;
    }

    public double getPrevCurFuelConsumption() {
        return prevCurFuelConsumption;
    }

    public void setPrevCurFuelConsumption(double prevCurFuelConsumption) {
        this.prevCurFuelConsumption = prevCurFuelConsumption;
    }

    /**
     * Filled in the constructor from prev_cur_fuel_consumption like the other fields. Unlike
     * curFuelConsumption it has no fallback, so a parsed zero stays zero.
     */
    private double prevCurFuelConsumption;
    /**
     * The other cost per km and all the run and avg_id fields are ints, while the cur and prev
     * cost-per-km values are doubles. That makes otherAllCostKm the only cost-per-km value with no
     * fractional part.
     */
    private int otherAllCostKm;
    private int prevAvgRun;
    private int avgId;
    private double curAllCostKm;
    private int otherAvgRun;
    private int curAvgRun;
    private double priceRepair;
    private double priceTuning;
    private String curFuelName;
    private double priceFueling;
    private double prevAllCostKm;
    private double priceOther;
    private double priceAll;

    /**
     * The zero check must stay after the doubleFromJson calls for both cur_fuel_consumption and
     * cur_avg_fuel_consumption. Moved earlier, it would test or copy fields that have not been
     * parsed yet.
     */
    public DNQuickStatistic(JSONObject jsonObject) {
        carId = intFromJson(jsonObject, "car_id");
        prevAvgFuelConsumption = doubleFromJson(jsonObject, "prev_avg_fuel_consumption");
        curAvgFuelConsumption = doubleFromJson(jsonObject, "cur_avg_fuel_consumption");
        otherAvgFuelConsumption = doubleFromJson(jsonObject, "other_avg_fuel_consumption");
        curFuelConsumption = doubleFromJson(jsonObject, "cur_fuel_consumption");
        prevCurFuelConsumption = doubleFromJson(jsonObject, "prev_cur_fuel_consumption");
        otherAllCostKm = intFromJson(jsonObject, "other_all_cost_km");
        prevAvgRun = intFromJson(jsonObject, "prev_avg_run");
        avgId = intFromJson(jsonObject, "avg_id");
        curAllCostKm = doubleFromJson(jsonObject, "cur_all_cost_km");
        otherAvgRun = intFromJson(jsonObject, "other_avg_run");
        curAvgRun = intFromJson(jsonObject, "cur_avg_run");
        priceRepair = doubleFromJson(jsonObject, "price_repair");
        priceTuning = doubleFromJson(jsonObject, "price_tuning");
        curFuelName = stringFromJson(jsonObject, "cur_fuel_name");
        priceFueling = doubleFromJson(jsonObject, "price_fueling");
        prevAllCostKm = doubleFromJson(jsonObject, "prev_all_cost_km");
        priceOther = doubleFromJson(jsonObject, "price_other");
        priceAll = doubleFromJson(jsonObject, "price_all");
        //when cur_fuel_consumption is zero we fall back to cur_avg_fuel_consumption
        if(curFuelConsumption == 0){
            curFuelConsumption = curAvgFuelConsumption;
        }
    }




    public double getCurAllCostKm() {
        return curAllCostKm;
    }

    public double getCurAvgFuelConsumption() {
        return curAvgFuelConsumption;
    }

    public double getOtherAvgFuelConsumption() {
        return otherAvgFuelConsumption;
    }

    public double getPrevAllCostKm() {
        return prevAllCostKm;
    }

    public double getPrevAvgFuelConsumption() {
        return prevAvgFuelConsumption;
    }

    public double getPriceAll() {
        return priceAll;
    }

    public double getPriceFueling() {
        return priceFueling;
    }

    public double getPriceOther() {
        return priceOther;
    }

    public double getPriceRepair() {
        return priceRepair;
    }

    public double getPriceTuning() {
        return priceTuning;
    }

    public int getAvgId() {
        return avgId;
    }

    public int getCarId() {
        return carId;
    }

    public int getCurAvgRun() {
        return curAvgRun;
    }

    public int getOtherAllCostKm() {
        return otherAllCostKm;
    }

    public int getOtherAvgRun() {
        return otherAvgRun;
    }

    public int getPrevAvgRun() {
        return prevAvgRun;
    }

    public String getCurFuelName() {
        return curFuelName;
    }

    public void setAvgId(int avgId) {
        this.avgId = avgId;
    }

    public void setCarId(int carId) {
        this.carId = carId;
    }

    public void setCurAllCostKm(double curAllCostKm) {
        this.curAllCostKm = curAllCostKm;
    }

    public void setCurAvgFuelConsumption(double curAvgFuelConsumption) {
        this.curAvgFuelConsumption = curAvgFuelConsumption;
    }

    public void setCurAvgRun(int curAvgRun) {
        this.curAvgRun = curAvgRun;
    }

    public void setCurFuelName(String curFuelName) {
        this.curFuelName = curFuelName;
    }

    public void setOtherAllCostKm(int otherAllCostKm) {
        this.otherAllCostKm = otherAllCostKm;
    }

    public void setOtherAvgFuelConsumption(double otherAvgFuelConsumption) {
        this.otherAvgFuelConsumption = otherAvgFuelConsumption;
    }

    public void setOtherAvgRun(int otherAvgRun) {
        this.otherAvgRun = otherAvgRun;
    }

    public void setPrevAllCostKm(double prevAllCostKm) {
        this.prevAllCostKm = prevAllCostKm;
    }

    public void setPrevAvgFuelConsumption(double prevAvgFuelConsumption) {
        this.prevAvgFuelConsumption = prevAvgFuelConsumption;
    }

    public void setPrevAvgRun(int prevAvgRun) {
        this.prevAvgRun = prevAvgRun;
    }

    public void setPriceAll(double priceAll) {
        this.priceAll = priceAll;
    }

    public void setPriceFueling(double priceFueling) {
        this.priceFueling = priceFueling;
    }

    public void setPriceOther(double priceOther) {
        this.priceOther = priceOther;
    }

    public void setPriceRepair(double priceRepair) {
        this.priceRepair = priceRepair;
    }

    public void setPriceTuning(double priceTuning) {
        this.priceTuning = priceTuning;
    }
}
