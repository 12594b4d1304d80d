/*
 * Lists the notifications stored for the current car, filtered by a show mode taken from the
 * fragment arguments, and falls back to a splash view when there are none. updateContent rereads
 * the database and rebuilds the list on every resume and on each car_changed, sync_completed or
 * update_content action. An intent for NotificationActivity is prepared once and handed to each
 * new adapter, with its car extras refreshed at every update. A banner ad is shown only when the
 * IS_CAN_SHOW_ADS preference is true.
 */
package com.RalriNor.AndroidMobileClient.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriNor.AndroidMobileClient.NotificationActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.adapter.NotificationListAdapter;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNNotification;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class NotificationsListFragment extends BaseFragment {


    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    private NotificationListAdapter mNotificationListAdapter;
    /**
     * Replaced wholesale by each updateContent call, never appended to.
     */
    private ArrayList<DNNotification> mDNNotifications = new ArrayList<>();
    private View emptyView, footerView;
    private ViewGroup mContainer;
    /**
     * Global notification type passed to the database query; it defaults to 1, and 2 switches the
     * empty view to the order splash screen.
     */
    private int currentMode;
    /**
     * Built once and reused by every adapter; the car extras are rewritten in updateContent
     * because the current car can change.
     */
    private Intent intentForNotificationActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications_list, container, false);
        mContainer = (FrameLayout) rootView.findViewById(R.id.container);

        if (getArguments() != null)
            currentMode = getArguments().getInt("NOTIFICATIONS_SHOW_MODE", 1);
        else
            currentMode = 1;

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.notification_recycler_view);
        // Footer is inflated without a parent so it can be attached to the list later.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.footer_with_padding, null);

        if (currentMode == 2) {
            emptyView = inflater.inflate(R.layout.order_splash_screen, null, false);
            ((TextView) emptyView.findViewById(R.id.text_view)).setText(Html.fromHtml(getString(R.string.order_splash_screen)));
        }
        else
            emptyView = inflater.inflate(R.layout.notification_list_splash_screen, null, false);

        // The empty view is placed at index 0 of the container and starts hidden; updateContent
        // decides which of it and the list is shown.
        mContainer.addView(emptyView, 0);
        emptyView.setVisibility(View.GONE);

        intentForNotificationActivity = new Intent(getActivity(), NotificationActivity.class);
        intentForNotificationActivity.putExtra("car_id", AppCore.getInstance().getCurrentCarId());
        intentForNotificationActivity.putExtra("car_name", AppCore.getInstance().getCurrentCarName());
        intentForNotificationActivity.putExtra("user_id", AppCore.getInstance().getUserId());

        // Passes the same three action names that onReceivedAction switches on.
        initActionsIntentFilter("car_changed", "sync_completed", "update_content");

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareAd();
    }

    private void prepareAd() {

        // Returns early when the fragment has no view yet, since the ad view is found inside it.
        if (getView() == null)
            return;

        try {
            final AdView mAdView = (AdView) getView().findViewById(R.id.adView);
            // Ads stay hidden unless this preference is true; a missing value counts as false.
            boolean isCanShowAds = Preferences.getInstance(getActivity()).getBoolean("IS_CAN_SHOW_ADS", false);
            if (isCanShowAds) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

                mAdView.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        mAdView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        mAdView.setVisibility(View.GONE);
                        // Only a no-fill error triggers another load, and the same listener is
                        // reattached so each further no-fill retries again.
                        if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            mAdView.loadAd(adRequest);
                            mAdView.setAdListener(this);
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        mAdView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        mAdView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
                // The ad starts hidden and becomes visible only once onAdLoaded or onAdOpened
                // fires.
                mAdView.setVisibility(View.GONE);
            } else {
                mAdView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        updateContent();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onReceivedAction(Intent intent) {
        switch (intent.getAction()) {
            case "sync_completed":
            case "car_changed":
            case "update_content":
                updateContent();
                break;
        }
    }


    /**
     * Each call queries by the current car id and mode; a null or empty result hides the list and
     * shows the empty view, otherwise a new adapter and layout manager are built and the list
     * replaces the empty view.
     */
    private void updateContent() {
        DatabaseManager databaseManager = DatabaseManager.getInstance(getActivity());
        mDNNotifications = databaseManager.getAllNotificationByCarIdAndNotificationGlobalType(AppCore.getInstance().getCurrentCarId(), currentMode);
        if (mDNNotifications == null || mDNNotifications.size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            intentForNotificationActivity.putExtra("car_id", AppCore.getInstance().getCurrentCarId());
            intentForNotificationActivity.putExtra("car_name", AppCore.getInstance().getCurrentCarName());
            mNotificationListAdapter = new NotificationListAdapter(getActivity(), intentForNotificationActivity);
            mNotificationListAdapter.setDNNotifications(mDNNotifications);
            mLayoutManager = new LinearLayoutManager(getContext());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mRecyclerView.setAdapter(mNotificationListAdapter);
            emptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
