package com.RalriNor.AndroidMobileClient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.fragments.HomeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start of the dashboard, garage and list jobs: a user signed in with one car on the server, the dashboard
 * opened as the splash opens it, and its first sync (POST /sync) done, so that home shows the car.
 */
public abstract class DashboardTestBase {
    private static int userCount = 0;

    protected RalriNorApp app;
    protected JSONObject registered;
    protected ActivityController<DashboardActivity> controller;
    protected DashboardActivity dashboard;

    @Before
    public void openDashboard() throws Exception {
        registered = AppTestSupport.signInUserWithCar("garage" + (++userCount) + "@example.com", events(), regulations());
        app = (RalriNorApp) RuntimeEnvironment.getApplication();
        // a validated network, which WorkManager's CONNECTED constraint asks for (Robolectric's has none)
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        TestWorkManager.init(app);
        controller = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(app, DashboardActivity.class)).setup();
        dashboard = controller.get();
        assertTrue("first sync", runUntil(() -> AppCore.getInstance().getCurrentCar() != null
                && current() instanceof HomeFragment, 10_000));
    }

    /** The events the user's car has on the server before the app starts (E2 JSON); none unless a test class says. */
    protected JSONArray events() throws Exception {
        return new JSONArray();
    }

    /** The regulations the user's car has on the server before the app starts (E4 JSON); none unless a test class says. */
    protected JSONArray regulations() throws Exception {
        return new JSONArray();
    }

    protected DatabaseManager db() {
        return DatabaseManager.getInstance(app);
    }

    protected int carId() {
        return AppCore.getInstance().getCurrentCarId();
    }

    /** The fragment in the dashboard's content area. */
    protected androidx.fragment.app.Fragment current() {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
    }

    /**
     * Lets app time pass (the dashboard's delayed messages run) while the server and background threads work in
     * real time, until the condition holds; false when it does not within the given app time.
     */
    protected static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Lets the given app time pass. */
    protected static void runFor(long millis) throws InterruptedException {
        runUntil(() -> false, millis);
    }

    /** The next activity the app starts within the given app time, or null. */
    protected Intent nextStarted(long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        runUntil(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        return next[0];
    }
}
