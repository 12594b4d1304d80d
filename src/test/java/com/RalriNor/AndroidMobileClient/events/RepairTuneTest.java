package com.RalriNor.AndroidMobileClient.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.RalriNor.AndroidMobileClient.AppTestSupport;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.RegulationActivity;
import com.RalriNor.AndroidMobileClient.RepairTuneActivity;
import com.RalriNor.AndroidMobileClient.TestWorkManager;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.fragments.dialogs.PartListFragmentDialog;
import com.RalriNor.AndroidMobileClient.models.common.DNOrderPartItem;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Repair and tuning, as the dashboard's + menu opens them, for a signed-in user with a car. */
@RunWith(RobolectricTestRunner.class)
public class RepairTuneTest {

    private static int users;
    private JSONObject account;

    @Before
    public void signIn() throws Exception {
        account = AppTestSupport.signInUserWithCar("repair" + (++users) + "@example.com");
        TestWorkManager.init(RuntimeEnvironment.getApplication());
        AppTestSupport.firstSync();
    }

    @Test
    public void repairOfAScheduledPartMovesItsRegulationAndReminder() throws Exception {
        DNRegulation regulation = scheduleBrakePadsEvery1000km();
        RepairTuneActivity repair = open("REPAIR");

        addDetail(repair, "Brakes", "Brake pads", null, "30");
        type(repair, R.id.mileage_edit_text, "12500");
        type(repair, R.id.price_work_etv, "20");
        ((ViewGroup) repair.findViewById(R.id.info_switch)).getChildAt(0).performClick();
        shadowOf(repair).clickMenuItem(R.id.action_save);

        DNEvent event = savedEvent(1);
        assertEquals(50.0, event.getActionPriceTotal(), 0.001);
        assertTrue(event.isDueAccident());
        assertTrue(AppTestSupport.waitFor(() -> db().getRegulationByLocalId(regulation.getLocalId()).getPrevExecutionRun() == 12500, 5000));
        assertEquals(13500, db().getReminderByLocalId(regulation.getLocalReminderId()).getRemindRun());
        JSONObject sent = serverEvent();
        assertEquals(regulation.getOptionId(), sent.getJSONArray("repair_details").getJSONObject(0).getInt("repair_detail_option_id"));
        assertEquals(20.0, sent.getDouble("repair_job_price"), 0.001);
    }

    @Test
    public void tuneWithANamedDetailAndAPhoto() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        RepairTuneActivity tune = open("TUNE");

        addDetail(tune, "Electrical", null, "Xenon lights", "100");
        tune.findViewById(R.id.button_add_photo).performClick();
        Intent pick = shadowOf(tune).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(tune).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertEquals(1, ((AdapterView<?>) tune.findViewById(R.id.horizontal_images_list)).getAdapter().getCount());
        shadowOf(tune).clickMenuItem(R.id.action_save);

        DNEvent event = savedEvent(4);
        assertEquals("Xenon lights", event.getDNRepairs().get(0).getRepairDetailTitle());
        assertEquals(4, serverEvent().getInt("action_type_id"));
        assertEquals(100.0, serverEvent().getDouble("action_price_total"), 0.001);
    }

    @Test
    public void totalTypedOverTheDetailsIsTheOneSaved() throws Exception {
        RepairTuneActivity tune = open("TUNE");

        addDetail(tune, "Electrical", null, "Xenon lights", "100");
        type(tune, R.id.entire_price_etv, "120");
        shadowOf(tune).clickMenuItem(R.id.action_save);

        assertEquals(120.0, savedEvent(4).getActionPriceTotal(), 0.001);
    }

    @Test
    public void aDetailPriceTypedFromItsDecimalPoint() throws Exception {
        RepairTuneActivity tune = open("TUNE");

        addDetail(tune, "Electrical", null, "Fuse", ".", ".5");
        shadowOf(tune).clickMenuItem(R.id.action_save);

        savedEvent(4);
        assertEquals(0.5, serverEvent().getDouble("action_price_total"), 0.001);
    }

    @Test
    public void partSearchOffersTheServersPartsAfterThreeLetters() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PartListFragmentDialog search = new PartListFragmentDialog();
        DNOrderPartItem[] chosen = new DNOrderPartItem[1];
        search.setGetParts(item -> chosen[0] = item);
        search.show(host.getSupportFragmentManager(), "");
        AppTestSupport.waitFor(() -> search.getView() != null, 2000);

        ((EditText) search.getView().findViewById(R.id.fragment_dialog_search_detail_edit_text)).setText("filt");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ListView found = search.getView().findViewById(R.id.fragment_dialog_search_detail_list_view);
        assertTrue(AppTestSupport.waitFor(() -> found.getAdapter().getCount() > 0, 10_000));
        shadowOf(found).performItemClick(0);

        assertEquals("Oil filter", chosen[0].getPartTitle());
    }

    /** The regulation editor's default part (first node, first part) is the one to schedule: brake pads, every 1000 km. */
    private DNRegulation scheduleBrakePadsEvery1000km() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegulationActivity.class)
                .putExtra("car_id", AppCore.getInstance().getCurrentCarId());
        RegulationActivity editor = Robolectric.buildActivity(RegulationActivity.class, intent).setup().get();
        editor.findViewById(R.id.car_option_edit_text).performClick();
        pick("Brakes");
        editor.findViewById(R.id.car_option_details_edit_text).performClick();
        pick("Brake pads");
        ((EditText) editor.findViewById(R.id.after_mileage_value)).setText("1000");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(AppTestSupport.waitFor(editor::isFinishing, 10_000));
        return db().getAllRegulationsByCarId(AppCore.getInstance().getCurrentCarId(), false).get(2); // after the new car's two rules
    }

    private RepairTuneActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RepairTuneActivity.class)
                .putExtra(RepairTuneActivity.ACTIVITY_TYPE, type);
        return Robolectric.buildActivity(RepairTuneActivity.class, intent).setup().get();
    }

    /** The "+" by the details: a node, then a part from its list (repair) or a typed name (tune), and a price typed as these texts. */
    private void addDetail(RepairTuneActivity editor, String node, String part, String name, String... price) {
        editor.findViewById(R.id.button_detail).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.node_layout).performClick();
        pick(node);
        if (part != null) {
            detail.findViewById(R.id.part_layout).performClick();
            pick(part);
        } else {
            ((TextView) detail.findViewById(R.id.name_layout)).setText(name);
        }
        for (String text : price) {
            ((TextView) detail.findViewById(R.id.detail_price_edit_text)).setText(text);
        }
        detail.findViewById(R.id.button_ok).performClick();
    }

    /** Taps the row with this text in the list dialog on top. */
    private static void pick(String text) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.items_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
    }

    private DNEvent savedEvent(int actionTypeId) {
        DNEvent[] event = new DNEvent[1];
        assertTrue(AppTestSupport.waitFor(() -> (event[0] = db().getLastEventByCarIdAndActionTypeId(
                AppCore.getInstance().getCurrentCarId(), actionTypeId)) != null && event[0].getActionId() > 0, 10_000));
        return db().getEventByLocalId(event[0].getLocalId());
    }

    private JSONObject serverEvent() throws Exception {
        JSONObject state = AppTestSupport.api("POST", "/sync", new JSONObject(), account.getString("user_hash"));
        return state.getJSONObject("data").getJSONArray("cars").getJSONObject(0).getJSONArray("events").getJSONObject(0);
    }

    private DatabaseManager db() {
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The gallery's side of a picked photo: its file path in the MediaStore DATA column. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
