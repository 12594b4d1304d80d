/*
 * Screen for creating or editing a generic car event with these fields: a type chosen from the
 * stored event types, date, mileage, cost, issuer or place, note, photos and a public/private
 * flag. The intent's open_event_mode selects create (1) or edit (2). In edit mode the stored event
 * is loaded by local_id. Listeners and text watchers copy the fields into the shared otherDNEvent,
 * and createOtherEvent copies them all again before a save or a state save. Saving stores the
 * event through saveEvent, starts the car action updater and shows a success screen, while
 * deleting marks the event and queues a request when online. Broadcasts about finished queue
 * requests or car changes either update the save spinner or close the screen.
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
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.adapter.CarImagesListAdapter;
import com.RalriNor.AndroidMobileClient.core.AnalyticsManager;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.statics.DNEventType;
import com.RalriNor.AndroidMobileClient.network.iq.IQRequest;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.utils.ViewUtils;
import com.RalriNor.AndroidMobileClient.view.dialog.SuccessScreen;
import com.RalriNor.AndroidMobileClient.view.widget.HorizontalListView;
import com.RalriNor.AndroidMobileClient.view.widget.material.MaterialAutoCompleteTextView;
import com.RalriNor.AndroidMobileClient.view.widget.material.MaterialEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Objects;

public class OtherEventActivity extends ToolbarBaseActivity implements View.OnClickListener {
    /**
     * Request code for the map picker; onActivityResult matches it to read back coordinates and a
     * place name, while image picks come back under request code 200.
     */
    private static final int START_MAP = 3;
    /**
     * Creation variant read from TYPE_OTHER_EVENT_CREATE, only in create mode;
     * OTHER_EVENT_TYPE_CAR_WASH makes onCreate prefill the form through createCarWash.
     */
    private int typeEventCreate;
    /**
     * 1 creates a new event and 2 edits the stored one; it decides local id assignment, the method
     * value and which date and mileage are shown.
     */
    private int currentMode;
    /**
     * Type id picked from the dropdown; it stays at its previous value (0 at first) when the user
     * types a name without picking one, and createOtherEvent copies it into the event.
     */
    private int eventTypeId = 0;
    private SuccessScreen mSuccessScreen;
    /**
     * Set when state is saved while the success screen is up, so after recreation the save action
     * only closes the screen instead of storing the event a second time.
     */
    private boolean isAlreadySynced = false;
    /**
     * The single event object that every listener writes into and that save, delete and state
     * saving all use.
     */
    private DNEvent otherDNEvent;
    private CarImagesListAdapter mCarsAdapter;
    private ArrayList<String> mImagesList = new ArrayList<>();
    private MaterialAutoCompleteTextView mAutoCompleteTextView;
    private AutoCompleteTextView mEventTypeAutoCompleteTextView;
    /**
     * Visibility as loaded, true for a new event; isChangedEvent compares it with the event's
     * current flag.
     */
    private boolean isPublic = true;
    private CheckBox visibilityCheckBox;
    private Calendar calendar;
    private MaterialEditText dateOfOtherEventTextEvent;
    private MaterialEditText commentEditText;
    private MaterialEditText currentRunEditText;
    private MaterialEditText costOfOtherEventEditText;
    private View mExpandLayout;
    private Menu optionsMenu;
    private String odometerTypeUnitName;
    /**
     * Chosen event date; initFields resets it to now, the date dialog replaces it, and
     * createOtherEvent copies it into the event.
     */
    private long dateOfEventTimestamp = 0;
    /**
     * Maps each event type name to its id, so a dropdown pick can be turned back into an id.
     */
    private HashMap<String, Integer> eventTypesIds;
    private ArrayList<DNEventType> DNEventTypes;
    private ImageView mMapImageView;

    /**
     * Intent extra key for the creation variant; 0 gives the normal form and 1 the car wash
     * prefill.
     */
    public static final String TYPE_OTHER_EVENT_CREATE = "TYPE_OTHER_EVENT_CREATE";
    public static final int OTHER_EVENT_TYPE_NORMAL = 0;
    public static final int OTHER_EVENT_TYPE_CAR_WASH = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_event);
        initToolbar();
        getSupportActionBar().setTitle(getResources().getString(R.string.new_event));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing extra means create mode.
        currentMode = getIntent().getIntExtra("open_event_mode", 1);
        if (currentMode == 2) {
            // requireNonNull makes a missing stored event fail here at once rather than on a later
            // field access.
            otherDNEvent = Objects.requireNonNull(DatabaseManager.getInstance(getApplicationContext()).getEventByLocalId(getIntent().getIntExtra("local_id", 0)));
            mToolbar.setTitle(otherDNEvent.getActionTitle());
            dateOfEventTimestamp = otherDNEvent.getActionDate();
        } else {
            otherDNEvent = new DNEvent();
            // New events take their visibility from a stored preference, defaulting to private
            // when it is absent.
            otherDNEvent.setActionPublic(Preferences.getInstance(getApplicationContext()).getBoolean("EVENTS_DEFAULT_VISIBILITY ", false));
            typeEventCreate = getIntent().getIntExtra(TYPE_OTHER_EVENT_CREATE, 0);
        }

        // Without a current car the re-login dialog is shown and setup stops; if showing it
        // throws, the error is recorded and setup goes on.
        if (AppCore.getInstance().getCurrentCar() == null) {
            try {
                showDialogForReLogin();
                return;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        // Unit suffix, with a leading space for appending after a number, chosen by the car's fuel
        // unit type.
        if (AppCore.getInstance().getCurrentCar().getFuelUnitType() == 1) {
            odometerTypeUnitName = " " + getString(R.string.km);
        } else {
            odometerTypeUnitName = " " + getString(R.string.mile);
        }
        // A recreated screen restores the event being worked on, replacing the one loaded or
        // created above.
        if (savedInstanceState != null) {
            isAlreadySynced = savedInstanceState.getBoolean("isAlreadySynced");
            otherDNEvent = (DNEvent) savedInstanceState.getSerializable("event");
        }
        initFields();
        // Restored only after initFields, because initFields overwrites the timestamp with the
        // current time.
        if (savedInstanceState != null) {
            dateOfEventTimestamp = savedInstanceState.getLong("dateOfEventTimestamp", dateOfEventTimestamp);
        }
        setTextWatchers();
        // The car wash prefill runs only in create mode and after the fields and watchers exist,
        // so the prefilled cost also reaches the event through the cost watcher.
        if (currentMode == 1 && typeEventCreate == OTHER_EVENT_TYPE_CAR_WASH) {
            createCarWash();
        }
        mEventTypeAutoCompleteTextView.requestFocus();
        // Any focus change on the cost field clears text that parses to 0 or fails to parse, so
        // "0.00" and "abc" both become empty and the hint shows instead.
        costOfOtherEventEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                double priceTotal = 0;
                try {
                    priceTotal = Double.parseDouble(costOfOtherEventEditText.getText().toString());
                } catch (Exception ignored) {
                }
                if (priceTotal == 0) {
                    costOfOtherEventEditText.setText("");
                }
            }
        });
        // Subscribes to queue completions and car changes, which onReceivedAction, onCarUpdated
        // and onCarDeleted handle.
        initAndStartActionsIntentBroadcastReceiver(AppIntentEventsManager.getIntentFilter("finish_iq_request", "car_updated", "car_deleted"));
    }

    @Override
    protected void onReceivedAction(Intent intent) {
        super.onReceivedAction(intent);
        try {
            switch (intent.getAction()) {
                case "finish_iq_request":
                    int localIdFinish = intent.getIntExtra("local_id", -1);
                    finishRequest(localIdFinish);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCarUpdated(Intent intent) {
        try {
            int carId = intent.getIntExtra("car_id", -1);
            if (otherDNEvent.getCarId() == carId) {
                boolean isArchive = intent.getBooleanExtra("is_archive", false);
                if (isArchive) {
                    Toast.makeText(this, R.string.car_archivate, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onCarDeleted(Intent intent) {
        try {
            int carId = intent.getIntExtra("car_id", -1);
            if (otherDNEvent.getCarId() == carId) {
                Toast.makeText(this, R.string.car_deleted, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Prefills a car wash. It fixes the type id to 5, shows the car wash title and locks the type
     * field against clicks and focus. It then copies issuer and cost from the car's latest event
     * of type 5, if one exists. A latest cost of 0 or less is written as "0", which the cost focus
     * listener clears on the field's next focus change.
     */
    private void createCarWash() {
        eventTypeId = 5;
        otherDNEvent.setEventTypeId(5);
        mEventTypeAutoCompleteTextView.setText(getString(R.string.car_wash_title));
        mEventTypeAutoCompleteTextView.setClickable(false);
        mEventTypeAutoCompleteTextView.setFocusable(false);
        mEventTypeAutoCompleteTextView.setFocusableInTouchMode(false);
        DNEvent lastDnEvent = mDatabaseManager.getLastEventByCarIdByEventTypeId(AppCore.getInstance().getCurrentCarId(), 5);
        if (lastDnEvent != null) {
            mAutoCompleteTextView.setText(lastDnEvent.getEventIssuer());
            if (lastDnEvent.getActionPriceTotal() > 0) {
                costOfOtherEventEditText.setText(String.valueOf(lastDnEvent.getActionPriceTotal()));
            } else {
                costOfOtherEventEditText.setText("0");
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mAutoCompleteTextView.isPopupShowing()) {
            mAutoCompleteTextView.dismissDropDown();
        }
        if (mEventTypeAutoCompleteTextView.isPopupShowing()) {
            mEventTypeAutoCompleteTextView.dismissDropDown();
        }
        super.onSaveInstanceState(outState);
        createOtherEvent();
        outState.putSerializable("event", otherDNEvent);
        if (mSuccessScreen != null) {
            mSuccessScreen.dismiss();
            isAlreadySynced = true;
        }
        outState.putBoolean("isAlreadySynced", isAlreadySynced);
        outState.putLong("dateOfEventTimestamp", dateOfEventTimestamp);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.event_new, menu);
        optionsMenu = menu;
        int mode = getIntent().getIntExtra("open_event_mode", 1);
        if (mode == 2) {
            menu.findItem(R.id.action_save).setIcon(R.drawable.ic_done_white_mat);
            menu.findItem(R.id.action_delete).setVisible(true);
        }
        return true;
    }

    /**
     * The order is: finish at once if already stored; reject archived or local cars; validate;
     * hide the save item so it cannot be pressed again; copy the fields; touch the type's usage
     * time; start the car update; save as new in create mode, as an update otherwise; then show
     * the success screen.
     */
    private void save(MenuItem item) {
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
        if (isFillCorrect()) {
            item.setVisible(false);
            // createOtherEvent copies the field values into the event first, so the usage time
            // reads the chosen type id. A type id of 0 falls back to lookup by name.
            createOtherEvent();
            updateLastUsageTime();
            ((RalriNorApp) getApplication()).getCarActionUpdater().startUpdate(OtherEventActivity.this, otherDNEvent, mDatabaseManager);

            if (currentMode == 1) {
                saveEvent(otherDNEvent, true);
            } else {
                //edit
                saveEvent(otherDNEvent, false);
            }
            showSuccessScreenDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete returns false after showing its confirmation, while the other handled items
        // return true.
        switch (item.getItemId()) {
            case R.id.action_save:
                save(item);
                return true;
            case R.id.action_delete: {
                closeKeyBoard();
                tryDeleteEvent();
                return false;

            }
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus; with no focused view it does nothing,
     * and errors are ignored.
     */
    private void closeKeyBoard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Asks for confirmation first. On OK the event is marked with method 3 and written to the
     * database, and a delete request is queued only when online. An event_update broadcast goes
     * out and the car's mileage is recomputed before the screen closes. Cancel only closes the
     * dialog.
     */
    private void tryDeleteEvent() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialogBuilder.setTitle(R.string.alert_delete_event_title)
                .setMessage(R.string.alert_delete_event_message)
                .setIcon(R.drawable.ic_delete_mat)
                .setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AnalyticsManager.getInstance().sendEvent("Event",
                                "Delete",
                                String.valueOf(otherDNEvent.getEventTypeId()));
                        otherDNEvent.setMethod(3);
                        mDatabaseManager.updateEvent(otherDNEvent);
                        if (Utils.isOnline(OtherEventActivity.this)) {
                            ((RalriNorApp) getApplication()).getIQManager().addRequest(IQRequest.getEventDeleteRequest(otherDNEvent.getLocalId()));
                        }
                        AppIntentEventsManager.sendIntent("event_update");
                        AppCore.getInstance().getCurrentCar().updateCarRunAfterUpdates(mDatabaseManager);
                        dialog.cancel();
                        finish();
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if this button is clicked, just close
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // An event still marked with method 1 that waits in the request queue shows the progress
        // spinner on the save item. The switch is posted 450 ms later; if the menu is not created
        // by then, setRefreshActionButtonState does nothing.
        if (otherDNEvent.getMethod() == 1 && isExistEventInIQueue(otherDNEvent)) {
            Log.e("OtherActivity ", "subscrible to observer");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    setRefreshActionButtonState(true);
                }
            }, 450);
        }
    }

    /**
     * While refreshing, the save item shows an indeterminate progress view and delete is hidden.
     * Afterwards delete shows again only in edit mode or once a save has opened the success
     * screen.
     */
    public void setRefreshActionButtonState(final boolean refreshing) {
        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu
                    .findItem(R.id.action_save);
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

    private void updateLastUsageTime() {
        // A nonzero type id updates the type's usage time by id.
        if (otherDNEvent.getEventTypeId() != 0) {
            DatabaseManager.getInstance(this).updateLastUsageTimeInEventTypeTableById(otherDNEvent.getEventTypeId());
        } else {
            DatabaseManager.getInstance(this).updateLastUsageTimeInEventTypeTableByName(otherDNEvent.getEventTypeTitle());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 200 is an image pick, and its content URI is resolved to a file path through the
        // DATA column. A null or empty cursor ends handling without adding anything, and
        // try-with-resources closes the cursor in both cases.
        if (resultCode == RESULT_OK && requestCode == 200 && data != null && data.getData() != null) {

            Uri _uri = data.getData();

            //User had pick an image.
            String imageFilePath;
            try (Cursor cursor = getContentResolver().query(_uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst()) {
                    return;
                }
                //Link to the image
                imageFilePath = cursor.getString(0);
            }
            // The first photo swaps the add-photo button for the add-image button and the
            // horizontal list.
            if (mImagesList.size() == 0) {
                findViewById(R.id.button_add_photo).setVisibility(View.GONE);
                findViewById(R.id.add_car_image).setVisibility(View.VISIBLE);
                findViewById(R.id.horizontal_images_list).setVisibility(View.VISIBLE);
            }
            mImagesList.add(imageFilePath);
            mCarsAdapter.notifyDataSetChanged();

        }
        // The map result writes coordinates, 0 when missing, and the place name into the event,
        // and shows the name in the place field.
        if (resultCode == RESULT_OK && requestCode == START_MAP && data != null) {
            otherDNEvent.setLatitude(data.getDoubleExtra("lat", 0));
            otherDNEvent.setLongitude(data.getDoubleExtra("long", 0));
            otherDNEvent.setFuellingAzsTitle(data.getStringExtra("name"));
            mAutoCompleteTextView.setText(otherDNEvent.getFuellingAzsTitle());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_car_image:
                Utils.pickPhoto(this);
                break;
            case R.id.button_add_photo:
                Utils.pickPhoto(this);
                break;
            case R.id.button_expand:
                changeExpandLayoutState();
                break;
            case R.id.additional_title:
                changeExpandLayoutState();
                break;
            case R.id.date_mileage_layout:
                showDateDialog();
                break;
            case R.id.map_image:
                // Opens the map at the event's current coordinates; the result returns under
                // START_MAP.
                Intent map = GMapActivity.startForEvent(OtherEventActivity.this, 0,
                        otherDNEvent.getLatitude(), otherDNEvent.getLongitude());
                startActivityForResult(map, START_MAP);
                break;

        }

    }

    /**
     * Opens the date picker on the chosen event date, or on today's date when the timestamp is 0.
     * The picker's maximum is set to the current day.
     */
    private void showDateDialog() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (dateOfEventTimestamp != 0) {
            Log.e("mEvent.getActionDate()", String.valueOf(otherDNEvent.getActionDate()));
            year = Utils.getPartOfDateFromTimestampByKey(dateOfEventTimestamp, "year");
            month = Utils.getPartOfDateFromTimestampByKey(dateOfEventTimestamp, "month");
            day = Utils.getPartOfDateFromTimestampByKey(dateOfEventTimestamp, "day");
            // DatePickerDialog months are zero-based, so the month from the helper is lowered by
            // one; a helper value of 3 opens the picker on index 2, the third month.
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DatePickerDialogTheme, new DateSetListener(), year, month - 1, day);
            Utils.setDatePickerDialogCurrentDayAsMaxDate(datePickerDialog);
            datePickerDialog.show();
        } else {
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, R.style.DatePickerDialogTheme, new DateSetListener(), year, month, day);
            Utils.setDatePickerDialogCurrentDayAsMaxDate(datePickerDialog);
            datePickerDialog.show();
        }
    }

    /**
     * Binds all views and fills them. In create mode the mileage starts from the car's forecast,
     * and in edit mode every field is filled from the loaded event. It also loads the event types
     * into the dropdown, sets up the photo list, map and visibility listeners, and starts the ad.
     */
    private void initFields() {
        // Starts from now; in edit mode this is replaced with the event's date further down.
        dateOfEventTimestamp = Utils.getCurrentTimeStamp();
        mAutoCompleteTextView = findViewById(R.id.place_name);
        mAutoCompleteTextView.addTextChangedListener(new TextObserver(mAutoCompleteTextView.getId()));
        calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        dateOfOtherEventTextEvent = findViewById(R.id.date_mileage_layout);
        // Calendar months are zero-based, so one is added for display; index 0 is shown as month
        // 1.
        dateOfOtherEventTextEvent.setText(Utils.getDateString(day, month + 1, year));
        if (currentMode == 2) {
            dateOfOtherEventTextEvent.setText(Utils.dateStringFromTimeStamp(otherDNEvent.getActionDate()));
        }
        dateOfOtherEventTextEvent.setOnClickListener(this);
        if (currentMode == 1) {
            otherDNEvent.setActionRun(AppCore.getInstance().getCurrentCar().getForecastRun(this));
        }
        currentRunEditText = findViewById(R.id.mileage_edit_text);
        if (AppCore.getInstance().getCurrentCar().getOdometerType() == 1) {
            currentRunEditText.setHint(getString(R.string.km));
        } else {
            currentRunEditText.setHint(getString(R.string.mile));
        }
        // In create mode this shows the forecast run set just above; in edit mode it is rewritten
        // below with the odometer conversion.
        currentRunEditText.setText(String.valueOf(otherDNEvent.getActionRun()));
        currentRunEditText.addTextChangedListener(new TextObserver(currentRunEditText.getId()));
        costOfOtherEventEditText = findViewById(R.id.price_value_edit_text);
        costOfOtherEventEditText.setHint(AppCore.getInstance().getCurrentCar().getCurrencyName());

        DNEventTypes = DatabaseManager.getInstance(this).getAllEventTypes();

        eventTypesIds = new HashMap<>();
        // Names enter the dropdown array in stored order. For duplicate names the map keeps the id
        // of the last one, while the array lists each of them.
        String[] eventTypesNames = new String[DNEventTypes.size()];
        int i = 0;
        for (DNEventType dnEventType : DNEventTypes) {
            eventTypesIds.put(dnEventType.getName(), dnEventType.getId());
            eventTypesNames[i] = dnEventType.getName();
            ++i;
        }

        // Only the name-to-id map and the name array are kept after this point.
        DNEventTypes = null;

        mEventTypeAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.event_value);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, eventTypesNames);
        mEventTypeAutoCompleteTextView.setAdapter(adapter);
        // With threshold 0 and the click listener below, tapping the field shows the whole list
        // before anything is typed.
        mEventTypeAutoCompleteTextView.setThreshold(0);

        mEventTypeAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The field already holds the picked name, so the map turns it back into its id.
                eventTypeId = eventTypesIds.get(mEventTypeAutoCompleteTextView.getText().toString());
            }

        });

        mEventTypeAutoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // On focus the hint is cleared and the text set to 15sp; on losing focus the hint
                // returns, and the text drops to 13sp only when the field is empty.
                if (b) {
                    try {
                        mEventTypeAutoCompleteTextView.setHint("");
                        mEventTypeAutoCompleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    mEventTypeAutoCompleteTextView.setHint(getString(R.string.what_happen));
                    if (mEventTypeAutoCompleteTextView.getText().length() == 0) {
                        mEventTypeAutoCompleteTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    }
                }
            }
        });

        mEventTypeAutoCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mEventTypeAutoCompleteTextView.showDropDown();
                } catch (Exception ignored) {
                }
            }
        });

        HorizontalListView imagesList = (HorizontalListView) findViewById(R.id.horizontal_images_list);
        mCarsAdapter = new CarImagesListAdapter(mImagesList, this);
        imagesList.setAdapter(mCarsAdapter);

        commentEditText = findViewById(R.id.comment_layout);
        mExpandLayout = findViewById(R.id.additional_expand_layout);
        // Edit mode fills the fields from the stored event and records its current visibility in
        // isPublic.
        if (currentMode == 2) {
            dateOfEventTimestamp = otherDNEvent.getActionDate();
            mAutoCompleteTextView.setText(otherDNEvent.getEventIssuer());
            // When the odometer type is not 1, the stored run is divided by MILE_VS_KM for
            // display; createOtherEvent multiplies it back when the type is 2.
            if (AppCore.getInstance().getCurrentCar().getOdometerType() == 1) {
                currentRunEditText.setText(String.valueOf(otherDNEvent.getActionRun()));
            } else {
                currentRunEditText.setText(String.valueOf((int) Math.round(otherDNEvent.getActionRun() / Constants.MILE_VS_KM)));
            }
            costOfOtherEventEditText.setText(Utils.formatDoubleToString(otherDNEvent.getActionPriceTotal()));

            mEventTypeAutoCompleteTextView.setText(otherDNEvent.getEventTypeTitle());
            eventTypeId = otherDNEvent.getEventTypeId();
            if (otherDNEvent.getActionNote() != null) {
                commentEditText.setText(otherDNEvent.getActionNote());
            }
            isPublic = otherDNEvent.isActionPublic();
        }

        mMapImageView = findViewById(R.id.map_image);
        mMapImageView.setOnClickListener(this);
        visibilityCheckBox = (CheckBox) findViewById(R.id.visibility_checkbox);
        // Checked means private, so the box shows the inverse of the public flag.
        visibilityCheckBox.setChecked(!otherDNEvent.isActionPublic());
        visibilityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton check, boolean isChecked) {
                // Checking makes the event private and unchecking makes it public; the flag goes
                // straight into the event, not through createOtherEvent.
                visibilityCheckBox.setChecked(isChecked);
                if (isChecked) {
                    otherDNEvent.setActionPublic(false);
                } else {
                    otherDNEvent.setActionPublic(true);
                }
            }
        });

        startAdMob();
    }

    /**
     * Keeps the event's mileage, cost and note in step with every keystroke; createOtherEvent
     * later parses the fields again.
     */
    private void setTextWatchers() {
        currentRunEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text sets run 0. If the text does not parse as int and the last run is
                // above 0, that run is restored: with run 1500, "15a" turns back into "1500". The
                // restored text passes through this watcher again, which moves the cursor.
                // Otherwise the run becomes 0 and the cursor moves to the end.
                if (s.length() == 0) {
                    otherDNEvent.setActionRun(0);
                } else {
                    int run;
                    try {
                        run = Integer.parseInt(s.toString());
                    } catch (Exception e) {
                        if (otherDNEvent.getActionRun() > 0) {
                            currentRunEditText.setText(String.valueOf(otherDNEvent.getActionRun()));
                            return;
                        } else {
                            run = 0;
                        }
                    }
                    otherDNEvent.setActionRun(run);
                }
                currentRunEditText.setSelection(currentRunEditText.getText().length());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        costOfOtherEventEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone "." sets the price to 0 and clears the field, and its own parse then
                // fails and is ignored. Other text that fails to parse leaves the last price in
                // place, and empty text sets 0.
                if (!(s.length() == 0) && !s.toString().isEmpty()) {
                    if ((s.length() == 1) && (s.toString().equals("."))) {
                        otherDNEvent.setActionPriceTotal(0);
                        costOfOtherEventEditText.setText("");
                    }
                    try {
                        otherDNEvent.setActionPriceTotal(Double.parseDouble(s.toString()));
                    } catch (Exception e) {
                    }
                } else {
                    otherDNEvent.setActionPriceTotal(0);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        commentEditText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                otherDNEvent.setActionNote(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Requires a non-empty type and a mileage that parses as int. Every failing field gets an
     * error, rather than checking stopping at the first; empty mileage fails both mileage checks.
     */
    private boolean isFillCorrect() {
        boolean result = true;
        if (currentRunEditText.getText().length() == 0) {
            currentRunEditText.setError(getString(R.string.required_field_short));
            result = false;
        }
        if (mEventTypeAutoCompleteTextView.getText().length() == 0) {
            ((MaterialAutoCompleteTextView) mEventTypeAutoCompleteTextView).setError(getString(R.string.required_field_short));
            result = false;
        }
        try {
            Integer.parseInt(currentRunEditText.getText().toString());
        } catch (Exception e) {
            currentRunEditText.setError(getString(R.string.required_field_short));
            result = false;
        }
        return result;
    }

    /**
     * Returns true at the first difference from the event, checked in this order: visibility,
     * issuer, date, mileage, cost, title, note. As a side effect, empty mileage and cost fields
     * are set to "0" before they are compared.
     */
    private boolean isChangedEvent() {
        boolean isChanged = false;
        if (isPublic != otherDNEvent.isActionPublic()) {

            isChanged = true;
            return isChanged;
        }
        if (!mAutoCompleteTextView.getText().toString().equals(otherDNEvent.getEventIssuer())) {

            isChanged = true;
            return isChanged;
        }
        if (dateOfEventTimestamp != otherDNEvent.getActionDate()) {

            isChanged = true;
            return isChanged;
        }
        if (currentRunEditText.getText().length() == 0) {
            currentRunEditText.setText("0");
        }
        if (otherDNEvent.getActionRun() != Integer.parseInt(currentRunEditText.getText().toString())) {

            isChanged = true;
            return isChanged;
        }
        if (costOfOtherEventEditText.getText().length() == 0) {
            costOfOtherEventEditText.setText("0");
        }
        if (otherDNEvent.getActionPriceTotal() != Double.parseDouble(costOfOtherEventEditText.getText().toString())) {

            isChanged = true;
            return isChanged;
        }

        if (!otherDNEvent.getActionTitle().equals(mEventTypeAutoCompleteTextView.getText().toString())) {

            isChanged = true;
            return isChanged;
        }
        if (!otherDNEvent.getActionNote().equals(commentEditText.getText().toString())) {

            isChanged = true;
            return isChanged;
        }
        return isChanged;
    }

    /**
     * Copies every field into the event. Cost and mileage that fail to parse become 0, and mileage
     * under odometer type 2 is multiplied by MILE_VS_KM. Create mode offsets the date by the
     * stored "shift" property, takes the next local id and sets method 1. Edit mode keeps the
     * chosen date, stamps updatedAt as now plus shift plus 5, and sets method 2.
     */
    private void createOtherEvent() {
        otherDNEvent.setCarId(AppCore.getInstance().getCurrentCarId());
        // Fixed action type 3 for events from this screen, with the type title mirroring the
        // action title.
        otherDNEvent.setActionTypeId(3);
        otherDNEvent.setActionTitle(mEventTypeAutoCompleteTextView.getText().toString());
        otherDNEvent.setEventTypeTitle(otherDNEvent.getActionTitle());
        otherDNEvent.setActionDate(dateOfEventTimestamp);
        otherDNEvent.setActionNote(commentEditText.getText().toString());
        otherDNEvent.setEventTypeId(eventTypeId);
        otherDNEvent.setEventIssuer(mAutoCompleteTextView.getText().toString());
        try {
            otherDNEvent.setActionPriceTotal(Double.parseDouble(costOfOtherEventEditText.getText().toString()));
        } catch (Exception e) {
            otherDNEvent.setActionPriceTotal(0);
        }
        try {
            otherDNEvent.setActionRun(Integer.parseInt(currentRunEditText.getText().toString()));
        } catch (Exception e) {
            otherDNEvent.setActionRun(0);
        }
        if (AppCore.getInstance().getCurrentCar().getOdometerType() == 2) {
            otherDNEvent.setActionRun((int) Math.round(otherDNEvent.getActionRun() * Constants.MILE_VS_KM));
        }
        if (currentMode == 1) {
            //create
            if (dateOfEventTimestamp == 0) {
                otherDNEvent.setActionDate(Utils.getCurrentTimeStamp() + Integer.valueOf(DatabaseManager.getInstance(this).getProperty("shift")));
            } else {
                otherDNEvent.setActionDate(dateOfEventTimestamp + Integer.valueOf(DatabaseManager.getInstance(this).getProperty("shift")));
            }
            otherDNEvent.setLocalId(DatabaseManager.getInstance(getApplicationContext()).getNextIdForEvent());
            otherDNEvent.setMethod(1);
        } else {
            otherDNEvent.setUpdatedAt(Utils.getCurrentTimeStamp() + Integer.valueOf(DatabaseManager.getInstance(this).getProperty("shift")) + 5);
            otherDNEvent.setMethod(2);
            otherDNEvent.setActionDate(dateOfEventTimestamp);
        }

    }

    /**
     * Toggles the additional section based on its current visibility and flips the arrow icon to
     * match.
     */
    private void changeExpandLayoutState() {
        if (mExpandLayout.getVisibility() == View.GONE) {
            ((ImageButton) findViewById(R.id.button_expand)).setImageResource(R.drawable.mat_arrow_up);
            ViewUtils.expand(mExpandLayout);
        } else {
            ((ImageButton) findViewById(R.id.button_expand)).setImageResource(R.drawable.mat_arrow_down);
            ViewUtils.collapse(mExpandLayout);
        }
    }

    private void finishRequest(int localId) {
        // A finished request for this event's local id, or any finished request once this event is
        // no longer queued, stops the spinner and reloads the ids.
        if (localId == otherDNEvent.getLocalId()) {
            setRefreshActionButtonState(false);
            updateEventAfterCreate();
        } else {
            if (!isExistEventInIQueue(otherDNEvent)) {
                setRefreshActionButtonState(false);
                updateEventAfterCreate();
            }

        }

    }

    /**
     * Copies the action id and method held by the stored row after the queue handled it, so later
     * saves and deletes use them.
     */
    private void updateEventAfterCreate() {
        DNEvent event = mDatabaseManager.getEventByLocalId(otherDNEvent.getLocalId());
        otherDNEvent.setActionId(event.getActionId());
        otherDNEvent.setMethod(event.getMethod());
    }

    /**
     * Watcher bound to one view id; only the place field writes into the event. For other ids,
     * such as the mileage field it is also attached to, it does nothing.
     */
    private final class TextObserver implements TextWatcher {
        private int id;

        public TextObserver(int id) {
            this.id = id;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            switch (id) {
                case R.id.place_name:
                    otherDNEvent.setEventIssuer(s.toString());
                    break;

            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable editable) {
        }
    }

    class DateSetListener implements DatePickerDialog.OnDateSetListener {

        /**
         * The picker's zero-based month goes unchanged into the timestamp helper and, plus one,
         * into the shown text. In create mode the mileage is replaced with the car's forecast for
         * the chosen date.
         */
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            dateOfEventTimestamp = Utils.getTimeStampFromDate(selectedYear, selectedMonth, selectedDay);
            dateOfOtherEventTextEvent.setText(Utils.getDateString(selectedDay, selectedMonth + 1, selectedYear));
            if (currentMode == 1) {
                currentRunEditText.setText(String.valueOf(AppCore.getInstance().getCurrentCar().getForecastRunByDate(OtherEventActivity.this, dateOfEventTimestamp)));
            }
        }
    }

    /**
     * Keeping the dialog in mSuccessScreen lets state saving dismiss it and mark the event as
     * stored, and lets the menu show delete again.
     */
    private void showSuccessScreenDialog() {
        mSuccessScreen = new SuccessScreen(this, DNEvent.NewEventType.OTHER, currentMode);
        mSuccessScreen.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mSuccessScreen.show();
    }

}
