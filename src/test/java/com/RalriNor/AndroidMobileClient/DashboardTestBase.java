package com.RalriNor.AndroidMobileClient;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.fragments.HomeFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The start of the dashboard, garage and list jobs: a user signed in with one car on the replacement server, the
 * dashboard opened as the splash opens it, and its first sync (POST /sync) done, so that home shows the car.
 */
public abstract class DashboardTestBase {
    private static int userCount = 0;

    protected RalriNorApp app;
    protected JSONObject registered;
    protected DashboardActivity dashboard;
    /** What the dashboard showed first (the first-sync screen). */
    protected Fragment firstScreen;

    @Before
    public void openDashboard() throws Exception {
        registered = AppTestSupport.signInUserWithCar("garage" + (++userCount) + "@example.com", carChildren());
        app = (RalriNorApp) RuntimeEnvironment.getApplication();
        // a validated network, which WorkManager's CONNECTED constraint asks for (Robolectric's has none)
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        TestWorkManager.init(app);
        beforeStart();

        dashboard = startDashboard().get();
        dashboard.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager manager, Fragment fragment, Context context) {
                if (firstScreen == null) {
                    firstScreen = fragment;
                }
            }
        }, false);
        assertTrue("first sync", runUntil(() -> AppCore.getInstance().getCurrentCar() != null
                && current() instanceof HomeFragment, 10_000));
        runFor(1000);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the location permission request of the first sync
        }
    }

    /** What the user's car holds on the server before the app starts ("events", "reminders", "regulations"). */
    protected JSONObject carChildren() throws Exception {
        return new JSONObject();
    }

    /** Runs after the sign-in, before the dashboard opens. */
    protected void beforeStart() throws Exception {
    }

    /** Opens the dashboard as StartSplashScreenActivity does for a signed-in user. */
    protected ActivityController<DashboardActivity> startDashboard() {
        return Robolectric.buildActivity(DashboardActivity.class, new Intent(app, DashboardActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)).setup();
    }

    protected DatabaseManager db() {
        return DatabaseManager.getInstance(app);
    }

    protected int carId() {
        return AppCore.getInstance().getCurrentCarId();
    }

    /** The fragment in the dashboard's content area. */
    protected Fragment current() {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
    }

    /** The view with this id in the home page's cards, scrolled into sight. */
    protected View homeCard(int id) throws InterruptedException {
        RecyclerView list = dashboard.findViewById(R.id.dashboard_recycle_view);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            runFor(50);
            View view = list.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no card with " + app.getResources().getResourceEntryName(id));
    }

    /**
     * Lets app time pass (the dashboard's delayed messages run) while the server and background threads work in
     * real time, until the condition holds; false when it does not within the given app time.
     */
    public static boolean runUntil(BooleanSupplier condition, long millis) throws InterruptedException {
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

    /** The next activity of the given class that the app starts within the given app time, or null. */
    protected Intent nextStarted(Class<?> type, long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        runUntil(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                next[0] = intent;
            }
            return next[0] != null;
        }, millis);
        return next[0];
    }
}
