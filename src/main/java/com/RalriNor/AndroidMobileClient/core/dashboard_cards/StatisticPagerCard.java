/*
 * Shows a swipeable dashboard card with three statistics pages for the current car: mileage,
 * expenses and fuel consumption. The constructor inflates the card and calls updateStatistics,
 * which rebuilds a ViewPager with a fixed three-page adapter and a PagesListenerView indicator
 * driven by an IntroPageListener. Each page is inflated on demand in instantiateItem and filled by
 * a page method. That method reads the last two entries of the car's statistics from
 * StatisticsManager, formats them with a unit and picks an up, down or equal arrow. Tapping the
 * card or a page calls showFragmentInGarageByNumber(1) on a DashboardActivity host.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.Constants;
import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.statistic.CarStatistic;
import com.RalriNor.AndroidMobileClient.statistic.StatisticsManager;
import com.RalriNor.AndroidMobileClient.statistic.models.DNFuelConsumptionStatistics;
import com.RalriNor.AndroidMobileClient.statistic.models.DNFuelDataItem;
import com.RalriNor.AndroidMobileClient.statistic.models.DNStatisticItemEntity;
import com.RalriNor.AndroidMobileClient.statistic.models.DNSummaryStatistic;
import com.RalriNor.AndroidMobileClient.statistic.models.DNSummaryStatisticItem;
import com.RalriNor.AndroidMobileClient.statistic.models.StatisticsData;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.view.listener.IntroPageListener;
import com.RalriNor.AndroidMobileClient.view.widget.PagesListenerView;

import java.util.ArrayList;

public class StatisticPagerCard implements DashboardCardBasis {
    private View mView;
    private ViewPager mPager;
    private Context mContext;
    private PagesListenerView mListenerView;
    /**
     * Kept so the next updateUI can detach the previous listener before attaching a new one.
     */
    private IntroPageListener mPageListener;
    private StatisticAdapter mAdapter;
    /**
     * Stored for StatisticAdapter, which inflates each page lazily.
     */
    private LayoutInflater mInflater;

    public StatisticPagerCard(Context context, LayoutInflater layoutInflater) {
        mInflater = layoutInflater;
        mView = layoutInflater.inflate(R.layout.dashboard_statistic_pager_card, null);
        mContext = context;
        // mContext must already be set here, since updateUI reads resources from it and builds the
        // indicator with it.
        updateStatistics();
    }

    private void updateUI() {
        // Each call installs a fresh adapter, so all three pages are inflated again and re-read
        // the current statistics.
        mPager = (ViewPager) mView.findViewById(R.id.pager);
        mAdapter = new StatisticAdapter();
        mPager.setAdapter(mAdapter);
        LinearLayout mListenerViewLayout = (LinearLayout) getView().findViewById(R.id.car_pager_layout);
        // The indicator is sized to the adapter's count, which is three pages.
        mListenerView = new PagesListenerView(mContext, mAdapter.getCount());
        mListenerView.setWithFavorites(true);
        // Height is five times the circle-diameter dimension, so a 10 px diameter gives a 50 px
        // tall indicator spanning the full width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                mContext.getResources().getDimensionPixelSize(R.dimen.page_listener_circke_diameter) * 5);
        mListenerView.setLayoutParams(layoutParams);
        // Clearing the host first keeps repeated updates from stacking several indicators.
        mListenerViewLayout.removeAllViews();
        mListenerViewLayout.addView(mListenerView);
        IntroPageListener listener = new IntroPageListener(mListenerView);
        // Without this removal, the old listener would keep driving an indicator that is no longer
        // attached.
        if (mPageListener != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPageListener = listener;
        mPager.addOnPageChangeListener(listener);
        // Click handling applies only when the context is a DashboardActivity; under any other
        // host the tap does nothing.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext instanceof DashboardActivity)
                    ((DashboardActivity) mContext).showFragmentInGarageByNumber(1);
            }
        });
    }

    /**
     * Rebuilds the pager and its indicator from scratch.
     */
    public void updateStatistics() {
        updateUI();
    }

    @Override
    public View getView() {
        return mView;
    }

    /**
     * Fills the mileage page from the car's run statistics, treating the last list entry as the
     * newest period and the one before it as the earlier period. For entries ending 1200 then
     * 1500, the header reads the mileage label plus the 1500 entry's short date and the main value
     * is 1500 km. The lower block shows the 1200 entry's date and 1200 km, and the arrow is OVER.
     */
    private void setStatisticPageForRun(final StatisticPageViewHolder mStatisticPageViewHolder) {
        mStatisticPageViewHolder.statisticIconImage.setImageResource(R.drawable.probeg_card);
        CarStatistic carStatistic = StatisticsManager.getInstance().getStatistics(AppCore.getInstance().getCurrentCarId());
        String unit = mContext.getString(R.string.km);
        // Unit type 2 selects the mile string; every other value keeps km.
        if (AppCore.getInstance().getCurrentCar().getFuelUnitType() == 2) {
            unit = mContext.getString(R.string.mile);
        }
        String currMonth = "";
        String prevMonth = mContext.getString(R.string.mileage);
        Constants.ComparisonStatus comparisonStatus = Constants.ComparisonStatus.EQUALLY;
        String currMonthValue = "0";
        String prevMonthValue = "0";
        // Any exception inside leaves the defaults and hides the previous block. Examples are null
        // statistics, or an empty list where get(-1) throws. The defaults are a header label
        // without a date and a value of 0.
        try {
            ArrayList<StatisticsData> statisticsDataArrayList = carStatistic.getRunStatistics().getStatisticsDataArrayList();
            int arraySize = statisticsDataArrayList.size();
            prevMonth += " " + Utils.getShortLastMonthDateFromTimestampTest(mContext, statisticsDataArrayList.get(arraySize - 1).getDate());
            currMonthValue = Utils.formatDoubleToString(statisticsDataArrayList.get(arraySize - 1).getSumma());
            // With a single entry there is nothing to compare, so the status is equal and the
            // lower block is hidden.
            if (arraySize > 1) {
                currMonth = Utils.getShortLastMonthDateFromTimestampTest(mContext, statisticsDataArrayList.get(arraySize - 2).getDate());
                prevMonthValue = Utils.formatDoubleToString(statisticsDataArrayList.get(arraySize - 2).getSumma());
                if (statisticsDataArrayList.get(arraySize - 1).getSumma() > statisticsDataArrayList.get(arraySize - 2).getSumma()) {
                    comparisonStatus = Constants.ComparisonStatus.OVER;
                } else if (statisticsDataArrayList.get(arraySize - 1).getSumma() < statisticsDataArrayList.get(arraySize - 2).getSumma()) {
                    comparisonStatus = Constants.ComparisonStatus.UNDER;
                } else {
                    comparisonStatus = Constants.ComparisonStatus.EQUALLY;
                }
            } else {
                comparisonStatus = Constants.ComparisonStatus.EQUALLY;
                hidePreviousMonthBlock(mStatisticPageViewHolder);
            }
        } catch (Exception e) {
            hidePreviousMonthBlock(mStatisticPageViewHolder);
        }
        // monthText carries the header for the newest entry and prevMonthText the older entry's
        // date; the arrow drawable is set even when it is hidden.
        mStatisticPageViewHolder.monthText.setText(prevMonth);
        mStatisticPageViewHolder.monthValueText.setText(currMonthValue + " " + unit);
        mStatisticPageViewHolder.prevMonthText.setText(currMonth);
        mStatisticPageViewHolder.prevMonthValueText.setText(prevMonthValue + " " + unit);
        setComparisonArrow(mStatisticPageViewHolder, comparisonStatus);
    }

    /**
     * Same layout as the mileage page, but built from the summary statistic items. Values come
     * from each item's getSumma and are suffixed with the car's currency name.
     */
    private void setStatisticPageForCost(final StatisticPageViewHolder mStatisticPageViewHolder) {
        mStatisticPageViewHolder.statisticIconImage.setImageResource(R.drawable.dn_9_ic_coins_big);
        CarStatistic carStatistic = StatisticsManager.getInstance().getStatistics(AppCore.getInstance().getCurrentCarId());
        String currencyName = AppCore.getInstance().getCurrentCar().getCurrencyName();
        String currMonth = "";
        String prevMonth = mContext.getString(R.string.costs_in);
        Constants.ComparisonStatus comparisonStatus = Constants.ComparisonStatus.EQUALLY;
        String currMonthValue = "0";
        String prevMonthValue = "0";
        try {
            ArrayList<DNSummaryStatisticItem> summaryStatisticItems = carStatistic.getSummaryStatistic().getDataItems();
            int arraySize = summaryStatisticItems.size();
            prevMonth += " " + Utils.getShortLastMonthDateFromTimestampTest(mContext, summaryStatisticItems.get(arraySize - 1).getDate());
            currMonthValue = Utils.formatDoubleToString(summaryStatisticItems.get(arraySize - 1).getSumma());
            if (arraySize > 1) {
                currMonth = Utils.getShortLastMonthDateFromTimestampTest(mContext, summaryStatisticItems.get(arraySize - 2).getDate());
                prevMonthValue = Utils.formatDoubleToString(summaryStatisticItems.get(arraySize - 2).getSumma());
                if (summaryStatisticItems.get(arraySize - 1).getSumma() > summaryStatisticItems.get(arraySize - 2).getSumma()) {
                    comparisonStatus = Constants.ComparisonStatus.OVER;
                } else if (summaryStatisticItems.get(arraySize - 1).getSumma() < summaryStatisticItems.get(arraySize - 2).getSumma()) {
                    comparisonStatus = Constants.ComparisonStatus.UNDER;
                } else {
                    comparisonStatus = Constants.ComparisonStatus.EQUALLY;
                }
            } else {
                comparisonStatus = Constants.ComparisonStatus.EQUALLY;
                hidePreviousMonthBlock(mStatisticPageViewHolder);
            }
        } catch (Exception e) {

            hidePreviousMonthBlock(mStatisticPageViewHolder);
        }
        mStatisticPageViewHolder.monthText.setText(prevMonth);
        mStatisticPageViewHolder.monthValueText.setText(currMonthValue + " " + currencyName);
        mStatisticPageViewHolder.prevMonthText.setText(currMonth);
        mStatisticPageViewHolder.prevMonthValueText.setText(prevMonthValue + " " + currencyName);
        setComparisonArrow(mStatisticPageViewHolder, comparisonStatus);
    }

    /**
     * Fuel page variant: values come from getFuelData for the default key with argument 0. The
     * header carries no date, and the lower label is the generic previous string. Unit type 2
     * picks the mpg string, anything else the liter string.
     */
    private void setStatisticPageForFuelConsumption(final StatisticPageViewHolder mStatisticPageViewHolder) {
        mStatisticPageViewHolder.statisticIconImage.setImageResource(R.drawable.fueler_card);
        CarStatistic carStatistic = StatisticsManager.getInstance().getStatistics(AppCore.getInstance().getCurrentCarId());
        String unit = "";
        if (AppCore.getInstance().getCurrentCar().getFuelUnitType() == 2) {
            unit += mContext.getString(R.string.mpg);
        } else {
            unit += mContext.getString(R.string.liter);
        }
        String currMonth = "";
        String prevMonth = mContext.getString(R.string.dashboard_graph_header);
        Constants.ComparisonStatus comparisonStatus = Constants.ComparisonStatus.EQUALLY;
        String currMonthValue = "0";
        String prevMonthValue = "0";
        try {
            ArrayList<DNFuelDataItem> fuelDataItems = carStatistic.getFuelConsumptionStatistics().getFuelData(carStatistic.getFuelConsumptionStatistics().getDefaultKey(), 0);
            int arraySize = fuelDataItems.size();
            currMonthValue = Utils.formatDoubleToString(fuelDataItems.get(arraySize - 1).getValue());
            if (arraySize > 1) {
                currMonth = mContext.getString(R.string.previous);
                prevMonthValue = Utils.formatDoubleToString(fuelDataItems.get(arraySize - 2).getValue());
                if (fuelDataItems.get(arraySize - 1).getValue() > fuelDataItems.get(arraySize - 2).getValue()) {
                    comparisonStatus = Constants.ComparisonStatus.OVER;
                } else if (fuelDataItems.get(arraySize - 1).getValue() < fuelDataItems.get(arraySize - 2).getValue()) {
                    comparisonStatus = Constants.ComparisonStatus.UNDER;
                } else {
                    comparisonStatus = Constants.ComparisonStatus.EQUALLY;
                }
            } else {
                comparisonStatus = Constants.ComparisonStatus.EQUALLY;
                hidePreviousMonthBlock(mStatisticPageViewHolder);
            }
        } catch (Exception e) {
            hidePreviousMonthBlock(mStatisticPageViewHolder);
            // Unlike the other two pages, failures here are also printed to the error stream.
            e.printStackTrace();
        }
        mStatisticPageViewHolder.monthText.setText(prevMonth);
        mStatisticPageViewHolder.monthValueText.setText(currMonthValue + " " + unit);
        mStatisticPageViewHolder.prevMonthText.setText(currMonth);
        mStatisticPageViewHolder.prevMonthValueText.setText(prevMonthValue + " " + unit);
        setComparisonArrow(mStatisticPageViewHolder, comparisonStatus);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden widgets' space, so the page layout does not
     * shift.
     */
    private void hidePreviousMonthBlock(StatisticPageViewHolder statisticPageViewHolder) {
        statisticPageViewHolder.arrowImageView.setVisibility(View.INVISIBLE);
        statisticPageViewHolder.prevMonthValueText.setVisibility(View.INVISIBLE);
        statisticPageViewHolder.prevMonthText.setVisibility(View.INVISIBLE);
    }


    /**
     * OVER maps to dynamic_2 and UNDER to dynamic_. EQUALLY or any other value, null included,
     * gets dynamic_eq.
     */
    private void setComparisonArrow(StatisticPageViewHolder statisticPageViewHolder,
                                    Constants.ComparisonStatus comparisonStatus) {
        if (comparisonStatus == Constants.ComparisonStatus.OVER) {
            statisticPageViewHolder.arrowImageView.setImageResource(R.drawable.dynamic_2);
        } else if (comparisonStatus == Constants.ComparisonStatus.UNDER) {
            statisticPageViewHolder.arrowImageView.setImageResource(R.drawable.dynamic_);
        } else {
            statisticPageViewHolder.arrowImageView.setImageResource(R.drawable.dynamic_eq);
        }
    }

    /**
     * A better result gets the dynamic_ arrow and the content-percent color. Otherwise it gets
     * dynamic_2, the error color and a plus sign before the text already in the view, so 12
     * becomes +12. The text must be set before this call, or a later setText replaces the sign.
     */
    private void setTextColorAndIconByPercentEntity(ImageView arrowImageView,
                                                    TextView percentTextView,
                                                    PercentEntity percentEntity) {
        if (percentEntity.isResultForCurrentMonthBetter()) {
            arrowImageView.setImageResource(R.drawable.dynamic_);
            percentTextView.setTextColor(mContext.getResources().getColor(R.color.dashboard_statistics1_content_percent));
        } else {
            arrowImageView.setImageResource(R.drawable.dynamic_2);
            percentTextView.setTextColor(mContext.getResources().getColor(R.color.error_color));
            percentTextView.setText("+" + percentTextView.getText().toString());
        }
    }

    /**
     * Compares the last two run totals as a truncated percentage change, returned with the sign
     * flipped so that a rise is positive.
     */
    private PercentEntity getPercentForRunStatistics(CarStatistic carStatistic) {
        DNStatisticItemEntity runStatistics = carStatistic.getRunStatistics();
        int percent = 100;
        boolean isResultForCurrentMonthBetter = false;

        // A null or empty list yields 0, not better. One or two entries keep the initial 100, not
        // better, since the comparison needs more than two entries.
        if (runStatistics.getStatisticsDataArrayList() != null
                && !runStatistics.getStatisticsDataArrayList().isEmpty()) {
            if (runStatistics.getStatisticsDataArrayList().size() > 2) {
                double prevMonthSumma = runStatistics.getStatisticsDataArrayList()
                        .get(runStatistics.getStatisticsDataArrayList().size() - 2).getSumma();
                double currMonthSumma = runStatistics.getStatisticsDataArrayList()
                        .get(runStatistics.getStatisticsDataArrayList().size() - 1).getSumma();
                // With prev 200 and curr 150, the raw value is 100 - 75 = 25, so the result is
                // better with percent -25. Curr 250 gives -25, not better, percent 25. The int
                // cast truncates, so 300 then 400 gives 100 - 133 = -33, percent 33. A zero
                // earlier value keeps 100, which ends as -100 and better.
                if (prevMonthSumma != 0) {
                    if (currMonthSumma == 0) {
                        percent = -100;
                    } else {
                        percent = 100 - (int) ((currMonthSumma * 100) / prevMonthSumma);
                    }
                }
                isResultForCurrentMonthBetter = percent > 0;
                percent *= -1;
            }
        } else {
            percent = 0;
        }
        PercentEntity percentEntity = new PercentEntity();
        percentEntity.setPercent(percent);
        percentEntity.setResultForCurrentMonthBetter(isResultForCurrentMonthBetter);
        return percentEntity;
    }

    /**
     * Same scheme as the run percent, applied to getTotalCosts of the last two items instead of a
     * single sum.
     */
    private PercentEntity getPercentForCostsStatistics(CarStatistic carStatistic) {
        DNSummaryStatistic summaryStatistic = carStatistic.getSummaryStatistic();
        int percent = 100;
        boolean isResultForCurrentMonthBetter = false;
        if (summaryStatistic.getDataItems() != null
                && !summaryStatistic.getDataItems().isEmpty()) {
            if (summaryStatistic.getDataItems().size() > 2) {
                double prevMonthSumma = getTotalCosts(summaryStatistic.getDataItems().get(summaryStatistic.getDataItems().size() - 2));
                double currMonthSumma = getTotalCosts(summaryStatistic.getDataItems().get(summaryStatistic.getDataItems().size() - 1));
                if (prevMonthSumma != 0) {
                    if (currMonthSumma == 0) {
                        percent = -100;
                    } else {
                        percent = 100 - (int) ((currMonthSumma * 100) / prevMonthSumma);
                    }
                }
                isResultForCurrentMonthBetter = percent > 0; //для расходов рост расходов - это плохо!!!
                percent *= -1;
            } else if (!(getTotalCosts(summaryStatistic.getDataItems().get(0)) > 0)) {
                percent = 0;
            }
        } else {
            percent = 0;
        }
        PercentEntity percentEntity = new PercentEntity();
        percentEntity.setPercent(percent);
        percentEntity.setResultForCurrentMonthBetter(isResultForCurrentMonthBetter);
        return percentEntity;
    }

    /**
     * Compares the latest fuel value, held in the local named for the previous month, with the
     * overall average from getFuelTotal. Latest 8 and average 10 give 100 - 125 = -25, which
     * counts as better; latest 10 and average 8 give 20, not better. No sign flip is applied here.
     */
    private PercentEntity getPercentForFuelStatistics(CarStatistic carStatistic) {
        DNFuelConsumptionStatistics fuelConsumptionStatistics = carStatistic.getFuelConsumptionStatistics();
        int percent = 0;
        boolean isResultForCurrentMonthBetter = false;
        // Null statistics or empty data return 0, not better.
        if (fuelConsumptionStatistics != null) {
            int key = fuelConsumptionStatistics.getDefaultKey();
            if (fuelConsumptionStatistics.getFuelData(key, 0) != null
                    && !fuelConsumptionStatistics.getFuelData(key, 0).isEmpty()) {
                double prevMonthFuelConsumption = getCurrFuelConsumption(fuelConsumptionStatistics);
                double currMonthAverageFuelConsumption = getAverageFuelConsumption(fuelConsumptionStatistics);
                percent = 100;
                // A zero latest value keeps 100, not better. A zero average with a nonzero latest
                // value gives -100, better.
                if (prevMonthFuelConsumption != 0) {
                    if (currMonthAverageFuelConsumption == 0) {
                        percent = -100;
                    } else {
                        percent = 100 - (int) ((currMonthAverageFuelConsumption * 100) / prevMonthFuelConsumption);
                    }
                }
                isResultForCurrentMonthBetter = percent <= 0; //для расхода топлива уменьшение - это хорошо
            }
        }
        PercentEntity percentEntity = new PercentEntity();
        percentEntity.setPercent(percent);
        percentEntity.setResultForCurrentMonthBetter(isResultForCurrentMonthBetter);
        return percentEntity;
    }

    /**
     * Last value of the default-key fuel data; any failure, including a null or empty list, yields
     * 0.
     */
    public double getCurrFuelConsumption(DNFuelConsumptionStatistics statistics) {
        double currFuelConsumption = 0;
        try {
            int fuelConsumptionArraySize = statistics.getFuelData(statistics.getDefaultKey(), 0).size();
            currFuelConsumption = statistics.getFuelData(statistics.getDefaultKey(), 0).get(fuelConsumptionArraySize - 1).getValue();
        } catch (Exception ignored) {
        }
        return currFuelConsumption;
    }

    /**
     * Average from the default-key fuel total; 0 if any call in the chain throws.
     */
    public double getAverageFuelConsumption(DNFuelConsumptionStatistics statistics) {
        double currFuelConsumption = 0;
        try {
            currFuelConsumption = statistics.getFuelTotal(statistics.getDefaultKey(), 0).getAverage();
        } catch (Exception ignored) {
        }
        return currFuelConsumption;
    }

    /**
     * Pages are created in instantiateItem and keyed by their own view, so isViewFromObject is a
     * plain equality check.
     */
    private class StatisticAdapter extends PagerAdapter {

        /**
         * Fixed at three, one per branch in instantiateItem; updateUI also sizes the indicator
         * from it.
         */
        private int pageCount = 3;

        @Override
        public int getCount() {
            return pageCount;
        }

        /**
         * Removes the page view that instantiateItem returned as its key.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Each page gets its own layout and holder: position 0 is mileage, 1 costs and 2 fuel.
            View itemView = mInflater.inflate(R.layout.dashboard_statistic_page_new, null);

            StatisticPageViewHolder mStatisticPageViewHolder = new StatisticPageViewHolder(itemView);
            if (position == 0) {
                setStatisticPageForRun(mStatisticPageViewHolder);
            } else if (position == 1) {
                setStatisticPageForCost(mStatisticPageViewHolder);
            } else if (position == 2) {
                setStatisticPageForFuelConsumption(mStatisticPageViewHolder);
            }
            // Left padding of 7 dp is converted to pixels and rounded, so density 2.0 gives 14.5,
            // cast to 14.
            itemView.setPadding((int) (7 * mContext.getResources().getDisplayMetrics().density + 0.5f), 0, 0, 0);

            // Setting a listener makes each page clickable, so page taps land here rather than on
            // the card's listener; both call the same activity method.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof DashboardActivity)
                        ((DashboardActivity) mContext).showFragmentInGarageByNumber(1);
                }
            });
            ((ViewPager) container).addView(itemView, 0);
            // The view was added at index 0 just above and is returned as its own key.
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }
    }

    /**
     * Sums fuel, repair, tuning and other expenses, so 50, 20, 0 and 30 give 100.
     */
    private double getTotalCosts(DNSummaryStatisticItem summaryStatisticItem) {
        double summa = 0;
        summa += summaryStatisticItem.getFuelExpenses();
        summa += summaryStatisticItem.getRepairExpenses();
        summa += summaryStatisticItem.getTuningExpenses();
        summa += summaryStatisticItem.getOtherExpenses();
        return summa;
    }

    /**
     * Always true: the card is shown even when every page falls back to zeros.
     */
    @Override
    public boolean isCanBeShowed() {
        return true;
    }

    /**
     * Result of a percent helper: the signed percent and whether the current period counts as
     * better.
     */
    private class PercentEntity {
        private int percent;
        private boolean isResultForCurrentMonthBetter;

        public int getPercent() {
            return percent;
        }

        public void setPercent(int percent) {
            this.percent = percent;
        }

        public boolean isResultForCurrentMonthBetter() {
            return isResultForCurrentMonthBetter;
        }

        public void setResultForCurrentMonthBetter(boolean resultForCurrentMonthBetter) {
            isResultForCurrentMonthBetter = resultForCurrentMonthBetter;
        }
    }
}
