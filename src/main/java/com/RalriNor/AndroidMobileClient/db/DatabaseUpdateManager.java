/*
 * Brings the app's local SQLite schema and reference data up to the layout the current build
 * expects, keyed by a "db_version" string kept in DatabaseManager's property store.
 * isNeedUpdateDatabase compares that stored number with the app version code. updateDatabase,
 * called on the instance from getInstance, parses the stored number and runs the numbered step
 * methods in ascending order. Each step is guarded by a running version counter, so a database
 * enters the chain at the first step above its stored number. Every step is a public static method
 * taking the DatabaseManager; most write their own target version to the property once their SQL
 * succeeds. Step failures are reported to Firebase Crashlytics and do not stop later steps.
 */
package com.RalriNor.AndroidMobileClient.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.models.statics.DNTransmission;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Only one instance is kept. Its instance state is just the manager and version code used by
 * updateDatabase, while every step method is static and works only through the DatabaseManager
 * passed to it.
 */
public class DatabaseUpdateManager implements DBConstants {

    private static final String LOG_TAG = "DatabaseUpdateManager";
    /**
     * Holds the single instance; it is set on the first getInstance call and never replaced.
     */
    private static DatabaseUpdateManager databaseUpdateManager;
    private DatabaseManager databaseManager;
    /**
     * The target version. updateDatabase returns at once when the stored version equals this
     * number.
     */
    private final int currentAppVersion;
    /**
     * A copy of the stored "db_version" string, read at construction and read again at the start
     * of updateDatabase.
     */
    private String databaseVersion;

    private DatabaseUpdateManager(DatabaseManager databaseManager, int versionCode) {
        this.databaseManager = databaseManager;
        this.currentAppVersion = versionCode;
        this.databaseVersion = databaseManager.getProperty("db_version");
    }

    /**
     * The first call builds the instance. Later calls return that same instance and ignore both
     * arguments, so the manager and version code are fixed by the first caller.
     */
    public static DatabaseUpdateManager getInstance(DatabaseManager databaseManager, int versionCode){
        if (DatabaseUpdateManager.databaseUpdateManager == null){
            DatabaseUpdateManager.databaseUpdateManager = new DatabaseUpdateManager(databaseManager, versionCode);
        }
        return DatabaseUpdateManager.databaseUpdateManager;
    }

    /**
     * Decides from the stored property alone whether updateDatabase has work to do. Example: a
     * stored "64" with app version 66 gives true, and a stored "66" gives false.
     */
    public static boolean isNeedUpdateDatabase(DatabaseManager databaseManager, int currentAppVersion){
        String properDBversion = databaseManager.getProperty("db_version");
        // An empty property means no version was ever written, so every step is treated as
        // pending.
        if (properDBversion.isEmpty()) {
            return true;
        }
        int dbVersion;
        try {
            dbVersion = Integer.parseInt(properDBversion);
        } catch (Exception e) {
            return true;
        }
        // The comparison is strict, so a stored version above the app version code returns false.
        return dbVersion < currentAppVersion;
    }

