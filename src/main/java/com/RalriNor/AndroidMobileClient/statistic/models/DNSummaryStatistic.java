/*
 * Parses a summary statistics JSON object into mileage bounds, four expense totals, four integer
 * percentages and a list of per-date DNSummaryStatisticItem entries, reading scalars through
 * helpers inherited from DNAbstractBaseModel. All parsing happens once in the constructor, and no
 * setters exist, so the object is read-only afterwards. getStatisticMileageGraphDates and getSumma
 * both work from the parsed state.
 */
package com.RalriNor.AndroidMobileClient.statistic.models;

import com.RalriNor.AndroidMobileClient.models.DNAbstractBaseModel;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DNSummaryStatistic extends DNAbstractBaseModel {

    /**
     * Per-instance JSON member names; each scalar field below is read from the key of the same
     * kind, and "data" holds the per-date array.
     */
    private String RUN_MIN_KEY = "run_min";
    private String RUN_MAX_KEY = "run_max";
    private String TOTAL_FUEL_KEY = "total_fuel_expenses";
    private String TOTAL_REPAIR_KEY = "total_repair_expenses";
    private String TOTAL_TUNING_KEY = "total_tuning_expenses";
    private String TOTAL_OTHER_KEY = "total_other_expenses";
    private String FUEL_KEY = "fuel_percent";
    private String REPAIR_KEY = "repair_percent";
    private String TUNING_KEY = "tuning_percent";
    private String OTHER_KEY = "other_percent";
    private String DATA_KEY = "data";

    private int runMin;
    private int runMax;

    private double totalFuelExpenses;
    private double totalRepairExpenses;
    private double totalTuningExpenses;
    private double totalOtherExpenses;

    /**
     * Percentages are taken from the JSON as integers; nothing here computes them or checks that
     * they add up to 100.
     */
    private int fuelPercent;
    private int repairPercent;
    private int tuningPercent;
    private int otherPercent;

    private ArrayList<DNSummaryStatisticItem> items;

    public DNSummaryStatistic(JSONObject object) {
        super();

        runMin = intFromJson(object, RUN_MIN_KEY);
        runMax = intFromJson(object, RUN_MAX_KEY);

        totalFuelExpenses = doubleFromJson(object, TOTAL_FUEL_KEY);
        totalRepairExpenses = doubleFromJson(object, TOTAL_REPAIR_KEY);
        totalTuningExpenses = doubleFromJson(object, TOTAL_TUNING_KEY);
        totalOtherExpenses = doubleFromJson(object, TOTAL_OTHER_KEY);

        fuelPercent = intFromJson(object, FUEL_KEY);
        repairPercent = intFromJson(object, REPAIR_KEY);
        tuningPercent = intFromJson(object, TUNING_KEY);
        otherPercent = intFromJson(object, OTHER_KEY);

        // Created before the parse so the list is non-null even when "data" is missing or
        // malformed, which is why getDataItems' requireNonNull check passes after construction.
        items = new ArrayList<>();

        // A JSONException aborts the loop but keeps the items already added, so a bad third
        // element leaves a list of the first two; the exception is only printed.
        try {
            JSONArray array = object.getJSONArray(DATA_KEY);
            if (array != null) {
                DNSummaryStatisticItem item;
                for (int i = 0; i < array.length(); i++) {
                    item = new DNSummaryStatisticItem(array.getJSONObject(i));
                    items.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getRunMin() {
        return runMin;
    }

    public int getRunMax() {
        return runMax;
    }

    public double getTotalFuelExpenses() {
        return totalFuelExpenses;
    }

    public double getTotalRepairExpenses() {
        return totalRepairExpenses;
    }

    public double getTotalTuningExpenses() {
        return totalTuningExpenses;
    }

    public double getTotalOtherExpenses() {
        return totalOtherExpenses;
    }

    public int getFuelPercent() {
        return fuelPercent;
    }

    public int getRepairPercent() {
        return repairPercent;
    }

    public int getTuningPercent() {
        return tuningPercent;
    }

    public int getOtherPercent() {
        return otherPercent;
    }

    public ArrayList<DNSummaryStatisticItem> getDataItems() throws NullPointerException {
        return Objects.requireNonNull(items);
    }

    /**
     * Copies each item's date into a boxed Long array of the same length and order; items dated
     * 100, 200 and 300 give [100, 200, 300], and an empty list gives an empty array.
     */
    public Long[] getStatisticMileageGraphDates() {
        Long[] result = new Long[getDataItems().size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = getDataItems().get(i).getDate();
        }
        return result;
    }

    /**
     * Adds the four totals as received, for example 100 + 50 + 0 + 25 = 175; it does not sum the
     * per-item values.
     */
    public double getSumma() {
        return totalFuelExpenses + totalRepairExpenses + totalTuningExpenses + totalOtherExpenses;
    }


}
