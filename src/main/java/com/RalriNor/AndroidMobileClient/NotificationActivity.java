/*
 * Shows one notification for a car, loaded from the local database or downloaded from the server,
 * and lets the user act on it: open a link, dial a number, open a stock item, log an event,
 * postpone it as a reminder, or delete it. onCreate picks the source, then initNotification fills
 * the header, the message body (plain text or HTML in a WebView bridged with Jockey) and the
 * buttons, all chosen by the notification's type and action type. The fields dnNotification and
 * reminder are shared by every handler. Each of these records carries a numeric method that
 * decides whether it is inserted or updated locally and which server call is made. Network
 * callbacks write to the database and post UI work with runOnUiThread, and most completed actions
 * end by finishing the activity.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.RalriNor.AndroidMobileClient.core.NetworkHandler;
import com.RalriNor.AndroidMobileClient.models.common.DNNotification;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.network.NetworkManager;
import com.RalriNor.AndroidMobileClient.utils.PermissionUtils;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jockeyjs.Jockey;
import com.jockeyjs.JockeyAsyncHandler;
import com.jockeyjs.JockeyImpl;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends ToolbarBaseActivity implements View.OnClickListener{
    /**
     * The notification being shown. A download replaces it with a new object, and every button
     * handler reads it, so it must be set before initNotification runs.
     */
    private DNNotification dnNotification;
    /**
     * Reminder linked to the notification. It stays null until tryGetReminder finds one or
     * createNewReminder builds one, and onDestroy writes it back to the database whenever it is
     * non-null.
     */
    private DNReminder reminder;
    private Jockey jockey;
    private WebView myWebView;
    /**
     * True when opened from a push message; then the server copy is downloaded even if a cached
     * row exists.
     */
    private boolean isFromPush;
    private String carName;
    /**
     * Car context from the intent extras, 0 when absent; passed on to the event screens and
     * required when a new reminder is built.
     */
    private int carId;
    private int userId;
    private TextView okButton, completeButton, laterButton;
    /**
     * Only one of these two headers is visible at a time; initNotificationHeader switches them by
     * notification type.
     */
    private View mStandardHeader, mAssystHeader;
    private TextView mDateAssystTextView, mAssystMessageTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.notification));

        carName = getIntent().getStringExtra("car_name");
        isFromPush = getIntent().getBooleanExtra("is_from_push", false);
        carId = getIntent().getIntExtra("car_id", 0);
        userId = getIntent().getIntExtra("user_id", 0);

        okButton = (TextView) findViewById(R.id.button_ok);
        completeButton = (TextView) findViewById(R.id.button_complete);
        laterButton = (TextView) findViewById(R.id.button_later);
        myWebView =  (WebView)findViewById(R.id.notification_web_view);

        mStandardHeader = findViewById(R.id.standard_header);
        mAssystHeader = findViewById(R.id.assyst_header);
        mStandardHeader.setVisibility(View.VISIBLE);
        mAssystHeader.setVisibility(View.GONE);
        logSMS("onCreate 2 ");
        mDateAssystTextView = (TextView) findViewById(R.id.date_text_assyst);
        mAssystMessageTextView = (TextView) findViewById(R.id.assyst_message);
        // Jockey is configured on the WebView and its handlers registered before any HTML is
        // loaded, so the jockey.js script in the page can reach them.
        jockey = JockeyImpl.getDefault();
        jockey.configure(myWebView);
        setJockeyEvents();

        // A positive server id takes precedence over the local id; the defaults 0 and -1 mean the
        // extra was absent. If neither id is positive, nothing is loaded and the layout keeps its
        // default standard header.
        int notifID = getIntent().getIntExtra("notification_id", 0);
        int localID = getIntent().getIntExtra("local_notification_id", -1);
        if (notifID > 0) {
            dnNotification = mDatabaseManager.getNotificationById(notifID);
            // A cached copy is used directly only when the screen was not opened from a push. A
            // push always downloads, even when a cached row exists, and
            // downloadNotificationInBackground then reuses the cached local id.
            if (dnNotification != null && !isFromPush) {
                updateStatusRead();
                initNotification();
            } else {
                downloadNotificationInBackground(notifID);
            }
        } else if (localID > 0) {
            dnNotification = mDatabaseManager.getNotificationByLocalId(localID);
            if (dnNotification != null) {
                updateStatusRead();
                initNotification();
            } else {
                // A local id with no matching row has no server copy to fall back on, so a
                // NullPointerException is recorded in Crashlytics and the finally block closes the
                // activity.
                try {
                    throw new NullPointerException();
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                } finally {
                    finish();
                }
            }
        }
        logSMS("onCreate 1 ");
    }

    /**
     * Writes diagnostic messages at error level under the NOTIF_ACTIVITY tag.
     */
    private void logSMS(String message) {
        Log.e("NOTIF_ACTIVITY", message);
    }

    private void setJockeyEvents(){
        // Handles the callPhone event sent from the page's JavaScript. The map's "key" entry holds
        // the number, which opens in the dialer as a tel: URI. ACTION_DIAL only prefills the
        // dialer, so both branches start it; without call permission a toast is shown first.
        jockey.on("callPhone", new JockeyAsyncHandler() {
            @Override
            protected void doPerform(Map<Object, Object> map ) {
                if (PermissionUtils.hasCallPermission(getApplicationContext())){
                    String phone = map.get("key").toString();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "No permissions for call", Toast.LENGTH_SHORT).show();
                    String phone = map.get("key").toString();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Marks an unread (status 0) notification as read. With a server id the change goes through
     * updateStatusInBackground, which reports it and saves. A local-only notification (server id
     * 0) is just saved with method 0. Notifications that are already read are left untouched.
     */
    private void updateStatusRead() {
        if (dnNotification.getStatus() == 0 && dnNotification.getNotificationId() != 0) {
            dnNotification.setStatus(1);
            updateStatusInBackground(dnNotification);
        } else if(dnNotification.getStatus() == 0) {
            dnNotification.setStatus(1);
            smartSaveNotification(dnNotification, false);
        }
    }

    /**
     * Prefers the server reminder id and falls back to the local id, where -1 means no link;
     * reminder stays null if neither matches a row.
     */
    private void tryGetReminder() {
        if (dnNotification != null) {
            if (dnNotification.getReminderId() != 0) {
                reminder = mDatabaseManager.getReminderByReminderId(dnNotification.getReminderId());
            } else if (dnNotification.getLocalReminderId() != -1) {
                reminder = mDatabaseManager.getReminderByLocalId(dnNotification.getLocalReminderId());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reminder != null) {
            if (reminder.getMethod() == 1) {
                mDatabaseManager.addReminder(reminder);
            } else {
                mDatabaseManager.updateReminder(reminder);
            }
        }
    }

    /**
     * Header, body and buttons are filled in that order, all from the current dnNotification,
     * which must be non-null here.
     */
    private void initNotification() {
        initNotificationHeader();
        initNotificationMessage();
        initNotificationButtons();
    }

    private void initNotificationHeader() {
        // Types 2 and 3 use the alternate header, which shows only the date;
        // initNotificationMessage puts their message into that header's text view. All other types
        // show date, title and short message in the standard header.
        if (dnNotification.getNotificationTypeId() == 3 ||
                dnNotification.getNotificationTypeId() == 2) {
            // Show Assyst Header
            mStandardHeader.setVisibility(View.GONE);
            mAssystHeader.setVisibility(View.VISIBLE);
            mDateAssystTextView.setText(Utils.dateStringFromTimeStamp(dnNotification.getDate()));
        } else {
            // Show standard header
            mStandardHeader.setVisibility(View.VISIBLE);
            mAssystHeader.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.date_text)).setText(Utils.dateStringFromTimeStamp(dnNotification.getDate()));
            ((TextView) findViewById(R.id.title_text)).setText(dnNotification.getTitle());
            ((TextView) findViewById(R.id.small_description_text)).setText(dnNotification.getMessage());
        }
    }

    private void initNotificationMessage() {
        // Types 0 and 4 show plain text and type 1 shows the HTML body. Types 2 and 3 show the
        // HTML body plus the message in the alternate header. Any other type leaves the body as
        // laid out.
        if (dnNotification.getNotificationTypeId() == 0 ||
                dnNotification.getNotificationTypeId() == 4) {
            setSetSimpleMessage();
        } else if (dnNotification.getNotificationTypeId() == 1) {
            initNotificationWebView();
        } else if (dnNotification.getNotificationTypeId() == 3 ||
                dnNotification.getNotificationTypeId() == 2) {
            initNotificationWebView();
            mAssystMessageTextView.setText(dnNotification.getMessage());
        }
    }

    private void initNotificationButtons() {
        // Action type is checked first, so it wins over type. For example, a type 3 notification
        // with action type 1 gets a "go to" button rather than a hidden button bar. Only when the
        // action type is none of 1 to 4 does the type decide: 2 or 3 hides the bar, 4 opens stock,
        // and anything else makes OK close the screen.
        if (dnNotification.getNotificationActionType() == 2 ||
                dnNotification.getNotificationActionType() == 3) {
            okButton.setVisibility(View.GONE);
            completeButton.setVisibility(View.VISIBLE);
            laterButton.setVisibility(View.VISIBLE);
            setCompleteAndLaterButtons();
        } else if (dnNotification.getNotificationActionType() == 1) {
            setOkButtonForOpenURL();
        } else if (dnNotification.getNotificationActionType() == 4) {
            setOkButtonForCall();
        } else if (dnNotification.getNotificationTypeId() == 3 ||
                dnNotification.getNotificationTypeId() == 2) {
            okButton.setVisibility(View.GONE);
            findViewById(R.id.buttons_layout).setVisibility(View.GONE);
        } else if (dnNotification.getNotificationTypeId() == 4) {
            setOkButtonForOpenStock();
        } else {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void createNewReminder() {
        // Builds an unsaved reminder for the current car from the notification's title and
        // message. Method 1 makes it a server create and a new local row. The caller sets the
        // remind date afterwards, and the notification's server id is linked only when it has one.
        reminder = new DNReminder();
        reminder.setMethod(1);
        if (carId != 0) {
            reminder.setCarId(carId);
        } else {
            throw  null;
        }
        reminder.setRemindOn(1);
        reminder.setReminderTitle(dnNotification.getTitle());
        reminder.setReminderComment(dnNotification.getMessage());
        reminder.setFinished(false);
        reminder.setCreatedAt(Utils.getCurrentTimeStamp());

        if (dnNotification.getNotificationId() != 0) {
            reminder.setNotificationId(dnNotification.getNotificationId());
        }
    }

    /**
     * Sends the reminder to the server when online and always stores it locally. Method 2 is sent
     * as an update and method 1 as a create. On success the server's reminder_id and updated_at
     * are copied in and method becomes 0. A failed call keeps the original method, so the local
     * record still marks it pending. Offline, it is saved locally at once. Each save path closes
     * the wait dialog and finishes the activity.
     */
    private void syncAndSaveReminder() {
        if (Utils.isOnline(this)) {
            startWaitDialog(this);
            if (reminder.getMethod() == 2) {
                NetworkManager.getInstance().updateReminder(reminder, new NetworkHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            reminder.setUpdatedAt(response.getLong("updated_at"));
                            reminder.setReminderId(response.getInt("reminder_id"));
                            reminder.setMethod(0);
                            saveReminder();
                        } catch (JSONException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            // Any parse failure is routed to onError, so the reminder is still
                            // saved locally with method 2.
                            onError(-1, "error");
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            onError(-1, "error");
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errorMessageState) {
                        reminder.setMethod(2);
                        saveReminder();
                    }
                });
            } else if (reminder.getMethod() == 1) {
                NetworkManager.getInstance().createReminder(reminder, new NetworkHandler() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject response) {
                        try {
                            reminder.setUpdatedAt(response.getLong("updated_at"));
                            reminder.setReminderId(response.getInt("reminder_id"));
                            reminder.setMethod(0);
                            saveNewReminder();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing field falls back to onError, which keeps method 1 and
                            // inserts the reminder locally.
                            onError(-1, "error");
                        }
                    }

                    @Override
                    public void onError(int statusCode, String errorMessageState) {
                        reminder.setMethod(1);
                        saveNewReminder();
                    }
                });
            }
        } else {
            if (reminder.getMethod() == 1) {
                saveNewReminder();
            } else {
                saveReminder();
            }
        }
    }

    /**
     * Copies both the local and the server reminder ids onto the notification and updates both
     * rows. The dialog is then closed and the activity finished on the main thread, because this
     * can run from a network callback.
     */
    private void saveReminder()  {
        dnNotification.setLocalReminderId(reminder.getLocalId());
        dnNotification.setReminderId(reminder.getReminderId());
        mDatabaseManager.updateReminder(reminder);
        mDatabaseManager.updateNotification(dnNotification);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopWaitDialog();
                finish();
            }
        });

    }

    private void saveNewReminder()  {
        // addReminder's return value becomes the notification's local reminder id, linking the two
        // rows. The server id is copied alongside it.
        dnNotification.setLocalReminderId(mDatabaseManager.addReminder(reminder));
        dnNotification.setReminderId(reminder.getReminderId());
        mDatabaseManager.updateNotification(dnNotification);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopWaitDialog();
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the event_new menu, hiding save and showing delete, so delete is the only extra
        // action offered.
        menu.clear();
        getMenuInflater().inflate(R.menu.event_new, menu);
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_delete:
                tryGetDeleteNotification();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void tryGetDeleteNotification() {
        // Asks for confirmation, then sets method 3 on the notification and any loaded reminder
        // and updates their rows rather than deleting them here. Cancel only closes the dialog,
        // and the dialog cannot be dismissed by tapping outside.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        alertDialogBuilder.setTitle(R.string.alert_delete_event_title)
                .setMessage(R.string.alert_delete_event_message)
                .setIcon(R.drawable.ic_delete_mat)
                .setCancelable(false);
        alertDialogBuilder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dnNotification != null) {
                            dnNotification.setMethod(3);
                            mDatabaseManager.updateNotification(dnNotification);
                        }
                        if (reminder != null) {
                            reminder.setMethod(3);
                            mDatabaseManager.updateReminder(reminder);
                        }
                        dialog.cancel();
                        finish();
                    }
                });

        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Finishes when the OK button is the source; other views are ignored.
        if (v.getId() == R.id.button_ok) {
            Log.d("NotificationActivity", "buttonComplete");
            finish();
        }
    }

    /**
     * Fetches the notification from the server and replaces dnNotification with the parsed
     * response. From a push with a cached copy, the cached local id is kept and method 2 makes
     * smartSaveNotification update that row; otherwise method 1 makes it insert a new row. When
     * offline or on error, the user is told and the activity finishes, since there is nothing to
     * show.
     */
    private void downloadNotificationInBackground(int notificationId) {
        if (Utils.isOnline(NotificationActivity.this)) {
            startWaitDialog(this);

            NetworkManager.getInstance().getNotificationById(notificationId, new NetworkHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    int localId = 0;
                    // The cached copy's local id has to be read before dnNotification is
                    // overwritten below, or it is lost.
                    if (isFromPush && dnNotification != null) {
                        localId = dnNotification.getLocalId();
                    }

                    dnNotification = new DNNotification(response);

                    if (isFromPush && localId != 0) {
                        dnNotification.setLocalId(localId);
                        dnNotification.setMethod(2);
                    } else {
                        dnNotification.setMethod(1);
                    }

                    // Example: a pushed, unread notification with a cached row has method 2, gets
                    // status 1, then goes to updateStatusInBackground. If the server accepts,
                    // smartSaveNotification with false sets method 0 and updates the row.
                    if (dnNotification.getStatus() == 0) {
                        dnNotification.setStatus(1);
                        updateStatusInBackground(dnNotification);
                    } else {
                        smartSaveNotification(dnNotification, false);
                    }
                    // The UI is filled only after the new object is saved, and on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initNotification();
                            stopWaitDialog();
                        }
                    });
                }

                @Override
                public void onError(int statusCode, String errorMessageState) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopWaitDialog();
                            Toast.makeText(NotificationActivity.this, R.string.loading_notification_failed, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            });
        } else {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setTitle(R.string.attention);
            builder.setMessage(R.string.offline)
                    .setIcon(R.drawable.dn_9_ic_card_info)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
            builder.show();
        }
    }

    private void updateStatusInBackground(final DNNotification notification) {
        // Reports the read status to the server only when online and the notification has a server
        // id. Success saves with method 0; a failed call or no connection saves with method 2, so
        // the record stays marked as not yet synced.
        if (Utils.isOnline(NotificationActivity.this) && notification.getNotificationId() != 0) {
            NetworkManager.getInstance().sendNotificationStatusReadById(notification.getNotificationId(), new NetworkHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    notification.setStatus(1);
                    smartSaveNotification(notification, false);
                }

                @Override
                public void onError(int statusCode, String errorMessageState) {
                    smartSaveNotification(notification, true);
                }
            });
        } else {
            smartSaveNotification(notification, true);
        }
   }

    // parseMethod marks the notification as still waiting to be synced with the server
    private void smartSaveNotification(DNNotification notification, boolean parseMethod) {
        // Method 1 means the record has no local row yet: it is inserted, and the new local id is
        // stored back on the object, so a later save updates instead of inserting again. Any other
        // method updates the row. Either way the method is overwritten to 2 or 0 first. For
        // example, method 1 with parseMethod true is inserted with method 2.
        if (notification.getMethod() == 1) {
            if (parseMethod) {
                notification.setMethod(2);
            } else {
                notification.setMethod(0);
            }
            notification.setLocalId(mDatabaseManager.addNotification(notification));
        } else {
            if (parseMethod) {
                notification.setMethod(2);
            } else {
                notification.setMethod(0);
            }
            mDatabaseManager.updateNotification(notification);
        }
    }

    /**
     * Fills the event-type dialog. Each choice opens the matching event screen with the car name
     * and id, and repair, tune and other also pass the user id. It then dismisses the dialog,
     * ignoring any error, and finishes this activity.
     */
    private void setDialog(final Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_create_events_dialog);
        TextView eventDialogRefill = (TextView) dialog.findViewById(R.id.create_event_refill_dialog);
        TextView eventDialogRepair = (TextView) dialog.findViewById(R.id.create_event_repair_dialog);
        TextView eventDialogTune = (TextView) dialog.findViewById(R.id.create_event_tune_dialog);
        TextView eventDialogOther = (TextView) dialog.findViewById(R.id.create_event_other_dialog);

        eventDialogRefill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationActivity.this, RefillActivityMaterial.class);
                intent.putExtra("car_id", carId);
                intent.putExtra("car_name", carName);
                startActivity(intent);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    // nothing
                }
                finish();
            }
        });

        eventDialogRepair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationActivity.this, RepairTuneActivity.class);
                // Repair and tune share RepairTuneActivity and differ only in the ACTIVITY_TYPE
                // extra.
                intent.putExtra("ACTIVITY_TYPE", "REPAIR");
                intent.putExtra("car_name", carName);
                intent.putExtra("car_id", carId);
                intent.putExtra("user_id", userId);
                startActivity(intent);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    // nothing
                }
                finish();
            }
        });

        eventDialogTune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationActivity.this, RepairTuneActivity.class);
                intent.putExtra("ACTIVITY_TYPE", "TUNE");
                intent.putExtra("car_name", carName);
                intent.putExtra("car_id", carId);
                intent.putExtra("user_id", userId);
                startActivity(intent);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    // nothing
                }
                finish();
            }
        });

        eventDialogOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationActivity.this, OtherEventActivity.class);
                intent.putExtra("car_name", carName);
                intent.putExtra("car_id", carId);
                intent.putExtra("user_id", userId);
                startActivity(intent);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    // nothing
                }
                finish();
            }
        });

    }

    private void remindMeTomorrow(Calendar calendar) {
        // Moves the calendar to 09:00 the next day; seconds and milliseconds keep their current
        // values. Example: at 15:40:12 it becomes 09:00:12 tomorrow, stored in seconds by dividing
        // by 1000. An existing reminder gets method 2 (update); otherwise a new one is built with
        // method 1 (create).
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        if (reminder != null) {
            reminder.setMethod(2);
            reminder.setRemindDate(calendar.getTimeInMillis()/1000);
            syncAndSaveReminder();
        } else {
            createNewReminder();
            reminder.setRemindDate(calendar.getTimeInMillis()/1000);
            syncAndSaveReminder();
        }
    }

    private void remindMeAfterWeek(Calendar calendar) {
        // Same steps as remindMeTomorrow but seven days ahead: 15:40:12 now becomes 09:00:12 a
        // week later.
        calendar.add(Calendar.DAY_OF_YEAR, 7);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        if (reminder != null) {
            reminder.setRemindDate(calendar.getTimeInMillis()/1000);
            reminder.setMethod(2);
            syncAndSaveReminder();
        } else {
            createNewReminder();
            reminder.setRemindDate(calendar.getTimeInMillis()/1000);
            syncAndSaveReminder();
        }
    }

    private void remindMeByDate(final Calendar calendar) {

        // The picker opens on today's date. Only year, month and day are replaced, so the reminder
        // keeps the current time of day. DatePicker and Calendar both count months from zero, so
        // the month passes through unchanged.
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    if (reminder != null) {
                        reminder.setRemindDate(calendar.getTimeInMillis()/1000);
                        reminder.setMethod(2);
                        syncAndSaveReminder();
                    } else {
                        createNewReminder();
                        reminder.setRemindDate(calendar.getTimeInMillis()/1000);
                        syncAndSaveReminder();
                    }
                }
            }, mYear, mMonth, mDay);
            dpd.show();

    }

    private void setCompleteAndLaterButtons() {
        // Before handling a choice, the linked reminder is looked up if it is not loaded yet, so
        // an existing reminder is updated rather than a second one created. The calendar starts at
        // the current timestamp, converted from seconds to milliseconds and computed as a long.
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(NotificationActivity.this, laterButton, R.style.RalriNorAppTheme);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.remind_me_later_notification, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (reminder == null) {
                            tryGetReminder();
                        }
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(Utils.getCurrentTimeStamp() * 1000L);
                        switch (item.getItemId()) {
                            case R.id.remind_me_tomorrow:
                                remindMeTomorrow(calendar);
                                break;
                            case R.id.remind_me_after_week:
                                remindMeAfterWeek(calendar);
                                break;
                            case R.id.remind_me_by_date:
                                remindMeByDate(calendar);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or showing the dialog is swallowed, so a failure
                // leaves the screen as it was.
                try {
                    final Dialog dialog = new Dialog(NotificationActivity.this);
                    setDialog(dialog);

                    TextView eventDialogCancel = (TextView) dialog.findViewById(R.id.create_event_dialog_cancel);
                    eventDialogCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                } catch (Exception ex) {
                    //no code required
                }
            }
        });
    }
    private void setOkButtonForOpenURL() {
        // Opens the action value as a URL, using an empty string if it is null, in an external
        // app. When no app can handle it, the exception is recorded and the URL opens in the
        // in-app WebViewActivity instead.
        okButton.setText(R.string.go_to);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String openURL = dnNotification.getNotificationActionValue();
                if (openURL == null) {
                    openURL = "";
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(openURL));
                try {
                    NotificationActivity.this.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Intent webIntent = new Intent(NotificationActivity.this, WebViewActivity.class);
                    webIntent.putExtra("url", openURL);
                    NotificationActivity.this.startActivity(webIntent);
                }
            }
        });
    }

    private void setOkButtonForOpenStock() {
        // Opens StockActivity for the item given by the notification's internal id, without
        // closing this screen.
        okButton.setText(R.string.open_stock);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openStockIntent = new Intent(NotificationActivity.this, StockActivity.class);
                openStockIntent.putExtra("ECO_ITEM_ID", dnNotification.getInternalId());
                NotificationActivity.this.startActivity(openStockIntent);
            }
        });
    }

    private void setOkButtonForCall() {
        // Prefills the dialer with the action value as a phone number; ACTION_DIAL needs no call
        // permission.
        okButton.setText(R.string.call);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dnNotification.getNotificationActionValue()));
                NotificationActivity.this.startActivity(callIntent);
            }
        });
    }

    private void setSetSimpleMessage() {
        // Uses the full description when present, treating null, an empty string and the literal
        // text "null" as missing, and otherwise falls back to the short message.
        if (dnNotification.getDescription() != null &&
                !dnNotification.getDescription().equals("") &&
                !dnNotification.getDescription().equals("null")) {

            ((TextView) findViewById(R.id.full_description_text)).setText(dnNotification.getDescription());
        } else {
            ((TextView) findViewById(R.id.full_description_text)).setText(dnNotification.getMessage());
        }
    }

    private void initNotificationWebView() {
        // The lookup by notification_web_view returns the same view as myWebView. With HTML
        // present, JavaScript is enabled and jockey.js is prepended so the page can send Jockey
        // events such as callPhone, and the OK button is hidden. Without HTML the WebView is
        // hidden again and the OK button shown.
        TextView fullDescriptionTextView = (TextView) findViewById(R.id.full_description_text);
        fullDescriptionTextView.setVisibility(View.GONE);
        WebView webView = (WebView) findViewById(R.id.notification_web_view);
        webView.setVisibility(View.VISIBLE);
        if (dnNotification.getSourceHtml() != null && !dnNotification.getSourceHtml().equals("")) {
            WebSettings webSettings = myWebView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            String data = "<script type=\"text/javascript\" src=\"file:///android_asset/jockey.js\"></script>"
                    +dnNotification.getSourceHtml();

            myWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
            okButton.setVisibility(View.GONE);
        } else {
            myWebView.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }
    }
}
