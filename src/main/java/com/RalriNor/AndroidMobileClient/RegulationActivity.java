/*
 * Lets the user create, edit or delete one car's periodic maintenance regulation and the reminder
 * linked to it. onCreate loads the car from the "car_id" extra. A "local_id" extra of zero or more
 * switches to edit mode and loads the stored regulation and its reminder. initFields then builds
 * the pickers and fillFields fills them. Saving runs actionSaveTO → isFillCorrect → fillCarAction
 * → setReminder → updateRunForCar → trySaveTO. That last step sends the regulation to the server
 * or writes it locally, setting method 0 after server success and 1, 2 or 3 on the local fallback
 * paths for create, update and delete. Runs are stored in km; when the car's odometer type is 2
 * they are converted with Constants.MILE_VS_KM on load and on save.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.models.statics.DNEventType;
import com.RalriNor.AndroidMobileClient.models.statics.DNRepairDetail;
import com.RalriNor.AndroidMobileClient.models.statics.DNRepairNode;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.AppRaterEngine;
import com.RalriNor.AndroidMobileClient.utils.NativeAdsUtils;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.RalriNor.AndroidMobileClient.view.dialog.ListDialog;
import com.RalriNor.AndroidMobileClient.view.widget.PeriodPickerDialog;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class RegulationActivity extends ToolbarBaseActivity implements PeriodPickerDialog.OnClickListener {

    /**
     * The regulation being created or edited. The pickers, fillCarAction and the network callbacks
     * all write into this single object, and its toJson output is what is sent to the server.
     */
    private  DNRegulation DNRegulation;

    private MenuItem deleteBucket;
    private EditText nodesOptionEditText, detailsOptionsEditText;
    private EditText lastDataEditText;
    private EditText lastExecuteRunEditText, afterMileageEditText;
    private EditText commentEditText;

    /**
     * The mode is chosen once in onCreate. It decides whether the delete item is hidden, whether
     * the option layout is forced open, which branch fillFields takes and whether trySaveTO
     * creates or updates.
     */
    private final int CREATE_MODE = 1, EDIT_MODE = 2;
    private int currentMode = CREATE_MODE;

    private DNCar mDNCar;
    /**
     * The reminder paired with the regulation. In create mode it stays null until setReminder
     * builds it. In edit mode the lookup in onCreate may leave it null, and setReminder then
     * creates a fresh one.
     */
    private DNReminder reminder;
    private DatePickerDialog lastToDatePickerDialog;

    /**
     * Timestamp in seconds (setReminder scales it by 1000 for Date and adds days as 86400).
     * isFillCorrect treats 0 as "no date chosen".
     */
    private long lastExecutionDate = 0;
    /**
     * Run of the last execution in the units shown on screen. fillFields converts the stored km
     * value when ODOMETER_TYPE is 2.
     */
    private int lastExecutionRun = 0;

    //Spinners
    private CheckBox checkBoxDate, checkBoxRun;
    private EditText periodEditText;
    private DNRepairDetail currentRepairDetail;
    private DNEventType DNEventType;
    private DNRepairNode currentNode;
    /**
     * Repair details of the selected node. detailsStrings holds their names index for index, so a
     * list-dialog position maps straight back into this list.
     */
    private ArrayList<DNRepairDetail> details;
    private ArrayList<DNEventType> DNEventTypes;

    private String odometerTypeUnitName;
    private ArrayList<String> serverNodesStrings;
    private ArrayList<String> detailsStrings;
    private ArrayList<String> eventTypesStrings;

    private View expandViewButton;
    private View expandLayout;

    /**
     * The nodes from the database plus a synthetic "other" node with id 0 appended last.
     * serverNodesStrings is parallel by index.
     */
    private ArrayList<DNRepairNode> DNRepairNodes;
    /**
     * 1 when the car's odometer type is 1 (km labels), otherwise 2 (mile labels and MILE_VS_KM
     * conversion).
     */
    private int ODOMETER_TYPE;
    /**
     * The car's forecast run, taken once in onCreate. It is the default last-execution run in
     * create mode and the starting point for the day estimate in setReminder.
     */
    private int currentRun;
    private NativeAdsUtils mAdUtil;
    private TemplateView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to its current rotation while this editor is open.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        setContentView(R.layout.action_car_material_activity);
        initToolbar();

        getSupportActionBar().setTitle(getString(R.string.to_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mAdView = (TemplateView) findViewById(R.id.my_template);
        prepareAd();


        // A missing "car_id" extra gives -1. The car returned is dereferenced on the next line, so
        // a valid car id must always be passed.
        mDNCar = mDatabaseManager.getOnlyCarByCarId(getIntent().getIntExtra("car_id", -1));
        if (mDNCar.getOdometerType() == 1) {
            ODOMETER_TYPE = 1;
            odometerTypeUnitName = getString(R.string.km);
        } else {
            ODOMETER_TYPE = 2;
            odometerTypeUnitName = getString(R.string.mile);
        }
        int carActionLocalId = getIntent().getIntExtra("local_id", -1);
        // Any "local_id" of zero or more means an existing regulation; -1 (extra absent) means
        // create.
        if (carActionLocalId >= 0) {
            currentMode = EDIT_MODE;
            DNRegulation = mDatabaseManager.getRegulationByLocalId(carActionLocalId);
            // A server reminder id is preferred. Otherwise the reminder is found by local id, and
            // if that local reminder has since received a server id, the id is copied onto the
            // regulation.
            if(DNRegulation.getReminderId()!=0) {
                reminder = mDatabaseManager.getReminderByReminderId(DNRegulation.getReminderId());
            }else{
                reminder = mDatabaseManager.getReminderByLocalId(DNRegulation.getLocalReminderId());
                if(reminder!=null&&reminder.getReminderId()>0&&DNRegulation.getReminderId()==0) {
                    DNRegulation.setReminderId(reminder.getReminderId());
                }
            }
            // The frequency is stored as a string, so it is parsed here; a non-numeric value would
            // throw inside onCreate.
            period = Integer.parseInt(DNRegulation.getFrequencyDate());
            getSupportActionBar().setTitle(DNRegulation.getOptionTitle());
        } else {
            currentMode = CREATE_MODE;
            DNRegulation = new DNRegulation();
            // The defaults are one period of type 1. Type 1 is shown as index 0 of
            // R.array.period_date_types, the same label fillFields writes.
            DNRegulation.setFrequencyDate("1");
            DNRegulation.setFrequencyDateType(1);
        }
        currentRun = mDNCar.getForecastRun(this);
        initFields();
        fillFields();
        // Subscribes to car update and delete broadcasts so that onCarUpdated and onCarDeleted can
        // close this screen.
        initAndStartActionsIntentBroadcastReceiver(AppIntentEventsManager.getIntentFilter("car_updated", "car_deleted"));
    }

    /**
     * The ad view stays hidden unless an ad actually loads. The "IS_CAN_SHOW_ADS" preference,
     * defaulting to true, is handed to NativeAdsUtils.
     */
    private void prepareAd() {
        mAdView.setVisibility(View.GONE);
        mAdUtil = new NativeAdsUtils(Preferences.getInstance(this).getBoolean("IS_CAN_SHOW_ADS", true));
        mAdUtil.prepare(0, 10000, 2).load(this, getString(R.string.ad_native_new));
        mAdUtil.onSuccessLoad(new NativeAdsUtils.OnSuccessLoadListener() {
            @Override
            public void onAdLoaded() {
                // Only the first loaded item is shown. Both the ad and the view are checked
                // because the callback can arrive after the view is gone.
                UnifiedNativeAd nativeAd = mAdUtil.getItem(0);
                if (nativeAd != null && mAdView != null) {
                    mAdView.setVisibility(View.VISIBLE);
                    mAdView.setNativeAd(nativeAd);
                }
            }
        });
    }


    @Override
    protected void onCarUpdated(Intent intent) {
        try {
            // Reacts only to broadcasts for this regulation's car, and only when the car was
            // archived, by showing a toast and closing.
            if (DNRegulation.getCarId()==(intent.getIntExtra("car_id", -1))) {
                if (intent.getBooleanExtra("is_archive", false)) {
                    Toast.makeText(this, R.string.car_archivate, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCarDeleted(Intent intent) {
        try {
            // Closes the editor when the car this regulation belongs to is deleted elsewhere.
            if (DNRegulation.getCarId()==(intent.getIntExtra("car_id", -1))) {
                Toast.makeText(this, R.string.car_deleted, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the picker source lists, binds the views and wires every click and focus listener. It
     * must run before fillFields, which indexes these lists.
     */
    private void initFields() {
        DNEventTypes = mDatabaseManager.getAllEventTypes();
        eventTypesStrings = new ArrayList<>();
        for (DNEventType eventType : DNEventTypes) {
            eventTypesStrings.add(eventType.getName());
        }

        // The "other" node is appended last with id 0. The node picker uses id 0 to switch to
        // event types, and setOptionsAndDetails relies on it being the final element.
        DNRepairNodes = mDatabaseManager.getNodes();
        DNRepairNode other = new DNRepairNode();
        other.setNode(getString(R.string.other));
        other.setId(0);
        DNRepairNodes.add(other);
        serverNodesStrings = new ArrayList<>();
        for (DNRepairNode repairNode : DNRepairNodes) {
            serverNodesStrings.add(repairNode.getNode());
        }

        nodesOptionEditText = findViewById(R.id.car_option_edit_text);
        detailsOptionsEditText = findViewById(R.id.car_option_details_edit_text);

        lastExecuteRunEditText = findViewById(R.id.mileage_edit_text);
        if (mDNCar.getOdometerType() == 1) {
            lastExecuteRunEditText.setHint(getString(R.string.km));
        } else {
            lastExecuteRunEditText.setHint(getString(R.string.mile));
        }

        checkBoxDate = findViewById(R.id.checkbox_after_date);
        checkBoxRun = findViewById(R.id.checkbox_after);
        periodEditText = findViewById(R.id.period_text_view);
        afterMileageEditText = findViewById(R.id.after_mileage_value);
        if(mDNCar.getOdometerType()==1) {
            afterMileageEditText.setHint(getString(R.string.km));
        }else{
            afterMileageEditText.setHint(getString(R.string.mile));
        }
        commentEditText = findViewById(R.id.comment_etext);

        lastDataEditText = findViewById(R.id.year_block);
        lastDataEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today rather than on the stored date. The month is
                // reduced by one because DatePickerDialog expects a zero-based month.
                long lastExecuteDateLong = Utils.getCurrentTimeStamp();
                lastToDatePickerDialog = new DatePickerDialog(RegulationActivity.this, R.style.DatePickerDialogTheme, new DateSetListener(),
                        Utils.getPartOfDateFromTimestampByKey(lastExecuteDateLong, "year"),
                        Utils.getPartOfDateFromTimestampByKey(lastExecuteDateLong, "month") - 1,
                        Utils.getPartOfDateFromTimestampByKey(lastExecuteDateLong, "day"));
                // Future dates cannot be picked for a last execution.
                Utils.setDatePickerDialogCurrentDayAsMaxDate(lastToDatePickerDialog);
                lastToDatePickerDialog.show();
            }
        });

        lastExecuteRunEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Moves the cursor to the end of the prefilled value on focus, so typing
                    // appends rather than inserts at the start.
                    lastExecuteRunEditText.setSelection(lastExecuteRunEditText.getText().toString().length());
                }
            }
        });

        afterMileageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    afterMileageEditText.setSelection(afterMileageEditText.getText().length());
                }
            }
        });

        expandViewButton = findViewById(R.id.button_expand);
        expandLayout = findViewById(R.id.action_car_activity_expand_spinners_layout);
        // Toggles the option layout and flips the arrow icon to match its visibility.
        expandViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandLayout.getVisibility() != View.VISIBLE) {
                    expandLayout.setVisibility(View.VISIBLE);
                    ((TextView) expandViewButton).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mat_arrow_up, 0);
                } else {
                    expandLayout.setVisibility(View.GONE);
                    ((TextView) expandViewButton).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mat_arrow_down, 0);
                }
            }
        });
        // A new regulation must have its option chosen, so the layout is shown permanently and the
        // toggle button hidden.
        if (currentMode == CREATE_MODE) {
            expandViewButton.setVisibility(View.GONE);
            expandLayout.setVisibility(View.VISIBLE);
        }

        periodEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeriodPickerDialog periodPickerDialog = new PeriodPickerDialog();
                Bundle bundle = new Bundle();
                // The dialog takes zero-based values. For example, a stored frequency "3" of type
                // 2 is passed as 2 and 1, and onClick converts the result back.
                bundle.putInt("frequency_date", Integer.parseInt(DNRegulation.getFrequencyDate()) - 1);
                bundle.putInt("frequency_date_type", DNRegulation.getFrequencyDateType() - 1);
                periodPickerDialog.setArguments(bundle);
                periodPickerDialog.show(getSupportFragmentManager(),"");
            }
        });


        nodesOptionEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ListDialog(RegulationActivity.this, serverNodesStrings, R.string.select_category, new ListDialog.OnItemClicked() {
                    @Override
                    public void onItemClicked(int position) {
                        currentNode = DNRepairNodes.get(position);
                        nodesOptionEditText.setText(currentNode.getNode());
                        ((TextView) expandViewButton).setText(nodesOptionEditText.getText());
                        // Choosing "other" (id 0) sets action type 3 and defaults the detail to
                        // the first event type. Any real node sets action type 1 and loads that
                        // node's repair details, selecting the first.
                        if (currentNode.getId() == 0) {
                            DNRegulation.setActionTypeId(3);
                            setDetailsOptionsForOther();
                        } else {
                            DNRegulation.setActionTypeId(1);
                            setDetailsOptionsByNodeId(currentNode.getId());
                        }
                    }
                }).show();
            }
        });

        detailsOptionsEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second picker lists repair details for action type 1 and event types
                // otherwise. Either choice writes its id and name into the regulation and the
                // toggle label.
                if (DNRegulation.getActionTypeId() == 1) {
                    new ListDialog(RegulationActivity.this, detailsStrings, R.string.no_select_detail, new ListDialog.OnItemClicked() {
                        @Override
                        public void onItemClicked(int position) {
                            detailsOptionsEditText.setText(detailsStrings.get(position));
                            currentRepairDetail = details.get(position);
                            DNRegulation.setOptionId(currentRepairDetail.getId());
                            DNRegulation.setOptionTitle(currentRepairDetail.getName());
                            ((TextView) expandViewButton).setText(currentRepairDetail.getName());
                        }
                    }).show();
                } else {
                    new ListDialog(RegulationActivity.this, eventTypesStrings, R.string.no_select_detail, new ListDialog.OnItemClicked() {
                        @Override
                        public void onItemClicked(int position) {
                            detailsOptionsEditText.setText(eventTypesStrings.get(position));
                            DNEventType = DNEventTypes.get(position);
                            DNRegulation.setOptionId(DNEventType.getId());
                            DNRegulation.setOptionTitle(DNEventType.getName());
                            ((TextView) expandViewButton).setText(DNEventType.getName());
                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Fills the form either with defaults (create) or from the stored regulation, converting km to
     * the displayed units (edit).
     */
    private void fillFields() {
        if (currentMode == CREATE_MODE) {
            // The create defaults are today's date, the forecast run, 100 as the interval run,
            // action type 1, and the first node with its first detail. That node must have at
            // least one detail, since details.get(0) is read.
            lastExecutionDate = Utils.getCurrentTimeStamp();
            lastDataEditText.setText(Utils.getDateFromTimestamp(lastExecutionDate));
            lastExecuteRunEditText.setText("" + currentRun);
            lastExecuteRunEditText.setSelection(lastExecuteRunEditText.getText().length());
            afterMileageEditText.setText("100");
            DNRegulation.setActionTypeId(1);
            periodEditText.setText("1 " + getResources().getStringArray(R.array.period_date_types)[0]);
            // This only loads the detail list. The name list and the selection are built in the
            // lines that follow.
            setDetailsOptionSpinnerByNodeId(DNRepairNodes.get(0).getId());
            detailsStrings = new ArrayList<>();
            for (DNRepairDetail repairDetail : details) {
                detailsStrings.add(repairDetail.getName());
            }
            nodesOptionEditText.setText(serverNodesStrings.get(0));
            detailsOptionsEditText.setText(detailsStrings.get(0));
            currentNode = DNRepairNodes.get(0);
            // The option id and title are not written to the regulation here. fillCarAction takes
            // them from currentRepairDetail at save time.
            currentRepairDetail = details.get(0);
        } else {
            // Resolves currentNode and either currentRepairDetail or DNEventType from the stored
            // option, which the text setters just below read.
            setOptionsAndDetails();
            nodesOptionEditText.setText(currentNode.getNode());
            if (DNRegulation.getActionTypeId() == 1) {
                detailsOptionsEditText.setText(currentRepairDetail.getName());
            } else {
                detailsOptionsEditText.setText(DNEventType.getName());
            }

            lastExecutionDate = DNRegulation.getPrevExecutionDate();
            lastExecutionRun = DNRegulation.getPrevExecutionRun();
            if (ODOMETER_TYPE == 2) {
                // The stored run is in km. For a miles car it is divided by MILE_VS_KM and rounded
                // to the nearest whole mile.
                lastExecutionRun = (int) Math.round(lastExecutionRun / Constants.MILE_VS_KM);
            }
            lastExecuteRunEditText.setText("" + lastExecutionRun);
            lastExecuteRunEditText.setSelection(lastExecuteRunEditText.getText().length());

            // The stored date is shown only if it is positive and the remind status is non-zero.
            // Otherwise today's date and the car's current run, converted for miles, are used
            // instead.
            if (DNRegulation.getPrevExecutionDate() > 0 && DNRegulation.getRemindStatus() != 0) {
                lastDataEditText.setText(Utils.getDateFromTimestamp(DNRegulation.getPrevExecutionDate()));
            } else {
                lastDataEditText.setText(Utils.getDateFromTimestamp(Utils.getCurrentTimeStamp()));
                String lastRun;
                if (mDNCar.getOdometerType() == 1) {
                    lastRun = String.valueOf(mDNCar.getCarRun());
                } else {
                    // The run is rounded to two decimals by Utils.round and then truncated to an
                    // int by the cast.
                    lastRun = String.valueOf((int) Utils.round(mDNCar.getCarRun() / Constants.MILE_VS_KM, 2));
                }
                lastExecuteRunEditText.setText(lastRun);
                lastExecutionDate = Utils.getCurrentTimeStamp();
            }

            // frequencyOn 1 means by run only, 2 by date only, and any other value (0 is what
            // fillCarAction writes) means both.
            if (DNRegulation.getFrequencyOn() == 1) {
                checkBoxRun.setChecked(true);
                checkBoxDate.setChecked(false);
            } else if (DNRegulation.getFrequencyOn() == 2) {
                checkBoxRun.setChecked(false);
                checkBoxDate.setChecked(true);
            } else {
                checkBoxRun.setChecked(true);
                checkBoxDate.setChecked(true);
            }
            // The stored period is shown only when the date applies. An out-of-range type index
            // falls back to the first label through the ignored exception.
            if (DNRegulation.getFrequencyOn() == 2 || DNRegulation.getFrequencyOn() == 0) {
                String period = getResources().getStringArray(R.array.period_date_types)[0];
                try{
                    period = getResources().getStringArray(R.array.period_date_types)[ DNRegulation.getFrequencyDateType() - 1];
                }catch (Exception ignored){

                }
                periodEditText.setText( DNRegulation.getFrequencyDate() + " " + period);
            } else {
                periodEditText.setText("1 " + getResources().getStringArray(R.array.period_date_types)[0]);
            }
            // The interval run is stored in km and converted to miles for display, rounded like
            // the last run.
            int frequencyRun = DNRegulation.getFrequencyRun();
            if (ODOMETER_TYPE == 2) {
                try{
                    frequencyRun = (int) Math.round(frequencyRun / Constants.MILE_VS_KM);
                }catch (Exception e){

                }
            }
            afterMileageEditText.setText("" + frequencyRun);
            commentEditText.setText(DNRegulation.getComment());
        }
        ((TextView) expandViewButton).setText(DNRegulation.getOptionTitle());
    }

    /**
     * Only reloads the detail list for the node, without touching the names, the selection or the
     * text field.
     */
    private void setDetailsOptionSpinnerByNodeId(int id) {
        details = mDatabaseManager.getRepairDetailsByNodeId(id);
    }

    /**
     * Loads a node's details and selects the first one. The node must have at least one detail,
     * and detailsStrings is rebuilt to stay parallel to details.
     */
    private void setDetailsOptionsByNodeId(Integer nodeId) {
        details = mDatabaseManager.getRepairDetailsByNodeId(nodeId);
        currentRepairDetail = details.get(0);
        detailsOptionsEditText.setText(currentRepairDetail.getName());
        detailsStrings = new ArrayList<>();
        for (DNRepairDetail repairDetail : details) {
            detailsStrings.add(repairDetail.getName());
        }
    }

    /**
     * Defaults an "other" regulation to the first event type and writes its id and title into the
     * regulation right away.
     */
    private void setDetailsOptionsForOther() {
        detailsOptionsEditText.setText(eventTypesStrings.get(0));
        DNEventType = DNEventTypes.get(0);
        DNRegulation.setOptionTitle(DNEventType.getName());
        DNRegulation.setOptionId(DNEventType.getId());
    }

    /**
     * For action type 1 the stored detail's node id finds the matching node, whose details are
     * then reloaded. For other types the node is the trailing "other" entry added in initFields.
     */
    private void setOptionsAndDetails() {
        if (DNRegulation.getActionTypeId() == 1) {
            currentRepairDetail = mDatabaseManager.getRepairDetailByDetailId(DNRegulation.getOptionId());
            for (DNRepairNode node : DNRepairNodes) {
                if (node.getId().intValue() == currentRepairDetail.getNodeId()) {
                    currentNode = node;
                    details = mDatabaseManager.getRepairDetailsByNodeId(currentNode.getId());
                    detailsStrings = new ArrayList<>();
                    for (DNRepairDetail repairDetail : details) {
                        detailsStrings.add(repairDetail.getName());
                    }
                    return;
                }
            }
        } else {
            currentNode = DNRepairNodes.get(DNRepairNodes.size() - 1);
            DNEventType = mDatabaseManager.getEventTypeById(DNRegulation.getOptionId());
        }
    }

    /**
     * Checks run in order and the first failure shows its message and returns false. The order is:
     * date, last run, at least one checkbox, the interval run, parsing the last run, duplicate,
     * and odometer range.
     */
    private boolean isFillCorrect() {
        if (lastExecutionDate == 0&&checkBoxDate.isChecked()) {
            Toast.makeText(this, R.string.alert_no_date_of_last_execution , Toast.LENGTH_SHORT).show();
            return false;
        }
        // An empty or non-numeric run parses to 0 here. That counts as missing only when the
        // reminder is by run.
        int run = 0;
        try {
            run = Integer.valueOf(lastExecuteRunEditText.getText().toString());
        } catch (Exception ignored){
        }
        if (run == 0&&checkBoxRun.isChecked()) {
            lastExecuteRunEditText.setError(getString(R.string.required_field));
            return false;
        }

        if (!checkBoxDate.isChecked() && !checkBoxRun.isChecked()) {
            Toast.makeText(this, R.string.alert_no_set_remind_on, Toast.LENGTH_SHORT).show();
            return false;
        }

        // When the reminder is by run, an interval of 0 is rejected with its own message. Text
        // that fails to parse gets a format error if non-empty, or the short required message if
        // empty.
        if(checkBoxRun.isChecked()) {
            try {
                int remindRun = Integer.parseInt(afterMileageEditText.getText().toString());
                if (remindRun == 0) {
                    Toast.makeText(this, R.string.alert_set_mileage_for_next_to, Toast.LENGTH_SHORT).show();
                    afterMileageEditText.setError("");
                    return false;
                }
            } catch (Exception e) {
                if (afterMileageEditText.getText().toString().length() > 0) {
                    Toast.makeText(this, R.string.alert_error_mileage_format, Toast.LENGTH_SHORT).show();
                    afterMileageEditText.setError("");
                } else {
                    afterMileageEditText.setError(getString(R.string.required_field_short));
                }
                return false;
            }

            try {
                // Stores the typed run, still in display units, for later use.
                lastExecutionRun = Integer.parseInt(lastExecuteRunEditText.getText().toString());
            } catch (Exception e) {
                lastExecuteRunEditText.setError("");
                Toast.makeText(this, R.string.alert_error_mileage_format, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // A regulation for the same option, action type and car blocks saving unless it is this
        // very record (same local id), so editing without changing the option is allowed.
        DNRegulation existRegulation = mDatabaseManager.getRegulationByOptionAndActionTypeId(DNRegulation.getOptionId(), DNRegulation.getActionTypeId(), DNRegulation.getCarId());
        if (existRegulation != null && existRegulation.getLocalId()!=(DNRegulation.getLocalId())) {
            Toast.makeText(this, R.string.alert_car_action_exist, Toast.LENGTH_SHORT).show();
            return false;
        }

        // A false result means the typed run is above the car's forecast run. The user is asked to
        // confirm. On OK the remaining save steps run straight from the dialog, without the second
        // updateRunForCar call that actionSaveTO makes.
        if (!updateRunForCar()) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegulationActivity.this, R.style.MyDialogTheme);
            alertDialogBuilder.setTitle(R.string.attention)
                    .setMessage(getString(R.string.alert_ask_about_run) + " " + lastExecuteRunEditText.getText().toString() + " " + odometerTypeUnitName + getString(R.string.alert_ask_about_run_2))
                    .setCancelable(false)
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            fillCarAction();
                            setReminder();
                            trySaveTO();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Returns false even though the dialog may still save, so actionSaveTO does not save a
            // second time.
            return false;
        }
        return true;
    }

    /**
     * Copies the form into the regulation. It must run before setReminder, which reads the
     * frequency, runs, date and comment from it.
     */
    private void fillCarAction() {
        DNRegulation.setCarId(mDNCar.getCarId());
        if (DNRegulation.getActionTypeId() == 1) {
            DNRegulation.setOptionId(currentRepairDetail.getId());
            DNRegulation.setOptionTitle(currentRepairDetail.getName());
        } else {
            DNRegulation.setOptionId(DNEventType.getId());
            DNRegulation.setOptionTitle(DNEventType.getName());
        }
        DNRegulation.setPrevExecutionDate(lastExecutionDate);

        // The car's run is the fallback when the field does not parse. A typed miles value is
        // multiplied by MILE_VS_KM so that km are stored.
        int prevExecutionRun = mDNCar.getCarRun();
        try {
            prevExecutionRun = Integer.valueOf(lastExecuteRunEditText.getText().toString());
            if (ODOMETER_TYPE == 2) {
                prevExecutionRun = (int) Math.round((prevExecutionRun) * Constants.MILE_VS_KM);
            }
        } catch (Exception e) {

        }
        DNRegulation.setPrevExecutionRun(prevExecutionRun);

        // Date only gives 2, run only gives 1, and both give 0; neither is possible here because
        // isFillCorrect rejects it.
        if (checkBoxDate.isChecked() && !checkBoxRun.isChecked()) {
            DNRegulation.setFrequencyOn(2);
        } else if (!checkBoxDate.isChecked() && checkBoxRun.isChecked()) {
            DNRegulation.setFrequencyOn(1);
        } else {
            DNRegulation.setFrequencyOn(0);
        }
        int frequencyRun = 0;
        try {
            frequencyRun = Integer.parseInt(afterMileageEditText.getText().toString());
        } catch (Exception e) {}
        DNRegulation.setFrequencyRun(frequencyRun);
        if (ODOMETER_TYPE == 2) {
            DNRegulation.setFrequencyRun((int) Math.round((DNRegulation.getFrequencyRun()) * Constants.MILE_VS_KM));
        }
        DNRegulation.setComment(commentEditText.getText().toString());
        DNRegulation.setMethod(1);
        DNRegulation.setStatus(2);
        DNRegulation.setRemindStatus(1);
        // The updated-at time is now plus the stored "shift" property, or plus 1 if the property
        // is missing or non-numeric.
        int shift = 1;
        try {
            shift = Integer.parseInt(mDatabaseManager.getProperty("shift"));
        } catch (Exception e) {
        }
        DNRegulation.setUpdatedAt(Utils.getCurrentTimeStamp() + shift);
    }

    /**
     * Builds or updates the reminder from the filled regulation: its method, remind-on type,
     * title, date, run and timestamps.
     */
    private void setReminder() {
        if (currentMode == CREATE_MODE) {
            reminder = new DNReminder();
            reminder.setCarId(mDNCar.getCarId());
            reminder.setUserId(mDNCar.getUserId());
            reminder.setMethod(1);
            reminder.setCreatedAt(Utils.getCurrentTimeStamp());
        } else {
            if (reminder == null) {
                reminder = new DNReminder();
                reminder.setCarId(mDNCar.getCarId());
                reminder.setMethod(1);
                reminder.setCreatedAt(Utils.getCurrentTimeStamp());
                reminder.setUserId(mDNCar.getUserId());
            } else {
                // An existing reminder that already has a server id gets method 2; one known only
                // locally keeps method 1.
                if (reminder.getReminderId() != 0) {
                    reminder.setMethod(2);
                } else {
                    reminder.setMethod(1);
                }
            }
        }
        // The remind-on codes differ from the regulation's: frequencyOn 1 (run) gives 2,
        // frequencyOn 2 (date) gives 1, and both gives 3.
        if (DNRegulation.getFrequencyOn() == 1) {
            reminder.setRemindOn(2);
        } else if (DNRegulation.getFrequencyOn() == 2) {
            reminder.setRemindOn(1);
        } else {
            reminder.setRemindOn(3);
        }

        reminder.setReminderTitle(DNRegulation.getOptionTitle());
        // The date is the last execution plus the count times the seconds in one period of the
        // chosen type. For example, frequency "3" gives 3 × getTimestampForPeriodByType(type)
        // added to lastExecutionDate.
        long remindTimeStamp = lastExecutionDate + (Integer.parseInt(DNRegulation.getFrequencyDate()) * Utils.getTimestampForPeriodByType(DNRegulation.getFrequencyDateType()));

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(remindTimeStamp);
        Date date = new Date();
        // The seconds value becomes milliseconds through Date, the hour is set to 12 and the
        // minute to 0 in GMT, and the result is stored back in seconds.
        date.setTime(remindTimeStamp * 1000);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);

        reminder.setRemindDate(calendar.getTimeInMillis() / 1000);
        // Both operands are in km, so the remind run is in km too.
        reminder.setRemindRun(DNRegulation.getPrevExecutionRun() + DNRegulation.getFrequencyRun());

        // The assumed daily run comes from the per-car property "day_run" + car id, and is 10 if
        // that property is missing or non-numeric.
        int runToDay = 10;

        try {
            runToDay = Integer.parseInt(mDatabaseManager.getProperty("day_run" + mDNCar.getCarId()));
        } catch (Exception e) {
        }

        // For run-only reminders the date is estimated from daily mileage. For example, a prev run
        // of 50000, a frequency of 10000, a currentRun of 55000 and 50 per day give a diff of
        // 5000, so 100 days after the last execution date. Integer division truncates, and a day
        // run of 0 throws, is caught, and leaves days at 0.
        if (reminder.getRemindOn() == 2) {
            int allSetRun = DNRegulation.getFrequencyRun() + DNRegulation.getPrevExecutionRun();
            int diff = allSetRun - currentRun;
            int days = 0;
            try {
                days = (diff) / runToDay;
            } catch (Exception e) {

            }

            long allDayRemind = DNRegulation.getPrevExecutionDate() + (days * 86400);
            reminder.setRemindDate(allDayRemind);
        }

        reminder.setUserId(mDNCar.getUserId());

        // This shift defaults to 0, not to the 1 that fillCarAction uses.
        int shift = 0;
        try {
            shift = Integer.parseInt(mDatabaseManager.getProperty("shift"));
        } catch (Exception e) {

        }
        // New reminders (method 1) get a created time; reminders already on the server get an
        // updated time.
        if (reminder.getMethod() == 1) {
            reminder.setCreatedAt(Utils.getCurrentTimeStamp() + shift);
        } else {
            reminder.setUpdatedAt(Utils.getCurrentTimeStamp() + shift);
        }
        reminder.setReminderComment(DNRegulation.getComment());
    }

    /**
     * Sends a new regulation to the server while a wait dialog is shown. Success or failure both
     * end in a local insert.
     */
    private void createNewTO() {
        startWaitDialog(RegulationActivity.this);

        NetworkManager.getInstance().createRegulation(DNRegulation.toJson(), mDNCar.getCarId(), new NetworkHandler() {
            @Override
            public void onSuccess(int responseCode, final JSONObject responseJSON) {
                stopWaitDialog();
                try {
                    // The server supplies the regulation id, the normalized frequency and the
                    // update time. Method 0 is then set on both records.
                    DNRegulation.setRegulationId(responseJSON.getInt("regulation_id"));
                    DNRegulation.setFrequencyDate(responseJSON.getString("frequency_date"));
                    DNRegulation.setUpdatedAt(responseJSON.getLong("updated_at"));
                    reminder.setReminderId(responseJSON.getInt("reminder_id"));
                    reminder.setMethod(0);
                    DNRegulation.setMethod(0);
                    // The reminder is inserted first so that its local id can be stored on the
                    // regulation before the regulation itself is inserted.
                    DNRegulation.setLocalReminderId(mDatabaseManager.addReminder(reminder));
                    mDatabaseManager.addRegulation(DNRegulation);
                    mDNCar.updateCarRunAfterUpdates(mDatabaseManager);
                    finish();
                } catch (JSONException e) {
                    try{
                        // A response containing "errors" is treated as an existing duplicate: only
                        // a toast is shown and the screen stays open. Any other malformed response
                        // falls through to onError and is saved locally.
                        if (responseJSON.toString().contains("errors")){
                            Toast.makeText(RegulationActivity.this, R.string.alert_car_action_exist, Toast.LENGTH_SHORT).show();
                        }else {
                            e.printStackTrace();
                            onError(-1, "");
                        }
                    }catch (Exception ex){
                        onError(-1, "");
                    }
                }

            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure both records are stored with method 1 and a toast says the reminder
                // was saved offline.
                stopWaitDialog();
                reminder.setMethod(1);
                DNRegulation.setMethod(1)  ;
                DNRegulation.setLocalReminderId(mDatabaseManager.addReminder(reminder));
                mDatabaseManager.addRegulation(DNRegulation);
                mDNCar.updateCarRunAfterUpdates(mDatabaseManager);
                Toast.makeText(RegulationActivity.this, R.string.reminder_saved_offline, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    /**
     * Used when the regulation already has a server id. Offline, or on error, the change is stored
     * locally with method 2.
     */
    private void tryUpdateSyncTO() {
        if (Utils.isOnline(this)) {
            startWaitDialog(RegulationActivity.this);
            NetworkManager.getInstance().updateRegulation(DNRegulation.toJson(), mDNCar.getCarId(),
                    DNRegulation.getRegulationId(), new NetworkHandler() {
                        @Override
                        public void onSuccess(int responseCode, final JSONObject responseJSON) {
                            try {
                                // Option, title, frequency and update time are overwritten with
                                // the server's values. A reminder_id of 0 leaves the existing id
                                // alone.
                                DNRegulation.setOptionId(responseJSON.getInt("option_id"));
                                DNRegulation.setOptionTitle(responseJSON.getString("option_title"));
                                DNRegulation.setUpdatedAt(responseJSON.getLong("updated_at"));
                                DNRegulation.setFrequencyDate(String.valueOf(responseJSON.getInt("frequency_date")));
                                DNRegulation.setFrequencyRun(responseJSON.getInt("frequency_run"));
                                if(responseJSON.getInt("reminder_id")!=0) {
                                    DNRegulation.setReminderId(responseJSON.getInt("reminder_id"));
                                }
                                // A local id of 0 means the reminder was just built by setReminder
                                // and has no row yet, so it is inserted and linked. Otherwise the
                                // existing row is updated as synced.
                                if (reminder.getLocalId() == 0) {
                                    if(responseJSON.getInt("reminder_id")!=0) {
                                        reminder.setReminderId(responseJSON.getInt("reminder_id"));
                                        reminder.setMethod(0);
                                        // Integer.valueOf on a missing "shift" property throws.
                                        // That lands in the generic catch below, which reports to
                                        // Crashlytics and finishes.
                                        reminder.setUpdatedAt(Utils.getCurrentTimeStamp() + Integer.valueOf(mDatabaseManager.getProperty("shift")) + 5);
                                    }
                                    DNRegulation.setLocalReminderId(mDatabaseManager.addReminder(reminder));
                                }else{
                                    reminder.setMethod(0);
                                    mDatabaseManager.updateReminder(reminder);
                                }
                                DNRegulation.setMethod(0);
                                mDatabaseManager.updateRegulation(DNRegulation);
                                mDNCar.updateCarRunAfterUpdates(mDatabaseManager);
                            } catch (JSONException e) {
                                // Bad JSON is handled as a network error, so the edit is saved
                                // locally with method 2.
                                e.printStackTrace();
                                onError(-1, "");
                            } catch (Exception e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                                finish();
                            }
                            // These run after either catch as well, so finish may be reached more
                            // than once.
                            stopWaitDialog();
                            finish();
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            saveUpdatedTOOffline(true);
                            stopWaitDialog();
                            finish();
                        }
                    });
        } else {
            saveUpdatedTOOffline(true);
            finish();
        }

    }

    /**
     * Used when the regulation exists only locally (server id 0), so it is created on the server,
     * and its rows are then updated by local id.
     */
    private void tryUpdateNoSyncTO() {
        if (Utils.isOnline(this)) {
            startWaitDialog(RegulationActivity.this);
            NetworkManager.getInstance().createRegulation(DNRegulation.toJson(), mDNCar.getCarId(), new NetworkHandler() {
                @Override
                public void onSuccess(int responseCode, final JSONObject responseJSON) {
                    stopWaitDialog();
                    try {
                        DNRegulation.setRegulationId(responseJSON.getInt("regulation_id"));
                        DNRegulation.setFrequencyDate(responseJSON.getString("frequency_date"));
                        DNRegulation.setUpdatedAt(responseJSON.getLong("updated_at"));
                        reminder.setReminderId(responseJSON.getInt("reminder_id"));
                        DNRegulation.setReminderId(reminder.getReminderId());
                        DNRegulation.setMethod(0);
                        mDatabaseManager.updateRegulationByLocalId(DNRegulation);
                        // A reminder with method 1 is marked synced and updated by local id if it
                        // has a row, or inserted if it has none. Other reminders are updated by
                        // local id.
                        if (reminder.getMethod() == 1) {
                            reminder.setMethod(0);
                            if(reminder.getLocalId() > 0){
                                mDatabaseManager.updateReminderByLocalId(reminder);
                            }else{
                                mDatabaseManager.addReminder(reminder);
                            }
                            reminder.setUpdatedAt(Utils.getCurrentTimeStamp() + Integer.valueOf(mDatabaseManager.getProperty("shift"))+ 5);
                        }else{
                            reminder.setMethod(0);
                            mDatabaseManager.updateReminderByLocalId(reminder);
                        }
                        mDNCar.updateCarRunAfterUpdates(mDatabaseManager);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onError(-1, "");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    // On failure the edit stays local with method 1, matching a record that was
                    // never created on the server.
                    saveUpdatedTOOffline(false);
                    stopWaitDialog();
                    finish();
                }
            });
        } else {
            saveUpdatedTOOffline(false);
            finish();
        }
    }

    /**
     * true is for records already on the server (method 2, updated through the server-keyed
     * calls). false is for local-only records (method 1, updated by local id).
     */
    private void saveUpdatedTOOffline(boolean isCreated) {
        if (isCreated) {
            DNRegulation.setMethod(2);
            reminder.setMethod(2);
            mDatabaseManager.updateRegulation(DNRegulation);
            mDatabaseManager.updateReminder(reminder);
        } else {
            DNRegulation.setMethod(1);
            reminder.setMethod(1);
            mDatabaseManager.updateRegulationByLocalId(DNRegulation);
            mDatabaseManager.updateReminderByLocalId(reminder);
        }
        mDNCar.updateCarRunAfterUpdates(mDatabaseManager);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating so repeated calls do not add duplicate items.
        menu.clear();
        getMenuInflater().inflate(R.menu.car_action_menu, menu);
        try {
            // The first item of car_action_menu is taken to be the delete item, which is hidden in
            // create mode.
            deleteBucket = menu.getItem(0);
        } catch (Exception e) {

        }
        if (deleteBucket != null && currentMode == CREATE_MODE) {
            deleteBucket.setVisible(false);
        }
        return true;
    }

    /**
     * Compares the typed run, as entered, with the car's run and forecast. A value at or below the
     * car run returns true with no change. A value above it but at most the forecast updates the
     * car and returns true. A higher value returns false. For example, with a car run of 40000 and
     * a forecast of 41000, 40500 updates the car and 42000 returns false.
     */
    private boolean updateRunForCar() {
        int forecastRun = mDNCar.getForecastRun(this);
        int carRun = mDNCar.getCarRun();
        int prevExecutionRun = 0;
        try {
            prevExecutionRun = Integer.parseInt(lastExecuteRunEditText.getText().toString());
        } catch (Exception e) {

        }
        if (prevExecutionRun > carRun) {
            if (prevExecutionRun > carRun && prevExecutionRun <= forecastRun) {
                mDNCar.updateCarRun(mDatabaseManager, prevExecutionRun);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * A new regulation goes to the server when online and is stored locally otherwise. Edits are
     * routed by updateTO.
     */
    private void trySaveTO() {
        if(currentMode==CREATE_MODE){
            if (Utils.isOnline(this)) {
                createNewTO();
            } else {
                createNewTOOffline();
            }
        }else{
            updateTO();
        }

        // Runs right after dispatching the save, before any network result arrives.
        AppRaterEngine.onSyncEntityUpdate(this);
    }

    private void actionSaveTO() {
        try{
            // Hides the soft keyboard before validating so that toasts and dialogs are not
            // covered.
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }catch (Exception e){

        }
        // Called again after validation, this time with the confirmed run. A false return is
        // ignored here.
        if (isFillCorrect()) {
            fillCarAction();
            setReminder();
            updateRunForCar();
            trySaveTO();
        }
    }

    private void actionDelete() {
        // Deleting is offered only for stored regulations; in create mode the menu item is hidden
        // and this does nothing.
        if (currentMode == EDIT_MODE) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(RegulationActivity.this, R.style.MyDialogTheme);
            alertDialogBuilder.setTitle(R.string.attention)
                    .setMessage(R.string.alert_car_action_delete)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            tryDeleteTo();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_delete:
                actionDelete();
                return true;
            case R.id.action_save:
                actionSaveTO();
                return true;
            case android.R.id.home: {
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A server id of 0 means the regulation was never synced, so it must be created rather than
     * updated on the server.
     */
    private void updateTO() {
        if(DNRegulation.getRegulationId()!=0){
            tryUpdateSyncTO();
        }else{
            tryUpdateNoSyncTO();
        }
    }

    /**
     * Deletes on the server and then removes the local rows. Offline, or on error, the rows are
     * flagged with method 3 instead.
     */
    private void tryDeleteTo() {
        if (Utils.isOnline(this)) {
            startWaitDialog(RegulationActivity.this);
            NetworkManager.getInstance().deleteRegulation(DNRegulation.getCarId(), DNRegulation.getRegulationId(), new NetworkHandler() {
                @Override
                public void onSuccess(int responseCode, final JSONObject responseJSON) {
                    mDatabaseManager.deleteRegulation(DNRegulation);
                    if(reminder!=null) {
                        mDatabaseManager.deleteReminder(reminder);
                    }
                    stopWaitDialog();
                    finish();
                }

                @Override
                public void onError(int errorCode, String message) {
                    offlineDeleteCarAction();
                    stopWaitDialog();
                    finish();
                }
            });
        } else {
            offlineDeleteCarAction();
            finish();
        }
    }

    private void offlineDeleteCarAction() {
        // Both rows are kept with method 3 rather than being removed; the reminder is skipped when
        // none was found.
        DNRegulation.setMethod(3);
        if(reminder!=null) {
            reminder.setMethod(3);
            mDatabaseManager.updateReminder(reminder);
        }
        mDatabaseManager.updateRegulation(DNRegulation);
    }

    /**
     * Any regulation with the same option, action type and car blocks this insert, with no
     * local-id exception, and the screen stays open.
     */
    private void createNewTOOffline() {
        DNRegulation existRegulation = mDatabaseManager.getRegulationByOptionAndActionTypeId(DNRegulation.getOptionId(), DNRegulation.getActionTypeId(), DNRegulation.getCarId());
        if (existRegulation != null) {
            Toast.makeText(this, R.string.alert_car_action_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        DNRegulation.setCreatedAt(Utils.getCurrentTimeStamp());
        reminder.setCreatedAt(Utils.getCurrentTimeStamp());
        // The reminder is inserted first so that its local id can be linked on the regulation. The
        // car's run is not refreshed on this path.
        DNRegulation.setLocalReminderId(mDatabaseManager.addReminder(reminder));
        mDatabaseManager.addRegulation(DNRegulation);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the native ad resources held by NativeAdsUtils before the activity is
        // destroyed.
        if (mAdUtil != null) {
            mAdUtil.onDestroy();
        }
        super.onDestroy();
    }

    private int period = 1;

    @Override
    public void onClick(PeriodPickerDialog.ResponseFromPeriodPickerDialog item) {
        String[] periodDateTypeArray = getResources().getStringArray(R.array.period_date_types);
        // The dialog returns a count and a one-based type. For example, count 6 and type 2 store
        // "6" and 2 and show "6 " followed by the second label.
        DNRegulation.setFrequencyDate(String.valueOf(item.getCount()));
        DNRegulation.setFrequencyDateType(item.getPeriodDateType());
        periodEditText.setText(item.getCount() + " " + periodDateTypeArray[item.getPeriodDateType()-1]);
    }

    /**
     * Receives the picked last-execution date from the picker opened in initFields.
     */
    class DateSetListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker dpView, int year, int month, int dayOfMonth) {
            // The picker's month is zero-based. It is passed to Utils unchanged for the timestamp
            // and shown as month + 1. The timestamp is also written straight onto the regulation.
            lastExecutionDate = Utils.getTimeStampFromDate(year, month, dayOfMonth);
            DNRegulation.setPrevExecutionDate(lastExecutionDate);
            lastDataEditText.setText(Utils.getDateString(dayOfMonth, (month + 1), year));
        }
    }
}
