/*
 * Builds the mileage statistics card. The data constructor treats the last entry of the statistics
 * list as the current month and formats its sum and the median monthly run with a unit. It then
 * computes a signed percent change against the previous entry and makes a date title from the last
 * entry's timestamp with parentheses removed. The second constructor takes already-formatted
 * strings and leaves averageMileageTitle null and percentDifference at 0. The size() - 1 lookups
 * are unguarded, so an empty data list makes the first constructor throw.
 */
package com.RalriNor.AndroidMobileClient.models.cards;

import android.content.Context;
import android.util.Log;

import com.RalriNor.AndroidMobileClient.statistic.models.DNStatisticItemEntity;
import com.RalriNor.AndroidMobileClient.statistic.models.StatisticsData;
import com.RalriNor.AndroidMobileClient.utils.Utils;

public class DNCardMileageStatistic extends DNCard {
    private String mileagePerMonth;
    private String mileageMedian;
    private String percentsMileage;
    private String averageMileageTitle;
    private int percentDifference;
    private String addMileage;

    public DNCardMileageStatistic(Context context, DNStatisticItemEntity dataItems, String title, String unit) {
        // The (int) cast truncates the sum: 1234.9 with unit "km" becomes "1234 km".
        this.mileagePerMonth = String.valueOf((int) dataItems.getStatisticsDataArrayList().
                get(dataItems.getStatisticsDataArrayList().size() - 1).getSumma()) + " " + unit;
        this.mileageMedian = String.valueOf(dataItems.getSumms().getMonthRun()) + " " + unit;

        setPercent(dataItems);
        this.title = title;

        averageMileageTitle = Utils.getShortDateFromTimestamp(context, dataItems.
                getStatisticsDataArrayList().get(dataItems.getStatisticsDataArrayList().size() - 1).getDate());

        // Removes every "(" and ")", so a title of "(abc)" becomes "abc".
        averageMileageTitle = averageMileageTitle.replace("(", "");
        averageMileageTitle = averageMileageTitle.replace(")", "");

    }

    /**
     * The percentsFuel argument is stored as percentsMileage.
     */
    public DNCardMileageStatistic(String mileagePerMonth, String mileageMedian, String percentsFuel, String addMileage, String title) {
        this.mileagePerMonth = mileagePerMonth;
        this.mileageMedian = mileageMedian;
        this.percentsMileage = percentsFuel;
        this.addMileage = addMileage;
        this.title = title;
    }

    public String getAverageMileageTitle() {
        return averageMileageTitle;
    }

    /**
     * Sums are truncated to int before comparing. The result is stored both as a number in
     * percentDifference and as text ending in " %".
     */
    private void setPercent(DNStatisticItemEntity statisticItemEntity) {
        int currentMonthSumm = (int) statisticItemEntity.getStatisticsDataArrayList().
                get(statisticItemEntity.getStatisticsDataArrayList().size() - 1).getSumma();
        // With a single entry, size() - 2 is -1, get throws, and lastMonthSumm stays 0.
        int lastMonthSumm = 0;
        try {
            lastMonthSumm = (int) statisticItemEntity.getStatisticsDataArrayList().
                    get(statisticItemEntity.getStatisticsDataArrayList().size() - 2).getSumma();
        } catch (Exception e){
            // no previous month, keep 0
        }

        int percents = 0;

        try {
            // The zero cases return before any division. If both sums are 0, neither this check,
            // the next one nor the comparisons below change percents, so the result is "0 %" with
            // no division by zero.
            if (currentMonthSumm == 0 && lastMonthSumm != 0) {
                this.percentsMileage = "-100 %";
                percentDifference = -100;
                return;
            }

            if (lastMonthSumm == 0 && currentMonthSumm != 0) {
                this.percentsMileage = "100 %";
                percentDifference = 100;
                return;
            }

            // Integer arithmetic truncates toward zero. For 1500 against 1000 the result is 100 *
            // 500 / 1000 = 50. For 700 against 1000 it is 30, then negated to -30.
            if (currentMonthSumm > lastMonthSumm) {
                percents = (100 * (currentMonthSumm - lastMonthSumm) / lastMonthSumm);
            } else if (currentMonthSumm < lastMonthSumm) {
                percents = (100 * (lastMonthSumm - currentMonthSumm) / lastMonthSumm) * (-1);
            }

            this.percentDifference = percents;
            this.percentsMileage = String.valueOf(percents) + " %";
            Log.e("currentMonth", percentsMileage);

        } catch (Exception e) {
            e.printStackTrace();
            percentsMileage = "0 %";
        }
    }

    public int getPercentDifference() {
        return percentDifference;
    }

    public String getMileagePerMonth() {
        return mileagePerMonth;
    }

    public String getMileageMedian() {
        return mileageMedian;
    }

    public String getPercentsMileage() {
        return percentsMileage;
    }

    public String getAddMileage() {
        return addMileage;
    }

    public void setMileagePerMonth(String mileagePerMonth) {
        this.mileagePerMonth = mileagePerMonth;
    }

    public void setMileageMedian(String mileageMedian) {
        this.mileageMedian = mileageMedian;
    }

    public void setPercentsMileage(String percentsMileage) {
        this.percentsMileage = percentsMileage;
    }

    public void setAddMileage(String addMileage) {
        this.addMileage = addMileage;
    }
}
