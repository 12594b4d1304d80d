package com.RalriNor.AndroidMobileClient.tempory;

import android.util.Log;

/**
 * Temporary diagnostic logger: writes long texts (such as a whole sync request) to the log on a
 * background thread, in pieces that fit the log's line limit.
 */
public class LoggerShadow {

    private static final int MAX_LOG_PART = 4000;

    private static LoggerShadow instance;

    public static synchronized LoggerShadow getInstance() {
        if (instance == null) {
            instance = new LoggerShadow();
        }
        return instance;
    }

    public static void sendLogInBackground(final String log, final String tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (log == null) {
                    return;
                }
                for (int start = 0; start < log.length(); start += MAX_LOG_PART) {
                    Log.d(tag, log.substring(start, Math.min(log.length(), start + MAX_LOG_PART)));
                }
            }
        }).start();
    }
}
