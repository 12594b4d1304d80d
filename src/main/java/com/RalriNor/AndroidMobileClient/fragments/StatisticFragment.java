/*
 * Builds and refreshes the statistics screen for the current car: a mileage card, a
 * fuel-consumption card and a costs histogram card, each filled from a CarStatistic fetched from
 * StatisticsManager. The large content layout is inflated on a background AsyncTask. Until it
 * arrives, updateContent shows a progress view; once onPostExecute stores it in mStatisticsView,
 * updateContent runs again and fills the three cards in order. Broadcast actions, car selection
 * and statistics updates all lead back to updateContent, which detaches whichever view is showing
 * and attaches the empty, progress or statistics view. Filter buttons toggle per-category flags
 * that both the histogram and the cost totals read, and a fuel dialog swaps the fuel card to one
 * fuel sub-type.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.statistic.CarStatistic;
import com.RalriNor.AndroidMobileClient.statistic.StatisticsManager;
import com.RalriNor.AndroidMobileClient.statistic.models.DNFuelConsumptionStatistics;
import com.RalriNor.AndroidMobileClient.statistic.models.DNFuelDataItem;
import com.RalriNor.AndroidMobileClient.statistic.models.DNFuelTotalItem;
import com.RalriNor.AndroidMobileClient.statistic.models.DNFuelTypeItem;
import com.RalriNor.AndroidMobileClient.statistic.models.DNStatisticItemEntity;
import com.RalriNor.AndroidMobileClient.statistic.models.DNSummaryStatistic;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.view.widget.StatisticGraphView;
import com.RalriNor.AndroidMobileClient.view.widget.StatisticHistogramScrollView;
import com.RalriNor.AndroidMobileClient.view.widget.StatisticScrollableGraphView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Registered as the click listener for the graphs, the fuel "conf" button and the five cost filter
 * buttons, so every tap on those views is routed through onClick by view id.
 */
