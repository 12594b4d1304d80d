/*
 * Reads a flat JSON object of quick fuel and cost figures into typed fields, after passing the
 * same object to the DNQuickStatistic constructor. Each field comes from one snake_case key
 * through the inherited JSON helpers. The getters and setters override methods declared by
 * DNQuickStatistic, so code that works through the base type reads and changes these values. No
 * field is derived from another, so the reads in the constructor can be reordered.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import com.RalriNor.AndroidMobileClient.models.common.DNQuickStatistic;

import org.json.JSONObject;

public class DNQuickFuelStatistic extends DNQuickStatistic {
    /**
     * Each field mirrors one key read in the constructor. Prices and the cur and prev cost figures
     * are doubles, while runs, ids and otherAllCostKm are ints.
     */
    private double prevAvgFuelConsumption;
    private int carId;
    private double curAvgFuelConsumption;
    private double otherAvgFuelConsumption;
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
     * The base constructor receives the same object before any field here is read.
     */
    public DNQuickFuelStatistic(JSONObject object, int param) {
        super(object);

        prevAvgFuelConsumption = doubleFromJson(object, "prev_avg_fuel_consumption");
        carId = intFromJson(object, "car_id");
        curAvgFuelConsumption = doubleFromJson(object, "cur_avg_fuel_consumption");
        otherAvgFuelConsumption = doubleFromJson(object, "other_avg_fuel_consumption");
        // Read through intFromJson and kept as an int, while curAllCostKm and prevAllCostKm use
        // doubleFromJson; changing its type also changes the return type the overriding getter
        // must match.
        otherAllCostKm = intFromJson(object, "other_all_cost_km");
        prevAvgRun = intFromJson(object, "prev_avg_run");
        avgId = intFromJson(object, "avg_id");
        curAllCostKm = doubleFromJson(object, "cur_all_cost_km");
        otherAvgRun = intFromJson(object, "other_avg_run");
        curAvgRun = intFromJson(object, "cur_avg_run");
        priceRepair = doubleFromJson(object, "price_repair");
        priceTuning = doubleFromJson(object, "price_tuning");
        // The only field read as a String.
        curFuelName = stringFromJson(object, "cur_fuel_name");
        priceFueling = doubleFromJson(object, "price_fueling");
        prevAllCostKm = doubleFromJson(object, "prev_all_cost_km");
        priceOther = doubleFromJson(object, "price_other");
        // price_all is read as its own key; it is not computed from the other prices here.
        priceAll = doubleFromJson(object, "price_all");
    }

    /*
        Getters
     */
    @Override
    public double getCurAllCostKm() {
        // Each getter returns the parsed value unchanged; because they are overrides, their names
        // and return types are fixed by DNQuickStatistic.
        return curAllCostKm;
    }
    @Override
    public double getCurAvgFuelConsumption() {
        return curAvgFuelConsumption;
    }
    @Override
    public double getOtherAvgFuelConsumption() {
        return otherAvgFuelConsumption;
    }
    @Override
    public double getPrevAllCostKm() {
        return prevAllCostKm;
    }
    @Override
    public double getPrevAvgFuelConsumption() {
        return prevAvgFuelConsumption;
    }
    @Override
    public double getPriceAll() {
        return priceAll;
    }
    @Override
    public double getPriceFueling() {
        return priceFueling;
    }
    @Override
    public double getPriceOther() {
        return priceOther;
    }
    @Override
    public double getPriceRepair() {
        return priceRepair;
    }
    @Override
    public double getPriceTuning() {
        return priceTuning;
    }


    /**
     * These integer figures are returned exactly as they were read through intFromJson.
     */
    @Override
    public int getAvgId() {
        return avgId;
    }
    @Override
    public int getCarId() {
        return carId;
    }
    @Override
    public int getCurAvgRun() {
        return curAvgRun;
    }
    @Override
    public int getOtherAllCostKm() {
        return otherAllCostKm;
    }
    @Override
    public int getOtherAvgRun() {
        return otherAvgRun;
    }
    @Override
    public int getPrevAvgRun() {
        return prevAvgRun;
    }

    @Override
    public String getCurFuelName() {
        return curFuelName;
    }

    /*
        Setters
     */
    @Override
    public void setAvgId(int avgId) {
        // Each setter overwrites only the field in this object; the JSONObject given to the
        // constructor is not modified.
        this.avgId = avgId;
    }
    @Override
    public void setCarId(int carId) {
        this.carId = carId;
    }
    @Override
    public void setCurAllCostKm(double curAllCostKm) {
        this.curAllCostKm = curAllCostKm;
    }
    @Override
    public void setCurAvgFuelConsumption(double curAvgFuelConsumption) {
        this.curAvgFuelConsumption = curAvgFuelConsumption;
    }
    @Override
    public void setCurAvgRun(int curAvgRun) {
        this.curAvgRun = curAvgRun;
    }
    @Override
    public void setCurFuelName(String curFuelName) {
        this.curFuelName = curFuelName;
    }
    @Override
    public void setOtherAllCostKm(int otherAllCostKm) {
        this.otherAllCostKm = otherAllCostKm;
    }
    @Override
    public void setOtherAvgFuelConsumption(double otherAvgFuelConsumption) {
        this.otherAvgFuelConsumption = otherAvgFuelConsumption;
    }
    @Override
    public void setOtherAvgRun(int otherAvgRun) {
        this.otherAvgRun = otherAvgRun;
    }
    @Override
    public void setPrevAllCostKm(double prevAllCostKm) {
        this.prevAllCostKm = prevAllCostKm;
    }
    @Override
    public void setPrevAvgFuelConsumption(double prevAvgFuelConsumption) {
        this.prevAvgFuelConsumption = prevAvgFuelConsumption;
    }
    @Override
    public void setPrevAvgRun(int prevAvgRun) {
        this.prevAvgRun = prevAvgRun;
    }
    @Override
    public void setPriceAll(double priceAll) {
        this.priceAll = priceAll;
    }
    @Override
    public void setPriceFueling(double priceFueling) {
        this.priceFueling = priceFueling;
    }
    @Override
    public void setPriceOther(double priceOther) {
        this.priceOther = priceOther;
    }
    @Override
    public void setPriceRepair(double priceRepair) {
        this.priceRepair = priceRepair;
    }
    @Override
    public void setPriceTuning(double priceTuning) {
        this.priceTuning = priceTuning;
    }
}
