package com.RalriNor.AndroidMobileClient;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;

import static com.RalriNor.AndroidMobileClient.AppTestSupport.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LegacyScratchTest {
    @Before
    public void setUp() {
        server();
        resetSingletons();
        Main.dh = null;
        Main.sc = new com.RalriNor.AndroidMobileClient.conn.ServerConnector();
    }

    static JSONObject register(String email) throws Exception {
        JSONObject body = new JSONObject().put("user_login", email).put("user_password", "secret").put("name", "Ann");
        HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "/api/v2/registration2").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = c.getInputStream()) { return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data"); }
    }

    <T extends Activity> T start(Intent i, Class<T> c) {
        if (i == null) throw new AssertionError("no activity started, expected " + c);
        System.out.println("STARTED " + i.getComponent());
        if (!i.getComponent().getClassName().equals(c.getName())) throw new AssertionError("started " + i.getComponent() + " not " + c);
        return Robolectric.buildActivity(c, i).setup().get();
    }

    @Test
    public void flow() throws Exception {
        register("scratch@example.com");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitFor(() -> main.findViewById(R.id.btnLogin) != null, 5000);
        ((EditText) main.findViewById(R.id.login)).setText("scratch@example.com");
        ((EditText) main.findViewById(R.id.password)).setText("secret");
        main.findViewById(R.id.btnLogin).performClick();
        MainMenu menu = start(nextStartedActivity(5000), MainMenu.class);
        menu.findViewById(R.id.btnGarage).performClick();
        MainTabWidget garage = start(nextStartedActivity(5000), MainTabWidget.class);
        waitFor(() -> garage.findViewById(R.id.textviewNo1).getVisibility() == View.VISIBLE, 5000);
        System.out.println("garage empty ok");
        shadowOf(garage).clickMenuItem(MainTabWidget.MENU_ADD_CAR);
        AddNewCarView form = start(nextStartedActivity(5000), AddNewCarView.class);
        Spinner marks = form.findViewById(R.id.SpinnerMark);
        waitFor(() -> marks.getCount() > 1, 5000);
        System.out.println("marks " + marks.getCount());
        marks.setSelection(1);
        Spinner models = form.findViewById(R.id.SpinnerModel);
        waitFor(() -> models.getCount() > 1, 5000);
        System.out.println("models " + models.getCount());
        ((Spinner) form.findViewById(R.id.SpinnerYear)).setSelection(14);
        models.setSelection(1);
        Spinner mods = form.findViewById(R.id.SpinnerMod);
        waitFor(() -> mods.getCount() > 1, 5000);
        System.out.println("mods " + mods.getCount());
        mods.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.EditTextRun)).setText("10000");
        form.findViewById(R.id.btnAddCarSave).performClick();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        MainTabWidget garage2 = start(nextStartedActivity(5000), MainTabWidget.class);
        ListView lv = garage2.findViewById(R.id.listview1);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 5000);
        System.out.println("car " + lv.getAdapter().getItem(0));
        android.app.AlertDialog alert = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        CarTabWidget tabs = start(nextStartedActivity(5000), CarTabWidget.class);
        System.out.println("tabs " + tabs.getTabHost().getTabWidget().getTabCount());
        CarMainView events = Robolectric.buildActivity(CarMainView.class).setup().get();
        System.out.println("title " + ((TextView) events.findViewById(R.id.TextViewTitle)).getText());
        shadowOf(events).clickMenuItem(3);
        android.app.Dialog d = ShadowAlertDialog.getLatestDialog();
        System.out.println("dialog " + d);
        ShadowAlertDialog sd = shadowOf((android.app.AlertDialog) d);
        System.out.println("items " + java.util.Arrays.toString(sd.getItems()));
        sd.clickOnItem(1);
        AddNewEventRepair repair = start(nextStartedActivity(5000), AddNewEventRepair.class);
        waitFor(() -> ((TextView) repair.findViewById(R.id.TextViewMiddleRun)).getVisibility() == View.VISIBLE, 5000);
        System.out.println("midrun " + ((TextView) repair.findViewById(R.id.TextViewMiddleRun)).getText() + " run " + ((EditText) repair.findViewById(R.id.EditTextRun)).getText());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        View part = ((LinearLayout) repair.findViewById(R.id.PartsLL)).getChildAt(0);
        System.out.println("part spinner count " + ((Spinner) part.findViewById(R.id.SpinnerPart)).getCount() + " repairs partId " + AddNewEventRepair.repairs.get(0).partId);
        ((EditText) part.findViewById(R.id.EditTextCost)).setText("100");
        ((EditText) repair.findViewById(R.id.EditTextRun)).setText("10500");
        ((EditText) repair.findViewById(R.id.EditTextStoCost)).setText("50");
        ((RadioButton) repair.findViewById(R.id.RadioButton01)).setChecked(true);
        ((EditText) repair.findViewById(R.id.EditTextMentionRun)).setText("20000");
        repair.findViewById(R.id.btnAddEventSave).performClick();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        android.app.AlertDialog stat = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("stat dialog " + stat + " " + stat.isShowing());
        stat.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        CarTabWidget tabs2 = start(nextStartedActivity(5000), CarTabWidget.class);
        CarMainView events2 = Robolectric.buildActivity(CarMainView.class).setup().get();
        ListView elv = events2.findViewById(R.id.listviewEvents);
        System.out.println("events " + elv.getAdapter().getCount());
        System.out.println("next " + nextStartedActivity(1000));
    }

    void signedInWithCar(String email) throws Exception {
        register(email);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Utils.res = app.getResources();
        DataHelper dh = DataHelper.getInstance(app);
        if (!Main.sc.login(email, "secret")) throw new AssertionError(Main.sc.error);
        dh.setProperty("login", email); dh.setProperty("password", "secret");
        dh.setProperty("user_id", String.valueOf(Main.sc.user_id)); dh.setProperty("hash_key", Main.sc.hash_key); dh.setProperty("loginOk", "1");
        long day = 86400000L;
        long id = dh.carCreate("0", String.valueOf(Main.sc.user_id), "1", "2012", "", "", "", "", "1", "", "10000", "1000", "", "", "",
                String.valueOf(System.currentTimeMillis() - 60 * day), "", "1", "", String.valueOf(System.currentTimeMillis() - 60 * day), String.valueOf(System.currentTimeMillis() - 60 * day), "1", "Toyota", "Corolla", "1", "1", "1.6 MT (Sedan)", "1");
        Utils.setDefaultCarParts(app, String.valueOf(id));
        MainMenu.selectedCar = dh.getCarFromDbById(String.valueOf(id));
    }

    void fuel(Activity from, String run, String liters) {
        MainMenu.selectEventType(from);
        shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        AddNewEventFuel f = start(nextStartedActivity(5000), AddNewEventFuel.class);
        waitFor(() -> f.findViewById(R.id.TextViewMiddleRun).getVisibility() == View.VISIBLE, 5000);
        ((EditText) f.findViewById(R.id.EditTextRun)).setText(run);
        ((EditText) f.findViewById(R.id.EditTextLiters)).setText(liters);
        ((EditText) f.findViewById(R.id.EditTextPrice)).setText("2");
        ((CheckBox) f.findViewById(R.id.CheckBoxFull)).setChecked(true);
        f.findViewById(R.id.btnAddEventSave).performClick();
        System.out.println("fuel toast " + ShadowToast.getTextOfLatestToast());
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        start(nextStartedActivity(5000), CarTabWidget.class);
    }

    @Test
    public void rest() throws Exception {
        signedInWithCar("rest@example.com");
        if (true) { MainMenu.selectedCar.id = MainMenu.selectedCar.id; }
        CarMainView events = Robolectric.buildActivity(CarMainView.class).setup().get();
        fuel(events, "10500", "40");
        events = Robolectric.buildActivity(CarMainView.class).setup().get();
        fuel(events, "11000", "35");
        // other with date reminder
        events = Robolectric.buildActivity(CarMainView.class).setup().get();
        shadowOf(events).clickMenuItem(3);
        shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        AddNewEventOther o = start(nextStartedActivity(5000), AddNewEventOther.class);
        waitFor(() -> o.findViewById(R.id.TextViewMiddleRun).getVisibility() == View.VISIBLE, 5000);
        System.out.println("other midrun " + ((TextView) o.findViewById(R.id.TextViewMiddleRun)).getText() + " run " + ((EditText) o.findViewById(R.id.EditTextRun)).getText());
        ((Spinner) o.findViewById(R.id.SpinnerEvent)).setSelection(2);
        ((EditText) o.findViewById(R.id.EditTextCost)).setText("30");
        ((EditText) o.findViewById(R.id.EditTextPlace)).setText("Kyiv");
        ((RadioButton) o.findViewById(R.id.RadioButton02)).setChecked(true);
        o.mYear2 = 2030;
        o.findViewById(R.id.btnAddEventSave).performClick();
        System.out.println("other toast " + ShadowToast.getTextOfLatestToast());
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        start(nextStartedActivity(5000), CarTabWidget.class);
        events = Robolectric.buildActivity(CarMainView.class).setup().get();
        ListView lv = events.findViewById(R.id.listviewEvents);
        for (int k = 0; k < lv.getAdapter().getCount(); k++) System.out.println("ev " + ((EventItem) lv.getAdapter().getItem(k)).name + " " + ((EventItem) lv.getAdapter().getItem(k)).run);
        shadowOf(events).clickMenuItem(2);
        start(nextStartedActivity(5000), CarTabWidget.class);
        events = Robolectric.buildActivity(CarMainView.class).setup().get();
        lv = events.findViewById(R.id.listviewEvents);
        for (int k = 0; k < lv.getAdapter().getCount(); k++) System.out.println("by run " + ((EventItem) lv.getAdapter().getItem(k)).name + " " + ((EventItem) lv.getAdapter().getItem(k)).run);
        shadowOf(events).clickMenuItem(4);
        android.app.Dialog sd = ShadowAlertDialog.getLatestDialog();
        System.out.println("search dialog " + sd);
        ((TextView) sd.findViewById(R.id.EditText01)).setText("kyiv");
        sd.findViewById(R.id.ImageButton01).performClick();
        start(nextStartedActivity(5000), CarTabWidget.class);
        events = Robolectric.buildActivity(CarMainView.class).setup().get();
        lv = events.findViewById(R.id.listviewEvents);
        System.out.println("search results " + lv.getAdapter().getCount() + " " + ((TextView) events.findViewById(R.id.TextViewTitle)).getText());
        CarMainView.search = "";
        events = Robolectric.buildActivity(CarMainView.class).setup().get();
        lv = events.findViewById(R.id.listviewEvents);
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        System.out.println("opened " + nextStartedActivity(1000));
        lv.getChildAt(0).performLongClick();
        System.out.println("long " + ShadowAlertDialog.getLatestDialog());
        shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        start(nextStartedActivity(5000), CarTabWidget.class);
        events = Robolectric.buildActivity(CarMainView.class).setup().get();
        System.out.println("after delete " + ((ListView) events.findViewById(R.id.listviewEvents)).getAdapter().getCount());
        // stats
        StatViewList stats = Robolectric.buildActivity(StatViewList.class).setup().get();
        ListView slv = stats.findViewById(R.id.listviewStat);
        for (int k = 0; k < slv.getAdapter().getCount(); k++) { StatItem it = (StatItem) slv.getAdapter().getItem(k); System.out.println("stat " + it.r1s1 + " | " + it.r1s2 + " | " + it.r2s2); }
        shadowOf(slv).populateItems();
        slv.performItemClick(slv.getChildAt(1), 1, 1);
        StatView sv = start(nextStartedActivity(5000), StatView.class);
        DatePicker d1 = sv.findViewById(R.id.DatePicker01), d2 = sv.findViewById(R.id.DatePicker02);
        System.out.println("dp1 " + d1.getYear() + "-" + d1.getMonth() + "-" + d1.getDayOfMonth() + " dp2 " + d2.getYear() + "-" + d2.getMonth() + "-" + d2.getDayOfMonth() + " now " + new java.util.Date());
        java.util.Calendar now = java.util.Calendar.getInstance();
        d2.updateDate(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH), now.get(java.util.Calendar.DAY_OF_MONTH));
        sv.findViewById(R.id.Button01).performClick();
        System.out.println("stat toast " + ShadowToast.getTextOfLatestToast());
        GraphDraw g = start(nextStartedActivity(5000), GraphDraw.class);
        System.out.println("graph " + g);
        // reminders
        RemindersList rl = Robolectric.buildActivity(RemindersList.class).setup().get();
        System.out.println("reminders list visible " + rl.findViewById(R.id.listviewAcc).getVisibility() + " notfound " + rl.findViewById(R.id.linLayNotFound).getVisibility());
        // sync
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btnSync).performClick();
        waitFor(() -> MainMenu.st.getStatus() == android.os.AsyncTask.Status.FINISHED, 15000);
        System.out.println("sync toast " + ShadowToast.getTextOfLatestToast() + " dlg " + ShadowAlertDialog.getLatestDialog());
        System.out.println("car server id " + Main.dh.getCarFromDbById(MainMenu.selectedCar.id).get(21));
        // widget
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.appwidget.AppWidgetManager awm = android.appwidget.AppWidgetManager.getInstance(app);
        int wid = shadowOf(awm).createWidget(AddEventWidget.class, R.layout.widget_layout);
        View wv = shadowOf(awm).getViewFor(wid);
        System.out.println("widget " + ((TextView) wv.findViewById(R.id.TextViewCar)).getText() + " / " + ((TextView) wv.findViewById(R.id.TextViewFuel)).getText() + " / " + ((TextView) wv.findViewById(R.id.TextViewMoney)).getText());
        WidgetShowStat ws = Robolectric.buildActivity(WidgetShowStat.class).setup().get();
        waitFor(() -> ws.isFinishing(), 5000);
        System.out.println("showstat -> " + nextStartedActivity(3000));
        WidgetAddNewEventActivity wa = Robolectric.buildActivity(WidgetAddNewEventActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing(), 5000);
        System.out.println("widget add dialog " + java.util.Arrays.toString(shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getItems()));
    }
}