public class StatisticFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Ad banner layout inflated without a parent in onCreateView; mAdView is looked up inside it
     * at the same time.
     */
    private View mADBanner;


    /**
     * Cost filter state, one flag per expense category. True means the category is switched off:
     * its histogram series is disabled and its money and percent are left out of setMoneyTextView.
     * initStatisticCosts and setMoneyFilterToAll reset all four flags to false.
     */
    private boolean isFuelPressed = false;
    private boolean isRepairPressed = false;
    private boolean isTuningPressed = false;
    private boolean isMiscPressed = false;


    /**
     * Root view returned from onCreateView. Its fragment_parent LinearLayout is the slot into
     * which updateContent attaches exactly one of the empty, progress or statistics views, and it
     * also holds the ads_block and adView used for ads.
     */
    private View mParentView;


    /**
     * Bound in initStatisticCosts and rewritten by setMoneyTextView on every filter change, so
     * setMoneyTextView relies on initStatisticCosts having run first.
     */
    private TextView moneyStatisticsTextView;
    private TextView moneyCostByKmStatisticsTextView;
    /**
     * conf is rebound by initStatisticFuel and updateFuelConsumptionCard; ok is bound each time
     * the fuel dialog is built.
     */
    private Button ok, conf;
    private RadioButton radioFuelButton;

    /**
     * Reassigned every time setDialogContent builds a dialog. The OK handler reads these fields,
     * so they always refer to the radio groups of the most recently built dialog.
     */
    private RadioGroup radioGroupPetrol;
    private RadioGroup radioGroupDiesel;
    private RadioGroup radioGroupGas;

    /**
     * Listeners that keep at most one of the three groups checked, by clearing the other two
     * whenever a button in one group is selected.
     */
    private RadioGroup.OnCheckedChangeListener listenerForPetrolRadioButton;
    private RadioGroup.OnCheckedChangeListener listenerForDieselRadioButton;
    private RadioGroup.OnCheckedChangeListener listenerForGasRadioButton;


    /**
     * Bound in initStatisticCosts. The filter methods dereference it, and they are reached only
     * through buttons that get their listener in that same method.
     */
    private StatisticHistogramScrollView mHist;
    /**
     * Cost filter buttons, found in initStatisticCosts. cancel is null-checked in onClick because
     * onClick can run for the fuel graph or conf button before the costs card has been set up.
     */
    private Button fuel, repair, tuning, misc, cancel;
    /**
     * Total cost divided by the odometer range with integer arithmetic; set in initStatisticCosts.
     */
    private int kmForCount;

    /**
     * Background task that inflates the statistics content layout; started once in onCreateView.
     */
    private StatisticsViewAsyncCreator viewAsyncCreator;
    /**
     * Placeholder attached by updateContent while mStatisticsView is still null and the statistics
     * are present.
     */
    private View mProgressView;

    /**
     * Shown when there are no statistics or the total run is zero; prepared by setEmptyView.
     */
    private View mEmptyView;
    /**
     * Snapshot for the current car, reloaded at the start of every updateContent; null when
     * loading failed.
     */
    private CarStatistic statistics;

    /**
     * Content layout produced by StatisticsViewAsyncCreator. It stays null until onPostExecute,
     * and updateContent checks this to choose between the progress view and the real cards.
     */
    private View mStatisticsView;
    /**
     * Total expenses from the summary statistic, kept for the per-distance cost in
     * initStatisticCosts.
     */
    private double allCost;
    /**
     * Label that shows the chosen fuel filter; the dialog's OK handler writes the selected radio
     * button's text into it.
     */
    private TextView filterFuelResult;
    private AdView mAdView;

    /**
     * Inflates the parent and the three swappable views, starts the async inflation, then calls
     * updateContent once. The task is started before that first updateContent, so that pass
     * normally finds mStatisticsView null and shows the progress view; onPostExecute later calls
     * updateContent again with the real content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.nanoTime();
        Log.e("STAT_FR", "onCreate 1");
        mParentView = inflater.inflate(R.layout.fragment_parent_view, container, false);
        // Inflated without a parent so updateContent can add it into fragment_parent and
        // clearParent can remove it again on the next refresh.
        mEmptyView = inflater.inflate(R.layout.blank_screen_layout, null);
        Log.e("STAT_FR", "onCreate 2");
        // Must follow the inflation above, since setEmptyView looks up children of mEmptyView.
        this.setEmptyView();
        Log.e("STAT_FR", "onCreate 3");
        mADBanner = inflater.inflate(R.layout.mopub_statistics_item, null);
        mAdView = (AdView) mADBanner.findViewById(R.id.adView);
        mProgressView = inflater.inflate(R.layout.progress_view, null);
        Log.e("STAT_FR", "onCreate 4");

        // A new task per view creation; AsyncTask instances may be executed only once.
        this.viewAsyncCreator = new StatisticsViewAsyncCreator();
        viewAsyncCreator.execute();

        Log.e("STAT_FR", "onCreate 5");
        // First fill; depending on the statistics, this shows the empty view or the progress view.
        this.updateContent();


        System.nanoTime();


        // Subscribes to the three actions that onReceivedAction handles. They are unregistered in
        // onPause.
        this.initActionsIntentFilter("car_changed", "statistics_sync_completed", "update_content");
        return mParentView;

    }


    /**
     * Sets the picture and the no-statistics message on the empty view once; updateContent reuses
     * the same view each time there is nothing to show.
     */
    private void setEmptyView() {
        ImageView imageView = (ImageView) mEmptyView.findViewById(R.id.blank_screen_image);
        imageView.setImageResource(R.drawable.dn_1_img_pie);
        TextView textViewLog = (TextView) mEmptyView.findViewById(R.id.blank_screen_text);
        textViewLog.setText(R.string.alert_no_statistic);

    }

    /**
     * Every subscribed action triggers the same full rebuild through updateContent; actions not
     * listed are ignored.
     */
    @Override
    protected void onReceivedAction(Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "car_changed":
            case "statistics_sync_completed":
            case "update_content":
                this.updateContent();
                break;

        }
    }

    /**
     * Stops the broadcast subscription made in onCreateView before the superclass pause.
     */
    @Override
    public void onPause() {
        this.unregisterActionsIntentReceiver();
        super.onPause();
    }

    /**
     * Fills the mileage card from the run statistics: a period graph of monthly mileage, totals
     * for all time, month and day, and a five-figure icon row driven by the drivers percent. The
     * card is hidden and the method returns early when there is no run data.
     */
    private void initStatisticMileage(View view) {
        DNStatisticItemEntity cost = statistics.getRunStatistics();
        // An absent entity or an empty data list both hide the whole mileage container, so nothing
        // below runs against missing data.
        if (cost == null || cost.getStatisticsDataArrayList().size() == 0) {
            Log.e("STATIST", "initStatisticFuel() -- GONE");
            view.findViewById(R.id.container_mileage_statistic).setVisibility(View.GONE);
            return;
        } else {
            view.findViewById(R.id.container_mileage_statistic).setVisibility(View.VISIBLE);
        }
        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(cost.getStatisticMileageGraphDates()[0] * 1000L);
        calendarStart.set(Calendar.MONTH, calendarStart.get(Calendar.MONTH) + 1);
        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(Utils.getCurrentTimeStamp() * 1000L);
        calendarEnd.set(Calendar.MONTH, calendarEnd.get(Calendar.MONTH) + 1);


        // The period text starts at the first data item's date. Timestamps are in seconds, so they
        // are multiplied by 1000L (a long) to get the milliseconds Date expects.
        Date date = new Date(cost.getStatisticsDataArrayList().get(0).getDate() * 1000L);
        SimpleDateFormat df2 = new SimpleDateFormat("dd-MM-yyyy");
        String dateText = df2.format(date);

        // The period ends at the current time, taken from Utils in seconds and converted the same
        // way.
        Date date2 = new Date(Utils.getCurrentTimeStamp() * 1000L);
        SimpleDateFormat df22 = new SimpleDateFormat("dd-MM-yyyy");
        String dateText2 = df22.format(date2);

        // One value per graph column. Fewer than 7 values go to the fixed graph and 7 or more to
        // the scrollable one; only one of the two views is left visible.
        double[] avgValues = Utils.getSumArrayFromStatisticItemEntityInDouble(cost);
        if (avgValues.length < 7) {
            view.findViewById(R.id.mileage_graph_scroll_view).setVisibility(View.GONE);
            StatisticGraphView graph = (StatisticGraphView) view.findViewById(R.id.mileage_graph_view);
            graph.setVisibility(View.VISIBLE);
            graph.setTitle(getString(R.string.mileage_per_month));
            // The fixed graph gets 0 as the second argument to addValues.
            graph.addValues(avgValues, 0);
            graph.addTopColumnName(Utils.getShortNamesOfMonthArray(getActivity(),cost));
            graph.addBottomColumnNames(Utils.getYearsArray(cost));
            graph.setPeriod(dateText + " - " + dateText2);
            graph.setOnClickListener(this);
        } else {
            view.findViewById(R.id.mileage_graph_view).setVisibility(View.GONE);
            StatisticScrollableGraphView graph2 = (StatisticScrollableGraphView) view.findViewById(R.id.mileage_graph_scroll_view);
            graph2.setVisibility(View.VISIBLE);
            graph2.setTitle(getString(R.string.mileage_per_month));
            // The scrollable graph gets length minus 6 as the second argument; with 12 monthly
            // values it receives 6.
            graph2.addValues(avgValues, avgValues.length - 6);
            graph2.addTopColumnName(Utils.getShortNamesOfMonthArray(getActivity(),cost));
            graph2.addBottomColumnNames(Utils.getYearsArray(cost));
            graph2.setPeriod(dateText + " - " + dateText2);
            graph2.setOnClickListener(this);
        }

        TextView statistic_header = (TextView) view.findViewById(R.id.statisitc_mileage_header);
        statistic_header.setText(getActivity().getResources().getString(R.string.average_mileage));

        TextView mileage_all = (TextView) view.findViewById(R.id.mileage_all);
        mileage_all.setText(getActivity().getResources().getString(R.string.all_mileage));

        TextView mileage_all_value = (TextView) view.findViewById(R.id.mileage_all_value);
        // Totals are shown with the odometer unit from getOdometerUnitName, which is km or mile
        // depending on the car's unit type.
        mileage_all_value.setText(String.valueOf(cost.getSumms().getCarRun()) + " " + this.getOdometerUnitName());

        TextView mileage_month_value = (TextView) view.findViewById(R.id.mileage_month_value);
        mileage_month_value.setText(String.valueOf(cost.getSumms().getMonthRun() + " " + this.getOdometerUnitName()));

        TextView mileage_day = (TextView) view.findViewById(R.id.mileage_day);
        mileage_day.setText(getActivity().getResources().getString(R.string.in_day));
        TextView mileage_day_value = (TextView) view.findViewById(R.id.mileage_day_value);
        mileage_day_value.setText(String.valueOf(cost.getSumms().getDayRun() + " " + this.getOdometerUnitName()));

        TextView mileage_more_than = (TextView) view.findViewById(R.id.mileage_more_than_text);
        mileage_more_than.setText(getActivity().getResources().getString(R.string.more_than));

        // Drives both the "more than N% of drivers" text and the icon row below.
        int driversPercent = cost.getPercent();
        TextView mileage_more_than_value = (TextView) view.findViewById(R.id.mileage_more_than_value);

        mileage_more_than_value.setText(driversPercent + getActivity().getString(R.string.statistics_drivers));


        // Bands for the mileage card have an inclusive lower bound and an exclusive upper bound.
        // For example, 10 shows one full green figure and 25 shows a full and a half green figure.
        // Zero clears all five figures. A value below 0 or above 100 matches no branch, so the
        // figures keep their previous drawables.
        if (driversPercent > 0 && driversPercent < 10) {
            ((ImageView) view.findViewById(R.id.one_man2)).setImageResource(R.drawable.dn_13_ic_man_half_green);
            ((ImageView) view.findViewById(R.id.two_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.three_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.four_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 10 && driversPercent < 20) {
            ((ImageView) view.findViewById(R.id.one_man2)).setImageResource(R.drawable.dn_13_ic_man_full_green);
            ((ImageView) view.findViewById(R.id.two_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.three_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.four_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 20 && driversPercent < 33) {
            ((ImageView) view.findViewById(R.id.one_man2)).setImageResource(R.drawable.dn_13_ic_man_full_green);
            ((ImageView) view.findViewById(R.id.two_man2)).setImageResource(R.drawable.dn_13_ic_man_half_green);
            ((ImageView) view.findViewById(R.id.three_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.four_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 33 && driversPercent < 40) {
            ((ImageView) view.findViewById(R.id.one_man2)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) view.findViewById(R.id.two_man2)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) view.findViewById(R.id.three_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.four_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 40 && driversPercent < 50) {
            ((ImageView) view.findViewById(R.id.one_man2)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) view.findViewById(R.id.two_man2)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) view.findViewById(R.id.three_man2)).setImageResource(R.drawable.dn_13_ic_man_half_yellow);
            ((ImageView) view.findViewById(R.id.four_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 50 && driversPercent < 66) {
            ((ImageView) view.findViewById(R.id.one_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.two_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.three_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.four_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 66 && driversPercent < 70) {
            ((ImageView) view.findViewById(R.id.one_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.two_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.three_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.four_man2)).setImageResource(R.drawable.dn_13_ic_man_half_red);
            ((ImageView) view.findViewById(R.id.five_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 70 && driversPercent < 80) {
            ((ImageView) view.findViewById(R.id.one_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.two_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.three_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.four_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.five_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 80 && driversPercent < 90) {
            ((ImageView) view.findViewById(R.id.one_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.two_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.three_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.four_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.five_man2)).setImageResource(R.drawable.dn_13_ic_man_half_red);
        } else if (driversPercent >= 90 && driversPercent <= 100) {
            ((ImageView) view.findViewById(R.id.one_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.two_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.three_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.four_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.five_man2)).setImageResource(R.drawable.dn_13_ic_man_full_red);
        } else if (driversPercent == 0) {
            ((ImageView) view.findViewById(R.id.one_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.two_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.three_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.four_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man2)).setImageResource(R.drawable.dn_13_ic_man_empty);
        }


        // The parameters label is drawn underlined by adding UNDERLINE_TEXT_FLAG to the existing
        // paint flags, so the other flags are kept.
        TextView statistcParams = (TextView) view.findViewById(R.id.statistic_mileage_parameters);
        statistcParams.setText(getActivity().getResources().getString(R.string.choose_graph_params));
        statistcParams.setPaintFlags(statistcParams.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }


    /**
     * Fills the fuel card for the default fuel key with sub-type 0: the consumption graph, the
     * average, max and min figures, a label for the fuel family and the drivers-percent icons. Any
     * exception thrown here is caught by updateContent, which then hides only the fuel container.
     */
    private void initStatisticFuel(View view) {
        Log.e("STATIST", "initStatisticFuel() -- 1");

        DNFuelConsumptionStatistics fuelStatistics = statistics.getFuelConsumptionStatistics();

        // A default key of 0 hides the card. Keys 1, 5 and 2 are the petrol, diesel and gas
        // families used by the dialog.
        if (fuelStatistics.getDefaultKey() == 0) {
            Log.e("STATIST", "initStatisticFuel() -- GONE");
            view.findViewById(R.id.container_fuel_statistic).setVisibility(View.GONE);
            return;
        } else {
            view.findViewById(R.id.container_fuel_statistic).setVisibility(View.VISIBLE);
        }

        Log.e("STATIST", "initStatisticFuel() -- 2");

        // Sub-type 0 selects the whole family's data. The dialog uses the same 0 as its fallback
        // when no specific sub-type button matches.
        ArrayList<DNFuelDataItem> dnFuelDataItems = fuelStatistics.getFuelData(fuelStatistics.getDefaultKey(), 0);

        double[] avgValues = Utils.getSumArrayFromStatisticItemEntityInDouble(dnFuelDataItems);
        Long[] dates = Utils.getGraphDates(dnFuelDataItems);
        String[] months = Utils.getShortNamesOfMonthArray(getActivity(), dnFuelDataItems);
        String[] years = Utils.getYearsArray(dnFuelDataItems);

        Log.e("STATIST", "initStatisticFuel() -- 6");


        // Start of the period is the first graph date, in seconds, so it is multiplied by 1000L.
        Date avgGraphDateStart = new Date(dates[0] * 1000L);
        SimpleDateFormat avgGraphDateStartSDF = new SimpleDateFormat("dd-MM-yyyy");
        String strAvgGraphDateStart = avgGraphDateStartSDF.format(avgGraphDateStart);

        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(dates[0] * 1000L);
        calendarStart.set(Calendar.MONTH, calendarStart.get(Calendar.MONTH) + 1);


        Date avgGraphDateEnd = new Date(Utils.getCurrentTimeStamp() * 1000L);
        SimpleDateFormat avgGraphDateEndSDF = new SimpleDateFormat("dd-MM-yyyy");
        String strAvgGraphDateEnd = avgGraphDateEndSDF.format(avgGraphDateEnd);

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(Utils.getCurrentTimeStamp() * 1000L);
        calendarEnd.set(Calendar.MONTH, calendarEnd.get(Calendar.MONTH) + 1);

        Log.e("STATIST", "initStatisticFuel() -- 8");

        // Same switch as the mileage card: fewer than 7 points use the fixed graph with offset 0,
        // and more use the scrollable graph with an offset of length minus 6.
        if (avgValues.length < 7) {
            Log.e("STATIST", "initStatisticFuel() -- 9");
            view.findViewById(R.id.fuel_graph_scroll_view).setVisibility(View.GONE);
            StatisticGraphView mFuelGraphView = (StatisticGraphView) view.findViewById(R.id.fuel_graph_view);
            mFuelGraphView.setVisibility(View.VISIBLE);
            mFuelGraphView.addValues(avgValues, 0);
            mFuelGraphView.setTitle(getString(R.string.fuel_consumption));
            mFuelGraphView.addTopColumnName(months);
           mFuelGraphView.addBottomColumnNames(years);
           mFuelGraphView.setPeriod(strAvgGraphDateStart + " - " + strAvgGraphDateEnd);
          mFuelGraphView.setOnClickListener(this);
        } else {
            Log.e("STATIST", "initStatisticFuel() -- 10");
            view.findViewById(R.id.fuel_graph_view).setVisibility(View.GONE);
            StatisticScrollableGraphView mFuelGraphView = (StatisticScrollableGraphView) view.findViewById(R.id.fuel_graph_scroll_view);
            mFuelGraphView.setVisibility(View.VISIBLE);
            mFuelGraphView.addValues(avgValues, avgValues.length - 6);
            mFuelGraphView.setTitle(getString(R.string.fuel_consumption));
            mFuelGraphView.addTopColumnName(months);
            mFuelGraphView.addBottomColumnNames(years);
            mFuelGraphView.setPeriod(strAvgGraphDateStart + " - " + strAvgGraphDateEnd);
            mFuelGraphView.setOnClickListener(this);
        }


        Log.e("STATIST", "initStatisticFuel() -- 11");
        // conf and filterFuelResult are rebound here on every refresh; the dialog's OK handler
        // later writes the chosen sub-type into filterFuelResult.
        conf = (Button) view.findViewById(R.id.conf);
        conf.setOnClickListener(this);
        filterFuelResult = (TextView) view.findViewById(R.id.filter_result);
        TextView statistic_header = (TextView) view.findViewById(R.id.statisitc_fuel_header);
        statistic_header.setText(getActivity().getResources().getString(R.string.fuel_consumption));
        TextView filter_text = (TextView) view.findViewById(R.id.fuel_filter_text);
        filter_text.setText(getActivity().getResources().getString(R.string.filter));
        TextView average_text = (TextView) view.findViewById(R.id.fuel_average);
        average_text.setText(getActivity().getResources().getString(R.string.mileage_average) + ":");


        Log.e("STATIST", "initStatisticFuel() -- 12");
        // Average, max and min come from the default key's sub-type 0 totals, matching the graph
        // data above.
        DNFuelTotalItem totalItem = fuelStatistics.getFuelTotal(fuelStatistics.getDefaultKey(), 0);
        String mUnitName = "";
        // Fuel unit type 2 labels the average in mpg. Any other type builds a composite label from
        // the liter and km strings around "/100".
        if (AppCore.getInstance().getCurrentCar().getFuelUnitType() == 2) {
            mUnitName = "" + getString(R.string.mpg);
        } else {
            mUnitName = getString(R.string.liter) + "/100" + getString(R.string.km);
        }
        TextView average_value = (TextView) view.findViewById(R.id.fuel_average_value);
        average_value.setText(String.valueOf(totalItem.getAverage()) + " " + mUnitName);


        TextView max_value = (TextView) view.findViewById(R.id.fuel_max_value);
        // Max and min are shown here as bare numbers; updateFuelConsumptionCard appends the unit
        // to them.
        max_value.setText(String.valueOf(totalItem.getMax()));

        TextView min_value = (TextView) view.findViewById(R.id.fuel_min_value);
        min_value.setText(String.valueOf(totalItem.getMin()));

        // Key 1 labels the filter as all petrol and key 5 as all diesel; every other non-zero key
        // falls to the all-gas label.
        if (fuelStatistics.getDefaultKey() == 1) {
            ((TextView) view.findViewById(R.id.filter_result)).setText(getString(R.string.all_petrol));
        } else if (fuelStatistics.getDefaultKey() == 5) {
            ((TextView) view.findViewById(R.id.filter_result)).setText(getString(R.string.all_diesel));
        } else {
            ((TextView) view.findViewById(R.id.filter_result)).setText(getString(R.string.all_gas));
        }


        // The drivers percent for this card comes from the summary statistic's fuel percent, not
        // from the fuel consumption statistics.
        int driversPercent = statistics.getSummaryStatistic().getFuelPercent();


        TextView max = (TextView) view.findViewById(R.id.fuel_max);
        max.setText(getActivity().getResources().getString(R.string.max));

        TextView min = (TextView) view.findViewById(R.id.fuel_min);
        min.setText(getActivity().getResources().getString(R.string.min));

        TextView fuel_more_than = (TextView) view.findViewById(R.id.fuel_more_than_text);
        fuel_more_than.setText(getActivity().getResources().getString(R.string.more_than));


        Log.e("STATIST", "initStatisticFuel() -- 15");


        Log.e("STATIST", "initStatisticFuel() -- 17");
        // Makes the icon row visible before its drawables are set.
        view.findViewById(R.id.statistics_fuel_humans).setVisibility(View.VISIBLE);

        TextView driver_percent_text = (TextView) view.findViewById(R.id.fuel_more_than_value);
        driver_percent_text.setText(driversPercent + getString(R.string.percent_of_drivers));

        // Bands use inclusive bounds on both sides, and the first matching branch wins. So 10
        // shows one half green figure, 20 one full green, 33 a full and a half green, and 50 two
        // full yellow and a half yellow. Zero clears all five figures. Values outside 0 to 100
        // leave the drawables as they were.
        if (driversPercent == 0) {
            ((ImageView) view.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent > 0 && driversPercent <= 10) {
            ((ImageView) view.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_half_green);
            ((ImageView) view.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 10 && driversPercent <= 20) {
            ((ImageView) view.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_green);
            ((ImageView) view.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 20 && driversPercent <= 33) {
            ((ImageView) view.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_green);
            ((ImageView) view.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_half_green);
            ((ImageView) view.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 33 && driversPercent <= 40) {
            ((ImageView) view.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_green);
            ((ImageView) view.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_full_green);
            ((ImageView) view.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 40 && driversPercent <= 50) {
            ((ImageView) view.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) view.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) view.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_half_yellow);
            ((ImageView) view.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 50 && driversPercent <= 66) {
            ((ImageView) view.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) view.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) view.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) view.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 66 && driversPercent <= 70) {
            ((ImageView) view.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_half_red);
            ((ImageView) view.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 70 && driversPercent <= 80) {
            ((ImageView) view.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 80 && driversPercent <= 90) {
            ((ImageView) view.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_half_red);
        } else if (driversPercent >= 90 && driversPercent <= 100) {
            ((ImageView) view.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
        }

        Log.e("STATIST", "initStatisticFuel() -- 18");
        // Same underlined parameters label as the mileage card, on the fuel card's own view.
        TextView statistcParams = (TextView) view.findViewById(R.id.statistic_fuel_parameters);
        statistcParams.setText(getActivity().getResources().getString(R.string.choose_graph_params));
        statistcParams.setPaintFlags(statistcParams.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        Log.e("STATIST", "initStatisticFuel() -- 19");

    }


    /**
     * Fills the costs card: a histogram with one series per expense category, the total cost, the
     * cost per distance unit, and the drivers percent averaged over the four categories. It also
     * rewires and resets the five filter buttons so every refresh starts with all categories
     * enabled. The card is hidden and the method returns early when there is no summary or the
     * total is zero.
     */
    private void initStatisticCosts(View view) {

        DNSummaryStatistic summaryStatistic = statistics.getSummaryStatistic();


        // A null summary or a zero total hides the container, so mHist and the filter buttons stay
        // unbound for this refresh.
        if (summaryStatistic == null || summaryStatistic.getSumma() == 0) {
            Log.e("STATIST", "initStatisticFuel() -- GONE");
            view.findViewById(R.id.container_costs_statistic).setVisibility(View.GONE);
            return;
        } else {
            view.findViewById(R.id.container_costs_statistic).setVisibility(View.VISIBLE);
        }

        mHist = (StatisticHistogramScrollView) view.findViewById(R.id.costs_histogram_view);

        // The same histogram view is reused on every refresh, so it is reset before the new series
        // are set.
        mHist.resetGraph();
        mHist.setOnClickListener(this);

        // Month names and years label the columns, in the same order as the category arrays below.
        mHist.setMonths(Utils.getShortNamesOfMonthArray(getActivity(), summaryStatistic));
        mHist.setYears(Utils.getYearsArray(summaryStatistic));
        mHist.setTitle(getActivity().getResources().getString(R.string.costs_in) + AppCore.getInstance().getCurrentCar().getCurrencyName());
        // The integer code passed to Utils selects the category: 2 feeds the fuel series, 1
        // repair, 4 tuning and 3 other.
        mHist.setFuelValues(Utils.getSumArrayFromStatisticItemEntity(summaryStatistic, 2));
        mHist.setRepairValues(Utils.getSumArrayFromStatisticItemEntity(summaryStatistic, 1));
        mHist.setTuneValues(Utils.getSumArrayFromStatisticItemEntity(summaryStatistic, 4));
        mHist.setOtherValues(Utils.getSumArrayFromStatisticItemEntity(summaryStatistic, 3));
        mHist.setTitle(getString(R.string.costs_ua));

        // Scrolling is turned on from 7 columns, measured on the fuel series; every category array
        // is built from the same summary.
        if (Utils.getSumArrayFromStatisticItemEntity(summaryStatistic, 2).length < 7) {
            mHist.setScrollable(false);
        } else {
            mHist.setScrollable(true);
        }
        // The period runs from the first graph date, in seconds multiplied by 1000L, to the
        // current time.
        Date dateStart = new Date(summaryStatistic.getStatisticMileageGraphDates()[0] * 1000L);
        SimpleDateFormat dateStartSDF = new SimpleDateFormat("dd-MM-yyyy");
        String strDateStart = dateStartSDF.format(dateStart);

        Calendar calendarStart = Calendar.getInstance();
        calendarStart.setTimeInMillis(summaryStatistic.getStatisticMileageGraphDates()[0] * 1000L);
        calendarStart.set(Calendar.MONTH, calendarStart.get(Calendar.MONTH) + 1);

        Date dateEnd = new Date(Utils.getCurrentTimeStamp() * 1000L);
        SimpleDateFormat dateEndSDF = new SimpleDateFormat("dd-MM-yyyy");
        String strDateEnd = dateEndSDF.format(dateEnd);

        Calendar calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeInMillis(Utils.getCurrentTimeStamp() * 1000L);
        calendarEnd.set(Calendar.MONTH, calendarEnd.get(Calendar.MONTH) + 1);
        mHist.setPeriod(strDateStart + " - " + strDateEnd);

        TextView statistic_header = (TextView) view.findViewById(R.id.statisitc_costs_header);
        statistic_header.setText(getActivity().getResources().getString(R.string.costs));

        TextView filter_text = (TextView) view.findViewById(R.id.fuel_filter_text);
        filter_text.setText(getActivity().getResources().getString(R.string.filter));

        TextView costs_all = (TextView) view.findViewById(R.id.costs_all);
        costs_all.setText(getActivity().getResources().getString(R.string.costs_all));

        moneyStatisticsTextView = (TextView) view.findViewById(R.id.costs_all_value);
        moneyCostByKmStatisticsTextView = (TextView) view.findViewById(R.id.costs_average_value);
        // The total is also what the unfiltered setMoneyTextView adds up to when all four
        // categories are enabled.
        allCost = summaryStatistic.getSumma();
        // The total is shown truncated to an int, so 1234.9 is displayed as 1234.
        moneyStatisticsTextView.setText((int) allCost + " " + getCurrencyName());

        // The cast binds to allCost before the division, so this is integer division. For example,
        // a total of 12000 over a run range of 15000 minus 5000 gives 12000 / 10000 = 1. When
        // runMax equals runMin the integer division throws ArithmeticException, and the car's
        // current run is used instead.
        try {
            kmForCount = (int) allCost / (summaryStatistic.getRunMax() - summaryStatistic.getRunMin());
        } catch (ArithmeticException e) {
            kmForCount = AppCore.getInstance().getCurrentCar().getCarRun();
        }


        TextView costs_average = (TextView) view.findViewById(R.id.costs_average);
        costs_average.setText(getActivity().getResources().getString(R.string.costs_average) + " " + getOdometerUnitName() + ":");

        // A zero odometer range is replaced by 1, so the cost per unit becomes the whole total
        // rather than a division by zero.
        int diff = summaryStatistic.getRunMax() - summaryStatistic.getRunMin();
        if (diff == 0) {
            diff = 1;
        }

        double kmCost = 0d;
        try {
            // Double division. 12000 over a range of 10000 gives 1.2, shown as 1.20 by the format
            // below. The infinity check resets a non-finite result to 0.
            kmCost = (allCost / (diff));
            if (kmCost == Double.NEGATIVE_INFINITY || kmCost == Double.POSITIVE_INFINITY) {
                kmCost = 0d;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Formatted to two decimals with the default locale. If the text still contains "Inf", it
        // is replaced by a plain 0 without a currency.
        moneyCostByKmStatisticsTextView.setText(String.format("%.2f", kmCost) + " " + getCurrencyName());
        if (moneyCostByKmStatisticsTextView.getText().toString().contains("Inf")) {
            moneyCostByKmStatisticsTextView.setText("0");
        }


        TextView costs_more_than = (TextView) view.findViewById(R.id.costs_more_than_text);
        costs_more_than.setText(getActivity().getResources().getString(R.string.more_than));

        // Filter buttons are rebound and shown in their enabled drawables, cancel is shown off,
        // and all four pressed flags are cleared, so the histogram's new series and the flags
        // agree after a refresh.
        fuel = (Button) view.findViewById(R.id.filter_fuel);
        repair = (Button) view.findViewById(R.id.filter_repair);
        tuning = (Button) view.findViewById(R.id.filter_tune);
        misc = (Button) view.findViewById(R.id.filter_other);
        cancel = (Button) view.findViewById(R.id.filter_all);

        fuel.setBackgroundResource(R.drawable.dn_13_ic_filter_fuel);
        repair.setBackgroundResource(R.drawable.dn_13_ic_filter_repair);
        tuning.setBackgroundResource(R.drawable.dn_13_ic_filter_tuning);
        misc.setBackgroundResource(R.drawable.dn_13_ic_filter_misc);
        cancel.setBackgroundResource(R.drawable.dn_13_ic_filter_cancel_off);
        isFuelPressed = false;
        isRepairPressed = false;
        isTuningPressed = false;
        isMiscPressed = false;

        int driversPercent = 0;
        try {
            // The four category percents are averaged with integer division and then clamped to
            // the 0 to 100 range. For example, 40 + 60 + 20 + 0 = 120, and 120 / 4 = 30, which
            // falls in the 20 to 33 band.
            driversPercent = (summaryStatistic.getFuelPercent() + summaryStatistic.getRepairPercent() + summaryStatistic.getTuningPercent() +
                    summaryStatistic.getOtherPercent()) / 4;
            driversPercent = driversPercent > 100 ? 100 : driversPercent;
            driversPercent = driversPercent < 0 ? 0 : driversPercent;
        } catch (Exception e) {
        }
        TextView driver_percent_text = (TextView) view.findViewById(R.id.costs_more_than_value);
        driver_percent_text.setText(driversPercent + getString(R.string.percent_of_drivers));


        // Same inclusive bands as the fuel card: 30 shows a full and a half green figure, and 100
        // shows five full red figures. Zero clears the row.
        if (driversPercent == 0) {
            ((ImageView) view.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent > 0 && driversPercent <= 10) {
            ((ImageView) view.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_half_green);
            ((ImageView) view.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 10 && driversPercent <= 20) {
            ((ImageView) view.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_green);
            ((ImageView) view.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 20 && driversPercent <= 33) {
            ((ImageView) view.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_green);
            ((ImageView) view.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_half_green);
            ((ImageView) view.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 33 && driversPercent <= 40) {
            ((ImageView) view.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_green);
            ((ImageView) view.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_full_green);
            ((ImageView) view.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 40 && driversPercent <= 50) {
            ((ImageView) view.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) view.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) view.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_half_yellow);
            ((ImageView) view.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 50 && driversPercent <= 66) {
            ((ImageView) view.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) view.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) view.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) view.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) view.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 66 && driversPercent <= 70) {
            ((ImageView) view.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_half_red);
            ((ImageView) view.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 70 && driversPercent <= 80) {
            ((ImageView) view.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 80 && driversPercent <= 90) {
            ((ImageView) view.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_half_red);
        } else if (driversPercent >= 90 && driversPercent <= 100) {
            ((ImageView) view.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) view.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
        }


        // All five filter buttons route to onClick, which toggles the matching category and then
        // updates the cancel indicator.
        view.findViewById(R.id.filter_all).setOnClickListener(this);
        view.findViewById(R.id.filter_fuel).setOnClickListener(this);
        view.findViewById(R.id.filter_other).setOnClickListener(this);
        view.findViewById(R.id.filter_repair).setOnClickListener(this);
        view.findViewById(R.id.filter_tune).setOnClickListener(this);

        TextView statistcParams = (TextView) view.findViewById(R.id.statistic_costs_parameters);
        statistcParams.setText(getActivity().getResources().getString(R.string.choose_graph_params));
        statistcParams.setPaintFlags(statistcParams.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

    }


    /**
     * Builds the fuel sub-type dialog through setDialogContent, attaches the OK handler and shows
     * the dialog. When OK is pressed, the checked radio button is mapped to a family key and
     * sub-type, and the fuel card is redrawn for that data.
     */
    private void showConfigDialogForFuelConsumptionStatistics() {
        Log.e("STATIST", "conf");
        final Dialog dialog = new Dialog(getActivity());
        // setDialogContent sets the content view, so the OK button below can only be found after
        // this call.
        this.setDialogContent(dialog);
        Log.e("STATIST", "conf1");
        ok = (Button) dialog.findViewById(R.id.fuel_type_popup_ok);
        // The handler reads the radio group fields, which setDialogContent has just pointed at
        // this dialog's groups.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("STATIST", "conf --- 1");


                DNFuelConsumptionStatistics fuelStatistics = statistics.getFuelConsumptionStatistics();
                DNFuelTotalItem totalItem;
                ArrayList<DNFuelDataItem> items;
                String fuelTypeName;
                // The groups are checked in the order petrol, diesel, gas. The cross-clearing
                // listeners keep at most one group checked, so at most one branch applies.
                if (radioGroupPetrol.getCheckedRadioButtonId() != -1) {
                    Log.e("STATIST", "conf --- 2");
                    int id = radioGroupPetrol.getCheckedRadioButtonId();
                    radioFuelButton = (RadioButton) dialog.findViewById(id);
                    // The selected button's own text becomes the fuel filter label on the card.
                    filterFuelResult.setText(radioFuelButton.getText());

                    // Each petrol button maps to family key 1 and a sub-type id; the same ids are
                    // checked in setDialogContent's switch to decide which buttons to show. An
                    // unmatched id falls back to sub-type 0, the whole family.
                    if (radioGroupPetrol.getCheckedRadioButtonId() == R.id.radio_button_petrol_98) {
                        totalItem = fuelStatistics.getFuelTotal(1, 10);
                        items = fuelStatistics.getFuelData(1, 10);
                    } else if (radioGroupPetrol.getCheckedRadioButtonId() == R.id.radio_button_petrol_95) {
                        totalItem = fuelStatistics.getFuelTotal(1, 1);
                        items = fuelStatistics.getFuelData(1, 1);
                    } else if (radioGroupPetrol.getCheckedRadioButtonId() == R.id.radio_button_petrol_95_plus) {
                        totalItem = fuelStatistics.getFuelTotal(1, 7);
                        items = fuelStatistics.getFuelData(1, 7);
                    } else if (radioGroupPetrol.getCheckedRadioButtonId() == R.id.radio_button_petrol_92) {
                        totalItem = fuelStatistics.getFuelTotal(1, 6);
                        items = fuelStatistics.getFuelData(1, 6);
                    } else if (radioGroupPetrol.getCheckedRadioButtonId() == R.id.radio_button_petrol_80) {
                        totalItem = fuelStatistics.getFuelTotal(1, 5);
                        items = fuelStatistics.getFuelData(1, 5);
                    } else if (radioGroupPetrol.getCheckedRadioButtonId() == R.id.radio_button_petrol_76) {
                        totalItem = fuelStatistics.getFuelTotal(1, 4);
                        items = fuelStatistics.getFuelData(1, 4);
                    } else {
                        totalItem = fuelStatistics.getFuelTotal(1, 0);
                        items = fuelStatistics.getFuelData(1, 0);
                    }
                    // The name is passed to updateFuelConsumptionCard along with the totals and
                    // data.
                    fuelTypeName = "benzin";
                } else if (radioGroupDiesel.getCheckedRadioButtonId() != -1) {
                    Log.e("STATIST", "conf --- 3");
                    int id = radioGroupDiesel.getCheckedRadioButtonId();
                    radioFuelButton = (RadioButton) dialog.findViewById(id);
                    filterFuelResult.setText(radioFuelButton.getText());
                    if (radioGroupDiesel.getCheckedRadioButtonId() == R.id.radio_button_diesel) {

                        // Diesel buttons use family key 5 with sub-types 3 and 9, or 0 as the
                        // fallback.
                        totalItem = fuelStatistics.getFuelTotal(5, 3);
                        items = fuelStatistics.getFuelData(5, 3);
                    } else if (radioGroupDiesel.getCheckedRadioButtonId() == R.id.radio_button_diesel_plus) {
                        totalItem = fuelStatistics.getFuelTotal(5, 9);
                        items = fuelStatistics.getFuelData(5, 9);
                    } else {
                        totalItem = fuelStatistics.getFuelTotal(5, 0);
                        items = fuelStatistics.getFuelData(5, 0);
                    }
                    fuelTypeName = "dizel";
                } else if (radioGroupGas.getCheckedRadioButtonId() != -1) {
                    Log.e("STATIST", "conf --- 4");
                    int id = radioGroupGas.getCheckedRadioButtonId();
                    radioFuelButton = (RadioButton) dialog.findViewById(id);
                    filterFuelResult.setText(radioFuelButton.getText());
                    if (radioGroupGas.getCheckedRadioButtonId() == R.id.radio_button_gas_lpg) {
                        // Gas buttons use family key 2 with sub-types 2 and 8, or 0 as the
                        // fallback.
                        totalItem = fuelStatistics.getFuelTotal(2, 2);
                        items = fuelStatistics.getFuelData(2, 2);
                    } else if (radioGroupGas.getCheckedRadioButtonId() == R.id.radio_button_gas_methane) {
                        totalItem = fuelStatistics.getFuelTotal(2, 8);
                        items = fuelStatistics.getFuelData(2, 8);
                    } else {
                        totalItem = fuelStatistics.getFuelTotal(2, 0);
                        items = fuelStatistics.getFuelData(2, 0);
                    }
                    fuelTypeName = "gaz";
                } else {
                    // With nothing checked, the dialog closes and the fuel card keeps what it
                    // showed.
                    Log.e("STATIST", "conf --- 5");
                    dialog.dismiss();
                    return;
                }
                Log.e("STATIST", "conf --- 6");
                // The card is updated before the dialog is dismissed. updateFuelConsumptionCard
                // returns early when the totals or data for that pair are null.
                updateFuelConsumptionCard(totalItem, items, fuelTypeName);

                dialog.dismiss();
            }
        });
        Log.e("STATIST", "conf3");
        // A failure to show the dialog is reported to the user as a toast with the exception
        // message and recorded with Crashlytics, instead of propagating.
        try {


            Log.e("STATIST", "conf4");
            dialog.show();
            Log.e("STATIST", "conf5");
        } catch (Exception e) {
            Log.e("STATIST", "conf6");
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Re-enables every histogram series, restores the enabled drawables and clears all four flags.
     * setMoneyTextView then shows the full total, and onClick afterwards switches the cancel
     * indicator off.
     */
    private void setMoneyFilterToAll() {
        mHist.setAllTypesEnabled();
        fuel.setBackgroundResource(R.drawable.dn_13_ic_filter_fuel);
        repair.setBackgroundResource(R.drawable.dn_13_ic_filter_repair);
        tuning.setBackgroundResource(R.drawable.dn_13_ic_filter_tuning);
        misc.setBackgroundResource(R.drawable.dn_13_ic_filter_misc);

        isFuelPressed = false;
        isRepairPressed = false;
        isTuningPressed = false;
        isMiscPressed = false;
        setMoneyTextView();
    }

    private void setMoneyFilterToFuel() {

        // The histogram's own state is toggled from its current value, and the flag is then
        // flipped to match. For example, the first tap disables the fuel series, sets
        // isFuelPressed, shows the off drawable and removes fuel from the totals; a second tap
        // reverses all of that.
        mHist.setFuelEnabled(!mHist.isFuelEnabled());
        if (isFuelPressed) {
            isFuelPressed = false;
            fuel.setBackgroundResource(R.drawable.dn_13_ic_filter_fuel);
            setMoneyTextView();
        } else {
            isFuelPressed = true;
            fuel.setBackgroundResource(R.drawable.dn_13_ic_filter_fuel_off);
            setMoneyTextView();
        }
    }

    private void setMoneyFilterToTune() {

        // Tuning toggle, same pattern as the fuel filter: flip the series, flip the flag, swap the
        // drawable, recompute the totals.
        mHist.setTuneEnabled(!mHist.isTuneEnabled());

        if (isTuningPressed) {
            isTuningPressed = false;
            tuning.setBackgroundResource(R.drawable.dn_13_ic_filter_tuning);
            setMoneyTextView();
        } else {
            isTuningPressed = true;
            tuning.setBackgroundResource(R.drawable.dn_13_ic_filter_tuning_off);
            setMoneyTextView();
        }
    }

    private void setMoneyFilterToRepair() {
        // Repair toggle, same pattern as the fuel filter.
        mHist.setRepairEnabled(!mHist.isRepairEnabled());

        if (isRepairPressed) {
            isRepairPressed = false;
            repair.setBackgroundResource(R.drawable.dn_13_ic_filter_repair);
            setMoneyTextView();
        } else {
            isRepairPressed = true;
            repair.setBackgroundResource(R.drawable.dn_13_ic_filter_repair_off);
            setMoneyTextView();
        }
    }

    private void setMoneyFilterToOther() {
        // Toggle for the other-expenses category, same pattern as the fuel filter.
        mHist.setOtherEnabled(!mHist.isOtherEnabled());

        if (isMiscPressed) {
            isMiscPressed = false;
            misc.setBackgroundResource(R.drawable.dn_13_ic_filter_misc);
            setMoneyTextView();
        } else {
            isMiscPressed = true;
            misc.setBackgroundResource(R.drawable.dn_13_ic_filter_misc_off);
            setMoneyTextView();
        }
    }


    /**
     * Dispatches by view id. The conf button returns right after opening the dialog, so only
     * filter taps and graph taps reach the cancel-indicator update at the end.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.conf:
                this.showConfigDialogForFuelConsumptionStatistics();
                return;
            case R.id.filter_all:
                this.setMoneyFilterToAll();
                break;
            case R.id.filter_fuel:
                this.setMoneyFilterToFuel();
                break;
            case R.id.filter_other:
                this.setMoneyFilterToOther();
                break;
            case R.id.filter_repair:
                this.setMoneyFilterToRepair();
                break;
            case R.id.filter_tune:
                this.setMoneyFilterToTune();
                break;
            default:
                break;
        }
        Log.e("STATIS", "onClick() - end");
        // cancel shows its active drawable while any category is filtered out, and its off
        // drawable when all four are enabled.
        if (cancel != null) {
            if (isFuelPressed | isTuningPressed | isMiscPressed | isRepairPressed) {
                cancel.setBackgroundResource(R.drawable.dn_13_ic_filter_cancel);
            } else {
                cancel.setBackgroundResource(R.drawable.dn_13_ic_filter_cancel_off);
            }
        }
    }

    /**
     * Sets the dialog's layout and binds the three radio groups. It shows only the sub-type
     * buttons and family groups for which the statistics hold data, then installs listeners that
     * keep the three groups mutually exclusive.
     */
    private void setDialogContent(Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_fuel_dialog);

        radioGroupPetrol = (RadioGroup) dialog.findViewById(R.id.radio_group_petrol);
        radioGroupDiesel = (RadioGroup) dialog.findViewById(R.id.radio_group_diesel);
        radioGroupGas = (RadioGroup) dialog.findViewById(R.id.radio_group_gas);

        // Checks are cleared before the listeners are attached below, so this clearing triggers no
        // cross-clearing.
        radioGroupPetrol.clearCheck();
        radioGroupDiesel.clearCheck();
        radioGroupGas.clearCheck();

        DNFuelConsumptionStatistics fuelStatistics = statistics.getFuelConsumptionStatistics();

        boolean petrol = false;
        boolean diesel = false;
        boolean gas = false;


        // Every family key and its fuel items are scanned. A button is revealed only when
        // getFuelData returns a non-empty list for that key and item id. For example, item id 6
        // with data shows the petrol 92 button and marks the petrol group for display.
        for (Integer key : fuelStatistics.getKeys()) {
            ArrayList<DNFuelTypeItem> fuels = fuelStatistics.getFuelsItems(key);
            for (DNFuelTypeItem item : fuels) {
                ArrayList<DNFuelDataItem> data = fuelStatistics.getFuelData(key, item.getId());
                if (data != null && data.size() > 0) {
                    // Item ids 1 to 10 map one-to-one to the radio buttons that the OK handler
                    // translates back into the same sub-type ids; an id outside that range reveals
                    // nothing.
                    switch (item.getId()) {

                        case 1:
                            dialog.findViewById(R.id.radio_button_petrol_95).setVisibility(View.VISIBLE);
                            petrol = true;
                            break;
                        case 2:
                            dialog.findViewById(R.id.radio_button_gas_lpg).setVisibility(View.VISIBLE);
                            gas = true;
                            break;
                        case 3:
                            dialog.findViewById(R.id.radio_button_diesel).setVisibility(View.VISIBLE);
                            diesel = true;
                            break;
                        case 4:
                            dialog.findViewById(R.id.radio_button_petrol_76).setVisibility(View.VISIBLE);
                            petrol = true;
                            break;
                        case 5:
                            dialog.findViewById(R.id.radio_button_petrol_80).setVisibility(View.VISIBLE);
                            petrol = true;
                            break;
                        case 6:
                            dialog.findViewById(R.id.radio_button_petrol_92).setVisibility(View.VISIBLE);
                            petrol = true;
                            break;
                        case 7:
                            dialog.findViewById(R.id.radio_button_petrol_95_plus).setVisibility(View.VISIBLE);
                            petrol = true;
                            break;
                        case 8:
                            dialog.findViewById(R.id.radio_button_gas_methane).setVisibility(View.VISIBLE);
                            gas = true;
                            break;
                        case 9:
                            dialog.findViewById(R.id.radio_button_diesel_plus).setVisibility(View.VISIBLE);
                            diesel = true;
                            break;
                        case 10:
                            dialog.findViewById(R.id.radio_button_petrol_98).setVisibility(View.VISIBLE);
                            petrol = true;
                            break;
                    }
                }
            }
        }

        // A family group is made visible only if at least one of its buttons was revealed above;
        // otherwise the group keeps its layout visibility.
        if (petrol) {
            radioGroupPetrol.setVisibility(View.VISIBLE);
        }
        if (diesel) {
            radioGroupDiesel.setVisibility(View.VISIBLE);
        }
        if (gas) {
            radioGroupGas.setVisibility(View.VISIBLE);
        }

        // Selecting a button in one group clears the other two. clearCheck reports -1 to those
        // groups' listeners, and the -1 guard stops them from clearing in return, which would
        // otherwise wipe the selection just made.
        listenerForPetrolRadioButton = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1) {
                    radioGroupGas.clearCheck();
                    radioGroupDiesel.clearCheck();
                }
            }
        };

        listenerForDieselRadioButton = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1) {
                    radioGroupGas.clearCheck();
                    radioGroupPetrol.clearCheck();
                }
            }
        };

        listenerForGasRadioButton = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId != -1) {
                    radioGroupPetrol.clearCheck();
                    radioGroupDiesel.clearCheck();
                }
            }
        };

        // Attached last, after clearCheck and the visibility setup.
        radioGroupPetrol.setOnCheckedChangeListener(listenerForPetrolRadioButton);
        radioGroupDiesel.setOnCheckedChangeListener(listenerForDieselRadioButton);
        radioGroupGas.setOnCheckedChangeListener(listenerForGasRadioButton);
    }


    /**
     * Redraws the fuel card for a chosen family and sub-type, using the same graph switch and unit
     * rules as initStatisticFuel. It works on mStatisticsView and leaves the graph title and the
     * filter label as they were. If either argument is null it returns without changing anything.
     */
    private void updateFuelConsumptionCard(DNFuelTotalItem totalItem, ArrayList<DNFuelDataItem> items, String fuelTypeName) {
        if (totalItem == null || items == null) {
            return;
        }

        double[] avgValues = Utils.getSumArrayFromStatisticItemEntityInDouble(items);
        String[] months = Utils.getShortNamesOfMonthArray(getActivity(),items);
        String[] years = Utils.getYearsArray(items);
        Long[] dates = Utils.getGraphDates(items);

        // dates[0] is the first graph date in seconds; the period ends at the current time.
        Date avgGraphDateStart = new Date(dates[0] * 1000L);
        SimpleDateFormat avgGraphDateStartSDF = new SimpleDateFormat("dd-MM-yyyy");
        String strAvgGraphDateStart = avgGraphDateStartSDF.format(avgGraphDateStart);


        Date avgGraphDateEnd = new Date(Utils.getCurrentTimeStamp() * 1000L);
        SimpleDateFormat avgGraphDateEndSDF = new SimpleDateFormat("dd-MM-yyyy");
        String strAvgGraphDateEnd = avgGraphDateEndSDF.format(avgGraphDateEnd);

        // Fewer than 7 values use the fixed graph with offset 0; otherwise the scrollable graph
        // gets length minus 6, so 9 values give 3.
        if (avgValues.length < 7) {
            mStatisticsView.findViewById(R.id.fuel_graph_scroll_view).setVisibility(View.GONE);
            mStatisticsView.findViewById(R.id.fuel_graph_view).setVisibility(View.VISIBLE);
            StatisticGraphView mFuelGraphView = (StatisticGraphView) mStatisticsView.findViewById(R.id.fuel_graph_view);
            mFuelGraphView.addValues(avgValues, 0);
            mFuelGraphView.addTopColumnName(months);
            mFuelGraphView.addBottomColumnNames(years);
            mFuelGraphView.setPeriod(strAvgGraphDateStart + " - " + strAvgGraphDateEnd);
        } else {
            mStatisticsView.findViewById(R.id.fuel_graph_view).setVisibility(View.GONE);
            mStatisticsView.findViewById(R.id.fuel_graph_scroll_view).setVisibility(View.VISIBLE);
            StatisticScrollableGraphView mFuelGraphView = (StatisticScrollableGraphView) mStatisticsView.findViewById(R.id.fuel_graph_scroll_view);
            mFuelGraphView.addValues(avgValues, avgValues.length - 6);
            mFuelGraphView.addTopColumnName(months);
            mFuelGraphView.addBottomColumnNames(years);
            mFuelGraphView.setPeriod(strAvgGraphDateStart + " - " + strAvgGraphDateEnd);
        }

        // conf and filterFuelResult are rebound from mStatisticsView, so later taps and dialog
        // results target the view that is currently attached.
        conf = (Button) mStatisticsView.findViewById(R.id.conf);
        conf.setOnClickListener(this);
        filterFuelResult = (TextView) mStatisticsView.findViewById(R.id.filter_result);
        TextView statistic_header = (TextView) mStatisticsView.findViewById(R.id.statisitc_fuel_header);
        statistic_header.setText(getActivity().getResources().getString(R.string.fuel_consumption));


        TextView average_text = (TextView) mStatisticsView.findViewById(R.id.fuel_average);
        average_text.setText(getActivity().getResources().getString(R.string.mileage_average) + ":");

        // Same unit rule as initStatisticFuel: type 2 is mpg, and any other type gets the liter
        // per 100 km label.
        String mUnitName = "";
        if (AppCore.getInstance().getCurrentCar().getFuelUnitType() == 2) {
            mUnitName = "" + getString(R.string.mpg);
        } else {
            mUnitName = getString(R.string.liter) + "/100" + getString(R.string.km);
        }
        TextView average_value = (TextView) mStatisticsView.findViewById(R.id.fuel_average_value);
        average_value.setText(String.valueOf(totalItem.getAverage()) + " " + mUnitName);


        TextView max_value = (TextView) mStatisticsView.findViewById(R.id.fuel_max_value);
        // Unlike initStatisticFuel, max and min carry the unit here.
        max_value.setText(String.valueOf(totalItem.getMax()) + " " + mUnitName);

        TextView min_value = (TextView) mStatisticsView.findViewById(R.id.fuel_min_value);
        min_value.setText(String.valueOf(totalItem.getMin()) + " " + mUnitName);


        TextView max = (TextView) mStatisticsView.findViewById(R.id.fuel_max);
        max.setText(getActivity().getResources().getString(R.string.max));

        TextView min = (TextView) mStatisticsView.findViewById(R.id.fuel_min);
        min.setText(getActivity().getResources().getString(R.string.min));

        TextView fuel_more_than = (TextView) mStatisticsView.findViewById(R.id.fuel_more_than_text);
        fuel_more_than.setText(getActivity().getResources().getString(R.string.more_than));

        // The percent here comes from the fuel consumption statistics, so it does not change with
        // the chosen sub-type.
        int driversPercent = statistics.getFuelConsumptionStatistics().getPercent();

        // Bands are inclusive on both ends and the first match wins, so 10 shows one half green
        // figure. The final else covers 0, negatives and values above 100, and clears all five
        // figures.
        if (driversPercent > 0 && driversPercent <= 10) {
            ((ImageView) mStatisticsView.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_half_green);
            ((ImageView) mStatisticsView.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 10 && driversPercent <= 20) {
            ((ImageView) mStatisticsView.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_green);
            ((ImageView) mStatisticsView.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 20 && driversPercent <= 33) {
            ((ImageView) mStatisticsView.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_green);
            ((ImageView) mStatisticsView.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_half_green);
            ((ImageView) mStatisticsView.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 33 && driversPercent <= 40) {
            ((ImageView) mStatisticsView.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_green);
            ((ImageView) mStatisticsView.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_full_green);
            ((ImageView) mStatisticsView.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 40 && driversPercent <= 50) {
            ((ImageView) mStatisticsView.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) mStatisticsView.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) mStatisticsView.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_half_yellow);
            ((ImageView) mStatisticsView.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 50 && driversPercent <= 66) {
            ((ImageView) mStatisticsView.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) mStatisticsView.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) mStatisticsView.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
            ((ImageView) mStatisticsView.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 66 && driversPercent <= 70) {
            ((ImageView) mStatisticsView.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) mStatisticsView.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) mStatisticsView.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) mStatisticsView.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_half_red);
            ((ImageView) mStatisticsView.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 70 && driversPercent <= 80) {
            ((ImageView) mStatisticsView.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) mStatisticsView.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) mStatisticsView.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) mStatisticsView.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) mStatisticsView.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        } else if (driversPercent >= 80 && driversPercent <= 90) {
            ((ImageView) mStatisticsView.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) mStatisticsView.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) mStatisticsView.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) mStatisticsView.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) mStatisticsView.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_half_red);
        } else if (driversPercent >= 90 && driversPercent <= 100) {
            ((ImageView) mStatisticsView.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) mStatisticsView.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) mStatisticsView.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) mStatisticsView.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            ((ImageView) mStatisticsView.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_full_red);
        } else {
            ((ImageView) mStatisticsView.findViewById(R.id.one_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.two_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.three_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.four_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
            ((ImageView) mStatisticsView.findViewById(R.id.five_man1)).setImageResource(R.drawable.dn_13_ic_man_empty);
        }
    }

    /**
     * Recomputes the cost card for the categories still enabled: the summed money, the average
     * drivers percent with its icon row, and the money per odometer unit. It is called after every
     * filter change and needs the text views bound by initStatisticCosts.
     */
    private void setMoneyTextView() {
        DNSummaryStatistic summaryStatistic = statistics.getSummaryStatistic();
        int general = 0;
        double money = 0;
        int divider = 0;
        // Each enabled category adds its expenses and percent and counts toward the divider. For
        // example, with only fuel switched off, repair, tuning and other percents of 30, 50 and 10
        // give 90 / 3 = 30.
        if (!isFuelPressed) {
            money += summaryStatistic.getTotalFuelExpenses();
            general += summaryStatistic.getFuelPercent();
            divider++;
        }

        if (!isRepairPressed) {
            money += summaryStatistic.getTotalRepairExpenses();
            general += summaryStatistic.getRepairPercent();
            divider++;
        }

        if (!isTuningPressed) {
            money += summaryStatistic.getTotalTuningExpenses();
            general += summaryStatistic.getTuningPercent();
            divider++;
        }

        if (!isMiscPressed) {
            money += summaryStatistic.getTotalOtherExpenses();
            general += summaryStatistic.getOtherPercent();
            divider++;
        }
        // The money shown is truncated to an int; the per-unit figure below uses the untruncated
        // double.
        int allMoney = (int) money;


        moneyStatisticsTextView.setText(String.valueOf(allMoney) + " " + getCurrencyName());


        int driversPercent = 0;

        // With all four categories switched off the divider is 0. The integer division throws, and
        // the caught exception leaves the percent at 0.
        try {
            driversPercent = general / divider;
        } catch (Exception e) {
        }
        try {
            TextView driver_percent_text = (TextView) mStatisticsView.findViewById(R.id.costs_more_than_value);
            driver_percent_text.setText(driversPercent + getString(R.string.percent_of_drivers));


            // Same inclusive bands as the other cards, but here 33 to 40 shows two full yellow
            // figures. Zero and values outside 0 to 100 fall into the final else, which clears the
            // row.
            if (driversPercent > 0 && driversPercent <= 10) {
                ((ImageView) mStatisticsView.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_half_green);
                ((ImageView) mStatisticsView.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            } else if (driversPercent >= 10 && driversPercent <= 20) {
                ((ImageView) mStatisticsView.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_green);
                ((ImageView) mStatisticsView.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            } else if (driversPercent >= 20 && driversPercent <= 33) {
                ((ImageView) mStatisticsView.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_green);
                ((ImageView) mStatisticsView.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_half_green);
                ((ImageView) mStatisticsView.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            } else if (driversPercent >= 33 && driversPercent <= 40) {
                ((ImageView) mStatisticsView.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
                ((ImageView) mStatisticsView.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
                ((ImageView) mStatisticsView.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            } else if (driversPercent >= 40 && driversPercent <= 50) {
                ((ImageView) mStatisticsView.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
                ((ImageView) mStatisticsView.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
                ((ImageView) mStatisticsView.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_half_yellow);
                ((ImageView) mStatisticsView.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            } else if (driversPercent >= 50 && driversPercent <= 66) {
                ((ImageView) mStatisticsView.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
                ((ImageView) mStatisticsView.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
                ((ImageView) mStatisticsView.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_full_yellow);
                ((ImageView) mStatisticsView.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            } else if (driversPercent >= 66 && driversPercent <= 70) {
                ((ImageView) mStatisticsView.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
                ((ImageView) mStatisticsView.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
                ((ImageView) mStatisticsView.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
                ((ImageView) mStatisticsView.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_half_red);
                ((ImageView) mStatisticsView.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            } else if (driversPercent >= 70 && driversPercent <= 80) {
                ((ImageView) mStatisticsView.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
                ((ImageView) mStatisticsView.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
                ((ImageView) mStatisticsView.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
                ((ImageView) mStatisticsView.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
                ((ImageView) mStatisticsView.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            } else if (driversPercent >= 80 && driversPercent <= 90) {
                ((ImageView) mStatisticsView.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
                ((ImageView) mStatisticsView.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
                ((ImageView) mStatisticsView.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
                ((ImageView) mStatisticsView.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
                ((ImageView) mStatisticsView.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_half_red);
            } else if (driversPercent >= 90 && driversPercent <= 100) {
                ((ImageView) mStatisticsView.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
                ((ImageView) mStatisticsView.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
                ((ImageView) mStatisticsView.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
                ((ImageView) mStatisticsView.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
                ((ImageView) mStatisticsView.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_full_red);
            } else {
                ((ImageView) mStatisticsView.findViewById(R.id.one_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.two_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.three_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.four_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
                ((ImageView) mStatisticsView.findViewById(R.id.five_man)).setImageResource(R.drawable.dn_13_ic_man_empty);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A zero odometer range is replaced by 1, as in initStatisticCosts. For example, 6000
            // of money over a range of 4000 shows 1.50.
            double kmCount = summaryStatistic.getRunMax() - summaryStatistic.getRunMin();
            if (kmCount == 0) {
                kmCount = 1;
            }
            double countVal = money / kmCount;
            moneyCostByKmStatisticsTextView.setText(String.format("%.2f", countVal) + " " + getCurrencyName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Unit types 0 and 1 show km; any other type, including 2, which the fuel card labels mpg,
     * shows mile.
     */
    private String getOdometerUnitName() {
        return AppCore.getInstance().getCurrentCar().getFuelUnitType() == 1 || AppCore.getInstance().getCurrentCar().getFuelUnitType() == 0 ? getString(R.string.km) : getString(R.string.mile);
    }

    /**
     * Read from the current car on each call, so a car change picks up the new currency on the
     * next refresh.
     */
    private String getCurrencyName() {
        return AppCore.getInstance().getCurrentCar().getCurrencyName();
    }


    /**
     * Reloads the statistics for the current car and rebuilds the screen. It clears the parent
     * slot, then attaches the empty view, the progress view or the statistics view, and fills the
     * three cards when the statistics view is ready. It also sets up the ad block when the
     * preference allows ads. It is called from onCreateView, onPostExecute, broadcasts and the two
     * public callbacks, and swallows any exception.
     */
    public void updateContent() {

        try {
            System.nanoTime();
            Log.e("STAT_FR", "updateContent - 1");
            // A failed lookup is treated as no statistics, which leads to the empty view below.
            try {
                statistics = StatisticsManager.getInstance().getStatistics(AppCore.getInstance().getCurrentCarId());
            } catch (Exception e) {
                statistics = null;
            }
            Log.e("STAT_FR", "updateContent - 2");

            // Detaching first lets the same three views be added again: Android refuses to add a
            // view that already has a parent.
            clearParent();
            Log.e("STAT_FR", "updateContent - 3");

            // Missing statistics, a missing run entity, or a total run of zero all show the empty
            // view.
            if (statistics == null || statistics.getRunStatistics() == null) {
                Log.e("STAT_FR", "updateContent - 5");
                ((LinearLayout) mParentView.findViewById(R.id.fragment_parent)).addView(mEmptyView);
            } else if (statistics.getRunStatistics().getSumms().getTotalRun() == 0) {
                Log.e("STAT_FR", "updateContent - 6");
                ((LinearLayout) mParentView.findViewById(R.id.fragment_parent)).addView(mEmptyView);
            } else {
                Log.e("STAT_FR", "updateContent - 7");
                // The content is filled only after the async inflation has delivered it. Mileage,
                // then fuel, then costs are filled on the attached view.
                if (mStatisticsView != null) {
                    Log.e("STAT_FR", "updateContent - 8");
                    ((LinearLayout) mParentView.findViewById(R.id.fragment_parent)).addView(mStatisticsView);
                    Log.e("STAT_FR", "updateContent - 8 A");
                    initStatisticMileage(mStatisticsView);
                    Log.e("STAT_FR", "updateContent - ad mopub");
                    Log.e("STAT_FR", "updateContent - 8 B");
                    // Only the fuel card is guarded. A failure there hides that container while
                    // the mileage and costs cards are still filled.
                    try {
                        initStatisticFuel(mStatisticsView);
                    } catch (Exception e) {
                        mStatisticsView.findViewById(R.id.container_fuel_statistic).setVisibility(View.GONE);
                    }
                    Log.e("STAT_FR", "updateContent - 8 C");
                    initStatisticCosts(mStatisticsView);
                    Log.e("STAT_FR", "updateContent - 8 D");
                } else {
                    // Statistics exist but the layout is still inflating. The progress view stays
                    // until onPostExecute calls this method again.
                    Log.e("STAT_FR", "updateContent - 9");
                    ((LinearLayout) mParentView.findViewById(R.id.fragment_parent)).addView(mProgressView);
                }
            }
            Log.e("STAT_FR", "updateContent - 10");
            if (mStatisticsView != null) {
                mStatisticsView.invalidate();
            }
            Log.e("STAT_FR", "updateContent - 11");

            try {
                // Ads load only when the stored flag is true; a missing flag counts as false.
                boolean showAds = Preferences.getInstance(getActivity()).getBoolean("IS_CAN_SHOW_ADS",false);
                if(showAds){
                    // This local AdView is found in the parent view's ads block, not in the banner
                    // inflated in onCreateView.
                    AdView mAdView = (AdView) mParentView.findViewById(R.id.adView);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);

                    // Load and open events show the ads block; close, load failure and leaving the
                    // app hide it.
                    mAdView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            mParentView.findViewById(R.id.ads_block).setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                            mParentView.findViewById(R.id.ads_block).setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            mParentView.findViewById(R.id.ads_block).setVisibility(View.GONE);
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            mParentView.findViewById(R.id.ads_block).setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            mParentView.findViewById(R.id.ads_block).setVisibility(View.VISIBLE);
                        }


                    });

                    // The block starts hidden right after the request and becomes visible only
                    // through onAdLoaded or onAdOpened.
                    mParentView.findViewById(R.id.ads_block).setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            System.nanoTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes the empty, progress and statistics views from whatever parent currently holds them,
     * so updateContent can add one of them afresh. The statistics view is skipped while it is
     * still null.
     */
    private void clearParent() {
        try {
            if (mEmptyView.getParent() != null) {
                ((ViewManager) mEmptyView.getParent()).removeView(mEmptyView);
            }
            if (mProgressView.getParent() != null) {
                ((ViewManager) mProgressView.getParent()).removeView(mProgressView);
            }

            if (mStatisticsView != null) {
                if (mStatisticsView.getParent() != null) {
                    ((ViewManager) mStatisticsView.getParent()).removeView(mStatisticsView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A selected-car notification simply triggers a full rebuild; the car argument is not read,
     * because updateContent asks AppCore for the current car.
     */
    public void onSelectedCar(DNCar selectedCar) {
        this.updateContent();
    }

    /**
     * The passed statistics are not used; updateContent fetches the current car's statistics from
     * StatisticsManager itself.
     */
    public void onUpdatedStatistics(CarStatistic statistics) {
        this.updateContent();
    }


    /**
     * Inflates the heavy statistics layout off the main thread.
     */
    private class StatisticsViewAsyncCreator extends AsyncTask<Void, Void, View> {
        /**
         * The inflater is taken from the activity when the task is constructed on the main thread,
         * in onCreateView, where getActivity is available.
         */
        private LayoutInflater inflater;

        /**
         * Must be created while the fragment is attached, since getActivity supplies the system
         * inflater.
         */
        public StatisticsViewAsyncCreator() {
            this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Runs on a worker thread and inflates the content without a parent. If inflation throws,
         * a fallback layout is inflated instead, so onPostExecute still receives a view.
         */
        @Override
        protected View doInBackground(Void... voids) {

            View view = null;
            try {
                view = inflater.inflate(R.layout.fragment_statistics_content, null);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("STATISTICS", " DO_IN_BACKGROUND ERRROR!!!!!!!!!!!!!");
                view = inflater.inflate(R.layout.fragment_empty_statistic, null);
            }

            return view;
        }

        /**
         * Runs on the main thread. It stores the view and refreshes, and because mStatisticsView
         * is now set, updateContent replaces the progress view with the filled cards.
         */
        @Override
        protected void onPostExecute(View view) {
            super.onPostExecute(view);
            mStatisticsView = view;
            updateContent();
        }
    }
}
