package com.RalriNor.AndroidMobileClient;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;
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
                try {
                    server = ReplacementServer.startForApp();
                } catch (java.net.BindException e) {
                    // another Robolectric sandbox of this JVM (other @Config) holds the port: this one gets its own server
                    server = new ReplacementServer();
                    server.start();
                }
            }
            server.pointAppHere();
            return server;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Forgets the app's singletons so that this test's Application and files are used. Call in @Before. */
    public static void resetSingletons() {
        dropRequestsOfEarlierTests();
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
        try {
            // the sponsor images' folder, kept static beside the instance: the earlier test's files would be read here
            Field images = com.RalriNor.AndroidMobileClient.extra.SponsorManager.class.getDeclaredField("PATH_FOR_IMAGES");
            images.setAccessible(true);
            images.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Cancels the HTTP requests that an earlier test left running, waits for their threads and closes their connections,
     * then drops what they posted to the main looper since that test ended, so that no callback of theirs runs here.
     */
    private static void dropRequestsOfEarlierTests() {
        try {
            Field instance = NetworkManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            NetworkManager network = (NetworkManager) instance.get(null);
            if (network != null) {
                network.cancelAllRequests(true);
                network.getThreadPool().shutdownNow();
                network.getThreadPool().awaitTermination(10, TimeUnit.SECONDS);
                // and its kept-alive connections, which would otherwise fill the server's idle pool over the suite
                network.getHttpClient().getConnectionManager().shutdown();
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper().getQueue()).reset();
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

    /**
     * Waits until every HTTP request the app has sent so far has answered and its callback has run: the answers of
     * two requests in flight at once come back in any order. A request just handed to a pool thread is counted a
     * moment later, and an answer's JSON is parsed on a thread of its own before its callback is posted, so the
     * count must hold over two looks 50 ms apart, the looper run between them.
     */
    public static boolean waitForRequests(long millis) {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) NetworkManager.getInstance().getThreadPool();
        BooleanSupplier answered = () -> pool.getCompletedTaskCount() == pool.getTaskCount();
        long deadline = System.currentTimeMillis() + millis;
        do {
            if (!waitFor(answered, deadline - System.currentTimeMillis())) {
                return false;
            }
            long settled = System.currentTimeMillis() + 50;
            waitFor(() -> System.currentTimeMillis() >= settled, 100);
        } while (!answered.getAsBoolean());
        return true;
    }

    /** Waits for the next activity that the app starts, and returns its intent (null when none comes). */
    public static Intent nextStartedActivity(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, millis);
        return next[0];
    }

    /**
     * The server running and pointed at, fresh singletons and the bundled databases installed as the splash installs
     * them (its copy lives in private AsyncTasks): each asset copied into dataDir/databases, its copy flag set, the
     * application told.
     */
    public static RalriNorApp installDatabases() throws Exception {
        server();
        resetSingletons();
        RalriNorApp app = (RalriNorApp) RuntimeEnvironment.getApplication();
        for (String name : new String[]{"ralrinor_v2", "static_db"}) {
            File dir = new File(app.getApplicationInfo().dataDir, "databases");
            dir.mkdirs();
            try (InputStream in = app.getAssets().open(name); FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                in.transferTo(out);
            }
        }
        Preferences.getInstance(app).set("is_database_copying_on_device", true);
        app.onDBUploaded();
        Preferences.getInstance(app).set("is_static_database_copying_on_device", true);
        DatabaseManager.getInstance(app).setProperty("update_static_version", String.valueOf(4));
        app.onStaticDBUploaded();
        return app;
    }

    /**
     * Fresh singletons, the bundled databases installed as the splash installs them, and a user signed in on this
     * device (as LoginActivity leaves it) whose account on the replacement server holds one car, a 2013 Toyota
     * Corolla with 12000 km; the dashboard's first sync brings it in. Returns the server's answer to the sign-up
     * (user_id, user_hash, car_id[]).
     */
    public static JSONObject signInUserWithCar(String email) throws Exception {
        return signInUserWithCar(email, new JSONObject());
    }

    /**
     * As {@link #signInUserWithCar(String)}; the car also has what "children" holds under "events", "reminders"
     * and "regulations" (arrays of E2/E3/E4 JSON of api.md, method 1).
     */
    public static JSONObject signInUserWithCar(String email, JSONObject children) throws Exception {
        RalriNorApp app = installDatabases();

        JSONObject car = new JSONObject().put("id", 0).put("local_id", 1).put("method", 1).put("model_id", 1)
                .put("catalog_car_id", 2).put("car_year", 2013).put("fuel_id", 1).put("currency_id", 1)
                .put("odometer_type_id", 1).put("measure_capacity_id", 1).put("car_run", 12000)
                .put("reminders", new JSONArray()).put("regulations", new JSONArray()).put("events", new JSONArray());
        for (java.util.Iterator<String> keys = children.keys(); keys.hasNext(); ) {
            String key = keys.next();
            car.put(key, children.get(key));
        }
        JSONObject body = new JSONObject().put("user_login", email).put("user_password", "secret").put("name", "Ann")
                .put("cars", new JSONArray().put(car));
        HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + "/api/v2/registration2").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        JSONObject registered;
        try (InputStream in = connection.getInputStream()) {
            registered = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
        DatabaseManager db = DatabaseManager.getInstance(app);
        db.setProperty("user_id", registered.getString("user_id"));
        db.setProperty("user_hash", registered.getString("user_hash"));
        db.setProperty("loginOk", "1");
        db.setProperty("is_sync_always", "always");
        return registered;
    }

    /**
     * Calls the replacement server's REST API directly (as another device would), with the user's hash when not null;
     * returns the whole answer, {"status":"OK","data":{..}} or {"status":"ERROR","message":".."}.
     */
    public static JSONObject api(String method, String path, JSONObject body, String hash) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server().baseUrl() + "/api/v2" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("DeviceID", "another device");
        if (hash != null) {
            connection.setRequestProperty("Authorization", hash);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * For a test that starts a screen without the dashboard: stores what the server holds for the signed-in user
     * (profile and cars, POST /sync) as the dashboard's first sync stores it.
     */
    public static void firstSync() {
        RalriNorApp app = (RalriNorApp) RuntimeEnvironment.getApplication();
        boolean[] done = {false};
        NetworkManager.getInstance().applyAuthHash();
        NetworkManager.getInstance().getSyncData(new NetworkHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                DNProfileUser user = new DNProfileUser(data, app);
                for (DNCar car : user.getDNCars()) {
                    car.setMethod(0);
                }
                DatabaseManager.getInstance(app).addNewUser(user);
                done[0] = true;
            }

            @Override
            public void onError(int code, String message) {
                throw new IllegalStateException(message);
            }
        });
        if (!waitFor(() -> done[0], 10_000)) {
            throw new IllegalStateException("no answer to the first sync");
        }
    }

    /**
     * For the older screens (v1.4.5): forgets their static session (Main.dh/sc, selected car, event list sort and
     * search) and lets Robolectric's spinners report a selection once, after layout, as a device does.
     */
    public static void resetLegacy() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Main.dh = null;
        Main.sc = new com.RalriNor.AndroidMobileClient.conn.ServerConnector();
        MainMenu.selectedCar = null;
        MainMenu.fastSelect = false;
        CarMainView.search = "";
        Field sort = CarMainView.class.getDeclaredField("sortOrder");
        sort.setAccessible(true);
        sort.setInt(null, 0);
        Utils.res = RuntimeEnvironment.getApplication().getResources();
    }

    /**
     * For the older screens: a user known to the replacement server, signed in on this device as Main leaves it
     * (ServerConnector and the "ralrinor.db" properties), with one car made as AddNewCarView makes it: a 2012
     * Toyota Corolla 1.6 MT, 10000 km 60 days ago, 1000 km a month. The car is MainMenu's selected car.
     */
    public static Car legacySignInWithCar(String email) throws Exception {
        resetLegacy();
        api("POST", "/registration2", new JSONObject().put("user_login", email).put("user_password", "secret"), null);
        DataHelper dh = DataHelper.getInstance(RuntimeEnvironment.getApplication());
        if (!Main.sc.login(email, "secret")) {
            throw new IllegalStateException(Main.sc.error);
        }
        dh.setProperty("login", email);
        dh.setProperty("password", "secret");
        dh.setProperty("user_id", String.valueOf(Main.sc.user_id));
        dh.setProperty("hash_key", Main.sc.hash_key);
        dh.setProperty("loginOk", "1");
        String before = String.valueOf(System.currentTimeMillis() / 1000 * 1000 - 60 * 86400000L); // whole seconds: 60 whole days ago
        long id = dh.carCreate("0", String.valueOf(Main.sc.user_id), "1", "2012", "", "", "", "", "1", "", "10000", "1000", "",
                "", "", before, "", "1", "", before, before, "1", "Toyota", "Corolla", "1", "1", "1.6 MT (Sedan)", "1");
        Utils.setDefaultCarParts(RuntimeEnvironment.getApplication(), String.valueOf(id));
        MainMenu.selectedCar = dh.getCarFromDbById(String.valueOf(id));
        return MainMenu.selectedCar;
    }

    /** For the older screens: a fuelling stored as AddNewEventFuel stores it (full tank, 2 a litre, not yet synced). */
    public static void legacyFuelling(Car car, int daysAgo, int run, String stationId, int liters) {
        String date = String.valueOf(System.currentTimeMillis() - daysAgo * 86400000L);
        String title = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.FuelStVals)[Utils.getIndex(R.array.FuelStIds, stationId)];
        Main.dh.eventCreate(null, String.valueOf(car.id), "0", "2", date, String.valueOf(run), null, "", "", "1", stationId, title,
                String.valueOf(liters), "2", "", "", "", String.valueOf(liters * 2.0), "", "1", "", "0", "", "0", "", "", "",
                date, date, "1", "0", "0");
    }

    /** Waits for the activity the app starts next, checks its class and starts it as the system would. */
    public static <T extends android.app.Activity> T startNext(Class<T> type) {
        Intent intent = nextStartedActivity(10_000);
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return org.robolectric.Robolectric.buildActivity(type, intent).setup().get();
    }
}
