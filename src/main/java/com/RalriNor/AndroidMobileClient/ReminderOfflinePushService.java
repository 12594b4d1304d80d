/*
 * Runs a daily offline check of stored reminders and posts a local notification for those due
 * today. A start without the mode extra only schedules a wake-up alarm for 9:00 the next morning.
 * That alarm restarts the service in REGULAR_WORK_MODE, which runs CheckRemindersOfflineAsyncTask
 * off the main thread. The task stores one notification row per due reminder through
 * DatabaseManager and builds a launch intent for StartSplashScreenActivity, which it hands to
 * pushNotification. It then re-arms the alarm in its finally block, so each check schedules the
 * next one.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNNotification;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReminderOfflinePushService extends Service {

    /**
     * Values of the TYPE_OF_START_REMINDER_OFFLINE_PUSH_SERVICE extra: START_SERVICE_MODE only
     * schedules the alarm and REGULAR_WORK_MODE runs the check. A missing extra counts as
     * START_SERVICE_MODE.
     */
    public static final int START_SERVICE_MODE = 0;
    public static final int REGULAR_WORK_MODE = 1;

    public static final String TYPE_OF_START_REMINDER_OFFLINE_PUSH_SERVICE = "type_of_start_reminder_offline_push_service";

    /**
     * Sent under REMINDER_NOTIFICATION_MODE in the launch intent, so the opened screen can tell a
     * one-reminder notification from a combined one.
     */
    public static final int SINGLE_REMINDER = 10;
    public static final int MULTIPLE_REMINDERS = 11;
    public static final String REMINDER_NOTIFICATION_MODE = "reminder_notification_mode";
    /**
     * The id is fixed, so each new reminder notification replaces the one already shown instead of
     * stacking.
     */
    public static final int NOTIFICATION_ID = 2;
    private CheckRemindersOfflineAsyncTask checkRemindersOfflineAsyncTask;
    private AlarmManager alarmManager;

    /**
     * Holds the row id from the last addNotification call in the current check. It is passed on
     * only when exactly one reminder matched, and then it is that reminder's row.
     */
    private int rowIdOfNotificationInDatabase;
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Arms a one-shot RTC_WAKEUP alarm for 9:00 on the next calendar day in the device time zone;
     * for example, a call at 23:50 on the 5th and one at 00:10 on the 5th both target 9:00 on the
     * 6th. The extra value 1 equals REGULAR_WORK_MODE, so the alarm starts the check rather than
     * another scheduling pass.
     */
    private void startAlarmManager() {
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Log.e("ReminderOfflinePushServ", "startAlarmManager");
        Intent intentForAlarmManager = new Intent(this, ReminderOfflinePushService.class);
        intentForAlarmManager.putExtra(TYPE_OF_START_REMINDER_OFFLINE_PUSH_SERVICE, 1);
        // The same target and request code 0 yield an equal PendingIntent each time, so
        // AlarmManager.set replaces any pending alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intentForAlarmManager, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as when the system restarts the service, leads to neither a check nor a
        // new alarm.
        if (intent != null) {
            if (intent.getIntExtra(TYPE_OF_START_REMINDER_OFFLINE_PUSH_SERVICE, START_SERVICE_MODE) == REGULAR_WORK_MODE) {
                checkRemindersOfflineAsyncTask = new CheckRemindersOfflineAsyncTask();
                checkRemindersOfflineAsyncTask.execute();
            } else {
                startAlarmManager();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on a background thread so the database reads and inserts stay off the main thread. It
     * writes the enclosing service's rowIdOfNotificationInDatabase directly.
     */
    private class CheckRemindersOfflineAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                List<DNReminder> remindersToRemind = new ArrayList<>();
                DatabaseManager databaseManager = DatabaseManager.getInstance(ReminderOfflinePushService.this);
                DNProfileUser user = databaseManager.getCurrentProfileUserInfoOnly();
                // With no current profile user nothing is checked, but the return still passes
                // through finally, so the next alarm is set.
                if (user == null) {
                    return null;
                }
                ArrayList<DNReminder> reminders = databaseManager.getReminders();
                if (!reminders.isEmpty()) {
                    Calendar nowTime = Calendar.getInstance();
                    Calendar calendarForComparing = Calendar.getInstance();
                    for (DNReminder reminder : reminders) {
                        if (reminder.getMethod() == 3) {   //skipping reminders with method 3
                            continue;
                        }
                        // Both timestamps are in seconds, hence the multiplication; the long
                        // multiplier makes the product be computed in long, not int.
                        nowTime.setTimeInMillis(Utils.getCurrentTimeStamp() * 1000L);
                        calendarForComparing.setTimeInMillis(reminder.getRemindDate() * 1000L);
                        // A reminder matches when it falls on the same calendar day as now,
                        // whatever its hour. For example, a reminder at 18:00 matches a 9:00 check
                        // on that day, while yesterday's reminder is not reported again.
                        if (nowTime.get(Calendar.YEAR) == calendarForComparing.get(Calendar.YEAR) &&
                                nowTime.get(Calendar.MONTH) == calendarForComparing.get(Calendar.MONTH) &&
                                nowTime.get(Calendar.DAY_OF_MONTH) == calendarForComparing.get(Calendar.DAY_OF_MONTH)) {
                            /******************
                             adding notification to DataBase
                             */
                            DNNotification dnNotification = new DNNotification();
                            dnNotification.setUserId(user.getUserId());
                            dnNotification.setCarId(reminder.getCarId());
                            dnNotification.setTitle(getResources().getString(R.string.remind));
                            dnNotification.setMessage(reminder.getReminderTitle());
                            dnNotification.setDate(Utils.getCurrentTimeStamp());
                            dnNotification.setReminderId(reminder.getReminderId());
                            dnNotification.setNotificationActionType(2);
                            dnNotification.setStatus(0);
                            dnNotification.setMethod(0);
                            dnNotification.setDescription("");
                            dnNotification.setNotificationActionValue("");
                            dnNotification.setLocalReminderId(0);
                            dnNotification.setNotificationTypeId(0);
                            // Each matching reminder gets its own row with action type 2 and
                            // status 0. Only the last row id survives the loop.
                            rowIdOfNotificationInDatabase = databaseManager.addNotification(dnNotification);

                            remindersToRemind.add(reminder);
                        }
                    }
                }


                if (!remindersToRemind.isEmpty()) {
                    // A single match opens with its stored row id and reminder id. Several matches
                    // get one combined notification that carries no ids.
                    if (remindersToRemind.size() == 1) {
                        Intent startIntent = new Intent(ReminderOfflinePushService.this, StartSplashScreenActivity.class);
                        startIntent.putExtra("local_notification_id", rowIdOfNotificationInDatabase);
                        startIntent.putExtra("reminder_id", remindersToRemind.get(0).getReminderId());
                        startIntent.putExtra(REMINDER_NOTIFICATION_MODE, SINGLE_REMINDER);
                        pushNotification(startIntent, getString(R.string.remind), remindersToRemind.get(0).getReminderTitle());
                    } else {
                        Intent startIntent = new Intent(ReminderOfflinePushService.this, StartSplashScreenActivity.class);
                        startIntent.putExtra(REMINDER_NOTIFICATION_MODE, MULTIPLE_REMINDERS);
                        String message = new String();
                        // Titles are joined with ", " and the loop stops once the text passes 140
                        // characters, so the text can run past 140 by the last title and keeps a
                        // trailing separator. For example, titles Oil and Tyres give "Oil, Tyres,
                        // ".
                        for (DNReminder tempReminder : remindersToRemind) {
                            message += tempReminder.getReminderTitle() + ", ";
                            if (message.length() > 140) {
                                break;
                            }
                        }
                        pushNotification(startIntent, getString(R.string.some_reminders), message);
                    }
                }
            } catch (Exception e) {
            } finally {
                // Runs after success, an early return or any caught exception, so the chain of
                // daily alarms continues even when a check fails. The exception itself is dropped.
                startAlarmManager();
            }
            return null;
        }
    }

    /**
     * Posts the notification under NOTIFICATION_ID; tapping it opens the given intent and
     * dismisses the notification.
     */
    private void pushNotification(Intent intent, String title, String message) {
        Context context = ReminderOfflinePushService.this;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so a tap delivers the extras of the latest push.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // The channel that push messages use (FCMIntentService); from API 26 a notification needs one.
        String channelId = getString(R.string.default_notification_channel_id);
        // Re-creating an existing channel keeps its current importance, which lets this call run
        // on every push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(channelId, "Notification", NotificationManager.IMPORTANCE_DEFAULT));
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channelId)
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle())
                        .setSound(defaultSoundUri)
                        .setAutoCancel(true)
                        .setContentText(message);
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Returns null because the service is only started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


}
