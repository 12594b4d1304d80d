package com.RalriNor.AndroidMobileClient.core;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the app's analytics service (screen views, events, timed actions, logins): no
 * analytics service is served here, so every call is only written to the log under the tag
 * "Analytics".
 */
public class AnalyticsManager {

    private static final String TAG = "Analytics";

    private static AnalyticsManager instance;

    private final HashMap<String, Long> mLongActionStarts = new HashMap<>();

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    public void sendScreenTracking(String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    public void sendEvent(String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + " / " + label);
    }

    public void contentView(String contentName) {
        Log.i(TAG, "content view: " + contentName);
    }

    public void login(String method) {
        Log.i(TAG, "login: " + method);
    }

    public void loginFailed(String method) {
        Log.i(TAG, "login failed: " + method);
    }

    public synchronized void startLongAction(String actionName) {
        mLongActionStarts.put(actionName, SystemClock.elapsedRealtime());
        Log.i(TAG, "start: " + actionName);
    }

    /**
     * Logs the time since the matching startLongAction, when there was one.
     */
    public synchronized void endLongAction(String actionName) {
        Long start = mLongActionStarts.remove(actionName);
        if (start != null) {
            Log.i(TAG, "end: " + actionName + " after " + (SystemClock.elapsedRealtime() - start) + " ms");
        } else {
            Log.i(TAG, "end: " + actionName);
        }
    }
}
