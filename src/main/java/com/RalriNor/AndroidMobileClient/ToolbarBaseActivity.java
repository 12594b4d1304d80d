/*
 * Base activity that other screens extend. onCreate takes the shared managers from the application
 * object, and subclasses then call helpers to set up the toolbar, decide and show ads, save events
 * and reminders, show a wait dialog and listen for app broadcasts. Saving writes to the local
 * database first, then either adds a request to the IQ manager when online or enqueues a
 * WorkManager job that waits for a network. Ad state lives in Preferences under IS_CAN_SHOW_ADS
 * and IS_ADS_OFF_BOUGHT: the billing check and initAdMob write it, and startAdMob reads it.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.extra.images.AvatarManager;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.network.iq.IQRequest;
import com.RalriNor.AndroidMobileClient.statistic.StatisticsManager;
import com.RalriNor.AndroidMobileClient.utils.AppRaterEngine;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.utils.workers.SyncWorker;
import com.RalriNor.AndroidMobileClient.utils.workers.UpdateRemindersJob;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONObject;

public class ToolbarBaseActivity
        extends AppCompatActivity {
    /**
     * Request code passed with the Play Services error dialog in checkPlayServices.
     */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Static, so one wait dialog is shared by every instance of this class and its subclasses; the
     * start methods do nothing while it is non-null.
     */
    private static ProgressDialog mDialog;

    private RalriNorApp mApplication;
    protected DatabaseManager mDatabaseManager;
    protected AvatarManager mAvatarManager;

    protected TextView mToolbarIndicator;
    protected Toolbar mToolbar;
    protected NetworkManager mNetworkManager;
    protected StatisticsManager mStatisticsManager;
    /**
     * Set by initAndStartActionsIntentBroadcastReceiver; onDestroy only unregisters the receiver
     * when this is true.
     */
    private boolean isActionFilterInitialized = false;

    // Actions
    protected BroadcastReceiver mIntentActionsReceiver;
    private IntentFilter mActionsIntentFilter;

    private IInAppBillingService mService;
    /**
     * Connection for the Play billing service bound by checkIsBoughtAdsOff; once connected it
     * reads the user's in-app purchases on a new thread so the binder call stays off the main
     * thread.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Asks for owned items of type inapp; the null continuation token reads
                        // the first page.
                        Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);

                        int response = ownedItems.getInt("RESPONSE_CODE");
                        // A response code of 0 means the query succeeded; any other code leaves
                        // the ad preferences untouched.
                        if (response == 0) {
                            ArrayList<String> ownedSkus =
                                    ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                            ArrayList<String> purchaseDataList =
                                    ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            ArrayList<String> signatureList =
                                    ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                            String continuationToken =
                                    ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                            String resp = new String();
                            // The three lists are parallel: index i of purchase data, signature
                            // and SKU describes the same purchase.
                            for (int i = 0; i < purchaseDataList.size(); ++i) {
                                String purchaseData = purchaseDataList.get(i);
                                String signature = signatureList.get(i);
                                String sku = ownedSkus.get(i);
                                // Owning ads_off turns ads off and records the purchase; the
                                // bought flag then stops initAdMob from recomputing
                                // IS_CAN_SHOW_ADS.
                                if (sku.equals("ads_off")) {
                                    Preferences.getInstance(ToolbarBaseActivity.this).set("IS_CAN_SHOW_ADS", false);
                                    Preferences.getInstance(ToolbarBaseActivity.this).set("IS_ADS_OFF_BOUGHT", true);
                                }
                                resp = resp + sku;
                            }
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("RESP", resp);
                            jsonObject.put("ALL", ownedItems.toString());
                        }
                    } catch (Exception ignored) {
                        // A remote failure or a missing list only prints the trace, and the stored
                        // ad flags keep their previous values.
                        ignored.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views inflated afterwards use it.
        setTheme(R.style.RalriNorAppTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_toolbar_base);
        mApplication = (RalriNorApp) getApplication();
        mNetworkManager = NetworkManager.getInstance();
        mDatabaseManager = mApplication.getDatabaseManager();
        mStatisticsManager = mApplication.getStatisticsManager();
        mAvatarManager = mApplication.getAvatarManager();
        if (isActionFilterInitialized) {
            registerActionsReceiver();
        }
    }
    /**
     * Binds to the Play Store billing service; the result arrives asynchronously in mServiceConn,
     * which updates the ad preferences.
     */
    protected void checkIsBoughtAdsOff (){
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Because the dialog is shared statically, it is only dismissed when its context leads
        // back to this activity, so a dialog started by another screen stays up.
        if (mDialog != null && isWaitDialogOwner()) {
            stopWaitDialog();
        }
        if (isActionFilterInitialized) {
            removeActionsReceiver();
        }
        super.onDestroy();
        // mService is only set once the connection comes up, so unbinding is skipped when
        // checkIsBoughtAdsOff was never called or the service has not connected yet.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    /**
     * Looks up the toolbar from activity_toolbar_base, hides its indicator text and makes it the
     * action bar; a missing view is caught and only logged.
     */
    protected void initToolbar() {
        try {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            mToolbarIndicator = (TextView) findViewById(R.id.toolbar_indicator);
            mToolbarIndicator.setVisibility(View.GONE);
            setSupportActionBar(mToolbar);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recomputes IS_CAN_SHOW_ADS from the profile unless ads_off was bought, in which case the
     * false value written by the billing check is kept.
     */
    protected void initAdMob(DNProfileUser mProfile) {
        try {
            if (!Preferences.getInstance(ToolbarBaseActivity.this).getBoolean("IS_ADS_OFF_BOUGHT", false)) {
                Preferences.getInstance(this).set("IS_CAN_SHOW_ADS", Utils.isCanShowADS(mProfile));
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }


    /**
     * With no stored flag the ad view is hidden, so initAdMob or the billing check has to run
     * first for ads to load.
     */
    protected void startAdMob() {
        try {
            AdView mAdView = (AdView) findViewById(R.id.adView);
            if (Preferences.getInstance(this).getBoolean("IS_CAN_SHOW_ADS", false)) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            } else {
                mAdView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showShortToast(Context ctx, String text) {
        Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Stores the event locally, then syncs it: online it goes to the IQ queue, offline a
     * WorkManager job waits for a network. isNewEvent true inserts a new row and assigns a new
     * local id, so it should only be used for events not yet saved.
     */
    protected void saveEvent(DNEvent event, boolean isNewEvent) {
        if (isNewEvent) {
            // The insert returns the local id, which the sync request, the job input and the job
            // tag below all depend on.
            event.setLocalId(mDatabaseManager.addEvent(event, false));
            AnalyticsManager.getInstance().sendEvent("Event", "Create", String.valueOf(event.getEventTypeId()));
        } else {
            mDatabaseManager.updateEvent(event);
            AnalyticsManager.getInstance().sendEvent("Event", "Update", String.valueOf(event.getEventTypeId()));
        }
        if (Utils.isOnline(this)) {
            AppCore.getInstance().getCurrentCar().updateCarRunAfterUpdates(mDatabaseManager);
            // A positive action id selects the update request; 0 or below selects create.
            if (event.getActionId() > 0) {
                mApplication.getIQManager().addRequest(IQRequest.getEventUpdateRequest(event.getLocalId()));
            } else {
                mApplication.getIQManager().addRequest(IQRequest.getEventCreateRequest(event.getLocalId()));
            }
            Preferences.getInstance(this).set("is_need_show_progress_bar", true);
        } else {
            int eventLocalId = event.getLocalId();
            Data input = new Data.Builder()
                    .putInt("EXTRA_LOCAL_EVENT_ID", eventLocalId)
                    .build();

            Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();

            // The job carries the local id both as input and as its tag, e.g. local id 42 gives
            // tag "42", and runs only once the device is connected.
            OneTimeWorkRequest eventWork =
                    new OneTimeWorkRequest.Builder(SyncWorker.class)
                            .setInputData(input)
                            .setConstraints(constraints)
                            .addTag(String.valueOf(eventLocalId))
                            .build();

            WorkManager.getInstance().enqueue(eventWork);
        }
        // Both the online and offline paths end by notifying the rater and broadcasting
        // event_update.
        AppRaterEngine.onSyncEntityUpdate(this);
        AppIntentEventsManager.sendIntent("event_update");
    }

    /**
     * Same local-first flow as saveEvent, but without analytics or the event_update broadcast.
     */
    protected void saveReminder(DNReminder reminder, boolean isNewReminder) {
        if (isNewReminder) {
            reminder.setLocalId(mDatabaseManager.addReminder(reminder));
        } else {
            mDatabaseManager.updateReminder(reminder);
        }

        if (Utils.isOnline(this)) {
            // A positive reminder id selects the update request; 0 or below selects create.
            if (reminder.getReminderId() > 0) {
                mApplication.getIQManager().addRequest(IQRequest.getReminderUpdateRequest(reminder.getLocalId()));
            } else {
                mApplication.getIQManager().addRequest(IQRequest.getReminderCreateRequest(reminder.getLocalId()));
            }
        } else {
            // Reminders for a local car get no offline sync at all; others start the sync worker
            // and queue an UpdateRemindersJob keyed by the reminder's local id.
            if (!reminder.isForLocalCar()) {
                SyncWorker.startWorker(null);
                // Queues the reminder's create or update once a network is back.
                WorkManager.getInstance().enqueue(new OneTimeWorkRequest.Builder(UpdateRemindersJob.class)
                        .setInputData(new Data.Builder().putInt(Constants.EXTRA_REMINDER_LOCAL_ID, reminder.getLocalId()).build())
                        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .build());
            }
        }
        AppRaterEngine.onSyncEntityUpdate(this);
    }

    /**
     * Looks up pending requests by local id, so the event must already have been saved and given
     * one.
     */
    protected boolean isExistEventInIQueue(DNEvent event) {
        return mApplication.getIQManager().isExistEventByLocalId(event.getLocalId());
    }

    protected boolean isExistReminderInIQueue(DNReminder reminder) {
        return mApplication.getIQManager().isExistReminderByLocalId(reminder.getLocalId());
    }

    /**
     * Returns true only when Play Services is usable; a recoverable error shows the resolution
     * dialog, an unrecoverable one finishes the activity, and both return false.
     */
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Does nothing while any wait dialog exists; if show() throws, the field is reset so a later
     * call can try again.
     */
    protected void startWaitDialog(Context context) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(context, ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage(getResources().getString(R.string.loading));
            mDialog.setCancelable(false);
            try {
                mDialog.show();
            } catch(Exception e) {
                e.printStackTrace();
                mDialog = null;
            }
        }
    }

    /**
     * Uses this activity as the dialog's context, so isWaitDialogOwner matches it in onDestroy.
     */
    protected void startWaitDialog(String message) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage(message);
            mDialog.setCancelable(false);
            mDialog.show();
        }
    }

    /**
     * A null message falls back to the loading string; any failure is reported to Crashlytics and
     * clears the field so the next call can build a new dialog.
     */
    protected void startWaitDialog(Context context, String message) {
        try {
            if (mDialog == null) {
                mDialog = new ProgressDialog(context, ProgressDialog.STYLE_SPINNER);
                if (message != null) {
                    mDialog.setMessage(message);
                } else {
                    mDialog.setMessage(getResources().getString(R.string.loading));
                }
                mDialog.setCancelable(false);
                mDialog.show();
            }
        } catch (IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            mDialog = null;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            mDialog = null;
        }
    }

    /**
     * Dismiss errors are swallowed and the field is always cleared, so the next start call creates
     * a fresh dialog.
     */
    protected void stopWaitDialog() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
            }
            mDialog = null;
        }
    }

    /**
     * Walks from the dialog's context through each base context: true once it reaches this
     * activity, false at the first context that is not a ContextWrapper. A dialog built on a
     * wrapper around this activity still counts as owned.
     */
    private boolean isWaitDialogOwner() {
        Context ctx = mDialog.getContext();
        while (ctx instanceof ContextWrapper) {
            if (ctx == this) {
                return true;
            }
            ctx = ((ContextWrapper) ctx).getBaseContext();
        }
        return false;
    }

    /**
     * Non-cancelable error dialog whose only button closes this activity.
     */
    protected void showDialogForReLogin() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(R.string.error)
                    .setMessage(R.string.error_sync)
                    .setCancelable(false)
                    .setNegativeButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ToolbarBaseActivity.this.finish();
                                    dialog.cancel();
                                }
                            });

            AlertDialog alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the filter, wraps onReceivedAction in a receiver and registers it through
     * AppIntentEventsManager; the flag set here makes onDestroy unregister it.
     */
    protected void initAndStartActionsIntentBroadcastReceiver(IntentFilter actionsFilter) {
        isActionFilterInitialized = true;
        mActionsIntentFilter = actionsFilter;

        mIntentActionsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                onReceivedAction(intent);
            }
        };

        registerActionsReceiver();
    }

    /**
     * Sends car_updated and car_deleted to the hooks below and ignores other actions; subclasses
     * can override this for more actions. A broadcast with no action throws NullPointerException
     * at the switch.
     */
    protected void onReceivedAction(Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "car_updated":
                onCarUpdated(intent);
                break;
            case "car_deleted":
                onCarDeleted(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Empty hooks; subclasses override the ones they need.
     */
    protected void onCarUpdated(Intent intent) {
    }

    protected void onCarDeleted(Intent intent) {
    }

    /**
     * Registration errors are logged and not rethrown, so the calling lifecycle method carries on.
     */
    private void registerActionsReceiver() {
        try {
            AppIntentEventsManager.registerActionsIntentBroadcastReceiver(mIntentActionsReceiver, mActionsIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeActionsReceiver() {
        try {
            AppIntentEventsManager.unregisterActionsIntentBroadcastReceiver(mIntentActionsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
