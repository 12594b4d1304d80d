/*
 * Receives Firebase Cloud Messaging pushes and turns each one with a non-empty data payload into a
 * system notification. Pushes with only a notification part are just logged. Tapping the
 * notification opens StartSplashScreenActivity with the push's numeric id and type as extras, and
 * the notification is posted under a per-second ID built by createID.
 */
package com.RalriNor.AndroidMobileClient;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FCMIntentService extends FirebaseMessagingService {
    private static String TAG = FCMIntentService.class.getSimpleName();
    private NotificationManager mNotificationManager;
    public static final int GCM_NOTIFICATION_ID = 1239;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        remoteMessage.getMessageType();

        // Title, body, id and type are all read from the data map, so only data messages produce a
        // notification here.
        if (!remoteMessage.getData().isEmpty()) {
            Log.d(TAG, "data" + new Gson().toJson(remoteMessage.getData()));
            sendNotification(remoteMessage);
        } else {
            if (remoteMessage.getNotification() != null) {
                Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            }
        }
    }

    private void sendNotification(RemoteMessage message) {

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent resultIntent = new Intent(this, StartSplashScreenActivity.class);

        // Integer.parseInt throws on a missing or non-numeric value, and the exception is caught.
        // The intent then lacks push_type, or both extras, but the notification is still shown.
        try {
            resultIntent.putExtra("internal_id", Integer.parseInt(message.getData().get("id")));
            resultIntent.putExtra("push_type", Integer.parseInt(message.getData().get("type")));
            Log.e("PUSH_INTENT", String.format("pushType = %d, id = %d",
                    Integer.parseInt(message.getData().get("type")),
                    Integer.parseInt(message.getData().get("id"))));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes every push share one PendingIntent, so
        // notifications already shown have their extras replaced by the latest ones.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String id = getString(R.string.default_notification_channel_id);

        String title = message.getData().get("title");
        String body = message.getData().get("message");

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, id)
                        .setSmallIcon(R.drawable.logo)
                        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                        .setSound(alarmSound)
                        .setAutoCancel(true)
                        .setContentText(body);
        notificationBuilder.setContentIntent(resultPendingIntent);

        // Channels exist only from API 26. Creating a channel with an existing id does not
        // duplicate it, so this can run on every push.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(id, "Notification", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }

        mNotificationManager.notify(createID(), notificationBuilder.build());

    }

    /**
     * Formats the current time as ddHHmmss and parses it as an int, so the 9th at 14:05:07 gives
     * "09140507", which becomes 9140507. It falls back to 1 if parsing fails. Two pushes in the
     * same second get the same ID, so the later notification replaces the earlier one.
     */
    private int createID(){
        Date now = new Date();
        int id = 1;
        try {
            id = Integer.parseInt(new SimpleDateFormat("ddHHmmss",  Locale.US).
                    format(now));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return  id;
    }

}
