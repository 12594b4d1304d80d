package com.RalriNor.AndroidMobileClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push message becomes a notification whose tap starts the app and opens what the message is about. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends DashboardTestBase {

    @Test
    public void pushOfANotificationOpensItFromTheAppsStart() throws Exception {
        int id = AppTestSupport.server().sendNotification(registered.getInt("user_id"),
                "{\"title\": \"Oil change\", \"message\": \"Your oil is due\"}");

        Intent screen = tap(push(id, 1, "Oil change"));

        assertEquals(NotificationActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals(id, screen.getIntExtra("notification_id", 0));
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class, screen).setup().get();
        assertTrue(runUntil(() -> "Oil change".equals(((TextView) activity.findViewById(R.id.title_text)).getText().toString()), 5000));
    }

    @Test
    public void pushOfAPromotionOpensItFromTheAppsStart() throws Exception {
        Intent screen = tap(push(1, 2, "5% off every refuelling"));

        assertEquals(StockActivity.class.getName(), screen.getComponent().getClassName());
        StockActivity activity = Robolectric.buildActivity(StockActivity.class, screen).setup().get();
        assertTrue(runUntil(() -> "OKKO".equals(((TextView) activity.findViewById(R.id.company_name)).getText().toString()), 5000));
    }

    /** Hands a message to the app as Firebase does and returns the notification it shows. */
    private Notification push(int id, int type, String title) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("id", String.valueOf(id))
                .putExtra("type", String.valueOf(type)).putExtra("title", title).putExtra("message", "");
        Robolectric.buildService(FCMIntentService.class, message).create().startCommand(0, 1);
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(title, shadowOf(shown).getContentTitle().toString());
        return shown;
    }

    /** Taps the notification: the app starts at its splash, which opens the dashboard, which opens the screen. */
    private Intent tap(Notification notification) throws Exception {
        Intent start = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(StartSplashScreenActivity.class, start).setup();
        Intent dashboardStart = nextStarted(DashboardActivity.class, 10_000);
        Robolectric.buildActivity(DashboardActivity.class, dashboardStart).setup();
        return nextStarted(1000);
    }
}
