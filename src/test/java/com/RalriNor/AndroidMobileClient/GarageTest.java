package com.RalriNor.AndroidMobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.fragments.HomeFragment;
import com.RalriNor.AndroidMobileClient.fragments.NoCarsScreenFragment;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.List;

/** The garage's car page: ratings, comment, photos; adding, switching, editing and deleting cars. */
@RunWith(RobolectricTestRunner.class)
public class GarageTest extends DashboardTestBase {

    /** A photo of the car, uploaded to the server (POST /upload-photos) before this device syncs. */
    @Override
    protected void beforeStart() throws Exception {
        File photo = new File(app.getCacheDir(), "car.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DNImage image = new DNImage();
        image.setType(2);
        image.setItemIdServer(registered.getJSONArray("car_id").getInt(0));
        NetworkManager.getInstance().applyAuthHash();
        boolean[] uploaded = new boolean[1];
        NetworkManager.getInstance().addPhoto(image, Uri.fromFile(photo), new NetworkHandler() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                uploaded[0] = true;
            }

            @Override
            public void onError(int statusCode, String message) {
            }
        });
        assertTrue(runUntil(() -> uploaded[0], 5000));
    }

    @Test
    public void carPageShowsPhotosAndKeepsRatingsAndComment() throws Exception {
        dashboard.showFragmentInGarageByNumber(0);
        runFor(500);
        assertEquals("Toyota Corolla", ((TextView) dashboard.findViewById(R.id.car_name_text)).getText().toString());

        dashboard.findViewById(R.id.button_expand).performClick();
        View comfort = dashboard.findViewById(R.id.selector_comfort);
        float slot = app.getResources().getDimensionPixelSize(R.dimen.score_selector_width) / 7f;
        comfort.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 4.5f * slot, 10, 0));
        assertEquals("0.8", ((TextView) dashboard.findViewById(R.id.rating_value)).getText().toString());
        dashboard.findViewById(R.id.comment_tv).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.etext)).setText("Reliable");
        comment.findViewById(R.id.footer_text).performClick();

        // the photo: tapping it opens the gallery
        ViewPager photos = dashboard.findViewById(R.id.viewpager);
        assertEquals(1, photos.getAdapter().getCount());
        photos.getChildAt(0).findViewById(R.id.car_network_image).performClick();
        Intent gallery = nextStarted(CarPhotoGalleryActivity.class, 300);
        CarPhotoGalleryActivity galleryActivity = Robolectric.buildActivity(CarPhotoGalleryActivity.class, gallery).setup().get();
        runFor(100);
        assertEquals(1, ((ViewPager) galleryActivity.findViewById(R.id.car_gallery_viewpager)).getAdapter().getCount());

        // leaving the page stores the review for the next sync
        dashboard.showFragmentInHomeNumber(0);
        runFor(300);
        DNCar stored = db().getCarByLocalId(AppCore.getInstance().getCurrentCarIdLocal());
        assertEquals(4, stored.getReviewComfort());
        assertEquals("Reliable", stored.getReviewComment());
        assertEquals(2, stored.getMethod());
    }

    @Test
    public void addedCarGoesToTheServerAndTheCarSwitch() throws Exception {
        int firstCar = carId();
        int newCar = addCarFromTheCarPage();
        assertNotEquals(0, newCar);
        assertEquals(2, AppCore.getInstance().getUserCars().size());
        Spinner carSwitch = DashboardTest.carSwitch(dashboard);
        assertEquals(2, carSwitch.getAdapter().getCount());

        // the car switch in the toolbar
        carSwitch.setSelection(1);
        runFor(500);
        assertEquals(newCar, carId());
        assertEquals("Honda Civic", ((TextView) dashboard.findViewById(R.id.car_name_text)).getText().toString());
        // its maintenance schedule: the rules the server gives a new car
        dashboard.showFragmentInGarageByNumber(3);
        assertTrue(runUntil(() -> dashboard.findViewById(R.id.to_list) != null
                && ((ListView) dashboard.findViewById(R.id.to_list)).getChildCount() > 1, 5000));
        assertEquals(List.of("Engine oil", "Shock absorbers"), GaragePagesTest.titles(dashboard.findViewById(R.id.to_list)));
        carSwitch.setSelection(0);
        runFor(500);
        assertEquals(firstCar, carId());

        // a car added offline is a draft (server id 0) until CarCreateworker sends it; the switch picks it too
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        openCarMenu(R.id.action_add);
        fillAndSaveNewCar(nextStarted(AddCarActivity.class, 300));
        runFor(500);
        carSwitch.setSelection(2);
        runFor(500);
        assertTrue(AppCore.getInstance().isCarLocal());
    }

    @Test
    public void editedCarIsSentToTheServer() throws Exception {
        openCarMenu(R.id.action_edit);
        CarEditActivity edit = Robolectric.buildActivity(CarEditActivity.class, nextStarted(CarEditActivity.class, 300)).setup().get();
        assertEquals("Toyota", ((TextView) edit.findViewById(R.id.select_mark_block)).getText().toString());
        ((EditText) edit.findViewById(R.id.mileage_block)).setText("13500");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertTrue(edit.isFinishing());

        assertTrue(runUntil(() -> db().getCarByLocalId(AppCore.getInstance().getCurrentCarIdLocal()).getMethod() == 0, 5000));
        assertEquals(13500, AppCore.getInstance().getCurrentCar().getCarRun());
    }

    @Test
    public void deletingTheLastCarLeadsToTheNoCarScreenWhereACarIsAdded() throws Exception {
        openCarMenu(R.id.action_edit);
        CarEditActivity edit = Robolectric.buildActivity(CarEditActivity.class, nextStarted(CarEditActivity.class, 300)).setup().get();
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(runUntil(() -> current() instanceof NoCarsScreenFragment, 5000));
        assertTrue(db().getAllCarsByUserId(registered.getInt("user_id")).isEmpty());
        assertTrue(!dashboard.getSupportActionBar().isShowing());

        current().getView().findViewById(R.id.add_car_button).performClick();
        fillAndSaveNewCar(nextStarted(AddCarActivity.class, 300));
        assertTrue(runUntil(() -> current() instanceof HomeFragment, 5000));
        assertTrue(dashboard.getSupportActionBar().isShowing());
        assertTrue(runUntil(() -> carId() != 0, 5000));
    }

    /** Adds a 2012 Honda Civic from the car page's menu; returns its server id once CarCreateworker has sent it. */
    private int addCarFromTheCarPage() throws Exception {
        openCarMenu(R.id.action_add);
        fillAndSaveNewCar(nextStarted(AddCarActivity.class, 300));
        assertTrue(runUntil(() -> AppCore.getInstance().getUserCars().size() == 2
                && AppCore.getInstance().getUserCars().get(1).getCarId() != 0, 5000));
        return AppCore.getInstance().getUserCars().get(1).getCarId();
    }

    private void fillAndSaveNewCar(Intent intent) {
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class, intent).setup().get();
        // the mark and model that the server added after the bundled catalogue came with the first sync
        pick(add, R.id.select_mark_block, 2);
        assertEquals("Skoda", ((TextView) add.findViewById(R.id.select_mark_block)).getText().toString());
        add.findViewById(R.id.select_model_block).performClick();
        assertEquals("Octavia", ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items_list_view)).getAdapter().getItem(0));
        ShadowDialog.getLatestDialog().dismiss();
        pick(add, R.id.select_mark_block, 1);
        pick(add, R.id.select_model_block, 0);
        pick(add, R.id.year_block, Calendar.getInstance().get(Calendar.YEAR) - 2012);
        pick(add, R.id.select_modification_block, 0);
        pick(add, R.id.fuel_type_block, 0);
        pick(add, R.id.select_currency_block, 0);
        ((EditText) add.findViewById(R.id.mileage_block)).setText("30000");
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertTrue(add.isFinishing());
    }

    /** Taps the field and picks a row of the list it opens. */
    private static void pick(AddCarActivity add, int field, int row) {
        add.findViewById(field).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.items_list_view)).performItemClick(null, row, row);
    }

    private void openCarMenu(int item) throws InterruptedException {
        dashboard.showFragmentInGarageByNumber(0);
        runFor(500);
        shadowOf(dashboard).clickMenuItem(item);
    }
}
