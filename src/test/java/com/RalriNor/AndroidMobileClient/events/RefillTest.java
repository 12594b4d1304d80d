package com.RalriNor.AndroidMobileClient.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.RalriNor.AndroidMobileClient.AppTestSupport;
import com.RalriNor.AndroidMobileClient.GMapActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.RefillActivityMaterial;
import com.RalriNor.AndroidMobileClient.TestWorkManager;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.statics.DNFuelType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The refuelling editor, as the dashboard's + menu and the history open it, for a signed-in user with a car. */
@RunWith(RobolectricTestRunner.class)
public class RefillTest {

    private static int users;
    private JSONObject account;

    @Before
    public void signIn() throws Exception {
        account = AppTestSupport.signInUserWithCar("refill" + (++users) + "@example.com");
        TestWorkManager.init(RuntimeEnvironment.getApplication());
        AppTestSupport.firstSync();
    }

    @Test
    public void newRefillIsStoredAndSentToTheServer() throws Exception {
        DNEvent event = saveNewRefill();

        assertTrue(event.getActionId() > 0);
        assertEquals("Highway Station", event.getFuellingAzsTitle());
        assertEquals(2, event.getFuellingAzsId());
        assertEquals(6, event.getFuellingTypeId());
        assertEquals(60.0, event.getActionPriceTotal(), 0.001);
        JSONObject sent = serverEvents().getJSONObject(0);
        assertEquals(40.0, sent.getDouble("fuelling_liters_amount"), 0.001);
        assertEquals(event.getActionId(), sent.getInt("action_id"));
    }

    @Test
    public void editFromHistoryTakesTheStationPickedOnTheMap() throws Exception {
        DNEvent saved = saveNewRefill();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), RefillActivityMaterial.class)
                .putExtra("open_event_mode", 2).putExtra("local_id", saved.getLocalId());
        RefillActivityMaterial refill = Robolectric.buildActivity(RefillActivityMaterial.class, edit).setup().get();

        refill.findViewById(R.id.map_image).performClick();
        Intent map = shadowOf(refill).getNextStartedActivity();
        assertEquals(GMapActivity.class.getName(), map.getComponent().getClassName());
        shadowOf(refill).receiveResult(map, Activity.RESULT_OK,
                new Intent().putExtra("lat", 55.75).putExtra("long", 37.61).putExtra("name", "Ring Road Fuel"));
        shadowOf(refill).clickMenuItem(R.id.action_save);

        assertTrue(AppTestSupport.waitFor(() -> "Ring Road Fuel".equals(serverEvent().optString("fuelling_azs_title")), 10_000));
        assertEquals(55.75, serverEvent().getDouble("latitude"), 0.001);
        assertEquals(1, serverEvents().length());
        assertTrue(AppTestSupport.waitFor(() -> db().getEventByLocalId(saved.getLocalId()).getMethod() == 0, 5000));
    }

    @Test
    public void offlineRefillWaitsForTheNetworkInTheSyncWorker() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        RefillActivityMaterial refill = fillNewRefill();

        shadowOf(refill).clickMenuItem(R.id.action_save);

        DNEvent event = db().getLastEventByCarIdAndActionTypeId(AppCore.getInstance().getCurrentCarId(), 2);
        assertEquals(1, event.getMethod());
        List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosByTag(String.valueOf(event.getLocalId())).get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertEquals(0, serverEvents().length());
    }

    @Test
    public void petrolAndGasCarIsOfferedItsFuelsById() {
        DNCar car = AppCore.getInstance().getCurrentCar();
        car.setFuelTypeId(5);
        db().updateCar(car);

        AdapterView<?> fuels = fillNewRefill().findViewById(R.id.fuel_list);

        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < fuels.getAdapter().getCount(); i++) {
            ids.add(((DNFuelType) fuels.getAdapter().getItem(i)).getId());
        }
        assertEquals(Arrays.asList(2, 8, 1, 7), ids);
    }

    /** Opens the editor as the dashboard's + menu does and fills it: a station from the list, 95, 40 l at 1.5. */
    private RefillActivityMaterial fillNewRefill() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefillActivityMaterial.class)
                .putExtra("car_id", AppCore.getInstance().getCurrentCarId())
                .putExtra("car_name", AppCore.getInstance().getCurrentCarName());
        RefillActivityMaterial refill = Robolectric.buildActivity(RefillActivityMaterial.class, intent).setup().get();
        AutoCompleteTextView station = refill.findViewById(R.id.gas_station_name_auto_complete_text_view);
        station.setText((String) station.getAdapter().getItem(1));
        station.getOnItemClickListener().onItemClick(null, null, 1, 1);
        AdapterView<?> fuels = refill.findViewById(R.id.fuel_list);
        fuels.performItemClick(fuels.getChildAt(2), 2, 2);
        type(refill, R.id.fuel_value_edit_text, "40");
        type(refill, R.id.price_for_liter_value_edit_text, "1.5");
        return refill;
    }

    private DNEvent saveNewRefill() {
        shadowOf(fillNewRefill()).clickMenuItem(R.id.action_save);
        DNEvent[] event = new DNEvent[1];
        assertTrue(AppTestSupport.waitFor(() -> (event[0] = db().getLastEventByCarIdAndActionTypeId(
                AppCore.getInstance().getCurrentCarId(), 2)) != null && event[0].getActionId() > 0, 10_000));
        return event[0];
    }

    private static void type(RefillActivityMaterial refill, int id, String text) {
        EditText field = refill.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    private DatabaseManager db() {
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The car's events as the server holds them (its answer to a first sync). */
    private JSONArray serverEvents() throws Exception {
        JSONObject state = AppTestSupport.api("POST", "/sync", new JSONObject(), account.getString("user_hash"));
        return state.getJSONObject("data").getJSONArray("cars").getJSONObject(0).getJSONArray("events");
    }

    private JSONObject serverEvent() {
        try {
            return serverEvents().getJSONObject(0);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
