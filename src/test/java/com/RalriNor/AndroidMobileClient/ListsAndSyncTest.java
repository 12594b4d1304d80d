package com.RalriNor.AndroidMobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.network.iq.IQRequest;
import com.RalriNor.AndroidMobileClient.statistic.CarStatistic;
import com.RalriNor.AndroidMobileClient.statistic.StatisticsManager;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.utils.workers.SyncWorker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The notifications and reminders lists, the background sync both ways with the statistics after it, the quick statistics. */
@RunWith(RobolectricTestRunner.class)
public class ListsAndSyncTest extends DashboardTestBase {
    private int notificationId;

    /** The car's insurance is due in three days. */
    @Override
    protected JSONObject carChildren() throws Exception {
        return new JSONObject().put("reminders", new JSONArray().put(new JSONObject().put("local_id", 1).put("method", 1)
                .put("remind_on", "date").put("reminder_title", "Insurance").put("reminder_comment", "Renew the policy")
                .put("remind_date", HomeCardsTest.NOW + 3 * 86400L).put("remind_run", 0).put("is_finished", 0)
                .put("is_sent", 0).put("action_id", 0).put("created_at", HomeCardsTest.NOW)))
                .put("events", new JSONArray().put(HomeCardsTest.event(1, 2, 11000, 60, 50, 40))
                        .put(HomeCardsTest.event(2, 2, 11600, 30, 55, 42)));
    }

    @Override
    protected void beforeStart() {
        notificationId = AppTestSupport.server().sendNotification(registered.optInt("user_id"),
                "{\"title\":\"Winter tyres\",\"message\":\"Time to change\"}");
    }

