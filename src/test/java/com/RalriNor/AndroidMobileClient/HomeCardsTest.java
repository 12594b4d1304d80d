package com.RalriNor.AndroidMobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.fragments.GarageFragment;
import com.RalriNor.AndroidMobileClient.statistic.StatisticsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cards of the home page, built from the synced car, its statistics (/car_statistics) and notifications. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardsTest extends DashboardTestBase {
    static final long NOW = System.currentTimeMillis() / 1000;

    /** Three refills a month apart, a repair and a parking fee; engine oil due by the schedule. */
    @Override
    protected JSONObject carChildren() throws Exception {
        return new JSONObject().put("events", new JSONArray()
                        .put(event(1, 2, 11000, 90, 50, 40)).put(event(2, 2, 11600, 60, 55, 42)).put(event(3, 2, 12000, 30, 52, 38))
                        .put(event(4, 1, 12100, 20, 120, 0)).put(event(5, 3, 12150, 10, 10, 0)))
                .put("regulations", new JSONArray().put(new JSONObject().put("local_id", 1).put("method", 1)
                        .put("option_id", 1).put("option_title", "Engine oil").put("action_type_id", 1).put("status", 2)
                        .put("frequency_on", 1).put("frequency_run", 10000).put("prev_execution_run", 2000)
                        .put("frequency_date", 12).put("frequency_date_type", 3).put("prev_execution_date", NOW - 400 * 86400)));
    }

    /** An event of the given type (1 repair, 2 refill, 3 other), run, age in days, price and litres (E2). */
    static JSONObject event(int localId, int type, int run, int daysAgo, double price, double liters) throws Exception {
        return new JSONObject().put("local_id", localId).put("method", 1).put("action_type_id", type).put("action_run", run)
                .put("action_date", NOW - daysAgo * 86400L).put("action_price_total", price).put("fuelling_liters_amount", liters)
                .put("fuelling_type_id", 2).put("fuelling_azs_title", "Shell").put("action_title", type == 1 ? "Brake pads" : "")
                .put("event_type_id", 1).put("event_type_title", "Parking").put("repair_details", new JSONArray());
    }

    @Override
    protected void beforeStart() {
        AppTestSupport.server().sendNotification(registered.optInt("user_id"), "{\"title\":\"Winter tyres\",\"message\":\"Time to change\"}");
    }

    @Test
    public void cardsShowTheCarAndOpenTheirScreens() throws Exception {
        assertTrue(runUntil(() -> StatisticsManager.getInstance().getStatistics(carId()) != null, 5000));
        runFor(500);

        // regulation lights: the engine is due, and its button opens the schedule of the engine's regulations
        homeCard(R.id.to_indicator_type_engine).performClick();
        runFor(300);
        assertEquals(3, garagePage());
        assertEquals(1, current().getArguments().getInt("regulation_item_type"));
        backHome();

        TextView notification = (TextView) homeCard(R.id.dashboard_pager).findViewById(R.id.header);
        assertEquals("Winter tyres", notification.getText().toString());
        ((View) notification.getParent()).performClick();
        assertEquals(NotificationActivity.class.getName(), nextStarted(300).getComponent().getClassName());

        assertEquals("Parking", ((TextView) homeCard(R.id.last_event_card).findViewById(R.id.header)).getText().toString().trim());
        homeCard(R.id.last_event_card).performClick();
        runFor(300);
        assertEquals(2, garagePage());
        backHome();

        // statistics pager: this month's mileage, then the garage's statistics page
        ViewPager pages = (ViewPager) homeCard(R.id.pager);
        StringBuilder values = new StringBuilder();
        for (int i = 0; i < pages.getChildCount(); i++) {
            values.append(((TextView) pages.getChildAt(i).findViewById(R.id.value_text)).getText()).append(';');
        }
        assertTrue(values.toString(), values.toString().contains("12150"));
        homeCard(R.id.pie_card).performClick();
        runFor(300);
        assertEquals(1, garagePage());
        backHome();
        homeCard(R.id.fuel_card).performClick();
        runFor(300);
        assertEquals(1, garagePage());
        backHome();

        TextView mileageType = (TextView) homeCard(R.id.mileage_info_block).getRootView().findViewById(R.id.type);
        String general = mileageType.getText().toString();
        homeCard(R.id.text_average).performClick();
        assertNotEquals(general, ((TextView) homeCard(R.id.text_general).getRootView().findViewById(R.id.type)).getText().toString());
    }

    @Test
    public void mileageCardComparesTheLastRunWithTheOneBefore() throws Exception {
        assertTrue(runUntil(() -> StatisticsManager.getInstance().getStatistics(carId()) != null, 5000));
        // another device of the user records a refill today at twice the last run: 12150 km more than 12150 km
        AppTestSupport.api("POST", "/car/" + carId() + "/action", event(6, 2, 24300, 0, 50, 40), registered.getString("user_hash"));
        StatisticsManager.getInstance().updateStatistics(carId());
        assertTrue(runUntil(() -> StatisticsManager.getInstance().getStatistics(carId()).getRunStatistics()
                .getStatisticsDataArrayList().size() == 6, 5000));
        runFor(500);

        assertEquals("100 %", ((TextView) homeCard(R.id.mileage_info_block).findViewById(R.id.month_value)).getText().toString());
    }

    private int garagePage() {
        Fragment garage = current();
        assertTrue(garage instanceof GarageFragment);
        return ((ViewPager) garage.getView().findViewById(R.id.garage_pager)).getCurrentItem();
    }

    private void backHome() throws InterruptedException {
        dashboard.onBackPressed();
        runFor(300);
        assertNotNull(dashboard.findViewById(R.id.dashboard_recycle_view));
    }
}
