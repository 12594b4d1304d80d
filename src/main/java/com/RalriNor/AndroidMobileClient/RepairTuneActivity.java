/*
 * Screen for entering a new repair or tune-up event, or editing an existing one, for the current
 * car, with mileage, date, workshop, parts, prices, photos, comment and visibility. One DNEvent
 * object, mDNEvent, is the shared state: text watchers, the date picker, dialogs and list
 * callbacks write into it as the user edits, and the form views are filled from it when an event
 * is loaded or restored. Saving turns the parts list into DNRepair entries, checks the form,
 * stores the event and shows a success screen. Queued-request broadcasts then refresh the event's
 * ids, and a spinner stands in for the save button meanwhile.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.adapter.CarImagesListAdapter;
import com.RalriNor.AndroidMobileClient.adapter.RepairTuneDetailsAdapter;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNDetail;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNRepair;
import com.RalriNor.AndroidMobileClient.network.iq.IQRequest;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.utils.ViewUtils;
import com.RalriNor.AndroidMobileClient.view.dialog.NewDetailDialog;
import com.RalriNor.AndroidMobileClient.view.dialog.SuccessScreen;
import com.RalriNor.AndroidMobileClient.view.listener.DetailChangeListener;
import com.RalriNor.AndroidMobileClient.view.listener.OnListItemClickListener;
import com.RalriNor.AndroidMobileClient.view.widget.HorizontalListView;
import com.RalriNor.AndroidMobileClient.view.widget.SwitchLayout;
import com.RalriNor.AndroidMobileClient.view.widget.material.MaterialAutoCompleteTextView;
import com.RalriNor.AndroidMobileClient.view.widget.material.MaterialEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Relies on onCreate running initFields before startEvent or fillFieldsWithData, because both
 * write into views that initFields looks up; most other methods assume mDNEvent is already set.
 */
public class RepairTuneActivity extends ToolbarBaseActivity implements View.OnClickListener {

    private EditText mCommentEditText;

    private ImageView mMapImageView;

    private MaterialEditText mMileageEditText, mWorkNameEditText;

    private ListView mDetailsListView;

    private ImageButton mDetailButton;

    private MaterialEditText mPriceWorkEditText, mEntirePriceEditText, mDate;

    private CarImagesListAdapter mCarsAdapter;

    private SwitchLayout mSwitchLayout;

    private ScrollView mScrollView;

    private View mExpandLayout, mDetailButtonContainer;

    private CheckBox mVisibilityCheckBox;

    private RepairTuneDetailsAdapter mDetailsAdapter;

    private DNEvent mDNEvent;

    /**
     * Intent extra key whose value picks TYPE_REPAIR or TYPE_TUNE; any other or missing value is
     * treated as a tune.
     */
    public static final String ACTIVITY_TYPE = "ACTIVITY_TYPE";

    /**
     * Request code used when opening the map screen, matched in onActivityResult to read the
     * chosen place.
     */
    private static final int START_MAP = 1;

    private TextView mAddDetailErrorTextView;

    private MaterialAutoCompleteTextView mPlaceNameAutoCompleteTextView;

    public static final String TYPE_REPAIR = "REPAIR";

    public static final String TYPE_TUNE = "TUNE";

    /**
     * Starts empty so the equals check in onCreate cannot hit null when the intent has no extras;
     * bundle.getString can still return null if the extras exist but lack the key.
     */
    private String mActivityType = "";

    private Menu optionsMenu;

    private SuccessScreen mSuccessScreen;

    /**
     * Set once the user types into the work price field; actionSave then takes the total price
     * from the total field's text instead of relying only on the running total.
     */
    private boolean isTotalCostFromUser = false;

    /**
     * Mode from the "open_event_mode" extra: 1 builds a new event, 2 loads an existing one by
     * local id and shows the delete action.
     */
    private int mCurrentMode;

    private String odometerTypeUnitName;

    private ArrayList<String> mImagesList = new ArrayList<String>();
    private ArrayList<DNDetail> mDetailsList = new ArrayList<DNDetail>();

    private TextView addDetailTextView;

    /**
     * Picked event date in the helper's timestamp units, zero when none is set; startEvent keeps
     * it without the "shift" property, while the date picker callback stores it with the shift
     * added.
     */
    private long mDateOfEventTimestamp = 0;

    /**
     * Reused list of DNRepair entries rebuilt from mDetailsList before saving or saving state; it
     * is cleared first, so rebuilding twice does not duplicate entries.
     */
    private ArrayList<DNRepair> mDNRepairArrayList = new ArrayList<DNRepair>();

