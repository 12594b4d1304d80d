/*
 * Holds one dated entry of the summary statistics: a long date and four expense amounts read from
 * a JSON object through DNAbstractBaseModel helpers in the constructor, with getSumma adding the
 * four amounts.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import org.json.JSONObject;

public class DNSummaryStatisticItem extends DNAbstractBaseModel {

    private String DATE_KEY = "date";
    private String FUEL_KEY = "fuel_expenses";
    private String REPAIR_KEY = "repair_expenses";
    private String TUNING_KEY = "tuning_expenses";
    private String OTHER_KEY = "other_expenses";

    private long date;

    private double fuelExpenses;
    private double repairExpenses;
    private double tuningExpenses;
    private double otherExpenses;

    public DNSummaryStatisticItem(JSONObject jObject) {
        super();

        date = longFromJson(jObject, DATE_KEY);

        fuelExpenses = doubleFromJson(jObject, FUEL_KEY);
        repairExpenses = doubleFromJson(jObject, REPAIR_KEY);
        tuningExpenses = doubleFromJson(jObject, TUNING_KEY);
        otherExpenses = doubleFromJson(jObject, OTHER_KEY);
    }

    /*
    Get summa all expenses per date
     */
    public double getSumma() {
        // Example: fuel 40.0, repair 0, tuning 0 and other 10.0 give 50.0.
        return fuelExpenses + repairExpenses + tuningExpenses + otherExpenses;
    }


    public long getDate() {
        return date;
    }

    /**
     * The only setter, so the date can be replaced after parsing while the expense values stay as
     * read.
     */
    public void setDate(long date) {
        this.date = date;
    }

    public double getFuelExpenses() {
        return fuelExpenses;
    }

    public double getRepairExpenses() {
        return repairExpenses;
    }

    public double getTuningExpenses() {
        return tuningExpenses;
    }

    public double getOtherExpenses() {
        return otherExpenses;
    }
}
