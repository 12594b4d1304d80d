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
        Activity cur = tabs.getLocalActivityManager().getCurrentActivity();
        System.out.println("tab current " + cur);
        CarMainView events = (CarMainView) cur;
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
        CarMainView events2 = (CarMainView) tabs2.getLocalActivityManager().getCurrentActivity();
        ListView elv = events2.findViewById(R.id.listviewEvents);
        System.out.println("events " + elv.getAdapter().getCount());
        System.out.println("next " + nextStartedActivity(1000));
    }
}
