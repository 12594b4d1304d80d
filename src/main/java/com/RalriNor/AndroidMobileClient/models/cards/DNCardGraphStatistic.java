/*
 * Builds the fuel-consumption graph card from a car's statistics. It picks the default fuel type,
 * formats that type's overall average with a unit suffix, and reads the second-to-last data point
 * as the previous value. From the same fuel data list it derives parallel arrays of values, month
 * names, dates and years, then trims each to its last six entries so the graph shows at most six
 * points. If the default key is 0 or the array conversion throws, isCanShowed is cleared and the
 * constructor returns early, leaving the later fields null; isCanShowed therefore tells whether
 * the getters hold graph data.
 */
package com.RalriNor.AndroidMobileClient.models.cards;

import android.content.Context;
import android.util.Log;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.statistic.CarStatistic;
import com.RalriNor.AndroidMobileClient.statistic.models.DNFuelConsumptionStatistics;
import com.RalriNor.AndroidMobileClient.statistic.models.DNFuelDataItem;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.util.ArrayList;

public class DNCardGraphStatistic extends DNCard {
    private final String LOG_TAG = "CARD_GRAPH_STATISTIC";
    private String valueAverage;
    private String valueForMonthTitle;
    private String valueForLastMonthTitle;
    private String valueForLastMonth;
    private String period;
    private double currentConsumption, previousConsumption;
    private int previousValue, nextValue;

    private double[] values;
    private String[] months;
    private String[] years;

    private Long[] graphDates;
    /**
     * Starts true; only the two early-return paths in the constructor set it to false.
     */
    private boolean isCanShowed = true;

    private String nameOFuel;

