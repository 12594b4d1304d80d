package com.RalriNor.AndroidMobileClient;

import android.app.Application;
import android.content.Intent;


import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import backend.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/** What every job test needs: the replacement server, fresh app singletons, and waiting for background work. */
public final class AppTestSupport {
    private static ReplacementServer server;

    /** App singletons that keep the first test's Context or database handle (Robolectric reuses the class loader). */
    private static final String[] SINGLETONS = {
            "core.AnalyticsManager", "core.AppCore", "db.DatabaseManager", "db.DatabaseUpdateManager",
            "db.SyncStaticUpdateManager", "extra.GeoLocationManager", "extra.SponsorManager", "extra.StaticSyncManager",
            "extra.StaticUpdateManager", "models.promotion.DNPromotionManager", "network.NetworkManager",
            "network.iq.IQManager", "statistic.StatisticsManager", "tempory.LoggerShadow", "utils.LoggingUtils",
            "utils.Preferences", "utils.PromoLocationHelper", "view.CarActionUpdater"};

    private AppTestSupport() {
    }

    /** The replacement server of stubs/, started once per JVM, with the app's base URLs pointed at it. */
    public static ReplacementServer server() {
        try {
            if (server == null) {
                server = ReplacementServer.startForApp();
            }
            server.pointAppHere();
            return server;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets the app's singletons so that this test's Application and files are used. Call in @Before. */
    public static void resetSingletons() {
        for (String name : SINGLETONS) {
            try {
                Class<?> type = Class.forName("com.RalriNor.AndroidMobileClient." + name);
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && field.getType() == type) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name, e);
            }
        }
    }

    /** Runs the main looper until the condition holds; background threads (AsyncTask, HTTP) go on meanwhile. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        long deadline = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        ShadowLooper.idleMainLooper();
        return true;
    }

    /** Waits for the next activity that the app starts, and returns its intent (null when none comes). */
    public static Intent nextStartedActivity(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        return next[0];
    }
}
