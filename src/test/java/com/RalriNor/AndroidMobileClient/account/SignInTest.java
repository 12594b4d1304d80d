package com.RalriNor.AndroidMobileClient.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.RalriNor.AndroidMobileClient.AppTestSupport;
import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.LoginActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.RegisterActivity;
import com.RalriNor.AndroidMobileClient.RestorePassActivity;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.persons.SocialPerson;
import com.github.gorbin.asne.facebook.FacebookSocialNetwork;
import com.github.gorbin.asne.vk.VkSocialNetwork;
import com.willowtreeapps.signinwithapplebutton.SignInWithAppleService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The login screen with the social networks' stand-ins (the e-mail login and a wrong password are in
 * ServerRoundTripTest), and the password recovery it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.installDatabases();
        db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void signNobodyIn() {
        SocialNetwork.handPerson(FacebookSocialNetwork.ID, null);
        SocialNetwork.handPerson(VkSocialNetwork.ID, null);
        SignInWithAppleService.handUser(null, null, null, null);
    }

    @Test
    public void facebookUserKnownToTheServerIsSignedIn() throws Exception {
        JSONObject account = registerSocial("1", "fb-1001");
        SocialNetwork.handPerson(FacebookSocialNetwork.ID, person("fb-1001"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.button_facebook).performClick();

        assertEquals(DashboardActivity.class.getName(), AppTestSupport.nextStartedActivity(10_000).getComponent().getClassName());
        assertEquals(account.getString("user_id"), db.getProperty("user_id"));
        assertEquals(account.getString("user_hash"), db.getProperty("user_hash"));
        assertEquals("1", db.getProperty("loginOk"));
        assertEquals("http://avatars.example/fb-1001.jpg", db.getProperty("social_avatar"));
    }

    @Test
    public void appleUserKnownToTheServerIsSignedIn() throws Exception {
        JSONObject account = registerSocial("6", "apple-2002");
        SignInWithAppleService.handUser("apple-2002", "Ann", "Lee", "ann@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.button_apple).performClick();

        assertEquals(DashboardActivity.class.getName(), AppTestSupport.nextStartedActivity(10_000).getComponent().getClassName());
        assertEquals(account.getString("user_hash"), db.getProperty("user_hash"));
    }

    @Test
    public void vkUserUnknownToTheServerIsSentToRegistration() {
        SocialNetwork.handPerson(VkSocialNetwork.ID, person("vk-3003"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.button_vk).performClick();

        AlertDialog alert = awaitAlert();
        assertEquals(login.getString(R.string.alert_no_such_user_from_social), message(alert));
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(RegisterActivity.class.getName(), AppTestSupport.nextStartedActivity(1_000).getComponent().getClassName());
        assertEquals("", db.getProperty("user_hash"));
    }

    @Test
    public void forgottenPasswordIsSentToAKnownEmail() throws Exception {
        AppTestSupport.api("POST", "/registration2", new JSONObject().put("user_login", "forgot@example.com")
                .put("user_password", "secret").put("cars", new JSONArray()), null);
        RestorePassActivity restore = openRestoreFromLogin();

        ((EditText) restore.findViewById(R.id.login_edit_text)).setText("forgot@example.com");
        restore.findViewById(R.id.button_send).performClick();

        AlertDialog alert = awaitAlert();
        assertEquals(restore.getString(R.string.alert_send_password_to_email), message(alert));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.waitFor(restore::isFinishing, 1_000));

        // the mail with the new password: signing in with it works, the old password is refused
        JSONObject mail = new JSONObject(AppTestSupport.server().lastMail());
        assertEquals("forgot@example.com", mail.getString("to"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_edit_text)).setText("forgot@example.com");
        ((EditText) login.findViewById(R.id.pass_edit_text)).setText(mail.getString("password"));
        login.findViewById(R.id.button_login).performClick();
        assertTrue(AppTestSupport.waitFor(() -> "1".equals(db.getProperty("loginOk")), 10_000));
        assertEquals("ERROR", AppTestSupport.api("POST", "/login", new JSONObject().put("user_login", "forgot@example.com")
                .put("user_password", "secret"), null).getString("status"));
    }

    @Test
    public void recoveryForAnUnknownEmailShowsTheServersRefusal() {
        RestorePassActivity restore = openRestoreFromLogin();

        ((EditText) restore.findViewById(R.id.login_edit_text)).setText("nobody@example.com");
        restore.findViewById(R.id.button_send).performClick();

        assertEquals("No user with this e-mail", message(awaitAlert()));
    }

    private static RestorePassActivity openRestoreFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgot_pass).performClick();
        Intent restore = AppTestSupport.nextStartedActivity(1_000);
        assertEquals(RestorePassActivity.class.getName(), restore.getComponent().getClassName());
        return Robolectric.buildActivity(RestorePassActivity.class, restore).setup().get();
    }

    /** The next message box (the wait spinner is an AlertDialog too). */
    static AlertDialog awaitAlert() {
        AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10_000);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog alert) {
        return shadowOf(alert).getMessage().toString();
    }

    /** A user who signed up on the server through a social network (provider_type_id as the app sends it). */
    private static JSONObject registerSocial(String provider, String socialId) throws Exception {
        return AppTestSupport.api("POST", "/registration2", new JSONObject().put("provider_type_id", provider)
                .put("user_provider_id", socialId).put("name", "Ann").put("cars", new JSONArray()), null).getJSONObject("data");
    }

    private static SocialPerson person(String id) {
        SocialPerson person = new SocialPerson();
        person.id = id;
        person.name = "Ann Lee";
        person.email = id + "@example.com";
        person.avatarURL = "http://avatars.example/" + id + ".jpg";
        return person;
    }
}
