package com.RalriNor.AndroidMobileClient.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.AboutAutoActivity;
import com.RalriNor.AndroidMobileClient.AboutYourselfActivity;
import com.RalriNor.AndroidMobileClient.AppTestSupport;
import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.DashboardTestBase;
import com.RalriNor.AndroidMobileClient.EULA_Activity;
import com.RalriNor.AndroidMobileClient.MainActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.RegisterActivity;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.fragments.HomeFragment;
import com.RalriNor.AndroidMobileClient.fragments.dialogs.CityListActivity;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Sign-up: the registration form, about yourself, about the car, /registration2, then the dashboard; and its licence. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private RalriNorApp app;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.installDatabases();
        db = DatabaseManager.getInstance(app);
    }

    @Test
    public void newUserWithCityExperienceAvatarAndCarIsRegisteredAndOpensTheDashboard() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.username_edit_text, "Ann");
        type(register, R.id.email_edit_text, "ann@example.com");
        type(register, R.id.pass_edit_text, "secret");
        register.findViewById(R.id.register_button).performClick();

        AboutYourselfActivity aboutYourself = Robolectric.buildActivity(AboutYourselfActivity.class,
                next(AboutYourselfActivity.class.getName())).setup().get();
        aboutYourself.findViewById(R.id.location_text_view).performClick();
        shadowOf(aboutYourself).receiveResult(next(CityListActivity.class.getName()), Activity.RESULT_OK, cityPicked("Lv"));
        type(aboutYourself, R.id.experience_edit_text, "7");
        aboutYourself.findViewById(R.id.set_photo_view).performClick();
        shadowOf(aboutYourself).receiveResult(next(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(photo()));
        aboutYourself.findViewById(R.id.further_button).performClick();

        AboutAutoActivity aboutAuto = Robolectric.buildActivity(AboutAutoActivity.class,
                next(AboutAutoActivity.class.getName())).setup().get();
        describeCarAndRegister(aboutAuto);

        Intent opened = AppTestSupport.nextStartedActivity(15_000);
        assertEquals(DashboardActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", db.getProperty("loginOk"));
        assertEquals("ann@example.com", db.getProperty("login"));
        JSONObject account = serverState(db.getProperty("user_hash"));
        assertEquals(db.getProperty("user_id"), account.getString("user_id"));
        assertEquals("Ann", account.getString("name"));
        assertEquals(2, account.getInt("city_id"));
        assertEquals(7, account.getInt("stage"));
        assertEquals(1, account.getInt("self_service"));
        assertTrue(account.getString("avatar").endsWith(".jpg"));
        assertTrue(Utils.isAvatarExist(app));
        JSONObject car = account.getJSONArray("cars").getJSONObject(0);
        assertEquals(1, car.getInt("model_id"));
        assertEquals(12000, car.getInt("car_run"));
        assertEquals(2, car.getJSONArray("regulations").length());

        // the dashboard's first sync brings the new car's maintenance schedule: each rule once
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, opened).setup().get();
        assertTrue("first sync", DashboardTestBase.runUntil(() -> AppCore.getInstance().getCurrentCar() != null
                && dashboard.getSupportFragmentManager().findFragmentById(R.id.main_content_container) instanceof HomeFragment, 10_000));
        List<String> schedule = new ArrayList<>();
        db.getAllRegulationsByCarId(car.getInt("id"), false).forEach(regulation -> schedule.add(regulation.getOptionTitle()));
        assertEquals(List.of("Engine oil", "Shock absorbers"), schedule);
        List<String> shown = new ArrayList<>();
        AppCore.getInstance().getCurrentCar().getActionsTO().forEach(regulation -> shown.add(regulation.getOptionTitle()));
        assertEquals(schedule, shown);
    }

    @Test
    public void clearingTheCitySearchKeepsTheSplashWhenTheOlderAnswerComes() {
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, CityListActivity.getLauncher(app)).setup().get();
        type(cities, R.id.fragment_dialog_city_choose_edit_text, "Lv");
        ShadowLooper.idleMainLooper(); // the progress view, as before the next keystroke
        type(cities, R.id.fragment_dialog_city_choose_edit_text, "");
        assertTrue(AppTestSupport.waitForRequests(10_000));

        assertEquals(View.VISIBLE, cities.findViewById(R.id.fragment_dialog_city_choose_splash).getVisibility());
        assertEquals(View.GONE, cities.findViewById(R.id.fragment_dialog_city_choose_list_view).getVisibility());
    }

    @Test
    public void anonymousStartRegistersThisDeviceWithItsCar() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        MainActivity welcome = Robolectric.buildActivity(MainActivity.class).setup().get();
        welcome.findViewById(R.id.button_anonim).performClick();
        Robolectric.buildActivity(RegisterActivity.class, next(RegisterActivity.class.getName())).setup();
        // about yourself goes straight on with its defaults
        Robolectric.buildActivity(AboutYourselfActivity.class, next(AboutYourselfActivity.class.getName())).setup();

        AboutAutoActivity aboutAuto = Robolectric.buildActivity(AboutAutoActivity.class,
                next(AboutAutoActivity.class.getName())).setup().get();
        describeCarAndRegister(aboutAuto);

        assertEquals(DashboardActivity.class.getName(), AppTestSupport.nextStartedActivity(15_000).getComponent().getClassName());
        assertEquals("yes", db.getProperty("IS_ANONIM"));
        JSONObject device = AppTestSupport.api("POST", "/login", new JSONObject().put("provider_type_id", "5")
                .put("user_provider_id", Utils.getDeviceID(app)), null);
        assertEquals(db.getProperty("user_id"), device.getJSONObject("data").getString("user_id"));
    }

    @Test
    public void anEmailAlreadyRegisteredIsRefused() throws Exception {
        AppTestSupport.api("POST", "/registration2", new JSONObject().put("user_login", "taken@example.com")
                .put("user_password", "secret").put("cars", new JSONArray()), null);
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.username_edit_text, "Ann");
        type(register, R.id.email_edit_text, "taken@example.com");
        type(register, R.id.pass_edit_text, "secret");
        register.findViewById(R.id.register_button).performClick();

        AlertDialog alert = SignInTest.awaitAlert();
        assertEquals(register.getString(R.string.email_already_exists), shadowOf(alert).getMessage().toString());
        assertFalse(register.isFinishing());
    }

    @Test
    public void licenceAgreementOpensFromTheRegistrationForm() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.agree_license_text).performClick();

        EULA_Activity eula = Robolectric.buildActivity(EULA_Activity.class, next(EULA_Activity.class.getName())).setup().get();
        AppTestSupport.waitFor(() -> false, 100);

        assertEquals("Licence agreement", ((TextView) eula.findViewById(R.id.text_info)).getText().toString());
        assertEquals("file:///android_asset/licence.html", shadowOf((WebView) eula.findViewById(R.id.webView)).getLastLoadedUrl());
        try (InputStream licence = app.getAssets().open("licence.html")) {
            assertTrue(new String(licence.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>Licence agreement</h2>"));
        }
    }

    /** Toyota Corolla 2015, its first modification (whose fuel the server's catalog gives), the first currency, 12000 km. */
    private static void describeCarAndRegister(AboutAutoActivity aboutAuto) {
        choose(aboutAuto, R.id.select_mark_block, "Toyota");
        choose(aboutAuto, R.id.select_model_block, "Corolla");
        choose(aboutAuto, R.id.year_block2, "2015");
        choose(aboutAuto, R.id.select_modification_block, null);
        TextView fuel = aboutAuto.findViewById(R.id.fuel_type_block);
        assertTrue(AppTestSupport.waitFor(() -> fuel.getText().length() > 0, 10_000));
        choose(aboutAuto, R.id.select_currency_block, null);
        type(aboutAuto, R.id.mileage_block, "12000");
        aboutAuto.findViewById(R.id.further_button).performClick();
    }

    /** Clicks the block and picks the item in the list it opens (the first item for null). */
    private static void choose(Activity activity, int block, String item) {
        activity.findViewById(block).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.items_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item == null || item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** Searches the city in CityListActivity and taps the first one found; returns the result it sets. */
    private static Intent cityPicked(String search) {
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
        type(cities, R.id.fragment_dialog_city_choose_edit_text, search);
        ListView list = cities.findViewById(R.id.fragment_dialog_city_choose_list_view);
        assertTrue(AppTestSupport.waitFor(() -> list.getAdapter().getCount() > 0, 10_000));
        list.performItemClick(null, 0, 0);
        return shadowOf(cities).getResultIntent();
    }

    /** A picture in the gallery, as its content Uri. */
    private Uri photo() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        return uri;
    }

    /** The account as the server keeps it (the first sync's answer). */
    private static JSONObject serverState(String hash) throws Exception {
        JSONObject answer = AppTestSupport.api("POST", "/sync", new JSONObject(), hash);
        assertEquals("OK", answer.getString("status"));
        return answer.getJSONObject("data");
    }

    /** The next activity started: its class name, or its action for one outside the app. */
    private static Intent next(String expected) {
        Intent intent = AppTestSupport.nextStartedActivity(10_000);
        assertNotNull("nothing started, expected " + expected, intent);
        assertEquals(expected, intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        return intent;
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }
}
