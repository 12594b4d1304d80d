package com.RalriNor.AndroidMobileClient;

import static com.RalriNor.AndroidMobileClient.AppTestSupport.legacyFuelling;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.legacySignInWithCar;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.resetSingletons;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.server;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.startNext;
import static com.RalriNor.AndroidMobileClient.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** The older version's garage (MainTabWidget), car form (AddNewCarView) and event list (CarMainView). */
@RunWith(RobolectricTestRunner.class)
public class LegacyGarageTest {
    private Car car;

    @Before
    public void setUp() throws Exception {
        server();
        resetSingletons();
        car = legacySignInWithCar("garage" + System.nanoTime() + "@example.com");
    }

    @Test
    public void carFormTakesMarksModelsAndModificationsFromTheServer() {
        MainTabWidget garage = Robolectric.buildActivity(MainTabWidget.class).setup().get();
        shadowOf(garage).clickMenuItem(MainTabWidget.MENU_ADD_CAR);
        AddNewCarView form = startNext(AddNewCarView.class);

        select(form, R.id.SpinnerYear, Calendar.getInstance().get(Calendar.YEAR) - 2015);
        select(form, R.id.SpinnerMark, 2); // Volkswagen
        select(form, R.id.SpinnerModel, 1); // Golf
        select(form, R.id.SpinnerMod, 1);
        ((EditText) form.findViewById(R.id.EditTextRun)).setText("30000");
        form.findViewById(R.id.btnAddCarSave).performClick();

        MainTabWidget again = startNext(MainTabWidget.class);
        ListView list = again.findViewById(R.id.listview1);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 5000));
        assertEquals("Volkswagen Golf 2015", list.getAdapter().getItem(1));
        ArrayList<String> row = Main.dh.getCarFromDbById(Main.dh.getCarsFromDb().get(1).id);
        assertEquals("3", row.get(1)); // model_id
        assertEquals("1.4 TSI (Hatchback)", row.get(28));
        assertFalse(Main.dh.getPartsByNodeId("1", row.get(22)).isEmpty());
    }

    @Test
    public void garageEditsACarWithItsChoicesPreselectedAndDeletesIt() {
        MainTabWidget garage = Robolectric.buildActivity(MainTabWidget.class).setup().get();
        longPressFirst(garage.findViewById(R.id.listview1), 0); // edit
        AddNewCarView form = startNext(AddNewCarView.class);
        // the car's mark and models come before the form sets the car's year (after 100 ms): had they come just after
        // it, the form's own race could load the modifications twice and leave none chosen
        Spinner models = form.findViewById(R.id.SpinnerModel);
        assertTrue(waitFor(() -> models.getAdapter() != null && models.getAdapter().getCount() > 1, 8000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the form fills in the car's own values
        Spinner mods = form.findViewById(R.id.SpinnerMod);
        // the car's modification: picked from the server's list, or alone when the list came for another year
        assertTrue(waitFor(() -> "1.6 MT (Sedan)".equals(mods.getSelectedItem()), 8000));
        assertEquals("Toyota", ((Spinner) form.findViewById(R.id.SpinnerMark)).getSelectedItem());
        assertEquals("Corolla", ((Spinner) form.findViewById(R.id.SpinnerModel)).getSelectedItem());
        EditText run = form.findViewById(R.id.EditTextRun);
        assertEquals("10000", run.getText().toString());
        run.setText("12345");
        form.findViewById(R.id.btnAddCarSave).performClick();

        MainTabWidget again = startNext(MainTabWidget.class);
        ArrayList<String> row = Main.dh.getCarFromDbById(car.id);
        assertEquals("12345", row.get(9));
        assertEquals("1", row.get(1));
        assertEquals("1", row.get(27)); // mod_id
        longPressFirst(again.findViewById(R.id.listview1), 1); // delete
        assertTrue(waitFor(() -> again.findViewById(R.id.textviewNo1).getVisibility() == View.VISIBLE, 5000));
        assertEquals("1", Main.dh.getCarFromDbById(car.id).get(20)); // kept for sync, marked deleted
    }

    @Test
    public void eventListSortsByDateOrRunSearchesAndDeletes() {
        legacyFuelling(car, 30, 12000, "1", 40); // City Fuel
        legacyFuelling(car, 10, 11000, "2", 30); // Highway Station: a wrong odometer reading
        legacyFuelling(car, 20, 13000, "3", 35); // North Gas
        CarMainView events = Robolectric.buildActivity(CarMainView.class).setup().get();
        assertEquals("11000 13000 12000", runs(events));

        shadowOf(events).clickMenuItem(2); // sort by run
        events = relaunched();
        assertEquals("13000 12000 11000", runs(events));

        shadowOf(events).clickMenuItem(4); // search
        Dialog search = ShadowAlertDialog.getLatestDialog();
        ((TextView) search.findViewById(R.id.EditText01)).setText("highway");
        search.findViewById(R.id.ImageButton01).performClick();
        events = relaunched();
        assertEquals("11000", runs(events));

        // deleting the found event also ends the search
        longPressFirst(events.findViewById(R.id.listviewEvents), 0);
        events = relaunched();
        assertEquals("13000 12000", runs(events));
    }

    /** The events tab again: the list finishes and restarts CarTabWidget, whose tab rebuilds it. */
    private static CarMainView relaunched() {
        startNext(CarTabWidget.class);
        return Robolectric.buildActivity(CarMainView.class).setup().get();
    }

    private static String runs(CarMainView events) {
        ListView list = events.findViewById(R.id.listviewEvents);
        StringBuilder runs = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            runs.append(i > 0 ? " " : "").append(((EventItem) list.getAdapter().getItem(i)).run.split(" ")[0]);
        }
        return runs.toString();
    }

    /** Chooses a spinner entry as the user does; for a spinner the server fills, waits for its entries first. */
    private static void select(AddNewCarView form, int spinnerId, int position) {
        Spinner spinner = form.findViewById(spinnerId);
        assertTrue(waitFor(() -> spinner.getCount() > position, 5000));
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void longPressFirst(ListView list, int menuItem) {
        assertTrue(waitFor(() -> list.getAdapter() != null, 5000));
        shadowOf(list).populateItems();
        list.getChildAt(0).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(menuItem);
    }
}
