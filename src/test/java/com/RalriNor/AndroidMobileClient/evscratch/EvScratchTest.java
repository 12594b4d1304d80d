package com.RalriNor.AndroidMobileClient.evscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.*;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class EvScratchTest {
    RalriNorApp app;
    static int n;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        AppTestSupport.server();
        app = (RalriNorApp) RuntimeEnvironment.getApplication();
        TestWorkManager.init(app);
        copyAsset("ralrinor_v2");
        Preferences.getInstance(app).set("is_database_copying_on_device", true);
        app.onDBUploaded();
        copyAsset("static_db");
        Preferences.getInstance(app).set("is_static_database_copying_on_device", true);
        app.onStaticDBUploaded();
        JSONObject car = new JSONObject().put("id", 0).put("local_id", 1).put("method", 1).put("model_id", 1)
                .put("catalog_car_id", 2).put("car_year", 2015).put("fuel_id", 1).put("currency_id", 1)
                .put("odometer_type_id", 1).put("measure_capacity_id", 1)
                .put("car_run", 12000).put("reminders", new JSONArray()).put("regulations", new JSONArray())
                .put("events", new JSONArray());
        JSONObject body = new JSONObject().put("user_login", "ev" + (++n) + "@example.com").put("user_password", "secret")
                .put("name", "Ann").put("cars", new JSONArray().put(car));
        HttpURLConnection c = (HttpURLConnection) new URL(AppTestSupport.server().baseUrl() + "/api/v2/registration2").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        JSONObject reg;
        try (InputStream in = c.getInputStream()) { reg = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data"); }
        int userId = reg.getInt("user_id");
        db().setProperty("user_id", String.valueOf(userId));
        db().setProperty("user_hash", reg.getString("user_hash"));
        db().setProperty("loginOk", "1");
        db().addNewUser(new DNProfileUser(new JSONObject().put("user_id", userId).put("name", "Ann"), app));
        NetworkManager.getInstance().applyAuthHash();
        Robolectric.buildService(BackgroundSyncService.class).create().startCommand(0, 1);
        assertTrue(AppTestSupport.waitFor(() -> !db().getAllCarsByUserId(userId).isEmpty(), 10000));
        System.out.println("CAR " + db().getAllCarsByUserId(userId).get(0).getCarId() + " " + db().getAllCarsByUserId(userId).get(0).getCarName());
        AppCore.getInstance().reset();
    }

    DatabaseManager db() { return DatabaseManager.getInstance(app); }

    Activity fromStart() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = null;
        while (intent != null) {
            System.out.println("started: " + intent.getComponent().getClassName());
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, intent).setup().get();
            if (shown instanceof DashboardActivity) break;
            intent = AppTestSupport.nextStartedActivity(15_000);
        }
        return shown;
    }

    @Test
    public void refillDirect() throws Exception {
        Intent in = new Intent(app, RefillActivityMaterial.class).putExtra("car_id", AppCore.getInstance().getCurrentCarId());
        RefillActivityMaterial a = Robolectric.buildActivity(RefillActivityMaterial.class, in).setup().get();
        System.out.println("REFILL finishing " + a.isFinishing());
        ((android.widget.EditText) a.findViewById(R.id.fuel_value_edit_text)).requestFocus();
        ((android.widget.EditText) a.findViewById(R.id.fuel_value_edit_text)).setText("40");
        ((android.widget.EditText) a.findViewById(R.id.price_for_liter_value_edit_text)).requestFocus();
        ((android.widget.EditText) a.findViewById(R.id.price_for_liter_value_edit_text)).setText("1.5");
        System.out.println("station vis " + a.findViewById(R.id.gas_station_name_auto_complete_text_view).getVisibility()+ " text " + ((TextView)a.findViewById(R.id.gas_station_name_auto_complete_text_view)).getText());
        shadowOf(a).clickMenuItem(R.id.action_save);
        AppTestSupport.waitFor(() -> false, 2000);
        for (com.RalriNor.AndroidMobileClient.models.common.DNEvent e : db().getEventsByCarId(AppCore.getInstance().getCurrentCarId()))
            System.out.println("EVENT " + e.getLocalId() + " action " + e.getActionId() + " method " + e.getMethod() + " title " + e.getActionTitle() + " total " + e.getActionPriceTotal());
    }

    @Test
    public void repairDirect() throws Exception {
        Intent in = new Intent(app, RepairTuneActivity.class).putExtra("ACTIVITY_TYPE", "REPAIR");
        RepairTuneActivity a = Robolectric.buildActivity(RepairTuneActivity.class, in).setup().get();
        System.out.println("REPAIR finishing " + a.isFinishing());
        a.findViewById(R.id.button_detail).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d);
        d.findViewById(R.id.node_layout).performClick();
        android.app.Dialog l = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView lv = l.findViewById(R.id.items_list_view);
        System.out.println("nodes " + lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        d.findViewById(R.id.part_layout).performClick();
        l = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        lv = l.findViewById(R.id.items_list_view);
        shadowOf(lv).performItemClick(0);
        ((TextView) d.findViewById(R.id.detail_price_edit_text)).setText("30");
        d.findViewById(R.id.button_ok).performClick();
        System.out.println("details shown " + ((android.widget.ListView) a.findViewById(R.id.details_list_view)).getAdapter().getCount());
        shadowOf(a).clickMenuItem(R.id.action_save);
        AppTestSupport.waitFor(() -> false, 2000);
        for (com.RalriNor.AndroidMobileClient.models.common.DNEvent e : db().getEventsByCarId(AppCore.getInstance().getCurrentCarId()))
            System.out.println("EVENT " + e.getLocalId() + " action " + e.getActionId() + " method " + e.getMethod() + " title " + e.getActionTitle() + " total " + e.getActionPriceTotal());
    }

    @Test
    public void otherDirect() throws Exception {
        OtherEventActivity a = Robolectric.buildActivity(OtherEventActivity.class).setup().get();
        System.out.println("OTHER finishing " + a.isFinishing());
        ((TextView) a.findViewById(R.id.event_value)).setText("Parking");
        ((TextView) a.findViewById(R.id.price_value_edit_text)).setText("5");
        shadowOf(a).clickMenuItem(R.id.action_save);
        AppTestSupport.waitFor(() -> false, 2000);
        for (com.RalriNor.AndroidMobileClient.models.common.DNEvent e : db().getEventsByCarId(AppCore.getInstance().getCurrentCarId()))
            System.out.println("EVENT " + e.getLocalId() + " action " + e.getActionId() + " method " + e.getMethod() + " title " + e.getActionTitle() + " total " + e.getActionPriceTotal());
    }

    @Test
    public void regulationDirect() throws Exception {
        Intent in = new Intent(app, RegulationActivity.class).putExtra("car_id", AppCore.getInstance().getCurrentCarId());
        RegulationActivity a = Robolectric.buildActivity(RegulationActivity.class, in).setup().get();
        System.out.println("REG finishing " + a.isFinishing());
        shadowOf(a).clickMenuItem(R.id.action_save);
        AppTestSupport.waitFor(() -> a.isFinishing(), 3000);
        System.out.println("REG finishing " + a.isFinishing() + " regs " + db().getAllRegulationsByCarId(AppCore.getInstance().getCurrentCarId(), true).size());
    }

    @Test
    public void reminderDirect() throws Exception {
        Intent in = new Intent(app, ReminderActivity.class).putExtra("car_id", AppCore.getInstance().getCurrentCarId())
            .putExtra("car_id_local", AppCore.getInstance().getCurrentCarIdLocal()).putExtra("user_id", AppCore.getInstance().getUserId());
        ReminderActivity a = Robolectric.buildActivity(ReminderActivity.class, in).setup().get();
        ((TextView) a.findViewById(R.id.reminder_name_edit_text)).setText("Oil");
        shadowOf(a).clickMenuItem(R.id.action_save);
        AppTestSupport.waitFor(() -> false, 2000);
        System.out.println("REM finishing " + a.isFinishing() + " rems " + db().getReminders().size() + " id " + db().getReminders().get(0).getReminderId());
    }

    @Test
    public void widgetConfig() throws Exception {
        Intent in = new Intent(app, AddRefillWidgetConfigActivity.class).putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, 17);
        AddRefillWidgetConfigActivity a = Robolectric.buildActivity(AddRefillWidgetConfigActivity.class, in).setup().get();
        android.widget.ListView lv = a.findViewById(R.id.list_view);
        System.out.println("cars " + lv.getAdapter().getCount());
        shadowOf(lv).performItemClick(0);
        System.out.println("pref " + Preferences.getInstance(app).getInt("WIDGET_CAR_ID17", 0) + " result " + shadowOf(a).getResultCode());
    }

    private void copyAsset(String name) throws Exception {
        File dir = new File(app.getApplicationInfo().dataDir, "databases");
        dir.mkdirs();
        try (InputStream in = app.getAssets().open(name); FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            in.transferTo(out);
        }
    }
}
