/*
 * Base for the statistics models, holding the raw response text and a fuel-consumption holder that
 * callers read and replace through setters.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import org.json.JSONObject;

public class Statistics {
    private String rawStatistics;
    /**
     * Created eagerly for each instance, so the getter returns a non-null object unless the setter
     * has stored null.
     */
    private FuelConsumptionStatistics fuelConsumptionStatistics =
            new FuelConsumptionStatistics();

    public Statistics(){
    }
    /**
     * Ignores its argument; the subclasses here call no super constructor explicitly, so they run
     * the no-arg one.
     */
    public Statistics(JSONObject jsonObject){

    }

    public String getRawStatistics() {
        return rawStatistics;
    }

    public void setRawStatistics(String rawStatistics) {
        this.rawStatistics = rawStatistics;
    }

    public FuelConsumptionStatistics getFuelConsumptionStatistics() {
        return fuelConsumptionStatistics;
    }

    public void setFuelConsumptionStatistics(FuelConsumptionStatistics fuelConsumptionStatistics) {
        this.fuelConsumptionStatistics = fuelConsumptionStatistics;
    }
}
