package com.RalriNor.AndroidMobileClient.evscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.*;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
public class EvScratchTest {
    static int n;
    Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.signInUserWithCar("evs" + (++n) + "@example.com");
        app = RuntimeEnvironment.getApplication();
        TestWorkManager.init(app);
    }

    DatabaseManager db() { return DatabaseManager.getInstance(app); }

    DashboardActivity fromStart() throws Exception {
        Intent intent = new Intent(app, StartSplashScreenActivity.class);
        Activity shown = null;
        while (intent != null) {
            System.out.println("started: " + intent.getComponent().getClassName());
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, intent).setup().get();
            if (shown instanceof DashboardActivity) break;
            intent = AppTestSupport.nextStartedActivity(15_000);
        }
        run(6000);
        while (AppTestSupport.nextStartedActivity(100) != null) { }
        System.out.println("DASH car " + AppCore.getInstance().getCurrentCarName());
        return (DashboardActivity) shown;
    }

    <T extends Activity> T follow(Class<T> type) throws Exception {
        Intent i = AppTestSupport.nextStartedActivity(3000);
        System.out.println("  -> " + i);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    static void run(long ms) throws Exception {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(15);
        }
    }

    static void shot(Activity a, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bmp));
        java.io.File out = new java.io.File("/tmp/evshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (java.io.FileOutputStream os = new java.io.FileOutputStream(out)) { bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, os); }
    }

    static void texts(View view, String ind, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) sb.append(ind).append("'").append(((TextView) view).getText()).append("'\n");
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), ind + " ", sb);
    }
    static String texts(View v) { StringBuilder sb = new StringBuilder(); texts(v, "", sb); return sb.toString(); }

    static void pick(String text) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.items_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text.equals(list.getAdapter().getItem(i))) { shadowOf(list).performItemClick(i); return; }
        throw new AssertionError("no " + text);
    }

    void history(DashboardActivity dash, String tag) throws Exception {
        ListView drawer = dash.findViewById(R.id.list_slidermenu);
        shadowOf(drawer).performItemClick(3);
        run(1500);
        ViewPager pager = dash.findViewById(R.id.garage_pager);
        pager.setCurrentItem(2);
        run(1500);
        View list = dash.findViewById(R.id.history_list);
        System.out.println(tag + " HISTORY:\n" + (list == null ? "no list" : texts(list)));
        shot(dash, tag + "-history");
    }

    @Test
    public void refill() throws Exception {
        DashboardActivity dash = fromStart();
        System.out.println("DASH TEXTS\n" + texts(dash.findViewById(android.R.id.content)));
        dash.findViewById(R.id.menu_refill).performClick();
        RefillActivityMaterial r = follow(RefillActivityMaterial.class);
        shot(r, "refill");
        AutoCompleteTextView st = r.findViewById(R.id.gas_station_name_auto_complete_text_view);
        System.out.println("station visible " + (st.getVisibility() == View.VISIBLE) + " items " + st.getAdapter().getCount());
        st.setText((String) st.getAdapter().getItem(0)); st.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AdapterView<?> fl = r.findViewById(R.id.fuel_list); fl.performItemClick(fl.getChildAt(2), 2, 2);
        EditText l = r.findViewById(R.id.fuel_value_edit_text); l.requestFocus(); l.setText("42");
        EditText p = r.findViewById(R.id.price_for_liter_value_edit_text); p.requestFocus(); p.setText("1.6");
        r.findViewById(R.id.button_expand).performClick(); run(600);
        shot(r, "refill-filled");
        shadowOf(r).clickMenuItem(R.id.action_save);
        run(3000);
        Dialog s = ShadowDialog.getLatestDialog();
        System.out.println("SUCCESS " + texts(s.getWindow().getDecorView()));
        s.findViewById(R.id.button_close).performClick();
        System.out.println("refill finishing " + r.isFinishing());
        run(3000);
        Intent more; while ((more = AppTestSupport.nextStartedActivity(200)) != null) System.out.println("  then " + more);
        System.out.println("DASH AFTER\n" + texts(dash.findViewById(android.R.id.content)));
        shot(dash, "dash-after-refill");
        history(dash, "refill");
    }

    @Test
    public void repairAndRegulation() throws Exception {
        DashboardActivity dash = fromStart();
        // regulation from the schedule: drawer -> garage -> schedule page -> + 
        ListView drawer = dash.findViewById(R.id.list_slidermenu);
        shadowOf(drawer).performItemClick(3); run(1500);
        ViewPager pager = dash.findViewById(R.id.garage_pager); pager.setCurrentItem(3); run(1500);
        shot(dash, "schedule");
        shadowOf(dash).clickMenuItem(R.id.action_add);
        RegulationActivity reg = follow(RegulationActivity.class);
        shot(reg, "regulation");
        reg.findViewById(R.id.car_option_edit_text).performClick(); pick("Brakes");
        reg.findViewById(R.id.car_option_details_edit_text).performClick(); pick("Brake pads");
        ((EditText) reg.findViewById(R.id.after_mileage_value)).setText("1000");
        shadowOf(reg).clickMenuItem(R.id.action_save);
        AppTestSupport.waitFor(reg::isFinishing, 10000);
        System.out.println("REG saved " + reg.isFinishing() + " regs " + db().getAllRegulationsByCarId(AppCore.getInstance().getCurrentCarId(), true).size());
        run(2000);
        System.out.println("SCHEDULE\n" + texts(dash.findViewById(R.id.garage_pager)));
        shot(dash, "schedule-after");

        dash.findViewById(R.id.menu_repair).performClick();
        RepairTuneActivity rep = follow(RepairTuneActivity.class);
        shot(rep, "repair");
        rep.findViewById(R.id.add_detail_text_view).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.node_layout).performClick(); pick("Brakes");
        d.findViewById(R.id.part_layout).performClick(); pick("Brake pads");
        ((TextView) d.findViewById(R.id.detail_price_edit_text)).setText("30");
        d.findViewById(R.id.button_ok).performClick();
        EditText m = rep.findViewById(R.id.mileage_edit_text); m.requestFocus(); m.setText("12500");
        EditText w = rep.findViewById(R.id.price_work_etv); w.requestFocus(); w.setText("20");
        shot(rep, "repair-filled");
        shadowOf(rep).clickMenuItem(R.id.action_save);
        run(3000);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
        System.out.println("REG after repair " + db().getAllRegulationsByCarId(AppCore.getInstance().getCurrentCarId(), true).get(0).getPrevExecutionRun()
            + " rem run " + db().getReminders().get(0).getRemindRun());
        run(2000);
        history(dash, "repair");
        dash.findViewById(R.id.menu_tune).performClick();
        RepairTuneActivity tune = follow(RepairTuneActivity.class);
        shot(tune, "tune");
    }

    @Test
    public void otherAndWash() throws Exception {
        DashboardActivity dash = fromStart();
        dash.findViewById(R.id.menu_other).performClick();
        OtherEventActivity o = follow(OtherEventActivity.class);
        shot(o, "other");
        AutoCompleteTextView t = o.findViewById(R.id.event_value);
        t.setText("Parking"); t.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((TextView) o.findViewById(R.id.price_value_edit_text)).setText("4");
        shadowOf(o).clickMenuItem(R.id.action_save);
        run(3000);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
        dash.findViewById(R.id.menu_car_wash).performClick();
        OtherEventActivity w = follow(OtherEventActivity.class);
        ((TextView) w.findViewById(R.id.price_value_edit_text)).setText("9");
        shot(w, "wash");
        shadowOf(w).clickMenuItem(R.id.action_save);
        run(3000);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
        run(1000);
        history(dash, "other");
    }

    @Test
    public void reminders() throws Exception {
        DashboardActivity dash = fromStart();
        dash.findViewById(R.id.menu_reminder).performClick();
        ReminderActivity r = follow(ReminderActivity.class);
        shot(r, "reminder");
        ((TextView) r.findViewById(R.id.reminder_name_edit_text)).setText("Winter tyres");
        r.findViewById(R.id.checkbox_after).performClick();
        ((TextView) r.findViewById(R.id.after_event_period_edit_text)).setText("20000");
        shadowOf(r).clickMenuItem(R.id.action_save);
        run(3000);
        System.out.println("REM " + db().getReminders().get(0).getReminderId());
        ListView drawer = dash.findViewById(R.id.list_slidermenu);
        shadowOf(drawer).performItemClick(2); run(2000);
        ViewPager pager = dash.findViewById(R.id.notifications_pager); if (pager != null) { pager.setCurrentItem(1); run(1500); }
        System.out.println("REMINDERS SCREEN\n" + texts(dash.findViewById(android.R.id.content)));
        shot(dash, "reminders");
        // notification service started by dashboard?
        Intent svc; while ((svc = shadowOf(app).getNextStartedService()) != null) System.out.println("SERVICE " + svc + " " + svc.getExtras());
        System.out.println("ALARM " + shadowOf(app.getSystemService(android.app.AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void widget() throws Exception {
        DashboardActivity dash = fromStart();
        android.appwidget.AppWidgetManager wm = android.appwidget.AppWidgetManager.getInstance(app);
        int id = shadowOf(wm).createWidget(com.RalriNor.AndroidMobileClient.widgets.AddRefillWidget.class, R.layout.add_refill_widget_layout);
        AddRefillWidgetConfigActivity c = Robolectric.buildActivity(AddRefillWidgetConfigActivity.class,
            new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, AddRefillWidgetConfigActivity.class).putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        shot(c, "widget-config");
        shadowOf((ListView) c.findViewById(R.id.list_view)).performItemClick(0);
        run(300);
        shadowOf(wm).getViewFor(id).findViewById(R.id.add_refill_ic).performClick();
        RefillActivityMaterial r = follow(RefillActivityMaterial.class);
        System.out.println("WIDGET refill for " + AppCore.getInstance().getCurrentCarName() + " finishing " + r.isFinishing());
    }
}
