package com.RalriNor.AndroidMobileClient.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.RalriNor.AndroidMobileClient.Constants;

/**
 * App-internal events ("car_changed", "sync_completed", ...) carried as broadcasts that stay
 * inside this app: sent to the app's own package, received by receivers registered on the
 * application context. Senders may run on any thread; receivers run on the main thread.
 */
public class AppIntentEventsManager {

    public static void sendIntent(String action) {
        sendIntent(new Intent(action));
    }

    public static void sendIntent(Intent intent) {
        Context context = Constants.DNApplicationContext;
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static IntentFilter getIntentFilter(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    public static void registerActionsIntentBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Context context = Constants.DNApplicationContext;
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Throws IllegalArgumentException for a receiver that is not registered.
     */
    public static void unregisterActionsIntentBroadcastReceiver(BroadcastReceiver receiver) {
        Constants.DNApplicationContext.unregisterReceiver(receiver);
    }
}
