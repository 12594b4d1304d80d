/*
 * Builds a form for recording a new refuelling event for the current car (open mode 1) or for
 * editing a stored one (mode 2). onCreate builds or loads a DNEvent through initVars, and
 * initFields then fills the form from that event and from the car's last refuelling. While the
 * user types, text watchers keep litres, price per litre and total price consistent with each
 * other. On save, createRefuelingEvent copies every field back into the event, which is then
 * stored and followed by a success screen. Broadcasts about finished background requests, car
 * updates and deletions keep the screen in step with work done elsewhere.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.adapter.CarImagesListAdapter;
import com.RalriNor.AndroidMobileClient.adapter.FuelAdapter;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.statics.DNFuelType;
import com.RalriNor.AndroidMobileClient.models.statics.DNGasStationModel;
import com.RalriNor.AndroidMobileClient.network.iq.IQRequest;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.utils.ViewUtils;
import com.RalriNor.AndroidMobileClient.view.dialog.SuccessScreen;
import com.RalriNor.AndroidMobileClient.view.widget.HorizontalListView;
import com.RalriNor.AndroidMobileClient.view.widget.SwitchLayout;
import com.RalriNor.AndroidMobileClient.view.widget.material.MaterialAutoCompleteTextView;
import com.RalriNor.AndroidMobileClient.view.widget.material.MaterialEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

public class RefillActivityMaterial extends ToolbarBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Message code that the handler built in onCreate answers by closing the wait dialog.
     */
    private static final int STOP_DIALOG = 2;
    /**
     * Request code for the map screen; onActivityResult reads latitude, longitude and station name
     * back under this code.
     */
    private static final int START_MAP = 3;
    /**
     * Message code that makes the handler focus the station field, open its drop-down and hide the
     * soft keyboard.
     */
    private static final int SHOW_DROP_DOWN = 3;
    /**
     * Fuel type chosen in the fuel list; createRefuelingEvent writes it into the event only in
     * mode 2, where the list click does not touch the event.
     */
    private int fuelTypeId;
    /**
     * Station server id picked from the drop-down; in mode 2 createRefuelingEvent writes it over
     * the id found by name.
     */
    private int gasStationId;

    private HorizontalListView fuelList;

    private EditText dataTextView;
    private Calendar calendar;

    private ArrayList<DNFuelType> DNFuelTypes;
    private ArrayList<DNGasStationModel> DNGasStationModels;
    private FuelAdapter fuelAdapter;

    /**
     * Open mode from the intent: 1 creates a new event and 2 edits the event whose local id is in
     * the intent.
     */
    private int currentMode;

    private MaterialEditText fuelLitersAmountEditText;
    private MaterialEditText priceEditText;
    private MaterialEditText priceForLiterEditText;
    private SwitchLayout isNoteLastEvent;
    private LinearLayout dropBlock;
    private ImageView dropImageView;
    private TextView isFullTankTextView;
    private MaterialEditText mileageEditText;
    private MaterialAutoCompleteTextView mAutoCompleteTextView;
    /**
     * Maps each station name to its server id; when two stations share a name, the one put last
     * wins.
     */
    private HashMap<String, Integer> gasStationsIdByNameHashMap;

    private Handler handler;
    private Handler h;

    private EditText commentEditText;
    private CheckBox visibilityCheckBox;
    private boolean isFullTank = false;

    /**
     * Event being created or edited; every field of the form is copied into it by
     * createRefuelingEvent.
     */
    private DNEvent refillEvent;
    /**
     * Car's most recent event of action type 2, used to prefill station, fuel type and price per
     * litre; null when there is none.
     */
    private DNEvent lastRefillDNEvent;
    private CarImagesListAdapter mCarsAdapter;
    /**
     * Image paths shown by mCarsAdapter; the adapter gets this same list, so additions made in
     * onActivityResult appear after notifyDataSetChanged.
     */
    private ArrayList<String> mImagesList = new ArrayList<>();
    private LinearLayout mExpandLayout;
    /**
     * Date of the event as a timestamp; 0 means no date is set, and createRefuelingEvent then
     * falls back to the current time.
     */
    private long dateOfEventTimestamp;

    private ScrollView mScrollView;
    private Menu optionsMenu;
    private SuccessScreen mSuccessScreen;
    /**
     * Set once the success screen has been shown and state is being saved; a recreated activity
     * that reads it as true finishes at once.
     */
    private boolean isAlreadySynced = false;
    /**
     * True when the event came from the saved state, so initFields neither resets its date nor
     * reloads it from the database.
     */
    private boolean isStateRestored = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refill);

        initToolbar();

        // Any exception during setup, including the NullPointerException from initVars for a car
        // id of 0, ends up in the catch below and closes the screen.
        try {
            currentMode = getIntent().getIntExtra("open_event_mode", 1);
            getSupportActionBar().setTitle(getResources().getString(R.string.new_gas_station));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == STOP_DIALOG) {
                        stopWaitDialog();
                    } else if (msg.what == SHOW_DROP_DOWN) {
                        mAutoCompleteTextView.requestFocus();
                        mAutoCompleteTextView.showDropDown();
                        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(mAutoCompleteTextView.getWindowToken(), 0);
                    }
                }
            };

            initVars();
            if (savedInstanceState != null) {
                // restore saved data
                isAlreadySynced = savedInstanceState.getBoolean("isAlreadySynced");
                // The event was already saved before the activity was recreated, so the restored
                // screen closes instead of offering to save it again.
                if (isAlreadySynced) {
                    finish();
                    return;
                }
                refillEvent = (DNEvent) savedInstanceState.getSerializable("event");
                isStateRestored = true;
            }

            initFields();
            // Clears the station on the event object only; the text field keeps the name
            // initFields put there, and createRefuelingEvent reads the name back from the field
            // when saving.
            refillEvent.setFuellingAzsTitle("");
            refillEvent.setFuellingAzsId(0);
            mScrollView = (ScrollView) findViewById(R.id.scroll);
            h = new Handler();
            dataTextView.requestFocus();

        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }

        // Registers for the three broadcast actions; onReceivedAction below handles
        // finish_iq_request.
        initAndStartActionsIntentBroadcastReceiver(AppIntentEventsManager.getIntentFilter("finish_iq_request", "car_updated", "car_deleted"));
    }

    @Override
    protected void onReceivedAction(Intent intent) {
        super.onReceivedAction(intent);
        try {
            switch (intent.getAction()) {
                case "finish_iq_request":
                    // A local id of -1 never matches a stored event, so finishRequest then depends
                    // only on whether the event is still queued.
                    finishRequest(intent.getIntExtra("local_id", -1));
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCarUpdated(Intent intent) {
        try {
            // Closes the form when the car of this event is moved to the archive; any exception
            // here is swallowed.
            if (refillEvent.getCarId() == intent.getIntExtra("car_id", -1) && intent.getBooleanExtra("is_archive", false)) {
                Toast.makeText(this, R.string.car_archivate, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception ignored) {
        }
    }
    @Override
    protected void onCarDeleted(Intent intent) {
        try {
                // Closes the form when the car of this event is deleted, since the event could no
                // longer be saved against it.
                if (refillEvent.getCarId() == intent.getIntExtra("car_id", -1)) {
                    Toast.makeText(this, R.string.car_deleted, Toast.LENGTH_SHORT).show();
                    finish();
                }
        } catch (Exception ignored) {
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the current form into the event before serializing it, so unsaved edits survive
        // recreation.
        createRefuelingEvent();
        outState.putSerializable("event", refillEvent);
        // A success screen exists only after a save, so the event is marked as synced and the
        // dialog is dismissed rather than left attached to a dying window.
        if(mSuccessScreen != null){
            mSuccessScreen.dismiss();
            isAlreadySynced = true;
        }
        Log.e("REFILL", "onStateInstanceState() - 4 ");
        outState.putBoolean("isAlreadySynced", isAlreadySynced);
    }

    /**
     * Reads the open mode and prepares refillEvent: a fresh event with action type 2 and the
     * current car in mode 1, otherwise the stored event with the intent's local id.
     */
    private void initVars() {
        Intent intent = getIntent();
        currentMode = intent.getIntExtra("open_event_mode", 1);

        // Without a current car there is nothing to attach the event to, so the screen is closed.
        if(AppCore.getInstance().getCurrentCar() == null){
            finish();
            return;
        }
        if (currentMode == 1) {
            refillEvent = new DNEvent();
            refillEvent.setActionTypeId(2);
            refillEvent.setCarId(AppCore.getInstance().getCurrentCarId());
            // The last event of action type 2 for this car prefills station, fuel and price in
            // initFields.
            lastRefillDNEvent = mDatabaseManager.getLastEventByCarIdAndActionTypeId(AppCore.getInstance().getCurrentCarId(), 2);

            if (refillEvent.getCarId() == 0) {
                throw new NullPointerException();
            }
            // A new event takes its default visibility from the preferences, false when the key is
            // not present.
            refillEvent.setActionPublic(Preferences.getInstance(this.getApplicationContext()).getBoolean("EVENTS_DEFAULT_VISIBILITY ", false));
        } else {
            // requireNonNull turns a missing local id into an exception, which onCreate's catch
            // answers by finishing.
            refillEvent = mDatabaseManager.getEventByLocalId(intent.getIntExtra("local_id", 0));
            Objects.requireNonNull(refillEvent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request code 200 returns a picked image; its file path is read from the MediaStore
            // DATA column of the first cursor row.
            if (resultCode == RESULT_OK && requestCode == 200 && data != null && data.getData() != null) {
                Uri mImageCaptureUri = data.getData();
                Cursor cursor = getContentResolver().query(mImageCaptureUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                String mImagePath;
                try {
                    cursor.moveToFirst();
                    mImagePath = cursor.getString(0);
                } finally {
                    cursor.close();
                }
                // On the first image the add-photo button gives way to the image strip and its
                // small add button.
                if (mImagesList.size() == 0) {
                    findViewById(R.id.button_add_photo).setVisibility(View.GONE);
                    findViewById(R.id.add_car_image).setVisibility(View.VISIBLE);
                    findViewById(R.id.horizontal_images_list).setVisibility(View.VISIBLE);
                }
                mImagesList.add(mImagePath);
                mCarsAdapter.notifyDataSetChanged();
            }
            // The map result carries coordinates and a station name; an empty name leaves the
            // current station text as it is.
            if (resultCode== RESULT_OK && requestCode == START_MAP &&  data != null) {
                refillEvent.setLatitude(data.getDoubleExtra("lat", 0d));
                refillEvent.setLongitude(data.getDoubleExtra("long", 0d));
                if(data.getStringExtra("name").length() != 0){
                   refillEvent.setFuellingAzsTitle(data.getStringExtra("name"));
                   mAutoCompleteTextView.setText(refillEvent.getFuellingAzsTitle());
                   mAutoCompleteTextView.setVisibility(View.VISIBLE);
                   mAutoCompleteTextView.setThreshold(0);
                }
            }
        } catch (Exception e) {
            // Any failure while handling a result is reported to Crashlytics instead of crashing
            // the screen.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.event_new, menu);
        optionsMenu = menu;
        // Edit mode shows the delete action and a done icon on the save action.
        if (getIntent().getIntExtra("open_event_mode", 1) == 2) {
            menu.findItem(R.id.action_save).setIcon(R.drawable.ic_done_white_mat);
            menu.findItem(R.id.action_delete).setVisible(true);
        }
        return true;
    }

    /**
     * While refreshing, the save action shows a progress view and delete is hidden; afterwards
     * delete shows again in edit mode or once the success screen exists. Does nothing before the
     * menu is created.
     */
    public void setRefreshActionButtonState(boolean refreshing) {
        if (optionsMenu != null) {
            MenuItem refreshItem = optionsMenu.findItem(R.id.action_save);
            if (refreshItem != null) {
                if (refreshing) {
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                    optionsMenu.findItem(R.id.action_delete).setVisible(false);
                } else {
                    refreshItem.setActionView(null);
                    optionsMenu.findItem(R.id.action_delete).setVisible(currentMode == 2 || mSuccessScreen != null);
                }
            }
        }
    }

    /**
     * Save order: an already synced event just closes; archived or local cars are refused with a
     * toast; then validation, building the event, storing it, updating the car run, recording
     * station usage and showing the success screen.
     */
    private void trySaveEvent(MenuItem item) {
        if(isAlreadySynced){
            finish();
            return;
        }
        closeKeyBoard();

        if (AppCore.getInstance().getCurrentCar().isArchived()) {
            Toast.makeText(this, getString(R.string.archive_car_cant_create_or_update_events), Toast.LENGTH_SHORT).show();
            return;
        }
        if (AppCore.getInstance().isCarLocal()){
            Toast.makeText(this, getString(R.string.draft_car_cant_create_or_update_events), Toast.LENGTH_SHORT).show();
            return;
        }
        if (isFilledFormCorrect()) {
                // Hides the save action so the event cannot be submitted twice.
                item.setVisible(false);
                createRefuelingEvent();
                // saveEvent gets true for a new event in mode 1 and false for an edited one.
                if (currentMode == 1) {
                    saveEvent(refillEvent, true);
                } else {
                    saveEvent(refillEvent, false);
                }

                // Recalculates the car's run now that this event's mileage is stored.
                AppCore.getInstance().getCurrentCar().updateCarRunAfterUpdates(mDatabaseManager);
                updateLastUsageTime();
				showSuccessScreenDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                trySaveEvent(item);
                return true;
            case R.id.action_delete:
                closeKeyBoard();
                tryDeleteEvent();
                break;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Only the delete branch reaches this point, so deleting reports the item as not handled.
        return false;

    }

    /**
     * Hides the soft keyboard for whatever view has focus; any failure is ignored.
     */
    private void closeKeyBoard() {
        try{
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }catch (Exception e){}
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by tapping outside or with the
     * back key.
     */
    private void tryDeleteEvent() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        builder.setTitle(R.string.alert_delete_event_title)
                .setMessage(R.string.alert_delete_event_message)
                .setIcon(R.drawable.ic_delete_mat)
                .setCancelable(false);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // On confirmation the event gets method 3 and is written to the database;
                        // a delete request is queued only when the device is online, otherwise
                        // just the local row is updated.
                        AnalyticsManager.getInstance().sendEvent("Event", "Delete", String.valueOf(refillEvent.getEventTypeId()));
                        refillEvent.setMethod(3);
                        mDatabaseManager.updateEvent(refillEvent);
                        if (Utils.isOnline(RefillActivityMaterial.this)) {
                            ((RalriNorApp) RefillActivityMaterial.this.getApplication()).getIQManager().addRequest(IQRequest.getEventDeleteRequest(refillEvent.getLocalId()));
                        }
                        AppCore.getInstance().getCurrentCar().updateCarRunAfterUpdates(mDatabaseManager);
                        // Broadcasts event_update so other screens refresh, then closes this one.
                        AppIntentEventsManager.sendIntent("event_update");
                        dialog.cancel();
                        finish();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Runs every check instead of stopping at the first failure, so all missing fields are marked
     * at once; returns false if any check fails.
     */
    private boolean isFilledFormCorrect() {
        boolean f = true;

        // The station is required only when the event has no title and the visible station field
        // is empty.
        if ((refillEvent.getFuellingAzsTitle() == null || refillEvent.getFuellingAzsTitle().isEmpty())) {
            if(mAutoCompleteTextView.getVisibility() == View.VISIBLE && mAutoCompleteTextView.getText().toString().length() == 0){
                mAutoCompleteTextView.setError(getString(R.string.required_field));
                f = false;
            }
        }
        if(mileageEditText.getText().length() == 0) {
            mileageEditText.setError(getString(R.string.required_field_short));
            f = false;
        }
        if(fuelLitersAmountEditText.getText().length() == 0) {
            fuelLitersAmountEditText.setError(getString(R.string.required_field_short));
            f = false;
        }
        if (refillEvent.getFuellingTypeId() == 0) {
            showShortToast(this, getString(R.string.alert_no_type_of_fuel));
            f = false;
        }
        // Either price per litre or total price is enough; only when both are empty are both
        // fields marked.
        if ((priceForLiterEditText.getText().length() == 0 && priceEditText.getText().length() == 0)) {
            showShortToast(this, getString(R.string.write_price));
            priceForLiterEditText.setError("");
            priceEditText.setError("");
            f = false;
        }

        return f;
    }

    /**
     * Copies the form into refillEvent. Also runs from onSaveInstanceState, so unparseable mileage
     * or fuel type falls back to defaults rather than failing.
     */
    private void createRefuelingEvent() {
        Log.e("REFILL", "createRefuelingEvent()");
        try {
            // Odometer type 1 stores the entered value as it is; any other type multiplies it by
            // Constants.MILE_VS_KM and rounds to a whole number.
            if (AppCore.getInstance().getCurrentCar().getOdometerType() == 1) {
                refillEvent.setActionRun(Integer.parseInt(mileageEditText.getText().toString()));
            } else {
                refillEvent.setActionRun(Integer.parseInt(mileageEditText.getText().toString()));
                refillEvent.setActionRun((int) Math.round(refillEvent.getActionRun() * Constants.MILE_VS_KM));
                Log.e("MILEAGE", String.valueOf(refillEvent.getActionRun()));
            }
        } catch (Exception ex) {
            // When the mileage field is empty or not a number, the car's current run is used.
            refillEvent.setActionRun(AppCore.getInstance().getCurrentCar().getCarRun());
        }
        refillEvent.setFuellingAzsTitle(mAutoCompleteTextView.getText().toString());
        // A typed name that matches no known station gets id 0; a match takes that station's
        // server id.
        if (gasStationsIdByNameHashMap.get(refillEvent.getFuellingAzsTitle()) == null) {
            refillEvent.setFuellingAzsId(0);
        } else {
            refillEvent.setFuellingAzsId(gasStationsIdByNameHashMap.get(refillEvent.getFuellingAzsTitle()));
        }
        Log.e("REFILL", "createRefuelingEvent() 1");
        if (fuelLitersAmountEditText.getText().length() > 0)
            refillEvent.setFuellingLitersAmount(Double.parseDouble(fuelLitersAmountEditText.getText().toString()));
        // With a price per litre the total is derived: 40 litres at 1.5 give 60.0. Otherwise the
        // total is taken from its field and the per-litre price is the total divided by the
        // litres.
        if (priceForLiterEditText.getText().length() != 0) {
            refillEvent.setFuellingLitersPrice(Double.parseDouble(priceForLiterEditText.getText().toString()));
            refillEvent.setActionPriceTotal(refillEvent.getFuellingLitersAmount() * refillEvent.getFuellingLitersPrice());
        } else  {
            if (priceEditText.getText().length() > 0) {
                refillEvent.setActionPriceTotal(Double.parseDouble(priceEditText.getText().toString()));
            }
            refillEvent.setFuellingLitersPrice(refillEvent.getActionPriceTotal() / refillEvent.getFuellingLitersAmount());
        }
        Log.e("REFILL", "createRefuelingEvent() 2");
        // Rounds the total to two decimals: 12.345 becomes 1234.5, rounds to 1235, and is divided
        // back to 12.35.
        refillEvent.setActionPriceTotal(Math.round(refillEvent.getActionPriceTotal() * 100.0));
        refillEvent.setActionPriceTotal(refillEvent.getActionPriceTotal() / 100.0);
        Log.e("REFILL", "createRefuelingEvent() 3");
        try {
            // Title is the fuel category, the fuel name and the station; if the lookup fails, the
            // first fuel type in the list is used and its history name becomes the title.
            String fuelTextForTitle = fuelAdapter.getCurrentFuelType().getCategory() +" ("+ fuelAdapter.getFuelTypeByFuelTypeId(refillEvent.getFuellingTypeId()).getName() +
                    refillEvent.getFuellingAzsTitle()+") ";
            refillEvent.setActionTitle(getString(R.string.refill)+" " + fuelTextForTitle);
        } catch (Exception ex) {
            fuelTypeId = DNFuelTypes.get(0).getId();
            refillEvent.setFuellingTypeId(fuelTypeId);
            refillEvent.setActionTitle(getString(R.string.refill) + " " + mDatabaseManager.getFuelTypeNameForHistory(fuelTypeId));
        }
        Log.e("REFILL", "createRefuelingEvent() 4");
        refillEvent.setFuellingIsForgotPrev(isNoteLastEvent.isSwitchPositive());
        refillEvent.setFuellingIsFullTank(isFullTank);
        Log.e("REFILL", "createRefuelingEvent() 5");
        // A new event takes the picked date, or the current time plus the shift property when no
        // date is set; an edited event only gets an updated-at time here.
        if (currentMode == 1) {
            if (dateOfEventTimestamp == 0) {
                refillEvent.setActionDate(Utils.getCurrentTimeStamp() + Integer.valueOf(mDatabaseManager.getProperty("shift")));
            } else {
                refillEvent.setActionDate(dateOfEventTimestamp);
            }
        } else {
            refillEvent.setUpdatedAt(Utils.getCurrentTimeStamp() + Integer.parseInt(mDatabaseManager.getProperty("shift")));
        }
        Log.e("REFILL", "createRefuelingEvent() 6");

        // In edit mode the ids chosen on screen replace those derived above, and the checkbox sets
        // visibility with checked meaning not public. Method 2 is set only when the event already
        // has an action id.
        if (currentMode == 2) {
            refillEvent.setFuellingAzsId(gasStationId);
            refillEvent.setFuellingTypeId(fuelTypeId);
            if (visibilityCheckBox.isChecked()) {
                refillEvent.setActionPublic(false);
            } else {
                refillEvent.setActionPublic(true);
            }
            refillEvent.setActionDate(dateOfEventTimestamp);
            refillEvent.setUpdatedAt(Utils.getCurrentTimeStamp()+ Integer.parseInt(mDatabaseManager.getProperty("shift")));
            if (refillEvent.getActionId() != 0) {
                refillEvent.setMethod(2);
            }
        } else {
            refillEvent.setMethod(1);
            // A new event gets method 1, and its title is rebuilt from the fuel type's history
            // name, replacing the title set above.
            refillEvent.setActionTitle(getString(R.string.refill)+" "+mDatabaseManager.getFuelTypeNameForHistory(refillEvent.getFuellingTypeId()));
        }

        Log.e("REFILL", "createRefuelingEvent() 7");
        // The note is copied only when the comment field has text.
        if (commentEditText.getText().length() != 0)
            refillEvent.setActionNote(commentEditText.getText().toString());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Fuel list tap: marks the position in the adapter and stores the type in fuelTypeId; only in
     * mode 1 is the event updated at once, edit mode waits for save.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d("DDD", "click" + position);
        if (currentMode == 1)
            refillEvent.setFuellingTypeId(fuelAdapter.getFuelType(position).getId());
        fuelAdapter.setCurrentFuelTypePosition(position);
        fuelTypeId = fuelAdapter.getFuelType(position).getId();
    }

    /**
     * Opens the date picker at the stored event date when one is set, otherwise at the Calendar
     * fields; the latest selectable day is the current day.
     */
    private void showDateDialog() {
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        if (dateOfEventTimestamp != 0) {
            mYear = Utils.getPartOfDateFromTimestampByKey(dateOfEventTimestamp, "year");
            mMonth = Utils.getPartOfDateFromTimestampByKey(dateOfEventTimestamp, "month");
            mDay = Utils.getPartOfDateFromTimestampByKey(dateOfEventTimestamp, "day");
            // Months from the timestamp are taken as starting at 1, hence the minus one for the
            // picker.
            DatePickerDialog dialog = new DatePickerDialog(this, R.style.DatePickerDialogTheme, new DateSetListener(), mYear, mMonth - 1, mDay);
            Utils.setDatePickerDialogCurrentDayAsMaxDate(dialog);
            dialog.show();
        } else {
            DatePickerDialog dialog = new DatePickerDialog(this, R.style.DatePickerDialogTheme, new DateSetListener(), mYear, mMonth - 1, mDay);
            Utils.setDatePickerDialogCurrentDayAsMaxDate(dialog);
            dialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_add_photo:
            case R.id.add_car_image:
                // Starts picking a photo; the chosen image comes back in onActivityResult under
                // request code 200.
                Utils.pickPhoto(this);
                break;
            case R.id.additional_title:
            case R.id.button_expand:
                changeExpandLayoutState();
                break;
            case R.id.map_image:
                // Opens the map at the event's coordinates; the result arrives under START_MAP.
                startActivityForResult(GMapActivity.startForEvent(this, 1, refillEvent.getLatitude(), refillEvent.getLongitude()), START_MAP );
                break;
            case R.id.date_mileage_layout:
                showDateDialog();
                break;
        }
    }

    /**
     * Records that the station was just used, by server id when known and by name when the id is
     * 0.
     */
    private void updateLastUsageTime() {
        if (refillEvent.getFuellingAzsId() != 0) {
            mDatabaseManager.updateLastUsageTimeInRefuelingTableById(refillEvent.getFuellingAzsId());
        } else {
            mDatabaseManager.updateLastUsageTimeInRefuelingTableByName(refillEvent.getFuellingAzsTitle());
        }
    }

    /**
     * Applies a date picked in the dialog: future dates are ignored, otherwise the timestamp is
     * stored and the date shown.
     */
    class DateSetListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Log.e("data ", String.valueOf(day) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(year));
            Log.e("data ", String.valueOf(Utils.getTimeStampFromDate(year, month, day)));
            if (!checkDate(year, month, day))
                return;

            // The picker month starts at 0; the stored timestamp adds the shift property and 5 to
            // the date's timestamp.
            dateOfEventTimestamp = Utils.getTimeStampFromDate(year, month, day) + Integer.parseInt(DatabaseManager.getInstance(RefillActivityMaterial.this).getProperty("shift")) + 5;
            // For a new event the mileage field is refilled with the car's forecast run for that
            // date.
            if (currentMode == 1) {
                int newRun = AppCore.getInstance().getCurrentCar().getForecastRunByDate(RefillActivityMaterial.this, dateOfEventTimestamp);
                mileageEditText.setText(String.valueOf(newRun));
            }
            dataTextView.setText(Utils.getDateString(day, (month + 1), year));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // setRefreshActionButtonState does nothing while optionsMenu is still null, so the
        // progress state is posted 450 ms later for an event still waiting in the request queue.
        if (refillEvent.getMethod() == 1) {
            if (isExistEventInIQueue(refillEvent)) {
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshActionButtonState(true);
                    }
                }, 450);
            }
        }
    }

    /**
     * Binds every view and fills it from refillEvent, lastRefillDNEvent and the database. Must run
     * after initVars, because it reads currentMode, refillEvent and lastRefillDNEvent.
     */
    private void initFields() {

        //autocomplete
        mAutoCompleteTextView = (MaterialAutoCompleteTextView) findViewById(R.id.gas_station_name_auto_complete_text_view);
        // Threshold 0 lets the drop-down open without any typed characters.
        mAutoCompleteTextView.setThreshold(0);
        DNGasStationModels = DatabaseManager.getInstance(this).getAllGasStations();

        mAutoCompleteTextView.setText(refillEvent.getFuellingAzsTitle());

        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // A lone space typed into the station field is turned back into an empty field.
                if (mAutoCompleteTextView.getText().toString().equals(" ")) {
                    mAutoCompleteTextView.setText("");
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        ArrayList<DNGasStationModel> listArr = new ArrayList<>();
        if (currentMode == 2) {
            DNGasStationModel editedGasStationModel = new DNGasStationModel();
            editedGasStationModel.setName(refillEvent.getFuellingAzsTitle());
            editedGasStationModel.setServerId((refillEvent.getFuellingAzsId()));
            listArr.add(editedGasStationModel);
        }
        int i = 0;
        while (listArr.size() < 3) {
            if (!Utils.isExistGasStationModelInArrayList(listArr, DNGasStationModels.get(i))) {
                listArr.add(DNGasStationModels.get(i));
            }
            i++;
        }
        gasStationsIdByNameHashMap = new HashMap<>();
        // Filled from every stored station; createRefuelingEvent and the drop-down click both look
        // up ids here by the visible name.
        for (DNGasStationModel gasStationModel : DNGasStationModels) {
            gasStationsIdByNameHashMap.put(gasStationModel.getName(), gasStationModel.getServerId());
        }
        // Tapping the field opens the full station list even when it already has focus.
        mAutoCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mAutoCompleteTextView.showDropDown();
            }
        });
        // When no station has a usage record, the field starts empty and visible; edit mode puts
        // back the event's own station name.
        if(Utils.countOfLastUsageGasStations(DNGasStationModels)<1){
            mAutoCompleteTextView.setText("");
            mAutoCompleteTextView.setVisibility(View.VISIBLE);
            mAutoCompleteTextView.setThreshold(0);
            if (currentMode == 2) {
                mAutoCompleteTextView.setText(refillEvent.getFuellingAzsTitle());
            }
        }

        findViewById(R.id.map_image).setOnClickListener(this);
        // A previous refuelling supplies the default station for the event.
        if (lastRefillDNEvent != null){
            refillEvent.setFuellingAzsId(lastRefillDNEvent.getFuellingAzsId());
            refillEvent.setFuellingAzsTitle(lastRefillDNEvent.getFuellingAzsTitle());
        } 
        mAutoCompleteTextView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, DNGasStationModel.getAllNamesOfGasStations(DNGasStationModels)));
        mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Selecting a name from the drop-down sets gasStationId and the event's station id
                // and title from the name map.
                gasStationId = gasStationsIdByNameHashMap.get(mAutoCompleteTextView.getText().toString());
                refillEvent.setFuellingAzsId(gasStationsIdByNameHashMap.get(mAutoCompleteTextView.getText().toString()));
                refillEvent.setFuellingAzsTitle(mAutoCompleteTextView.getText().toString());
            }

        });

        mAutoCompleteTextView.setThreshold(0);
        // Shows the event's station, which is the last refuelling's station when there is one, and
        // moves the cursor to the end.
        mAutoCompleteTextView.setText(refillEvent.getFuellingAzsTitle());
        mAutoCompleteTextView.setSelection(mAutoCompleteTextView.getText().length());
        // Without a previous refuelling the station field is made visible so a name can be typed.
        if (lastRefillDNEvent != null){
            refillEvent.setFuellingAzsTitle(lastRefillDNEvent.getFuellingAzsTitle());
            refillEvent.setFuellingAzsId(lastRefillDNEvent.getFuellingAzsId());
        } else {
                mAutoCompleteTextView.setVisibility(View.VISIBLE);
        }

        //fuel list
        fuelList = (HorizontalListView) findViewById(R.id.fuel_list);
        fuelList.setOnItemClickListener(this);
        DNFuelTypes = DatabaseManager.getInstance(getApplicationContext()).getFuelTypesList();
        // Reorders or filters the stored fuel types to match the car's fuel type before they reach
        // the adapter.
        DNFuelTypes = setFuelTypesList(DNFuelTypes);
        fuelAdapter = new FuelAdapter(DNFuelTypes, this);
        fuelList.setAdapter(fuelAdapter);

        // With a previous refuelling the list is scrolled to its fuel type, and a new event takes
        // that fuel type; otherwise the first listed type is the default.
        if (lastRefillDNEvent != null){
            fuelList.setSelection(fuelAdapter.getPositionInListByFuelTypeId(lastRefillDNEvent.getFuellingTypeId()));
            fuelTypeId = fuelAdapter.getFuelType(0).getId();
            refillEvent.setFuellingTypeId(fuelTypeId);
            fuelAdapter.notifyDataSetChanged();
            if (currentMode == 1) {
                refillEvent.setFuellingTypeId(lastRefillDNEvent.getFuellingTypeId());
            }
        } else {
            fuelTypeId = fuelAdapter.getFuelType(0).getId();
            if (currentMode == 1) {
                refillEvent.setFuellingTypeId(fuelTypeId);
            }

        }
        findViewById(R.id.add_car_image).setOnClickListener(this);

        HorizontalListView mImagesListView = (HorizontalListView) findViewById(R.id.horizontal_images_list);
        // The adapter shares mImagesList, so paths added later only need a notifyDataSetChanged.
        mCarsAdapter = new CarImagesListAdapter(mImagesList, this);
        mImagesListView.setAdapter(mCarsAdapter);
        mExpandLayout = (LinearLayout) findViewById(R.id.additional_expand_layout);

        //data
        calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        // A new event starts dated now; an edited or restored one keeps its date.
        if (currentMode == 1 && !isStateRestored) {
            // A new event starts dated now; an edited or restored one keeps its date.
            refillEvent.setActionDate(Utils.getCurrentTimeStamp());
            dateOfEventTimestamp = Utils.getCurrentTimeStamp() + Integer.parseInt(mDatabaseManager.getProperty("shift"));
        } else {
            dateOfEventTimestamp = refillEvent.getActionDate();
        }

        dataTextView = (MaterialEditText) findViewById(R.id.date_mileage_layout);
        dataTextView.setOnClickListener(this);
        // The field shows the Calendar date first; edit mode replaces it with the event's own date
        // below.
        dataTextView.setText(Utils.getDateString(mDay, mMonth + 1, mYear));
        if (currentMode == 1) {
            // For a new event the mileage starts at the car's forecast run.
            refillEvent.setActionRun(AppCore.getInstance().getCurrentCar().getForecastRun(this));
        }

        mileageEditText = (MaterialEditText) findViewById(R.id.mileage_edit_text);
        if (AppCore.getInstance().getCurrentCar().getOdometerType() == 1) {
            mileageEditText.setHint(getString(R.string.km));
        } else {
            mileageEditText.setHint(getString(R.string.mile));
        }
        mileageEditText.setText(String.valueOf(refillEvent.getActionRun()));
        mileageEditText.setSelection(mileageEditText.getText().length());

        fuelLitersAmountEditText = (MaterialEditText) findViewById(R.id.fuel_value_edit_text);
        // Each of the three number fields gets a TextObserver keyed by its view id, which routes
        // its changes to the matching addText method.
        fuelLitersAmountEditText.addTextChangedListener(new TextObserver(fuelLitersAmountEditText.getId()));
        fuelLitersAmountEditText.setHint(Utils.getFuelUnitLabel(AppCore.getInstance().getCurrentCarId()));

        priceForLiterEditText = (MaterialEditText) findViewById(R.id.price_for_liter_value_edit_text) ;
        priceForLiterEditText.addTextChangedListener(new TextObserver(priceForLiterEditText.getId()));
        // The price per litre starts at the last refuelling's price rounded to three decimals.
        if (lastRefillDNEvent != null) {
            priceForLiterEditText.setText(String.valueOf(Utils.round(lastRefillDNEvent.getFuellingLitersPrice(), 3)));
        } else {
            priceForLiterEditText.setText("");
        }
        priceForLiterEditText.setHint(AppCore.getInstance().getCurrentCar().getCurrencyName());

        priceEditText = (MaterialEditText) findViewById(R.id.price_value_edit_text);
        priceEditText.addTextChangedListener(new TextObserver(priceEditText.getId()));
        priceEditText.setHint(AppCore.getInstance().getCurrentCar().getCurrencyName());

        if (currentMode == 1) {
            refillEvent.setFuellingIsFullTank(false);
        }
        isFullTankTextView = (TextView) findViewById(R.id.is_full_tank_text_view);
        isFullTankTextView.setText(R.string.half_tank);
        dropImageView = (ImageView) findViewById(R.id.drop_image_view);
        dropBlock = (LinearLayout) findViewById(R.id.is_full_linear_layout);
        // Each tap flips the tank state and its icon and label; createRefuelingEvent reads
        // isFullTank when saving.
        dropBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFullTank) {
                    dropImageView.setImageResource(R.drawable.mat_drop);
                    isFullTank = false;
                    isFullTankTextView.setText(R.string.half_tank);
                } else {
                    dropImageView.setImageResource(R.drawable.mat_drop_full);
                    isFullTank = true;
                    isFullTankTextView.setText(R.string.full_tank);
                }
            }
        });

        isNoteLastEvent = (SwitchLayout) findViewById(R.id.info_switch);

        isNoteLastEvent.setOnSwitchChengeListener(new SwitchLayout.OnSwitchChangeListener() {
            @Override
            public void onSwitchChange(View v, boolean isChecked) {
                // A new event follows the switch at once; an edited one reads it only in
                // createRefuelingEvent.
                if (currentMode == 1) {
                    refillEvent.setFuellingIsForgotPrev(isChecked);
                }           
            }
        }); 
        if (currentMode == 1) isNoteLastEvent.setSwitchPositive(false);
        else
            isNoteLastEvent.setSwitchPositive(refillEvent.isFuellingIsForgotPrev());
        if (currentMode == 1)
            refillEvent.setFuellingIsForgotPrev(isNoteLastEvent.isSwitchPositive()); 

        commentEditText =  (EditText) findViewById(R.id.comment_layout);

        visibilityCheckBox = (CheckBox) findViewById(R.id.visibility_checkbox);
        // Checked means the event is not public, the reverse of the event's flag.
        visibilityCheckBox.setChecked(!refillEvent.isActionPublic());
        visibilityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                visibilityCheckBox.setChecked(isChecked);
                if (isChecked) {
                    refillEvent.setActionPublic(false);
                } else {
                    refillEvent.setActionPublic(true);
                }
            }
        }); 

        // Edit mode reloads the event from the database, unless it was restored from saved state,
        // and refills every field from it.
        if (currentMode == 2) {

            if (!isStateRestored) {
                refillEvent = DatabaseManager.getInstance(getApplicationContext()).getEventByLocalId(getIntent().getIntExtra("local_id", 0));
            }
            Objects.requireNonNull(refillEvent);
            mToolbar.setTitle(refillEvent.getActionTitle());
            gasStationId = refillEvent.getFuellingAzsId();
            dateOfEventTimestamp = refillEvent.getActionDate();

            dataTextView = (MaterialEditText) findViewById(R.id.date_mileage_layout);
            dataTextView.setText(Utils.getDateString(mDay, mMonth + 1, mYear));
            fuelTypeId = refillEvent.getFuellingTypeId();
            // The event's own date replaces the Calendar date set on the line above.
            dataTextView.setText(Utils.dateStringFromTimeStamp(refillEvent.getActionDate()));

            if (AppCore.getInstance().getCurrentCar().getOdometerType() == 1) {
                mileageEditText.setText(String.valueOf(refillEvent.getActionRun()));
            } else {
                // Other odometer types store the run multiplied by MILE_VS_KM, so dividing here
                // shows the value the user entered.
                mileageEditText.setText(String.valueOf((int)Math.round(refillEvent.getActionRun()/Constants.MILE_VS_KM)));
            }
            fuelLitersAmountEditText.setText(Utils.formatDoubleToString(refillEvent.getFuellingLitersAmount()));
            priceForLiterEditText.setText(String.valueOf(Utils.round(refillEvent.getFuellingLitersPrice(), 3)));
            priceEditText.setText(Utils.formatDoubleToString(refillEvent.getActionPriceTotal()));
            // Places the cursor one character before the end of the total.
            priceEditText.setSelection(priceEditText.getText().length() - 1);
            isFullTankTextView = (TextView) findViewById(R.id.is_full_tank_text_view);

            if (refillEvent.isFuellingIsFullTank()) {
                dropImageView.setImageResource(R.drawable.mat_drop_full);
                isFullTankTextView.setText(getString(R.string.full_tank));
                isFullTank = true;
            } else {
                dropImageView.setImageResource(R.drawable.mat_drop);
                isFullTankTextView.setText(getString(R.string.half_tank));
                isFullTank = false;
            }
            fuelAdapter.setFuelListByFuelId(refillEvent.getFuellingTypeId());
            commentEditText.setText(refillEvent.getActionNote());
            // The note is read for its length here, so edit mode needs a non-null note.
            commentEditText.setSelection(refillEvent.getActionNote().length());
            isNoteLastEvent.setSwitchPositive(refillEvent.isFuellingIsForgotPrev());
            if (refillEvent.isActionPublic()) {
                visibilityCheckBox.setChecked(false);
            } else {
                visibilityCheckBox.setChecked(true);
            }
        }

        startAdMob();
    }

    /**
     * Toggles the extra section; on expanding it scrolls down after 250 ms, once the expand
     * animation has had time to grow the layout, and focuses the comment field.
     */
    private void changeExpandLayoutState() {
        if (mExpandLayout.getVisibility() == View.GONE) {
            ((ImageButton) findViewById(R.id.button_expand)).setImageResource(R.drawable.mat_arrow_up);
            ViewUtils.expand(mExpandLayout);
            mScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(0, 1000);
                    commentEditText.requestFocus();
                }
            }, 250);
        } else {
            ((ImageButton) findViewById(R.id.button_expand)).setImageResource(R.drawable.mat_arrow_down);
            ViewUtils.collapse(mExpandLayout);
        }

    }

    /**
     * Picks fuel types by the car's fuel type id: 1 gives a fixed order of eight ids, 3 and 2
     * filter the stored list and keep its order, 5 gives four ids in a set order, and any other id
     * returns the list unchanged.
     */
    private ArrayList<DNFuelType> setFuelTypesList(ArrayList<DNFuelType> fuelTypesList) {

        HashMap<Integer, DNFuelType> fuelTypesHashMap = new HashMap<>();
        for (DNFuelType dnFuelType : fuelTypesList) {
            fuelTypesHashMap.put(dnFuelType.getId(), dnFuelType);
        }

        ArrayList<Integer> defaultOrderTypes = new ArrayList<>();
        ArrayList<DNFuelType> newFuelTypesList = new ArrayList<>();
        defaultOrderTypes.add(7);
        defaultOrderTypes.add(1);
        defaultOrderTypes.add(6);
        defaultOrderTypes.add(2);
        defaultOrderTypes.add(10);
        defaultOrderTypes.add(5);
        defaultOrderTypes.add(4);
        defaultOrderTypes.add(8);
        ArrayList<Integer> maxOrderTypes = new ArrayList<>(defaultOrderTypes);
        // Adds 2 and 8 again, which leaves the contains checks below unchanged.
        maxOrderTypes.add(2);
        maxOrderTypes.add(8);
        ArrayList<Integer> notMinOrderTypes = new ArrayList<>();
        notMinOrderTypes.add(2);
        notMinOrderTypes.add(8);
        notMinOrderTypes.add(1);
        notMinOrderTypes.add(7);
        ArrayList<Integer> onlyDiselTypes = new ArrayList<>();
        onlyDiselTypes.add(2);
        onlyDiselTypes.add(8);
      if(AppCore.getInstance().getCurrentCar().getFuelTypeId() == 1){
          // The output follows the order of defaultOrderTypes, not the stored order.
          for (Integer typeId : defaultOrderTypes) {
             newFuelTypesList.add(fuelTypesHashMap.get(typeId));
         }
          return newFuelTypesList;

     } else if(AppCore.getInstance().getCurrentCar().getFuelTypeId() == 3){
          for (DNFuelType dnFuelType : fuelTypesList) {
              if (maxOrderTypes.contains(dnFuelType.getId())) {
                 newFuelTypesList.add(dnFuelType);
              }
          }
          return newFuelTypesList;
      } else if (AppCore.getInstance().getCurrentCar().getFuelTypeId() == 2) {
          for (DNFuelType dnFuelType : fuelTypesList) {
              if (onlyDiselTypes.contains(dnFuelType.getId())) {
                  newFuelTypesList.add(dnFuelType);
              }
          }
          return newFuelTypesList;
      }
      else if (AppCore.getInstance().getCurrentCar().getFuelTypeId() == 5) {
            for (Integer cartypeId : notMinOrderTypes) {
                newFuelTypesList.add(fuelTypesHashMap.get(cartypeId));
            }
          return newFuelTypesList;
     } else
         return fuelTypesList;
    }

    /**
     * Called when a queued request finishes; the progress state is dropped and the event reloaded
     * when the finished request is this event's, or when this event is no longer queued.
     */
    public void finishRequest(int localId) {
        if (localId == refillEvent.getLocalId()) {
            setRefreshActionButtonState(false);
            updateEventAfterCreate();
        } else {
            if (!isExistEventInIQueue(refillEvent)) {
                setRefreshActionButtonState(false);
                updateEventAfterCreate();
            }
        }
    }

    /**
     * Copies the action id and method from the stored row, so a later save from this screen sees
     * what the background request wrote.
     */
    private void updateEventAfterCreate() {
        DNEvent tempevent = mDatabaseManager.getEventByLocalId(refillEvent.getLocalId());
        refillEvent.setActionId(tempevent.getActionId());
        refillEvent.setMethod(tempevent.getMethod());
    }

    /**
     * Rejects only dates after today; month is zero-based like the picker. With today as 15 March,
     * 16 March fails on the day check and 20 February passes.
     */
    private boolean checkDate(int year, int month, int day) {
        boolean f = true;
        int curYear = Utils.getPartOfDateFromTimestampByKey(Utils.getCurrentTimeStamp(), "year");
        int curMonth = Utils.getPartOfDateFromTimestampByKey(Utils.getCurrentTimeStamp(), "month") - 1;
        int curDay = Utils.getPartOfDateFromTimestampByKey(Utils.getCurrentTimeStamp(), "day");

        if (year > curYear)
            f = false;
        else if (month > curMonth && year == curYear)
            f = false;
        else if (day > curDay && month == curMonth && year == curYear)
            f = false;
        else
            f = true;
        return f;
    }

    /**
     * Runs on every change of the litres field. Only when that field has focus does it recalculate
     * the total, so totals written here do not start their own recalculation.
     */
    private void addTextToLitersAmount(String s) {

        if (fuelLitersAmountEditText.isFocused()) {
            if (!s.isEmpty()) {
                double literCost = 0;
                try {
                    literCost = Double.parseDouble(priceForLiterEditText.getText().toString());
                } catch (Exception e) {
                }
                try {
                    if (literCost != 0) {
                        // Total is litres times the per-litre price rounded to three decimals: 40
                        // × 1.459 gives 58.36.
                        double cost = Double.parseDouble(fuelLitersAmountEditText.getText().toString()) * literCost;
                        priceEditText.setText("" + Utils.round(cost, 3));

                    } else {
                        // Without a price this parse only checks the text; text that is not a
                        // number is replaced by "0" with the cursor after it.
                        Double.parseDouble(s);
                    }
                } catch (Exception e) {
                    fuelLitersAmountEditText.setText("0");
                    fuelLitersAmountEditText.setSelection(1);
                }
            } else {
                // Emptying the litres field also empties the total.
                if (fuelLitersAmountEditText.getText().toString().length() > 0) {
                    fuelLitersAmountEditText.setText("");
                    priceEditText.setText("");
                } else if (priceEditText.getText().toString().length() > 0){
                    priceEditText.setText("");
                }
            }
        } else {
            // When the field is emptied while another view has focus, litres and total are
            // cleared.
            if(s.isEmpty() && fuelLitersAmountEditText.getText().toString().length() > 0){
                fuelLitersAmountEditText.setText("");
                priceEditText.setText("");
            }
        }
    }

    /**
     * Same pattern for the per-litre price: while it has focus a nonzero price recalculates the
     * total, with empty litres counting as 0.
     */
    private void addTextToLiterCost(String s) {
        if (priceForLiterEditText.isFocused()) {
            if (!s.isEmpty()) {
                double literCost = 0;
                try {
                    literCost = Double.parseDouble(priceForLiterEditText.getText().toString());
                    if (literCost != 0) {
                        double fuelAmount = 0;
                        try {
                            fuelAmount = Double.parseDouble(fuelLitersAmountEditText.getText().toString());
                        } catch (Exception e) {
                        }
                        double cost = fuelAmount * literCost;
                        priceEditText.setText("" + Utils.round(cost, 3));

                    }
                } catch (Exception e) {
                    // A per-litre text that is not a number is replaced by "0" with the cursor
                    // after it.
                    priceForLiterEditText.setText("0");
                    priceForLiterEditText.setSelection(1);
                }
            } else {
                if (priceForLiterEditText.getText().toString().length() > 0) {
                    priceForLiterEditText.setText("");
                    priceEditText.setText("");
                } else if (priceEditText.getText().toString().length() > 0){
                    priceEditText.setText("");

                }
            }
        } else {
            // Without focus, an emptied per-litre field only clears itself.
            if(s.isEmpty() && priceForLiterEditText.getText().toString().length() > 0){
                priceForLiterEditText.setText("");

            }
        }
    }

    /**
     * While the total has focus, litres are derived as total divided by the per-litre price: 60 at
     * 1.5 gives 40.0.
     */
    private void addTextToPrice(String s) {
        if (priceEditText.isFocused()) {
            // A lone dot is replaced by "0" with the cursor at the end.
            if (s.equals(".")) {
                priceEditText.setText("0");
                priceEditText.setSelection(priceEditText.getText().toString().length());
                return;
            }
            if (!s.isEmpty()) {
                // A missing or non-numeric price leaves the litres as they are.
                try {
                    double price;
                    price = Double.parseDouble(priceEditText.getText().toString());
                    price = price / Double.parseDouble(priceForLiterEditText.getText().toString());
                    fuelLitersAmountEditText.setText(String.valueOf(Utils.round(price, 3)));
                } catch (Exception e) {

                }
            } else {
                if (priceEditText.getText().toString().length() > 0) {
                    priceEditText.setText("");
                }
            }
        } else {
            if(s.isEmpty() && priceEditText.getText().toString().length() > 0){
                priceEditText.setText("");
            }
        }
    }

    /**
     * Text watcher shared by the three number fields; the view id given at construction picks
     * which addText method gets the new text.
     */
    private final class TextObserver implements TextWatcher {
        private int id;

        public TextObserver(int id) {
            this.id = id;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (this.id) {
                case R.id.fuel_value_edit_text:
                    addTextToLitersAmount(s.toString());
                    break;
                case R.id.price_for_liter_value_edit_text:
                    addTextToLiterCost(s.toString());
                    break;
                case R.id.price_value_edit_text:
                    addTextToPrice(s.toString());
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }

    }

    /**
     * Keeps the dialog in mSuccessScreen; onSaveInstanceState and setRefreshActionButtonState test
     * this field, and the transparent background lets only the dialog's own layout show.
     */
    private void showSuccessScreenDialog(){
        mSuccessScreen = new SuccessScreen(this, DNEvent.NewEventType.REFILL, currentMode);
        mSuccessScreen.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mSuccessScreen.show();
    }
}
