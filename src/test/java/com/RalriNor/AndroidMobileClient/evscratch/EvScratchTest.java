package com.RalriNor.AndroidMobileClient.evscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.*;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class EvScratchTest {
    RalriNorApp app;
    static int n;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        AppTestSupport.server();
        app = (RalriNorApp) RuntimeEnvironment.getApplication();
        TestWorkManager.init(app);
        copyAsset("ralrinor_v2");
        Preferences.getInstance(app).set("is_database_copying_on_device", true);
        app.onDBUploaded();
        copyAsset("static_db");
        Preferences.getInstance(app).set("is_static_database_copying_on_device", true);
        app.onStaticDBUploaded();
        JSONObject car = new JSONObject().put("id", 0).put("local_id", 1).put("method", 1).put("model_id", 1)
                .put("catalog_car_id", 2).put("car_year", 2015).put("fuel_id", 1).put("currency_id", 1)
                .put("odometer_type_id", 1).put("measure_capacity_id", 1)
                .put("car_run", 12000).put("reminders", new JSONArray()).put("regulations", new JSONArray())
                .put("events", new JSONArray());
        JSONObject body = new JSONObject().put("user_login", "ev" + (++n) + "@example.com").put("user_password", "secret")
                .put("name", "Ann").put("cars", new JSONArray().put(car));
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server().baseUrl() + "/api/v2/registration2").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        JSONObject reg;
        try (InputStream in = c.getInputStream()) { reg = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data"); }
        int userId = reg.getInt("user_id");
        db().setProperty("user_id", String.valueOf(userId));
        db().setProperty("user_hash", reg.getString("user_hash"));
        db().setProperty("loginOk", "1");
        db().addNewUser(new DNProfileUser(new JSONObject().put("user_id", userId).put("name", "Ann"), app));
        NetworkManager.getInstance().applyAuthHash();
        Robolectric.buildService(BackgroundSyncService.class).create().startCommand(0, 1);
        assertTrue(AppTestSupport.waitFor(() -> !db().getAllCarsByUserId(userId).isEmpty(), 10000));
        System.out.println("CAR " + db().getAllCarsByUserId(userId).get(0).getCarId() + " " + db().getAllCarsByUserId(userId).get(0).getCarName());
        AppCore.getInstance().reset();
    }

    DatabaseManager db() { return DatabaseManager.getInstance(app); }

    Activity fromStart() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        while (intent != null) {
            System.out.println("started: " + intent.getComponent().getClassName());
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, intent).setup().get();
            if (shown instanceof DashboardActivity) break;
            intent = AppTestSupport.nextStartedActivity(15_000);
        }
        return shown;
    }

    @Test
    public void refill() throws Exception {
        Activity dash = fromStart();
        AppTestSupport.waitFor(() -> false, 2000);
        shadowOf(app).clearNextStartedActivities();
        dash.findViewById(R.id.menu_refill).performClick();
        Intent i = AppTestSupport.nextStartedActivity(2000);
        System.out.println("REFILL INTENT " + i);
        RefillActivityMaterial a = Robolectric.buildActivity(RefillActivityMaterial.class, i).setup().get();
        System.out.println("finishing " + a.isFinishing());
    }

    private void copyAsset(String name) throws Exception {
        File dir = new File(app.getApplicationInfo().dataDir, "databases");
        dir.mkdirs();
        try (InputStream in = app.getAssets().open(name); FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            in.transferTo(out);
        }
    }
}