    public DNCardGraphStatistic(CarStatistic carStatistic, Context context, DNCar car) {
        Log.e(LOG_TAG, "DNCardGraphStatistic() - constr.");
        DNFuelConsumptionStatistics fuelConsumptionStatistics = carStatistic.getFuelConsumptionStatistics();
        // fuel type ids: 0 - none, 1 - petrol, 5 - diesel, anything else - gas (2)
        int default_fuel_type_id = fuelConsumptionStatistics.getDefaultKey();

        // Returning here leaves valueAverage, nameOFuel and every array null.
        if (default_fuel_type_id == 0) {
            isCanShowed = false;
            return;
        }

        try {
            // nameOFuel is assigned after getFuelTotal in each branch, so if getFuelTotal throws,
            // nameOFuel stays null even though valueAverage falls back to "0".
            if (default_fuel_type_id == 1) {
                Log.e(LOG_TAG, "DNCardGraphStatistic() - BENZIN");
                currentConsumption = fuelConsumptionStatistics.getFuelTotal(1, 0).getAverage();
                valueAverage = String.valueOf(Utils.formatDoubleToString(currentConsumption));
                nameOFuel = context.getString(R.string.petrol);
            } else if (default_fuel_type_id == 5) {
                Log.e(LOG_TAG, "DNCardGraphStatistic() - DIZEL");
                currentConsumption = fuelConsumptionStatistics.getFuelTotal(5, 0).getAverage();
                valueAverage = String.valueOf(Utils.formatDoubleToString(currentConsumption));
                nameOFuel = context.getString(R.string.diesel);
            } else {
                Log.e(LOG_TAG, "DNCardGraphStatistic() - GAZ");
                currentConsumption = fuelConsumptionStatistics.getFuelTotal(2, 0).getAverage();
                valueAverage = String.valueOf(Utils.formatDoubleToString(currentConsumption));
                nameOFuel = context.getString(R.string.gas);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "DNCardGraphStatistic() - catch()");
            valueAverage = "0";
            currentConsumption = 0;
        }
        Log.e(LOG_TAG, "valueAverage");
        // Fuel unit type 2 appends the mpg label. Every other value builds the litre-per-100-km
        // label from the average, the liter string, "/100" and the km string, in that order.
        if (car.getFuelUnitType() == 2) {
            valueAverage = valueAverage + context.getString(R.string.mpg);
        } else {
            valueAverage = valueAverage + context.getString(R.string.liter) + "/100";
            valueAverage = valueAverage + context.getString(R.string.km);
        }

        try {
            if (default_fuel_type_id == 1) {
                Log.e(LOG_TAG, "BENZIN2");

                // size() - 2 picks the second-to-last entry: with 5 items it reads index 3. With
                // fewer than 2 items the index is negative, get throws, and the catch below stores
                // "0".
                previousConsumption = fuelConsumptionStatistics.
                        getFuelData(1, 0).get(fuelConsumptionStatistics.
                        getFuelData(1, 0).size() - 2).getValue();

                // Unlike valueAverage, this uses String.valueOf on the raw double, so no
                // formatting is applied; 6.25 becomes "6.25".
                valueForLastMonth = String.valueOf(previousConsumption);
            } else if (default_fuel_type_id == 5) {
                Log.e(LOG_TAG, "DIZEL2");
                previousConsumption = fuelConsumptionStatistics.
                        getFuelData(5, 0).get(fuelConsumptionStatistics.
                        getFuelData(5, 0).size() - 2).getValue();

                valueForLastMonth = String.valueOf(previousConsumption);

            } else {
                Log.e(LOG_TAG, "GAS2");

                previousConsumption = fuelConsumptionStatistics.
                        getFuelData(2, 0).get(fuelConsumptionStatistics.
                        getFuelData(2, 0).size() - 2).getValue();

                valueForLastMonth = String.valueOf(previousConsumption);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "catch2");
            valueForLastMonth = "0";
            previousConsumption = 0;
        }
        // The unit suffix here comes from Utils.getFuelUnitLabel keyed by car id, not from the
        // fuel-unit-type branch used for valueAverage.
        valueForLastMonth = valueForLastMonth + Utils.getFuelUnitLabel(car.getCarId());
        // The same fuel id mapping as above is applied again: 1 and 5 are read directly, and any
        // other non-zero key reads id 2.
        ArrayList<DNFuelDataItem> items;
        if (default_fuel_type_id == 1) {
            items = fuelConsumptionStatistics.getFuelData(1, 0);
        } else if (default_fuel_type_id == 5) {
            items = fuelConsumptionStatistics.getFuelData(5, 0);
        } else {
            items = fuelConsumptionStatistics.getFuelData(2, 0);
        }

        try {
            // All four conversions read the same items list. An exception from any of them hides
            // the card, and the constructor returns without trimming.
            this.values = Utils.getSumArrayFromStatisticItemEntityInDouble(items);
            this.months = Utils.getShortNamesOfMonthArray(context, items);
            this.graphDates = Utils.getGraphDates(items);
            this.years = Utils.getYearsArray(items);
        } catch (Exception e) {
            e.printStackTrace();
            isCanShowed = false;
            return;
        }

        // keep only the last six entries of each array
        try {
            Log.e(LOG_TAG, "arrays - 1");
            // Each array is trimmed on its own by copying from offset length - 6: 10 values keep
            // the old indices 4 to 9. Arrays of six or fewer entries are kept as they are.
            if (values.length > 6) {
                double[] newValues = new double[6];
                System.arraycopy(values, values.length - 6, newValues, 0, 6);
                this.values = newValues;
            }
            Log.e(LOG_TAG, "arrays - 2");
            if (months.length > 6) {
                String[] newMonth = new String[6];
                System.arraycopy(months, months.length - 6, newMonth, 0, 6);
                this.months = newMonth;
            }
            Log.e(LOG_TAG, "arrays - 3");
            if (years.length > 6) {
                String[] newYears = new String[6];
                System.arraycopy(years, years.length - 6, newYears, 0, 6);
                this.years = newYears;
            }
            Log.e(LOG_TAG, "arrays - 4");
            if (graphDates.length > 6) {
                Long[] newGraphDates = new Long[6];
                System.arraycopy(graphDates, graphDates.length - 6, newGraphDates, 0, 6);
                this.graphDates = newGraphDates;
            }


        } catch (Exception e) {
            Log.e(LOG_TAG, "catch - Exception(e)");
        }
    }

    public boolean isCanShowed() {
        return isCanShowed;
    }

    public String getValueAverage() {
        return valueAverage;
    }

    /**
     * Returns the internal array itself, so a caller's changes to it are visible to this card.
     */
    public double[] getValues() {
        return values;
    }

    public String[] getYears() {
        return years;
    }

    public String[] getMonths() {
        return months;
    }

    public Long[] getGraphDates() {
        return graphDates;
    }

    public String getNameOFuel() {
        return nameOFuel;
    }
}
