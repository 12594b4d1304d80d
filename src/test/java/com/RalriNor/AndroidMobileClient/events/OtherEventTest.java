package com.RalriNor.AndroidMobileClient.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.AppTestSupport;
import com.RalriNor.AndroidMobileClient.OtherEventActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.TestWorkManager;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

/** Other events and the car wash, as the dashboard's + menu opens them, for a signed-in user with a car. */
@RunWith(RobolectricTestRunner.class)
public class OtherEventTest {

    private static int users;
    private JSONObject account;

    @Before
    public void signIn() throws Exception {
        account = AppTestSupport.signInUserWithCar("other" + (++users) + "@example.com");
        TestWorkManager.init(RuntimeEnvironment.getApplication());
        AppTestSupport.firstSync();
    }

    @Test
    public void otherEventOfAListedTypeIsStoredAndSent() throws Exception {
        OtherEventActivity other = Robolectric.buildActivity(OtherEventActivity.class).setup().get();
        AutoCompleteTextView type = other.findViewById(R.id.event_value);
        type.setText("Parking");
        type.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((TextView) other.findViewById(R.id.mileage_edit_text)).setText("12345");
        ((TextView) other.findViewById(R.id.price_value_edit_text)).setText("5.5");
        ((TextView) other.findViewById(R.id.place_name)).setText("Central Parking");
        shadowOf(other).clickMenuItem(R.id.action_save);

        DNEvent event = savedOtherEvent();
        assertEquals(1, event.getEventTypeId());
        assertEquals(12345, event.getActionRun());
        JSONObject sent = AppTestSupport.api("POST", "/sync", new JSONObject(), account.getString("user_hash"))
                .getJSONObject("data").getJSONArray("cars").getJSONObject(0).getJSONArray("events").getJSONObject(0);
        assertEquals(3, sent.getInt("action_type_id"));
        assertEquals(5.5, sent.getDouble("action_price_total"), 0.001);
        assertEquals("Central Parking", sent.getString("event_issuer"));
    }

    @Test
    public void pickedDateOutlivesARecreatedScreen() {
        ActivityController<OtherEventActivity> controller = Robolectric.buildActivity(OtherEventActivity.class).setup();
        controller.get().findViewById(R.id.date_mileage_layout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -10);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        OtherEventActivity other = controller.recreate().get();
        AutoCompleteTextView type = other.findViewById(R.id.event_value);
        type.setText("Parking");
        type.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((TextView) other.findViewById(R.id.mileage_edit_text)).setText("12345");
        shadowOf(other).clickMenuItem(R.id.action_save);

        assertEquals(Utils.dateStringFromTimeStamp(day.getTimeInMillis() / 1000),
                Utils.dateStringFromTimeStamp(savedOtherEvent().getActionDate()));
    }

    @Test
    public void carWashStartsFromTheLastCarWash() {
        // a car wash picked from the "What happened?" list
        OtherEventActivity first = Robolectric.buildActivity(OtherEventActivity.class).setup().get();
        AutoCompleteTextView type = first.findViewById(R.id.event_value);
        type.setText(first.getString(R.string.car_wash_title));
        type.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((TextView) first.findViewById(R.id.mileage_edit_text)).setText("12345");
        ((TextView) first.findViewById(R.id.place_name)).setText("Foam Wash");
        ((TextView) first.findViewById(R.id.price_value_edit_text)).setText("7");
        shadowOf(first).clickMenuItem(R.id.action_save);
        assertEquals(5, savedOtherEvent().getEventTypeId());

        OtherEventActivity next = openCarWash();

        assertEquals(first.getString(R.string.car_wash_title), ((TextView) next.findViewById(R.id.event_value)).getText().toString());
        assertEquals("Foam Wash", ((TextView) next.findViewById(R.id.place_name)).getText().toString());
        assertEquals("7.0", ((TextView) next.findViewById(R.id.price_value_edit_text)).getText().toString());
        shadowOf(next).clickMenuItem(R.id.action_save);
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(AppTestSupport.waitFor(() -> db.getAllEventsByActionTypeId(3).stream()
                .filter(event -> event.getActionId() > 0 && event.getEventTypeId() == 5).count() == 2, 10_000));
    }

    /** As the dashboard's car wash button opens it. */
    private OtherEventActivity openCarWash() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherEventActivity.class)
                .putExtra("car_id", AppCore.getInstance().getCurrentCarId())
                .putExtra(OtherEventActivity.TYPE_OTHER_EVENT_CREATE, OtherEventActivity.OTHER_EVENT_TYPE_CAR_WASH);
        return Robolectric.buildActivity(OtherEventActivity.class, intent).setup().get();
    }

    private DNEvent savedOtherEvent() {
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        DNEvent[] event = new DNEvent[1];
        assertTrue(AppTestSupport.waitFor(() -> (event[0] = db.getLastEventByCarIdAndActionTypeId(
                AppCore.getInstance().getCurrentCarId(), 3)) != null && event[0].getActionId() > 0, 10_000));
        return db.getEventByLocalId(event[0].getLocalId());
    }
}
