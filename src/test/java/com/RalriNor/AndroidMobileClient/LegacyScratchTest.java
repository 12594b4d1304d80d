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
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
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
        System.out.println("\n@ STARTED " + i.getComponent());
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
        System.out.println("\n@ garage empty ok");
        shadowOf(garage).clickMenuItem(MainTabWidget.MENU_ADD_CAR);
        AddNewCarView form = start(nextStartedActivity(5000), AddNewCarView.class);
        Spinner marks = form.findViewById(R.id.SpinnerMark);
        waitFor(() -> marks.getCount() > 1, 5000);
        System.out.println("\n@ marks " + marks.getCount());
        marks.setSelection(1);
        Spinner models = form.findViewById(R.id.SpinnerModel);
        waitFor(() -> models.getCount() > 1, 5000);
        System.out.println("\n@ models " + models.getCount());
        ((Spinner) form.findViewById(R.id.SpinnerYear)).setSelection(14);
        models.setSelection(1);
        Spinner mods = form.findViewById(R.id.SpinnerMod);
        waitFor(() -> mods.getCount() > 1, 5000);
        System.out.println("\n@ mods " + mods.getCount());
        mods.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.EditTextRun)).setText("10000");
        form.findViewById(R.id.btnAddCarSave).performClick();
        System.out.println("\n@ toast " + ShadowToast.getTextOfLatestToast());
        MainTabWidget garage2 = start(nextStartedActivity(5000), MainTabWidget.class);
        ListView lv = garage2.findViewById(R.id.listview1);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0, 5000);
        System.out.println("\n@ car " + lv.getAdapter().getItem(0));
        android.app.AlertDialog alert = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        alert.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        CarTabWidget tabs = start(nextStartedActivity(5000), CarTabWidget.class);
        System.out.println("\n@ tabs " + tabs.getTabHost().getTabWidget().getTabCount());
        CarMainView events = Robolectric.buildActivity(CarMainView.class).setup().get();
        System.out.println("\n@ title " + ((TextView) events.findViewById(R.id.TextViewTitle)).getText());
        shadowOf(events).clickMenuItem(3);
        android.app.Dialog d = ShadowAlertDialog.getLatestDialog();
        System.out.println("\n@ dialog " + d);
        ShadowAlertDialog sd = shadowOf((android.app.AlertDialog) d);
        System.out.println("\n@ items " + java.util.Arrays.toString(sd.getItems()));
        sd.clickOnItem(1);
        AddNewEventRepair repair = start(nextStartedActivity(5000), AddNewEventRepair.class);
        waitFor(() -> ((TextView) repair.findViewById(R.id.TextViewMiddleRun)).getVisibility() == View.VISIBLE, 5000);
        System.out.println("\n@ midrun " + ((TextView) repair.findViewById(R.id.TextViewMiddleRun)).getText() + " run " + ((EditText) repair.findViewById(R.id.EditTextRun)).getText());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        View part = ((LinearLayout) repair.findViewById(R.id.PartsLL)).getChildAt(0);
        System.out.println("\n@ part spinner count " + ((Spinner) part.findViewById(R.id.SpinnerPart)).getCount() + " repairs partId " + AddNewEventRepair.repairs.get(0).partId);
        ((EditText) part.findViewById(R.id.EditTextCost)).setText("100");
        ((EditText) repair.findViewById(R.id.EditTextRun)).setText("10500");
        ((EditText) repair.findViewById(R.id.EditTextStoCost)).setText("50");
        ((RadioButton) repair.findViewById(R.id.RadioButton01)).setChecked(true);
        ((EditText) repair.findViewById(R.id.EditTextMentionRun)).setText("20000");
        repair.findViewById(R.id.btnAddEventSave).performClick();
        System.out.println("\n@ toast " + ShadowToast.getTextOfLatestToast());
        android.app.AlertDialog stat = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("\n@ stat dialog " + stat + " " + stat.isShowing());
        stat.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        CarTabWidget tabs2 = start(nextStartedActivity(5000), CarTabWidget.class);
        CarMainView events2 = Robolectric.buildActivity(CarMainView.class).setup().get();
        ListView elv = events2.findViewById(R.id.listviewEvents);
        System.out.println("\n@ events " + elv.getAdapter().getCount());
        System.out.println("\n@ next " + nextStartedActivity(1000));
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
        System.out.println("\n@ fuel toast " + ShadowToast.getTextOfLatestToast());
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
        System.out.println("\n@ other midrun " + ((TextView) o.findViewById(R.id.TextViewMiddleRun)).getText() + " run " + ((EditText) o.findViewById(R.id.EditTextRun)).getText());
        ((Spinner) o.findViewById(R.id.SpinnerEvent)).setSelection(2);
        ((EditText) o.findViewById(R.id.EditTextCost)).setText("30");
        ((EditText) o.findViewById(R.id.EditTextPlace)).setText("Kyiv");
        ((RadioButton) o.findViewById(R.id.RadioButton02)).setChecked(true);
        o.mYear2 = 2030;
        o.findViewById(R.id.btnAddEventSave).performClick();
        System.out.println("\n@ other toast " + ShadowToast.getTextOfLatestToast());
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        start(nextStartedActivity(5000), CarTabWidget.class);
        events = Robolectric.buildActivity(CarMainView.class).setup().get();
        ListView lv = events.findViewById(R.id.listviewEvents);
        for (int k = 0; k < lv.getAdapter().getCount(); k++) System.out.println("\n@ ev " + ((EventItem) lv.getAdapter().getItem(k)).name + " " + ((EventItem) lv.getAdapter().getItem(k)).run);
        shadowOf(events).clickMenuItem(2);
        start(nextStartedActivity(5000), CarTabWidget.class);
        events = Robolectric.buildActivity(CarMainView.class).setup().get();
        lv = events.findViewById(R.id.listviewEvents);
        for (int k = 0; k < lv.getAdapter().getCount(); k++) System.out.println("\n@ by run " + ((EventItem) lv.getAdapter().getItem(k)).name + " " + ((EventItem) lv.getAdapter().getItem(k)).run);
        shadowOf(events).clickMenuItem(4);
        android.app.Dialog sd = ShadowAlertDialog.getLatestDialog();
        System.out.println("\n@ search dialog " + sd);
        ((TextView) sd.findViewById(R.id.EditText01)).setText("kyiv");
        sd.findViewById(R.id.ImageButton01).performClick();
        start(nextStartedActivity(5000), CarTabWidget.class);
        events = Robolectric.buildActivity(CarMainView.class).setup().get();
        lv = events.findViewById(R.id.listviewEvents);
        System.out.println("\n@ search results " + lv.getAdapter().getCount() + " " + ((TextView) events.findViewById(R.id.TextViewTitle)).getText());
        CarMainView.search = "";
        events = Robolectric.buildActivity(CarMainView.class).setup().get();
        lv = events.findViewById(R.id.listviewEvents);
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        System.out.println("\n@ opened " + nextStartedActivity(1000));
        lv.getChildAt(0).performLongClick();
        System.out.println("\n@ long " + ShadowAlertDialog.getLatestDialog());
        shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        start(nextStartedActivity(5000), CarTabWidget.class);
        events = Robolectric.buildActivity(CarMainView.class).setup().get();
        System.out.println("\n@ after delete " + ((ListView) events.findViewById(R.id.listviewEvents)).getAdapter().getCount());
        // stats
        StatViewList stats = Robolectric.buildActivity(StatViewList.class).setup().get();
        ListView slv = stats.findViewById(R.id.listviewStat);
        for (int k = 0; k < slv.getAdapter().getCount(); k++) { StatItem it = (StatItem) slv.getAdapter().getItem(k); System.out.println("\n@ stat " + it.r1s1 + " | " + it.r1s2 + " | " + it.r2s2); }
        shadowOf(slv).populateItems();
        slv.performItemClick(slv.getChildAt(1), 1, 1);
        StatView sv = start(nextStartedActivity(5000), StatView.class);
        DatePicker d1 = sv.findViewById(R.id.DatePicker01), d2 = sv.findViewById(R.id.DatePicker02);
        System.out.println("\n@ dp1 " + d1.getYear() + "-" + d1.getMonth() + "-" + d1.getDayOfMonth() + " dp2 " + d2.getYear() + "-" + d2.getMonth() + "-" + d2.getDayOfMonth() + " now " + new java.util.Date());
        java.util.Calendar now = java.util.Calendar.getInstance();
        d2.updateDate(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH), now.get(java.util.Calendar.DAY_OF_MONTH));
        sv.findViewById(R.id.Button01).performClick();
        System.out.println("\n@ stat toast " + ShadowToast.getTextOfLatestToast());
        GraphDraw g = start(nextStartedActivity(5000), GraphDraw.class);
        System.out.println("\n@ graph " + g);
        // reminders
        RemindersList rl = Robolectric.buildActivity(RemindersList.class).setup().get();
        System.out.println("\n@ reminders list visible " + rl.findViewById(R.id.listviewAcc).getVisibility() + " notfound " + rl.findViewById(R.id.linLayNotFound).getVisibility());
        // sync
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btnSync).performClick();
        waitFor(() -> MainMenu.st.getStatus() == android.os.AsyncTask.Status.FINISHED, 15000);
        System.out.println("\n@ sync toast " + ShadowToast.getTextOfLatestToast() + " dlg " + ShadowAlertDialog.getLatestDialog());
        System.out.println("\n@ car server id " + Main.dh.getCarFromDbById(MainMenu.selectedCar.id).get(21));
        // widget
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.appwidget.AppWidgetManager awm = android.appwidget.AppWidgetManager.getInstance(app);
        int wid = shadowOf(awm).createWidget(AddEventWidget.class, R.layout.widget_layout);
        View wv = shadowOf(awm).getViewFor(wid);
        System.out.println("\n@ widget " + ((TextView) wv.findViewById(R.id.TextViewCar)).getText() + " / " + ((TextView) wv.findViewById(R.id.TextViewFuel)).getText() + " / " + ((TextView) wv.findViewById(R.id.TextViewMoney)).getText());
        WidgetShowStat ws = Robolectric.buildActivity(WidgetShowStat.class).setup().get();
        waitFor(() -> ws.isFinishing(), 5000);
        System.out.println("\n@ showstat -> " + nextStartedActivity(3000));
        WidgetAddNewEventActivity wa = Robolectric.buildActivity(WidgetAddNewEventActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing(), 5000);
        System.out.println("\n@ widget add dialog " + java.util.Arrays.toString(shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getItems()));
    }

    /** The device calendar (content://com.android.calendar): one calendar, and the events, reminders and tags the app writes. */
    public static class Calendar extends android.content.ContentProvider {
        android.database.sqlite.SQLiteDatabase db;
        public boolean onCreate() {
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, selected INTEGER)");
            db.execSQL("INSERT INTO calendars VALUES (1, 1)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, allDay, eventTimezone, dtstart, dtend, description, visibility, hasAlarm)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, method, minutes)");
            db.execSQL("CREATE TABLE extendedproperties (_id INTEGER PRIMARY KEY, event_id, name, value)");
            return true;
        }
        String where(android.net.Uri uri, String selection) {
            return uri.getPathSegments().size() > 1 ? "_id=" + uri.getLastPathSegment() : selection;
        }
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args, null, null, order);
        }
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return android.content.ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args);
        }
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), where(uri, selection), args);
        }
        public String getType(android.net.Uri uri) {
            return null;
        }
    }

    @Test
    public void reminders() throws Exception {
        Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
        signedInWithCar("rem@example.com");
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        android.appwidget.AppWidgetManager awm = android.appwidget.AppWidgetManager.getInstance(app);
        int wid = shadowOf(awm).createWidget(AddEventWidget.class, R.layout.widget_layout);
        View wv = shadowOf(awm).getViewFor(wid);
        System.out.println("\n@ widget0 " + ((TextView) wv.findViewById(R.id.TextViewCar)).getText() + " / " + ((TextView) wv.findViewById(R.id.TextViewFuel)).getText() + " / " + ((TextView) wv.findViewById(R.id.TextViewMoney)).getText());
        CarMainView events = Robolectric.buildActivity(CarMainView.class).setup().get();
        fuel(events, "10500", "40");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        new AddEventWidget().onUpdate(app, awm, new int[]{wid});
        wv = shadowOf(awm).getViewFor(wid);
        System.out.println("\n@ widget1 " + ((TextView) wv.findViewById(R.id.TextViewCar)).getText() + " / " + ((TextView) wv.findViewById(R.id.TextViewFuel)).getText() + " / " + ((TextView) wv.findViewById(R.id.TextViewMoney)).getText());
        events = Robolectric.buildActivity(CarMainView.class).setup().get();
        shadowOf(events).clickMenuItem(3);
        shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        AddNewEventOther o = start(nextStartedActivity(5000), AddNewEventOther.class);
        waitFor(() -> o.findViewById(R.id.TextViewMiddleRun).getVisibility() == View.VISIBLE, 5000);
        ((EditText) o.findViewById(R.id.EditTextCost)).setText("30");
        ((RadioButton) o.findViewById(R.id.RadioButton02)).setChecked(true);
        o.mYear2 = 2030;
        o.findViewById(R.id.btnAddEventSave).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        start(nextStartedActivity(5000), CarTabWidget.class);
        new AddEventWidget().onUpdate(app, awm, new int[]{wid});
        wv = shadowOf(awm).getViewFor(wid);
        System.out.println("\n@ widget2 " + ((TextView) wv.findViewById(R.id.TextViewCar)).getText() + " / " + ((TextView) wv.findViewById(R.id.TextViewFuel)).getText() + " / " + ((TextView) wv.findViewById(R.id.TextViewMoney)).getText());
        RemindersList rl = Robolectric.buildActivity(RemindersList.class).setup().get();
        ListView lv = rl.findViewById(R.id.listviewAcc);
        System.out.println("\n@ reminders " + lv.getVisibility() + " n=" + lv.getAdapter().getCount());
        shadowOf(lv).populateItems();
        System.out.println("\n@ row " + ((TextView) lv.getChildAt(0)).getText());
        MainMenu.selectedCar = null;
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        AddNewEventOther o2 = start(nextStartedActivity(5000), AddNewEventOther.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        System.out.println("\n@ opened cost " + ((EditText) o2.findViewById(R.id.EditTextCost)).getText() + " date2 " + ((TextView) o2.findViewById(R.id.dateDisplay2)).getText() + " rb2 " + ((RadioButton) o2.findViewById(R.id.RadioButton02)).isChecked());
        o2.findViewById(R.id.btnAddEventSave).performClick();
        System.out.println("\n@ o2 toast " + ShadowToast.getTextOfLatestToast());
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("\n@ after edit -> " + nextStartedActivity(3000));
        // delete the event: reminder must go
        events = Robolectric.buildActivity(CarMainView.class).setup().get();
        ListView elv = events.findViewById(R.id.listviewEvents);
        shadowOf(elv).populateItems();
        elv.getChildAt(0).performLongClick();
        shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        rl = Robolectric.buildActivity(RemindersList.class).setup().get();
        System.out.println("\n@ reminders after delete " + rl.findViewById(R.id.linLayNotFound).getVisibility());
    }

    @Test
    public void account() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        waitFor(() -> main.findViewById(R.id.btnRegister) != null, 5000);
        main.findViewById(R.id.btnRegister).performClick();
        Register reg = start(nextStartedActivity(5000), Register.class);
        waitFor(() -> ((ImageView) reg.findViewById(R.id.ImageViewCaptia)).getDrawable() != null, 5000);
        System.out.println("\n@ cookies " + Register.cs.getCookies());
        java.lang.reflect.Field f = backend.ReplacementServer.class.getDeclaredField("captchas");
        f.setAccessible(true);
        String code = ((java.util.Map<String, String>) f.get(server())).get(Register.cs.getCookies().get(0).getValue());
        ((EditText) reg.findViewById(R.id.name)).setText("Ann");
        ((EditText) reg.findViewById(R.id.email)).setText("reg@example.com");
        ((EditText) reg.findViewById(R.id.password)).setText("secret");
        ((EditText) reg.findViewById(R.id.passwordRepeat)).setText("secret");
        ((CheckBox) reg.findViewById(R.id.CheckBox01)).setChecked(true);
        ((EditText) reg.findViewById(R.id.captia)).setText(code);
        reg.findViewById(R.id.txtUrl).performClick();
        System.out.println("\n@ eula dialog " + ShadowAlertDialog.getLatestDialog());
        reg.findViewById(R.id.btnRegister).performClick();
        Main main2 = start(nextStartedActivity(5000), Main.class);
        waitFor(() -> main2.findViewById(R.id.btnLogin) != null, 5000);
        System.out.println("\n@ prefilled " + ((EditText) main2.findViewById(R.id.login)).getText() + " " + ((EditText) main2.findViewById(R.id.password)).getText());
        main2.findViewById(R.id.btnLogin).performClick();
        MainMenu menu = start(nextStartedActivity(5000), MainMenu.class);
        System.out.println("\n@ firstLogin " + Main.dh.getProperty("firstLogin"));
        menu.findViewById(R.id.btnHelp).performClick();
        System.out.println("\n@ help " + ShadowAlertDialog.getLatestDialog());
        menu.findViewById(R.id.btnRazgon).performClick();
        System.out.println("\n@ razgon -> " + nextStartedActivity(1000));
        menu.findViewById(R.id.btnAddEvent).performClick();
        System.out.println("\n@ add event no cars -> " + nextStartedActivity(3000));
        menu.findViewById(R.id.btnUser).performClick();
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println("\n@ change user -> " + nextStartedActivity(3000) + " loginOk=" + Main.dh.getProperty("loginOk") + " login=" + Main.dh.getProperty("login"));
        // wrong register
        Main main3 = Robolectric.buildActivity(Main.class).setup().get();
        waitFor(() -> main3.findViewById(R.id.btnRegister) != null, 5000);
        Register reg2 = Robolectric.buildActivity(Register.class).setup().get();
        waitFor(() -> ((ImageView) reg2.findViewById(R.id.ImageViewCaptia)).getDrawable() != null, 5000);
        ((EditText) reg2.findViewById(R.id.email)).setText("x@example.com");
        ((EditText) reg2.findViewById(R.id.captia)).setText("0");
        reg2.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> false, 2000);
        System.out.println("\n@ reg err " + shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
        // widget not logged in
        WidgetShowStat ws = Robolectric.buildActivity(WidgetShowStat.class).setup().get();
        System.out.println("\n@ widget not logged -> " + nextStartedActivity(2000));
    }

    @Test
    public void sync() throws Exception {
        signedInWithCar("sync@example.com");
        CarMainView events = Robolectric.buildActivity(CarMainView.class).setup().get();
        fuel(events, "10500", "40");
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btnSync).performClick();
        waitFor(() -> MainMenu.st.getStatus() == android.os.AsyncTask.Status.FINISHED, 15000);
        System.out.println("\n@ sync1 " + ShadowToast.getTextOfLatestToast());
        // another device: same user, empty DB
        String uid = Main.dh.getProperty("user_id"), hash = Main.dh.getProperty("hash_key");
        Main.dh.changeUser();
        Main.dh.setProperty("user_id", uid); Main.dh.setProperty("hash_key", hash); Main.dh.setProperty("loginOk", "1");
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btnSync).performClick();
        waitFor(() -> MainMenu.st.getStatus() == android.os.AsyncTask.Status.FINISHED, 15000);
        System.out.println("\n@ sync2 " + ShadowToast.getTextOfLatestToast());
        java.util.ArrayList<Car> cars = Main.dh.getCarsFromDb();
        System.out.println("\n@ cars " + (cars == null ? null : cars.size() + " " + cars.get(0).mark + " " + cars.get(0).model + " run? cur=" + cars.get(0).curr_id + " odo=" + cars.get(0).odo));
        MainMenu.selectedCar = cars.get(0);
        events = Robolectric.buildActivity(CarMainView.class).setup().get();
        ListView lv = events.findViewById(R.id.listviewEvents);
        System.out.println("\n@ events on B " + lv.getAdapter().getCount() + " " + ((EventItem) lv.getAdapter().getItem(0)).name + " " + ((EventItem) lv.getAdapter().getItem(0)).price);
        // edit the car from the garage
        MainMenu.fastSelect = false;
        MainTabWidget garage = Robolectric.buildActivity(MainTabWidget.class).setup().get();
        ListView glv = garage.findViewById(R.id.listview1);
        waitFor(() -> glv.getAdapter() != null, 5000);
        shadowOf(glv).populateItems();
        glv.getChildAt(0).performLongClick();
        shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        AddNewCarView form = start(nextStartedActivity(5000), AddNewCarView.class);
        Spinner mods = form.findViewById(R.id.SpinnerMod);
        waitFor(() -> mods.getCount() > 1 && mods.getSelectedItemPosition() > 0, 8000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        System.out.println("\n@ edit mark " + ((Spinner) form.findViewById(R.id.SpinnerMark)).getSelectedItem() + " model " + ((Spinner) form.findViewById(R.id.SpinnerModel)).getSelectedItem() + " mod " + mods.getSelectedItem() + " year " + ((Spinner) form.findViewById(R.id.SpinnerYear)).getSelectedItem() + " run " + ((EditText) form.findViewById(R.id.EditTextRun)).getText());
        ((EditText) form.findViewById(R.id.EditTextRun)).setText("12345");
        form.findViewById(R.id.btnAddCarSave).performClick();
        System.out.println("\n@ edit saved -> " + nextStartedActivity(3000) + " toast " + ShadowToast.getTextOfLatestToast() + " run=" + Main.dh.getCarFromDbById(cars.get(0).id).get(9));
        // delete locally, then sync: question
        Main.dh.setDeletedCarFromDb(cars.get(0).id);
        menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btnSync).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing() && !(ShadowAlertDialog.getLatestDialog() instanceof android.app.ProgressDialog), 15000);
        System.out.println("\n@ question " + shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> MainMenu.st.getStatus() == android.os.AsyncTask.Status.FINISHED, 15000);
        System.out.println("\n@ sync3 " + ShadowToast.getTextOfLatestToast() + " server cars " + Main.sc.getCars().size());
    }

    @Test
    public void spinnerProbe() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Spinner sp = new Spinner(a);
        a.setContentView(sp);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int[] n = {0};
        sp.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_spinner_item, new String[]{"a", "b", "c"}));
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id) { n[0]++; System.out.println("\n@ probe sel " + pos + " #" + n[0]); }
            public void onNothingSelected(AdapterView<?> p) {}
        });
        sp.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("\n@ probe after layout " + n[0]);
        android.app.ProgressDialog pd = android.app.ProgressDialog.show(a, null, "x", true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pd.dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("\n@ probe after dialog " + n[0]);
        sp.requestLayout();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("\n@ probe after relayout " + n[0]);
    }
}
