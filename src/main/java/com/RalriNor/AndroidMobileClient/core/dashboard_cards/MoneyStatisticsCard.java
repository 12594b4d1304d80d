/*
 * Builds the dashboard card with a pie chart of a car's costs. `updateStatistics` reads the car's
 * `CarStatistic` from `StatisticsManager` and the car's first event from `DatabaseManager`, then
 * wraps the summary in a `DNCardPieStatistic`. It fills the text views and the pie from that
 * model. Tapping the card asks `DashboardActivity` to show garage fragment 1. `isCanBeShowed` is
 * true only while a model exists.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.cards.DNCardPieStatistic;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.statistic.CarStatistic;
import com.RalriNor.AndroidMobileClient.statistic.StatisticsManager;
import com.RalriNor.AndroidMobileClient.view.widget.StatisticPieView;

public class MoneyStatisticsCard implements DashboardCardBasis {



    private Context mContext;
    private View    mView, mCardView;
    private TextView mTextView, mTypeTextView,  mMonthValueTextView, mMonthTextView;
    private StatisticPieView mStatisticPieView;

    private DNCardPieStatistic   mMoneyCard;

    private DNCar mCurrentDNCar;

    //first car event
    private DNEvent firstDNEventForCurrentCar;

    /**
     * `initFields` must run before `updateStatistics`, which writes into the views it binds.
     */
    public MoneyStatisticsCard(Context context, LayoutInflater inflater, DNCar currentDNCar){
        mContext = context;
        this.mCurrentDNCar = currentDNCar;
        mView = inflater.inflate( R.layout.dashboard_statistic_pie_item, null);
        initFields();
        updateStatistics(currentDNCar);
    }

    private void initFields(){
        mTypeTextView = (TextView) mView.findViewById(R.id.type1);
        mTextView = (TextView) mView.findViewById(R.id.text);
        mMonthValueTextView = (TextView) mView.findViewById(R.id.month_value);
        mMonthTextView = (TextView) mView.findViewById(R.id.month);
        mStatisticPieView = (StatisticPieView) mView.findViewById(R.id.pie_view);
        mCardView = mView.findViewById(R.id.pie_card);
        mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The `instanceof` check means a tap does nothing when the card was created with
                // any other context.
                if (mContext instanceof DashboardActivity)  ((DashboardActivity) mContext).showFragmentInGarageByNumber(1);
            }
        });
    }

    /**
     * The car must be non-null because `getCarId` is called on it before anything else.
     */
    public void updateStatistics(DNCar car){
        CarStatistic stat = StatisticsManager.getInstance().getStatistics(car.getCarId());
        this.mCurrentDNCar = car;
        if(mCurrentDNCar != null)
            firstDNEventForCurrentCar= DatabaseManager.getInstance(mContext).getFirstEventByCarId(mCurrentDNCar.getCarId());

        boolean hasStats = false;
        // Any exception thrown while reading the summary is treated the same as having no
        // statistics.
        try{
            hasStats = (stat != null)&&(stat.getSummaryStatistic() != null);
        }catch (Exception ex){
            hasStats = false;
        }

        if (hasStats){
            // A missing or empty list of data items clears the model; the views then keep their
            // earlier contents.
            if (stat.getSummaryStatistic().getDataItems() == null || stat.getSummaryStatistic().getDataItems().isEmpty())
                mMoneyCard = null;
            else {
                // The amounts are formatted with the car's own currency name.
                mMoneyCard = new DNCardPieStatistic(stat.getSummaryStatistic(),firstDNEventForCurrentCar,
                        mContext.getString(R.string.costs_total),
                        mContext.getString(R.string.statistic), mContext,mCurrentDNCar.getCurrencyName());
                mTypeTextView.setText(mMoneyCard.getShortCurrentDateName());
                mTextView.setText(mMoneyCard.getValue());
                String s = mMoneyCard.getValueForLastMonthTitle();
                // Strips the parentheses, so a title such as "(x)" is shown as "x".
                s = s.replace("(","");
                s = s.replace(")","");
                mMonthValueTextView.setText(s);
                mMonthTextView.setText(mMoneyCard.getValueForLastMonth());
                // The four pie slices are passed in a fixed order: fuel, repair, tune, other.
                mStatisticPieView.setValues(mMoneyCard.getFuelValue(), mMoneyCard.getRepairValue(),mMoneyCard.getTuneValue(),mMoneyCard.getOtherValue());
                mStatisticPieView.setPeriod(mMoneyCard.getPeriod());
            }
        }
        else mMoneyCard = null;
    }

    @Override
    public View getView() {
        Log.e("MoneyStatisticCard","getView()");
        return mView;
    }

    /**
     * Shown only when `updateStatistics` built a pie model.
     */
    @Override
    public boolean isCanBeShowed() {
        return mMoneyCard != null;
    }
}
