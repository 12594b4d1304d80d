/*
 * Shows a fixed, ordered set of dashboard cards in a RecyclerView. Each card is identified by an
 * integer key, which is also the row's view type. The constructor builds the key list and a map
 * seeded with nulls. Each card object is created the first time its row is bound, then cached in
 * that map and reused on every later bind. Binding moves the card's single View into the holder's
 * LinearLayout, or moves a shared empty view there when the card reports it cannot be shown. The
 * public update methods pass refresh calls only to cards that already exist, so cards that have
 * never been bound are skipped.
 */
package com.RalriNor.AndroidMobileClient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.AdCard;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.BlankHolderCard;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.CardLoyalty;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.DashboardCardBasis;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.FuelConsumptionCard;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.LastEventCard;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.ManualCard;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.MileageStatisticsCard;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.MoneyStatisticsCard;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.NotificationPagerCard;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.PromoForDealsCard;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.PromoForOrdersCard;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.RegulationsLightsCard;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.SpeedometerCard;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.SponsorCard;
import com.RalriNor.AndroidMobileClient.core.dashboard_cards.StatisticPagerCard;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.statistic.CarStatistic;
import com.RalriNor.AndroidMobileClient.statistic.StatisticsManager;

import java.util.ArrayList;
import java.util.HashMap;

public class RefDashboardRecycleAdapter extends RecyclerView.Adapter<RefDashboardRecycleAdapter.ViewHolder>  {

    private final String LOG_TAG = "DASH_ADAPTER";
    /**
     * Card keys in display order; the index in this list is the adapter position, and each key
     * appears once.
     */
    private ArrayList<Integer> mCards;
    private LayoutInflater inflater;
    private CarStatistic mStatistics;
    private DNCar mCurrentDNCar;
    private DNProfileUser mProfileUser;
    private Context mContext;
    /**
     * A single inflated view shared by every row whose card cannot be shown. Because a View has
     * only one parent, each bind detaches it from its previous row first, so only the most
     * recently bound hidden row actually displays it.
     */
    private final View emptyView;

    /**
     * Maps each card key to its card instance, where null means not created yet. A key that was
     * never put returns null as well, so the null checks in the update methods cover both cases.
     */
    private HashMap<Integer,DashboardCardBasis> mCardsHashMap;


    /**
     * Returns the card key at an adapter position, such as 14 (CARD_MANUAL) for position 5.
     * ArrayList.get throws for an index outside 0..size-1.
     */
    public int getKeyByPosition(int index){
        int result = 0;
        result = mCards.get(index);
        return result;
    }

    /**
     * Statistics are loaded here only when currentCar is non-null; otherwise mStatistics stays
     * null until updateStatistics runs. createCards must run before any adapter callback, because
     * getItemCount and getItemViewType read mCards.
     */
    public RefDashboardRecycleAdapter(Context context, DNProfileUser mProfileUser, DNCar currentCar) {

        mContext = context;
        this.mProfileUser = mProfileUser;
        this.mCurrentDNCar = currentCar;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (currentCar != null) {
            mStatistics = StatisticsManager.getInstance().getStatistics(currentCar.getCarId());
        }
        // Inflated with no root, so the layout_ attributes on the root of empty_layout are not
        // applied until it is added to a row.
        emptyView = inflater.inflate(R.layout.empty_layout,null);
        createCards();
    }

    /**
     * The key values are not contiguous and do not decide screen order; createCards does. For
     * example, CARD_MANUAL (14) is at position 5.
     */
    private static final int CARD_SPEEDOMETER = 0;
    private static final int CARD_CAR_ACTIONS_LIGHTS_TAB = 1;
    private static final int CARD_NOTIFICATIONS_PAGER = 2;
    private static final int CARD_MANUAL = 14;
    private static final int CARD_LAST_EVENT = 4;
    private static final int CARD_STATISTIC_PAGER = 17;
    private static final int CARD_STATISTIC_MILEAGE = 5;
    private static final int CARD_STATISTIC_MONEY = 6;
    private static final int CARD_STATISTIC_FUEL_CONSUMPTION = 7;
    private static final int CARD_EMPTY_LAYOUT = 100;
    private static final int CARD_ADD_LOYALTY_CARD = 13;
    private static final int CARD_SPONSOR = 8;
    private static final int CARD_ADV_MOB = 101;

    private static final int CARD_PROMO_FOR_ORDERS = 15;
    private static final int CARD_PROMO_FOR_DEALS = 16;