    /**
     * Runs the migration chain once, from the stored version upward. Each guarded block calls one
     * step method, records any exception to Crashlytics, and then moves the local counter to that
     * step's number in a finally block, so the next guard sees the chain as advanced whether or
     * not the step worked.
     */
    public void updateDatabase() {
        Log.e(LOG_TAG, "Start update database");

        // Starting at 0 means an empty or unparseable stored value runs every step, beginning with
        // step 37.
        int dbVersion = 0;

        // read the stored database version
        databaseVersion = databaseManager.getProperty("db_version");
        if (!databaseVersion.isEmpty()) {
            try {
                // Parses the property as read again from the manager, not the field that was just
                // assigned.
                dbVersion = Integer.parseInt(databaseManager.getProperty("db_version"));
            } catch (Exception e) {
                try {
                    // The exception is thrown and caught on the spot only to hand Crashlytics an
                    // UpdateDatabaseException. dbVersion stays 0, so the full chain runs.
                    throw  new UpdateDatabaseException();
                } catch (UpdateDatabaseException updateDatabaseException) {
                    FirebaseCrashlytics.getInstance().recordException(updateDatabaseException);
                }

            }
        }

        // check if database is updated
        if (dbVersion == currentAppVersion){
            // Only exact equality returns early. A stored version above the app's goes on, fails
            // every step guard, and still runs the regulation column check.
            return;
        }

        // update database to version 37
        if (dbVersion <= 36){
            try {
                updateDatabaseToVersion_37(databaseManager);
                dbVersion = 37;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "37");
            } finally {
                // The finally moves the counter to 37 even after a failure, so a failing step is
                // skipped instead of blocking later steps. Step 37 has already written "37"
                // itself.
                dbVersion = 37;
            }
        }

