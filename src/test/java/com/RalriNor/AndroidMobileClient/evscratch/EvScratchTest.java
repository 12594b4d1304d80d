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
        AppTestSupport.signInUserWithCar("ev" + (++n) + "@example.com");
        app = (RalriNorApp) RuntimeEnvironment.getApplication();
        TestWorkManager.init(app);
        AppTestSupport.firstSync();
        AppCore.getInstance().reset();
        System.out.println("CAR " + AppCore.getInstance().getCurrentCarId());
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
    public void startRefill() throws Exception {
        Activity dash = fromStart();
        System.out.println("DASH " + dash);
        AppTestSupport.waitFor(() -> false, 3000);
        shadowOf(app).clearNextStartedActivities();
        dash.findViewById(R.id.menu_refill).performClick();
        Intent i = AppTestSupport.nextStartedActivity(2000);
        System.out.println("REFILL INTENT " + i);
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
        android.widget.AutoCompleteTextView st = a.findViewById(R.id.gas_station_name_auto_complete_text_view);
        st.setText((String) st.getAdapter().getItem(1)); st.getOnItemClickListener().onItemClick(null, null, 1, 1);
        System.out.println("station now " + st.getText());
        a.findViewById(R.id.fuel_list).getClass();
        android.widget.AdapterView<?> fl = a.findViewById(R.id.fuel_list);
        System.out.println("fuel children " + fl.getChildCount() + " count " + fl.getAdapter().getCount());
        fl.performItemClick(fl.getChildAt(2), 2, 2);
        shadowOf(a).clickMenuItem(R.id.action_save);
        AppTestSupport.waitFor(() -> false, 2000);
        System.out.println("refill finishing " + a.isFinishing() + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        for (com.RalriNor.AndroidMobileClient.models.common.DNEvent e : db().getEventsByCarId(AppCore.getInstance().getCurrentCarId()))
            System.out.println("EVENT " + e.getLocalId() + " action " + e.getActionId() + " method " + e.getMethod() + " title " + e.getActionTitle() + " total " + e.getActionPriceTotal() + " azs " + e.getFuellingAzsId() + " " + e.getFuellingAzsTitle() + " fuel " + e.getFuellingTypeId());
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