    /**
     * The order of the adds below is the on-screen order. Position 0 is the speedometer and
     * position 10 is the empty layout, giving 11 rows.
     */
    private void createCards() {

        Log.e(LOG_TAG,"createCards()");

        mCards = new ArrayList<>();

        int mOrientation = mContext.getResources().getConfiguration().orientation;

        mCards.add(CARD_SPEEDOMETER);
        mCards.add(CARD_CAR_ACTIONS_LIGHTS_TAB);
        mCards.add(CARD_NOTIFICATIONS_PAGER);

        mCards.add(CARD_LAST_EVENT);
        mCards.add(CARD_STATISTIC_PAGER);
        mCards.add(CARD_MANUAL);
        mCards.add(CARD_STATISTIC_MONEY);
        mCards.add(CARD_STATISTIC_MILEAGE);
        mCards.add(CARD_STATISTIC_FUEL_CONSUMPTION);
        mCards.add(CARD_ADV_MOB);
        mCards.add(CARD_EMPTY_LAYOUT);

        // Seeding every key with null lets getCardByKey treat "present but null" as "create on
        // first bind".
        mCardsHashMap = new HashMap<Integer,DashboardCardBasis>();

        for (Integer card: mCards ) {
            mCardsHashMap.put(card,null);
        }

    }

    /**
     * Holds the row root and its inner LinearLayout with id parent, which is the container each
     * card view is placed into.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public LinearLayout mLinearLayout;

        public ViewHolder(View v) {
            super(v);

            view = v;
            mLinearLayout = (LinearLayout)view.findViewById(R.id.parent);

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type uses the same generic row layout. attachToRoot is false because
        // RecyclerView attaches the row itself, while the parent still supplies the layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_recycle_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    /**
     * Using the card key as the view type means RecyclerView reuses a holder only for the same
     * key. Since each key occurs once, rows for different cards never share a holder.
     */
    @Override
    public int getItemViewType(int position) {
        return mCards.get(position);
    }



    /**
     * Example: position 3 gives key 4 (CARD_LAST_EVENT). On the first bind getCardByKey constructs
     * a LastEventCard; later binds reuse the cached instance and its view.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            loger("1");
            // This is null only for a key without a case in createCardByKey. The resulting
            // NullPointerException on the next line is absorbed by the outer catch, and the row
            // keeps whatever it showed before.
            DashboardCardBasis card = getCardByKey(mCards.get(position));

            loger("2");
            if (card.isCanBeShowed()) {

                View view = card.getView();
                loger("3");
                try {
                    // Clears whatever this recycled holder showed before. The card's view is then
                    // detached from any other holder, because addView throws IllegalStateException
                    // for a view that already has a parent.
                    holder.mLinearLayout.removeAllViews();
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    holder.mLinearLayout.addView(view);

                    loger("4");

                } catch (Exception e){

                    loger("5");

                }


            } else {

                loger("6");
                try {
                    // The shared empty view is cleared out of this row and also out of any other
                    // row it sits in, for the same single-parent rule as above.
                    holder.mLinearLayout.removeAllViewsInLayout();
                    holder.mLinearLayout.removeView(emptyView);
                    if (emptyView.getParent() != null) {
                        ((ViewGroup) emptyView.getParent()).removeView(emptyView);
                    }
                    holder.mLinearLayout.addView(emptyView);

                } catch (Exception e){

                }

            }
            loger("7");

        } catch (Exception e){
            // Exceptions are only printed, so one failing card leaves its row stale instead of
            // stopping the rest of the list from binding.
            e.printStackTrace();

            loger("8");
        }

        loger("9");

    }

    @Override
    public int getItemCount() {
        // Equals the size of the list built in createCards, which is 11.
        return mCards.size();
    }

    /**
     * Lazily creates the card on first request. If createCardByKey has no case for the key, the
     * map value stays null, null is returned, and creation is tried again on the next call.
     */
    private DashboardCardBasis getCardByKey(int key) {

        DashboardCardBasis result = null;

        if (mCardsHashMap.get(key) == null) {
            createCardByKey(key);
        }

        result = mCardsHashMap.get(key);

        return result;
    }

