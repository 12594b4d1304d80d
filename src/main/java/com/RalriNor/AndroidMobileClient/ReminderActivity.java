/*
 * Creates or edits one car reminder that fires on a calendar date or at an odometer reading.
 * onCreate reads the mode, user and car from the launching intent and, when not creating, loads
 * the stored reminder. initialFields then wires two check boxes that exclude each other and the
 * date picker, and in edit mode fills the form. Saving validates the form, copies it into the
 * shared mReminder through createReminder and passes it to saveReminder; deleting marks the
 * reminder and queues a delete request. Broadcasts about finished queue requests and changed cars
 * update the save spinner, refresh ids from the database, or close the screen.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.AppIntentEventsManager;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.network.iq.IQRequest;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;

public class ReminderActivity extends ToolbarBaseActivity implements View.OnClickListener {

    public static final String REMINDER_EXTRA = "REMINDER_EXTRA";

    /**
     * Reminder being shown; the form, the date listener, save, delete and the queue callbacks all
     * read it, and createReminder changes it in place.
     */
    private DNReminder mReminder;
    /**
     * Car the reminder belongs to, resolved in onCreate; its odometer type picks the hint unit and
     * its run is the lower bound for run reminders.
     */
    private DNCar DNCar;

    /**
     * 1 creates a new reminder and is the default when the extra is missing; any other value loads
     * a stored one, and 2 also fills the form from it.
     */
    private int currentMode;
    private int userId;

    private Calendar calendar;
    private TextView dateForRemindTextView;

    /**
     * Chosen reminder date, taken from the stored reminder on edit and updated by the date picker.
     */
    private long dateForRemindTimestamp = 0;

    private EditText nameOfReminderEditText;
    private CheckBox checkBoxByDate;
    private CheckBox checkBoxByRun;
    private EditText runForRemindEditText;
    private EditText commentForReminder;

    /**
     * Created in onCreate on the UI thread, so runnables posted to it run there and may touch
     * views.
     */
    private Handler h;

    private MenuItem deleteBucket;
    /**
     * Null until onCreateOptionsMenu runs; setRefreshActionButtonState does nothing before then.
     */
    private Menu optionsMenu;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        initToolbar();
        setTitle(getResources().getString(R.string.remind));
        String carName = getIntent().getStringExtra("car_name");
        getSupportActionBar().setSubtitle(carName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        h = new Handler();

        currentMode = getIntent().getIntExtra("open_event_mode",1);
        userId = getIntent().getIntExtra("user_id",0);
        // Zero means the user extra was absent, and the activity refuses to start without an
        // owner.
        if(userId == 0) {
            throw new NullPointerException();
        }

        if (currentMode == 1) {
            mReminder = new DNReminder();

        } else  {

            // Edit mode: the reminder is read from the local database by its local id.
            mReminder = DatabaseManager.getInstance(this).getReminderByLocalId(getIntent().getIntExtra("id",0));
            // If reading the stored date throws, the current time is used instead.
            try{
            dateForRemindTimestamp = mReminder.getRemindDate();
            } catch(Exception e) {
                dateForRemindTimestamp = Utils.getCurrentTimeStamp();
            }

        }

        // Looks the car up by server id and user first, then by local id when that finds nothing.
        int carId = getIntent().getIntExtra("car_id",0);
        DNCar = DatabaseManager.getInstance(getApplicationContext()).getCarByCarId(carId, userId);
        if(DNCar == null) {
            int carLocalId = getIntent().getIntExtra("car_id_local",0);
            DNCar = DatabaseManager.getInstance(getApplicationContext()).getCarByLocalId(carLocalId);
        }
        // Throwing and catching here records a stack trace in Crashlytics. The activity then
        // closes and returns, so initialFields never reads a null car.
        if(DNCar == null) {
            try {
                throw new NullPointerException();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                finish();
                return;
            }
        }
        initialFields();
        // Subscribes to finished queue requests and to car update and delete broadcasts, handled
        // below.
        initAndStartActionsIntentBroadcastReceiver(
                AppIntentEventsManager.getIntentFilter(
                        "finish_iq_request",
                        "car_updated",
                        "car_deleted"
                )
        );

    }




    @Override
    protected void onReceivedAction(Intent intent) {
        super.onReceivedAction(intent);
        try{
            // Only finished queue requests are handled here. Any exception, including a null
            // action or a failure in updateReminderAfterCreate, is printed and swallowed.
            switch (intent.getAction()) {
                case "finish_iq_request":
                    // -1 when the extra is missing. Unless that matches the reminder's local id,
                    // finishRequest then acts only if the reminder has left the queue.
                    int localId = intent.getIntExtra("local_id", -1);
                    finishRequest(localId);

                    break;
            }

        } catch (Exception e) {  e.printStackTrace();  }

    }
    @Override
    protected void onCarUpdated(Intent intent) {
        try {
            // Only an archive of this reminder's car closes the screen; other updates are ignored,
            // as are exceptions.
            int carId = intent.getIntExtra("car_id", -1);
            if (mReminder.getCarId() == carId) {
                boolean isArchived = intent.getBooleanExtra("is_archive", false);
                if (isArchived) {
                    Toast.makeText(this, R.string.car_archivate, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        } catch (Exception e) {
        }
    }
    @Override
    protected void onCarDeleted(Intent intent) {
        try {
            // A delete of any other car is ignored; a matching car id shows a toast and closes the
            // screen.
            int carId = intent.getIntExtra("car_id", -1);
            if (mReminder.getCarId() == carId) {
                Toast.makeText(this, R.string.car_deleted, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception e) {
        }
    }



    /**
     * Must run after DNCar is set, because the run hint reads its odometer type. The form starts
     * as a date reminder for today, and mode 2 then overrides it from mReminder.
     */
    private void initialFields() {

        nameOfReminderEditText = (EditText) findViewById(R.id.reminder_name_edit_text);
        checkBoxByDate = (CheckBox) findViewById(R.id.checkbox_after_date);
        checkBoxByRun = (CheckBox) findViewById(R.id.checkbox_after);
        dateForRemindTextView = (TextView) findViewById(R.id.spinner_event_period_text_view);
        runForRemindEditText = (EditText) findViewById(R.id.after_event_period_edit_text);
        // Odometer type 1 gives a kilometre hint; any other value gives miles.
        if (DNCar.getOdometerType() == 1) {
            runForRemindEditText.setHint(getString(R.string.km));
        } else {
            runForRemindEditText.setHint(getString(R.string.mile));
        }
        commentForReminder  = (EditText) findViewById(R.id.reminder_comment_etext);

        checkBoxByDate.setChecked(true);
        checkBoxByRun.setChecked(false);

        // The two boxes act like radio buttons: checking one clears the other, and unchecking the
        // only checked box checks it again. Example: with run checked, tapping run unchecks it,
        // both are off, so run is checked again.
        checkBoxByRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs before the fix-up below, so it sees the box state right after the tap.
                fillReminderMillage();
                if (checkBoxByRun.isChecked()) {
                    checkBoxByDate.setChecked(false);
                }
                if (!checkBoxByRun.isChecked() && !checkBoxByDate.isChecked()) {
                    checkBoxByRun.setChecked(true);
                }
            }
        });
        checkBoxByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fillReminderMillage();
                if (checkBoxByDate.isChecked()) {
                    checkBoxByRun.setChecked(false);
                }
                if (!checkBoxByRun.isChecked() && !checkBoxByDate.isChecked()) {
                    checkBoxByDate.setChecked(true);
                }
            }
        });

        // Today's date gives the first label and the picker's start for reminders without a stored
        // date.
        calendar = Calendar.getInstance();
        int yearCurrent = calendar.get(Calendar.YEAR);
        int monthCurrent = calendar.get(Calendar.MONTH);
        int dayCurrent = calendar.get(Calendar.DAY_OF_MONTH);

        dateForRemindTextView.setText(Utils.getDateString(dayCurrent, monthCurrent + 1, yearCurrent));
        dateForRemindTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                // A stored date opens the picker on that date; minus one turns the helper's month
                // into the picker's 0-based month.
                if (mReminder.getRemindDate() != 0) {
                    int year2 = Utils.getPartOfDateFromTimestampByKey(mReminder.getRemindDate(), "year");
                    int month2 = Utils.getPartOfDateFromTimestampByKey(mReminder.getRemindDate(), "month");
                    int day2 = Utils.getPartOfDateFromTimestampByKey(mReminder.getRemindDate(), "day");

                    DatePickerDialog dialog = new DatePickerDialog(ReminderActivity.this,
                            R.style.DatePickerDialogTheme,
                            new mDateSetListener(),
                            year2, month2 - 1, day2);
                    try{
                        // The current timestamp is scaled by 1000 to milliseconds, minus one
                        // second, so past days can't be picked. A failure while setting this bound
                        // is ignored.
                        dialog.getDatePicker().setMinDate(Utils.getCurrentTimeStamp() * 1000 - 1000);
                    } catch(Exception e){}
                    try {
                        // Errors while showing the dialog go to Crashlytics instead of crashing.
                        dialog.show();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else {
                    DatePickerDialog dialog2 = new DatePickerDialog(ReminderActivity.this,
                            R.style.DatePickerDialogTheme,
                            new mDateSetListener(),
                            year, month, day);
                    try {
                        dialog2.getDatePicker().setMinDate(Utils.getCurrentTimeStamp() * 1000 - 1000);
                    } catch (Exception e) {
                    }
                    try {
                        dialog2.show();
                    } catch(Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        });

        // remindOn 2 means a run reminder and fills its run; anything else is treated as a date
        // reminder, with the run field set to 0.
        if (currentMode == 2) {
            nameOfReminderEditText.setText(mReminder.getReminderTitle());
            if (mReminder.getRemindOn() == 2) {
                runForRemindEditText.setText(String.valueOf(mReminder.getRemindRun()));
                checkBoxByRun.setChecked(true);
                checkBoxByDate.setChecked(false);
            } else {
                checkBoxByRun.setChecked(false);
                checkBoxByDate.setChecked(true);
                runForRemindEditText.setText(String.valueOf(0));
            }

            String date_string = Utils.dateStringFromTimeStampForReminder(mReminder.getRemindDate());
            dateForRemindTextView.setText(date_string);
            commentForReminder.setText(mReminder.getReminderComment());
        }
    }



    /**
     * Prefills the run field to suit the run box's new state, using the stored run or the current
     * car's run from AppCore.
     */
    private void fillReminderMillage() {
        int userRun = Integer.getInteger(runForRemindEditText.getText().toString(), 0);
        long lastRun = mReminder.getRemindRun();
        long carRun = AppCore.getInstance().getCurrentCar().getCarRun();

        // For date reminders (remindOn 1) the stored run is ignored.
        if (mReminder.getRemindOn() == 1) {
            lastRun = 0;
        }
        // An unchecked run box clears the field. Otherwise a stored run wins over the car's run
        // when the field holds no positive value. Example: stored run 20000 gives 20000, and with
        // no stored run the car's current run is used.
        if (!checkBoxByRun.isChecked()) {
            carRun = 0;
        }
        else if (userRun <= 0 && lastRun > 0) {
            carRun = lastRun;
        }
        String run = String.valueOf(carRun);
        // Zero is shown as an empty field, which leaves the hint visible.
        if(carRun == 0)
            run = "";
        runForRemindEditText.setText(run);
    }

    /**
     * Checks in order and stops at the first failure: a title, then, for run reminders only, a
     * non-empty run that is not below the car's odometer.
     */
    private boolean isFillCorrect() {
        int newRun;
        if (nameOfReminderEditText.getText().length() == 0) {
            nameOfReminderEditText.setError(getString(R.string.required_field));
            return false;
        } else if (checkBoxByRun.isChecked() && TextUtils.isEmpty(runForRemindEditText.getText())) {
            runForRemindEditText.setError(getString(R.string.required_field_short));
            return false;
        } else {
            if (checkBoxByRun.isChecked()) {
                newRun = 0;
                try{
                    // Text that doesn't parse leaves newRun at 0, which fails against any positive
                    // car run.
                    newRun =  Integer.parseInt(runForRemindEditText.getText().toString());
                } catch(Exception e){}
                long carRun = DNCar.getCarRun();
                // Example: car run 15000 with entry 14000 fails, and the toast names 15000; an
                // entry of 15000 passes.
                if (newRun < carRun ) {
                    Toast.makeText(this, getString(R.string.alert_run_must_be_bigger) + " " + DNCar.getCarRun(), Toast.LENGTH_SHORT).show();
                    runForRemindEditText.setError("");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies the form into mReminder. Call it after isFillCorrect, since it parses the run field
     * with no fallback.
     */
    private void createReminder() {
        DatabaseManager DBManager = DatabaseManager.getInstance(this);
        if(currentMode == 1) {
            // New reminders get a local id from the database. The car id prefers the server id and
            // falls back to the local one when the extra is 0.
            mReminder.setLocalId(DBManager.getNextIdForServerReminder());
            int carId = getIntent().getIntExtra("car_id",0);
            if(carId == 0)
                carId = getIntent().getIntExtra("car_id_local", 0);
            mReminder.setCarId(carId);
        }
        mReminder.setReminderTitle(nameOfReminderEditText.getText().toString());
        if (checkBoxByDate.isChecked()) {
            mReminder.setRemindOn(1);
            // A date picked earlier is kept; only a reminder without a date gets the default from
            // Utils.
            if (mReminder.getRemindDate() == 0) {
                mReminder.setRemindDate(Utils.getDateForReminder());
            }
        } else {
            // Run reminders also get the default date, which replaces any date that was picked.
            mReminder.setRemindOn(2);
            mReminder.setRemindRun(Integer.parseInt(runForRemindEditText.getText().toString()));
            mReminder.setRemindDate(Utils.getDateForReminder());
        }
        mReminder.setUserId(userId);
        // Every save clears the finished flag.
        mReminder.setFinished(false);
        mReminder.setReminderComment(commentForReminder.getText().toString());
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.car_action_menu, menu);
        optionsMenu = menu;
        try{
            // The first menu item is treated as delete; it is hidden in create mode, and if it
            // can't be read it is left as it is.
            deleteBucket = menu.getItem(0);
        } catch(Exception e){}
        if(deleteBucket!=null)
            if(currentMode==1) {
                deleteBucket.setVisible(false);
            }
        return true;
    }




    /**
     * While refreshing, the save item's icon is replaced by a progress layout; a null action view
     * restores the icon.
     */
    public void setRefreshActionButtonState(final boolean refreshing) {
        if (optionsMenu != null) {
            final MenuItem refreshItem = optionsMenu.findItem(R.id.action_save);
            if (refreshItem != null) {
                if (refreshing) {
                    refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
                } else {
                    refreshItem.setActionView(null);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Method 1 marks a reminder waiting to be created. If its request is still queued, the
        // save item shows progress after 450 ms; if the menu is still null then, nothing changes.
        if ((mReminder.getMethod() == 1) && isExistReminderInIQueue(mReminder)) {
            Log.e("RefillActivity ", "subscrible to observer");
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRefreshActionButtonState(true);
                }
            }, 450);
        }
    }
    /**
     * Runs only when validation passes; the save item is hidden first, so a second tap can't save
     * again before finish.
     */
    private void actionSave(MenuItem item) {
        closeKeyBoard();
        if (isFillCorrect()) {
            item.setVisible(false);
            createReminder();
            if (currentMode == 1) {
                // New reminders are saved with method 1 and edits with method 2; delete below uses
                // 3.
                mReminder.setMethod(1);
                saveReminder(mReminder, true);
            } else {
                mReminder.setMethod(2);
                // Updated-at is now plus the stored shift plus 5; example: shift "10" gives now +
                // 15. A missing or non-numeric shift leaves 0, with no extra 5.
                int shiftVal = 0;
                try {
                    shiftVal = Integer.valueOf(mDatabaseManager.getProperty("shift")) + 5;
                } catch(Exception e) {}
                mReminder.setUpdatedAt(Utils.getCurrentTimeStamp() + shiftVal);
                saveReminder(mReminder, false);
            }
            finish();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                actionSave(item);
                return true;
            case R.id.action_delete:
                closeKeyBoard();
                tryGetDeleteReminder();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Hides the soft keyboard from the focused view; errors are ignored.
     */
    private void closeKeyBoard() {
        try {
            View view = ReminderActivity.this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch(Exception e) {
        }
    }

    /**
     * Asks for confirmation; setCancelable(false) stops the back key and outside taps from
     * dismissing the dialog.
     */
    private void tryGetDeleteReminder() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ReminderActivity.this, R.style.MyDialogTheme);
        builder
                .setTitle(R.string.alert_delete_event_title)
                .setMessage(R.string.alert_delete_event_message)
                .setIcon(R.drawable.ic_delete_mat).setCancelable(false);
        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Marks the reminder deleted (method 3) in the local database, queues the
                        // server delete by local id, then closes the screen.
                        mReminder.setMethod(3);

                        mDatabaseManager.updateReminder(mReminder);

                        ((RalriNorApp) getApplication()).getIQManager()
                                .addRequest(IQRequest.getReminderDeleteRequest(mReminder.getLocalId()));

                        dialog.cancel();
                        finish();

                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();


    }

    private boolean isChangedReminder() {
        if (!nameOfReminderEditText.getText().toString().equals(mReminder.getReminderTitle()))
            return true;
        if (getCurrentRemindMode() != mReminder.getRemindOn())
            return true;
        if (dateForRemindTimestamp != mReminder.getRemindDate())
            return true;
        if (Integer.parseInt(runForRemindEditText.getText().toString()) != mReminder.getRemindRun())
            return true;
        if (!commentForReminder.getText().toString().equals(mReminder.getReminderComment()))
            return true;
        return false;
    }

    @Override
    public void onClick(View view) {
        // Tapping the comment label reveals the comment editor.
        if (view.getId() == R.id.reminder_comment_tv) {
            findViewById(R.id.reminder_comment_etext).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Turns the picked date into a timestamp. A day before now is rejected with a toast and the
     * reminder stays unchanged; any other day is stored in dateForRemindTimestamp and mReminder,
     * and both mode branches have the same effect. monthOfYear is 0-based, so the label adds one.
     */
    class mDateSetListener implements DatePickerDialog.OnDateSetListener {
        public void onDateSet(DatePicker view, int Year, int monthOfYear, int dayOfMonth) {
                long currentDate = Utils.getTimeStampFromDate(Year, monthOfYear, dayOfMonth);
                if (currentDate < Utils.getCurrentTimeStamp()) {
                    Toast.makeText(ReminderActivity.this, ReminderActivity.this.getString(R.string.alert_date_less_than_current_time), Toast.LENGTH_SHORT).show();
                } else {
                    if (currentMode == 1) {
                        dateForRemindTimestamp = Utils.getDateForReminder(Year, monthOfYear, dayOfMonth);
                        mReminder.setRemindDate(Utils.getDateForReminder(Year, monthOfYear, dayOfMonth));
                    } else {
                        dateForRemindTimestamp =  Utils.getDateForReminder(Year, monthOfYear, dayOfMonth);
                        mReminder.setRemindDate(dateForRemindTimestamp);
                    }
                    dateForRemindTextView.setText(Utils.getDateString(dayOfMonth, monthOfYear + 1, Year));
                }
        }
    }
    /**
     * Maps the check boxes to the remindOn codes: 1 for date, 2 for run.
     */
    private int getCurrentRemindMode() {
        if (checkBoxByDate.isChecked()) {
            return 1;
        } else {
            return 2;
        }
    }


    /**
     * Called for every finished queue request. It stops the spinner and reloads ids when the
     * request was this reminder's, or when this reminder is no longer queued.
     */
    public void finishRequest(int localId) {
        if (localId == mReminder.getLocalId()) {
            setRefreshActionButtonState(false);
            updateReminderAfterCreate();
        } else if (!isExistReminderInIQueue(mReminder)) {
            setRefreshActionButtonState(false);
            updateReminderAfterCreate();
        }
    }

    /**
     * Copies the server reminder id and the sync method from the stored row into mReminder. A
     * missing row throws here, and onReceivedAction swallows the error.
     */
    private void updateReminderAfterCreate() {
        DNReminder reminderFromDB = mDatabaseManager.getReminderByLocalId(mReminder.getLocalId());
        mReminder.setReminderId(reminderFromDB.getReminderId());
        mReminder.setMethod(reminderFromDB.getMethod());
    }
}
