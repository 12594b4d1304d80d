package com.RalriNor.AndroidMobileClient.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.RalriNor.AndroidMobileClient.BackgroundSyncService;
import com.RalriNor.AndroidMobileClient.LoginActivity;
import com.RalriNor.AndroidMobileClient.Main;
import com.RalriNor.AndroidMobileClient.AppTestSupport;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;


/**
 * The sign-in screens and the background sync talk to the replacement server (stubs/server) and
 * leave what it answers in the app's databases.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRoundTripTest {

    private static int userCount = 0;

    private RalriNorApp app;
    private String email;

    /** Fresh singletons and the bundled databases installed as the splash installs them. */
    @Before
    public void installDatabases() throws Exception {
        app = AppTestSupport.installDatabases();
        email = "driver" + (++userCount) + "@example.com";
    }

    @Test
    public void loginScreenStoresTheUserTheServerKnows() throws Exception {
        JSONObject registered = register(new JSONArray());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.login_edit_text)).setText(email);
        ((EditText) activity.findViewById(R.id.pass_edit_text)).setText("secret");
        activity.findViewById(R.id.button_login).performClick();

        waitFor(() -> "1".equals(db().getProperty("loginOk")));
        assertEquals(registered.getString("user_id"), db().getProperty("user_id"));
        assertEquals(registered.getString("user_hash"), db().getProperty("user_hash"));
    }

    @Test
    public void loginScreenRefusesAWrongPassword() throws Exception {
        register(new JSONArray());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.login_edit_text)).setText(email);
        ((EditText) activity.findViewById(R.id.pass_edit_text)).setText("wrong");
        activity.findViewById(R.id.button_login).performClick();

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("", db().getProperty("user_hash"));
    }

    @Test
    public void loginScreenSaysSoWhenTheServerCannotBeReached() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("ralrinor.api.base", "http://127.0.0.1:" + closedPort);
        try {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) activity.findViewById(R.id.login_edit_text)).setText(email);
            ((EditText) activity.findViewById(R.id.pass_edit_text)).setText("secret");
            activity.findViewById(R.id.button_login).performClick();

            // the login error, over the wait dialog
            waitFor(() -> app.getString(R.string.login_error).equals(
                    String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        } finally {
            AppTestSupport.server().pointAppHere();
        }
    }

    @Test
    public void backgroundSyncBringsTheServersCarIntoTheDatabase() throws Exception {
        JSONObject refuelling = new JSONObject().put("local_id", 1).put("method", 1).put("action_type_id", 2)
                .put("action_run", 12000).put("action_date", 1700000000).put("fuelling_liters_amount", 40);
        JSONObject car = new JSONObject().put("id", 0).put("local_id", 1).put("method", 1).put("model_id", 1)
                .put("car_run", 12000).put("reminders", new JSONArray()).put("regulations", new JSONArray())
                .put("events", new JSONArray().put(refuelling));
        JSONObject registered = register(new JSONArray().put(car));
        int userId = registered.getInt("user_id");
        // signed in on this device, which has not seen the car yet
        db().setProperty("user_id", String.valueOf(userId));
        db().setProperty("user_hash", registered.getString("user_hash"));
        db().addNewUser(new DNProfileUser(new JSONObject().put("user_id", userId).put("name", "Ann"), app));
        NetworkManager.getInstance().applyAuthHash();

        Robolectric.buildService(BackgroundSyncService.class).create().startCommand(0, 1);

        waitFor(() -> !db().getAllCarsByUserId(userId).isEmpty());
        ArrayList<DNCar> cars = db().getAllCarsByUserId(userId);
        assertEquals(registered.getJSONArray("car_id").getInt(0), cars.get(0).getCarId());
        assertEquals(12000, cars.get(0).getCarRun());
        assertTrue(Preferences.getInstance(app).lastSynchronizedTime() > 0);
    }

    @Test
    public void olderLoginScreenStoresTheServersHash() throws Exception {
        JSONObject registered = register(new JSONArray());
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitFor(() -> main.findViewById(R.id.btnLogin) != null);

        ((EditText) main.findViewById(R.id.login)).setText(email);
        ((EditText) main.findViewById(R.id.password)).setText("secret");
        main.findViewById(R.id.btnLogin).performClick();

        waitFor(() -> "1".equals(Main.dh.getProperty("loginOk")));
        assertEquals(registered.getString("user_id"), Main.dh.getProperty("user_id"));
        assertEquals(registered.getString("user_hash"), Main.dh.getProperty("hash_key"));
    }

    private DatabaseManager db() {
        return DatabaseManager.getInstance(app);
    }

    /** Signs a user up on the server directly (POST /registration2), password "secret". */
    private JSONObject register(JSONArray cars) throws Exception {
        JSONObject body = new JSONObject().put("user_login", email).put("user_password", "secret")
                .put("name", "Ann").put("cars", cars);
        HttpURLConnection connection = (HttpURLConnection) new URL(AppTestSupport.server().baseUrl() + "/api/v2/registration2").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            JSONObject answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals("OK", answer.getString("status"));
            return answer.getJSONObject("data");
        }
    }

    /** Runs the main looper until the condition holds (network callbacks are posted to it), 10 s at most. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}
