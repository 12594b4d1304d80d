package com.RalriNor.AndroidMobileClient.dgscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.SerialExecutor;

import com.RalriNor.AndroidMobileClient.*;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.fragments.NoCarsScreenFragment;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class DgScratchTest {
    RalriNorApp app;

    static final class SyncTaskExecutor implements androidx.work.impl.utils.taskexecutor.TaskExecutor {
        private final Executor direct = Runnable::run;
        private final SerialExecutor serial = new SerialExecutor(direct);
        public void postToMainThread(Runnable r) { r.run(); }
        public Executor getMainThreadExecutor() { return direct; }
        public void executeOnBackgroundThread(Runnable r) { r.run(); }
        public SerialExecutor getBackgroundExecutor() { return serial; }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetSingletons();
        AppTestSupport.server();
        app = (RalriNorApp) RuntimeEnvironment.getApplication();
        copyAsset("ralrinor_v2");
        Preferences.getInstance(app).set("is_database_copying_on_device", true);
        app.onDBUploaded();
        copyAsset("static_db");
        Preferences.getInstance(app).set("is_static_database_copying_on_device", true);
        app.onStaticDBUploaded();
        Configuration cfg = new Configuration.Builder().setMinimumLoggingLevel(Log.DEBUG).setExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, cfg, new SyncTaskExecutor(), true));
        db().setProperty("user_id", "7");
        db().addNewUser(new DNProfileUser(new JSONObject().put("user_id", 7).put("name", "Ann"), app));
    }

    DatabaseManager db() { return DatabaseManager.getInstance(app); }

    @Test
    public void settings() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        a.findViewById(R.id.sync_settings_layout).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.button_wifi_only).performClick();
        assertEquals("wifi_only", db().getProperty("is_sync_always"));
        System.out.println("SYNC LABEL " + ((TextView) a.findViewById(R.id.sync_state_text)).getText());
        a.findViewById(R.id.proxy_settings_text).performClick();
        AppTestSupport.waitFor(() -> false, 200);
        System.out.println("PROXY " + ShadowDialog.getLatestDialog());
        System.out.println("TITLE " + a.getSupportActionBar().getTitle());
    }

    @Test
    public void about() {
        AboutAppActivity a = Robolectric.buildActivity(AboutAppActivity.class).setup().get();
        System.out.println("ABOUT " + ((TextView) a.findViewById(R.id.app_version_text)).getText());
        a.findViewById(R.id.eula_link).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(EULA_Activity.class.getName(), i.getComponent().getClassName());
    }

    @Test
    public void manual() {
        ManualActivity a = Robolectric.buildActivity(ManualActivity.class).setup().get();
        assertEquals(3, ((ViewPager) a.findViewById(R.id.manual_pager)).getAdapter().getCount());
        ((ViewPager) a.findViewById(R.id.manual_pager)).setCurrentItem(2);
        AppTestSupport.waitFor(() -> false, 100);
    }

    @Test
    public void noCarsThenAddCar() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NoCarsScreenFragment f = new NoCarsScreenFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.getView().findViewById(R.id.add_car_button).performClick();
        assertEquals(AddCarActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        AddCarActivity a = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        Field f1 = AddCarActivity.class.getDeclaredField("mDNCar"); f1.setAccessible(true);
        DNCar car = (DNCar) f1.get(a);
        int markId = db().getMarksList().get(0).getId();
        car.setMarkId(markId);
        car.setModelId(db().getModelListById(markId).get(0).getId());
        car.setDateOfRelease(2015);
        System.out.println("MODS " + db().getModificationsListByIdAndYearOfRelease(car.getModelId(), 2015).size());
        car.setFuelTypeId(1);
        car.setCurrencyId(db().getCurrencies().get(0).getId());
        ((EditText) a.findViewById(R.id.mileage_block)).setText("12000");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        System.out.println("ERR mod " + ((TextView) a.findViewById(R.id.select_modification_block)).getError());
        if (!a.isFinishing()) {
            car.setCatalogCarId(db().getModificationsListByIdAndYearOfRelease(car.getModelId(), 2015).get(0).getCatalogCarId());
            a.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        }
        assertTrue(a.isFinishing());
        ArrayList<DNCar> cars = db().getAllCarsByUserId(7);
        assertEquals(1, cars.size());
        System.out.println("CAR " + cars.get(0).getCarName() + " method " + cars.get(0).getMethod() + " id " + cars.get(0).getCarId());
        assertTrue(AppCore.getInstance().isUserHasCars());
        AppTestSupport.waitFor(() -> false, 1000);
        System.out.println("AFTER WORKER id " + db().getAllCarsByUserId(7).get(0).getCarId());
    }

    @Test
    public void editCar() throws Exception {
        DNCar car = new DNCar();
        car.setCarId(55); car.setUserId(7); car.setModelId(db().getModelListById(db().getMarksList().get(0).getId()).get(0).getId());
        car.setDateOfRelease(2015); car.setFuelTypeId(1); car.setCurrencyId(db().getCurrencies().get(0).getId()); car.setCarRun(1000);
        car.setCatalogCarId(db().getModificationsListByIdAndYearOfRelease(car.getModelId(), 2015).get(0).getCatalogCarId());
        db().addCar(car);
        AppCore.getInstance().reset();
        CarEditActivity a = Robolectric.buildActivity(CarEditActivity.class, new Intent(app, CarEditActivity.class).putExtra("carId", 55)).setup().get();
        System.out.println("EDIT mark " + ((TextView) a.findViewById(R.id.select_mark_block)).getText() + " model " + ((TextView) a.findViewById(R.id.select_model_block)).getText());
        ((EditText) a.findViewById(R.id.mileage_block)).setText("15000");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        System.out.println("finishing " + a.isFinishing() + " err " + ((TextView) a.findViewById(R.id.select_modification_block)).getError());
        AppTestSupport.waitFor(() -> false, 500);
        DNCar stored = db().getOnlyCarByCarId(55);
        System.out.println("EDITED run " + stored.getCarRun() + " method " + stored.getMethod() + " mem " + AppCore.getInstance().getCurrentCar().getCarRun());

        CarEditActivity b = Robolectric.buildActivity(CarEditActivity.class, new Intent(app, CarEditActivity.class).putExtra("carId", 55)).setup().get();
        b.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        android.app.AlertDialog dlg = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dlg.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitFor(() -> false, 1000);
        DNCar after = db().getOnlyCarByCarId(55);
        System.out.println("DELETED row " + (after == null ? "gone" : "method " + after.getMethod()) + " hasCars " + AppCore.getInstance().isUserHasCars());
    }

    @Test
    public void fuelCard() {
        FuelCardActivity a = Robolectric.buildActivity(FuelCardActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.card_number_edit_text)).setText("123456");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        AppTestSupport.waitFor(() -> false, 1000);
        System.out.println("FUEL pref " + Preferences.getInstance(app).getString("loyalty_card_number", null) + " finishing " + a.isFinishing());
    }

    private void copyAsset(String name) throws Exception {
        File dir = new File(app.getApplicationInfo().dataDir, "databases");
        dir.mkdirs();
        try (InputStream in = app.getAssets().open(name); FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            in.transferTo(out);
        }
    }
}
