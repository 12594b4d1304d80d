package com.RalriNor.AndroidMobileClient;

import static com.RalriNor.AndroidMobileClient.AppTestSupport.legacyFuelling;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.legacySignInWithCar;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.resetSingletons;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.server;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.startNext;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The older version's event forms (AddNewEventRepair, AddNewEventOther, AddNewEventFuel) with their run estimate and
 * calendar reminder, the reminders list (RemindersList) and the statistics (StatViewList, StatView, GraphDraw).
 * The car of AppTestSupport.legacySignInWithCar had 10000 km 60 days ago and runs 1000 km a month: 12000 km today.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyEventsTest {
    private Car car;

    @Before
    public void setUp() throws Exception {
        server();
        resetSingletons();
        Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        car = legacySignInWithCar("events" + System.nanoTime() + "@example.com");
    }

    @Test
    public void repairFormEstimatesTheRunForItsDateAndSavesPartsAndAReminder() {
        AddNewEventRepair repair = newEvent(1, AddNewEventRepair.class);
        EditText run = repair.findViewById(R.id.EditTextRun);
        assertEquals("12000", run.getText().toString());
        repair.findViewById(R.id.pickDate1).performClick(); // a month ago: 1000 km less
        Calendar monthAgo = Calendar.getInstance();
        monthAgo.add(Calendar.DAY_OF_MONTH, -30);
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        picker.updateDate(monthAgo.get(Calendar.YEAR), monthAgo.get(Calendar.MONTH), monthAgo.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("11000", run.getText().toString());

        View part = ((LinearLayout) repair.findViewById(R.id.PartsLL)).getChildAt(0);
        assertEquals("Engine oil", ((Spinner) part.findViewById(R.id.SpinnerPart)).getSelectedItem());
        ((EditText) part.findViewById(R.id.EditTextCost)).setText("100");
        ((EditText) repair.findViewById(R.id.EditTextStoCost)).setText("50");
        ((RadioButton) repair.findViewById(R.id.RadioButton01)).setChecked(true);
        ((EditText) repair.findViewById(R.id.EditTextMentionRun)).setText("5000");
        String id = save(repair);

        ArrayList<String> event = Main.dh.getEventFromDbById(Integer.parseInt(id));
        assertEquals("1", event.get(1));
        assertEquals("11000", event.get(3));
        assertEquals("1", Main.dh.getRepairPartsById(id).get(0).partId);
        assertEquals("150.0", event.get(19)); // parts and work
        assertEquals(1, Utils.getReminders(repair).size()); // in the device calendar, five months on
    }

    @Test
    public void repairFormRemovesThePartRowWhoseButtonIsPressed() {
        AddNewEventRepair repair = newEvent(1, AddNewEventRepair.class);
        LinearLayout parts = repair.findViewById(R.id.PartsLL);
        repair.findViewById(R.id.btnAddPart).performClick();
        repair.findViewById(R.id.btnAddPart).performClick();
        parts.getChildAt(0).findViewById(R.id.btnRemovePart2).performClick();
        View kept = parts.getChildAt(1);
        repair.findViewById(R.id.btnAddPart).performClick();
        parts.getChildAt(2).findViewById(R.id.btnRemovePart2).performClick();
        assertEquals(2, parts.getChildCount());
        assertTrue(kept == parts.getChildAt(1));
    }

    @Test
    public void refuellingFormKeepsAStationTypedByHand() {
        AddNewEventFuel fuel = newEvent(0, AddNewEventFuel.class);
        assertEquals("12000", ((EditText) fuel.findViewById(R.id.EditTextRun)).getText().toString());
        Spinner station = fuel.findViewById(R.id.SpinnerAzs);
        station.setSelection(station.getCount() - 1); // "Other": typed by hand
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, fuel.findViewById(R.id.llAzs).getVisibility());
        ((EditText) fuel.findViewById(R.id.EditTextAzs)).setText("Roadside");
        ((EditText) fuel.findViewById(R.id.EditTextLiters)).setText("40");
        ((EditText) fuel.findViewById(R.id.EditTextPrice)).setText("2");
        ((CheckBox) fuel.findViewById(R.id.CheckBoxFull)).setChecked(true);
        save(fuel);

        EventItem listed = (EventItem) ((ListView) Robolectric.buildActivity(CarMainView.class).setup().get()
                .findViewById(R.id.listviewEvents)).getAdapter().getItem(0);
        assertEquals("Petrol 92 ( Roadside )", listed.name);
        assertEquals("12000 Km", listed.run);
        assertEquals("Roadside", Main.dh.getFuelEventsFromDb().get(0).fuelName);
    }

    @Test
    public void otherEventsDateReminderIsListedAndOpensTheEvent() {
        AddNewEventOther other = newEvent(2, AddNewEventOther.class);
        ((Spinner) other.findViewById(R.id.SpinnerEvent)).setSelection(2); // Insurance
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) other.findViewById(R.id.EditTextCost)).setText("300");
        ((RadioButton) other.findViewById(R.id.RadioButton02)).setChecked(true);
        other.findViewById(R.id.pickDate2).performClick(); // next year
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
        DatePicker date = picker.getDatePicker();
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, date.getMonth(), date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        save(other);

        RemindersList reminders = Robolectric.buildActivity(RemindersList.class).setup().get();
        ListView list = reminders.findViewById(R.id.listviewAcc);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().endsWith("Toyota Corolla 2012 - Insurance"));
        MainMenu.selectedCar = null; // the reminder brings its own car
        list.performItemClick(list.getChildAt(0), 0, 0);
        AddNewEventOther opened = startNext(AddNewEventOther.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the form fills in the event
        assertTrue(waitFor(() -> opened.findViewById(R.id.TextViewMiddleRun).getVisibility() == View.VISIBLE, 5000));
        assertEquals("300", ((EditText) opened.findViewById(R.id.EditTextCost)).getText().toString());
        assertTrue(((RadioButton) opened.findViewById(R.id.RadioButton02)).isChecked());
        opened.findViewById(R.id.btnAddEventSave).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        startNext(RemindersList.class);
    }

    @Test
    public void statisticsListTheFiguresAndDrawTheGraph() {
        legacyFuelling(car, 20, 10500, "1", 40);
        legacyFuelling(car, 10, 11000, "1", 35);
        StatViewList stats = Robolectric.buildActivity(StatViewList.class).setup().get();
        ListView list = stats.findViewById(R.id.listviewStat);
        assertEquals("Petrol: 7.0/7.0/7.0 л/100км", ((StatItem) list.getAdapter().getItem(1)).r2s2);
        assertTrue(((StatItem) list.getAdapter().getItem(2)).r2s2.startsWith("150.00 RUB"));

        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(3), 3, 3); // fuel costs
        StatView range = startNext(StatView.class);
        drawTheGraphUpToToday(range);
    }

    @Test
    public void fuelGraphOfACarOnTwoFuelsDrawsEveryMonth() {
        MainMenu.selectedCar.fuelId = "3"; // petrol and gas
        legacyFuelling(car, 40, 10500, "1", 40); // petrol only, in two different months
        legacyFuelling(car, 5, 11800, "1", 35);
        StatView.seltype = 2; // fuel costs
        StatView range = Robolectric.buildActivity(StatView.class).setup().get();
        drawTheGraphUpToToday(range);
    }

    /** The range screen set to end today, and the graph it opens drawn on a 480x800 canvas. */
    private static void drawTheGraphUpToToday(StatView range) {
        Calendar today = Calendar.getInstance();
        ((DatePicker) range.findViewById(R.id.DatePicker02)).updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH));
        range.findViewById(R.id.Button01).performClick();
        GraphDraw graph = startNext(GraphDraw.class);
        View chart = ((android.view.ViewGroup) graph.findViewById(android.R.id.content)).getChildAt(0);
        chart.layout(0, 0, 480, 800);
        chart.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    /** The events tab's "add" menu, the event type (0 refuelling, 1 repair, 2 other), its form once it has estimated the run. */
    private static <T extends Activity> T newEvent(int type, Class<T> formType) {
        CarMainView events = Robolectric.buildActivity(CarMainView.class).setup().get();
        shadowOf(events).clickMenuItem(3);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(type);
        T form = startNext(formType);
        assertTrue(waitFor(() -> form.findViewById(R.id.TextViewMiddleRun).getVisibility() == View.VISIBLE, 5000));
        return form;
    }

    /** Saves the form, confirms the figures it shows, and returns the new event's id; the car's tabs open again. */
    private static String save(Activity form) {
        form.findViewById(R.id.btnAddEventSave).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        startNext(CarTabWidget.class);
        return Main.dh.getEventsFromDb(String.valueOf(MainMenu.selectedCar.id), 1).get(0).id;
    }

    /** The device calendar (content://com.android.calendar) of the test: one calendar and the rows the app writes. */
    public static class DeviceCalendar extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, selected INTEGER)");
            db.execSQL("INSERT INTO calendars VALUES (1, 1)");
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id, title, allDay, eventTimezone, dtstart, dtend,"
                    + " description, visibility, hasAlarm)");
            db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id, method, minutes)");
            db.execSQL("CREATE TABLE extendedproperties (_id INTEGER PRIMARY KEY, event_id, name, value)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete(uri.getPathSegments().get(0), where(uri, selection), args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /** ".../events/7" is row 7. */
        private static String where(Uri uri, String selection) {
            return uri.getPathSegments().size() > 1 ? "_id=" + uri.getLastPathSegment() : selection;
        }
    }
}
