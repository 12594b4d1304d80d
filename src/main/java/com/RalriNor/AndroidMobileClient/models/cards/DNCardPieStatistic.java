/*
 * Builds the expense pie card from a summary statistic. The last data item is the current month:
 * its four expense categories are summed into the headline value and its date gives the short
 * title. The previous item supplies the last-month total, or 0 when absent. The period runs from
 * the current event's date to now. The whole-summary totals per category are stored as ints for
 * the chart slices.
 */
package com.RalriNor.AndroidMobileClient.models.cards;

import android.content.Context;

import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.statistic.models.DNSummaryStatistic;
import com.RalriNor.AndroidMobileClient.statistic.models.DNSummaryStatisticItem;
import com.RalriNor.AndroidMobileClient.statistic.models.GeneralStatistics;
import com.RalriNor.AndroidMobileClient.utils.Utils;

public class DNCardPieStatistic extends DNCard {
    private String valueForMonthTitle;
    private String value;
    private String valueForLastMonthTitle;
    private String valueForLastMonth;
    private String period;
    private String shortCurrentDateName;

    private int fuelValue, repairValue, tuneValue, otherValue;

    public DNCardPieStatistic(DNSummaryStatistic summaryStatistic, DNEvent currentEvent, String valueForMonthTitle, String title, Context context, String unit) {
        // The title goes through super.setTitle; this class's setTitle override only delegates.
        super.setTitle(title);
        this.valueForMonthTitle = valueForMonthTitle;

        // getDataItems must be non-empty, since size() - 1 is not guarded. Parentheses are then
        // stripped as in the mileage card.
        shortCurrentDateName = Utils.getShortDateFromTimestamp(context, summaryStatistic.
                getDataItems().get(summaryStatistic.getDataItems().size() - 1).getDate());

        shortCurrentDateName = shortCurrentDateName.replace("(", "");
        shortCurrentDateName = shortCurrentDateName.replace(")", "");


        DNSummaryStatisticItem currentDataItem = summaryStatistic.
                getDataItems().get(summaryStatistic.getDataItems().size() - 1);

        // The four doubles are added first and truncated once: 10.6 + 20.6 + 0 + 0 = 41.8 becomes
        // "41 " followed by the unit.
        this.value = String.valueOf((int) (currentDataItem.getFuelExpenses() + currentDataItem.getRepairExpenses() +
                currentDataItem.getTuningExpenses() + currentDataItem.getOtherExpenses())) + " " + unit;
        this.valueForLastMonthTitle = Utils.getShortLastMonthDateFromTimestamp(context, currentDataItem.getDate());

        int lastMonthSumm = 0;

        // With a single item, index size() - 2 is -1, get throws, and lastMonthSumm stays 0,
        // giving "0 " plus the unit.
        try {
            DNSummaryStatisticItem lastDataItem = summaryStatistic.getDataItems().get(summaryStatistic.getDataItems().size() - 2);
            lastMonthSumm = (int) (lastDataItem.getFuelExpenses() + lastDataItem.getRepairExpenses() + lastDataItem.getTuningExpenses() + lastDataItem.getOtherExpenses());
        } catch (Exception e) {
            // no previous month, keep 0
        }

        this.valueForLastMonth = String.valueOf(lastMonthSumm) + " " + unit;


        // Without a current event the period is an empty string rather than null.
        if(currentEvent != null) {
            this.period = Utils.getDateFromTimestamp(currentEvent.getActionDate()) + " - " + Utils.getDateFromTimestamp(Utils.getCurrentTimeStamp());
        } else {
            this.period = "";
        }
        // These come from the summary-wide totals, not from the current month's item, and each is
        // truncated to int separately.
        this.fuelValue = (int) summaryStatistic.getTotalFuelExpenses();
        this.repairValue = (int) summaryStatistic.getTotalRepairExpenses();
        this.tuneValue = (int) summaryStatistic.getTotalTuningExpenses();
        this.otherValue = (int) summaryStatistic.getTotalOtherExpenses();
    }

    public DNCardPieStatistic(GeneralStatistics generalStatistics, DNEvent currentEvent, String valueForMonthTitle, String title, Context context, String unit) {
        this.valueForMonthTitle = valueForMonthTitle;
        this.value = value;
        this.valueForLastMonthTitle = valueForLastMonthTitle;
        this.valueForLastMonth = valueForLastMonth;
        this.period = period;
        this.fuelValue = fuelValue;
        this.repairValue = repairValue;
        this.tuneValue = tuneValue;
        this.otherValue = otherValue;
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public String getValueForLastMonthTitle() {
        return valueForLastMonthTitle;
    }

    public String getValueForLastMonth() {
        return valueForLastMonth;
    }

    public String getPeriod() {
        return period;
    }

    public int getFuelValue() {
        return fuelValue;
    }

    public int getRepairValue() {
        return repairValue;
    }

    public int getTuneValue() {
        return tuneValue;
    }

    public int getOtherValue() {
        return otherValue;
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    public String getShortCurrentDateName() {
        return shortCurrentDateName;
    }

    /**
     * Delegates unchanged to DNCard's setter.
     */
    @Override
    public void setTitle(String title) {
        super.setTitle(title);
    }
}
