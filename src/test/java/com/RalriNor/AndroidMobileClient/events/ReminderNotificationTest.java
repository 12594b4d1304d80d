package com.RalriNor.AndroidMobileClient.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.RalriNor.AndroidMobileClient.AppTestSupport;
import com.RalriNor.AndroidMobileClient.DashboardActivity;
import com.RalriNor.AndroidMobileClient.RebootDeviceReceiver;
import com.RalriNor.AndroidMobileClient.ReminderOfflinePushService;
import com.RalriNor.AndroidMobileClient.StartSplashScreenActivity;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The daily offline check that turns today's reminders into a notification, and its start after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {

    private static int users;
    private Application app;

    @Before
    public void signIn() throws Exception {
        AppTestSupport.signInUserWithCar("notify" + (++users) + "@example.com");
        AppTestSupport.firstSync();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void reminderDueTodayBecomesANotificationThatOpensTheApp() {
        DNReminder reminder = new DNReminder();
        reminder.setCarId(AppCore.getInstance().getCurrentCarId());
        reminder.setReminderTitle("Change oil");
        reminder.setRemindOn(1);
        reminder.setRemindDate(Utils.getDateForReminder());
        DatabaseManager.getInstance(app).addReminder(reminder);

        Intent alarm = new Intent(app, ReminderOfflinePushService.class)
                .putExtra(ReminderOfflinePushService.TYPE_OF_START_REMINDER_OFFLINE_PUSH_SERVICE, ReminderOfflinePushService.REGULAR_WORK_MODE);
        Robolectric.buildService(ReminderOfflinePushService.class, alarm).create().startCommand(0, 1);

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertTrue(AppTestSupport.waitFor(() -> shadowOf(notifications).getNotification(ReminderOfflinePushService.NOTIFICATION_ID) != null, 5000));
        Notification shown = shadowOf(notifications).getNotification(ReminderOfflinePushService.NOTIFICATION_ID);
        assertEquals("Change oil", shadowOf(shown).getContentText());
        assertNotNull(notifications.getNotificationChannel(shown.getChannelId()));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(StartSplashScreenActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, DatabaseManager.getInstance(app).getAllNotification().size());

        Robolectric.buildActivity(StartSplashScreenActivity.class, open).setup();
        Intent dashboard = AppTestSupport.nextStartedActivity(15_000);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(ReminderOfflinePushService.SINGLE_REMINDER, dashboard.getIntExtra(ReminderOfflinePushService.REMINDER_NOTIFICATION_MODE, 0));
    }

    @Test
    public void afterARebootTheCheckIsScheduledForNineTomorrow() {
        new RebootDeviceReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ReminderOfflinePushService.class, service).create().startCommand(0, 1);

        ShadowAlarmManager.ScheduledAlarm next = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Calendar nineTomorrow = Calendar.getInstance();
        nineTomorrow.add(Calendar.DATE, 1);
        nineTomorrow.set(Calendar.HOUR_OF_DAY, 9);
        nineTomorrow.set(Calendar.MINUTE, 0);
        nineTomorrow.set(Calendar.SECOND, 0);
        assertEquals(nineTomorrow.getTimeInMillis(), next.triggerAtTime, 1000);
        Intent check = shadowOf(next.operation).getSavedIntent();
        assertEquals(ReminderOfflinePushService.REGULAR_WORK_MODE,
                check.getIntExtra(ReminderOfflinePushService.TYPE_OF_START_REMINDER_OFFLINE_PUSH_SERVICE, 0));
    }
}
