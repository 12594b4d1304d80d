/*
 * Keeps a proxy host and port in its own private SharedPreferences file and mirrors them in
 * fields. The lazy singleton reads the stored values once, and storeProxy updates both the file
 * and the fields.
 */
package com.RalriNor.AndroidMobileClient.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class LoggingUtils {

    private static String prefsName = "logs_proxy_prefs";
    private static LoggingUtils instance;
    private static String KEY_HOST = "host";
    private static String KEY_PORT = "port";

    private SharedPreferences prefs = null;
    private String mHost = null;
    private int mPort = -1;

    private LoggingUtils(Context context) {
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        mHost = prefs.getString(KEY_HOST, "");
        mPort = prefs.getInt(KEY_PORT, -1);

    }

    /**
     * Not synchronized, and only the first caller's context is used.
     */
    public static LoggingUtils getInstance(Context context) {
        if (instance == null) {
            instance = new LoggingUtils(context);
        }
        return instance;
    }

    public void storeProxy(String host, int port) {
        prefs.edit().putString(KEY_HOST, host).apply();
        prefs.edit().putInt(KEY_PORT, port).apply();
        mHost = host;
        mPort = port;
    }

    public int getPort() {
        return mPort;
    }

    public String getHost() {
        return mHost;
    }

    /**
     * The defaults "" and -1 make this false until storeProxy saves a non-empty host and a
     * positive port.
     */
    public boolean containProxyData() {
        return mHost != null && mHost.length() > 0 && mPort > 0;
    }
}
