package com.RalriNor.AndroidMobileClient.mpscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.RalriNor.AndroidMobileClient.*;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.*;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MpScratchTest {
    RalriNorApp app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        AppTestSupport.server();
        app = (RalriNorApp) RuntimeEnvironment.getApplication();
    }

    static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server().baseUrl() + "/api/v2" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = c.getInputStream()) { return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data"); }
    }

    @Test
    public void fromStart() throws Exception {
        JSONObject car = new JSONObject().put("id", 0).put("local_id", 1).put("method", 1).put("model_id", 1).put("catalog_car_id", 1)
                .put("car_run", 12000).put("currency_id", 1).put("reminders", new JSONArray()).put("regulations", new JSONArray()).put("events", new JSONArray());
        JSONObject reg = post("/registration2", new JSONObject().put("user_login", "a@b.c").put("user_password", "secret").put("name", "Ann").put("cars", new JSONArray().put(car)));
        ActivityController<StartSplashScreenActivity> splash = Robolectric.buildActivity(StartSplashScreenActivity.class).setup();
        Intent next = AppTestSupport.nextStartedActivity(20000);
        System.out.println("SPLASH -> " + next);
        DatabaseManager db = DatabaseManager.getInstance(app);
        db.setProperty("loginOk", "1");
        db.setProperty("user_id", reg.getString("user_id"));
        db.setProperty("user_hash", reg.getString("user_hash"));
        splash = Robolectric.buildActivity(StartSplashScreenActivity.class).setup();
        next = AppTestSupport.nextStartedActivity(20000);
        System.out.println("SPLASH2 -> " + next);
        DashboardActivity d = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        AppTestSupport.waitFor(() -> false, 6000);
        System.out.println("DASH cars " + db.getAllCarsByUserId(reg.getInt("user_id")).size());
        Intent n; while ((n = shadowOf(app).getNextStartedActivity()) != null) System.out.println("STARTED " + n);
    }
}
