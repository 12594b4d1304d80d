// Stand-in for Firebase Crashlytics (not served by Maven Central): writes reports to the Android log, never throws.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        try {
            Log.w(TAG, "recorded exception", throwable);
        } catch (Throwable ignored) {
        }
    }

    public void log(String message) {
        try {
            Log.i(TAG, String.valueOf(message));
        } catch (Throwable ignored) {
        }
    }

    public void setUserId(String userId) {
        try {
            Log.i(TAG, "user id " + userId);
        } catch (Throwable ignored) {
        }
    }
}
