package com.RalriNor.AndroidMobileClient.dashscratch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.RalriNor.AndroidMobileClient.*;
import com.RalriNor.AndroidMobileClient.core.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-mdpi")
public class Dash4ScratchTest extends DashboardTestBase {

    static void pick(int pos) {
        Dialog d = ShadowDialog.getLatestDialog();
        ListView l = d.findViewById(R.id.items_list_view);
        l.performItemClick(null, pos, pos);
    }

    @Test
    public void addEditDelete() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        runFor(3000);
        Intent i;
        while ((i = nextStarted(50)) != null) System.out.println("PRE started " + i);
        dashboard.showFragmentInGarageByNumber(0);
        runFor(1000);
        shadowOf(dashboard).clickMenuItem(R.id.action_add);
        Intent add = nextStarted(500);
        System.out.println("ADD -> " + add);
        AddCarActivity a = Robolectric.buildActivity(AddCarActivity.class, add).setup().get();
        a.findViewById(R.id.select_mark_block).performClick(); pick(1); // Honda
        a.findViewById(R.id.select_model_block).performClick(); pick(0); // Civic
        a.findViewById(R.id.year_block).performClick(); pick(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2012);
        a.findViewById(R.id.select_modification_block).performClick(); pick(0);
        a.findViewById(R.id.fuel_type_block).performClick(); pick(0);
        a.findViewById(R.id.select_currency_block).performClick(); pick(0);
        ((EditText) a.findViewById(R.id.mileage_block)).setText("30000");
        DashScratchTest.shot(a, "addcar");
        shadowOf(a).clickMenuItem(R.id.action_save);
        System.out.println("finishing " + a.isFinishing());
        runUntil(() -> AppCore.getInstance().getUserCars().size() == 2 && AppCore.getInstance().getUserCars().get(1).getCarId() != 0, 10000);
        for (com.RalriNor.AndroidMobileClient.models.common.DNCar c : AppCore.getInstance().getUserCars())
            System.out.println("CAR " + c.getCarId() + " " + c.getLocalId() + " " + c.getCarName() + " m" + c.getMethod());
        runFor(1000);
        DashScratchTest.shot(dashboard, "after_add");
        android.widget.Spinner sp = null;
        // car switch
        int second = AppCore.getInstance().getUserCars().get(1).getCarId();
        dashboard.onNavigationItemSelected(1, 1);
        runFor(500);
        System.out.println("current car " + AppCore.getInstance().getCurrentCarId() + " second " + second);
        // edit
        shadowOf(dashboard).clickMenuItem(R.id.action_edit);
        Intent edit = nextStarted(500);
        System.out.println("EDIT -> " + edit + " " + edit.getExtras());
        CarEditActivity e = Robolectric.buildActivity(CarEditActivity.class, edit).setup().get();
        DashScratchTest.shot(e, "editcar");
        ((EditText) e.findViewById(R.id.mileage_block)).setText("31000");
        shadowOf(e).clickMenuItem(R.id.action_save);
        runFor(2000);
        System.out.println("after edit run " + AppCore.getInstance().getCurrentCar().getCarRun() + " db " + db().getCarByLocalId(AppCore.getInstance().getCurrentCarIdLocal()).getCarRun() + " m" + db().getCarByLocalId(AppCore.getInstance().getCurrentCarIdLocal()).getMethod());
        // delete
        shadowOf(dashboard).clickMenuItem(R.id.action_edit);
        edit = nextStarted(500);
        e = Robolectric.buildActivity(CarEditActivity.class, edit).setup().get();
        shadowOf(e).clickMenuItem(R.id.action_delete);
        android.app.AlertDialog ad = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ad.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        runFor(2000);
        for (com.RalriNor.AndroidMobileClient.models.common.DNCar c : AppCore.getInstance().getUserCars())
            System.out.println("AFTER DEL CAR " + c.getCarId() + " " + c.getLocalId() + " " + c.getCarName() + " m" + c.getMethod());
        System.out.println("current " + AppCore.getInstance().getCurrentCarId() + " fragment " + current());
        DashScratchTest.shot(dashboard, "after_del");
        // delete the last one -> no car
        shadowOf(dashboard).clickMenuItem(R.id.action_edit);
        edit = nextStarted(500);
        System.out.println("EDIT2 -> " + edit);
        if (edit != null) {
            e = Robolectric.buildActivity(CarEditActivity.class, edit).setup().get();
            shadowOf(e).clickMenuItem(R.id.action_delete);
            ad = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            ad.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            runFor(2000);
            System.out.println("after last del: fragment " + current() + " cars " + AppCore.getInstance().getUserCars().size());
            DashScratchTest.shot(dashboard, "nocar");
        }
    }
}
