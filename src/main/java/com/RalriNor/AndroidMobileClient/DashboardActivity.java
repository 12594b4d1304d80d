/*
 * Runs the main screen: a navigation drawer, a car selector in the toolbar, two floating action
 * menus and a content container whose fragment showScreen swaps. When AppCore has no user, or the
 * first-sync flag is set, it locks the UI and runs a one-time sync through NetworkManager. It then
 * writes the response to the database on a background task and rebuilds the content. Otherwise it
 * restores or opens the home screen and schedules a background sync service. Car, sync and
 * statistics broadcasts reach onReceivedAction, and most UI steps are posted as delayed
 * updaterUIHandler messages whose delays set their order.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.RalriNor.AndroidMobileClient.adapter.ActionBarAdapter;
import com.RalriNor.AndroidMobileClient.adapter.NavDrawerAdapter;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.core.HomeWatcher;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.extra.SponsorManager;
import com.RalriNor.AndroidMobileClient.extra.StaticSyncManager;
import com.RalriNor.AndroidMobileClient.fragments.FirstSyncSplashFragment;
import com.RalriNor.AndroidMobileClient.fragments.GarageFragment;
import com.RalriNor.AndroidMobileClient.fragments.HomeFragment;
import com.RalriNor.AndroidMobileClient.fragments.NoCarsScreenFragment;
import com.RalriNor.AndroidMobileClient.fragments.NotificationsPageFragment;
import com.RalriNor.AndroidMobileClient.fragments.RefDashboardFragment;
import com.RalriNor.AndroidMobileClient.fragments.RemindersFragment;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.models.common.DNQuickStatistic;
import com.RalriNor.AndroidMobileClient.models.promotion.DNPromotionManager;
import com.RalriNor.AndroidMobileClient.models.ui.DNNavDrawerItem;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.statistic.StatisticsManager;
import com.RalriNor.AndroidMobileClient.utils.AppRaterEngine;
import com.RalriNor.AndroidMobileClient.utils.L;
import com.RalriNor.AndroidMobileClient.utils.PermissionUtils;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.view.widget.material.FloatingActionsMenu;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.ArrayList;

import org.json.JSONObject;

public class DashboardActivity extends ToolbarBaseActivity implements
        OnClickListener, ActionBar.OnNavigationListener {

    /* *
     * Constants
     */
    private static final int UPDATE_ACTION_BAR = 1;
    /**
     * Message ids for updaterUIHandler. Each id has exactly one case in handleMessage, and the
     * switch has no default, so a new id needs its own case there or its messages are dropped
     * without any effect.
     */
    private static final int START_SYNC = 2;
    private static final int STOP_WAIT_DIALOG = 3;
    private static final int START_WAIT_DIALOG = 4;
    private static final int SHOW_ERROR_DIALOG = 5;
    private static final int SHOW_SPONSOR_SCREEN = 6;
    private static final int SHOW_SPONSOR_LAYOUT = 7;
    private static final int HIDE_SPONSOR_LAYOUT = 8;
    private static final int HIDE_SYNC_STATUS_PROGRESS_BAR = 9;
    private static final int SHOW_SYNC_STATUS_PROGRESS_BAR = 10;
    private static final int START_SYNC_IN_BACKGROUND = 11;
    private static final int UPDATE_CONTENT_AFTER_FIRST_SYNC = 12;
    private static final int UPDATE_CONTENT_AFTER_SYNC = 13;
    private static final int START_REMINDERS_SERVICE = 14;
    private static final int SHOW_FAST_STATISTIC_DIALOG = 15;
    private static final int CHECK_IS_ANONIM = 16;
    private static final int UPDATE_TOOLBAR_INDICATOR = 17;
    private static final int UNLOCK_SCREEN_ROTATION = 18;
    /**
     * Request code used when the drawer header opens the profile screen; onActivityResult reacts
     * only to this code combined with RESULT_OK.
     */
    private static final int REQUEST_CODE_EDIT_PROFILE = 1285;

    /* *
     * Screen keys
     */
    private static final int SCREEN_HOME = 0;
    /**
     * Screen keys for showScreen. Keys 0 to 5 follow the order of the six items added in
     * initDrawerElements, and SlideMenuClickListener turns a clicked row into a key by subtracting
     * one. Keys above SCREEN_ABOUT have no drawer item of their own.
     */
    private static final int SCREEN_REMINDERS = 1;
    private static final int SCREEN_GARAGE = 2;
    private static final int SCREEN_MAP = 3;
    private static final int SCREEN_SETTINGS = 4;
    private static final int SCREEN_ABOUT = 5;
    private static final int SCREEN_NO_CAR = 6;
    private static final int SCREEN_FIRST_SYNC = 7;

    /* *
     * Statements for first sync from server
     */
    private boolean isCanShowHomeScreen = false;
    /**
     * True from the start of startFirstSync until UpdateDatabaseAfterSync finds a stored profile;
     * while it is true onBackPressed returns at once. No failure path in this class resets it.
     */
    private boolean isSyncing = false;

    /* *
     * Widgets
     */
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private NavDrawerAdapter slideMenuLayoutAdapter;
    private RelativeLayout mSponsorMenuLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ActionBarAdapter actionBarAdapter;
    private ProgressBar syncStatusProgressBar;
    private View mMenuButtonsLayout;

    /**
     * Both menus share menuToggleListener. The events menu starts visible and the economies menu
     * starts hidden; autoTreatVisibilityForFABS and treatVisibilityForFABS switch them as the
     * shown screen or page changes.
     */
    private FloatingActionsMenu floatActionsMenu;
    private FloatingActionsMenu floatEconomiesMenu;
    private FloatingActionsMenu.OnMenuToggleListener menuToggleListener;

    /**
     * Layout in Sponsor Ads Settings
     */
    private ImageView imageViewSponsorLogo;
    /**
     * Small sponsor logo, fetched by the first showSponsorLayout call that gets a non-null bitmap
     * and reused after that; while SponsorManager returns null, each opening of the overlay asks
     * again.
     */
    private Bitmap sponsorLogo;

    /**
     * Home button watcher
     */
    private HomeWatcher mHomeWatcher;

    /**
     * GCM Settings
     */
    private String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Flags and statements
     */
    private boolean isNeedHideCarsSpinnerInToolBar = false;

    /**
     * Data Variables
     */
    private Fragment mCurrFragment;
    /**
     * Set together by finishIQRequest. showSnackBarForFastStatistics shows nothing unless both are
     * non-null, and its action button launches this stored intent.
     */
    private Intent mIntentForFastStatisticsActivity;
    private DNQuickStatistic mDNQuickStatistic;
    private ArrayList<DNNavDrawerItem> DNNavDrawerItems;
    private String[] navMenuTitles;
    /**
     * Built in setUpdaterUIHandler on the main thread, so its messages and posted runnables run on
     * the UI thread. It must exist before onCreate posts its first message.
     */
    private Handler updaterUIHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.e("DASHBOARD ACTIVITY", "ON CREATE");

        super.onCreate(savedInstanceState);

        // applyAuthHash runs before any request this activity starts, including the first-sync
        // request posted below.
        NetworkManager.getInstance().applyAuthHash();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_dashboard);
        initToolbar();
        getSupportActionBar().setElevation(0.0f);

        // A missing user in AppCore forces the first-sync path, so the sync runs again even if an
        // earlier launch already cleared the flag.
        if (AppCore.getInstance().getUser() == null)
            Preferences.getInstance(this).set("is_first_sync", true);

        // initDashboardActivity binds the views, adapters and FAB menus that the handler cases and
        // every branch below use, so it must run before the handler starts receiving messages.
        initDashboardActivity();
        setUpdaterUIHandler();

        if (Preferences.getInstance(this).getBooleanValueByKey("is_first_sync")) {

            // First sync: drawer locked closed, action bar and both FAB menus hidden.
            // updateContentAfterFirstSync unlocks this when the synced user has cars; otherwise
            // the no-car screen keeps the UI locked.
            lockUI();

            // The flag is cleared before the connectivity check. An offline launch ended through
            // the dialog below therefore takes the normal path next time, unless AppCore still has
            // no user.
            Preferences.getInstance(this).set("is_first_sync", false);

            // Offline first launch: a dialog that cannot be cancelled, whose only button finishes
            // the activity. The return skips everything after it in onCreate, including reminders,
            // Crashlytics setup and registration of the broadcast receiver.
            if (!Utils.isOnline(this)) {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

                dialogBuilder.setTitle(R.string.attention)
                        .setMessage(R.string.alert_no_internet_conn_message)
                        .setCancelable(false);

                dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });

                AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.setCancelable(false);
                alertDialog.show();

                return;
            }

            // Posted rather than called, so startFirstSync runs after onCreate has returned and
            // the splash fragment replaces the content from a handler message.
            updaterUIHandler.sendEmptyMessageDelayed(START_SYNC, 50);
        } else {
            // Only a fresh start schedules the background sync (4000 ms) and the anonymous-account
            // check (2750 ms). A recreated activity skips both and looks up the fragment under the
            // tag saved in onSaveInstanceState, which is the fragment's simple class name.
            if (savedInstanceState == null) {
                updaterUIHandler.sendEmptyMessageDelayed(START_SYNC_IN_BACKGROUND, 4000);
                updaterUIHandler.sendEmptyMessageDelayed(CHECK_IS_ANONIM, 2750);
            } else {
                // If no fragment carries the saved tag, mCurrFragment stays null and startContent
                // opens the home screen.
                mCurrFragment = getSupportFragmentManager().findFragmentByTag(savedInstanceState.getString("fragment tag"));
            }

            // startContent either opens home (mCurrFragment null) or only recomputes FAB
            // visibility for the restored fragment.
            startContent();

            // Push and reminder extras are read only on this non-first-sync path; a launch that
            // triggers the first sync ignores them.
            checkIsFromPush();
            updaterUIHandler.sendEmptyMessageDelayed(SHOW_SPONSOR_SCREEN, 250);
        }

        setCrashlyticsUserValues();
        AppRaterEngine.start(this);

        // The reminders service starts 3.5 s after onCreate on both paths, but not after the
        // offline first-launch return.
        updaterUIHandler.sendEmptyMessageDelayed(START_REMINDERS_SERVICE, 3500);

        // Only the actions listed here reach onReceivedAction; a new action needs to be added both
        // to this filter and to the switch there.
        initAndStartActionsIntentBroadcastReceiver(
                AppIntentEventsManager.getIntentFilter(
                        "car_changed",
                        "car_added",
                        "car_updated",
                        "car_deleted",
                        "sync_completed",
                        "sync_failed",
                        "sync_started",
                        "start_sync_statistics",
                        "statistics_sync_completed",
                        "statistics_sync_failed",
                        "finish_iq_request",
                        "avater_downloaded",
                        "update_content"
                ));
    }

    @Override
    protected void onReceivedAction(Intent intent) {
        // Everything is inside one try block. A null action makes the String switch throw
        // NullPointerException, which is caught and printed, and so is an exception thrown by any
        // of the handlers.
        try {
            switch (intent.getAction()) {
                case "car_changed":
                    onChangedCar();
                    break;
                case "car_added":
                    onAddedCar();
                    break;
                case "car_updated":
                    onUpdatedCar();
                    break;
                case "car_deleted":
                    onDeletedCar();
                    break;
                case "sync_started":
                    onStartedSync();
                    break;
                case "sync_failed":
                    onSyncFailed();
                    break;
                case "sync_completed":
                    onSyncCompleted();
                    // After the content update, the drawer list is redrawn so its items reflect
                    // the synced data; "avater_downloaded" redraws it the same way.
                    slideMenuLayoutAdapter.notifyDataSetChanged();
                    break;
                case "avater_downloaded":
                    slideMenuLayoutAdapter.notifyDataSetChanged();
                    break;
                case "finish_iq_request":
                    finishIQRequest(intent);
                    break;
                case "start_sync_statistics":
                    updaterUIHandler.sendEmptyMessage(SHOW_SYNC_STATUS_PROGRESS_BAR);
                    break;
                case "statistics_sync_completed":
                    hideSyncProgressBar();
                    break;
                case "statistics_sync_failed":
                    hideSyncProgressBar();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a car switch, the events menu follows the new current car (hidden if it is archived),
     * and the unread badge is recounted for that car 500 ms later.
     */
    private void onChangedCar() {
        autoTreatVisibilityForFABS();
        updaterUIHandler.sendEmptyMessageDelayed(UPDATE_TOOLBAR_INDICATOR, 500);
    }

    private void onAddedCar() {
        // Leaving the no-car screen needs the drawer unlocked and the action bar shown by hand,
        // like unlockUI, before switching to home. On any other screen the content stays and only
        // the toolbar spinner is rebuilt and reselected.
        if (mCurrFragment instanceof NoCarsScreenFragment) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().show();

            showScreen(SCREEN_HOME);
        }

        updateActionBar();
        setCurrentCarInToolbarSpinner();
    }

    private void onUpdatedCar() {
        updateCarsInToolBarAdapter();
        autoTreatVisibilityForFABS();
    }

    private void onDeletedCar() {
        updateCarsInToolBarAdapter();

        // When the last car is gone, the no-car screen is shown, which locks the UI unless the
        // first-sync flag is set.
        if (AppCore.getInstance().isUserHasCars())
            setCurrentCarInToolbarSpinner();
        else showScreen(SCREEN_NO_CAR);
    }

    /**
     * Finds the adapter row holding the current car id, so the toolbar selector shows the current
     * car after its list was rebuilt.
     */
    private void setCurrentCarInToolbarSpinner() {
        int itemPosition = Utils.getPositionInSpinnerCarItemsByCarId(
                actionBarAdapter.getDNCars(), AppCore.getInstance().getCurrentCarId()
        );
        getSupportActionBar().setSelectedNavigationItem(itemPosition);
    }

    /**
     * Only refreshes the adapter's data and current id; unlike updateActionBar it neither changes
     * the navigation mode nor reattaches the list callbacks.
     */
    private void updateCarsInToolBarAdapter() {
        actionBarAdapter.setCurrentCardId(AppCore.getInstance().getCurrentCarId());
        actionBarAdapter.setDNCars(AppCore.getInstance().getUserCars());
        actionBarAdapter.notifyDataSetChanged();
    }

    /**
     * Counts fresh starts of an anonymous account in the database properties "COUNT_OF_USE_ANONIM"
     * and offers registration every fifth time. Nothing happens when "IS_ANONIM" is not "yes".
     */
    private void checkIsAnonim() {
        String isAnonim = mDatabaseManager.getProperty("IS_ANONIM");
        if (isAnonim.equals("yes")) {
            int countOfUseAnonim;
            String countOfUseAnonimStr = mDatabaseManager.getProperty("COUNT_OF_USE_ANONIM");
            if (!countOfUseAnonimStr.isEmpty()) {
                try {
                    countOfUseAnonim = Integer.parseInt(countOfUseAnonimStr);
                } catch (Exception e) {
                    // An unreadable stored count is reset to 1 and saved; flow then reaches the
                    // increment branch below, which saves 2.
                    countOfUseAnonim = 1;
                    mDatabaseManager.setProperty("COUNT_OF_USE_ANONIM", String.valueOf(countOfUseAnonim));
                }
                // Trace: an empty count is stored as 1, and later starts raise it to 2, 3, 4 and
                // 5. The start that reads 5 while online shows the dialog and stores 1 again.
                // Offline starts keep incrementing, so the dialog appears at the first online
                // start with a count of 5 or more.
                if (countOfUseAnonim >= 5 && Utils.isOnline(this)) {
                    androidx.appcompat.app.AlertDialog.Builder builder =
                            new androidx.appcompat.app.AlertDialog.Builder(this, R.style.DnDialogTheme);
                    builder.setIcon(R.drawable.mat_register_anonim_ic)
                            .setTitle(getString(R.string.anonim_dialog_title))
                            .setMessage(getString(R.string.anonim_dialog_message))
                            .setCancelable(false)
                            .setNegativeButton(getString(R.string.yes_s),
                                    new DialogInterface.OnClickListener() {
                                        // "Yes" opens AnonimRegisterActivity and "Later" only
                                        // closes the dialog; either way the counter was already
                                        // reset to 1 when the dialog was shown.
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            final Intent intent = new Intent(DashboardActivity.this, AnonimRegisterActivity.class);
                                            startActivity(intent);
                                            dialog.cancel();
                                        }
                                    })
                            .setNeutralButton(getString(R.string.later_s), new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            }
                            );
                    final androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();
                    mDatabaseManager.setProperty("COUNT_OF_USE_ANONIM", String.valueOf(1));
                } else {
                    ++countOfUseAnonim;
                    mDatabaseManager.setProperty("COUNT_OF_USE_ANONIM", String.valueOf(countOfUseAnonim));
                }
            } else {
                mDatabaseManager.setProperty("COUNT_OF_USE_ANONIM", "1");
            }
        }
    }

    /**
     * Starts ReminderOfflinePushService with start type 0, the value sent from this screen.
     */
    private void startRemindersService() {
        Intent intentStartReminderService = new Intent(DashboardActivity.this, ReminderOfflinePushService.class);
        intentStartReminderService.putExtra("type_of_start_reminder_offline_push_service", 0);
        startService(intentStartReminderService);
    }

    /**
     * Tags crash reports with the user id from AppCore, or with the "user_id" database property
     * when no user is loaded. Any exception is swallowed so this step cannot stop onCreate.
     */
    private void setCrashlyticsUserValues() {

        DNProfileUser user = AppCore.getInstance().getUser();

        try {

            if (user == null)
                FirebaseCrashlytics.getInstance().setUserId(DatabaseManager.getInstance(this).getProperty("user_id"));
            else
                FirebaseCrashlytics.getInstance().setUserId(AppCore.getInstance().getUser().getUserId() + "");

        } catch (Exception e) { }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful profile edit schedules a background sync after 4 s and redraws the drawer
        // right away.
        if (requestCode == REQUEST_CODE_EDIT_PROFILE && resultCode == RESULT_OK) {
            updaterUIHandler.sendEmptyMessageDelayed(START_SYNC_IN_BACKGROUND, 4000);
            slideMenuLayoutAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes launches that came from a notification. Extras that are missing read as 0, so a
     * normal launch matches no branch that acts.
     */
    private void checkIsFromPush() {

        int reminderNotificationMode = getIntent().getIntExtra("reminder_notification_mode", 0);

        // Mode 10 opens the single local reminder in NotificationActivity when its id is positive;
        // an id of 0 does nothing.
        if (reminderNotificationMode == 10) {
            int localNotificationId = getIntent().getIntExtra("local_notification_id", 0);

            if (localNotificationId > 0) {
                Intent intent = new Intent(DashboardActivity.this,
                        NotificationActivity.class);
                intent.putExtra("local_notification_id", localNotificationId);
                intent.putExtra("car_name", AppCore.getInstance().getCurrentCarName());
                intent.putExtra("user_id", AppCore.getInstance().getUserId());
                intent.putExtra("car_id", AppCore.getInstance().getCurrentCarId());
                intent.putExtra("is_from_push", true);
                DashboardActivity.this.startActivity(intent);
            }
        } else if (reminderNotificationMode == 11) {
            // Mode 11 opens the notifications page on tab 0.
            showFragmentInNotificationPageByNumber(0);
        } else {
            // Without a reminder mode, push_type 1 opens the notification with a positive
            // internal_id, or notifications tab 1 without one. push_type 2 opens StockActivity
            // with the id, or home page 1 without one.
            int pushType = getIntent().getIntExtra("push_type", 0);
            int internalId = getIntent().getIntExtra("internal_id", 0);

            if (pushType == 1) {

                if (internalId > 0) {
                    Intent intent = new Intent(DashboardActivity.this,
                            NotificationActivity.class);
                    intent.putExtra("notification_id", internalId);
                    intent.putExtra("car_name", AppCore.getInstance().getCurrentCarName());
                    intent.putExtra("user_id", AppCore.getInstance().getUserId());
                    intent.putExtra("car_id", AppCore.getInstance().getCurrentCarId());
                    intent.putExtra("is_from_push", true);
                    DashboardActivity.this.startActivity(intent);
                } else {
                    showFragmentInNotificationPageByNumber(1);
                }
            } else if (pushType == 2) {
                if (internalId > 0) {
                    final Intent intent = new Intent(DashboardActivity.this, StockActivity.class);
                    intent.putExtra("internal_id", internalId);
                    intent.putExtra("is_from_push", true);
                    DashboardActivity.this.startActivity(intent);
                } else {
                    showScreen(SCREEN_HOME, 1);
                }
            }
        }
    }

    /**
     * Init all variables
     */

    private void initDashboardActivity() {
        // The toolbar adapter is created here but attached as the list-navigation source only in
        // updateActionBar.
        getSupportActionBar().setElevation(0.0f);
        actionBarAdapter = new ActionBarAdapter(this, R.layout.dashboard_actionbar_spinner_item);
        actionBarAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Init FAB menu
        mMenuButtonsLayout = findViewById(R.id.menu_buttons_layout);

        // Must be built before initEventsFAB and initEconomiesFAB attach it. It ignores is_opened
        // and checks whichever menu is visible: if that menu is now closed, HIDE_SPONSOR_LAYOUT
        // runs 100 ms later to remove the overlay shown when it opened.
        menuToggleListener = new FloatingActionsMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean is_opened) {
                if (floatActionsMenu.getVisibility() == View.VISIBLE) {
                    if (!floatActionsMenu.isOpened())
                        updaterUIHandler.sendEmptyMessageDelayed(HIDE_SPONSOR_LAYOUT, 100);
                } else {
                    if (!floatEconomiesMenu.isOpened())
                        updaterUIHandler.sendEmptyMessageDelayed(HIDE_SPONSOR_LAYOUT, 100);
                }
            }
        };

        initEventsFAB();
        initEconomiesFAB();

        mSponsorMenuLayout = (RelativeLayout) findViewById(R.id.dashboard_menu_layout);
        // Tapping the dimmed sponsor overlay closes both menus without animation.
        mSponsorMenuLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                floatActionsMenu.close(false);
                floatEconomiesMenu.close(false);
            }
        });

        syncStatusProgressBar = (ProgressBar) findViewById(R.id.sync_status_progress_bar);

        // Initialize slide menu items
        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // List view
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        // The drawer items must be filled before NavDrawerAdapter is built over this list.
        DNNavDrawerItems = new ArrayList<>();
        initDrawerElements();

        slideMenuLayoutAdapter = new NavDrawerAdapter(this, DNNavDrawerItems);
        // A header tap opens ProfileActivity for a result (see HeaderListener).
        slideMenuLayoutAdapter.setHeaderClickListener(new HeaderListener());
        mDrawerList.setAdapter(slideMenuLayoutAdapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Set drawer toggle
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.back, R.string.back) {

            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                if (isOpenFABMenu())
                    closeFABMenus();
            }

            @Override
            public void onDrawerClosed(View view) {

            }
        };

        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Initialize sponsor ads in slide menu
        imageViewSponsorLogo = (ImageView) findViewById(R.id.dashboard_menu_dark_sponsor);

        // Pressing Home marks IS_HOME_BUTTON_CLICK, which onResume consumes to start a sync in
        // mode 1, and clears is_dashboard_activity_open. Watching runs only between onStart and
        // onStop.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            public void onHomePressed() {
                Preferences.getInstance(DashboardActivity.this).set("IS_HOME_BUTTON_CLICK", true);
                Preferences.getInstance(DashboardActivity.this).set("is_dashboard_activity_open", false);
            }

            public void onHomeLongPressed() {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Menus close without animation when the activity pauses, so they are closed when it comes
        // back.
        floatActionsMenu.close(false);
        floatEconomiesMenu.close(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        super.onSaveInstanceState(outState);
        // Stores the tag of the fragment in the content container; showScreen sets that tag to the
        // fragment's simple class name. With no fragment there, the exception is ignored and
        // onCreate finds no tag.
        try {
            outState.putString("fragment tag", getSupportFragmentManager().findFragmentById(R.id.main_content_container)
                    .getTag());
        } catch (Exception e) {
        }
    }

    /**
     * Init GCM
     */
    private String regId;

    /**
     * Fetches the Firebase instance token and stores it only when it differs from the saved
     * registration id. Nothing is fetched when checkPlayServices fails.
     */
    private void checkAndRegisterInGCM() {
        if (checkPlayServices()) {

            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (task.isSuccessful()) {

                                if (task.getResult() != null) {

                                    final String newToken = task.getResult().getToken();

                                    // getRegistrationId returns an empty string when no id is
                                    // stored or the stored app version differs. Example: stored
                                    // version 12 and current version 13 give "", which differs
                                    // from any token, so the token is stored again with version
                                    // 13.
                                    regId = getRegistrationId(DashboardActivity.this);

                                    Log.d(DashboardActivity.this.getClass().getSimpleName(),
                                            "Token received, changed -> " + !regId.equals(newToken));

                                    if (!regId.equals(newToken)) {

                                        regId = newToken;
                                        storeRegistrationId(DashboardActivity.this, regId);
                                    }
                                } else new Throwable("Firebase token result is null").printStackTrace();
                            } else
                                new Throwable("Get firebase token error").printStackTrace();
                        }
                    });

        } else
            Log.i("DASHBOARD_ACTIVITY", "No valid Google Play Services APK found");
    }

    /**
     * Start Sync in service backGround
     */
    private void startSyncInServiceBackground() {
        // Offline, nothing is started and nothing is scheduled for later.
        if (Utils.isOnline(this))
            startService(new Intent(DashboardActivity.this, BackgroundSyncService.class));
    }

    /**
     * SnackBar called after close statistic period of iq service
     */
    private void showSnackBarForFastStatistics() {

        // Both values come from finishIQRequest; without them this message does nothing.
        if (mIntentForFastStatisticsActivity != null && mDNQuickStatistic != null) {
            final Snackbar snackbar = Snackbar.make(mDrawerLayout, R.string.event_saved, Snackbar.LENGTH_SHORT);
            // The explicit 4500 ms duration replaces the LENGTH_SHORT given to make.
            snackbar.setDuration(4500);

            snackbar.setTextColor(ContextCompat.getColor(this, R.color.yellow_little_profile_circle));
            snackbar.setAction(R.string.statistics_updated, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(mIntentForFastStatisticsActivity);
                }
            });
            snackbar.show();
        }
    }

    /**
     * Show sponsor splash screen if a big sponsor image is available
     */
    private void tryShowSponsorScreen() {
        // Only a sponsor bitmap of type 0 in the "_big" size opens the full-screen ad activity;
        // with none, nothing is shown.
        Bitmap sponsorBitmap = SponsorManager.getInstance(this).getSponsorBitmapByTypeAndSize(
                0, "_big");
        if (sponsorBitmap != null) {
            final Intent intent = new Intent(DashboardActivity.this, SplashAdsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
    }

    /* *
     * First sync without user
     */
    private void startFirstSync() {
        // isSyncing blocks Back for the whole first sync. Locking the orientation keeps a rotation
        // from recreating the activity while the request is pending. UNLOCK_SCREEN_ROTATION,
        // onSyncFailed and updateContentAfterSync release it.
        isSyncing = true;

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

        // Open loading screen
        showScreen(SCREEN_FIRST_SYNC);
        // initManager is called here and again after a successful response or a permission result.
        DNPromotionManager.getInstance().initManager();

        // Get sync data
        NetworkManager.getInstance().getSyncData(new NetworkHandler() {

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A null response counts as a failure: error dialog, whose OK finishes the
                // activity, plus AppCore's failure callback.
                if (response == null) {
                    updaterUIHandler.sendEmptyMessage(SHOW_ERROR_DIALOG);
                    AppCore.getInstance().onSyncFailed();

                    return;
                }

                // User updating his information
                new UpdateDatabaseAfterSync()
                        .execute(response);
                // With location permission, the promotion manager is initialised again. Otherwise
                // permission is requested, and onRequestPermissionsResult initialises it whatever
                // the user answers.
                if (PermissionUtils.hasLocationPermission(DashboardActivity.this)) {
                    DNPromotionManager.getInstance().initManager();
                } else PermissionUtils.askLocationPermission(DashboardActivity.this);
            }

            @Override
            public void onError(int statusCode, String errorMessage) {
                syncStatusProgressBar.setVisibility(View.GONE);
                updaterUIHandler.sendEmptyMessage(HIDE_SYNC_STATUS_PROGRESS_BAR);

                // After a network error, the first-sync content update is still posted when a user
                // is loaded. Without a user, the error dialog is shown instead.
                if (AppCore.getInstance().getUser() != null)
                    updaterUIHandler.sendEmptyMessage(UPDATE_CONTENT_AFTER_FIRST_SYNC);
                else updaterUIHandler.sendEmptyMessage(SHOW_ERROR_DIALOG);

                AppCore.getInstance().onSyncFailed();
                new Throwable(errorMessage).printStackTrace();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs for every permission request code and result, granted or not.
        DNPromotionManager.getInstance().initManager();
    }

    /**
     * Show error first synchronization dialog
     */
    private void showErrorSyncDialog() {
        // The dialog cannot be cancelled; its only button finishes the activity, ending an
        // unusable first launch.
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        dialogBuilder.setTitle(R.string.alert_error_synchronized_title)
                .setMessage(R.string.alert_error_synchronized)
                .setIcon(R.drawable.logo)
                .setCancelable(false);

        dialogBuilder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Setup updater UI Handler
     */
    private void setUpdaterUIHandler() {

        // A Handler built without a Looper binds to the creating thread's looper; here that is the
        // main thread, so every case may touch views.
        updaterUIHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // The order of steps comes from the senders' delays. For example,
                // updateContentAfterFirstSync posts UPDATE_ACTION_BAR at 200 ms,
                // UPDATE_TOOLBAR_INDICATOR at 300 ms and UNLOCK_SCREEN_ROTATION at 450 ms.
                switch (msg.what) {
                    case UPDATE_ACTION_BAR:
                        updateActionBar();
                        break;
                    case START_SYNC:
                        startFirstSync();
                        break;
                    case STOP_WAIT_DIALOG:
                        stopWaitDialog();
                        break;
                    case START_WAIT_DIALOG:
                        startWaitDialog(DashboardActivity.this);
                        break;
                    case SHOW_ERROR_DIALOG:
                        showErrorSyncDialog();
                        break;
                    case SHOW_SPONSOR_SCREEN:
                        tryShowSponsorScreen();
                        break;
                    case SHOW_SPONSOR_LAYOUT:
                        showSponsorLayout();
                        break;
                    case HIDE_SPONSOR_LAYOUT:
                        mSponsorMenuLayout.setVisibility(View.GONE);
                        break;
                    case HIDE_SYNC_STATUS_PROGRESS_BAR:
                        syncStatusProgressBar.setVisibility(View.GONE);
                        break;
                    case SHOW_SYNC_STATUS_PROGRESS_BAR:
                        showSyncProgressBar();
                        break;
                    case START_SYNC_IN_BACKGROUND:
                        startSyncInServiceBackground();
                        break;
                    case UPDATE_CONTENT_AFTER_FIRST_SYNC:
                        updateContentAfterFirstSync();
                        break;
                    case UPDATE_CONTENT_AFTER_SYNC:
                        updateContentAfterSync();
                        break;
                    case START_REMINDERS_SERVICE:
                        startRemindersService();
                        break;
                    case SHOW_FAST_STATISTIC_DIALOG:
                        showSnackBarForFastStatistics();
                        break;
                    case CHECK_IS_ANONIM:
                        checkIsAnonim();
                        break;
                    case UPDATE_TOOLBAR_INDICATOR:
                        updateToolbarIndicator();
                        break;
                    case UNLOCK_SCREEN_ROTATION:
                        unlockScreenRotation();
                        break;
                }
            }
        };
    }

    public void showEventsMenu() {
        floatActionsMenu.setVisibility(View.VISIBLE);
    }

    public void hideEventsMenu() {
        try {
            // Any exception here is reported to Crashlytics instead of thrown.
            floatActionsMenu.setVisibility(View.GONE);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void showEconomyMenu() {
        floatEconomiesMenu.setVisibility(View.VISIBLE);
    }

    public void hideEconomyMenu() {
        floatEconomiesMenu.setVisibility(View.GONE);
    }

    private void hideFABSMenus() {
        hideEventsMenu();
        hideEconomyMenu();
    }

    /**
     * Try update statistics
     */
    public void tryUpdateStatistics(boolean showProgress) {
        Log.e("TRY", "GET STATISTICS");
        // Runs only online and with a current car id other than 0. The optional progress bar is
        // hidden again by the statistics_sync_completed and statistics_sync_failed broadcasts, or
        // in onStop.
        if (Utils.isOnline(this) && AppCore.getInstance().getCurrentCarId() != 0) {
            mStatisticsManager.updateStatistics(AppCore.getInstance().getCurrentCarId());

            if (showProgress)
                updaterUIHandler.sendEmptyMessage(SHOW_SYNC_STATUS_PROGRESS_BAR);
        }
    }

    public RemindersFragment getRemindersFragment() {
        // Returns null unless the notifications page is the current fragment.
        if (mCurrFragment instanceof NotificationsPageFragment) {
            return ((NotificationsPageFragment) mCurrFragment).getRemindersFragment();
        }

        return null;
    }

    /**
     * Slide Menu Click event listener
     */
    private class SlideMenuClickListener implements
            AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Row position minus one is the screen key. Example: row 3 gives key 2, SCREEN_GARAGE;
            // a result outside the known keys makes showScreen throw.
            showScreen(position - 1);
        }
    }

    /**
     * Update db row in background thread
     */

    private class UpdateDatabaseAfterSync extends AsyncTask<JSONObject, Void, Void> {

        /**
         * Kept so onPostExecute can show the raw response in a toast when nothing was stored.
         */
        private JSONObject jsonObject;

        @Override
        protected Void doInBackground(JSONObject... jsonList) {

            jsonObject = jsonList[0];
            int page = 0;

            // A loaded user is updated in place; otherwise a new profile is built from the
            // response and added through DatabaseManager.
            if (AppCore.getInstance().getUser() != null)
                AppCore.getInstance().getUser().updateProfileUser(jsonObject, DashboardActivity.this);
            else {
                DNProfileUser profileUser = new DNProfileUser(jsonObject, DashboardActivity.this);
                // Set Delete flag method 0 for user's car
                // If user exist it'll replace if else will add

                for (DNCar car : profileUser.getDNCars())
                    car.setMethod(0);

                DatabaseManager.getInstance(DashboardActivity.this).addNewUser(profileUser);
            }

            try {
                // The "shift" property is parsed as the page passed to the sync-date setter. A
                // missing or unreadable value leaves page 0, and the finally block records the
                // sync date either way.
                page = Integer.parseInt(DatabaseManager.getInstance(DashboardActivity.this).getProperty("shift"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Preferences.getInstance(DashboardActivity.this).setSynchronizedDateUseCurrentTime(page);
            }

            // Update statics
            StaticSyncManager.getInstance(getApplicationContext()).updateStatic(jsonObject);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread. Success is judged by whether the database now has a profile,
            // not by the network result.
            if (DatabaseManager.getInstance(getApplicationContext()).getCurrentProfileUserInfoOnly() == null) {
                updaterUIHandler.sendEmptyMessage(SHOW_ERROR_DIALOG);
                Toast.makeText(DashboardActivity.this, jsonObject.toString(), Toast.LENGTH_SHORT).show();

                AppCore.getInstance().onSyncFailed();
            } else {
                // Only success clears isSyncing; on failure Back stays ignored while the error
                // dialog is shown.
                isSyncing = false;
                AppCore.getInstance().onSyncCompleted();
            }
        }
    }

	/*
	 * ACTION BAR UI EVENTS
	 */

    /**
     * Handle menu item click
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The drawer toggle consumes the home/up button; other items go to the base class.
        if (mDrawerToggle.onOptionsItemSelected(item))
            return true;

        // handle other items
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sync drawer toggle state after creation
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle icon with the drawer state once any restored state has been applied.
        mDrawerToggle.syncState();
    }

    /**
     * Handles configuration changes to item when screen orientation changes
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes so the toggle can adjust its icon.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

	/*
	 * This class is responsible for Dashboard adapter's callback
	 */

    private class HeaderListener implements NavDrawerAdapter.HeaderClickListener {
        @Override
        public void onHeaderClicked() {
            // Started for a result so onActivityResult can sync after a profile edit.
            final Intent intent = new Intent(DashboardActivity.this, ProfileActivity.class);
            startActivityForResult(intent, REQUEST_CODE_EDIT_PROFILE);
        }
    }

    /**
     * Init slide menu items
     */
    private void initDrawerElements() {
        // Item order must match screen keys 0 to 5, since clicks map row position minus one to a
        // key; the title array needs at least six entries.
        DNNavDrawerItems.add(new DNNavDrawerItem(navMenuTitles[0], R.drawable.dn_10_ic_menu_main_off,
                R.drawable.dn_10_ic_menu_main));
        // Reminders
        DNNavDrawerItems.add(new DNNavDrawerItem(navMenuTitles[1],
                R.drawable.dn_10_ic_menu_envelope_off, R.drawable.dn_10_ic_menu_envelope));
        // My car
        DNNavDrawerItems.add(new DNNavDrawerItem(navMenuTitles[2],
                R.drawable.dn_10_ic_menu_car_off, R.drawable.dn_10_ic_menu_car));
        // Map
        DNNavDrawerItems.add(new DNNavDrawerItem(navMenuTitles[3],
                R.drawable.dn_10_ic_menu_map_off, R.drawable.dn_10_ic_menu_map));
        // Settings
        DNNavDrawerItems.add(new DNNavDrawerItem(navMenuTitles[4],
                R.drawable.dn_10_ic_menu_settings_off, R.drawable.dn_10_ic_menu_settings));
        // About App
        DNNavDrawerItems.add(new DNNavDrawerItem(navMenuTitles[5],
                R.drawable.dn_10_ic_menu_about_off, R.drawable.dn_10_ic_menu_about));
    }

    @Override
    public void onClick(View v) {

    }

    /* *
     * User events for dashboard activity
     */
    @Override
    public void onBackPressed() {

        // During the first sync Back does nothing at all, not even close the drawer.
        if (isSyncing)
            return;

        if (mDrawerLayout.isDrawerOpen(mDrawerList))
            mDrawerLayout.closeDrawer(mDrawerList);
        else {

            // With no fragment yet, Back opens the home screen instead of finishing.
            if (mCurrFragment == null) {
                showScreen(SCREEN_HOME);
                return;
            }

            // On the home screens, Back first closes an open FAB menu and only then finishes.
            // On the no-car screen it finishes at once. Garage and notifications go back to home.
            // Any other fragment ignores Back.
            if (mCurrFragment instanceof HomeFragment ||
                    mCurrFragment instanceof RefDashboardFragment ||
                    mCurrFragment instanceof NoCarsScreenFragment) {

                if (mCurrFragment instanceof HomeFragment || mCurrFragment instanceof RefDashboardFragment) {
                    if (isOpenFABMenu() || floatEconomiesMenu.isOpened())
                        closeFABMenus();
                    else finish();

                } else if (mCurrFragment instanceof NoCarsScreenFragment) {
                    finish();
                }

            } else if (mCurrFragment instanceof GarageFragment ||
                    mCurrFragment instanceof NotificationsPageFragment) {
                showScreen(SCREEN_HOME);
            }
        }
    }

    @Override
    public void onStart() {
        // Starts the Home watcher and marks the dashboard as open; the flag is cleared by a Home
        // press and in onDestroy.
        super.onStart();
        // Start Home Watcher
        mHomeWatcher.startWatch();
        // Change state of dashboard
        Preferences.getInstance(this).set("is_dashboard_activity_open", true);
        Log.e("DASH", "ON START()");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both flags are only reset in this method; it triggers nothing else from them.
        if (Preferences.getInstance(this).getBooleanValueByKey("is_need_show_progress_bar")) {
            Preferences.getInstance(this).set("is_need_show_progress_bar", false);
        }

        if (Preferences.getInstance(this).getBooleanValueByKey("is_need_update_content")) {
            Preferences.getInstance(this).set("is_need_update_content", false);
        }

        // If the drawer was opened and user activate the activity from
        // background, the menu stays open but the screen looks locked.
        // This code refreshes the drawer.
        if (mDrawerLayout.isDrawerOpen(mDrawerList) && slideMenuLayoutAdapter != null) {
            mDrawerLayout.invalidate();
            slideMenuLayoutAdapter.notifyDataSetInvalidated();
        }

        // If we're here after press home button next to sync
        if (Preferences.getInstance(this).getBoolean("IS_HOME_BUTTON_CLICK", false) &&
                Utils.isOnline(this)) {

            // A return after Home starts one sync in mode 1 and clears the flag. Offline, the flag
            // stays set, so the next online resume does it.
            startService(new Intent(this, BackgroundSyncService.class)
                    .putExtra("sync_service_mode", 1));
            Preferences.getInstance(this).set("IS_HOME_BUTTON_CLICK", false);
        }
        // Lock because user has no cars
        // (this state can happen if user delete all devices in web service in other platform)

        if (AppCore.getInstance().getUser() != null && !AppCore.getInstance().getUser().isHasCar() &&
                !Preferences.getInstance(this).getBooleanValueByKey("is_first_sync")) {
            // A loaded user without cars, outside the first sync, sees the no-car screen, which
            // locks the UI.
            showScreen(SCREEN_NO_CAR);
        }

        // The unread badge is recounted 300 ms after every resume.
        updaterUIHandler.sendEmptyMessageDelayed(UPDATE_TOOLBAR_INDICATOR, 300);

        if (AppRaterEngine.isSyncUpdate(this))
            AppRaterEngine.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Preferences.getInstance(this).set("is_dashboard_activity_open", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The current car id is saved as "last_car_id" each time the activity stops.
        Preferences.getInstance(this).set("last_car_id", AppCore.getInstance().getCurrentCarId());
        Log.e("DASH", "ON STOP()");
        // The sync progress bar is hidden when leaving, and the Home watcher stops, pairing with
        // onStart.
        hideSyncProgressBar();
        mHomeWatcher.stopWatch();
        AppRaterEngine.onStop(this);
    }

    /* *
     * Switcher for fragments in dashboard
     */
    public void showFragmentInGarageByNumber(int fragNum) {
        showScreen(SCREEN_GARAGE, fragNum);
    }

    public void showFragmentInNotificationPageByNumber(int fragNum) {
        showScreen(SCREEN_REMINDERS, fragNum);
    }

    public void showFragmentInHomeNumber(int fragNum) {
        showScreen(SCREEN_HOME, fragNum);
    }

    public void showCarActionsFragmentByItemTypeId(int itemTypeId) {

        // The item type travels under "node_id" and is copied by showScreen into the garage
        // fragment's arguments, but only for page 3.
        Bundle bundle = new Bundle();
        bundle.putInt("node_id", itemTypeId);

        showScreen(SCREEN_GARAGE, 3, bundle);
    }

    /**
     * Show the cores fragment's by specific ID
     *
     * @param screenKey - ID of fragment\screen
     */
    private void showScreen(int screenKey) {
        // Shortcut for page 0 with no extras.
        showScreen(screenKey, 0, null);
    }

    /**
     * Show specific fragment by screenKey and pageNumber
     *
     * @param screenKey  - Screen id
     * @param pageNumber - Fragment page number
     */
    private void showScreen(int screenKey, int pageNumber) {
        // Shortcut with a page number and no extras.
        showScreen(screenKey, pageNumber, null);
    }

    /**
     * Central screen switch. Fragment keys replace the content fragment; map, settings and about
     * start activities instead. Every call closes the drawer and expands the app bar without
     * animation first.
     */
    private void showScreen(int screenKey, int pageNumber, Bundle bundle) {

        mDrawerLayout.closeDrawer(mDrawerList);

        ((AppBarLayout) findViewById(R.id.appBarLayout)).setExpanded(true, false);

        final Bundle argumentsBundle = new Bundle();

        switch (screenKey) {
            case SCREEN_HOME:
                mCurrFragment = new RefDashboardFragment();
                treatVisibilityForFABS(SCREEN_HOME, 0);
                isCanShowHomeScreen = true;

                mCurrFragment = new HomeFragment();
                break;
            case SCREEN_REMINDERS:
                mCurrFragment = new NotificationsPageFragment();
                break;
            case SCREEN_GARAGE:
                mCurrFragment = new GarageFragment();

                // Garage page 3 with a bundle gets the regulation item type and a flag saying it
                // exists; page 3 without a bundle gets no extra keys.
                if (pageNumber == 3) {
                    if (bundle != null) {
                        argumentsBundle.putInt("regulation_item_type", bundle.getInt("node_id"));
                        argumentsBundle.putBoolean("IS_ITEM_TYPE_EXIST", true);
                    } else argumentsBundle.clear();
                }
                break;
            case SCREEN_MAP:
                final Intent mapIntent = new Intent(DashboardActivity.this, GMapActivity.class);
                mapIntent.putExtra("SIMPLE_MAP_MODE", true);

                startActivity(mapIntent);
                break;
            // Settings and About return early, so the content fragment, drawer highlight and
            // toolbar spinner stay as they were.
            case SCREEN_SETTINGS:
                final Intent settingsIntent = new Intent(DashboardActivity.this, SettingsActivity.class);

                startActivity(settingsIntent);
                return;
            case SCREEN_ABOUT:
                final Intent aboutIntent = new Intent(DashboardActivity.this, AboutAppActivity.class);

                startActivity(aboutIntent);
                return;
            case SCREEN_NO_CAR:
                mCurrFragment = new NoCarsScreenFragment();

                // The no-car screen locks the UI unless the first-sync flag is still set.
                if (!Preferences.getInstance(this).getBoolean("is_first_sync", false))
                    lockUI();
                break;
            case SCREEN_FIRST_SYNC:

                // The first-sync splash locks the UI and asks for location permission with its own
                // request code if it is missing.
                lockUI();
                mCurrFragment = new FirstSyncSplashFragment();

                if (!PermissionUtils.hasLocationPermission(this))
                    PermissionUtils.askLocationPermission(this, 2234);
                break;
            default:
                // Unknown keys throw, for example -1 from a drawer row at position 0.
                throw new RuntimeException("You must set correct screenKey! (Not " + screenKey + ")");
        }

        // Fragment keys get FRAGMENT_POSITION set to pageNumber, along with any garage extras, and
        // the FAB menus are set for that key and page.
        if (isKeyForScreenFragment(screenKey)) {
            argumentsBundle.putInt("FRAGMENT_POSITION", pageNumber);
            mCurrFragment.setArguments(argumentsBundle);
            treatVisibilityForFABS(screenKey, pageNumber);
        }

        // The fragment is tagged with its simple class name, which onSaveInstanceState saves and
        // onCreate looks up. commitAllowingStateLoss lets the commit go through even after state
        // was saved, as with delayed handler messages; exceptions are printed.
        if (mCurrFragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();

            try {
                FragmentTransaction fragmentTransaction = fragmentManager
                        .beginTransaction();
                fragmentTransaction.replace(R.id.main_content_container,
                        mCurrFragment, mCurrFragment.getClass().getSimpleName())
                        .show(mCurrFragment).commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else
            // Show error
            Log.e("Dashboard", "Error in creating fragment");

        // Highlight selected item
        if (screenKey > SCREEN_GARAGE) {

            // Keys above SCREEN_GARAGE have no row highlighted for themselves, so the highlight
            // follows the fragment type: home types give SCREEN_HOME, notifications give
            // SCREEN_REMINDERS, anything else gives SCREEN_GARAGE. Example: SCREEN_NO_CAR
            // highlights the garage row.
            if (mCurrFragment instanceof HomeFragment || mCurrFragment instanceof RefDashboardFragment)
                slideMenuLayoutAdapter.setSelectedItem(SCREEN_HOME);
            else {
                if (mCurrFragment instanceof NotificationsPageFragment)
                    slideMenuLayoutAdapter.setSelectedItem(SCREEN_REMINDERS);
                else slideMenuLayoutAdapter.setSelectedItem(SCREEN_GARAGE);
            }
        } else slideMenuLayoutAdapter.setSelectedItem(screenKey);

        // The drawer is redrawn, and the toolbar car selector is brought back if a screen had
        // hidden it.
        slideMenuLayoutAdapter.notifyDataSetChanged();
        showCarsSpinnerInToolBar();
    }

    /**
     * lockUI also hides both FAB menus, but unlockUI does not show them again; callers follow it
     * with autoTreatVisibilityForFABS or showScreen.
     */
    private void lockUI() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        getSupportActionBar().hide();

        hideFABSMenus();
    }

    private void unlockUI() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        getSupportActionBar().show();
    }

    /**
     * Only home page 0 can show the events menu, and only for an active current car. This method
     * hides the economies menu in every case.
     */
    public void treatVisibilityForFABS(int screenKey, int screenPosition) {
        if (screenKey == SCREEN_HOME) {

            if (screenPosition == 0) {
                hideEconomyMenu();
                showEventsMenuIfCurrentCarActive();
            } else if (screenPosition == 2)
                hideFABSMenus();
            else hideFABSMenus();
        } else hideFABSMenus();
    }

    /**
     * Picks menus from the live fragment. HomeFragment page 0 shows events, page 2 shows
     * economies, and any other page leaves both as they are. RefDashboardFragment acts like page
     * 0, and any other fragment hides both.
     */
    public void autoTreatVisibilityForFABS() {

        if (mCurrFragment instanceof HomeFragment) {

            if (((HomeFragment) mCurrFragment).getCurrentPage() == 0) {
                showEventsMenuIfCurrentCarActive();
                hideEconomyMenu();
            } else if (((HomeFragment) mCurrFragment).getCurrentPage() == 2) {
                showEconomyMenu();
                hideEventsMenu();
            }
        } else if (mCurrFragment instanceof RefDashboardFragment) {
            hideEconomyMenu();
            showEventsMenuIfCurrentCarActive();
        } else hideFABSMenus();
    }

    /**
     * The events menu needs a loaded current car that is not archived; otherwise it is hidden.
     */
    private void showEventsMenuIfCurrentCarActive() {
        if (AppCore.getInstance().getCurrentCar() != null)
            if (AppCore.getInstance().getCurrentCar().isArchived())
                hideEventsMenu();
            else showEventsMenu();
        else hideEventsMenu();
    }

    /**
     * Interface for listeners on action bar's spinners
     */
    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {

        // The adapter's current id changes at once, while AppCore switches car 130 ms later on the
        // handler; "car_changed" then refreshes FABs and the badge.
        final int currentCarID = actionBarAdapter.getDNCars().get(itemPosition).getCarId();
        actionBarAdapter.setCurrentCardId(currentCarID);

        updaterUIHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AppCore.getInstance().changeCar(currentCarID);
            }
        }, 130);

        return false;
    }

    /**
     * Start content here
     */
    private void startContent() {

        // A current car id other than 0 shows the events menu when that car is loaded and sets up
        // ads for the user; with id 0 the events menu is hidden.
        if (AppCore.getInstance().getCurrentCarId() != 0) {

            if (AppCore.getInstance().getCurrentCar() != null)
                showEventsMenuIfCurrentCarActive();

            initAdMob(AppCore.getInstance().getUser());
        } else hideEventsMenu();

        // A null fragment opens home; a restored fragment keeps its content and only gets its FAB
        // visibility recomputed.
        if (mCurrFragment == null)
            showScreen(SCREEN_HOME);
        else autoTreatVisibilityForFABS();

        // Action bar rebuild at 200 ms, badge recount at 800 ms.
        updaterUIHandler.sendEmptyMessageDelayed(UPDATE_ACTION_BAR, 200);
        updaterUIHandler.sendEmptyMessageDelayed(UPDATE_TOOLBAR_INDICATOR, 800);
    }

    /**
     * Update notification bar number icon
     */
    private void updateToolbarIndicator() {
        // Counts unread standard notifications for the current car. Example: 3 shows a badge
        // reading "3" and sets the drawer badge to 3; 0, or a car id of 0, hides the badge and
        // sets the drawer badge to 0. Exceptions are printed.
        try {
            if (AppCore.getInstance().getCurrentCarId() != 0) {
                int countOfUnreadStandartNotifications = mDatabaseManager.getAllStandartUnReadNotificationsCountByCarId(AppCore.getInstance().getCurrentCarId());

                // Update toolbar indicator
                if (countOfUnreadStandartNotifications > 0) {
                    mToolbarIndicator.setVisibility(View.VISIBLE);
                    mToolbarIndicator.setText(String.valueOf(countOfUnreadStandartNotifications));
                } else mToolbarIndicator.setVisibility(View.GONE);

                updateNotificationsIndicatorOnMenu(countOfUnreadStandartNotifications);

            } else {
                mToolbarIndicator.setVisibility(View.GONE);
                updateNotificationsIndicatorOnMenu(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateNotificationsIndicatorOnMenu(int countOfUnreadStandartNotifications) {

        // The drawer adapter keeps the count and redraws so its notifications item shows it.
        slideMenuLayoutAdapter.setCountOfNotifications(countOfUnreadStandartNotifications);
        slideMenuLayoutAdapter.notifyDataSetChanged();
    }

    /* *
     * Update custom layout after first sync
     */
    private void updateContentAfterFirstSync() {

        // The whole body is guarded; any exception, including one from a missing user, goes to
        // Crashlytics and the rest of the steps are skipped.
        try {
            Log.e("DASH_ACTIVITY_", "updateContentAfterFirstSync()");
            L.smartLog();

            checkIsBoughtAdsOff();

            // Check for cars. If they is empty, then show fragment with
            // suggestion to add car
            if (AppCore.getInstance().getUser().isHasCar()) {
                // Unlock drawer
                unlockUI();

                // Show sync progress bar
                showSyncProgressBar();
                // Open dashboard fragment
                showScreen(SCREEN_HOME);
                // Update spinner in action bar
                actionBarAdapter.setCurrentCardId(AppCore.getInstance().getCurrentCarId());
                actionBarAdapter.notifyDataSetChanged();
                autoTreatVisibilityForFABS();

                // Statistics for the current car are requested right after home is shown; the sync
                // bar shown above is hidden by the statistics broadcasts.
                mStatisticsManager.updateStatistics(AppCore.getInstance().getCurrentCarId());

                initAdMob(AppCore.getInstance().getUser());
            } else showScreen(SCREEN_NO_CAR);

            // Rebuilds the action bar and fetches the avatar and push token for both outcomes,
            // cars or no cars.
            updaterUIHandler.sendEmptyMessageDelayed(UPDATE_ACTION_BAR, 200);

            mAvatarManager.syncAvatar();
            checkAndRegisterInGCM();

            updaterUIHandler.sendEmptyMessageDelayed(UPDATE_TOOLBAR_INDICATOR, 300);
            // Rotation is released last, after the action bar (200 ms) and badge (300 ms) updates.
            updaterUIHandler.sendEmptyMessageDelayed(UNLOCK_SCREEN_ROTATION, 450);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void unlockScreenRotation() {

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Follows every sync except the first. Unlike the first-sync version it is not wrapped in a
     * try block.
     */
    private void updateContentAfterSync() {

        Log.e("DASH_ACTIVITY_", "updateContentAfterSync()");
        L.smartLog();

        // Check for cars. If they is empty, then show fragment with
        // suggestion to add car
        if (AppCore.getInstance().getUser().isHasCar()) {

            // Cars that appear while the no-car screen is shown make the screen unlock and switch
            // to home.
            if (mCurrFragment instanceof NoCarsScreenFragment) {
                unlockUI();
                showScreen(SCREEN_HOME);
            }

            autoTreatVisibilityForFABS();
            mStatisticsManager.updateStatistics(AppCore.getInstance().getCurrentCarId());
            // The progress bar appears 90 ms later and is hidden by the statistics broadcasts.
            updaterUIHandler.sendEmptyMessageDelayed(SHOW_SYNC_STATUS_PROGRESS_BAR, 90);

            initAdMob(AppCore.getInstance().getUser());
        } else
            // Show suggestion to add car
            showScreen(SCREEN_NO_CAR);

        // Update action bar
        updaterUIHandler.sendEmptyMessageDelayed(UPDATE_ACTION_BAR, 300);
        Log.e("DASH_ACTVITY_", "updateContentAfterSync() - 8");

        // Sponsor data is synced here, after a regular sync, not after the first one.
        SponsorManager.startSyncSponsors(this);
        mAvatarManager.syncAvatar();
        checkAndRegisterInGCM();

        updaterUIHandler.sendEmptyMessageDelayed(UPDATE_TOOLBAR_INDICATOR, 300);

        // Return auto screen orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    /**
     * Update cars list in actionBar
     */
    public void updateActionBar() {

        Log.e("DASH", "updateActionBar()");

        // With no user, only the badge recount is scheduled.
        DNProfileUser user = AppCore.getInstance().getUser();

        if (user != null) {
            // The car list appears in the toolbar only when the user has cars and no screen asked
            // to hide it; otherwise standard navigation mode is used.
            if (AppCore.getInstance().isUserHasCars() && !isNeedHideCarsSpinnerInToolBar) {

                setTitle("");
                getSupportActionBar().setTitle("");

                getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
                actionBarAdapter.setCurrentCardId(AppCore.getInstance().getCurrentCarId());

                actionBarAdapter.setDNCars(AppCore.getInstance().getUserCars());
                getSupportActionBar().setListNavigationCallbacks(actionBarAdapter, this);

                actionBarAdapter.notifyDataSetChanged();
            } else getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

        updaterUIHandler.sendEmptyMessageDelayed(UPDATE_TOOLBAR_INDICATOR, 300);
    }

    public void hideCarsSpinnerInToolBar() {
        // Rebuilds the toolbar only when the flag actually changes, 50 ms later on the handler.
        if (!isNeedHideCarsSpinnerInToolBar) {
            isNeedHideCarsSpinnerInToolBar = true;
            updaterUIHandler.sendEmptyMessageDelayed(UPDATE_ACTION_BAR, 50);
        }
    }

    public void showCarsSpinnerInToolBar() {
        // Counterpart of hideCarsSpinnerInToolBar; every showScreen call goes through here.
        if (isNeedHideCarsSpinnerInToolBar) {
            isNeedHideCarsSpinnerInToolBar = false;
            updaterUIHandler.sendEmptyMessageDelayed(UPDATE_ACTION_BAR, 50);
        }
    }

    public void setTitle(String title) {
        try {
            // A NullPointerException from a missing action bar is swallowed.
            getSupportActionBar().setTitle(title);
        } catch (NullPointerException e) {
            // mask NullPointerException
        }
    }

    public void startWaitDialogWithMessage(String alertMessage) {
        final String message = alertMessage;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startWaitDialog(DashboardActivity.this, message);
            }
        });

        updaterUIHandler.sendEmptyMessage(START_WAIT_DIALOG);
    }

    /**
     * Gets the current registration id for application on GCM service.
     * <p/>
     * If result is empty, the registration has failed.
     *
     * @return registration id, or empty string if the registration is not
     * complete.
     */
    private String getRegistrationId(Context context) {

        // The stored id counts only while the stored app version matches the current one, so after
        // an app update a new token is saved again.
        String registrationId = "";

        final Preferences preferences = Preferences.getInstance(this);

        registrationId = preferences.getString("registration_id", registrationId);

        if (registrationId.isEmpty())
            return "";

        // With no version saved, the default Integer.MIN_VALUE differs from any real version, so
        // the id is treated as missing.
        int registeredVersion = preferences.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = Utils.getAppVersion(context);

        if (registeredVersion != currentVersion)
            return "";

        return registrationId;

    }

    private SharedPreferences getGCMPreferences() {

        SharedPreferences sharedPreferences;

        try {
            // Reads a private preferences file named after this class, falling back to the shared
            // Preferences store if that throws.
            sharedPreferences = getSharedPreferences(DashboardActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        } catch (Exception e) {
            sharedPreferences = Preferences.getInstance(this).getSharedPreferences();
        }

        return sharedPreferences;
    }

    public StatisticsManager getStatisticsManager() {
        return mStatisticsManager;
    }

    /**
     * Stores the registration id and app version code in the preferences.
     *
     * @param context application's context.
     * @param regId   registration id
     */
    private void storeRegistrationId(Context context, String regId) {
        // Saves the token together with the current app version, which is the pair
        // getRegistrationId checks, and then reapplies the auth hash.
        final int appVersion = Utils.getAppVersion(context);

        Preferences.getInstance(this).set("registration_id", regId);
        Preferences.getInstance(this).set("appVersion", appVersion);

        NetworkManager.getInstance().applyAuthHash();
    }

    /**
     * Init events FAB
     */
    private void initEventsFAB() {

        floatActionsMenu = (FloatingActionsMenu) findViewById(R.id.multiple_actions);
        floatActionsMenu.setOnMenuButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!floatActionsMenu.isOpened()) {
                    // Opening posts SHOW_SPONSOR_LAYOUT 3 ms later, putting the overlay behind the
                    // open menu; menuToggleListener hides it once the menu closes.
                    updaterUIHandler.sendEmptyMessageDelayed(SHOW_SPONSOR_LAYOUT, 3);
                    floatActionsMenu.open(true);
                } else floatActionsMenu.close(true);
            }
        });
        floatActionsMenu.setVisibility(View.VISIBLE);

        floatActionsMenu.setOnMenuToggleListener(menuToggleListener);

        // Each action starts its screen and then closes the menu without animation; the refill and
        // reminder actions pass the current car's id and name.
        findViewById(R.id.menu_refill).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent refillIntent = new Intent(DashboardActivity.this, RefillActivityMaterial.class);
                refillIntent.putExtra("car_id", AppCore.getInstance().getCurrentCarId());
                refillIntent.putExtra("car_name", AppCore.getInstance().getCurrentCarName());

                startActivity(refillIntent);
                floatActionsMenu.close(false);
            }
        });
        findViewById(R.id.menu_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent refillIntent = new Intent(DashboardActivity.this, OtherEventActivity.class);
                startActivity(refillIntent);
                floatActionsMenu.close(false);
            }
        });

        findViewById(R.id.menu_repair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent refillIntent = new Intent(DashboardActivity.this, RepairTuneActivity.class);
                refillIntent.putExtra("ACTIVITY_TYPE", "REPAIR");
                startActivity(refillIntent);

                floatActionsMenu.close(false);
            }
        });

        findViewById(R.id.menu_tune).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent refillIntent = new Intent(DashboardActivity.this, RepairTuneActivity.class);
                refillIntent.putExtra("ACTIVITY_TYPE", "TUNE");
                startActivity(refillIntent);

                floatActionsMenu.close(false);
            }
        });

        findViewById(R.id.menu_reminder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent refillIntent = new Intent(DashboardActivity.this, ReminderActivity.class);
                refillIntent.putExtra("car_id", AppCore.getInstance().getCurrentCarId());
                refillIntent.putExtra("car_id_local", AppCore.getInstance().getCurrentCarIdLocal());
                refillIntent.putExtra("car_name", AppCore.getInstance().getCurrentCarName());
                refillIntent.putExtra("user_id", AppCore.getInstance().getUserId());

                startActivity(refillIntent);
                floatActionsMenu.close(false);
            }
        });

        findViewById(R.id.menu_car_wash).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent refillIntent = new Intent(DashboardActivity.this, OtherEventActivity.class);
                refillIntent.putExtra("car_name", AppCore.getInstance().getCurrentCarName());
                refillIntent.putExtra("car_id", AppCore.getInstance().getCurrentCarId());
                refillIntent.putExtra("user_id", AppCore.getInstance().getUserId());
                refillIntent.putExtra("TYPE_OTHER_EVENT_CREATE", 1);

                startActivity(refillIntent);
                floatActionsMenu.close(false);
            }
        });
    }

    private void initEconomiesFAB() {
        floatEconomiesMenu = (FloatingActionsMenu) findViewById(R.id.multiple_economies);
        floatEconomiesMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!floatEconomiesMenu.isOpened()) {
                    updaterUIHandler.sendEmptyMessageDelayed(SHOW_SPONSOR_LAYOUT, 3);
                    floatEconomiesMenu.open(true);
                } else floatEconomiesMenu.close(true);
            }
        });
        // Hidden at start; only home page 2 shows it (autoTreatVisibilityForFABS).
        floatEconomiesMenu.setVisibility(View.GONE);

        floatEconomiesMenu.setOnMenuToggleListener(menuToggleListener);

        findViewById(R.id.car_service_economy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent refillIntent = new Intent(DashboardActivity.this, RefillActivityMaterial.class);
                startActivity(refillIntent);
                floatEconomiesMenu.close(false);
            }
        });
        findViewById(R.id.tires_economy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, only a toast is shown and the menu stays open; online, the order screen
                // opens, the menu closes and an analytics long action starts.
                if (Utils.isOnline(Constants.DNApplicationContext)) {

                    final Intent orderInsuranceIntent = new Intent(DashboardActivity.this, OrderInsuranceActivity.class);
                    orderInsuranceIntent.putExtra("car_name", AppCore.getInstance().getCurrentCarName());
                    orderInsuranceIntent.putExtra("car_id", AppCore.getInstance().getCurrentCarId());
                    orderInsuranceIntent.putExtra("user_id", AppCore.getInstance().getUserId());

                    startActivity(orderInsuranceIntent);
                    floatEconomiesMenu.close(false);
                    AnalyticsManager.getInstance().startLongAction("ORDERING_INSURANCE");
                } else
                    Toast.makeText(Constants.DNApplicationContext, R.string.alert_no_internet_connection,
                            Toast.LENGTH_LONG).show();
            }
        });

        findViewById(R.id.parts_economy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isOnline(Constants.DNApplicationContext)) {
                    final Intent refillIntent = new Intent(DashboardActivity.this, OrderRepairPartsActivity.class);
                    refillIntent.putExtra("car_name", AppCore.getInstance().getCurrentCarName());
                    refillIntent.putExtra("car_id", AppCore.getInstance().getCurrentCarId());
                    refillIntent.putExtra("user_id", AppCore.getInstance().getUserId());

                    startActivity(refillIntent);
                    floatEconomiesMenu.close(false);
                    AnalyticsManager.getInstance().startLongAction("ORDERING_REPAIR_PARTS");
                } else
                    Toast.makeText(Constants.DNApplicationContext, R.string.alert_no_internet_connection,
                            Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showSponsorLayout() {
        // Toggles the overlay: hidden becomes visible with the cached or newly fetched small logo,
        // and visible becomes hidden. Without a logo, the image view keeps what it had.
        if (mSponsorMenuLayout.getVisibility() == View.GONE) {
            mSponsorMenuLayout.setVisibility(View.VISIBLE);

            if (sponsorLogo == null)
                sponsorLogo = SponsorManager.getInstance(this)
                        .getSponsorBitmapByTypeAndSize(0, "_small");

            if (sponsorLogo != null)
                imageViewSponsorLogo.setImageBitmap(sponsorLogo);

        } else
            mSponsorMenuLayout.setVisibility(View.GONE);
    }

    /**
     * Check that menu is open
     */
    public boolean isOpenFABMenu() {
        // Checks only the events menu; onBackPressed checks the economies menu on its own.
        return floatActionsMenu.isOpened();
    }

    /**
     * Close FABs
     */
    public void closeFABMenus() {
        // Closes without animation and only the menus that are open.
        if (floatActionsMenu.isOpened())
            floatActionsMenu.close(false);

        if (floatEconomiesMenu.isOpened())
            floatEconomiesMenu.close(false);
    }

    /*
     * GETTERS AND SETTERS
     */

    public DatabaseManager getDatabaseManager() {

        // Created on first use if the base class has not set it.
        if (mDatabaseManager == null)
            mDatabaseManager = DatabaseManager.getInstance(this);

        return mDatabaseManager;
    }

    public void startWaitDialogForMe() {
        super.startWaitDialog(this);
    }

    public void stopWaitDialogForMe() {
        super.stopWaitDialog();
    }

    /**
     * Processes a finished IQ request: loads the quick statistic of the event
     * and offers the fast statistics screen when the event exists.
     */
    private void finishIQRequest(Intent data) {

        Log.e("DASH", "finishReq");

        // Missing extras read as -1, so an intent without entity_id matches no branch.
        int entityId, localId;

        entityId = data.getIntExtra("entity_id", -1);
        localId = data.getIntExtra("local_id", -1);

        // Quick statistic entity
        if (entityId == 100) {

            try {
                mDNQuickStatistic = ((RalriNorApp) getApplication()).getIQManager().getQuickStatisticByEventId(localId);

                // Get action type id of event for show relevant iq stats
                DNEvent event = mDatabaseManager.getEventByLocalId(localId);
                if (event != null) {

                    tryUpdateStatistics(true);

                    mIntentForFastStatisticsActivity = new Intent(this, FastStatisticsActivity.class);
                    mIntentForFastStatisticsActivity.putExtra("action_type_id", event.getActionTypeId());
                    mIntentForFastStatisticsActivity.putExtra("local_id", localId);

                    // The snackbar goes through the handler, so it appears on the UI thread after
                    // this receiver call returns.
                    updaterUIHandler.sendEmptyMessage(SHOW_FAST_STATISTIC_DIALOG);

                } else tryUpdateStatistics(true);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Show sync status progress bar
     */
    public void showSyncProgressBar() {
        Log.e("DASH ACTIVITY", "SHOW_SYNC_STATUS_PROGRESS_BAR");
        syncStatusProgressBar.setVisibility(View.VISIBLE);
    }

    public void hideSyncProgressBar() {
        syncStatusProgressBar.setVisibility(View.GONE);
    }

    public void onStartedSync() {
        // The progress bar appears 150 ms after the sync starts.
        updaterUIHandler.sendEmptyMessageDelayed(SHOW_SYNC_STATUS_PROGRESS_BAR, 150);
    }

    public void onSyncCompleted() {
        // While the first-sync splash is showing, the full first-sync rebuild runs; otherwise the
        // lighter post-sync update does.
        if (mCurrFragment instanceof FirstSyncSplashFragment)
            updateContentAfterFirstSync();
        else updateContentAfterSync();
    }

    public void onSyncFailed() {
        updaterUIHandler.sendEmptyMessage(HIDE_SYNC_STATUS_PROGRESS_BAR);

        // UNSPECIFIED releases the orientation lock set by startFirstSync and lets the system
        // choose.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private boolean isKeyForScreenFragment(int screenKey) {

        // These three keys open a content fragment with pages and receive FRAGMENT_POSITION in
        // showScreen.
        return screenKey == SCREEN_HOME ||
                screenKey == SCREEN_REMINDERS ||
                screenKey == SCREEN_GARAGE;
    }

    public void treatTabVisibility(int position, int typeTab) {
    }
}
