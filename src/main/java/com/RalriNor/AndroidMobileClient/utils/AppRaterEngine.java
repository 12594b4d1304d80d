package com.RalriNor.AndroidMobileClient.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.RalriNor.AndroidMobileClient.R;

/**
 * Asks the user to rate the app in the store, once the app has been started a few times and the
 * user has saved a few entries (events, reminders, regulations). The prompt comes on the
 * dashboard's return after such a save. "Rate" and "No, thanks" end the prompting for good;
 * "Later" starts the counting again. The counts live in Preferences.
 */
public class AppRaterEngine {

    private static final String LAUNCHES_KEY = "APP_RATER_LAUNCHES";
    private static final String SAVED_ENTITIES_KEY = "APP_RATER_SAVED_ENTITIES";
    private static final String IS_SYNC_UPDATE_KEY = "APP_RATER_IS_SYNC_UPDATE";
    private static final String IS_DONE_KEY = "APP_RATER_IS_DONE";

    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static final int SAVED_ENTITIES_UNTIL_PROMPT = 3;

    private static AlertDialog sDialog;

    /**
     * Counts one start of the app's main screen.
     */
    public static void start(Activity activity) {
        Preferences preferences = Preferences.getInstance(activity);
        preferences.set(LAUNCHES_KEY, preferences.getInt(LAUNCHES_KEY, 0) + 1);
    }

    /**
     * Counts one saved entry and marks that the prompt may be due.
     */
    public static void onSyncEntityUpdate(Context context) {
        Preferences preferences = Preferences.getInstance(context);
        preferences.set(SAVED_ENTITIES_KEY, preferences.getInt(SAVED_ENTITIES_KEY, 0) + 1);
        preferences.set(IS_SYNC_UPDATE_KEY, true);
    }

    /**
     * True when an entry was saved since the last check.
     */
    public static boolean isSyncUpdate(Context context) {
        return Preferences.getInstance(context).getBoolean(IS_SYNC_UPDATE_KEY, false);
    }

    /**
     * Clears the saved-entry mark and shows the prompt when both counts have been reached.
     */
    public static void onResume(final Activity activity) {
        final Preferences preferences = Preferences.getInstance(activity);
        preferences.set(IS_SYNC_UPDATE_KEY, false);
        if (preferences.getBoolean(IS_DONE_KEY, false)
                || preferences.getInt(LAUNCHES_KEY, 0) < LAUNCHES_UNTIL_PROMPT
                || preferences.getInt(SAVED_ENTITIES_KEY, 0) < SAVED_ENTITIES_UNTIL_PROMPT
                || (sDialog != null && sDialog.isShowing())) {
            return;
        }
        sDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.set(IS_DONE_KEY, true);
                        openStorePage(activity);
                    }
                })
                .setNeutralButton(R.string.rate_app_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.set(LAUNCHES_KEY, 0);
                        preferences.set(SAVED_ENTITIES_KEY, 0);
                    }
                })
                .setNegativeButton(R.string.rate_app_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.set(IS_DONE_KEY, true);
                    }
                })
                .create();
        sDialog.show();
    }

    /**
     * Closes a prompt still open when the screen stops; it comes again after a later save.
     */
    public static void onStop(Activity activity) {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
    }

    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