    /**
     * True once the success screen was shown before a state save; after recreation, save just
     * closes the screen instead of storing the event again.
     */
    private boolean isAlreadySynced = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_tune);
        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mActivityType = bundle.getString(ACTIVITY_TYPE);
            mCurrentMode = bundle.getInt("open_event_mode", 1);
        }
        // Anything other than TYPE_REPAIR becomes TYPE_TUNE, and tunes hide the dtp_layout
        // section.
        if (mActivityType.equals(TYPE_REPAIR)) {
            this.setTitle(this.getResources().getString(R.string.new_repair));
            mActivityType = TYPE_REPAIR;
        } else {
            this.setTitle(this.getResources().getString(R.string.new_tune));
            mActivityType = TYPE_TUNE;
            View dtpLayout = this.findViewById(R.id.dtp_layout);
            dtpLayout.setVisibility(View.GONE);
        }

        mScrollView = (ScrollView) findViewById(R.id.scroll);
        // Posted after 250 ms so the layout has been measured; it scrolls toward the comment field
        // and gives it focus.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.scrollTo(0, 1000);
                mCommentEditText.requestFocus();
            }
        }, 250);

        // Read again straight from the intent, so the mode ends up the same as the bundle value or
        // 1 when the extra is missing.
        mCurrentMode = getIntent().getIntExtra("open_event_mode", 1);

        // Without a current car the re-login dialog is shown and setup stops here; the rest of
        // onCreate dereferences the current car.
        if (AppCore.getInstance().getCurrentCar() == null) {
            try {
                showDialogForReLogin();
                return;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // The unit suffix follows the fuel unit type, where 1 means kilometres; the mileage hint
        // in initFields follows the odometer type instead.
        if (AppCore.getInstance().getCurrentCar().getFuelUnitType() == 1) {
            odometerTypeUnitName = " " + getString(R.string.km);
        } else {
            odometerTypeUnitName = " " + getString(R.string.mile);
        }
        initFields();
        // A fresh start builds or loads the event; a recreated activity takes the serialized event
        // and sync flag saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            startEvent();
        } else {
            mDNEvent = (DNEvent) savedInstanceState.getSerializable("event");
            isAlreadySynced = savedInstanceState.getBoolean("isAlreadySynced");
            fillFieldsWithData();
        }

        // Added after the fields are filled, so their first fill does not pass through these extra
        // watchers.
        setTextWatchers();
        initAndStartActionsIntentBroadcastReceiver(AppIntentEventsManager.getIntentFilter("finish_iq_request",
                "car_updated", "car_deleted"));
    }

    /**
     * Only "finish_iq_request" is handled here; the car update and delete actions arrive through
     * onCarUpdated and onCarDeleted.
     */
    @Override
    protected void onReceivedAction(Intent intent) {
        super.onReceivedAction(intent);
        try {
            switch (intent.getAction()) {
                case "finish_iq_request":
                    int localId = intent.getIntExtra("local_id", -1);
                    finishRequest(localId);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the screen when the event's car was just archived; any exception, for example with no
     * event loaded yet, is ignored.
     */
    @Override
    protected void onCarUpdated(Intent intent) {
        try {
            int id = intent.getIntExtra("car_id", -1);
            if (this.mDNEvent.getCarId() == id && intent.getBooleanExtra("is_archive", false)) {
                Toast.makeText(this, R.string.car_archivate, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the screen when the car the event belongs to is deleted.
     */
    @Override
    protected void onCarDeleted(Intent intent) {
        try {
            int id = intent.getIntExtra("car_id", -1);
            if (this.mDNEvent.getCarId() == id) {
                Toast.makeText(this, R.string.car_deleted, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the parts list on return, since the details dialogs change mDetailsList outside
     * this activity's lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mDetailsAdapter != null) {
            mDetailsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 200 is the image pick result; the picked content URI is resolved to a file
        // path through the "_data" column.
        if (resultCode == RESULT_OK && requestCode == 200) {
            if (intent != null && intent.getData() != null) {
                Uri targetUri = intent.getData();
                String[] filePathColumn = { "_data" };
                String mediaPath;
                try (Cursor cursor = this.getContentResolver().query(targetUri, filePathColumn, null, null, null)) {
                    // No cursor or no row means no path can be read, so the pick is dropped
                    // without changing the photo list.
                    if (cursor == null || !cursor.moveToFirst()) {
                        return;
                    }
                    mediaPath = cursor.getString(0);
                }
                // On the first photo the empty-state add button is swapped for the image list and
                // its add button.
                if (mImagesList.size() == 0) {
                    findViewById(R.id.button_add_photo).setVisibility(View.GONE);
                    findViewById(R.id.add_car_image).setVisibility(View.VISIBLE);
                    findViewById(R.id.horizontal_images_list).setVisibility(View.VISIBLE);
                }
                mImagesList.add(mediaPath);
                mCarsAdapter.notifyDataSetChanged();
            }
        }
        // The map screen returns coordinates and a place name; missing extras fall back to 0.0 and
        // null.
        if (resultCode == RESULT_OK && requestCode == START_MAP) {
            if (intent != null) {
                mDNEvent.setLatitude(intent.getDoubleExtra("lat", 0.0));
                mDNEvent.setLongitude(intent.getDoubleExtra("long", 0.0));
                mDNEvent.setRepairStoName(intent.getStringExtra("name"));
                mPlaceNameAutoCompleteTextView.setText(mDNEvent.getRepairStoName());
            }
        }
    }

    /**
     * Saves the event with its parts folded in as DNRepair entries, because mDetailsList is not
     * saved separately; fillFieldsWithData rebuilds it from these entries.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mDetailsList != null && mDNEvent != null) {
            mDNRepairArrayList.clear();
            for (DNDetail item : mDetailsList) {
                DNRepair repair = new DNRepair();
                repair.setMethod(mDNEvent.getMethod());
                repair.setRepairNodeId(item.getNodeId());
                repair.setRepairDetailTitle(item.getName());
                repair.setRepairDetailId(item.getPartId());
                repair.setRepairDetailModel(item.getModel());
                repair.setRepairDetailVendor(item.getManufacturer());
                repair.setRepairDetailPrice(item.getDetailPrice());
                mDNRepairArrayList.add(repair);
            }
            mDNEvent.setDNRepairs(mDNRepairArrayList);
            outState.putSerializable("event", mDNEvent);
            // A visible success screen is dismissed and the event is marked as synced, so a later
            // save after recreation only finishes the activity.
            if (mSuccessScreen != null) {
                mSuccessScreen.dismiss();
                isAlreadySynced = true;
            }
            outState.putSerializable("isAlreadySynced", isAlreadySynced);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.event_new, menu);
        optionsMenu = menu;
        // In edit mode (2) the save icon changes and the delete action is shown.
        if (getIntent().getIntExtra("open_event_mode", 1) == 2) {
            MenuItem done = menu.findItem(R.id.action_save);
            done.setIcon(R.drawable.ic_done_white_mat);
            MenuItem delete = menu.findItem(R.id.action_delete);
            delete.setVisible(true);
        }
        return true;
    }

    /**
     * Save flow: leave if already saved, refuse archived or local-only cars, fold parts into
     * DNRepair entries, validate, convert units and totals, store, then show the success screen.
     */
    private void actionSave(MenuItem item) {
        if (isAlreadySynced) {
            finish();
            return;
        }
        closeKeyBoard();
        if (AppCore.getInstance().getCurrentCar().isArchived()) {
            Toast.makeText(this, getString(R.string.archive_car_cant_create_or_update_events), Toast.LENGTH_SHORT).show();
            return;
        }
        if (AppCore.getInstance().isCarLocal()) {
            Toast.makeText(this, getString(R.string.draft_car_cant_create_or_update_events), Toast.LENGTH_SHORT).show();
            return;
        }
        // Rebuilds the DNRepair list from the current parts, each entry copying the event's method
        // code.
        if (mDetailsList != null) {
            mDNRepairArrayList.clear();
            for (DNDetail detail : mDetailsList) {
                DNRepair repair = new DNRepair();
                repair.setMethod(mDNEvent.getMethod());
                repair.setRepairNodeId(detail.getNodeId());
                repair.setRepairDetailTitle(detail.getName());
                repair.setRepairDetailId(detail.getPartId());
                repair.setRepairDetailModel(detail.getModel());
                repair.setRepairDetailVendor(detail.getManufacturer());
                repair.setRepairDetailPrice(detail.getDetailPrice());
                mDNRepairArrayList.add(repair);
            }
            mDNEvent.setDNRepairs(mDNRepairArrayList);
        }
        // The switch's own Yes/No buttons take the taps, so its state is read here.
        mDNEvent.setDueAccident(mSwitchLayout.isSwitchPositive());
        // isFormComplete also fills defaults such as the title and workshop name, so it must run
        // before saving.
        if (isFormComplete()) {
            // The save item is hidden once the form passes, so it cannot be tapped again while the
            // save runs.
            item.setVisible(false);
            // Odometer type 2 means miles are shown: the typed value is multiplied by
            // Constants.MILE_VS_KM and rounded before storing; a non-numeric field leaves the run
            // as the watchers set it.
            if (AppCore.getInstance().getCurrentCar().getOdometerType() == 2) {
                try {
                    int currRun = Integer.parseInt(mMileageEditText.getText().toString());
                    currRun = (int) Math.round(currRun * Constants.MILE_VS_KM);
                    mDNEvent.setActionRun(currRun);
                } catch (Exception e) {
                }
            }
            // The total field's text is taken as the total only after the user edited the work
            // price; a parse failure keeps the current total.
            if (isTotalCostFromUser) {
                try {
                    double priceEntire = Double.parseDouble(mEntirePriceEditText.getText().toString());
                    mDNEvent.setActionPriceTotal(priceEntire);
                } catch (Exception e) {
                }
            }
            // Action type 1 is a repair, as set in startEvent; only repairs start the car action
            // updater.
            if (mDNEvent.getActionTypeId() == 1) {
                ((RalriNorApp) getApplication()).getCarActionUpdater().startUpdate(this, mDNEvent, mDatabaseManager);
            }

            // New events get method 1 and true for saveEvent; edited ones get method 2 and false.
            if (mCurrentMode == 1) {
                mDNEvent.setMethod(1);
                saveEvent(mDNEvent, true);
            } else {
                mDNEvent.setMethod(2);
                saveEvent(mDNEvent, false);
            }
            // Recomputes the car's run from its events after this one is stored, then confirms
            // with the success screen.
            AppCore.getInstance().getCurrentCar().updateCarRunAfterUpdates(mDatabaseManager);
            showSuccessScreenDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Returns false after handling save and delete, unlike home, which returns true.
            case R.id.action_save:
                actionSave(item);
                return false;
            case R.id.action_delete:
                closeKeyBoard();
                tryDeleteEvent();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the soft keyboard for whatever view has focus; with nothing focused it does nothing,
     * and failures are ignored.
     */
    private void closeKeyBoard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Confirmation dialog that cannot be dismissed by tapping outside; only its two buttons close
     * it.
     */
    private void tryDeleteEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(R.string.alert_delete_event_title).setMessage(R.string.alert_delete_event_message).setIcon(R.drawable.ic_delete_mat)
                .setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                AnalyticsManager.getInstance().sendEvent("Event", "Delete", String.valueOf(mDNEvent.getEventTypeId()));
                // Method code 3 is written to the local record first, so deletion is kept even
                // when no request is queued while offline.
                mDNEvent.setMethod(3);
                mDatabaseManager.updateEvent(mDNEvent);
                if (Utils.isOnline(RepairTuneActivity.this)) {
                    RalriNorApp app = (RalriNorApp) getApplication();
                    app.getIQManager().addRequest(IQRequest.getEventDeleteRequest(mDNEvent.getLocalId()));
                }

                // Tells other screens the events changed and recomputes the car's run before
                // leaving.
                AppIntentEventsManager.sendIntent("event_update");
                AppCore.getInstance().getCurrentCar().updateCarRunAfterUpdates(mDatabaseManager);
                dialog.cancel();
                finish();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Action type 1 shows the repair variant of the success screen, every other type shows the
     * tune variant, both with the current mode.
     */
    private void showSuccessScreenDialog() {
        if (mDNEvent.getActionTypeId() == 1) {
            mSuccessScreen = new SuccessScreen(this, DNEvent.NewEventType.REPAIR, mCurrentMode);
        } else {
            mSuccessScreen = new SuccessScreen(this, DNEvent.NewEventType.TUNE, mCurrentMode);
        }
        mSuccessScreen.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mSuccessScreen.show();
    }

    private void showDateDialog() {
        final Calendar c = Calendar.getInstance();
        int year;
        int month;
        int day;

        // A stored date opens the picker on that day; the helper's month is one-based, so 1 is
        // subtracted for the picker, which counts from 0.
        if (mDateOfEventTimestamp != 0) {
            year = Utils.getPartOfDateFromTimestampByKey(mDateOfEventTimestamp, "year");
            month = Utils.getPartOfDateFromTimestampByKey(mDateOfEventTimestamp, "month");
            day = Utils.getPartOfDateFromTimestampByKey(mDateOfEventTimestamp, "day");

            DatePickerDialog dialog = new DatePickerDialog(this, R.style.DatePickerDialogTheme, mCallBackDateOfEvent, year, month - 1, day);
            Utils.setDatePickerDialogCurrentDayAsMaxDate(dialog);
            dialog.show();

        } else {
            // With no date set the picker opens on today.
            year = c.get(Calendar.YEAR);
            // Calendar.MONTH is already zero-based
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(this, R.style.DatePickerDialogTheme, mCallBackDateOfEvent, year, month, day);
            Utils.setDatePickerDialogCurrentDayAsMaxDate(dialog);
            dialog.show();
        }
    }

    /**
     * Flips the accident switch and keeps the event's flag in step with it.
     */
    private void treatAccident() {
        if (mSwitchLayout.isSwitchPositive()) {
            mSwitchLayout.setSwitchPositive(false);
            mDNEvent.setDueAccident(false);
        } else {
            mSwitchLayout.setSwitchPositive(true);
            mDNEvent.setDueAccident(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the map at the event's current coordinates, mode 2, and waits for the result
            // under START_MAP.
            case R.id.map_image:
                Intent intent = GMapActivity.startForEvent(RepairTuneActivity.this, 2, mDNEvent.getLatitude(),
                        mDNEvent.getLongitude());
                this.startActivityForResult(intent, START_MAP);
                break;
            case R.id.date_mileage_layout:
                showDateDialog();
                break;
            case R.id.button_detail:
                showAddDetailDialog();
                break;
            // The empty-state button and the button beside the image list both open the same photo
            // picker.
            case R.id.button_add_photo:
                Utils.pickPhoto(RepairTuneActivity.this);
                break;
            case R.id.add_car_image:
                Utils.pickPhoto(RepairTuneActivity.this);
                break;
            // The arrow button and the section title both toggle the extra section.
            case R.id.button_expand:
                changeExpandLayoutState();
                break;
            case R.id.additional_title:
                changeExpandLayoutState();
                break;
            case R.id.add_detail_text_view:
                showAddDetailDialog();
                break;
            case R.id.info_switch:
                treatAccident();
                break;
        }
    }

    /**
     * Looks up every form view and wires its listeners; each view is routed to onClick or to a
     * TextObserver keyed by its id.
     */
    private void initFields() {
        // New events default their date to now; edit mode gets the date from the loaded event
        // instead.
        if (mCurrentMode == 1) {
            mDateOfEventTimestamp = Utils.getCurrentTimeStamp();
        }
        mAddDetailErrorTextView = (TextView) findViewById(R.id.add_detail_error_text_view);
        mPlaceNameAutoCompleteTextView = (MaterialAutoCompleteTextView) findViewById(R.id.place_name);

        findViewById(R.id.button_add_photo).setOnClickListener(this);

        findViewById(R.id.add_car_image).setOnClickListener(this);

        mDetailButton = (ImageButton) findViewById(R.id.button_detail);
        mDetailButton.setOnClickListener(this);
        mDetailButtonContainer = findViewById(R.id.button_container);

        findViewById(R.id.date_mileage_layout).setOnClickListener(this);

        mWorkNameEditText = (MaterialEditText) findViewById(R.id.work_name_edit_text);
        mWorkNameEditText.addTextChangedListener(new TextObserver(mWorkNameEditText.getId()));

        mMileageEditText = (MaterialEditText) findViewById(R.id.mileage_edit_text);
        // Odometer type 1 shows a kilometre hint, any other value a mile hint.
        if (AppCore.getInstance().getCurrentCar().getOdometerType() == 1) {
            mMileageEditText.setHint(getString(R.string.km));
        } else {
            mMileageEditText.setHint(getString(R.string.mile));
        }

        mMileageEditText.addTextChangedListener(new TextObserver(mMileageEditText.getId()));

        mPriceWorkEditText = (MaterialEditText) findViewById(R.id.price_work_etv);
        // Currency hints for the price fields are set only for new events; edited events show
        // their stored prices instead.
        if (mCurrentMode == 1) {

            mPriceWorkEditText.setHint(AppCore.getInstance().getCurrentCar().getCurrencyName());
        }

        mEntirePriceEditText = (MaterialEditText) findViewById(R.id.entire_price_etv);
        mEntirePriceEditText.addTextChangedListener(new TextObserver(mEntirePriceEditText.getId()));
        if (mCurrentMode == 1) {

            mEntirePriceEditText.setHint(AppCore.getInstance().getCurrentCar().getCurrencyName());
        }

        mDate = (MaterialEditText) findViewById(R.id.date_mileage_layout);
        HorizontalListView cars_list = (HorizontalListView) findViewById(R.id.horizontal_images_list);

        mCarsAdapter = new CarImagesListAdapter(mImagesList, this);
        cars_list.setAdapter(mCarsAdapter);

        mExpandLayout = findViewById(R.id.additional_expand_layout);
        mDetailsListView = (ListView) findViewById(R.id.details_list_view);
        mDetailsAdapter = new RepairTuneDetailsAdapter(this, mDetailsList, mActivityType, new OnListItemClicked());
        mDetailsListView.setAdapter(mDetailsAdapter);

        mSwitchLayout = (SwitchLayout) findViewById(R.id.info_switch);
        mSwitchLayout.setOnClickListener(this);
        mCommentEditText = (MaterialEditText) findViewById(R.id.comment_layout);
        mCommentEditText.addTextChangedListener(new TextObserver(mCommentEditText.getId()));
        mMapImageView = (ImageView) findViewById(R.id.map_image);
        mMapImageView.setOnClickListener(this);
        mVisibilityCheckBox = (CheckBox) findViewById(R.id.visibility_checkbox);
        if (mCurrentMode == 1) {
            mVisibilityCheckBox.setChecked(Preferences.getInstance((getApplicationContext())).getBoolean("EVENTS_DEFAULT_VISIBILITY ", true));
        }
        // A checked box means private: checking it sets the event's public flag to false, and
        // unchecking it sets the flag to true.
        mVisibilityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mVisibilityCheckBox.setChecked(isChecked);
                if (isChecked) {
                    mDNEvent.setActionPublic(false);
                } else {
                    mDNEvent.setActionPublic(true);
                }
            }
        });

        mPriceWorkEditText.addTextChangedListener(new TextObserver(mPriceWorkEditText.getId()));

        addDetailTextView = (TextView) findViewById(R.id.add_detail_text_view);
        startAdMob();
    }

    /**
     * Toggles the extra section and swaps the arrow icon; on expand, a scroll to the bottom is
     * posted after 500 ms so the opened section comes into view.
     */
    private void changeExpandLayoutState() {
        if (mExpandLayout.getVisibility() == View.GONE) {
            ((ImageButton) findViewById(R.id.button_expand)).setImageResource(R.drawable.mat_arrow_up);
            ViewUtils.expand(mExpandLayout);

            final ScrollView sv = (ScrollView) findViewById(R.id.scroll);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sv.fullScroll(ScrollView.FOCUS_DOWN);
                }
            }, 500L);
        } else {
            ((ImageButton) findViewById(R.id.button_expand)).setImageResource(R.drawable.mat_arrow_down);
            ViewUtils.collapse(mExpandLayout);
        }
    }

    /**
     * Dialog for a new part of the current activity type; a created part comes back through
     * OnDetailsListChanged.onDetailCreated.
     */
    private void showAddDetailDialog() {
        NewDetailDialog dialog = new NewDetailDialog(this, mActivityType, new OnDetailsListChanged());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Same dialog opened on an existing part; the position is passed along so onDetailModified can
     * replace that entry.
     */
    private void showEditDetailDialog(int position) {
        NewDetailDialog dialog = new NewDetailDialog(this, mActivityType, position, mDetailsList.get(position), new OnDetailsListChanged());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Shows the parts list and pulls the add button up by half its drawable height so it overlaps
     * the list edge; a 48 px drawable gives a top margin of -24.
     */
    private void showDetailsList() {
        mDetailButton.setVisibility(View.VISIBLE);
        mDetailsListView.setVisibility(View.VISIBLE);
        // shift the button container up by half of the button height
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDetailButtonContainer.getLayoutParams();
        int px = mDetailButton.getDrawable().getMinimumHeight();
        params.setMargins(0, -(px / 2), 0, 0);
        mDetailButtonContainer.setLayoutParams(params);
    }

    /**
     * New mode builds a default event; any other mode loads the event with the intent's "local_id"
     * and fills the form from it.
     */
    private void startEvent() {
        if (mCurrentMode == 1) {
            mDNEvent = new DNEvent();
            // Visibility default comes from preferences, and the checkbox is set to the inverse of
            // the public flag, matching its listener.
            mDNEvent.setActionPublic(Preferences.getInstance((getApplicationContext())).getBoolean("EVENTS_DEFAULT_VISIBILITY ", false));
            if (mDNEvent.isActionPublic()) {
                mVisibilityCheckBox.setChecked(false);
            } else {
                mVisibilityCheckBox.setChecked(true);
            }
            // Action type 1 for repairs and 4 for tunes; showSuccessScreenDialog and actionSave
            // test this value.
            if (mActivityType.equals(TYPE_REPAIR)) {
                mDNEvent.setActionTypeId(1);
            } else {
                mDNEvent.setActionTypeId(4);
            }
            mDNEvent.setCarId(AppCore.getInstance().getCurrentCarId());
            mDateOfEventTimestamp = Utils.getCurrentTimeStamp();
            // The stored date is now plus the "shift" property parsed as an integer; a non-numeric
            // property would throw here.
            mDNEvent.setActionDate(mDateOfEventTimestamp + Integer.parseInt(mDatabaseManager.getProperty("shift")));
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            mDate.setText(Utils.getDateString(day, month + 1, year));
            // The run starts from the car's forecast; setting the mileage text then passes that
            // number through the mileage watcher.
            mDNEvent.setActionRun(AppCore.getInstance().getCurrentCar().getForecastRun(this));
            mMileageEditText.setText(String.valueOf(mDNEvent.getActionRun()));
            mSwitchLayout.setSwitchPositive(false);
            mDNEvent.setDueAccident(mSwitchLayout.isSwitchPositive());

        } else {
            mDNEvent = DatabaseManager.getInstance(this).getEventByLocalId(this.getIntent().getIntExtra("local_id", 0));
            fillFieldsWithData();
        }
    }

    /**
     * Copies the event into the form and rebuilds mDetailsList from its DNRepair entries; used for
     * edit mode and for restoring saved state.
     */
    private void fillFieldsWithData() {
        this.setTitle(mDNEvent.getActionTitle());
        mDateOfEventTimestamp = mDNEvent.getActionDate();
        mPlaceNameAutoCompleteTextView.setText(mDNEvent.getRepairStoName());
        mDate.setText(Utils.dateStringFromTimeStamp(mDNEvent.getActionDate()));
        // Runs are stored in kilometres; with miles shown, the run is divided by
        // Constants.MILE_VS_KM and rounded for display.
        if (AppCore.getInstance().getCurrentCar().getOdometerType() == 1) {
            mMileageEditText.setText(String.valueOf(mDNEvent.getActionRun()));
        } else {
            try {
                int milage = (int) Math.round(mDNEvent.getActionRun() / Constants.MILE_VS_KM);
                mMileageEditText.setText(String.valueOf(milage));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        mPriceWorkEditText.setText(Utils.formatDoubleToString(mDNEvent.getRepairJobPrice()));
        mEntirePriceEditText.setText(Utils.formatDoubleToString(mDNEvent.getActionPriceTotal()));
        mEntirePriceEditText.addTextChangedListener(new TextObserver(mEntirePriceEditText.getId()));
        mWorkNameEditText.setText(mDNEvent.getActionTitle());
        mWorkNameEditText.addTextChangedListener(new TextObserver(mWorkNameEditText.getId()));
        // Repairs look up each part by detail id, tunes by node id; the stored vendor, model,
        // price and title then override the looked-up values.
        try {
            if (mDNEvent.getActionTypeId() == 1) {
                for (DNRepair item : mDNEvent.getDNRepairs()) {
                    DNDetail detail = DatabaseManager.getInstance(this).getDetailByDetailId(item.getRepairDetailId());
                    detail.setManufacturer(item.getRepairDetailVendor());
                    detail.setModel(item.getRepairDetailModel());
                    detail.setDetailPrice(item.getRepairDetailPrice());
                    detail.setName(item.getRepairDetailTitle());
                    mDetailsList.add(detail);

                }
            } else {
                try {
                    for (DNRepair item : mDNEvent.getDNRepairs()) {
                        DNDetail detail = DatabaseManager.getInstance(this).getDetailByNodeId(item.getRepairNodeId());
                        detail.setManufacturer(item.getRepairDetailVendor());
                        detail.setModel(item.getRepairDetailModel());
                        detail.setDetailPrice(item.getRepairDetailPrice());
                        detail.setName(item.getRepairDetailTitle());
                        mDetailsList.add(detail);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // Any parts show the list and hide the add text; more than one part also shows the work
        // name field.
        if (mDetailsList.size() != 0) {
            showDetailsList();
            addDetailTextView.setVisibility(View.GONE);
        }
        if (mDetailsList.size() > 1) {
            mWorkNameEditText.setVisibility(View.VISIBLE);
            mWorkNameEditText.setText(mDNEvent.getActionTitle());
        }
        mSwitchLayout.setSwitchPositive(mDNEvent.isDueAccident());
        // An empty note leaves the comment field showing its hint instead of setting empty text.
        if (mDNEvent.getActionNote().length() == 0) {
            mCommentEditText.setHint(getString(R.string.insert_comment));
        } else {
            mCommentEditText.setText(mDNEvent.getActionNote());
        }
        if (mDNEvent.isActionPublic()) {
            mVisibilityCheckBox.setChecked(false);
        } else {
            mVisibilityCheckBox.setChecked(true);
        }
    }

    /**
     * Extra watchers on mileage and comment that run after the TextObservers added earlier, so on
     * each edit their values overwrite those set by the TextObservers.
     */
    private void setTextWatchers() {
        mMileageEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mMileageEditText.getText().length() < 0) {
                    mMileageEditText.setText("0" + odometerTypeUnitName);
                }
                // With miles shown, the typed value is converted to kilometres and rounded before
                // storing; an empty field stores a run of 0.
                if (mMileageEditText.getText().length() > 0) {
                    if (AppCore.getInstance().getCurrentCar().getOdometerType() == 2) {
                        double currentRun = Integer.parseInt(mMileageEditText.getText().toString()) * Constants.MILE_VS_KM;
                        mDNEvent.setActionRun((int) Math.round(currentRun));
                    } else {
                        mDNEvent.setActionRun(Integer.parseInt(mMileageEditText.getText().toString()));
                    }
                } else {
                    mDNEvent.setActionRun(0);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Keeps the note in step with the comment text and brings the hint back when the field is
        // emptied.
        mCommentEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mDNEvent.setActionNote(s.toString());
                if (s.length() == 0) {
                    mCommentEditText.setHint(getString(R.string.insert_comment));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Validates the event and fills in defaults; side effects on the title and workshop name
     * happen even when a later check fails.
     */
    private boolean isFormComplete() {
        // A car id of 0 fails silently, without any error shown.
        if (mDNEvent.getCarId() == 0) {
            return false;
        }
        // An empty mileage only marks the field here; the zero-run check at the end is what fails
        // the form.
        if (mMileageEditText.getText().length() == 0) {
            mMileageEditText.setError(getString(R.string.required_field_short));

        }
        // No parts fails the form and shows the parts error with the underline in the error
        // colour.
        if (mDetailsList.size() == 0) {
            mAddDetailErrorTextView.setVisibility(View.VISIBLE);
            findViewById(R.id.add_detail_line).setBackgroundColor(getResources().getColor(R.color.error_color));
            return false;
        }
        // With no title and exactly one part, the title becomes that part's getPart value, or the
        // workshop name if that is null.
        if ((mDNEvent.getActionTitle() == null || mDNEvent.getActionTitle().isEmpty()) && mDetailsList.size() == 1 && mDetailsList.get(0) != null) {
            String value = mDetailsList.get(0).getPart();
            if (value != null) {
                mDNEvent.setActionTitle(value);
            } else {
                mDNEvent.setActionTitle(mDNEvent.getRepairStoName());
            }
        }
        // Second fallback from the first DNRepair title or the first part; an exception here, such
        // as from an empty repair list or a null title, is recorded and validation goes on.
        try {
            if (mDNEvent.getActionTitle().length() == 0 && mDNEvent.getDNRepairs().get(0).getRepairDetailTitle().length() != 0) {
                mDNEvent.setActionTitle(mDNEvent.getDNRepairs().get(0).getRepairDetailTitle());

            } else if (mDNEvent.getActionTitle().length() == 0 && mDNEvent.getDNRepairs().get(0).getRepairDetailTitle().length() == 0) {
                mDNEvent.setActionTitle(mDetailsList.get(0).getPart());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        // The workshop name is taken from the field, or set to an empty string when the field is
        // empty.
        if (mPlaceNameAutoCompleteTextView.getText() != null && mPlaceNameAutoCompleteTextView.getText().toString().length() != 0) {
            mDNEvent.setRepairStoName(mPlaceNameAutoCompleteTextView.getText().toString());
        } else {
            mDNEvent.setRepairStoName(new String());
        }
        // A zero date or zero run fails the form; the run is checked last, so other defaults are
        // already applied.
        if (mDNEvent.getActionDate() == 0) {
            Toast.makeText(this, R.string.set_date_of_service, Toast.LENGTH_LONG).show();
            return false;
        }
        if (mDNEvent.getActionRun() == 0) {
            mMileageEditText.setError(getString(R.string.required_field_short));
            return false;
        }
        return true;
    }

    /**
     * Picker callback; it stores the chosen day plus the "shift" property, the same offset
     * startEvent uses.
     */
    private DatePickerDialog.OnDateSetListener mCallBackDateOfEvent = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mDate.setText(Utils.getDateString(dayOfMonth, monthOfYear + 1, year));
            String tempDate = String.valueOf(year) + "-" + String.valueOf(monthOfYear + 1) + "-" + String.valueOf(dayOfMonth) + " 00:00:00";
            mDateOfEventTimestamp = Utils.getTimeStampFromDate(year, monthOfYear, dayOfMonth)
                    + Integer.parseInt(mDatabaseManager.getProperty("shift"));
            // For new events the mileage is refilled with the car's forecast for the chosen date,
            // which updates the run through the mileage watchers.
            if (mCurrentMode == 1) {
                mDNEvent.setActionDate(mDateOfEventTimestamp);
                mMileageEditText.setText(String.valueOf(AppCore.getInstance().getCurrentCar().getForecastRunByDate(RepairTuneActivity.this,
                        mDateOfEventTimestamp)));
            } else {
                // For edited events the update time is set to the same timestamp as the new date.
                mDNEvent.setActionDate(mDateOfEventTimestamp);
                mDNEvent.setUpdatedAt(mDateOfEventTimestamp);
            }
        }
    };

    /**
     * Called when a queued request finishes: if it was this event's request, or this event is no
     * longer in the queue, the spinner stops and the ids are reloaded.
     */
    public void finishRequest(int localId) {
        Log.e("REP_TUNE_ACT", "finishRequest()");
        if (localId == mDNEvent.getLocalId()) {
            setRefreshActionButtonState(false);
            updateEventAfterCreate();
        } else {
            if (!isExistEventInIQueue(mDNEvent)) {
                setRefreshActionButtonState(false);
                updateEventAfterCreate();
            }
        }
    }

    /**
     * Copies the action id and method code from the stored record into the in-memory event, so a
     * later save or delete uses them.
     */
    private void updateEventAfterCreate() {
        DNEvent event = mDatabaseManager.getEventByLocalId(mDNEvent.getLocalId());
        mDNEvent.setActionId(event.getActionId());
        mDNEvent.setMethod(event.getMethod());
    }

    /**
     * For an event with method code 1 that is still queued, the save button turns into a spinner.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mDNEvent != null && mDNEvent.getMethod() == 1) {
            if (isExistEventInIQueue(mDNEvent)) {
                Log.e("RepTuneActivity ", "subscrible to observer");
                // Delayed by 450 ms because setRefreshActionButtonState does nothing while
                // optionsMenu is still null.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshActionButtonState(true);
                    }
                }, 450);
            }
        }
    }

    /**
     * Swaps the save action for an indeterminate progress view while refreshing and hides delete;
     * when refreshing stops, delete shows again only in edit mode or after a save.
     */
    public void setRefreshActionButtonState(final boolean refreshing) {
        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu.findItem(R.id.action_save);
            if (refreshItem != null) {
                if (refreshing) {
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                    optionsMenu.findItem(R.id.action_delete).setVisible(false);
                } else {
                    refreshItem.setActionView(null);
                    optionsMenu.findItem(R.id.action_delete).setVisible(mCurrentMode == 2 || mSuccessScreen != null);
                }
            }
        }
    }

    /**
     * This method delete detail from details list and update price
     * info for event.
     * 
     * @param position -
     *            detail position in details list.
     */
    private void removeDetail(int position) {
        // The removed part's price is subtracted from the total; with a total of 150 and a part at
        // 40, the total becomes 110.
        double detailPrice = mDetailsList.get(position).getDetailPrice();
        mDNEvent.setActionPriceTotal(mDNEvent.getActionPriceTotal() - detailPrice);
        mDNEvent.setRepairJobPrice(mDNEvent.getRepairJobPrice());
        mEntirePriceEditText.setText(Utils.formatDoubleToString(mDNEvent.getActionPriceTotal()));
        mDetailsList.remove(position);
        mDetailsAdapter.notifyDataSetChanged();
        // With the last part gone, the list hides and the add button's negative margin set by
        // showDetailsList is reset to 0.
        if (mDetailsList.size() == 0) {
            mDetailButton.setVisibility(View.VISIBLE);
            mDetailsListView.setVisibility(View.GONE);
            // reset the button container offset
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDetailButtonContainer.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mDetailButtonContainer.setLayoutParams(params);
        }
        if (mDetailsList.size() == 0) {
            addDetailTextView.setVisibility(View.VISIBLE);
        } else {
            addDetailTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the total in step with the work price, but only while the work price field has focus,
     * so text set by the code is ignored.
     */
    private void addTextToWorkPrice(String str) {
        if (mPriceWorkEditText.isFocused()) {
            isTotalCostFromUser = true;
            // A lone "." clears the field and leaves the prices unchanged.
            if (str.equals(".")) {
                mPriceWorkEditText.setText("");
                return;
            }
            if (!str.isEmpty()) {
                // The work price comes from the field text, not from str, and falls back to 0 when
                // it cannot be parsed.
                double workPrice = 0;
                try {
                    workPrice = Double.parseDouble(mPriceWorkEditText.getText().toString());

                } catch (Exception e) {

                }
                try {
                    double allPrice = 0;
                    if (!mEntirePriceEditText.getText().toString().equals("")) {
                        allPrice = Double.parseDouble(mEntirePriceEditText.getText().toString());
                    }
                    // With a non-zero total, the old work price is swapped for the new one: total
                    // 150, old price 30 and new text "50" give 170; with a zero total the field
                    // shows the work price alone.
                    if (allPrice != 0) {
                        allPrice = allPrice - mDNEvent.getRepairJobPrice() + Double.parseDouble(str.toString());
                        mEntirePriceEditText.setText(Utils.formatDoubleToString(allPrice));
                    } else {
                        mEntirePriceEditText.setText(Utils.formatDoubleToString(workPrice));
                    }
                    mDNEvent.setActionPriceTotal(allPrice);
                } catch (Exception e) {
                }
                // The new work price is stored only after the total used the old one; doing it
                // first would subtract the wrong amount.
                mDNEvent.setRepairJobPrice(workPrice);
            } else {
                // Clearing the field takes the old work price off a non-zero total: total 170 with
                // price 50 becomes 120, and the work price is reset to 0.
                if (mDNEvent.getRepairJobPrice() != 0) {
                    try {
                        double allPrice = Double.parseDouble(mEntirePriceEditText.getText().toString());
                        if (allPrice != 0) {
                            allPrice -= mDNEvent.getRepairJobPrice();
                            mEntirePriceEditText.setText(Utils.formatDoubleToString(allPrice));
                        }
                        mDNEvent.setActionPriceTotal(allPrice);
                    } catch (Exception e) {
                    }
                    mDNEvent.setRepairJobPrice(0);
                }
            }
        }
    }

    /**
     * One watcher class for several fields, choosing what to update by the view id given at
     * construction.
     */
    private final class TextObserver implements TextWatcher {
        private int id;

        public TextObserver(int i) {
            id = i;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (id) {
                // The run is set to the typed number as is, or to 0 when it cannot be parsed, for
                // example on an empty field.
                case R.id.mileage_edit_text: {
                    try {
                        mDNEvent.setActionRun(Integer.parseInt(s.toString()));
                    } catch (Exception e) {
                        mDNEvent.setActionRun(0);
                    }
                }
                    break;
                case R.id.price_work_etv: {
                    addTextToWorkPrice(s.toString());
                }
                    break;
                case R.id.entire_price_etv: {
                    // Only user typing counts: changes made by the code while the total field
                    // lacks focus do not touch the event.
                    if (mEntirePriceEditText.isFocused()) {
                        if (s.length() > 0) {
                            try {
                                mDNEvent.setActionPriceTotal(Double.parseDouble(s.toString()));
                            } catch (Exception e) {
                                // Unparseable text is replaced with "0", which runs this watcher
                                // again and sets the total to 0.
                                mEntirePriceEditText.setText("0");
                            }
                        } else {
                            mDNEvent.setActionPriceTotal(0);
                        }
                    }
                }
                    break;
                case R.id.work_name_edit_text: {
                    mDNEvent.setActionTitle(s.toString());
                }
                    break;
                case R.id.comment_layout: {
                    mDNEvent.setActionNote(s.toString());
                }
                    break;
            }

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Routes taps inside a part row: the remove button deletes the part, the name area opens the
     * edit dialog.
     */
    private final class OnListItemClicked implements OnListItemClickListener {

        @Override
        public void onItemClicked(int valueId, int position) {
            switch (valueId) {
                case R.id.button_remove_detail1:
                    removeDetail(position);
                    break;
                case R.id.name_layout:
                    showEditDetailDialog(position);
                    break;
            }
        }
    }

    private final class OnDetailsListChanged implements DetailChangeListener {
        @Override
        public void onDetailCreated(DNDetail detail) {
            mDetailsList.add(detail);
            mDetailsAdapter.notifyDataSetChanged();
            if (mDetailsListView.getVisibility() == View.GONE) {
                showDetailsList();
            }
            double allPrice = 0;
            for (int i = 0; i < mDetailsList.size(); i++) {
                allPrice += mDetailsList.get(i).getDetailPrice();
            }
            mEntirePriceEditText.setText(Utils.formatDoubleToString(mDNEvent.getRepairJobPrice() + allPrice));
            mDNEvent.setActionPriceTotal(mDNEvent.getRepairJobPrice() + allPrice);
            if (mDetailsList.size() == 0) {
                addDetailTextView.setVisibility(View.VISIBLE);
            } else {
                addDetailTextView.setVisibility(View.GONE);
            }
            // Clears the no-parts error shown by isFormComplete.
            mAddDetailErrorTextView.setVisibility(View.INVISIBLE);
            findViewById(R.id.add_detail_line).setBackgroundColor(getResources().getColor(R.color.white));
        }

        @Override
        public void onDetailModified(int position, DNDetail detail) {
            // The edited part is removed at its position and appended, so it moves to the end of
            // the list; the total is then recomputed as work price plus all part prices.
            mDetailsList.remove(position);
            mDetailsList.add(detail);
            mDetailsAdapter.notifyDataSetChanged();
            double allPrice = 0;
            for (int i = 0; i < mDetailsList.size(); i++) {
                allPrice += mDetailsList.get(i).getDetailPrice();
            }
            mDNEvent.setActionPriceTotal(mDNEvent.getRepairJobPrice() + allPrice);
            mEntirePriceEditText.setText(Utils.formatDoubleToString(mDNEvent.getRepairJobPrice() + allPrice));
        }
    }

}
