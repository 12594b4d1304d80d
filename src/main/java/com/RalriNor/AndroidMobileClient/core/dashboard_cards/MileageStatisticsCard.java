/*
 * Builds the dashboard card that shows a car's mileage statistics in one of two modes, general and
 * average, which the user switches by tapping two labels. The constructor inflates the layout and
 * binds its views first, because `updateStatistics` renders straight into them. `updateStatistics`
 * fetches the car's `CarStatistic` from the `StatisticsManager` singleton. `tryCreateMileageCard`
 * then builds a `DNCardMileageStatistic` and fills the views in whichever mode `statisticGeneral`
 * remembers. `isCanBeShowed` reports whether that model exists.
 */
package com.RalriNor.AndroidMobileClient.core.dashboard_cards;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.models.cards.DNCardMileageStatistic;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.statistic.CarStatistic;
import com.RalriNor.AndroidMobileClient.statistic.StatisticsManager;

public class MileageStatisticsCard implements DashboardCardBasis {



    private Context mContext;
    private View    mView, mInfoBlock;
    private TextView mTypeText, mTextView, mMonthValueTextView,
            mTextGeneral, mTextAverage;
    private StatisticMileageOnClickListener mListener;
    private ImageView mStatisticArrowImageView;

    private DNCardMileageStatistic mCardMileageStatistic;
    private CarStatistic mStatistics;
    private final String LOG_TAG  = "MILEAGE_STATISTICS_CARD";
    /**
     * Remembers the mode last rendered, so a later `updateStatistics` redraws in the same mode; it
     * starts true, so the first render is the general view.
     */
    private boolean statisticGeneral = true;

    private DNCar curentCar;

    public MileageStatisticsCard(Context context, LayoutInflater inflater, DNCar curentCar){
        Log.e(LOG_TAG, "MileageStatisticsCard() - constructor");
        mContext = context;
        // Inflated with no parent, so the view stays detached until whoever calls `getView` adds
        // it to a container.
        mView = inflater.inflate( R.layout.dashboard_statistic_mileage_item, null);
        initFields();
        updateStatistics(curentCar);
    }

    /**
     * The car must be non-null because `getCarId` is called on it; `curentCar` is stored first
     * because `tryCreateMileageCard` reads its unit type.
     */
    public void updateStatistics(DNCar car){
        curentCar = car;
        Log.e(LOG_TAG,"updateStatistics()");
        mStatistics = StatisticsManager.getInstance().getStatistics(car.getCarId());
        tryCreateMileageCard();
    }

    private void initFields(){
        Log.e(LOG_TAG,"initFields()");
        mTextGeneral    = (TextView) mView.findViewById(R.id.text_general);
        mTextAverage    = (TextView) mView.findViewById(R.id.text_average);
        // The root view is cast to `RelativeLayout`, so the layout's root element must be one or
        // this cast throws; both labels share this single listener.
        mListener = new StatisticMileageOnClickListener((RelativeLayout) mView);
        mTextGeneral.setOnClickListener(mListener);
        mTextAverage.setOnClickListener(mListener);
        mTypeText = (TextView) mView.findViewById(R.id.type);
        mTextView = (TextView) mView.findViewById(R.id.text);
        mMonthValueTextView = (TextView) mView.findViewById(R.id.month_value);
        mInfoBlock = mView.findViewById(R.id.mileage_info_block);
        mStatisticArrowImageView = (ImageView) mView.findViewById(R.id.statist_arrow);
    }
    /**
     * Sets the model to null when there are no statistics, no run statistics, or a null or empty
     * data list, which makes `isCanBeShowed` false; in those cases the views keep whatever they
     * showed before.
     */
    private void tryCreateMileageCard(){
        Log.e(LOG_TAG,"tryCreateMileageCard()");
        if (mStatistics == null || mStatistics.getRunStatistics() == null) mCardMileageStatistic = null;
        else {
            if(mStatistics.getRunStatistics().getStatisticsDataArrayList() == null ||
                    mStatistics.getRunStatistics().getStatisticsDataArrayList().isEmpty())
                        mCardMileageStatistic = null;
            else {
                // Kilometres is the default unit and is replaced only for unit type 2.
                String unit     = mContext.getString(R.string.km);
                // unit type 2 means miles
                if (curentCar.getFuelUnitType() == 2)
                    unit = mContext.getString(R.string.mile);
                mCardMileageStatistic = new DNCardMileageStatistic(mContext,
                        mStatistics.getRunStatistics(),  mContext.getString(R.string.statistic), unit);
                // For example, if the user had switched to average and the statistics are then
                // refreshed, the average view is drawn again instead of reverting to general.
                if (statisticGeneral)   initGeneralStatistic((RelativeLayout) mView);
                else initAverageStatistic((RelativeLayout) mView);
                mView.invalidate();
            }
        }
    }

