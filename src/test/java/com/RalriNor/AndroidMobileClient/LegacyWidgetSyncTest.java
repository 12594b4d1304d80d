package com.RalriNor.AndroidMobileClient;

import static com.RalriNor.AndroidMobileClient.AppTestSupport.legacyFuelling;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.legacySignInWithCar;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.resetLegacy;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.resetSingletons;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.server;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.startNext;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The older version's sync (SyncTask over ajax.html) and its home-screen widget (AddEventWidget and its two activities). */
@RunWith(RobolectricTestRunner.class)
public class LegacyWidgetSyncTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server();
        resetSingletons();
    }

    @Test
    public void syncSendsTheGarageAndAnotherPhoneOfTheUserReceivesIt() throws Exception {
        Car car = legacySignInWithCar("sync" + System.nanoTime() + "@example.com");
        legacyFuelling(car, 10, 10500, "2", 40);
        sync();
        assertEquals(app.getString(R.string.txtSyncSucc), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Main.sc.getCars().size());

        // the user's other phone: an empty database, the same login
        String user = Main.dh.getProperty("user_id"), hash = Main.dh.getProperty("hash_key");
        Main.dh.changeUser();
        Main.dh.setProperty("user_id", user);
        Main.dh.setProperty("hash_key", hash);
        Main.dh.setProperty("loginOk", "1");
        sync();
        ArrayList<Car> cars = Main.dh.getCarsFromDb();
        assertEquals("Toyota Corolla 2012", cars.get(0).mark + " " + cars.get(0).model + " " + cars.get(0).year);
        assertEquals("1.6 MT", Main.dh.getCarFromDbById(cars.get(0).id).get(28)); // as the server names it
        MainMenu.selectedCar = cars.get(0);
        EventItem fuelling = (EventItem) ((ListView) Robolectric.buildActivity(CarMainView.class).setup().get()
                .findViewById(R.id.listviewEvents)).getAdapter().getItem(0);
        assertEquals("Petrol 92 ( Highway Station )", fuelling.name);
        assertEquals("10500 Km", fuelling.run);
    }

    @Test
    public void syncAsksAboutACarDeletedOnThePhoneAndCanDeleteItOnTheServer() throws Exception {
        Car car = legacySignInWithCar("conflict" + System.nanoTime() + "@example.com");
        sync();
        Main.dh.setDeletedCarFromDb(car.id);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btnSync).performClick();
        assertTrue(waitFor(() -> question() != null, 10_000));
        assertEquals("Deleted on the phone: Toyota Corolla 2012", shadowOf(question()).getMessage().toString());
        question().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // delete there too
        assertTrue(waitFor(() -> MainMenu.st.getStatus() == AsyncTask.Status.FINISHED, 10_000));
        assertEquals(0, Main.sc.getCars().size());
        assertEquals(null, Main.dh.getCarFromDbById(car.id));
    }

    @Test
    public void cancellingTheExitSyncEndsItWithoutAskingTheFinishedScreen() throws Exception {
        Car car = legacySignInWithCar("exit" + System.nanoTime() + "@example.com");
        sync();
        Main.dh.setDeletedCarFromDb(car.id); // the sync would ask about this car
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        SyncTask exit = new SyncTask(menu, true);
        synchronized (server()) { // the server answers nothing until the dialog is cancelled, so no question comes before
            exit.execute();
            ((ProgressDialog) ShadowAlertDialog.getLatestDialog()).cancel();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(waitFor(() -> exit.getStatus() == AsyncTask.Status.FINISHED, 10_000));
        assertTrue(menu.isFinishing());
        assertNull(question());
    }

    @Test
    public void widgetShowsTheCarsFiguresAddsAnEventAndOpensTheCar() throws Exception {
        Car car = legacySignInWithCar("widget" + System.nanoTime() + "@example.com");
        legacyFuelling(car, 20, 10500, "1", 40);
        legacyFuelling(car, 10, 11000, "1", 35);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widget = shadowOf(manager).createWidget(AddEventWidget.class, R.layout.widget_layout);
        assertEquals("Toyota Corolla 2012 | расход: 7.0 л/100км\n(92) | затраты: 150.00 RUB", shown(manager, widget));

        // "+": one car, so the event type is asked at once
        shadowOf(manager).getViewFor(widget).findViewById(R.id.btnWidgetAddEvent).performClick();
        startNext(WidgetAddNewEventActivity.class);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestDialog() != null, 5000));
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        AddNewEventOther other = startNext(AddNewEventOther.class);
        assertTrue(waitFor(() -> other.findViewById(R.id.TextViewMiddleRun).getVisibility() == View.VISIBLE, 5000));
        ((EditText) other.findViewById(R.id.EditTextCost)).setText("30");
        other.findViewById(R.id.btnAddEventSave).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        startNext(CarTabWidget.class);
        // the save had the widget recompute; drawn again as the system draws it
        new AddEventWidget().onUpdate(app, manager, new int[]{widget});
        assertTrue(shown(manager, widget).endsWith("затраты: 180.00 RUB"));

        MainMenu.selectedCar = null;
        shadowOf(manager).getViewFor(widget).findViewById(R.id.llWidgetAddEventText).performClick();
        startNext(WidgetShowStat.class);
        startNext(CarTabWidget.class);
        assertEquals(car.id, MainMenu.selectedCar.id);

        // synced, the server lists the other event (a parking fee) under its type's title
        sync();
        List<String> titles = new ArrayList<>();
        Main.sc.getEventsUpdates(0L).forEach(event -> titles.add(event.action_title));
        assertTrue(titles.toString(), titles.contains("Parking"));
    }

    @Test
    public void widgetOpensMainWhenNobodyIsSignedIn() throws Exception {
        resetLegacy();
        Robolectric.buildActivity(WidgetAddNewEventActivity.class).setup();
        startNext(Main.class);
    }

    private static void sync() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        menu.findViewById(R.id.btnSync).performClick();
        assertTrue(waitFor(() -> MainMenu.st.getStatus() == AsyncTask.Status.FINISHED, 10_000));
    }

    /** The sync's question, once it shows. */
    private static AlertDialog question() {
        Dialog latest = ShadowAlertDialog.getLatestDialog();
        return latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest.isShowing() ? (AlertDialog) latest : null;
    }

    private static String shown(AppWidgetManager manager, int widget) {
        View view = shadowOf(manager).getViewFor(widget);
        return ((TextView) view.findViewById(R.id.TextViewCar)).getText() + " | " + ((TextView) view.findViewById(R.id.TextViewFuel)).getText()
                + " | " + ((TextView) view.findViewById(R.id.TextViewMoney)).getText();
    }
}
