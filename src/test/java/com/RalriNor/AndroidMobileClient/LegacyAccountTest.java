package com.RalriNor.AndroidMobileClient;

import static com.RalriNor.AndroidMobileClient.AppTestSupport.legacySignInWithCar;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.nextStartedActivity;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.resetLegacy;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.resetSingletons;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.server;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.startNext;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Map;

/** The older version's account and main menu (Main, Register, MainMenu) against the replacement server's ajax.html. */
@RunWith(RobolectricTestRunner.class)
public class LegacyAccountTest {

    @Before
    public void setUp() throws Exception {
        server();
        resetSingletons();
        resetLegacy();
    }

    @Test
    public void registersWithTheCaptchaThenLogsIn() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitFor(() -> main.findViewById(R.id.btnRegister) != null, 5000);
        main.findViewById(R.id.btnRegister).performClick();
        Register register = startNext(Register.class);
        fill(register, "captcha@example.com", captchaCode(register));
        register.findViewById(R.id.btnRegister).performClick();

        // Main again, the new account filled in: its login reaches the main menu
        Main again = startNext(Main.class);
        waitFor(() -> again.findViewById(R.id.btnLogin) != null, 5000);
        assertEquals("captcha@example.com", ((EditText) again.findViewById(R.id.login)).getText().toString());
        again.findViewById(R.id.btnLogin).performClick();
        startNext(MainMenu.class);
        assertEquals("1", Main.dh.getProperty("loginOk"));
        assertEquals("1", Main.dh.getProperty("firstLogin"));
        assertEquals(Main.sc.hash_key, Main.dh.getProperty("hash_key"));
    }

    @Test
    public void aWrongCaptchaCodeShowsTheServersAnswerAndANewPicture() throws Exception {
        Register register = Robolectric.buildActivity(Register.class).setup().get();
        captchaCode(register);
        String first = Register.cs.getCookies().get(0).getValue();
        fill(register, "typo@example.com", "0");
        register.findViewById(R.id.btnRegister).performClick();

        assertTrue(waitFor(() -> Register.cs != null && !first.equals(Register.cs.getCookies().get(0).getValue()), 5000));
        Dialog answer = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                answer = dialog;
            }
        }
        assertEquals("Wrong code from the picture", shadowOf((AlertDialog) answer).getMessage().toString());
        assertEquals("", ((EditText) register.findViewById(R.id.captia)).getText().toString());
    }

    @Test
    public void mainMenuOpensHelpRemindersAndAnEventFormAndChangesTheUser() throws Exception {
        legacySignInWithCar("menu@example.com");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();

        menu.findViewById(R.id.btnHelp).performClick();
        Dialog help = ShadowAlertDialog.getLatestDialog();
        assertNotNull(help.findViewById(R.id.webview1));
        menu.findViewById(R.id.btnRazgon).performClick();
        assertEquals(RemindersList.class.getName(), nextStartedActivity(1000).getComponent().getClassName());
        // one car: the event type is asked at once
        menu.findViewById(R.id.btnAddEvent).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != help, 5000);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        assertEquals(AddNewEventOther.class.getName(), nextStartedActivity(1000).getComponent().getClassName());

        menu.findViewById(R.id.btnUser).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Main main = startNext(Main.class);
        waitFor(() -> main.findViewById(R.id.btnLogin) != null, 5000);
        assertNull(Main.dh.getCarsFromDb());
        assertEquals("0", Main.dh.getProperty("loginOk"));
    }

    /** The code of the captcha picture Register shows: the server keeps it under the cookie the picture came with. */
    @SuppressWarnings("unchecked")
    private static String captchaCode(Register register) throws Exception {
        assertTrue(waitFor(() -> ((ImageView) register.findViewById(R.id.ImageViewCaptia)).getDrawable() != null, 5000));
        Field codes = backend.ReplacementServer.class.getDeclaredField("captchas");
        codes.setAccessible(true);
        return ((Map<String, String>) codes.get(server())).get(Register.cs.getCookies().get(0).getValue());
    }

    private static void fill(Register register, String email, String code) {
        ((EditText) register.findViewById(R.id.name)).setText("Ann");
        ((EditText) register.findViewById(R.id.email)).setText(email);
        ((EditText) register.findViewById(R.id.password)).setText("secret");
        ((EditText) register.findViewById(R.id.passwordRepeat)).setText("secret");
        ((CheckBox) register.findViewById(R.id.CheckBox01)).setChecked(true);
        ((EditText) register.findViewById(R.id.captia)).setText(code);
    }
}