        // update database to version 39
        if (dbVersion <= 37){
            try {
                // false lets the step write "39" itself. The finally below writes it again either
                // way.
                updateDatabaseToVersion_39(databaseManager, false);
                dbVersion = 39;
            } catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "39");
            } finally {
                dbVersion = 39;
                // For steps 39 through 45, the caller also persists the step number in finally, so
                // the stored version advances even when the step threw. Example: if step 40's
                // DELETE fails, its own setProperty is skipped, but this finally still stores
                // "40".
                databaseManager.setProperty("db_version", String
                        .valueOf(dbVersion));
            }
        }

        // update database to version 40
        if (dbVersion <= 39){
            try {
                updateDatabaseToVersion_40(databaseManager);
                dbVersion = 40;
            } catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "40");
            } finally {
                dbVersion = 40;
                databaseManager.setProperty("db_version", String
                        .valueOf(dbVersion));
            }
        }

        // update database to version 41
        if (dbVersion < 41){
            try{
                updateDatabaseToVersion_41(databaseManager);
                dbVersion = 41;
            } catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "41");
            } finally {
                dbVersion = 41;
                databaseManager.setProperty("db_version", String
                        .valueOf(dbVersion));
            }
        }

        // update database to version 45
        if (dbVersion < 45) {
            try {
                updateDatabaseToVersion_45(databaseManager);
                dbVersion = 45;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "45");
            } finally {
                dbVersion = 45;
                databaseManager.setProperty("db_version", String
                        .valueOf(dbVersion));
            }
        }

        // update database to version 46
        if (dbVersion <= 45) {
            try {
                updateDatabaseToVersion_46(databaseManager);
                dbVersion = 46;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "46");
            } finally {
                // From step 46 on, the finally only advances the local counter. The persisted
                // value changes only when a step reaches its own setProperty. If 46 fails and 47
                // succeeds, the stored value becomes "47" and 46 is not attempted again.
                dbVersion = 46;
            }
        }

        // update database to version 47
        if (dbVersion <= 46) {
            try {
                updateDatabaseToVersion_47(databaseManager);
                dbVersion = 47;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "47");
            } finally {
                dbVersion = 47;
            }
        }

        // update database to version 48
        if (dbVersion < 48) {
            try {
                updateDatabaseToVersion_48(databaseManager);
                dbVersion = 48;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "48");
            } finally {
                dbVersion = 48;
            }
        }

        // update database to version 49
        if (dbVersion < 49) {
            try {
                updateDatabaseToVersion_49(databaseManager);
                dbVersion = 49;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "49");
            } finally {
                dbVersion = 49;
            }
        }

        // update database to version 51
        if (dbVersion < 51) {
            try {
                updateDatabaseToVersion_51(databaseManager);
                dbVersion = 51;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "51");
            } finally {
                dbVersion = 51;
            }
        }

        // update database to version 57
        if (dbVersion < 57) {
            try {
                updateDatabaseToVersion_57(databaseManager);
                dbVersion = 57;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "57");
            } finally {
                dbVersion = 57;
            }
        }


        // Runs on every call that passes the early return, between steps 57 and 58. It makes sure
        // dn_regulations has action_type_id and method columns, whatever the earlier table
        // rebuilds left behind.
        checkColumnActionTypeIdInRegulationTable(databaseManager);

        // update database to version 58
        if (dbVersion < 58) {
            try {
                updateDatabaseToVersion_58(databaseManager);
                dbVersion = 58;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "58");
            } finally {
                dbVersion = 58;
            }
        }

        // update database to version 59
        if (dbVersion < 59) {
            try {
                updateDatabaseToVersion_59(databaseManager);
                dbVersion = 59;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "59");
            } finally {
                dbVersion = 59;
            }
        }

        // update database to version 60
        if (dbVersion < 60) {
            try {
                updateDatabaseToVersion_60(databaseManager);
                dbVersion = 60;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "60");
            } finally {
                dbVersion = 60;
            }
        }

        // update database to version 62
        if (dbVersion < 62) {
            try {
                updateDatabaseToVersion_62(databaseManager);
                dbVersion = 62;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "62");
            } finally {
                dbVersion = 62;
            }
        }

        // update database to version 63
        if (dbVersion < 63) {
            try {
                updateDatabaseToVersion_63(databaseManager);
                dbVersion = 63;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "63");
            } finally {
                dbVersion = 63;
            }
        }

        // update database to version 64
        if (dbVersion < 64) {
            try {
                updateDatabaseToVersion_64(databaseManager);
                dbVersion = 64;
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "64");
            } finally {
                dbVersion = 64;
            }
        }

        // update database to version 66
        if (dbVersion < 66) {
            // This is the last step, so there is no finally and no counter change. If it fails,
            // the stored value stays at the last version an earlier step wrote, so a later call
            // for app version 66 runs this step and the column check again.
            try {
                updateDatabaseToVersion_66(databaseManager);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("DB UPDATE ERROR!!", "66");
            }
        }

        Log.e(LOG_TAG, "End update database");
    }

    /**
     * Renames row id 2 of fuel_types to "Пропан". An update failure is only printed, and version
     * 37 is written regardless because the write sits outside the try. Step 59 later renames the
     * same row.
     */
    public static void updateDatabaseToVersion_37(DatabaseManager databaseManager){
        Log.e(LOG_TAG, "Update database - TO VERSION 37");
        ContentValues values = new ContentValues();
        values.put("name", "Пропан");

        try {
            databaseManager.getDb().update("fuel_types", values, "id = ?", new String[]{String.valueOf(2)});
        } catch (Exception e) {
            e.printStackTrace();
        }

        databaseManager.setProperty("db_version", String.valueOf(37));
    }

    /**
     * Adds last_usage_time to refueling and event_type, and seeds it from past events. For each
     * known station or expense type, the value is set from the action date of its first event in
     * the list the manager returns. Titles with no id are inserted as new rows.
     * isFalseVersionProperty true suppresses the version write.
     */
    public static void updateDatabaseToVersion_39(DatabaseManager databaseManager, boolean isFalseVersionProperty) {
        Log.e(LOG_TAG, "Update database - TO VERSION 39");

        // обновление таблицы заправок
        try {
            // ALTER fails when the column already exists; ignoring that failure lets the step run
            // a second time.
            databaseManager.getDb().execSQL("ALTER TABLE refueling ADD last_usage_time INTEGER");
        } catch (SQLiteException e){
            // ignored, the column may already exist
        }
        // Reads the events whose action type id is 2, used here only for their fuelling station
        // id, station title and action date.
        ArrayList<DNEvent> events = databaseManager.getAllEventsByActionTypeId(2);

        // Clears every row before seeding. This statement is outside any try, so a failure here
        // skips the rest of the step, including the version write, and surfaces in
        // updateDatabase's catch.
        databaseManager.getDb().execSQL("UPDATE refueling SET last_usage_time = 0");

        // сгруппируем заправки
        if (events != null) {
            HashMap<Integer, Long> existAzsIds = new HashMap<>();
            HashMap<String, Long> noExistAzsIds = new HashMap<>();

            // Only the first event seen per key is kept, because of the containsKey checks.
            // Example: events with station ids 5, 5, 8 and dates 100, 200, 300 give {5=100,
            // 8=300}. Events with id 0 are grouped by title instead.
            for (DNEvent event : events) {
                if (event.getFuellingAzsId() != 0) {
                    if (!existAzsIds.containsKey(event.getFuellingAzsId())) {
                        existAzsIds.put(event.getFuellingAzsId(), event.getActionDate());
                    }
                } else {
                    if (!noExistAzsIds.containsKey(event.getFuellingAzsTitle())
                            && !event.getFuellingAzsTitle().equals("Не помню")) {
                        noExistAzsIds.put(event.getFuellingAzsTitle(), event.getActionDate());
                    }
                }
            }

            // обновим существующие заправки
            if (!existAzsIds.isEmpty()) {
                Iterator<HashMap.Entry<Integer, Long>> iterator = existAzsIds.entrySet().iterator();
                ContentValues refuellingValues = new ContentValues();
                while (iterator.hasNext()) {
                    HashMap.Entry<Integer, Long> entry = iterator.next();

                    refuellingValues.clear();
                    refuellingValues.put("last_usage_time", entry.getValue());
                    try {
                        // Existing stations are matched on server_id, the same id that the events
                        // carry.
                        databaseManager.getDb().update("refueling", refuellingValues, "server_id = ?",
                                new String[]{String.valueOf(entry.getKey())});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Removing entries empties the map as it is walked; the map is not used
                    // afterwards.
                    iterator.remove();
                }
            }

            // добавим несуществующие заправки
            if (!noExistAzsIds.isEmpty()) {
                Iterator<HashMap.Entry<String, Long>> iterator = noExistAzsIds.entrySet().iterator();
                ContentValues refuellingValues = new ContentValues();
                while (iterator.hasNext()) {
                    HashMap.Entry<String, Long> entry = iterator.next();

                    refuellingValues.clear();
                    refuellingValues.put("last_usage_time", entry.getValue());
                    refuellingValues.put("name", entry.getKey());
                    // New rows get server_id 0, the same value that routed these events to the
                    // title-based map.
                    refuellingValues.put("server_id", 0);
                    try {
                        databaseManager.getDb().insert("refueling", null, refuellingValues);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    iterator.remove();
                }
            }
        }

        // обновление таблицы расходов
        try {
            databaseManager.getDb().execSQL("ALTER TABLE event_type ADD last_usage_time INTEGER");
        } catch (SQLiteException e) {
            // ignored, the column may already exist
        }
        // Action type 3 events feed event_type the same way that type 2 events fed refueling.
        ArrayList<DNEvent> expenseEvents = databaseManager.getAllEventsByActionTypeId(3);

        databaseManager.getDb().execSQL("UPDATE event_type SET last_usage_time = 0");

        // сгруппируем расходы
        if (expenseEvents != null) {
            HashMap<Integer, Long> existEventIds = new HashMap<>();
            HashMap<String, Long> noExistEventIds = new HashMap<>();

            for (DNEvent event : expenseEvents) {
                if (event.getEventTypeId() != 0) {
                    if (!existEventIds.containsKey(event.getEventTypeId())) {
                        existEventIds.put(event.getEventTypeId(), event.getActionDate());
                    }
                } else {
                    if (!noExistEventIds.containsKey(event.getEventTypeTitle())
                            && !event.getEventTypeTitle().equals("Другое")) {
                        noExistEventIds.put(event.getEventTypeTitle(), event.getActionDate());
                    }
                }
            }

            // обновим существующие расходы
            if (!existEventIds.isEmpty()) {
                Iterator<HashMap.Entry<Integer, Long>> iterator = existEventIds.entrySet().iterator();
                ContentValues eventsValues = new ContentValues();
                while (iterator.hasNext()) {
                    HashMap.Entry<Integer, Long> entry = iterator.next();

                    eventsValues.clear();
                    eventsValues.put("last_usage_time", entry.getValue());
                    try {
                        // Unlike refueling, expense types are matched on the local id column.
                        databaseManager.getDb().update("event_type", eventsValues, "id = ?",
                                new String[]{String.valueOf((Integer) entry.getKey())});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    iterator.remove();
                }
            }

            // добавим несуществующие расходы
            if (!noExistEventIds.isEmpty()) {
                Iterator<HashMap.Entry<String, Long>> iterator = noExistEventIds.entrySet().iterator();
                ContentValues eventValues = new ContentValues();
                while (iterator.hasNext()) {
                    HashMap.Entry<String, Long> entry = iterator.next();

                    eventValues.clear();
                    eventValues.put("last_usage_time", entry.getValue());
                    eventValues.put("name", entry.getKey());
                    // id is set to 0 explicitly for every inserted row, mirroring the zero event
                    // type id that put the title into this map.
                    eventValues.put("id", 0);
                    try {
                        databaseManager.getDb().insert("event_type", null, eventValues);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    iterator.remove();
                }
            }
        }
        // The caller in this class passes false, so "39" is written here once both tables are
        // seeded.
        if (!isFalseVersionProperty) {
            databaseManager.setProperty("db_version", "39");
        }
    }

    /**
     * Deletes refueling rows named 'Нет в списке'. Version 40 is written only if the DELETE
     * succeeds.
     */
    public static void updateDatabaseToVersion_40(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 40");
        try {
            databaseManager.getDb().execSQL("DELETE FROM refueling"
                    + " WHERE name = 'Нет в списке'");
            databaseManager.setProperty("db_version", "40");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Uses three independent try blocks, so a failure in one, such as a column that already
     * exists, does not stop the others. Within a block, a failing ALTER skips the rest of that
     * block.
     */
    public static void updateDatabaseToVersion_41(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 41");
        try {
            databaseManager.getDb().execSQL("ALTER TABLE dn_reminders ADD notification_id INTEGER");
            databaseManager.getDb().execSQL("UPDATE dn_reminders SET notification_id = 0");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            databaseManager.getDb().execSQL("ALTER TABLE dn_notifications ADD source_html TEXT");
            databaseManager.getDb().execSQL("UPDATE dn_notifications SET source_html = ''");
            databaseManager.getDb().execSQL("ALTER TABLE dn_notifications ADD local_reminder_id INTEGER");
            databaseManager.getDb().execSQL("UPDATE dn_notifications SET local_reminder_id = 0");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // Repeats step 40's delete. Version 41 is written only if this last block succeeds,
        // whatever happened in the first two.
        try {
            databaseManager.getDb().execSQL("DELETE FROM refueling"
                    + " WHERE name = 'Нет в списке'");
            databaseManager.setProperty("db_version", "41");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Creates dn_sponsors. If the table already exists, CREATE throws, and the error is recorded
     * and ignored. This step writes no version and logs no start line.
     */
    public static void updateDatabaseToVersion_45(DatabaseManager databaseManager) {
        try {
            databaseManager.getDb().execSQL("CREATE TABLE dn_sponsors (\n" +
                    "  id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                    "  server_id INTEGER, \n" +
                    "  sponsor_type INTEGER, \n" +
                    "  name TEXT, \n" +
                    "  big_logo_url TEXT, \n" +
                    "  small_logo_url TEXT, \n" +
                    "  landing_url TEXT, \n" +
                    "  description TEXT);");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Adds top to dn_car_photos. No UPDATE follows, so existing rows hold NULL in it.
     */
    public static void updateDatabaseToVersion_46(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 46");
        try {
            databaseManager.getDb().execSQL("ALTER TABLE dn_car_photos ADD top INTEGER");
            databaseManager.setProperty("db_version", "46");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Replaces dn_regulations, discarding all of its rows. The plain DROP throws when the table is
     * absent, which skips both the CREATE and the version write.
     */
    public static void updateDatabaseToVersion_47(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 47");
        try {
            // remove old table
            databaseManager.getDb().execSQL("DROP TABLE dn_regulations");
            // create new table
            databaseManager.getDb().execSQL("CREATE TABLE dn_regulations (\n" +
                    "  id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                    "  regulation_id INTEGER, \n" +
                    "  car_id INTEGER, \n" +
                    "  action_type_id INTEGER, \n" +
                    "  option_id INTEGER, \n" +
                    "  option_title TEXT, \n" +
                    "  status INTEGER, \n" +
                    "  frequency_on TEXT, \n" +
                    "  frequency_run INTEGER, \n" +
                    "  frequency_date TEXT, \n" +
                    "  prev_execution_date INTEGER, \n" +
                    "  prev_execution_run INTEGER, \n" +
                    "  remind_status INTEGER, \n" +
                    "  remind_on TEXT, \n" +
                    "  remind_run INTEGER, \n" +
                    "  remind_date INTEGER, \n" +
                    "  reminder_id INTEGER, \n" +
                    "  comment TEXT, \n" +
                    "  updated_at INTEGER, \n" +
                    "  method INTEGER);\n");
            databaseManager.setProperty("db_version", "47");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Adds description to dn_notifications with no fill, so existing rows hold NULL.
     */
    public static void updateDatabaseToVersion_48(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 48");
        try {
            databaseManager.getDb().execSQL("ALTER TABLE dn_notifications ADD description TEXT");
            databaseManager.setProperty("db_version", "48");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Rebuilds dn_sponsors and dn_regulations, losing all rows in both. IF EXISTS lets the rebuild
     * go ahead when a table is missing. dn_sponsors gets step 45's columns plus card_image and
     * updated_at. Any failure skips the version write.
     */
    public static void updateDatabaseToVersion_49(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 49");
        try {
            // Добавил новые данные в таблицу спонсоров
            // remove old table
            databaseManager.getDb().execSQL("DROP TABLE IF EXISTS dn_sponsors");
            // create new table
            databaseManager.getDb().execSQL("CREATE TABLE dn_sponsors (\n" +
                    "  id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                    "  server_id INTEGER, \n" +
                    "  sponsor_type INTEGER, \n" +
                    "  name TEXT, \n" +
                    "  big_logo_url TEXT, \n" +
                    "  small_logo_url TEXT, \n" +
                    "  landing_url TEXT, \n" +
                    "  description TEXT);");
            databaseManager.getDb().execSQL("ALTER TABLE dn_sponsors ADD card_image TEXT");
            databaseManager.getDb().execSQL("ALTER TABLE dn_sponsors ADD updated_at INTEGER");

            // Обновил таблицу регламентов
            // remove old table
            databaseManager.getDb().execSQL("DROP TABLE IF EXISTS dn_regulations");
            // create new table
            databaseManager.getDb().execSQL("CREATE TABLE dn_regulations (\n" +
                    "  id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                    "  regulation_id INTEGER, \n" +
                    "  car_id INTEGER, \n" +
                    "  action_type_id INTEGER, \n" +
                    "  option_id INTEGER, \n" +
                    "  option_title TEXT, \n" +
                    "  status INTEGER, \n" +
                    "  frequency_on TEXT, \n" +
                    "  frequency_run INTEGER, \n" +
                    "  frequency_date TEXT, \n" +
                    "  prev_execution_date INTEGER, \n" +
                    "  prev_execution_run INTEGER, \n" +
                    "  remind_status INTEGER, \n" +
                    "  remind_on TEXT, \n" +
                    "  remind_run INTEGER, \n" +
                    "  remind_date INTEGER, \n" +
                    "  reminder_id INTEGER, \n" +
                    "  comment TEXT, \n" +
                    "  updated_at INTEGER, \n" +
                    "  method INTEGER);\n");

            databaseManager.setProperty("db_version", "49");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Adds local_reminder_id and frequency_date_type to dn_regulations, filled with 0. Step 49's
     * rebuild does not include them, so they have to be added after it.
     */
    public static void updateDatabaseToVersion_51(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 51");
        try {
            databaseManager.getDb().execSQL("ALTER TABLE dn_regulations ADD local_reminder_id INTEGER");
            databaseManager.getDb().execSQL("UPDATE dn_regulations SET local_reminder_id = 0");
            databaseManager.getDb().execSQL("ALTER TABLE dn_regulations ADD frequency_date_type INTEGER");
            databaseManager.getDb().execSQL("UPDATE dn_regulations SET frequency_date_type = 0");
            databaseManager.setProperty("db_version", "51");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void updateDatabaseToVersion_57(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 57");
        // Adds car_run_change_date to dn_user_cars and stamps every existing row with the value of
        // Utils.getCurrentTimeStamp at the time of the update.
        try {
            databaseManager.getDb().execSQL("ALTER TABLE dn_user_cars ADD car_run_change_date INTEGER");
            databaseManager.getDb().execSQL("UPDATE dn_user_cars SET car_run_change_date = " + Utils.getCurrentTimeStamp());

            // в существующем машинах пересчитаем пробег из всех событий и регламентов
            try {
                DNProfileUser dnProfileUser = databaseManager.getCurrentProfileUserInfoOnly();
                if (dnProfileUser != null) {
                    ArrayList<DNCar> dnCars = databaseManager.getAllCarsByUserIdInfoOnly(dnProfileUser.getUserId());
                    if (dnCars != null && !dnCars.isEmpty()) {
                        for (DNCar car : dnCars) {
                            // Only cars of the current profile user are touched. Each car's run is
                            // set to the maximum run the manager finds in its events or
                            // regulations. If there is no current user, nothing is recalculated.
                            int maxRun = databaseManager.getMaxRunFormEventsOrRegulations(car.getCarId());
                            car.setCarRun(maxRun);
                            databaseManager.updateCar(car);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            databaseManager.setProperty("db_version", "57");
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Renames fuel_types rows 7 and 9, and writes version 58 only if both updates succeed.
     */
    public static void updateDatabaseToVersion_58(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 58");
        try {
            databaseManager.getDb().execSQL("UPDATE fuel_types SET name = 'АИ-95+' WHERE id = 7");
            databaseManager.getDb().execSQL("UPDATE fuel_types SET name = '+' WHERE id = 9");
            databaseManager.setProperty("db_version", "58");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Renames fuel_types row 2 to 'LPG', replacing the name that step 37 set.
     */
    public static void updateDatabaseToVersion_59(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 59");
        try {
            databaseManager.getDb().execSQL("UPDATE fuel_types SET name = 'LPG' WHERE id = 2");
            databaseManager.setProperty("db_version", "59");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Adds notification_type to dn_notifications. It sets 0 on every row, then 1 on rows matched
     * by the source_html condition.
     */
    public static void updateDatabaseToVersion_60(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 60");
        try {
            databaseManager.getDb().execSQL("ALTER TABLE dn_notifications ADD notification_type INTEGER");
            databaseManager.getDb().execSQL("UPDATE dn_notifications SET notification_type = 0");
            databaseManager.getDb().execSQL("UPDATE dn_notifications SET notification_type = 1 WHERE source_html != null OR source_html != \"\"");
            databaseManager.setProperty("db_version", "60");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Drops five catalog tables. IF EXISTS keeps a missing table from aborting the step before the
     * version write.
     */
    public static void updateDatabaseToVersion_62(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 62");
        try {
            databaseManager.getDb().execSQL("DROP TABLE IF EXISTS 'dn_catalog_car'");
            databaseManager.getDb().execSQL("DROP TABLE IF EXISTS 'dn_catalog_generation'");
            databaseManager.getDb().execSQL("DROP TABLE IF EXISTS 'dn_catalog_mark'");
            databaseManager.getDb().execSQL("DROP TABLE IF EXISTS 'dn_catalog_model'");
            databaseManager.getDb().execSQL("DROP TABLE IF EXISTS 'dn_catalog_modification'");
            databaseManager.setProperty("db_version", "62");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Adds internal_id to dn_notifications and fills it with 0.
     */
    public static void updateDatabaseToVersion_63(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 63");
        try {
            databaseManager.getDb().execSQL("ALTER TABLE dn_notifications ADD internal_id INTEGER");
            databaseManager.getDb().execSQL("UPDATE dn_notifications SET internal_id = 0");
            databaseManager.setProperty("db_version", "63");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Adds fuel_unit_type to dn_user_cars with no fill, so existing rows hold NULL.
     */
    public static void updateDatabaseToVersion_64(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 64");
        try {
            databaseManager.getDb().execSQL("ALTER TABLE dn_user_cars ADD fuel_unit_type INTEGER");
            databaseManager.setProperty("db_version", "64");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Inserts transmission 7 only when the manager's lookup returns null or an object with id 0,
     * so running the step again does not insert the row twice.
     */
    public static void updateDatabaseToVersion_66(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 66");
        try {
            DNTransmission transmission = databaseManager.getTransmissionById(7);
            if (transmission == null || transmission.getId() ==  0) {
                databaseManager.getDb().execSQL("INSERT INTO transmissions (id, name) VALUES (7, \"Роботизированная\")");
            }
            databaseManager.setProperty("db_version", "66");
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Probes each column by running a statement that names it. If SQLite rejects that statement,
     * the column is added. The two columns are checked separately, and both the probe failure and
     * any ALTER failure are recorded.
     */
    public static void checkColumnActionTypeIdInRegulationTable(DatabaseManager databaseManager) {
        Log.e(LOG_TAG, "Update database - TO VERSION 51");
        // это проверка столбцов в таблице
        try {
            databaseManager.getDb().execSQL("SELECT * FROM dn_regulations WHERE car_id = 1 AND action_type_id = 3");
        } catch (Exception e) {
            try {
                // The ALTER runs only after a failed probe. If the probe failed for another
                // reason, such as a missing table, the ALTER fails too and that failure is
                // recorded.
                databaseManager.getDb().execSQL("ALTER TABLE dn_regulations ADD action_type_id INTEGER");
            } catch (Exception e1) {
                FirebaseCrashlytics.getInstance().recordException(e1);
            }

            FirebaseCrashlytics.getInstance().recordException(e);
        }

        try {
            databaseManager.getDb().execSQL("SELECT * FROM dn_regulations WHERE car_id = 1 AND method = 3");
        } catch (Exception e) {
            try {
                databaseManager.getDb().execSQL("ALTER TABLE dn_regulations ADD method INTEGER");
            } catch (Exception e1) {
                FirebaseCrashlytics.getInstance().recordException(e1);
            }

            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * An inner, non-static class, so it can read the enclosing instance's databaseManager.
     * Whenever setStackTrace is invoked on it, it reads the stored version and writes it as a
     * Crashlytics log line.
     */
    private class UpdateDatabaseException extends Exception {
        @Override
        public void setStackTrace(StackTraceElement[] stackTrace) {
            String version = databaseManager.getProperty("db_version");
            stackTrace = new StackTraceElement[]{new StackTraceElement("DatabaseUpdateManager", "updateMethod_databaseVersion_is_" + version, "DatabaseUpdateManager.java", 0)};

            FirebaseCrashlytics.getInstance().log("DatabaseVersion is " + version);
        }
    }
}
