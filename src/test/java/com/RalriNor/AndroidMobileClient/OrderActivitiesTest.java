package com.RalriNor.AndroidMobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.fragments.dialogs.CityListActivity;
import com.RalriNor.AndroidMobileClient.models.common.DNNotification;

import org.json.JSONObject;

import java.time.Duration;
import java.util.Calendar;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The insurance and repair-parts orders, from the dashboard's buttons to the server, whose answer lands in the notifications. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivitiesTest {
    private static int users;
    private RalriNorApp app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.signInUserWithCar("order" + ++users + "@example.com");
        AppTestSupport.firstSync();
        app = (RalriNorApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void insuranceOrderIsSentToTheServer() throws Exception {
        OrderInsuranceActivity activity = openInsuranceOrderWithTheCustomerFilled();

        next(activity); // the car, preset to the user's one
        next(activity);
        ((CheckBox) activity.findViewById(R.id.accept_order_checkbox)).setChecked(true);
        next(activity);

        assertTrue(AppTestSupport.waitFor(activity::isFinishing, 10_000));
        JSONObject order = new JSONObject(AppTestSupport.server().lastOrder());
        assertEquals(2, order.getInt("insurance_type")); // OSAGO
        assertEquals(2, order.getInt("driver_stage"));
        assertEquals("Kyiv", order.getString("city"));
        assertEquals("+380501234567", order.getString("phone_number"));
        assertEquals("2013", order.getString("car_registration_date"));
        assertEquals("Insurance order", lastNotification().getTitle());
    }

    @Test
    public void registrationYearPickedForTheCarGoesWithTheOrder() throws Exception {
        OrderInsuranceActivity activity = openInsuranceOrderWithTheCustomerFilled();
        next(activity);

        activity.findViewById(R.id.year_of_register).performClick();
        pick(3); // three years before this one
        next(activity);
        ((CheckBox) activity.findViewById(R.id.accept_order_checkbox)).setChecked(true);
        next(activity);

        assertTrue(AppTestSupport.waitFor(activity::isFinishing, 10_000));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 3),
                new JSONObject(AppTestSupport.server().lastOrder()).getString("car_registration_date"));
    }

    /** The insurance order's first step filled: OSAGO, driver stage and age, Kyiv picked from the city list, a phone. */
    private OrderInsuranceActivity openInsuranceOrderWithTheCustomerFilled() {
        OrderInsuranceActivity activity = Robolectric.buildActivity(OrderInsuranceActivity.class, fromDashboard(OrderInsuranceActivity.class))
                .setup().get();
        assertTrue(AppTestSupport.waitFor(() -> activity.findViewById(R.id.osago_type) != null, 10_000));
        ((CheckBox) activity.findViewById(R.id.osago_type)).setChecked(true);
        activity.findViewById(R.id.stage_block).performClick();
        pick(1);
        activity.findViewById(R.id.age_block).performClick();
        pick(1);
        activity.findViewById(R.id.location_text_view).performClick();
        Intent cityPicker = shadowOf(activity).getNextStartedActivity();
        CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, cityPicker).setup().get();
        ((EditText) cities.findViewById(R.id.fragment_dialog_city_choose_edit_text)).setText("Ky");
        ListView found = cities.findViewById(R.id.fragment_dialog_city_choose_list_view);
        assertTrue(AppTestSupport.waitFor(() -> found.getCount() == 1, 10_000));
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        shadowOf(activity).receiveResult(cityPicker, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        ((EditText) activity.findViewById(R.id.phone_edit_text)).setText("+380501234567");
        return activity;
    }

    @Test
    public void repairPartsOrderIsSentToTheServer() throws Exception {
        OrderRepairPartsActivity activity = Robolectric.buildActivity(OrderRepairPartsActivity.class,
                fromDashboard(OrderRepairPartsActivity.class)).setup().get();
        assertTrue(AppTestSupport.waitFor(() -> activity.findViewById(R.id.node_layout) != null, 10_000));

        activity.findViewById(R.id.node_layout).performClick();
        AppTestSupport.waitFor(() -> false, 200);
        Dialog search = ShadowDialog.getLatestDialog();
        ((EditText) search.findViewById(R.id.fragment_dialog_search_detail_edit_text)).setText("brake");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the search waits for a pause in typing
        ListView parts = search.findViewById(R.id.fragment_dialog_search_detail_list_view);
        assertTrue(AppTestSupport.waitFor(() -> parts.getCount() == 1, 10_000));
        parts.performItemClick(parts.getAdapter().getView(0, null, parts), 0, 0);
        AppTestSupport.waitFor(() -> false, 200);
        activity.findViewById(R.id.side_of_part_view).performClick();
        pick(0); // left

        next(activity); // the car, filled from the catalog
        assertTrue(AppTestSupport.waitFor(() -> activity.findViewById(R.id.vin_code_edit_text) != null, 10_000));
        ((EditText) activity.findViewById(R.id.vin_code_edit_text)).setText("JTDBR32E720012345");
        next(activity);
        ((CheckBox) activity.findViewById(R.id.accept_order_checkbox)).setChecked(true);
        next(activity);

        assertTrue(AppTestSupport.waitFor(activity::isFinishing, 10_000));
        JSONObject order = new JSONObject(AppTestSupport.server().lastOrder());
        assertEquals("Brake pads", order.getJSONArray("parts").getJSONObject(0).getString("part_type"));
        assertEquals("JTDBR32E720012345", order.getString("vin_code"));
        assertEquals(1800, order.getInt("engine_volume"));
        assertEquals("JTDBR32E720012345", DatabaseManager.getInstance(app).getOnlyCarByCarId(AppCore.getInstance().getCurrentCarId()).getVINCode());
        assertEquals("Repair parts order", lastNotification().getTitle());
    }

    /** The intent of the dashboard's order buttons. */
    private Intent fromDashboard(Class<? extends Activity> screen) {
        return new Intent(app, screen).putExtra("car_id", AppCore.getInstance().getCurrentCarId())
                .putExtra("car_name", AppCore.getInstance().getCurrentCarName()).putExtra("user_id", AppCore.getInstance().getUserId());
    }

    private static void next(Activity activity) {
        activity.findViewById(R.id.next_btn_order_parts).performClick();
        AppTestSupport.waitFor(() -> false, 300);
    }

    /** Picks a row of the list dialog that is showing. */
    private static void pick(int row) {
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.items_list_view);
        items.performItemClick(items.getAdapter().getView(row, null, items), row, row);
    }

    private DNNotification lastNotification() {
        ArrayList<DNNotification> all = DatabaseManager.getInstance(app).getAllNotification();
        return all.get(all.size() - 1);
    }
}
