package com.RalriNor.AndroidMobileClient.dashscratch;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.RalriNor.AndroidMobileClient.*;
import com.RalriNor.AndroidMobileClient.fragments.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
public class Dash3ScratchTest extends DashboardTestBase {
    static long now = System.currentTimeMillis() / 1000;

    static JSONObject event(int local, int type, int run, long date, double price, double liters) throws Exception {
        return new JSONObject().put("local_id", local).put("method", 1).put("action_type_id", type).put("action_run", run)
                .put("action_date", date).put("action_price_total", price).put("fuelling_liters_amount", liters)
                .put("fuelling_type_id", 2).put("fuelling_azs_title", "Shell").put("action_title", type == 1 ? "Brake pads" : "")
                .put("event_type_id", 1).put("event_type_title", "Parking").put("repair_details", new JSONArray());
    }

    @Override
    protected JSONObject carChildren() throws Exception {
        return new JSONObject().put("events", events()).put("regulations", regulations());
    }

    protected JSONArray events() throws Exception {
        return new JSONArray()
                .put(event(1, 2, 11000, now - 90 * 86400, 50, 40))
                .put(event(2, 2, 11600, now - 60 * 86400, 55, 42))
                .put(event(3, 2, 12000, now - 30 * 86400, 52, 38))
                .put(event(4, 1, 12100, now - 20 * 86400, 120, 0))
                .put(event(5, 3, 12150, now - 10 * 86400, 10, 0));
    }

    protected JSONArray regulations() throws Exception {
        return new JSONArray().put(new JSONObject().put("local_id", 1).put("method", 1).put("option_id", 1)
                .put("option_title", "Engine oil").put("frequency_on", 3).put("frequency_date", 12).put("frequency_date_type", 3)
                .put("frequency_run", 10000).put("prev_execution_date", now - 200 * 86400).put("prev_execution_run", 5000)
                .put("action_type_id", 1).put("status", 2).put("comment", ""))
                .put(new JSONObject().put("local_id", 2).put("method", 1).put("option_id", 4)
                .put("option_title", "Brake pads").put("frequency_on", 2).put("frequency_date", 0).put("frequency_date_type", 3)
                .put("frequency_run", 30000).put("prev_execution_date", 0).put("prev_execution_run", 0)
                .put("action_type_id", 1).put("status", 1).put("comment", ""));
    }

    @Test
    public void garage() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        runFor(3000);
        DashScratchTest.shot(dashboard, "home2");
        dashboard.showFragmentInGarageByNumber(1);
        runFor(2000);
        DashScratchTest.shot(dashboard, "stat");
        dashboard.showFragmentInGarageByNumber(2);
        runFor(2000);
        DashScratchTest.shot(dashboard, "history");
        dashboard.showCarActionsFragmentByItemTypeId(1);
        runFor(2000);
        DashScratchTest.shot(dashboard, "to_engine");
        dashboard.showFragmentInGarageByNumber(3);
        runFor(2000);
        DashScratchTest.shot(dashboard, "to");
        dashboard.showFragmentInNotificationPageByNumber(1);
        runFor(2000);
        DashScratchTest.shot(dashboard, "reminders");
    }
}
