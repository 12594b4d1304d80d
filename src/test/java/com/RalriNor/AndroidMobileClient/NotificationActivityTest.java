package com.RalriNor.AndroidMobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.core.RalriNorApp;
import com.RalriNor.AndroidMobileClient.db.DatabaseManager;
import com.RalriNor.AndroidMobileClient.models.common.DNNotification;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A notification the server sent the user, opened from the notification list or from a push; read and acted on. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {
    private static int users;
    private RalriNorApp app;
    private int userId;

    @Before
    public void setUp() throws Exception {
        userId = AppTestSupport.signInUserWithCar("notification" + ++users + "@example.com").getInt("user_id");
        app = (RalriNorApp) RuntimeEnvironment.getApplication();
    }

    @Test
    public void notificationFromTheListIsReadAndOpensItsLink() {
        int id = AppTestSupport.server().sendNotification(userId, "{\"title\": \"Winter tyres\", \"message\": \"Time to change tyres\","
                + " \"description\": \"Book a tyre change before the frost.\", \"notification_action_type\": 1,"
                + " \"notification_action_value\": \"https://tyres.example/book\"}");
        AppTestSupport.firstSync();
        DNNotification stored = db().getNotificationById(id);

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, fromTheList(stored)).setup().get();

        assertEquals("Book a tyre change before the frost.", text(activity, R.id.full_description_text));
        // read, and the server told so (method 0)
        assertTrue(AppTestSupport.waitFor(() -> db().getNotificationById(id).getStatus() == 1
                && db().getNotificationById(id).getMethod() == 0, 10_000));
        // no browser here: the link opens in the app's own web view
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.button_ok).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://tyres.example/book", web.getStringExtra("url"));
    }

    @Test
    public void pushedNotificationIsDownloadedAndCallsItsNumber() {
        int id = AppTestSupport.server().sendNotification(userId, "{\"title\": \"Service Plus\", \"message\": \"Your car is ready\","
                + " \"notification_action_type\": 4, \"notification_action_value\": \"+380440000002\"}");
        AppTestSupport.firstSync();
        Intent push = new Intent(app, NotificationActivity.class).putExtra("notification_id", id).putExtra("is_from_push", true)
                .putExtra("car_id", AppCore.getInstance().getCurrentCarId()).putExtra("user_id", userId);

        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, push).setup().get();

        assertTrue(AppTestSupport.waitFor(() -> "Service Plus".equals(text(activity, R.id.title_text)), 10_000));
        // read, and the server told so (method 0)
        assertTrue(AppTestSupport.waitFor(() -> db().getNotificationById(id).getStatus() == 1
                && db().getNotificationById(id).getMethod() == 0, 10_000));
        activity.findViewById(R.id.button_ok).performClick();
        assertEquals("tel:+380440000002", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void reminderNotificationPutOffTillTomorrowBecomesAReminderOnTheServer() {
        int id = AppTestSupport.server().sendNotification(userId, "{\"title\": \"Oil change\", \"message\": \"Change the engine oil\","
                + " \"notification_action_type\": 2}");
        AppTestSupport.firstSync();
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class,
                fromTheList(db().getNotificationById(id))).setup().get();

        activity.findViewById(R.id.button_later).performClick();
        ListView choices = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        choices.performItemClick(choices.getChildAt(0), 0, 0); // tomorrow

        assertTrue(AppTestSupport.waitFor(activity::isFinishing, 10_000));
        DNNotification notification = db().getNotificationById(id);
        DNReminder reminder = db().getReminderByLocalId(notification.getLocalReminderId());
        assertEquals("Oil change", reminder.getReminderTitle());
        assertTrue(reminder.getReminderId() > 0);
        assertEquals(reminder.getReminderId(), notification.getReminderId());
    }

    /** The intent a row of the notification list starts. */
    private Intent fromTheList(DNNotification notification) {
        return new Intent(app, NotificationActivity.class).putExtra("car_id", AppCore.getInstance().getCurrentCarId())
                .putExtra("car_name", AppCore.getInstance().getCurrentCarName()).putExtra("user_id", userId)
                .putExtra("notification_id", notification.getNotificationId()).putExtra("local_notification_id", notification.getLocalId());
    }

    private DatabaseManager db() {
        return DatabaseManager.getInstance(app);
    }

    private static String text(NotificationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
