package com.RalriNor.AndroidMobileClient.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.RalriNor.AndroidMobileClient.LoginActivity;
import com.RalriNor.AndroidMobileClient.Main;
import com.RalriNor.AndroidMobileClient.AppTestSupport;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;


/**
 * The sign-in screens talk to the replacement server (stubs/server) and leave what it answers in the
 * app's databases.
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
