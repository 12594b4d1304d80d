/*
 * Runs a home-screen widget whose button opens either the refill screen for the car stored for
 * that widget or a setup screen when no car is stored. onUpdate builds each widget's view through
 * updateWidget, which attaches a click broadcast addressed back to this provider and carrying the
 * car id. That car id comes from Preferences keys suffixed with the widget id. onReceive handles
 * that broadcast, and onDeleted resets the same keys to their defaults.
 */
package com.RalriNor.AndroidMobileClient.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import com.RalriNor.AndroidMobileClient.AddRefillWidgetConfigActivity;
import com.RalriNor.AndroidMobileClient.R;
import com.RalriNor.AndroidMobileClient.RefillActivityMaterial;
import com.RalriNor.AndroidMobileClient.core.AppCore;
import com.RalriNor.AndroidMobileClient.utils.Preferences;

import java.util.Arrays;

// Реализация виджета
public class AddRefillWidget extends AppWidgetProvider {
    private final String LOG_TAG = "myLogs";

    /**
     * updateWidget puts this action on click intents and onReceive matches it, while every other
     * action goes straight to the base class.
     */
    public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";


    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(LOG_TAG, "onEnabled");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d(LOG_TAG, "onUpdate " + Arrays.toString(appWidgetIds));
        // Each widget id gets its own views and its own pending intent.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String action = intent.getAction();
            // The constant comes first, so a null action gives false instead of throwing.
            if (ACTION_WIDGET_RECEIVER.equals(action)) {
                try {
                    // If the extra is absent, value is null and the equals call throws, which the
                    // catch below logs.
                    final String value = intent.getStringExtra("ADD_REFILL_WIDGET_KEY");
                    if (value.equals("ADD_REFILL_WIDGET_VALUE")) {
                        //check car id
                        if (intent.getIntExtra("car_id", 0) != 0) {
                            // A car id of 0 means no car is stored for this widget, since 0 is the
                            // default in updateWidget and the value onDeleted writes. A click
                            // carrying car_id 5 therefore lands here.
                            final Intent starter = new Intent(context, RefillActivityMaterial.class);
                            // Starting an activity from a receiver's context needs a new task.
                            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            starter.putExtra("car_id", intent.getIntExtra("car_id", 0));
                            // The refill screen records for the current car, so the widget's
                            // car becomes current.
                            AppCore.getInstance().changeCar(intent.getIntExtra("car_id", 0));
                            context.startActivity(starter);
                        } else {
                            // With car id 0, the user is sent to configuration instead.
                            final Intent starter = new Intent(context, AddRefillWidgetConfigActivity.class);
                            starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            starter.putExtra("ADD_REFILL_CONFIG_THROUGHT_MODE", true);
                            context.startActivity(starter);
                        }
                    }
                } catch (NullPointerException e) {
                    Log.e("Error", "msg = null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs for every intent so that standard widget broadcasts still reach onUpdate, onDeleted
        // and the other callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.d(LOG_TAG, "onDeleted " + Arrays.toString(appWidgetIds));
        for (int appWidgetId : appWidgetIds) {
            // Writes back 0 and null, the same defaults updateWidget falls back to when the keys
            // are missing.
            Preferences.getInstance(context).set("WIDGET_CAR_ID" + appWidgetId, 0);
            Preferences.getInstance(context).set("WIDGET_CAR_NAME" + appWidgetId, null);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d(LOG_TAG, "onDisabled");
    }


    private void updateWidget(Context context, AppWidgetManager appWidgetManager,
                              int appWidgetId) {
        final String carName = Preferences.getInstance(context).getString("WIDGET_CAR_NAME" + appWidgetId, null);
        // Stays 0 when nothing is stored, which onReceive treats as an unconfigured widget.
        final int carId = Preferences.getInstance(context).getInt("WIDGET_CAR_ID" + appWidgetId, 0);
        RemoteViews widgetView = new RemoteViews(context.getPackageName(),
                R.layout.add_refill_widget_layout);

        Intent widgetIntent = new Intent(context, AddRefillWidget.class);
        widgetIntent.setAction(ACTION_WIDGET_RECEIVER);
        widgetIntent.putExtra("ADD_REFILL_WIDGET_KEY", "ADD_REFILL_WIDGET_VALUE");
        widgetIntent.putExtra("car_id", carId);
        // one pending intent per widget, so each keeps its own car id
        PendingIntent pending = PendingIntent.getBroadcast(context, appWidgetId,
                widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        widgetView.setOnClickPendingIntent(R.id.add_refill_ic, pending);
        // Pushes the rebuilt views to the host for this widget id only.
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);
    }

}
