package com.RalriNor.AndroidMobileClient.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.TextView;


import com.RalriNor.AndroidMobileClient.AppTestSupport;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.ReminderActivity;
import com.RalriNor.AndroidMobileClient.TestWorkManager;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;


/** The reminder editor, as the dashboard's + menu and the reminders list open it, for a signed-in user with a car. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    private static int users;
    private JSONObject account;

    @Before
    public void signIn() throws Exception {
        account = AppTestSupport.signInUserWithCar("reminder" + (++users) + "@example.com");
        TestWorkManager.init(RuntimeEnvironment.getApplication());
        AppTestSupport.firstSync();
    }

    @Test
    public void newRunReminderIsSent() throws Exception {
        DNReminder reminder = saveNewReminder("Winter tyres", "20000");

        assertEquals(2, reminder.getRemindOn());
        JSONObject sent = serverReminders().getJSONObject(0);
        assertEquals(reminder.getReminderId(), sent.getInt("reminder_id"));
        assertEquals("run", sent.getString("remind_on"));
        assertEquals(20000, sent.getInt("remind_run"));
    }

    @Test
    public void reminderIsEditedThenDeletedFromTheList() throws Exception {
        DNReminder saved = saveNewReminder("Winter tyres", "20000");

        ReminderActivity edit = open(new Intent().putExtra("open_event_mode", 2).putExtra("id", saved.getLocalId()));
        ((TextView) edit.findViewById(R.id.reminder_name_edit_text)).setText("Summer tyres");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertTrue(AppTestSupport.waitFor(() -> "Summer tyres".equals(serverReminder().optString("reminder_title")), 10_000));

        ReminderActivity delete = open(new Intent().putExtra("open_event_mode", 2).putExtra("id", saved.getLocalId()));
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppTestSupport.waitFor(() -> db().getReminderByLocalId(saved.getLocalId()) == null, 10_000));
        assertEquals(0, serverReminders().length());
    }

    @Test
    public void offlineReminderIsSentWhenTheNetworkIsBack() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ReminderActivity editor = fill("Inspection", "15000");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        DNReminder reminder = db().getReminders().get(0);
        assertEquals(0, reminder.getReminderId());

        networkIsBack(connectivity);

        assertTrue(AppTestSupport.waitFor(() -> db().getReminderByLocalId(reminder.getLocalId()).getReminderId() > 0, 10_000));
        assertEquals("Inspection", serverReminder().getString("reminder_title"));
    }

    /** A validated Wi-Fi network comes up, and WorkManager's network callback hears of it. */
    private static void networkIsBack(ConnectivityManager connectivity) {
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(connectivity.getActiveNetwork(), validated);
        }
    }

    @Test
    public void runBelowTheCarsRunIsRefused() throws Exception {
        ReminderActivity editor = fill("Inspection", "11000");

        shadowOf(editor).clickMenuItem(R.id.action_save);

        assertFalse(editor.isFinishing());
        assertTrue(db().getReminders().isEmpty());
    }

    @Test
    public void archivingTheCarClosesTheEditor() {
        DNReminder saved = saveNewReminder("Winter tyres", "20000");
        ReminderActivity editor = open(new Intent().putExtra("open_event_mode", 2).putExtra("id", saved.getLocalId()));

        AppIntentEventsManager.sendIntent(new Intent("car_updated")
                .putExtra("car_id", AppCore.getInstance().getCurrentCarId()).putExtra("is_archive", true));
        AppTestSupport.waitFor(editor::isFinishing, 2000);

        assertTrue(editor.isFinishing());
    }

    /** As the dashboard's + menu opens it: the current car and user. */
    private ReminderActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReminderActivity.class)
                .putExtra("car_id", AppCore.getInstance().getCurrentCarId())
                .putExtra("car_id_local", AppCore.getInstance().getCurrentCarIdLocal())
                .putExtra("car_name", AppCore.getInstance().getCurrentCarName())
                .putExtra("user_id", AppCore.getInstance().getUserId()).putExtras(extras);
        return Robolectric.buildActivity(ReminderActivity.class, intent).setup().get();
    }

    /** A new reminder by run: its title, the run box ticked, then the run typed. */
    private ReminderActivity fill(String title, String run) {
        ReminderActivity editor = open(new Intent());
        ((TextView) editor.findViewById(R.id.reminder_name_edit_text)).setText(title);
        ((CheckBox) editor.findViewById(R.id.checkbox_after)).performClick();
        ((TextView) editor.findViewById(R.id.after_event_period_edit_text)).setText(run);
        return editor;
    }

    private DNReminder saveNewReminder(String title, String run) {
        shadowOf(fill(title, run)).clickMenuItem(R.id.action_save);
        assertTrue(AppTestSupport.waitFor(() -> !db().getReminders().isEmpty() && db().getReminders().get(0).getReminderId() > 0, 10_000));
        return db().getReminders().get(0);
    }

    private DatabaseManager db() {
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private JSONArray serverReminders() throws Exception {
        return AppTestSupport.api("POST", "/sync", new JSONObject(), account.getString("user_hash"))
                .getJSONObject("data").getJSONArray("cars").getJSONObject(0).getJSONArray("reminders");
    }

    private JSONObject serverReminder() {
        try {
            return serverReminders().getJSONObject(0);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
