package com.RalriNor.AndroidMobileClient.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.RalriNor.AndroidMobileClient.AppTestSupport;
import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.LoginActivity;
import com.RalriNor.AndroidMobileClient.MainActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.RegisterActivity;
import com.RalriNor.AndroidMobileClient.StartSplashScreenActivity;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash's start-up steps, where it leads, and the welcome screen's three ways on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
        AppTestSupport.resetSingletons();
    }

    @Test
    public void firstStartInstallsTheDatabasesAndOpensTheWelcomeScreen() {
        Robolectric.buildActivity(StartSplashScreenActivity.class).setup();

        assertEquals(MainActivity.class.getName(), AppTestSupport.nextStartedActivity(15_000).getComponent().getClassName());
        Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(preferences.getBooleanValueByKey("is_database_copying_on_device"));
        assertEquals("66", db.getProperty("db_version"));
        assertEquals("4", db.getProperty("update_static_version"));
        assertEquals("Toyota", db.getCarMarkByModelId(1).getName());
        // the catalog names came in the device's language from /lang-table
        assertEquals(Utils.getCurrentLocaleName(), preferences.getString("static_locale_name", ""));
    }

    @Test
    public void signedInUserGoesToTheDashboardWithTheNotificationItCameFrom() throws Exception {
        AppTestSupport.signInUserWithCar("start@example.com");
        AppTestSupport.resetSingletons();
        Intent fromPush = new Intent(RuntimeEnvironment.getApplication(), StartSplashScreenActivity.class)
                .putExtra("internal_id", 12).putExtra("push_type", 3);

        Robolectric.buildActivity(StartSplashScreenActivity.class, fromPush).setup();

        Intent next = AppTestSupport.nextStartedActivity(15_000);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("internal_id", 0));
        assertEquals(3, next.getIntExtra("push_type", 0));
    }

    @Test
    public void welcomeScreenLeadsToLoginRegistrationOrAnAnonymousStart() {
        Intent login = clickOnWelcomeScreen(R.id.button_login);
        Intent register = clickOnWelcomeScreen(R.id.button_register);
        Intent anonymous = clickOnWelcomeScreen(R.id.button_anonim);

        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertFalse(register.getBooleanExtra("IS_ANONIM", false));
        assertEquals(RegisterActivity.class.getName(), anonymous.getComponent().getClassName());
        assertTrue(anonymous.getBooleanExtra("IS_ANONIM", false));
    }

    private static Intent clickOnWelcomeScreen(int button) {
        MainActivity welcome = Robolectric.buildActivity(MainActivity.class).setup().get();
        welcome.findViewById(button).performClick();
        assertTrue(welcome.isFinishing());
        return AppTestSupport.nextStartedActivity(1_000);
    }
}
