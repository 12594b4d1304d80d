package com.RalriNor.AndroidMobileClient.utils;

import android.util.Log;

import java.util.HashMap;

/**
 * Logging helpers. Every message is written at error level.
 */
public class L {

    private static final String DEF_TAG = "DN";
    private static HashMap<String, Integer> mLogsCounterHashMap = new HashMap<>();

    /*
        Simple log message method
     */
    public static void logMsg(String message) {
        logMsg(DEF_TAG, message);
    }

    /*
        Simple log message method
     */
    public static void logMsg(String TAG, String message) {
        Log.e(TAG, message);
    }

    /**
     * Simple log message and increase it`s key value counter
     *
     * @param key this key identify message text and it`s hash
     */
    public static void smartLog(String key) {
        int markCount;
        try {
            // Unboxing the null for a missing key throws, and the catch starts the count. The put
            // below then stores 1.
            markCount = mLogsCounterHashMap.get(key);
        } catch (Exception e) {
            markCount = 0;
            mLogsCounterHashMap.put(key, 1);
        }
        mLogsCounterHashMap.put(key, markCount + 1);
        Log.e("SMART_LOG", key + ", count: " + String.valueOf(mLogsCounterHashMap.get(key)));
    }

    /**
     * Simple log message and increase it`s key value counter
     */
    public static void smartLog() {
        String key = _getMethodName();
        smartLog(key);
    }

    /*
        Return name of method who call smartLog()
     */
    public static String _getMethodName() {
        final StackTraceElement[] ste = Thread.currentThread().getStackTrace();
        // The fixed index 4 assumes the call path caller, then smartLog(), then this method.
        // Calling it from anywhere else returns a different frame's name.
        return ste[4].getMethodName();
    }
}
