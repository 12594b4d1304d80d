package com.RalriNor.AndroidMobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.adapter.HistoryAdapter;
import com.RalriNor.AndroidMobileClient.models.cards.DNCardHistory;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The garage's statistics, history and maintenance schedule pages of a car with events and regulations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class GaragePagesTest extends DashboardTestBase {

    @Override
    protected JSONObject carChildren() throws Exception {
        return new JSONObject()
                .put("events", new JSONArray().put(HomeCardsTest.event(1, 2, 11000, 90, 50, 40).put("fuelling_type_id", 1))
                        .put(HomeCardsTest.event(2, 2, 11600, 60, 55, 42).put("fuelling_type_id", 1))
                        .put(HomeCardsTest.event(3, 2, 12000, 30, 52, 38).put("fuelling_type_id", 1))
                        .put(HomeCardsTest.event(4, 1, 12100, 20, 120, 0)).put(HomeCardsTest.event(5, 3, 12150, 10, 10, 0)))
                .put("regulations", new JSONArray()
                        .put(regulation(1, 1, "Engine oil", 2, 2000, 10000))
                        .put(regulation(2, 4, "Brake pads", 1, 10000, 30000))
                        .put(regulation(3, 3, "Air filter", 2, 11000, 15000)));
    }

    /** A regulation by run (E4): option, title, status (2 on, 1 off), run when last done, period in km. */
    private static JSONObject regulation(int localId, int option, String title, int status, int prevRun, int period) throws Exception {
        return new JSONObject().put("local_id", localId).put("method", 1).put("option_id", option).put("option_title", title)
                .put("action_type_id", 1).put("status", status).put("frequency_on", 1).put("frequency_run", period)
                .put("prev_execution_run", prevRun).put("prev_execution_date", HomeCardsTest.NOW - 100 * 86400L)
                .put("frequency_date", 12).put("frequency_date_type", 3);
    }

    @Test
    public void statisticsPageShowsTheServersFiguresAndFiltersFuel() throws Exception {
        dashboard.showFragmentInGarageByNumber(1);
        assertTrue(runUntil(() -> dashboard.findViewById(R.id.container_mileage_statistic) != null
                && dashboard.findViewById(R.id.container_mileage_statistic).isShown(), 5000));
        // 1150 km in the 80 days between the first and the last event
        assertEquals("14 " + app.getString(R.string.km),
                ((TextView) dashboard.findViewById(R.id.mileage_day_value)).getText().toString());
        assertTrue(dashboard.findViewById(R.id.container_fuel_statistic).isShown());

        dashboard.findViewById(R.id.conf).performClick();
        Dialog fuelTypes = ShadowDialog.getLatestDialog();
        RadioButton petrol95 = fuelTypes.findViewById(R.id.radio_button_petrol_95);
        assertEquals(View.VISIBLE, petrol95.getVisibility());
        petrol95.setChecked(true);
        fuelTypes.findViewById(R.id.fuel_type_popup_ok).performClick();
        assertEquals("A-95", ((TextView) dashboard.findViewById(R.id.filter_result)).getText().toString());
    }

    @Test
    public void historyListsFiltersSearchesOpensAndDeletes() throws Exception {
        dashboard.showFragmentInGarageByNumber(2);
        ListView history = waitForList(R.id.history_list);
        HistoryAdapter cards = (HistoryAdapter) ((android.widget.HeaderViewListAdapter) history.getAdapter()).getWrappedAdapter();
        assertEquals(5, cards.getCount());

        // filter: refills only
        shadowOf(dashboard).clickMenuItem(R.id.action_sort);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.refill_layout).performClick();
        assertEquals(3, cards.getCount());
        for (int i = 0; i < cards.getCount(); i++) {
            assertEquals(2, ((DNCardHistory) cards.getItem(i)).getCategory());
        }

        // delete the first refill shown: that refill goes, not the first card of the whole list (the parking fee)
        int refillId = ((DNCardHistory) cards.getItem(0)).getLocalEventId();
        history.performItemClick(null, 0, 0);
        Intent open = nextStarted(300);
        assertEquals(RefillActivityMaterial.class.getName(), open.getComponent().getClassName());
        assertEquals(refillId, open.getIntExtra("local_id", 0));
        history.getOnItemLongClickListener().onItemLongClick(history, history.getChildAt(0), 0, 0);
        View bucket = dashboard.getWindow().getDecorView().findViewById(R.id.delete_bucket);
        bucket.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(runUntil(() -> db().getEventByLocalId(refillId) == null, 5000));
        assertEquals(4, db().getAllHistoryCardsByCarId(carId()).size());

        // all kinds again, then the search
        shadowOf(dashboard).clickMenuItem(R.id.action_sort);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.all_layout).performClick();
        runFor(300);
        assertEquals(4, cards.getCount());
        cards.getFilter().filter("brake");
        runFor(100);
        assertEquals(1, cards.getCount());
        history.performItemClick(null, 0, 0);
        assertEquals("REPAIR", nextStarted(300).getStringExtra("ACTIVITY_TYPE"));
    }

    @Test
    public void tappingTheHistoryFooterOpensNothing() throws Exception {
        dashboard.showFragmentInGarageByNumber(2);
        ListView history = waitForList(R.id.history_list);
        history.setSelection(history.getCount() - 1);
        runFor(100);
        View footer = history.getChildAt(history.getCount() - 1 - history.getFirstVisiblePosition());
        int[] at = new int[2];
        footer.getLocationInWindow(at);
        float x = at[0] + footer.getWidth() / 2f, y = at[1] + footer.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = dashboard.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertNull(nextStarted(500));
    }

    @Test
    public void leavingTheHistoryWhileItLoadsIsQuiet() throws Exception {
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        dashboard.showFragmentInGarageByNumber(2);
        assertTrue(runUntil(() -> !loads.isEmpty(), 5000));
        dashboard.showFragmentInHomeNumber(0);
        runFor(300);
        loads.forEach(Runnable::run);
        runFor(300);
    }

    @Test
    public void scheduleListsByUrgencyAndSwitchesRegulations() throws Exception {
        dashboard.showFragmentInGarageByNumber(3);
        ListView schedule = waitForList(R.id.to_list);
        // with the server's default rule for a new car that the car had not (its engine oil rule stays its own)
        assertEquals(List.of("Engine oil", "Air filter", "Shock absorbers", "Brake pads"), titles(schedule));

        // switching the brake pads on: the server makes their reminder
        switchRow(schedule, "Brake pads", true);
        assertTrue(runUntil(() -> regulation("Brake pads").getReminderId() != 0, 5000));
        DNRegulation brakes = regulation("Brake pads");
        assertEquals(2, brakes.getStatus());
        assertEquals(0, brakes.getMethod());
        assertEquals("Brake pads", db().getReminderByReminderId(brakes.getReminderId()).getReminderTitle());

        switchRow(schedule, "Engine oil", false);
        assertEquals(1, regulation("Engine oil").getStatus());
        assertTrue(runUntil(() -> regulation("Engine oil").getMethod() == 0, 5000));
    }

    @Test
    public void offlineSwitchDatesTheReminderOneRunPeriodAfterTheLastService() throws Exception {
        dashboard.showFragmentInGarageByNumber(3);
        ListView schedule = waitForList(R.id.to_list);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        // brake pads: last done at 10000 km, every 30000 km; kept locally while offline
        switchRow(schedule, "Brake pads", true);
        DNRegulation brakes = regulation("Brake pads");
        assertEquals(2, brakes.getStatus());
        int dayRun = 10;
        try {
            dayRun = Integer.parseInt(db().getProperty("day_run"));
        } catch (NumberFormatException ignored) { }
        assertEquals(brakes.getPrevExecutionDate() + 30000 / dayRun * 86400L,
                (long) db().getReminderByLocalId(brakes.getLocalReminderId()).getRemindDate());
    }

    private ListView waitForList(int id) throws InterruptedException {
        assertTrue(runUntil(() -> dashboard.findViewById(id) != null && dashboard.findViewById(id).isShown()
                && ((ListView) dashboard.findViewById(id)).getChildCount() > 1, 5000));
        return dashboard.findViewById(id);
    }

    static List<String> titles(ListView schedule) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < schedule.getChildCount(); i++) {
            TextView title = schedule.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Opens the row's menu and taps its switch's yes (on) or no (off) button. */
    private static void switchRow(ListView schedule, String title, boolean on) {
        for (int i = 0; i < schedule.getChildCount(); i++) {
            View row = schedule.getChildAt(i);
            TextView rowTitle = row.findViewById(R.id.title);
            if (rowTitle != null && rowTitle.getText().toString().equals(title)) {
                row.findViewById(R.id.button_element_menu).performClick();
                ((ViewGroup) row.findViewById(R.id.notify_switch)).getChildAt(on ? 0 : 1).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private DNRegulation regulation(String title) {
        for (DNRegulation regulation : db().getAllRegulationsByCarId(carId(), false)) {
            if (regulation.getOptionTitle().equals(title)) {
                return regulation;
            }
        }
        return null;
    }
}