    /**
     * Dispatches on the id of the tapped view; both branches read `mCardMileageStatistic`, so they
     * expect a model to have been built.
     */
    private class StatisticMileageOnClickListener implements View.OnClickListener{
        private RelativeLayout mLayout;

        StatisticMileageOnClickListener(RelativeLayout layout){
            mLayout = layout;
        }

        @Override
        public void onClick(View v) {
            // Clicks from any view other than the two labels fall through and change nothing.
            switch (v.getId()){
                case R.id.text_average :
                    initAverageStatistic(mLayout);
                    mView.invalidate();
                    break;
                case R.id.text_general :
                    initGeneralStatistic(mLayout);
                    mView.invalidate();
                    break;
            }
        }
    }

    /**
     * General mode shows the info block and fills the title, the per-month value and the
     * percentage from the model, then marks the general label as active.
     */
    private void initGeneralStatistic(RelativeLayout layout){
        Log.e(LOG_TAG,"initGeneralStatistic()");
        statisticGeneral = true;
        mInfoBlock.setVisibility(View.VISIBLE);
        mTypeText.setText(mCardMileageStatistic.getAverageMileageTitle());
        mTextView.setText(mCardMileageStatistic.getMileagePerMonth());
        mMonthValueTextView.setText(mCardMileageStatistic.getPercentsMileage());
        // A negative difference, for example -5, picks the `dynamic_2` arrow and the
        // `dashboard_rate_smth` colour; zero or a positive value picks `dynamic_` and the percent
        // colour.
        if (mCardMileageStatistic.getPercentDifference() < 0){
            mStatisticArrowImageView.setImageResource(R.drawable.dynamic_2);
            mMonthValueTextView.setTextColor(mContext.getResources()
                    .getColor(R.color.dashboard_rate_smth));
        }
        else {
            mStatisticArrowImageView.setImageResource(R.drawable.dynamic_);
            mMonthValueTextView.setTextColor(mContext.getResources()
                    .getColor(R.color.dashboard_statistics1_content_percent));
        }
        // The gold colour marks the active label and the plain link colour marks the inactive one.
        mTextGeneral.setTextColor(mContext.getResources().getColor(R.color.link_card_gold_button));
        mTextAverage.setTextColor(mContext.getResources().getColor(R.color.link_card_button));
        layout.invalidate();
    }

    /**
     * Average mode hides the info block with `GONE`, so it takes no space, and leaves the arrow
     * and percentage text as they were, since they are hidden.
     */
    private void initAverageStatistic(RelativeLayout layout){
        Log.e(LOG_TAG,"initAverageStatistic()");
        statisticGeneral = false;
        mInfoBlock.setVisibility(View.GONE);
        mTypeText.setText(mContext.getString(R.string.average_mileage));
        mCardMileageStatistic.getMileageMedian();
        mTextView.setText(mCardMileageStatistic.getMileageMedian());


        // The label colours are swapped relative to general mode, so gold now marks the average
        // label.
        mTextGeneral.setTextColor(mContext.getResources().getColor(R.color.link_card_button));
        mTextAverage.setTextColor(mContext.getResources().getColor(R.color.link_card_gold_button));
        layout.invalidate();
    }


    @Override
    public View getView() {
        Log.e(LOG_TAG,"getView()");
        return mView;
    }

    /**
     * The card is offered only after `tryCreateMileageCard` has produced a model.
     */
    @Override
    public boolean isCanBeShowed() {
        return mCardMileageStatistic != null;
    }
}
