/*
 * Dashboard card that plots a car's fuel consumption as a graph, with an average value and a
 * heading that names the fuel type. The constructor inflates the layout, binds the views in
 * initFields and then calls updateStatistics. That method pulls the car's statistics from the
 * StatisticsManager singleton and wraps them in a DNCardGraphStatistic. This object is the shared
 * state: isCanBeShowed is true only when it exists and reports itself showable. A click on the
 * card asks DashboardActivity to open garage fragment 1.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.cards.DNCardGraphStatistic;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.statistic.CarStatistic;
import com.RalriNor.AndroidMobileClient.statistic.StatisticsManager;
import com.RalriNor.AndroidMobileClient.view.widget.StatisticGraphView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FuelConsumptionCard implements DashboardCardBasis {

    private Context mContext;
    private View mView;
    private View mCardView;
    private TextView mTypeTextView;
    private TextView mTextView;
    private StatisticGraphView mStatisticGraphView;
    /**
     * Null when the car has no usable fuel statistics; isCanBeShowed reads it.
     */
    private DNCardGraphStatistic mCardGraphStatistic;
    private DNCar mCurrentDNCar;

    private final String LOG_TAG = "FUEL_CARD";

    /**
     * dnCar must be non-null, because updateStatistics calls getCarId on it at once and would
     * throw NullPointerException.
     */
    public FuelConsumptionCard(Context context, LayoutInflater inflater, DNCar dnCar) {

        Log.e(LOG_TAG, "FuelConsumptionCard() - constructor");
        mContext = context;
        mCurrentDNCar = dnCar;
        Log.e(LOG_TAG, "FuelConsumptionCard() - constructor2");
        mView = inflater.inflate(R.layout.dashboard_statistic_graph_item, null);
        Log.e(LOG_TAG, "FuelConsumptionCard() - constructor3");
        initFields();
        // Must run after initFields, since it writes into the bound text and graph views.
        updateStatistics(mCurrentDNCar);
    }

    private void initFields() {
        Log.e(LOG_TAG, "initFields()");
        mTypeTextView = (TextView) mView.findViewById(R.id.type);
        mTextView = (TextView) mView.findViewById(R.id.text);
        Log.e(LOG_TAG, "initFields() 2");
        mStatisticGraphView = (StatisticGraphView) mView.findViewById(R.id.graph_view);

        mCardView = mView.findViewById(R.id.fuel_card);
        mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In any other host context the click is ignored.
                if (mContext instanceof DashboardActivity) {
                    ((DashboardActivity) mContext).showFragmentInGarageByNumber(1);
                }
            }
        });
    }

    /**
     * Can be called again to switch cars or refresh; it replaces mCurrentDNCar and rebuilds
     * mCardGraphStatistic from the statistics looked up by car id.
     */
    public void updateStatistics(DNCar dnCar) {
        Log.e(LOG_TAG, "updateStatistics()");
        boolean isAccessStatistical = false;
        CarStatistic carStatistic = null;

        // A null result, meaning no statistics for this car id, skips the checks below and clears
        // the card.
        carStatistic = StatisticsManager.getInstance().getStatistics(dnCar.getCarId());
        mCurrentDNCar = dnCar;
        if (carStatistic != null) {
            try {
                isAccessStatistical = false;
                // Statistics count as usable only when the fuel-consumption part exists and its
                // default key is above zero. A key of 0, or any exception while reading it, leaves
                // the card empty.
                if (carStatistic.getFuelConsumptionStatistics() != null && carStatistic.getFuelConsumptionStatistics().getDefaultKey() > 0) {
                    isAccessStatistical = true;
                }
            } catch (Exception ex) {
                isAccessStatistical = false;
            }
        }

        if (isAccessStatistical) {
            Log.e(LOG_TAG, "updateStatistics() - 1");
            mCardGraphStatistic = new DNCardGraphStatistic(carStatistic, mContext, dnCar);
            // Returns before touching the views, so they keep whatever an earlier call wrote.
            // isCanBeShowed now reports false, because the new non-showable object is kept.
            if (mCardGraphStatistic.isCanShowed() == false) {
                return;
            }
            Log.e(LOG_TAG, "updateStatistics() - 1a");

            // The heading reads as the graph-content string followed by the fuel name in
            // parentheses, e.g. "<content> (<fuel>)".
            mTypeTextView.setText(mContext.getString(R.string.dashboard_graph_content) + " (" + mCardGraphStatistic.getNameOFuel() + ")");
            Log.e(LOG_TAG, "updateStatistics() - 1b");
            // The average comes already formatted as text from DNCardGraphStatistic.
            mTextView.setText(mCardGraphStatistic.getValueAverage());
            Log.e(LOG_TAG, "updateStatistics() - 1c");
            Log.e(LOG_TAG, "updateStatistics() - 1d");
            Log.e(LOG_TAG, "updateStatistics() - 2");

            Log.e(LOG_TAG, "updateStatistics() - 3");
            mStatisticGraphView.setTitle(mContext.getString(R.string.dashboard_graph_header));
            // Values are added under index 0, years label the bottom columns and months label the
            // top.
            mStatisticGraphView.addValues(mCardGraphStatistic.getValues(), 0);
            mStatisticGraphView.addBottomColumnNames(mCardGraphStatistic.getYears());

            mStatisticGraphView.addTopColumnName(mCardGraphStatistic.getMonths());

            Log.e(LOG_TAG, "updateStatistics() - 4");
            Date start_date = new Date(mCardGraphStatistic.getGraphDates()[0] * 1000L);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(mCardGraphStatistic.getGraphDates()[0] * 1000L);
            int day = calendar.get(Calendar.DATE);
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
            int mMonth = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            Log.e(LOG_TAG, "updateStatistics() - 5");
            Date end_date = new Date(mCardGraphStatistic.getGraphDates()[mCardGraphStatistic.getGraphDates().length - 1] * 1000L);
            SimpleDateFormat dateEFormatter = new SimpleDateFormat("dd-MM-yyyy");
            Calendar eCalendar = Calendar.getInstance();
            eCalendar.setTimeInMillis(mCardGraphStatistic.getGraphDates()[mCardGraphStatistic.getGraphDates().length - 1] * 1000L);
            int eday = eCalendar.get(Calendar.DATE);
            eCalendar.set(Calendar.MONTH, eCalendar.get(Calendar.MONTH) + 1);
            int emMonth = eCalendar.get(Calendar.MONTH);
            int eyear = eCalendar.get(Calendar.YEAR);

        } else {
            // Clearing the object makes isCanBeShowed return false, and the views keep their
            // previous contents.
            mCardGraphStatistic = null;
        }
    }

    @Override
    public View getView() {
        Log.e(LOG_TAG, "getView");
        return mView;
    }

    @Override
    public boolean isCanBeShowed() {
        Log.e(LOG_TAG, "isCanBeShowed()");
        // Both checks are needed, because the object can be set yet not showable after the early
        // return in updateStatistics.
        return mCardGraphStatistic != null && mCardGraphStatistic.isCanShowed();
    }
}