    @Test
    public void notificationsListOpensANotification() throws Exception {
        dashboard.showFragmentInNotificationPageByNumber(0);
        RecyclerView list = waitFor(R.id.notification_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Winter tyres", ((TextView) row.findViewById(R.id.title_text)).getText().toString());
        row.performClick();
        Intent open = nextStarted(NotificationActivity.class, 300);
        assertEquals(notificationId, open.getIntExtra("notification_id", 0));
        assertEquals(carId(), open.getIntExtra("car_id", 0));
    }

    @Test
    public void remindersListShowsWhatIsComingAndOpensIt() throws Exception {
        dashboard.showFragmentInNotificationPageByNumber(1);
        ListView list = waitFor(R.id.reminders_list);
        View row = list.getChildAt(0);
        assertEquals("Insurance", ((TextView) row.findViewById(R.id.reminder_title)).getText().toString());
        assertEquals(app.getString(R.string.soon_time), ((TextView) row.findViewById(R.id.month_text)).getText().toString());
        list.performItemClick(row, 0, 0);
        Intent open = nextStarted(ReminderActivity.class, 300);
        assertEquals(2, open.getIntExtra("open_event_mode", 0));
        assertEquals("Insurance", db().getReminderByLocalId(open.getIntExtra("id", 0)).getReminderTitle());
    }

    @Test
    public void backgroundSyncSendsAnOfflineEventAndBringsWhatAnotherDeviceChanged() throws Exception {
        assertTrue(runUntil(() -> StatisticsManager.getInstance().getStatistics(carId()) != null, 5000));
        int carId = carId();
        DNEvent refill = refillSavedOnThisDevice(12500);
        // in a later second than the app's last sync, this device saves a reminder online, as the reminder editor does
        waitForALaterSecondThanTheLastSync();
        DNReminder reminder = new DNReminder();
        reminder.setCarId(carId);
        reminder.setReminderTitle("Wash the car");
        reminder.setRemindOn(1);
        reminder.setRemindDate(Utils.getDateForReminder());
        reminder.setLocalId(db().addReminder(reminder));
        app.getIQManager().addRequest(IQRequest.getReminderCreateRequest(reminder.getLocalId()));
        assertTrue(runUntil(() -> db().getReminderByLocalId(reminder.getLocalId()).getReminderId() != 0, 5000));

        // while the app is closed, another device of the user adds a refuelling to this car and deletes its first one
        String hash = registered.getString("user_hash");
        int actionId = AppTestSupport.api("POST", "/car/" + carId + "/action", HomeCardsTest.event(7, 2, 13000, 0, 60, 45), hash)
                .getJSONObject("data").getInt("action_id");
        int deletedId = db().getEventsByCarId(carId).stream().filter(event -> event.getActionRun() == 11000)
                .findFirst().get().getActionId();
        assertEquals("OK", AppTestSupport.api("DELETE", "/car/" + carId + "/action/" + deletedId, null, hash).getString("status"));

        // the next start of the app, as after its process ended: the database and preferences as they were (opened on
        // this test's application first, as installDatabases does), its own first requests answered, and 4 s after the
        // start a sync in the background
        AppTestSupport.resetSingletons();
        db();
        Preferences.getInstance(app);
        Robolectric.buildActivity(StartSplashScreenActivity.class).setup();
        ActivityController<DashboardActivity> restarted = Robolectric.buildActivity(DashboardActivity.class,
                nextStarted(DashboardActivity.class, 15_000)).setup();
        dashboard = restarted.get();
        assertTrue(AppTestSupport.waitForRequests(10_000));
        Intent sync = nextStartedSync(5000);
        assertNotNull(sync);
        Robolectric.buildService(BackgroundSyncService.class, sync).create().startCommand(0, 1);

        assertTrue(runUntil(() -> db().getEventByLocalId(refill.getLocalId()).getActionId() != 0
                && db().getEventsByCarId(carId).stream().anyMatch(event -> event.getActionId() == actionId), 5000));
        assertEquals(0, db().getEventByLocalId(refill.getLocalId()).getMethod());
        assertTrue(runUntil(() -> runMax() == 13000, 5000));
        assertTrue(db().getAllHistoryCardsByCarId(carId).stream().anyMatch(card -> card.getEventId() == actionId));
        assertTrue(db().getEventsByCarId(carId).stream().noneMatch(event -> event.getActionId() == deletedId));
        assertTrue(db().getAllHistoryCardsByCarId(carId).stream().noneMatch(card -> card.getEventId() == deletedId));
        // the reminder saved online stands once
        assertEquals(1, db().getReminders().stream().filter(saved -> saved.getReminderTitle().equals("Wash the car")).count());

        // the app goes to the background and back: it asks for a sync
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        runFor(100);
        restarted.pause().stop().restart().start().resume();
        sync = nextStartedSync(1000);
        assertEquals(1, sync.getIntExtra("sync_service_mode", 0));
        // meanwhile, once the app's requests are answered, in a later second than its last sync, another device of the
        // user adds a second car
        assertTrue(AppTestSupport.waitForRequests(10_000));
        waitForALaterSecondThanTheLastSync();
        AppTestSupport.api("POST", "/car", new JSONObject().put("model_id", 4).put("car_run", 30000), hash);
        Robolectric.buildService(BackgroundSyncService.class, sync).create().startCommand(0, 1);

        int userId = registered.getInt("user_id");
        assertTrue(runUntil(() -> db().getAllCarsByUserId(userId).size() == 2 && AppCore.getInstance().getUserCars().size() == 2, 5000));
    }

    @Test
    public void syncWorkerStartsTheBackgroundSync() throws Exception {
        SyncWorker.startWorker();
        assertNotNull(nextStartedSync(100));
    }

    @Test
    public void savedEventOffersTheQuickStatistics() throws Exception {
        DNEvent refill = refillSavedOnThisDevice(12100);
        // saved online, as the event editors save it
        app.getIQManager().addRequest(IQRequest.getEventCreateRequest(refill.getLocalId()));

        View[] action = new View[1];
        assertTrue(runUntil(() -> (action[0] = dashboard.getWindow().getDecorView().findViewById(R.id.snackbar_action)) != null, 5000));
        action[0].performClick();
        Intent popup = nextStarted(FastStatisticsActivity.class, 300);
        assertEquals(2, popup.getIntExtra("action_type_id", 0));

        FastStatisticsActivity statistics = Robolectric.buildActivity(FastStatisticsActivity.class, popup).setup().get();
        assertEquals(View.VISIBLE, statistics.findViewById(R.id.fast_statistics_fuel_layout).getVisibility());
        // before this refill: 42 l over 600 km; with it, the mean of that and 38 l over 500 km
        assertEquals("7.0 " + app.getString(R.string.liter),
                ((TextView) statistics.findViewById(R.id.previous_value_fuel_value)).getText().toString());
        assertNotEquals(((TextView) statistics.findViewById(R.id.previous_value_fuel_value)).getText().toString(),
                ((TextView) statistics.findViewById(R.id.current_value)).getText().toString());
        // 157 spent over 1100 km, to 2 decimals
        assertTrue(((TextView) statistics.findViewById(R.id.costs_all_value)).getText().toString().startsWith("0.14 "));
        statistics.findViewById(R.id.button_close).performClick();
        assertTrue(statistics.isFinishing());
    }

    /** A 38 l refill at this run today, stored as an event editor stores it (method 1, no server id yet). */
    private DNEvent refillSavedOnThisDevice(int run) {
        DNEvent refill = new DNEvent();
        refill.setCarId(carId());
        refill.setActionTypeId(2);
        refill.setActionRun(run);
        refill.setActionDate(System.currentTimeMillis() / 1000);
        refill.setFuellingLitersAmount(38);
        refill.setFuellingTypeId(1);
        refill.setActionPriceTotal(52);
        refill.setMethod(1);
        refill.setLocalId(db().addEvent(refill, false));
        AppCore.getInstance().getCurrentCar().updateCarRunAfterUpdates(db());
        return refill;
    }

    /** Until the clock is past the app's sync date (whole seconds), so that what changes next is after it. */
    private void waitForALaterSecondThanTheLastSync() throws InterruptedException {
        while (System.currentTimeMillis() / 1000 <= Preferences.getInstance(app).lastSynchronizedTime()) {
            Thread.sleep(50);
        }
    }

    /** The next start of BackgroundSyncService within the given app time, or null. */
    private Intent nextStartedSync(long millis) throws InterruptedException {
        Intent[] sync = new Intent[1];
        runUntil(() -> {
            Intent started = shadowOf(app).getNextStartedService();
            if (started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(BackgroundSyncService.class.getName())) {
                sync[0] = started;
            }
            return sync[0] != null;
        }, millis);
        return sync[0];
    }

    private int runMax() {
        CarStatistic statistics = StatisticsManager.getInstance().getStatistics(carId());
        return statistics == null ? 0 : statistics.getSummaryStatistic().getRunMax();
    }

    private <T extends View> T waitFor(int id) throws InterruptedException {
        assertTrue(runUntil(() -> dashboard.findViewById(id) != null && dashboard.findViewById(id).isShown(), 5000));
        runFor(300);
        return dashboard.findViewById(id);
    }
}
