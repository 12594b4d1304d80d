package com.RalriNor.AndroidMobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.RalriNor.AndroidMobileClient.adapter.ActionBarAdapter;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.fragments.FirstSyncSplashFragment;
import com.RalriNor.AndroidMobileClient.fragments.GarageFragment;
import com.RalriNor.AndroidMobileClient.fragments.HomeFragment;
import com.RalriNor.AndroidMobileClient.fragments.NotificationsPageFragment;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.statistic.StatisticsManager;
import com.RalriNor.AndroidMobileClient.view.widget.material.FloatingActionsMenu;
import com.github.clans.fab.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The dashboard shell: first sync, drawer, toolbar car and badge, new-event menu, sponsor splash, anonymous prompt. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest extends DashboardTestBase {

    @Rule
    public final TestName test = new TestName();

    /** For the first sync, the car has had its first refuelling (no fuel consumption yet); else no events. */
    @Override
    protected JSONObject carChildren() throws Exception {
        return test.getMethodName().equals("firstSyncShowsTheServersCarAtHome")
                ? new JSONObject().put("events", new JSONArray().put(HomeCardsTest.event(1, 2, 11000, 30, 50, 40))) : new JSONObject();
    }

    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void firstSyncShowsTheServersCarAtHome() throws Exception {
        assertTrue(firstScreen instanceof FirstSyncSplashFragment);
        assertEquals(registered.getJSONArray("car_id").optInt(0), carId());
        assertEquals(1, db().getAllCarsByUserId(registered.optInt("user_id")).size());
        // its statistics (no consumption from one refuelling) came to the home cards, all in sight
        assertTrue(runUntil(() -> StatisticsManager.getInstance().getStatistics(carId()) != null, 5000));
        runFor(500);
        assertTrue(current() instanceof HomeFragment);
        assertTrue(dashboard.getSupportActionBar().isShowing());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).getDrawerLockMode(dashboard.findViewById(R.id.list_slidermenu)));
        assertEquals("Toyota Corolla 2013",
                ((TextView) carSwitch(dashboard).getSelectedView().findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void homeOfACarWithoutEventsOffersTheManual() throws Exception {
        homeCard(R.id.read_manual_link).performClick();
        assertEquals(ManualActivity.class.getName(), nextStarted(300).getComponent().getClassName());
    }

    @Test
    public void drawerOpensEachScreen() throws Exception {
        ListView drawer = dashboard.findViewById(R.id.list_slidermenu);
        drawer.performItemClick(null, 2, 2);
        runFor(300);
        assertTrue(current() instanceof NotificationsPageFragment);
        drawer.performItemClick(null, 3, 3);
        runFor(300);
        assertTrue(current() instanceof GarageFragment);
        drawer.performItemClick(null, 1, 1);
        runFor(300);
        assertTrue(current() instanceof HomeFragment);

        drawer.performItemClick(null, 4, 4);
        assertTrue(nextStarted(300).getBooleanExtra("SIMPLE_MAP_MODE", false));
        drawer.performItemClick(null, 5, 5);
        assertEquals(SettingsActivity.class.getName(), nextStarted(300).getComponent().getClassName());
        drawer.performItemClick(null, 6, 6);
        assertEquals(AboutAppActivity.class.getName(), nextStarted(300).getComponent().getClassName());

        // the header: the user's name, and the way to the profile
        View header = drawer.getAdapter().getView(0, null, drawer);
        assertEquals("Ann", ((TextView) header.findViewById(R.id.name_text)).getText().toString());
        header.findViewById(R.id.info_text).performClick();
        assertEquals(1285, shadowOf(dashboard).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void settingsAndAboutScreens() throws Exception {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.sync_settings_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_wifi_only).performClick();
        assertEquals("wifi_only", db().getProperty("is_sync_always"));
        assertEquals(settings.getString(R.string.sync_wifi_only),
                ((TextView) settings.findViewById(R.id.sync_state_text)).getText().toString());

        Activity about = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.app_version_text)).getText().length() > 0);
        about.findViewById(R.id.eula_link).performClick();
        assertEquals(EULA_Activity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadBadgeCountsTheNotificationsOfTheCar() throws Exception {
        // the backend sends the user a notification; the next sync brings it
        AppTestSupport.server().sendNotification(registered.getInt("user_id"), "{\"title\":\"Winter tyres\"}");
        Robolectric.buildService(BackgroundSyncService.class).create().startCommand(0, 1);
        TextView badge = dashboard.findViewById(R.id.toolbar_indicator);
        assertTrue(runUntil(() -> badge.getVisibility() == View.VISIBLE, 10_000));
        assertEquals("1", badge.getText().toString());

        ListView drawer = dashboard.findViewById(R.id.list_slidermenu);
        TextView counter = drawer.getAdapter().getView(2, null, drawer).findViewById(R.id.counter);
        assertEquals("1", counter.getText().toString());
    }

    @Test
    public void newEventMenuOpensTheEditors() throws Exception {
        FloatingActionsMenu menu = dashboard.findViewById(R.id.multiple_actions);
        assertEquals(View.VISIBLE, menu.getVisibility());
        menuButton(menu).performClick();
        runFor(500);
        assertTrue(menu.isOpened());

        dashboard.findViewById(R.id.menu_refill).performClick();
        Intent refill = nextStarted(100);
        assertEquals(RefillActivityMaterial.class.getName(), refill.getComponent().getClassName());
        assertEquals(carId(), refill.getIntExtra("car_id", 0));
        runFor(500);
        assertFalse(menu.isOpened());
        dashboard.findViewById(R.id.menu_repair).performClick();
        assertEquals("REPAIR", nextStarted(100).getStringExtra("ACTIVITY_TYPE"));
        dashboard.findViewById(R.id.menu_tune).performClick();
        assertEquals("TUNE", nextStarted(100).getStringExtra("ACTIVITY_TYPE"));
        dashboard.findViewById(R.id.menu_other).performClick();
        assertEquals(OtherEventActivity.class.getName(), nextStarted(100).getComponent().getClassName());
        dashboard.findViewById(R.id.menu_car_wash).performClick();
        assertEquals(1, nextStarted(100).getIntExtra("TYPE_OTHER_EVENT_CREATE", 0));
        dashboard.findViewById(R.id.menu_reminder).performClick();
        Intent reminder = nextStarted(100);
        assertEquals(ReminderActivity.class.getName(), reminder.getComponent().getClassName());
        assertEquals(AppCore.getInstance().getCurrentCarIdLocal(), reminder.getIntExtra("car_id_local", 0));
    }

    @Test
    public void sponsorSplashShowsTheGeneralSponsorsImage() throws Exception {
        File image = new File(app.getFilesDir().toString().replace("files", "images/sponsors/"), "general_big");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the next start of the app, now that the first sync is done
        dashboard = startDashboard().get();
        Intent splash = nextStarted(SplashAdsActivity.class, 1000);
        assertNotNull(splash);

        SplashAdsActivity ads = Robolectric.buildActivity(SplashAdsActivity.class, splash).setup().get();
        ImageView sponsor = ads.findViewById(R.id.sponsor_image);
        assertEquals(40, sponsor.getDrawable().getIntrinsicWidth());
        sponsor.performClick();
        assertTrue(ads.isFinishing());
    }

    @Test
    public void anonymousUserIsAskedToRegisterOnTheFifthStart() throws Exception {
        db().setProperty("IS_ANONIM", "yes");
        db().setProperty("COUNT_OF_USE_ANONIM", "4");
        dashboard = startDashboard().get();
        runFor(3000);
        assertEquals("5", db().getProperty("COUNT_OF_USE_ANONIM"));

        dashboard = startDashboard().get();
        runFor(3000);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNotNull(nextStarted(AnonimRegisterActivity.class, 300));
        assertEquals("1", db().getProperty("COUNT_OF_USE_ANONIM"));
    }

    @Test
    public void carSwitchListsArchivedCarsAfterTheOthers() throws Exception {
        ActionBarAdapter cars = (ActionBarAdapter) carSwitch(dashboard).getAdapter();
        ArrayList<DNCar> list = new ArrayList<>();
        for (int id = 1; id <= 3; id++) {
            DNCar car = new DNCar();
            car.setCarId(-id);
            car.setArchived(id < 3); // two archived cars ahead of an active one
            list.add(car);
        }
        cars.setDNCars(list);
        assertEquals(List.of(-3, -1, -2), List.of(list.get(0).getCarId(), list.get(1).getCarId(), list.get(2).getCarId()));
    }

    /** The toolbar's car switch (the action bar's list navigation). */
    static Spinner carSwitch(DashboardActivity dashboard) {
        Toolbar toolbar = dashboard.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof Spinner) {
                return (Spinner) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no car switch");
    }

    private static View menuButton(FloatingActionsMenu menu) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof FloatingActionButton && menu.getChildAt(i).getId() == View.NO_ID) {
                return menu.getChildAt(i);
            }
        }
        throw new AssertionError("no menu button");
    }
}
