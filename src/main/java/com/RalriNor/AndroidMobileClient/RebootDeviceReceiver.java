/*
 * Starts ReminderOfflinePushService for every broadcast it receives, without checking the intent's
 * action.
 */
package com.RalriNor.AndroidMobileClient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RebootDeviceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, ReminderOfflinePushService.class);
        context.startService(serviceIntent);
    }
}