    /**
     * Each case builds one card and stores it under its own key. Cards that take a car receive the
     * value of mCurrentDNCar at creation time, so later car changes reach them only through the
     * update methods. The default case stores nothing.
     */
    private void createCardByKey(int key) {

        switch (key) {
            case CARD_NOTIFICATIONS_PAGER:
                Log.e(LOG_TAG,"create card() - CARD_NOTIFICATIONS_PAGER");
                    NotificationPagerCard card = new NotificationPagerCard(mContext,inflater,mCurrentDNCar);
                    mCardsHashMap.put(CARD_NOTIFICATIONS_PAGER,card);
                break;
            case CARD_SPEEDOMETER:
                Log.e(LOG_TAG,"create card() - CARD_SPEEDOMETER");
                    SpeedometerCard speedometerCard = new SpeedometerCard(mContext,inflater);
                    mCardsHashMap.put(CARD_SPEEDOMETER,speedometerCard);
                break;
            case CARD_CAR_ACTIONS_LIGHTS_TAB:
                Log.e(LOG_TAG,"create card() - CARD_CAR_ACTIONS_LIGHTS_TAB");
                    RegulationsLightsCard regulationsLightsCard = new RegulationsLightsCard(mContext,inflater);
                    mCardsHashMap.put(CARD_CAR_ACTIONS_LIGHTS_TAB,regulationsLightsCard);
                break;

            case CARD_STATISTIC_PAGER:
                StatisticPagerCard statisticPagerCard = new StatisticPagerCard(mContext,inflater);
                mCardsHashMap.put(CARD_STATISTIC_PAGER,statisticPagerCard);
                break;
            case CARD_STATISTIC_MILEAGE:
                Log.e(LOG_TAG,"create card() - CARD_STATISTIC_MILEAGE");
                MileageStatisticsCard mileageStatisticsCard = new MileageStatisticsCard(mContext,inflater,mCurrentDNCar);
                mCardsHashMap.put(CARD_STATISTIC_MILEAGE,mileageStatisticsCard);
                break;
            case CARD_STATISTIC_MONEY:

                Log.e(LOG_TAG,"create card() - CARD_STATISTIC_MONEY");
                MoneyStatisticsCard moneyStatisticsCard = new MoneyStatisticsCard(mContext,inflater,mCurrentDNCar);
                mCardsHashMap.put(CARD_STATISTIC_MONEY,moneyStatisticsCard);
                break;
            case CARD_STATISTIC_FUEL_CONSUMPTION:

                Log.e(LOG_TAG,"create card() - CARD_STATISTIC_FUEL_CONSUMPTION");
                FuelConsumptionCard fuelConsumptionCard = new FuelConsumptionCard(mContext,inflater,mCurrentDNCar);
                mCardsHashMap.put(CARD_STATISTIC_FUEL_CONSUMPTION,fuelConsumptionCard);
                break;
            case CARD_EMPTY_LAYOUT:

                Log.e(LOG_TAG,"create card() - CARD_EMPTY_LAYOUT");

                BlankHolderCard blankHolderCard = new BlankHolderCard(inflater);
                mCardsHashMap.put(CARD_EMPTY_LAYOUT,blankHolderCard);

                break;
            case CARD_ADV_MOB:

                AdCard adCard = new AdCard(inflater);
                mCardsHashMap.put(CARD_ADV_MOB, adCard);

                break;
            case CARD_LAST_EVENT:
                Log.e(LOG_TAG,"create card() - CARD_LAST_EVENT");
                LastEventCard lastEventCard = new LastEventCard(mContext,inflater);
                mCardsHashMap.put(CARD_LAST_EVENT,lastEventCard);

                break;
            case CARD_MANUAL:
                Log.e(LOG_TAG,"create card() - CARD_EMPTY_LAYOUT");
                ManualCard manualCard = new ManualCard(mContext,inflater);
                mCardsHashMap.put(CARD_MANUAL,manualCard);
                break;

            case CARD_PROMO_FOR_ORDERS:

                PromoForOrdersCard promoForOrdersCard = new PromoForOrdersCard(mContext,inflater);
                mCardsHashMap.put(CARD_PROMO_FOR_ORDERS,promoForOrdersCard);
                break;
            case CARD_PROMO_FOR_DEALS:

                PromoForDealsCard promoForDealsCard = new PromoForDealsCard(mContext,inflater);
                mCardsHashMap.put(CARD_PROMO_FOR_DEALS,promoForDealsCard);
                break;

            case CARD_SPONSOR:

                Log.e(LOG_TAG,"create card() - CARD_SPONSOR");
                    SponsorCard sponsorCard = new SponsorCard(mContext,inflater);
                    mCardsHashMap.put(CARD_SPONSOR,sponsorCard);

                break;
            case CARD_ADD_LOYALTY_CARD:
                Log.e(LOG_TAG,"create card() - CARD_ADD_LOYALTY_CARD");
                CardLoyalty cardLoyalty = new CardLoyalty(mContext,inflater,mCurrentDNCar);
                mCardsHashMap.put(CARD_ADD_LOYALTY_CARD,cardLoyalty);

                break;
            default:

                return;
        }
    }
    /**
     * Forwards the resume callback only to the manual card, and only once it has been created.
     */
    public void onResume(){

        if (mCardsHashMap.get(CARD_MANUAL) != null ) {
            ((ManualCard)mCardsHashMap.get(CARD_MANUAL)).onResume();
        }

    }
    /**
     * Reloads mStatistics using the car id held by AppCore rather than mCurrentDNCar. The mileage,
     * money and fuel cards are refreshed with mCurrentDNCar. The final notifyDataSetChanged
     * rebinds every row, which can also create cards that were not built yet.
     */
    public void updateStatistics() {

        Log.e(LOG_TAG,"updateStatistic()");

        mStatistics = StatisticsManager.getInstance().getStatistics(AppCore.getInstance().getCurrentCarId());

        if (mCardsHashMap.get(CARD_SPEEDOMETER) != null ) {
            ((SpeedometerCard)mCardsHashMap.get(CARD_SPEEDOMETER)).updateStatistics();
        }

        if (mCardsHashMap.get(CARD_STATISTIC_MILEAGE) != null ) {
            ((MileageStatisticsCard)mCardsHashMap.get(CARD_STATISTIC_MILEAGE)).updateStatistics(mCurrentDNCar);
        }

        if (mCardsHashMap.get(CARD_STATISTIC_MONEY) != null ) {

            ((MoneyStatisticsCard)mCardsHashMap.get(CARD_STATISTIC_MONEY)).updateStatistics(mCurrentDNCar);
        }


        if (mCardsHashMap.get(CARD_STATISTIC_FUEL_CONSUMPTION) != null ) {

            ((FuelConsumptionCard)mCardsHashMap.get(CARD_STATISTIC_FUEL_CONSUMPTION)).updateStatistics(mCurrentDNCar);
        }

        if (mCardsHashMap.get(CARD_STATISTIC_PAGER) != null ) {

            ((StatisticPagerCard) mCardsHashMap.get(CARD_STATISTIC_PAGER)).updateStatistics();
        }


        // Rebinding re-attaches the same cached card views, so refreshed content appears without
        // building new cards.
        notifyDataSetChanged();
    }

