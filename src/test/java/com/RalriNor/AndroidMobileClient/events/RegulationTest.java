package com.RalriNor.AndroidMobileClient.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.RalriNor.AndroidMobileClient.AppTestSupport;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.RegulationActivity;
import com.RalriNor.AndroidMobileClient.TestWorkManager;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The maintenance schedule's editor, as the schedule's + and its cards open it, for a signed-in user with a car. */
@RunWith(RobolectricTestRunner.class)
public class RegulationTest {

    private static int users;
    private JSONObject account;

    @Before
    public void signIn() throws Exception {
        account = AppTestSupport.signInUserWithCar("regulation" + (++users) + "@example.com");
        TestWorkManager.init(RuntimeEnvironment.getApplication());
        AppTestSupport.firstSync();
    }

    @Test
    public void newRegulationIsSentAndKeepsItsReminder() throws Exception {
        RegulationActivity editor = open(new Intent());
        editor.findViewById(R.id.car_option_edit_text).performClick();
        pick("Engine");
        editor.findViewById(R.id.car_option_details_edit_text).performClick();
        pick("Oil filter");
        editor.findViewById(R.id.period_text_view).performClick();
        choosePeriod(6, 3);
        shadowOf(editor).clickMenuItem(R.id.action_save);

        assertTrue(AppTestSupport.waitFor(editor::isFinishing, 10_000));
        DNRegulation regulation = regulations().get(2);
        assertTrue(regulation.getRegulationId() > 0);
        assertEquals("Oil filter", regulation.getOptionTitle());
        DNReminder reminder = db().getReminderByLocalId(regulation.getLocalReminderId());
        assertTrue(reminder.getReminderId() > 0);
        long sixMonths = 6 * 2629743L;

        assertEquals(regulation.getPrevExecutionDate() + sixMonths, reminder.getRemindDate(), 86400);
        JSONObject sent = serverCar().getJSONArray("regulations").getJSONObject(2);
        assertEquals(6, sent.getInt("frequency_date"));
        assertEquals(3, sent.getInt("frequency_date_type"));
    }

    @Test
    public void editedRegulationUpdatesTheServerAndItsReminder() throws Exception {
        RegulationActivity create = open(new Intent());
        create.findViewById(R.id.car_option_edit_text).performClick();
        pick("Engine");
        create.findViewById(R.id.car_option_details_edit_text).performClick();
        pick("Oil filter"); // the engine oil is in the new car's schedule already
        shadowOf(create).clickMenuItem(R.id.action_save);
        assertTrue(AppTestSupport.waitFor(create::isFinishing, 10_000));
        DNRegulation created = regulations().get(2);

        RegulationActivity edit = open(new Intent().putExtra("local_id", created.getLocalId()));
        ((EditText) edit.findViewById(R.id.after_mileage_value)).setText("5000");
        shadowOf(edit).clickMenuItem(R.id.action_save);

        assertTrue(AppTestSupport.waitFor(edit::isFinishing, 10_000));
        assertEquals(5000, serverCar().getJSONArray("regulations").getJSONObject(2).getInt("frequency_run"));
        DNRegulation updated = regulations().get(2);
        assertEquals(0, updated.getMethod());
        assertEquals(updated.getPrevExecutionRun() + 5000, db().getReminderByLocalId(updated.getLocalReminderId()).getRemindRun());
    }

    private RegulationActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegulationActivity.class)
                .putExtra("car_id", AppCore.getInstance().getCurrentCarId()).putExtras(extras);
        return Robolectric.buildActivity(RegulationActivity.class, intent).setup().get();
    }

    /** Taps the row with this text in the list dialog on top. */
    private static void pick(String text) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.items_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    /** Turns the period dialog's two wheels (count, then unit 1 day .. 4 year) and presses OK. */
    private static void choosePeriod(int count, int unit) {
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 2000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collectWheels(dialog.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(count);
        wheels.get(1).setValue(unit - 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void collectWheels(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectWheels(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    /** The car's schedule: the two rules the server gives a new car (engine oil, shock absorbers), then those made here. */
    private List<DNRegulation> regulations() {
        return db().getAllRegulationsByCarId(AppCore.getInstance().getCurrentCarId(), true);
    }

    private DatabaseManager db() {
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private JSONObject serverCar() throws Exception {
        return AppTestSupport.api("POST", "/sync", new JSONObject(), account.getString("user_hash"))
                .getJSONObject("data").getJSONArray("cars").getJSONObject(0);
    }
}
