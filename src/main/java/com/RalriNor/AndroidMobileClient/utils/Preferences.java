/*
 * Wraps one private SharedPreferences file through a lazily created singleton and declares
 * app-wide key names. It provides typed getters and setters over that file. The String, long and
 * int setters write synchronously with commit, while the boolean setter uses apply, which updates
 * memory at once and writes to disk later. It also keeps the last-sync timestamp under a private
 * key, and InterstitialAdManager stores its open counter here.
 */
package com.RalriNor.AndroidMobileClient.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    public static final String IS_FIRST_SYNC = "is_first_sync";

    public static final String FAKE_ECONOMY_BADGE_KEY = "FAKE_ECONOMY_BADGE_KEY";

    public static final String CURRENT_DAY_FOR_ECONOMY_KEY = "CURRENT_DAY_FOR_ECONOMY_KEY";

    public static final String IS_ALREADY_MIGRATED = "is_already_migrated";

    public static final String IS_NEED_UPDATE_DN_CAR_REPAIR_OPTIONS_TABLE = "IS_NEED_UPDATE_DN_CAR_REPAIR_OPTIONS_TABLE";

    public static final String IS_ALREADY_MIGRATED_AND_SYNCED = "is_already_migrated_and_synced";

    public static final String IS_STATIC_DATABASE_COPYING_ON_DEVICE = "is_static_database_copying_on_device";

    public static final String IS_DATABASE_COPYING_ON_DEVICE = "is_database_copying_on_device";

    public static final String USER_MD5 = "USER_MD5";

    public static final String TWITT_TOKEN = "TWITT_TOKEN";

    public static final String TWITT_TOKEN_SECRET = "TWITT_TOKEN_SECRET";

    private static final String PREFS_NAME = "DRIVER_NOTES";

    private SharedPreferences mPreferences;

    private Preferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * volatile is what makes the double-checked locking in getInstance work: another thread can
     * never see a partly built instance.
     */
    private static volatile Preferences instance;

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static Preferences getInstance(Context context) {
        if (instance == null) {
            synchronized (Preferences.class) {
                if (instance == null) {
                    instance = new Preferences(context);
                }
            }
        }
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return mPreferences;
    }

    private static final String UPDATED_AT = "updated_at";

    public static final String DEF_VALUE = "0";

    public String getString(final String key, final String defValue) {
        return mPreferences.getString(key, defValue);
    }

    /**
     * Returns a boxed Long, which auto-unboxes at call sites such as appOpenCount + 1.
     */
    public Long getLong(final String key, final long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public int getInt(final String key, final int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public boolean getBoolean(final String key, final boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    /**
     * commit blocks until the value is written to disk; its success flag is ignored.
     */
    public void set(final String key, final String value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void set(final String key, final long value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void set(final String key, final int value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * apply returns before the disk write, so a crash right after may lose this value.
     */
    public void set(final String key, final boolean value) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Returns 0 when no sync time has been stored yet.
     */
    public long lastSynchronizedTime() {
        return mPreferences.getLong(UPDATED_AT, 0L);
    }

    /**
     * Stores Utils.getCurrentTimeStamp() plus shift, in whatever unit that method returns. For
     * example, a shift of -60 records a time 60 units in the past. The method below does the same
     * thing.
     */
    public void setSynchronizedDateUseCurrentTime(int shift) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(UPDATED_AT, Utils.getCurrentTimeStamp() + shift);
        editor.commit();
    }

    /**
     * Same computation as setSynchronizedDateUseCurrentTime, under the same key.
     */
    public void setSynchronizedDateUseCurrentTimePlusShift(int shift) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putLong(UPDATED_AT, Utils.getCurrentTimeStamp() + shift);
        editor.commit();
    }

    public void remove(final String key) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Removes every key in this file, including the sync time and the ad open counter.
     */
    public void clearSharedPreferences() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.clear();
        editor.commit();
    }

    public static final String STATISTICS = "statistics";
    public static final String CAR_STATISTICS = "car_statistics";

    /**
     * Missing keys read as false.
     */
    public boolean getBooleanValueByKey(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public static final String PROMO_OBJECT_KEY = "PROMO_OBJECT_KEY";

    public static final String PROMO_FIRST_INIT = "PROMO_FIRST_INIT";

    public static final String PROMO_FILTER_KEY = "PROMO_FILTER_KEY";

    public static final String HAS_PROMO_KEY = "HAS_PROMO_KEY";

    public static final String ORDER_PART_INIT = "ORDER_PART_INIT";


}