    /**
     * Refreshes the lights and loyalty cards, then calls updateLastEventCard, which refreshes the
     * speedometer and last-event cards and calls updatedCurrentCar on the lights card a second
     * time.
     */
    public void updateCurrentCar() {

        Log.e(LOG_TAG,"updateCurrentCar()");
        if (mCardsHashMap.get(CARD_CAR_ACTIONS_LIGHTS_TAB) != null) {
            ((RegulationsLightsCard) mCardsHashMap.get(CARD_CAR_ACTIONS_LIGHTS_TAB)).updatedCurrentCar();
        }


        if (mCardsHashMap.get(CARD_ADD_LOYALTY_CARD) != null) {
            ((CardLoyalty) mCardsHashMap.get(CARD_ADD_LOYALTY_CARD)).updateContent();
        }

        updateLastEventCard();
    }

    public void updateLastEventCard() {

        Log.e(LOG_TAG,"updateLastEvent()");

        if (mCardsHashMap.get(CARD_SPEEDOMETER) != null) {
            ((SpeedometerCard) mCardsHashMap.get(CARD_SPEEDOMETER)).updateCar();
        }


        if (mCardsHashMap.get(CARD_LAST_EVENT) != null ) {
            ((LastEventCard)mCardsHashMap.get(CARD_LAST_EVENT)).updateContent();
        }

        if (mCardsHashMap.get(CARD_CAR_ACTIONS_LIGHTS_TAB) != null) {
            ((RegulationsLightsCard) mCardsHashMap.get(CARD_CAR_ACTIONS_LIGHTS_TAB)).updatedCurrentCar();
        }
    }

    public void updateNotificationsPager(DNCar mCurrentDNCar) {

        Log.e(LOG_TAG,"updateNotificationPager()");

        // The car is stored before the update, so a notification card created later by
        // createCardByKey also receives this car.
        this.mCurrentDNCar = mCurrentDNCar;

        if (mCardsHashMap.get(CARD_NOTIFICATIONS_PAGER) != null ) {

            ((NotificationPagerCard)mCardsHashMap.get(CARD_NOTIFICATIONS_PAGER)).updateContent(this.mCurrentDNCar);
        }
    }

    public void updateSponsor() {

        Log.e(LOG_TAG,"updateSponsor()");

        if (mCardsHashMap.get(CARD_SPONSOR) != null ) {

            ((SponsorCard)mCardsHashMap.get(CARD_SPONSOR)).updateContent();
        }
    }



    /**
     * The body is empty, so the numbered trace calls in onBindViewHolder produce no output.
     */
    private void loger(String msg){

    }

}
