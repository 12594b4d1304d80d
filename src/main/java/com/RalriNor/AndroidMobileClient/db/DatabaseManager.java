package com.RalriNor.AndroidMobileClient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.RalriNor.AndroidMobileClient.core.Result;
import com.RalriNor.AndroidMobileClient.models.DNSyncLocalStaticData;
import com.RalriNor.AndroidMobileClient.models.cards.DNCardHistory;
import com.RalriNor.AndroidMobileClient.models.common.DNBadge;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNDetail;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNImage;
import com.RalriNor.AndroidMobileClient.models.common.DNNotification;
import com.RalriNor.AndroidMobileClient.models.common.DNPhoto;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.models.common.DNRepair;
import com.RalriNor.AndroidMobileClient.models.common.DNSponsor;
import com.RalriNor.AndroidMobileClient.models.common.DNUser;
import com.RalriNor.AndroidMobileClient.models.statics.DNBodyType;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarColor;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarFuelType;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarMark;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarModelDN;
import com.RalriNor.AndroidMobileClient.models.statics.DNCarModification;
import com.RalriNor.AndroidMobileClient.models.statics.DNCatalogCar;
import com.RalriNor.AndroidMobileClient.models.statics.DNCurrency;
import com.RalriNor.AndroidMobileClient.models.statics.DNEventType;
import com.RalriNor.AndroidMobileClient.models.statics.DNFuelType;
import com.RalriNor.AndroidMobileClient.models.statics.DNGasStationModel;
import com.RalriNor.AndroidMobileClient.models.statics.DNRepairDetail;
import com.RalriNor.AndroidMobileClient.models.statics.DNRepairNode;
import com.RalriNor.AndroidMobileClient.models.statics.DNTransmission;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Observable;
import java.util.TreeSet;

/**
 * Only updateCar calls notifyObservers. deleteCar and updateCarByLocalId change rows without
 * notifying observers, so callers of those must refresh views themselves.
 *
 * Class for get connection with db and work with project entities
 *
 * Reads and writes car and event rows through db. No method here checks db for null, so it must be
 * set and open before any call.
 *
 * Data access for dn_events and their repair rows, plus cleanup and pending-sync checks across the
 * other tables; every method uses the db field.
 *
 * Data-access class for the dn_events table. Every query here runs on the single db handle and
 * builds SQL by joining the ids into the text. Every cursor is closed before the method returns.
 *
 * Runs read queries against the db handle and maps rows to model objects. Every method closes its
 * cursor on both the found and the not-found path before returning.
 *
 * Reads reference data from two databases. db holds transmissions, body types and reminders.
 * staticDB holds the dn_catalog_* tables of marks, models and cars. Every query closes its cursor
 * before returning.
 *
 * Local store access for regulation rows in the dn_regulations table. Every method here needs db
 * to be open first, because none of them opens or checks it.
 *
 * Reads and writes the dn_regulations and dn_notifications tables through db. Every method uses db
 * without a null check, so it must be opened and assigned before any call. Only the notification
 * insert and updates catch exceptions; reads and deleteRegulation let SQLite errors reach the
 * caller.
 *
 * Reference tables (event types, repair nodes and repair options) are read from staticDB; user
 * data such as notifications, events, reminders, cars and currencies comes from db. clearDataBase
 * also writes to staticDB, so both handles must be writable.
 *
 * Keeps two database handles: catalog and reference lookups (dn_catalog_*, dn_car_repair_*,
 * dn_car_event_type) read staticDB, and everything else reads and writes db. Every method assumes
 * the handle it uses is already open.
 *
 * Reads and writes image rows in db, and replaces whole lookup tables in db or staticDB from
 * synced static data.
 */
public class DatabaseManager extends Observable implements DBConstants {
    private final String LOG_TAG = DatabaseManager.class.getSimpleName();
    private static DatabaseManager instance;
    private SQLiteDatabase db;
    private SQLiteHelper openHelper;
    private SQLiteDatabase staticDB;
    private SQLiteHelperStaticDB staticDBHelper;
    private Handler uiHandler;
    private boolean isGasStationsUpgradeRunning;


    /**
     * The static database is set up before the main one and stays null if that setup fails.
     * createNotExistingTables() needs db, so it must run after db is assigned.
     */
    private DatabaseManager(Context context) {
        // Bound to the main looper regardless of which thread creates the instance.
        uiHandler = new Handler(Looper.getMainLooper());
        openHelper = new SQLiteHelper(context);
        initStaticDB(context);
        db = openHelper.getWritableDatabase();
        createNotExistingTables();
    }

    /**
     * Only the first call uses the context, to build the instance. Later calls return the same
     * instance and ignore their argument.
     */
    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) instance = new DatabaseManager(context);
            }
        }
        return instance;
    }

    public SQLiteDatabase getStaticDB(){
        return staticDB;
    }

    /**
     * staticDB is opened only when the file is on the device and the copy flag is set in
     * Preferences. Otherwise, or on any exception, it stays null, and getStaticDB() returns null.
     */
    public void initStaticDB(Context context) {
        try {
            boolean statickDbOnDevice = Utils.checkStaticDatabaseOnDevice(context);
            boolean isCopyingDbOnDevice = Preferences.getInstance(context).getBooleanValueByKey("is_static_database_copying_on_device");
            if (statickDbOnDevice && isCopyingDbOnDevice) {
                staticDBHelper = new SQLiteHelperStaticDB(context);
                staticDB = staticDBHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * IF NOT EXISTS makes this a no-op when images already exists, so it can run on every start.
     */
    private void createNotExistingTables() {
        db.execSQL("CREATE TABLE IF NOT EXISTS images \n" +
                "(id INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
                "server_id INTEGER, \n" +
                "type INTEGER, \n" +
                "item_id_local INTEGER, \n" +
                "item_id_server INTEGER, \n" +
                "url TEXT, \n" +
                "title TEXT, \n" +
                "top BOOL, \n" +
                " method INTEGER)");
    }

    public SQLiteDatabase getDb () {
        return db;
    }
    public DNUser getCurrentUser() {
        DNUser result = new DNUser();
        // getProperty returns "" rather than null, so these equals calls always have a non-null
        // receiver. Only the exact string "1" counts as logged in.
        result.setLoginResult(getProperty("loginOk").equals("1"));
        // An empty user_id leaves the user id at the DNUser default.
        if(!getProperty("user_id").equals(""))
            result.setUserId(Integer.parseInt(getProperty("user_id")));
        result.setUserHashKey(getProperty("user_hash"));
        return result;
    }


    /**
     * The static instance field keeps the singleton reachable, so this runs only if the class
     * itself is unloaded. It closes db but not staticDB.
     */
    @Override
    protected void finalize() {
        db.close();
    }
    /**
     * Deleting before inserting means this method leaves at most one row per property name.
     */
    public void setProperty (String property, String value) {
        db.delete("settings", "property=?", new String[]{String.valueOf(property)});
        ContentValues cv = new ContentValues();
        cv.put("property", property);
        cv.put("value", value);
        db.insert("settings", null, cv);
    }
    public void setPropertyAsync (final String property, final String value) {
        Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                setProperty(property, value);
            }
        });
        thread.start();
    }
    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one. onDoneListener then runs on that caller's thread after the write finishes on
     * the worker thread.
     */
    public void setPropertyAsync (final String property, final String value, final Result<Object> onDoneListener) {
        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                setProperty(property, value);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onDoneListener.onResult(new Object());
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Returns "" when the property is absent, when its value is null, or when the query throws. It
     * never returns null. Query failures go to Crashlytics.
     */
    public String getProperty (String property) {
        String result = "";
        Cursor c = null;
        try {
            c = db.query(true, "settings", new String[]{"value"}, "property=?", new String[]{String.valueOf(property)}, null, null, null, null);
            if ((c != null) && (c.getCount() > 0)) {
                c.moveToFirst();
                result = c.getString(0);
                c.close();
                if (result != null)
                    return result;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";

        }

        try {
            c.close();
        } catch (Exception ignored) {}

        return "";
    }

    /**
     * Steps run in this order, with the user row first. An exception in any step skips the
     * remaining ones and is sent to Crashlytics. Rows already written by earlier steps stay.
     */
    public void addNewUser(DNProfileUser profileUser) {
        try {
            addOnlyNewUser(profileUser);
            addAllUserCars(profileUser);
            addAllBadges(profileUser);
            addAllCarPhotos(profileUser);
            addNotifications(profileUser);
            addImages(profileUser);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reads only the first row of user and returns null when the table is empty. Both userId and
     * serverId come from server_id, and userLogin is copied from email. Password, hash_key and
     * login come from the settings table, not the user row.
     */
    public DNProfileUser getCurrentProfileUser() {
        DNProfileUser profileUser = new DNProfileUser();

        String query = "SELECT * FROM user";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {

            int idIndex = cursor.getColumnIndex("id");
            int userNameIndex = cursor.getColumnIndex("name");
            int userPhoneIndex = cursor.getColumnIndex("phone");
            int userEmailIndex = cursor.getColumnIndex("email");
            int userStageIndex = cursor.getColumnIndex("stage");
            int userScoreIndex = cursor.getColumnIndex("score");
            int userWhoMakesServiceIndex = cursor.getColumnIndex("self_service");
            int userUpdatedAtIndex = cursor.getColumnIndex("updated_at");
            int userAvatarIndex = cursor.getColumnIndex("avatar");
            int userAvatarUpdatedAtIndex = cursor.getColumnIndex("avatar_updated_at");
            int userCountryIdIndex = cursor.getColumnIndex("country_id");
            int userPlaceIdIndex = cursor.getColumnIndex("place_id");
            int userServerIdIndex = cursor.getColumnIndex("server_id");
            int userCityIdIndex = cursor.getColumnIndex("city_id");
            int userCityNameIndex = cursor.getColumnIndex("city_name");

            profileUser.setId(readIntByKey(cursor, idIndex));
            profileUser.setUserId(readIntByKey(cursor, userServerIdIndex));
            profileUser.setUserName(readStringByKey(cursor, userNameIndex));
            profileUser.setName(readStringByKey(cursor, userNameIndex));
            profileUser.setNumberPhone(readStringByKey(cursor, userPhoneIndex));
            profileUser.setEmail(readStringByKey(cursor, userEmailIndex));
            profileUser.setUserLogin(profileUser.getEmail());
            profileUser.setExperience(readIntByKey(cursor, userStageIndex));
            profileUser.setScore(readIntByKey(cursor, userScoreIndex));
            profileUser.setWhoMakesService(readIntByKey(cursor, userWhoMakesServiceIndex));
            profileUser.setUpdatedAt(readLongByKey(cursor, userUpdatedAtIndex));
            profileUser.setAvatar(readStringByKey(cursor, userAvatarIndex));
            profileUser.setAvatarUpdatedAt(readLongByKey(cursor, userAvatarUpdatedAtIndex));
            profileUser.setPassword(getProperty("password"));
            profileUser.setUserHashKey(getProperty("hash_key"));
            profileUser.setLogin(getProperty("login"));
            profileUser.setServerId(readIntByKey(cursor, userServerIdIndex));
            profileUser.setCityId(readIntByKey(cursor, userCityIdIndex));
            profileUser.setCityName(readStringByKey(cursor, userCityNameIndex));

            // Cars are looked up by the server id just read into userId.
            ArrayList<DNCar> dnCars = getAllCarsByUserId(profileUser.getUserId());
            if (dnCars != null) {
                profileUser.setDNCars(dnCars);
            }
            profileUser.setDNBadges(getAllBadges());
            profileUser.setDNNotifications(getAllNotification());
            profileUser.setDNImages(getAllImages());

        } else {
            cursor.close();
            return null;
        }
        cursor.close();
        return profileUser;
    }

    /**
     * Same as getCurrentProfileUser() except that cars come from getAllCarsByUserIdInfoOnly().
     */
    public DNProfileUser getCurrentProfileUserWithCarsInfoOnly() {
        DNProfileUser profileUser = new DNProfileUser();

        String query = "SELECT * FROM user";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {

            int idIndex = cursor.getColumnIndex("id");
            int userNameIndex = cursor.getColumnIndex("name");
            int userPhoneIndex = cursor.getColumnIndex("phone");
            int userEmailIndex = cursor.getColumnIndex("email");
            int userStageIndex = cursor.getColumnIndex("stage");
            int userScoreIndex = cursor.getColumnIndex("score");
            int userWhoMakesServiceIndex = cursor.getColumnIndex("self_service");
            int userUpdatedAtIndex = cursor.getColumnIndex("updated_at");
            int userAvatarIndex = cursor.getColumnIndex("avatar");
            int userAvatarUpdatedAtIndex = cursor.getColumnIndex("avatar_updated_at");
            int userCountryIdIndex = cursor.getColumnIndex("country_id");
            int userPlaceIdIndex = cursor.getColumnIndex("place_id");
            int userServerIdIndex = cursor.getColumnIndex("server_id");
            int userCityIdIndex = cursor.getColumnIndex("city_id");
            int userCityNameIndex = cursor.getColumnIndex("city_name");

            profileUser.setId(readIntByKey(cursor, idIndex));
            profileUser.setUserId(readIntByKey(cursor, userServerIdIndex));
            profileUser.setUserName(readStringByKey(cursor, userNameIndex));
            profileUser.setName(readStringByKey(cursor, userNameIndex));
            profileUser.setNumberPhone(readStringByKey(cursor, userPhoneIndex));
            profileUser.setEmail(readStringByKey(cursor, userEmailIndex));
            profileUser.setUserLogin(profileUser.getEmail());
            profileUser.setExperience(readIntByKey(cursor, userStageIndex));
            profileUser.setScore(readIntByKey(cursor, userScoreIndex));
            profileUser.setWhoMakesService(readIntByKey(cursor, userWhoMakesServiceIndex));
            profileUser.setUpdatedAt(readLongByKey(cursor, userUpdatedAtIndex));
            profileUser.setAvatar(readStringByKey(cursor, userAvatarIndex));
            profileUser.setAvatarUpdatedAt(readLongByKey(cursor, userAvatarUpdatedAtIndex));
            profileUser.setPassword(getProperty("password"));
            profileUser.setUserHashKey(getProperty("hash_key"));
            profileUser.setLogin(getProperty("login"));
            profileUser.setServerId(readIntByKey(cursor, userServerIdIndex));
            profileUser.setCityId(readIntByKey(cursor, userCityIdIndex));
            profileUser.setCityName(readStringByKey(cursor, userCityNameIndex));

            ArrayList<DNCar> dnCars = getAllCarsByUserIdInfoOnly(profileUser.getUserId());
            if (dnCars != null) {
                profileUser.setDNCars(dnCars);
            }
            profileUser.setDNBadges(getAllBadges());
            profileUser.setDNNotifications(getAllNotification());
            profileUser.setDNImages(getAllImages());

        } else {
            cursor.close();
            return null;
        }
        cursor.close();
        return profileUser;
    }


    /**
     * Same user fields as getCurrentProfileUser() but loads no cars, badges, notifications or
     * images. Returns null when user is empty.
     */
    public DNProfileUser getCurrentProfileUserInfoOnly() {
        DNProfileUser profileUser = new DNProfileUser();

        String query = "SELECT * FROM user";
        Cursor cursor = db.rawQuery(query, null);
        if (cursor.moveToFirst()) {

            int idIndex = cursor.getColumnIndex("id");
            int userNameIndex = cursor.getColumnIndex("name");
            int userPhoneIndex = cursor.getColumnIndex("phone");
            int userEmailIndex = cursor.getColumnIndex("email");
            int userStageIndex = cursor.getColumnIndex("stage");
            int userScoreIndex = cursor.getColumnIndex("score");
            int userWhoMakesServiceIndex = cursor.getColumnIndex("self_service");
            int userUpdatedAtIndex = cursor.getColumnIndex("updated_at");
            int userAvatarIndex = cursor.getColumnIndex("avatar");
            int userAvatarUpdatedAtIndex = cursor.getColumnIndex("avatar_updated_at");
            int userCountryIdIndex = cursor.getColumnIndex("country_id");
            int userPlaceIdIndex = cursor.getColumnIndex("place_id");
            int userServerIdIndex = cursor.getColumnIndex("server_id");
            int userCityIdIndex = cursor.getColumnIndex("city_id");
            int userCityNameIndex = cursor.getColumnIndex("city_name");

            profileUser.setId(readIntByKey(cursor, idIndex));
            profileUser.setUserId(readIntByKey(cursor, userServerIdIndex));
            profileUser.setUserName(readStringByKey(cursor, userNameIndex));
            profileUser.setName(readStringByKey(cursor, userNameIndex));
            profileUser.setNumberPhone(readStringByKey(cursor, userPhoneIndex));
            profileUser.setEmail(readStringByKey(cursor, userEmailIndex));
            profileUser.setUserLogin(profileUser.getEmail());
            profileUser.setExperience(readIntByKey(cursor, userStageIndex));
            profileUser.setScore(readIntByKey(cursor, userScoreIndex));
            profileUser.setWhoMakesService(readIntByKey(cursor, userWhoMakesServiceIndex));
            profileUser.setUpdatedAt(readLongByKey(cursor, userUpdatedAtIndex));
            profileUser.setAvatar(readStringByKey(cursor, userAvatarIndex));
            profileUser.setAvatarUpdatedAt(readLongByKey(cursor, userAvatarUpdatedAtIndex));
            profileUser.setPassword(getProperty("password"));
            profileUser.setUserHashKey(getProperty("hash_key"));
            profileUser.setLogin(getProperty("login"));
            profileUser.setServerId(readIntByKey(cursor, userServerIdIndex));
            profileUser.setCityId(readIntByKey(cursor, userCityIdIndex));
            profileUser.setCityName(readStringByKey(cursor, userCityNameIndex));


        } else {
            cursor.close();
            return null;
        }
        cursor.close();
        return profileUser;
    }

    /**
     * The row id is always 1, so the user table holds a single local user. insertOrThrow raises on
     * a conflicting id; that is caught and printed here, which leaves an existing row unchanged
     * rather than replacing it.
     */
    public void addOnlyNewUser(DNProfileUser user) {
        ContentValues values = new ContentValues();
        values.put("name", user.getUserName());
        values.put("email", user.getEmail());
        values.put("phone", user.getNumberPhone());
        values.put("avatar", user.getAvatar());
        values.put("avatar_updated_at", user.getAvatarUpdatedAt());
        values.put("stage", user.getExperience());
        values.put("score", user.getScore());
        values.put("self_service", user.getWhoMakesService());
        values.put("id", 1);
        values.put("server_id", user.getServerId());
        values.put("city_id", user.getCityId());
        values.put("city_name", user.getCityName());
        values.put("updated_at", user.getUpdatedAt());
        values.put("avatar_updated_at", user.getAvatarUpdatedAt());
        try {
            db.insertOrThrow("user", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This overload does not insert. It updates the row whose server_id equals serverId, and when
     * no row matches, nothing is written.
     */
    public void addOnlyNewUser(String userName, String userMail, String userPhone,
                               String avatar, int experience, int score, int whoMakesService, int serverId,
                               int cityId, String cityName, long updatedAt) {


        ContentValues values = new ContentValues();
        values.put("name", userName);
        values.put("email", userMail);
        values.put("phone", userPhone);
        values.put("avatar", avatar);
        values.put("stage", experience);
        values.put("score", score);
        values.put("self_service", whoMakesService);
        values.put("id", 1);
        values.put("server_id", serverId);
        values.put("city_id", cityId);
        values.put("city_name", cityName);
        values.put("updated_at", updatedAt);

        try {
            db.update("user", values, "server_id = ?", new String[]{String.valueOf(serverId)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites every user column, including id, which is fixed at 1.
     */
    public void updateUserInfo(DNProfileUser profileUser) {

        ContentValues values = new ContentValues();
        values.put("name", profileUser.getUserName());
        values.put("email", profileUser.getEmail());
        values.put("phone", profileUser.getNumberPhone());
        values.put("avatar", profileUser.getAvatar());
        values.put("avatar_updated_at", profileUser.getAvatarUpdatedAt());
        values.put("stage", profileUser.getExperience());
        values.put("score", profileUser.getScore());
        values.put("self_service", profileUser.getWhoMakesService());
        values.put("id", 1);
        values.put("server_id", profileUser.getServerId());
        values.put("city_id", profileUser.getCityId());
        values.put("city_name", profileUser.getCityName());
        values.put("updated_at", profileUser.getUpdatedAt());

        try {
            // The row is matched on getUserId() while server_id is written from getServerId().
            // Profiles loaded by this class set both from the same server_id column.
            db.update("user", values, "server_id = ?", new String[]{String.valueOf(profileUser.getUserId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each car goes through addCar(), which also stores that car's reminders, events and
     * regulations.
     */
    private void addAllUserCars(DNProfileUser profileUser) {
        for (DNCar dnCar : profileUser.getDNCars()) {
            addCar(dnCar);
        }
    }



    /**
     * Children are inserted before the car row. Each reminder, event and regulation has its method
     * reset to 0 first, whatever value it arrived with. A new car's local id comes from
     * getNextIdForCar(), an existing car's from its stored row; it is written into the car object,
     * so callers see it after this returns.
     */
    public long addCar(DNCar car) {
        ContentValues values = new ContentValues();

        // Draft cars all have server id 0, so only a real server id can name an existing row.
        boolean isUpdate = car.getCarId() != 0 && isExistCarWithCarId(car.getCarId());
        if (isUpdate) {
            updateCar(car);
            car.setLocalId(getOnlyCarByCarId(car.getCarId()).getLocalId());
        } else {
            car.setLocalId(getNextIdForCar());
        }
        values.put("id", car.getLocalId());
        values.put("user_id", car.getUserId());
        values.put("car_id", car.getCarId());
        values.put("car_mark_id", car.getMarkId());
        values.put("car_model_id", car.getModelId());
        values.put("car_modification_id", car.getModificationId());
        values.put("catalog_car_id", car.getCatalogCarId());
        values.put("car_year", car.getDateOfRelease());
        values.put("buy_date", car.getDateOfBuy());
        values.put("color_id", car.getColorId());
        values.put("car_fuel_type_id", car.getFuelTypeId());
        values.put("car_body_type_id", car.getBodyTypeId());
        values.put("car_transmission_id", car.getTransmissionId());
        values.put("car_volume_engine", car.getCarVolumeEngine());
        values.put("car_vin_code", car.getVINCode());
        values.put("car_review_comfort", car.getReviewComfort());
        values.put("car_review_quality", car.getReviewQuality());
        values.put("car_review_access", car.getReviewAccess());
        values.put("car_review_control", car.getReviewControl());
        values.put("car_review_comment", car.getReviewComment());
        values.put("car_review_reliability", car.getReviewReliability());
        values.put("car_description", car.getDescription());
        values.put("car_run", car.getCarRun());
        values.put("car_month_run", car.getCarMonthRun());
        values.put("car_buy_run", car.getCarBuyRun());
        // This second put on "buy_date" replaces the getDateOfBuy() value set above, because
        // ContentValues keeps one value per key. The stored column holds the timestamp form.
        values.put("buy_date", car.getDateTimestampOfBuy());
        values.put("currency_id", car.getCurrencyId());
        values.put("updated_at", car.getUpdatedAt());
        values.put("odometer_type_id", car.getOdometerType());
        values.put("car_run_change_date", car.getCarRunChangeDate());
        values.put("fuel_unit_type", car.getFuelUnitType());
        // The archived flag is stored as 1 or 0.
        if (car.isArchived()) {
            values.put("archived", 1);
        } else {
            values.put("archived", 0);
        }
        values.put("method", car.getMethod());

        if (car.getReminders() != null) {
            for (DNReminder reminder : car.getReminders()) {
                reminder.setMethod(0);
                addReminder(reminder);
            }
        }

        long startTime = System.nanoTime();
        if (car.getDNEvents() != null) {
            for (DNEvent event : car.getDNEvents()) {
                event.setMethod(0);
                addEvent(event, false);
            }
        }
        long endTime = System.nanoTime();
        // Converts nanoseconds to whole milliseconds by integer division, so 2,500,000 ns logs as
        // 2 ms and anything under 1,000,000 ns logs as 0.
        long duration = (endTime - startTime) / 1000000;
        Log.e("insert events ", " duration = " + duration + " ms");

        if (car.getActionsTO() != null) {
            for (DNRegulation regulation : car.getActionsTO()) {
                regulation.setMethod(0);
                addRegulation(regulation);
            }
        }
        try {
            if (!isUpdate) {
                long id = db.insert("dn_user_cars", null, values);
            }
            return car.getLocalId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static final int ACTION_TYPE_ALL = 0;
    public static final int ACTION_TYPE_REPAIR = 1;
    public static final int ACTION_TYPE_FUELLING = 2;
    public static final int ACTION_TYPE_OTHER = 3;
    public static final int ACTION_TYPE_TUNE = 4;


    public void updateCar(DNCar car) {
        ContentValues values = new ContentValues();
        values.put("user_id", car.getUserId());
        values.put("car_id", car.getCarId());
        values.put("car_mark_id", car.getMarkId());
        values.put("car_model_id", car.getModelId());
        values.put("car_modification_id", car.getModificationId());
        values.put("catalog_car_id", car.getCatalogCarId());
        values.put("car_year", car.getDateOfRelease());
        values.put("buy_date", car.getDateOfBuy());
        values.put("color_id", car.getColorId());
        values.put("car_fuel_type_id", car.getFuelTypeId());
        values.put("car_body_type_id", car.getBodyTypeId());
        values.put("car_transmission_id", car.getTransmissionId());
        values.put("car_volume_engine", car.getCarVolumeEngine());
        values.put("car_vin_code", car.getVINCode());
        values.put("car_review_comfort", car.getReviewComfort());
        values.put("car_review_quality", car.getReviewQuality());
        values.put("car_review_access", car.getReviewAccess());
        values.put("car_review_control", car.getReviewControl());
        values.put("car_review_reliability", car.getReviewReliability());
        values.put("car_review_comment", car.getReviewComment());
        values.put("car_description", car.getDescription());
        values.put("car_run", car.getCarRun());
        values.put("car_month_run", car.getCarMonthRun());
        values.put("car_buy_run", car.getCarBuyRun());
        values.put("currency_id", car.getCurrencyId());
        values.put("updated_at", car.getUpdatedAt());
        // This second put on "buy_date" replaces the one above, because ContentValues keeps one
        // value per key, so the stored buy date is always getDateTimestampOfBuy().
        values.put("buy_date", car.getDateTimestampOfBuy());
        values.put("odometer_type_id", car.getOdometerType());
        values.put("car_run_change_date", car.getCarRunChangeDate());
        values.put("fuel_unit_type", car.getFuelUnitType());
        // The flag is stored as 1 or 0 in the "archived" column.
        if (car.isArchived()) {
            values.put("archived", 1);
        } else {
            values.put("archived", 0);
        }
        values.put("method", car.getMethod());

        try {
            // Matches on car_id, so every row sharing that car_id gets the same values. Exceptions
            // are printed and swallowed, and the caller is not told of a failure.
            db.update("dn_user_cars", values, "car_id = ?", new String[] {String.valueOf(car.getCarId())});
            // Observers are notified whenever update does not throw, even if no row matched
            // car_id, because the returned row count is ignored. The notification argument is the
            // string "update car".
            setChanged();
            notifyObservers("update car");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteCar(DNCar car){
        try {
            // Removes every row with this car_id outright, whatever its method value. Exceptions
            // are printed and swallowed.
            db.delete("dn_user_cars",
                    "car_id = ?",
                    new String[]{String.valueOf(car.getCarId())});
        }   catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isExistNotDeleteCarByCarId(int carId) {
        // carId is an int, so it is concatenated into the SQL directly. Rows whose method equals 3
        // are not counted as existing.
        Cursor cursor = db.rawQuery("SELECT * FROM dn_user_cars" +
                " WHERE car_id = " + carId +
                " AND method != 3", null);
        // The finally block closes the cursor on both return paths.
        try {
            if (cursor.getCount() > 0) {
                return true;
            }else{
                return false;
            }
        }finally {
            cursor.close();
        }
    }

    public void updateCarByLocalId(DNCar car) {
        ContentValues values = new ContentValues();
        values.put("user_id", car.getUserId());
        values.put("car_id", car.getCarId());
        values.put("car_mark_id", car.getMarkId());
        values.put("car_model_id", car.getModelId());
        values.put("car_modification_id", car.getModificationId());
        values.put("catalog_car_id", car.getCatalogCarId());
        values.put("car_year", car.getDateOfRelease());
        values.put("buy_date", car.getDateOfBuy());
        values.put("color_id", car.getColorId());
        values.put("car_fuel_type_id", car.getFuelTypeId());
        values.put("car_body_type_id", car.getBodyTypeId());
        values.put("car_transmission_id", car.getTransmissionId());
        values.put("car_volume_engine", car.getCarVolumeEngine());
        values.put("car_vin_code", car.getVINCode());
        values.put("car_review_comfort", car.getReviewComfort());
        values.put("car_review_quality", car.getReviewQuality());
        values.put("car_review_access", car.getReviewAccess());
        values.put("car_review_control", car.getReviewControl());
        values.put("car_review_reliability", car.getReviewReliability());
        values.put("car_review_comment", car.getReviewComment());
        values.put("car_description", car.getDescription());
        values.put("car_run", car.getCarRun());
        values.put("car_month_run", car.getCarMonthRun());
        values.put("car_buy_run", car.getCarBuyRun());
        values.put("currency_id", car.getCurrencyId());
        values.put("updated_at", car.getUpdatedAt());
        // This second put on "buy_date" replaces the one above, so the stored buy date is always
        // getDateTimestampOfBuy().
        values.put("buy_date", car.getDateTimestampOfBuy());
        values.put("odometer_type_id", car.getOdometerType());
        values.put("car_run_change_date", car.getCarRunChangeDate());
        values.put("fuel_unit_type", car.getFuelUnitType());
        if (car.isArchived()) {
            values.put("archived", 1);
        } else {
            values.put("archived", 0);
        }
        values.put("method", car.getMethod());
        // update row
        try {
            // Keyed on the local row id rather than car_id, so this can rewrite car_id itself,
            // which updateCar cannot do since it matches on car_id. Exceptions are printed and
            // swallowed, so callers cannot tell if the write failed.
            db.update("dn_user_cars", values, "id = ?", new String[] {String.valueOf(car.getLocalId())});
        }   catch (Exception e) {
            e.printStackTrace();
        }
    }

    // get cars by user id
    public ArrayList<DNCar> getAllCarsByUserId(int userId) {
        // Returns an empty list, never null, when the user has no cars.
        ArrayList<DNCar> carList = new ArrayList<>();

        // 1. build the query
        String query = "SELECT * FROM dn_user_cars WHERE " +
                "user_id = " + userId;

        // 2. run the query
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each row, get car and add it to list
        DNCar car;
        // Column indexes are resolved once, before the loop, and reused for every row.
        // getColumnIndex gives -1 for a missing column, while "color_id" uses
        // getColumnIndexOrThrow and fails with IllegalArgumentException if that column is absent.
        if (cursor.moveToFirst()) {
            // get column indexes
            int localIdColIndex = cursor.getColumnIndex("id");
            int carIdColIndex = cursor.getColumnIndex("car_id");
            int carStateColIndex = cursor.getColumnIndex("car_state");
            int carMarkIdColIndex = cursor.getColumnIndex("car_mark_id");
            int carModelIdColIndex = cursor.getColumnIndex("car_model_id");
            int carModIdColIndex = cursor.getColumnIndex("car_modification_id");
            int carYearColIndex = cursor.getColumnIndex("car_year");
            int carBuyDateColIndex = cursor.getColumnIndex("buy_date");
            int carColorIdColIndex = cursor.getColumnIndexOrThrow("color_id");
            int carFuelTypeIdColIndex = cursor.getColumnIndex("car_fuel_type_id");
            int carBodyTypeIdColIndex = cursor.getColumnIndex("car_body_type_id");
            int carTransmissionIdColIndex = cursor.getColumnIndex("car_transmission_id");
            int carVolumeEngineColIndex = cursor.getColumnIndex("car_volume_engine");
            int carVINCodeColIndex = cursor.getColumnIndex("car_vin_code");
            int carReviewComfortColIndex = cursor.getColumnIndex("car_review_comfort");
            int carReviewQualityColIndex = cursor.getColumnIndex("car_review_quality");
            int carReviewAccessColIndex = cursor.getColumnIndex("car_review_access");
            int carReviewControlColIndex = cursor.getColumnIndex("car_review_control");
            int carReviewReliabilityColIndex = cursor.getColumnIndex("car_review_reliability");
            int carReviewCommentColIndex = cursor.getColumnIndex("car_review_comment");
            int userIdColIndex = cursor.getColumnIndex("user_id");
            int carRunColIndex = cursor.getColumnIndex("car_run");
            int carCurrencyIdColIndex = cursor.getColumnIndex("currency_id");
            int carMethodColIndex = cursor.getColumnIndex("method");
            int carMonthRunColIndex = cursor.getColumnIndex("car_month_run");
            int carDescriptionColIndex = cursor.getColumnIndex("car_description");
            int carUpdatedAtColIndex = cursor.getColumnIndex("updated_at");
            int carOdometerTypeColIndex = cursor.getColumnIndex("odometer_type_id");
            int carBuyDateTimestampColIndex = cursor.getColumnIndex("buy_date");
            int carBuyRunTimestampColIndex = cursor.getColumnIndex("car_buy_run");
            int carArchivedColIndex = cursor.getColumnIndex("archived");
            int carCatalogCarIdIndex = cursor.getColumnIndex("catalog_car_id");
            int carRunChangeDateIndex = cursor.getColumnIndex("car_run_change_date");
            int carFuelUnitTypeColIndex = cursor.getColumnIndex("fuel_unit_type");
            do {
                car = new DNCar();
                car.setLocalId(readIntByKey(cursor, localIdColIndex));
                car.setCarId(readIntByKey(cursor, carIdColIndex));
                car.setCarState(readIntByKey(cursor, carStateColIndex));
                car.setMarkId(readIntByKey(cursor, carMarkIdColIndex));
                car.setModelId(readIntByKey(cursor, carModelIdColIndex));
                car.setModificationId(readIntByKey(cursor, carModIdColIndex));
                car.setDateOfRelease(readLongByKey(cursor, carYearColIndex));
                car.setDateOfBuy(readLongByKey(cursor, carBuyDateColIndex));
                car.setColorId(readIntByKey(cursor, carColorIdColIndex));
                car.setFuelTypeId(readIntByKey(cursor, carFuelTypeIdColIndex));
                car.setBodyTypeId(readIntByKey(cursor, carBodyTypeIdColIndex));
                car.setTransmissionId(readIntByKey(cursor, carTransmissionIdColIndex));
                car.setCarVolumeEngine(readIntByKey(cursor, carVolumeEngineColIndex));
                car.setVINCode(readStringByKey(cursor, carVINCodeColIndex));
                car.setReviewComfort(readIntByKey(cursor, carReviewComfortColIndex));
                car.setReviewQuality(readIntByKey(cursor, carReviewQualityColIndex));
                car.setReviewAccess(readIntByKey(cursor, carReviewAccessColIndex));
                car.setReviewControl(readIntByKey(cursor, carReviewControlColIndex));
                car.setReviewReliability(readIntByKey(cursor, carReviewReliabilityColIndex));
                car.setReviewComment(readStringByKey(cursor, carReviewCommentColIndex));
                car.setUserId(readIntByKey(cursor, userIdColIndex));
                car.setCarRun(readIntByKey(cursor, carRunColIndex));
                car.setCurrencyId(readIntByKey(cursor, carCurrencyIdColIndex));
                car.setMethod(readIntByKey(cursor, carMethodColIndex));
                car.setCarMonthRun(readIntByKey(cursor, carMonthRunColIndex));
                car.setDescription(readStringByKey(cursor, carDescriptionColIndex));
                car.setUpdatedAt(readLongByKey(cursor, carUpdatedAtColIndex));
                car.setOdometerType(readIntByKey(cursor, carOdometerTypeColIndex));
                car.setCarBuyRun(readIntByKey(cursor, carBuyRunTimestampColIndex));
                car.setArchived(readBooleanByKey(cursor, carArchivedColIndex));
                // Uses the same "buy_date" column index as the earlier setDateOfBuy, so it writes
                // the same value again.
                car.setDateOfBuy(readLongByKey(cursor, carBuyDateTimestampColIndex));
                car.setCatalogCarId(readIntByKey(cursor, carCatalogCarIdIndex));
                car.setCarRunChangeDate(readLongByKey(cursor, carRunChangeDateIndex));
                // Must stay after setCatalogCarId and setModelId, because the name is looked up
                // from the values already set on the car.
                String carName = getCarNameByCatalogAndModelId(car.getCatalogCarId(), car.getModelId());
                car.setCarName(carName);
                car.setFuelUnitType(readIntByKey(cursor, carFuelUnitTypeColIndex));

                // Must stay after setCurrencyId, which supplies the id used for the lookup.
                car.setCurrency(getCurrencyById(car.getCurrencyId()));
                // Each car triggers further queries for reminders, events and regulations. So a
                // user with 5 cars costs 1 car query plus at least 15 more. Reminders are filtered
                // by userId as well as car_id.
                ArrayList<DNReminder> reminders = getRemindersByCarId(car.getCarId(), userId);
                if(reminders == null) {
                    // A null result becomes an empty list, so every returned car has a non-null
                    // reminders list.
                    car.setReminders(new ArrayList<DNReminder>());
                }else {
                    car.setReminders(reminders);
                }
                // Children are looked up by the car_id value, not the local row id.
                ArrayList<DNEvent> dnEvents = getEventsByCarId(car.getCarId());
                if (dnEvents == null) {
                    // A null result becomes an empty list, so every returned car has a non-null
                    // events list.
                    car.setDNEvents(new ArrayList<DNEvent>());
                } else {
                    car.setDNEvents(dnEvents);
                }
                ArrayList<DNRegulation> actionsTO = getAllRegulationsByCarId(car.getCarId(), true);
                if (actionsTO == null) {
                    // A null result becomes an empty list, so every returned car has a non-null
                    // regulations list.
                    car.setActionsTO(new ArrayList<DNRegulation>());
                } else {
                    car.setActionsTO(actionsTO);
                }
                carList.add(car);
            } while(cursor.moveToNext());
        }
        // Closed only after the loop has read every row.
        cursor.close();
        return carList;
    }

    /**
     * Loads the user's cars without their reminders, events and regulations.
     */
    public ArrayList<DNCar> getAllCarsByUserIdInfoOnly(int userId) {
        // Returns an empty list, never null, when the user has no cars.
        ArrayList<DNCar> carList = new ArrayList<>();

        // 1. build the query
        String query = "SELECT * FROM dn_user_cars WHERE " +
                "user_id = " + userId;

        // 2. run the query
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each row, get car and add it to list
        DNCar car;
        // Column indexes are resolved once, before the loop, and reused for every row.
        // getColumnIndex gives -1 for a missing column, while "color_id" uses
        // getColumnIndexOrThrow and fails with IllegalArgumentException if that column is absent.
        if (cursor.moveToFirst()) {
            // get column indexes
            int localIdColIndex = cursor.getColumnIndex("id");
            int carIdColIndex = cursor.getColumnIndex("car_id");
            int carStateColIndex = cursor.getColumnIndex("car_state");
            int carMarkIdColIndex = cursor.getColumnIndex("car_mark_id");
            int carModelIdColIndex = cursor.getColumnIndex("car_model_id");
            int carModIdColIndex = cursor.getColumnIndex("car_modification_id");
            int carYearColIndex = cursor.getColumnIndex("car_year");
            int carBuyDateColIndex = cursor.getColumnIndex("buy_date");
            int carColorIdColIndex = cursor.getColumnIndexOrThrow("color_id");
            int carFuelTypeIdColIndex = cursor.getColumnIndex("car_fuel_type_id");
            int carBodyTypeIdColIndex = cursor.getColumnIndex("car_body_type_id");
            int carTransmissionIdColIndex = cursor.getColumnIndex("car_transmission_id");
            int carVolumeEngineColIndex = cursor.getColumnIndex("car_volume_engine");
            int carVINCodeColIndex = cursor.getColumnIndex("car_vin_code");
            int carReviewComfortColIndex = cursor.getColumnIndex("car_review_comfort");
            int carReviewQualityColIndex = cursor.getColumnIndex("car_review_quality");
            int carReviewAccessColIndex = cursor.getColumnIndex("car_review_access");
            int carReviewControlColIndex = cursor.getColumnIndex("car_review_control");
            int carReviewReliabilityColIndex = cursor.getColumnIndex("car_review_reliability");
            int carReviewCommentColIndex = cursor.getColumnIndex("car_review_comment");
            int userIdColIndex = cursor.getColumnIndex("user_id");
            int carRunColIndex = cursor.getColumnIndex("car_run");
            int carCurrencyIdColIndex = cursor.getColumnIndex("currency_id");
            int carMethodColIndex = cursor.getColumnIndex("method");
            int carMonthRunColIndex = cursor.getColumnIndex("car_month_run");
            int carDescriptionColIndex = cursor.getColumnIndex("car_description");
            int carUpdatedAtColIndex = cursor.getColumnIndex("updated_at");
            int carOdometerTypeColIndex = cursor.getColumnIndex("odometer_type_id");
            int carBuyDateTimestampColIndex = cursor.getColumnIndex("buy_date");
            int carBuyRunTimestampColIndex = cursor.getColumnIndex("car_buy_run");
            int carArchivedColIndex = cursor.getColumnIndex("archived");
            int carCatalogCarIdIndex = cursor.getColumnIndex("catalog_car_id");
            int carRunChangeDateIndex = cursor.getColumnIndex("car_run_change_date");
            int carFuelUnitTypeColIndex = cursor.getColumnIndex("fuel_unit_type");
            do {
                car = new DNCar();
                car.setLocalId(readIntByKey(cursor, localIdColIndex));
                car.setCarId(readIntByKey(cursor, carIdColIndex));
                car.setCarState(readIntByKey(cursor, carStateColIndex));
                car.setMarkId(readIntByKey(cursor, carMarkIdColIndex));
                car.setModelId(readIntByKey(cursor, carModelIdColIndex));
                car.setModificationId(readIntByKey(cursor, carModIdColIndex));
                car.setDateOfRelease(readLongByKey(cursor, carYearColIndex));
                car.setDateOfBuy(readLongByKey(cursor, carBuyDateColIndex));
                car.setColorId(readIntByKey(cursor, carColorIdColIndex));
                car.setFuelTypeId(readIntByKey(cursor, carFuelTypeIdColIndex));
                car.setBodyTypeId(readIntByKey(cursor, carBodyTypeIdColIndex));
                car.setTransmissionId(readIntByKey(cursor, carTransmissionIdColIndex));
                car.setCarVolumeEngine(readIntByKey(cursor, carVolumeEngineColIndex));
                car.setVINCode(readStringByKey(cursor, carVINCodeColIndex));
                car.setReviewComfort(readIntByKey(cursor, carReviewComfortColIndex));
                car.setReviewQuality(readIntByKey(cursor, carReviewQualityColIndex));
                car.setReviewAccess(readIntByKey(cursor, carReviewAccessColIndex));
                car.setReviewControl(readIntByKey(cursor, carReviewControlColIndex));
                car.setReviewReliability(readIntByKey(cursor, carReviewReliabilityColIndex));
                car.setReviewComment(readStringByKey(cursor, carReviewCommentColIndex));
                car.setUserId(readIntByKey(cursor, userIdColIndex));
                car.setCarRun(readIntByKey(cursor, carRunColIndex));
                car.setCurrencyId(readIntByKey(cursor, carCurrencyIdColIndex));
                car.setMethod(readIntByKey(cursor, carMethodColIndex));
                car.setCarMonthRun(readIntByKey(cursor, carMonthRunColIndex));
                car.setDescription(readStringByKey(cursor, carDescriptionColIndex));
                car.setUpdatedAt(readLongByKey(cursor, carUpdatedAtColIndex));
                car.setOdometerType(readIntByKey(cursor, carOdometerTypeColIndex));
                car.setCarBuyRun(readIntByKey(cursor, carBuyRunTimestampColIndex));
                car.setArchived(readBooleanByKey(cursor, carArchivedColIndex));
                // Uses the same "buy_date" column index as the earlier setDateOfBuy, so it writes
                // the same value again.
                car.setDateOfBuy(readLongByKey(cursor, carBuyDateTimestampColIndex));
                car.setCatalogCarId(readIntByKey(cursor, carCatalogCarIdIndex));
                car.setCarRunChangeDate(readLongByKey(cursor, carRunChangeDateIndex));
                // Must stay after setCatalogCarId and setModelId, because the name is looked up
                // from the values already set on the car.
                String carName = getCarNameByCatalogAndModelId(car.getCatalogCarId(), car.getModelId());
                car.setCarName(carName);
                car.setFuelUnitType(readIntByKey(cursor, carFuelUnitTypeColIndex));

                // Must stay after setCurrencyId, which supplies the id used for the lookup.
                car.setCurrency(getCurrencyById(car.getCurrencyId()));

                carList.add(car);
            } while(cursor.moveToNext());
        }
        // Closed only after the loop has read every row.
        cursor.close();
        return carList;
    }

    /**
     * Looks a car up by its local row id (the id column), not by car_id. Returns null when no row
     * matches. Related reminders, events and regulations are not loaded here; getCarByCarId does
     * that.
     */
    public DNCar getCarByLocalId (int localId) {
        Cursor c = db.rawQuery("SELECT * FROM dn_user_cars WHERE id = " + localId, null);

        if (c.moveToFirst()) {
            int columnIndexLocalId = c.getColumnIndex("id");
            int columnIndexCarId = c.getColumnIndex("car_id");
            int columnIndexCarState = c.getColumnIndex("car_state");
            int columnIndexMarkId = c.getColumnIndex("car_mark_id");
            int columnIndexModelId = c.getColumnIndex("car_model_id");
            int columnIndexModificationId = c.getColumnIndex("car_modification_id");
            int columnIndexCarYear = c.getColumnIndex("car_year");
            int columnIndexDateOfBye = c.getColumnIndex("buy_date");
            // Unlike the other lookups, this one throws IllegalArgumentException when color_id is
            // missing from the result, so a dn_user_cars table without that column fails here
            // instead of reading on.
            int columnIndexCarColorId = c.getColumnIndexOrThrow("color_id");
            int columnIndexCarFuelTypeId = c.getColumnIndex("car_fuel_type_id");
            int columnIndexCarBodyTypeId = c.getColumnIndex("car_body_type_id");
            int columnIndexCarTransmissionId = c.getColumnIndex("car_transmission_id");
            int columnIndexCarEngineVolume = c.getColumnIndex("car_volume_engine");
            int columnIndexCarVinCode = c.getColumnIndex("car_vin_code");
            int columnIndexCarReviewComfort = c.getColumnIndex("car_review_comfort");
            int columnIndexCarReviewQuality = c.getColumnIndex("car_review_quality");
            int columnIndexCarReviewAccess = c.getColumnIndex("car_review_access");
            int columnIndexCarReviewControl = c.getColumnIndex("car_review_control");
            int columnIndexCarReviewReliability = c.getColumnIndex("car_review_reliability");
            int columnIndexCarReviewComment = c.getColumnIndex("car_review_comment");
            int columnIndexUserId = c.getColumnIndex("user_id");
            int columnIndexCarRun = c.getColumnIndex("car_run");
            int columnIndexCarCurrencyId = c.getColumnIndex("currency_id");
            int columnIndexCarMethod = c.getColumnIndex("method");
            int columnIndexCarMonthRun = c.getColumnIndex("car_month_run");
            int columnIndexCarDescription = c.getColumnIndex("car_description");
            int columnIndexCarUpdatedAt = c.getColumnIndex("updated_at");
            int columnIndexCarOdometreType = c.getColumnIndex("odometer_type_id");
            // buy_date is looked up a second time here. Both indexes point at the same column.
            int columnIndexCarDateOfBuy = c.getColumnIndex("buy_date");
            int columnIndexCarBuyRun = c.getColumnIndex("car_buy_run");
            int columnIndexCarArchived = c.getColumnIndex("archived");
            int columnIndexCarCatalogCarId = c.getColumnIndex("catalog_car_id");
            int columnIndexCarRunChangeDate = c.getColumnIndex("car_run_change_date");
            int columnIndexFuelUnitType = c.getColumnIndex("fuel_unit_type");

            DNCar car = new DNCar();
            car.setLocalId(readIntByKey(c, columnIndexLocalId));
            car.setCarId(readIntByKey(c, columnIndexCarId));
            car.setCarState(readIntByKey(c, columnIndexCarState));
            car.setMarkId(readIntByKey(c, columnIndexMarkId));
            car.setModelId(readIntByKey(c, columnIndexModelId));
            car.setModificationId(readIntByKey(c, columnIndexModificationId));
            car.setDateOfRelease(readIntByKey(c, columnIndexCarYear));
            // This int read of buy_date is replaced by the long read further down, so the car
            // keeps the long value. Moving either line changes which read wins.
            car.setDateOfBuy(readIntByKey(c, columnIndexDateOfBye));
            car.setColorId(readIntByKey(c, columnIndexCarColorId));
            car.setFuelTypeId(readIntByKey(c, columnIndexCarFuelTypeId));
            car.setBodyTypeId(readIntByKey(c, columnIndexCarBodyTypeId));
            car.setTransmissionId(readIntByKey(c, columnIndexCarTransmissionId));
            car.setCarVolumeEngine(readIntByKey(c, columnIndexCarEngineVolume));
            car.setVINCode(readStringByKey(c, columnIndexCarVinCode));
            car.setReviewComfort(readIntByKey(c, columnIndexCarReviewComfort));
            car.setReviewQuality(readIntByKey(c, columnIndexCarReviewQuality));
            car.setReviewAccess(readIntByKey(c, columnIndexCarReviewAccess));
            car.setReviewControl(readIntByKey(c, columnIndexCarReviewControl));
            car.setReviewReliability(readIntByKey(c, columnIndexCarReviewReliability));
            car.setReviewComment(readStringByKey(c, columnIndexCarReviewComment));
            car.setUserId(readIntByKey(c, columnIndexUserId));
            car.setCarRun(readIntByKey(c, columnIndexCarRun));
            car.setCurrencyId(readIntByKey(c, columnIndexCarCurrencyId));
            car.setMethod(readIntByKey(c, columnIndexCarMethod));
            car.setCarMonthRun(readIntByKey(c, columnIndexCarMonthRun));
            car.setDescription(readStringByKey(c, columnIndexCarDescription));
            car.setUpdatedAt(readLongByKey(c, columnIndexCarUpdatedAt));
            car.setOdometerType(readIntByKey(c, columnIndexCarOdometreType));
            car.setCarBuyRun(readIntByKey(c, columnIndexCarBuyRun));
            car.setArchived(readBooleanByKey(c, columnIndexCarArchived));
            // Must stay after the int read of the same column above, since the last setDateOfBuy
            // call is the one that sticks.
            car.setDateOfBuy(readLongByKey(c, columnIndexCarDateOfBuy));
            car.setCatalogCarId(readIntByKey(c, columnIndexCarCatalogCarId));
            car.setCarRunChangeDate(readLongByKey(c, columnIndexCarRunChangeDate));
            // Needs catalog car id and model id already set from the row. Moving this above those
            // setters would pass the DNCar defaults instead.
            car.setCarName(getCarNameByCatalogAndModelId(car.getCatalogCarId(), car.getModelId()));
            car.setFuelUnitType(readIntByKey(c, columnIndexFuelUnitType));
            // Depends on setCurrencyId above. The currency object is looked up again on every
            // call, not cached on the row.
            car.setCurrency(getCurrencyById(car.getCurrencyId()));

            // The cursor is closed on both return paths before returning, so a caller never has to
            // close it.
            c.close();
            return car;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Matches on car_id instead of the local id. If several rows share a car_id, only the first
     * row the cursor returns is used. Also attaches reminders, events and regulations, so it costs
     * more queries than getOnlyCarByCarId.
     */
    public DNCar getCarByCarId(int carId, int run) {
        Cursor c = db.rawQuery("SELECT * FROM dn_user_cars WHERE car_id = " + carId, null);

        if (c.moveToFirst()) {
            int columnIndexLocalId = c.getColumnIndex("id");
            int columnIndexCarId = c.getColumnIndex("car_id");
            int columnIndexCarState = c.getColumnIndex("car_state");
            int columnIndexMarkId = c.getColumnIndex("car_mark_id");
            int columnIndexModelId = c.getColumnIndex("car_model_id");
            int columnIndexModificationId = c.getColumnIndex("car_modification_id");
            int columnIndexCarYear = c.getColumnIndex("car_year");
            int columnIndexDateOfBye = c.getColumnIndex("buy_date");
            int columnIndexCarColorId = c.getColumnIndexOrThrow("color_id");
            int columnIndexCarFuelTypeId = c.getColumnIndex("car_fuel_type_id");
            int columnIndexCarBodyTypeId = c.getColumnIndex("car_body_type_id");
            int columnIndexCarTransmissionId = c.getColumnIndex("car_transmission_id");
            int columnIndexCarEngineVolume = c.getColumnIndex("car_volume_engine");
            int columnIndexCarVinCode = c.getColumnIndex("car_vin_code");
            int columnIndexCarReviewComfort = c.getColumnIndex("car_review_comfort");
            int columnIndexCarReviewQuality = c.getColumnIndex("car_review_quality");
            int columnIndexCarReviewAccess = c.getColumnIndex("car_review_access");
            int columnIndexCarReviewControl = c.getColumnIndex("car_review_control");
            int columnIndexCarReviewReliability = c.getColumnIndex("car_review_reliability");
            int columnIndexCarReviewComment = c.getColumnIndex("car_review_comment");
            int columnIndexUserId = c.getColumnIndex("user_id");
            int columnIndexCarRun = c.getColumnIndex("car_run");
            int columnIndexCarCurrencyId = c.getColumnIndex("currency_id");
            int columnIndexCarMethod = c.getColumnIndex("method");
            int columnIndexCarMonthRun = c.getColumnIndex("car_month_run");
            int columnIndexCarDescription = c.getColumnIndex("car_description");
            int columnIndexCarUpdatedAt = c.getColumnIndex("updated_at");
            int columnIndexCarOdometreType = c.getColumnIndex("odometer_type_id");
            int columnIndexCarDateOfBuy = c.getColumnIndex("buy_date");
            int columnIndexCarBuyRun = c.getColumnIndex("car_buy_run");
            int columnIndexCarArchived = c.getColumnIndex("archived");
            int columnIndexCarCatalogCarId = c.getColumnIndex("catalog_car_id");
            int columnIndexCarRunChangeDate = c.getColumnIndex("car_run_change_date");
            int columnIndexFuelUnitType = c.getColumnIndex("fuel_unit_type");

            DNCar car = new DNCar();
            car.setLocalId(readIntByKey(c, columnIndexLocalId));
            car.setCarId(readIntByKey(c, columnIndexCarId));
            car.setCarState(readIntByKey(c, columnIndexCarState));
            car.setMarkId(readIntByKey(c, columnIndexMarkId));
            car.setModelId(readIntByKey(c, columnIndexModelId));
            car.setModificationId(readIntByKey(c, columnIndexModificationId));
            car.setDateOfRelease(readIntByKey(c, columnIndexCarYear));
            car.setDateOfBuy(readIntByKey(c, columnIndexDateOfBye));
            car.setColorId(readIntByKey(c, columnIndexCarColorId));
            car.setFuelTypeId(readIntByKey(c, columnIndexCarFuelTypeId));
            car.setBodyTypeId(readIntByKey(c, columnIndexCarBodyTypeId));
            car.setTransmissionId(readIntByKey(c, columnIndexCarTransmissionId));
            car.setCarVolumeEngine(readIntByKey(c, columnIndexCarEngineVolume));
            car.setVINCode(readStringByKey(c, columnIndexCarVinCode));
            car.setReviewComfort(readIntByKey(c, columnIndexCarReviewComfort));
            car.setReviewQuality(readIntByKey(c, columnIndexCarReviewQuality));
            car.setReviewAccess(readIntByKey(c, columnIndexCarReviewAccess));
            car.setReviewControl(readIntByKey(c, columnIndexCarReviewControl));
            car.setReviewReliability(readIntByKey(c, columnIndexCarReviewReliability));
            car.setReviewComment(readStringByKey(c, columnIndexCarReviewComment));
            car.setUserId(readIntByKey(c, columnIndexUserId));
            car.setCarRun(readIntByKey(c, columnIndexCarRun));
            car.setCurrencyId(readIntByKey(c, columnIndexCarCurrencyId));
            car.setMethod(readIntByKey(c, columnIndexCarMethod));
            car.setCarMonthRun(readIntByKey(c, columnIndexCarMonthRun));
            car.setDescription(readStringByKey(c, columnIndexCarDescription));
            car.setUpdatedAt(readLongByKey(c, columnIndexCarUpdatedAt));
            car.setOdometerType(readIntByKey(c, columnIndexCarOdometreType));
            car.setCarBuyRun(readIntByKey(c, columnIndexCarBuyRun));
            car.setArchived(readBooleanByKey(c, columnIndexCarArchived));
            car.setDateOfBuy(readLongByKey(c, columnIndexCarDateOfBuy));
            car.setCatalogCarId(readIntByKey(c, columnIndexCarCatalogCarId));
            car.setCarRunChangeDate(readLongByKey(c, columnIndexCarRunChangeDate));
            car.setCarName(getCarNameByCatalogAndModelId(car.getCatalogCarId(), car.getModelId()));
            car.setFuelUnitType(readIntByKey(c, columnIndexFuelUnitType));
            car.setCurrency(getCurrencyById(car.getCurrencyId()));

            // run is passed through only to the reminder lookup. These three lookups use the
            // car_id read from the row, which equals carId because the query matched on it.
            ArrayList<DNReminder> reminders = getRemindersByCarId(car.getCarId(), run);
            // A null result is replaced by an empty list, so a car returned from here never holds
            // null reminders, events or regulations.
            if (reminders == null) {
                car.setReminders(new ArrayList<DNReminder>());
            } else {
                car.setReminders(reminders);
            }

            ArrayList<DNEvent> events = getEventsByCarId(car.getCarId());
            if (events == null) {
                car.setDNEvents(new ArrayList<DNEvent>());
            } else {
                car.setDNEvents(events);
            }

            // true is passed to the regulation lookup as given. Its meaning sits with
            // getAllRegulationsByCarId.
            ArrayList<DNRegulation> regulations = getAllRegulationsByCarId(car.getCarId(), true);
            if (regulations == null) {
                car.setActionsTO(new ArrayList<DNRegulation>());
            } else {
                car.setActionsTO(regulations);
            }

            c.close();
            return car;
        } else {
            c.close();
            return null;
        }

    }

    /**
     * Same row mapping as getCarByCarId, but with no reminders, events or regulations attached.
     * Those fields stay at whatever DNCar sets by default.
     */
    public DNCar getOnlyCarByCarId(int carId) {
        Cursor c = db.rawQuery("SELECT * FROM dn_user_cars WHERE car_id = " + carId, null);

        if (c.moveToFirst()) {
            int columnIndexLocalId = c.getColumnIndex("id");
            int columnIndexCarId = c.getColumnIndex("car_id");
            int columnIndexCarState = c.getColumnIndex("car_state");
            int columnIndexMarkId = c.getColumnIndex("car_mark_id");
            int columnIndexModelId = c.getColumnIndex("car_model_id");
            int columnIndexModificationId = c.getColumnIndex("car_modification_id");
            int columnIndexCarYear = c.getColumnIndex("car_year");
            int columnIndexDateOfBye = c.getColumnIndex("buy_date");
            int columnIndexCarColorId = c.getColumnIndexOrThrow("color_id");
            int columnIndexCarFuelTypeId = c.getColumnIndex("car_fuel_type_id");
            int columnIndexCarBodyTypeId = c.getColumnIndex("car_body_type_id");
            int columnIndexCarTransmissionId = c.getColumnIndex("car_transmission_id");
            int columnIndexCarEngineVolume = c.getColumnIndex("car_volume_engine");
            int columnIndexCarVinCode = c.getColumnIndex("car_vin_code");
            int columnIndexCarReviewComfort = c.getColumnIndex("car_review_comfort");
            int columnIndexCarReviewQuality = c.getColumnIndex("car_review_quality");
            int columnIndexCarReviewAccess = c.getColumnIndex("car_review_access");
            int columnIndexCarReviewControl = c.getColumnIndex("car_review_control");
            int columnIndexCarReviewReliability = c.getColumnIndex("car_review_reliability");
            int columnIndexCarReviewComment = c.getColumnIndex("car_review_comment");
            int columnIndexUserId = c.getColumnIndex("user_id");
            int columnIndexCarRun = c.getColumnIndex("car_run");
            int columnIndexCarCurrencyId = c.getColumnIndex("currency_id");
            int columnIndexCarMethod = c.getColumnIndex("method");
            int columnIndexCarMonthRun = c.getColumnIndex("car_month_run");
            int columnIndexCarDescription = c.getColumnIndex("car_description");
            int columnIndexCarUpdatedAt = c.getColumnIndex("updated_at");
            int columnIndexCarOdometreType = c.getColumnIndex("odometer_type_id");
            int columnIndexCarDateOfBuy = c.getColumnIndex("buy_date");
            int columnIndexCarBuyRun = c.getColumnIndex("car_buy_run");
            int columnIndexCarArchived = c.getColumnIndex("archived");
            int columnIndexCarCatalogCarId = c.getColumnIndex("catalog_car_id");
            int columnIndexCarRunChangeDate = c.getColumnIndex("car_run_change_date");
            int columnIndexFuelUnitType = c.getColumnIndex("fuel_unit_type");

            DNCar car = new DNCar();
            car.setLocalId(readIntByKey(c, columnIndexLocalId));
            car.setCarId(readIntByKey(c, columnIndexCarId));
            car.setCarState(readIntByKey(c, columnIndexCarState));
            car.setMarkId(readIntByKey(c, columnIndexMarkId));
            car.setModelId(readIntByKey(c, columnIndexModelId));
            car.setModificationId(readIntByKey(c, columnIndexModificationId));
            car.setDateOfRelease(readIntByKey(c, columnIndexCarYear));
            car.setDateOfBuy(readIntByKey(c, columnIndexDateOfBye));
            car.setColorId(readIntByKey(c, columnIndexCarColorId));
            car.setFuelTypeId(readIntByKey(c, columnIndexCarFuelTypeId));
            car.setBodyTypeId(readIntByKey(c, columnIndexCarBodyTypeId));
            car.setTransmissionId(readIntByKey(c, columnIndexCarTransmissionId));
            car.setCarVolumeEngine(readIntByKey(c, columnIndexCarEngineVolume));
            car.setVINCode(readStringByKey(c, columnIndexCarVinCode));
            car.setReviewComfort(readIntByKey(c, columnIndexCarReviewComfort));
            car.setReviewQuality(readIntByKey(c, columnIndexCarReviewQuality));
            car.setReviewAccess(readIntByKey(c, columnIndexCarReviewAccess));
            car.setReviewControl(readIntByKey(c, columnIndexCarReviewControl));
            car.setReviewReliability(readIntByKey(c, columnIndexCarReviewReliability));
            car.setReviewComment(readStringByKey(c, columnIndexCarReviewComment));
            car.setUserId(readIntByKey(c, columnIndexUserId));
            car.setCarRun(readIntByKey(c, columnIndexCarRun));
            car.setCurrencyId(readIntByKey(c, columnIndexCarCurrencyId));
            car.setMethod(readIntByKey(c, columnIndexCarMethod));
            car.setCarMonthRun(readIntByKey(c, columnIndexCarMonthRun));
            car.setDescription(readStringByKey(c, columnIndexCarDescription));
            car.setUpdatedAt(readLongByKey(c, columnIndexCarUpdatedAt));
            car.setOdometerType(readIntByKey(c, columnIndexCarOdometreType));
            car.setCarBuyRun(readIntByKey(c, columnIndexCarBuyRun));
            car.setArchived(readBooleanByKey(c, columnIndexCarArchived));
            car.setDateOfBuy(readLongByKey(c, columnIndexCarDateOfBuy));
            car.setCatalogCarId(readIntByKey(c, columnIndexCarCatalogCarId));
            car.setCarRunChangeDate(readLongByKey(c, columnIndexCarRunChangeDate));
            car.setCarName(getCarNameByCatalogAndModelId(car.getCatalogCarId(), car.getModelId()));
            car.setFuelUnitType(readIntByKey(c, columnIndexFuelUnitType));
            car.setCurrency(getCurrencyById(car.getCurrencyId()));

            c.close();
            return car;
        } else {
            c.close();
            return null;
        }
    }

    /**
     * Updates when an event with the same non-zero action id is already stored. Otherwise it
     * inserts a new row. An action id of 0 always leads to an insert. Returns the event's local id
     * on insert, or what updateEvent returns on update.
     */
    public int addEvent(DNEvent event, boolean isLoadTables) {
        // The existence check runs before the zero test, so it is queried even for action id 0.
        // The result is then ignored because of the second condition.
        if(isExistEventWithActionId(event.getActionId()) && event.getActionId() != 0) {
            // update event
            return updateEvent(event);
        } else {
            // insert new
            ContentValues contentValues = new ContentValues();
            // With isLoadTables false, a fresh local id is taken from getNextIdForEvent and
            // written back into the event. With it true, the local id already on the event is kept
            // and used as the row id.
            if (!isLoadTables) {
                event.setLocalId(getNextIdForEvent());
            }

            contentValues.put("id", event.getLocalId());
            // A zero action id is left out of the row rather than stored as 0.
            if (event.getActionId() != 0) {
                contentValues.put("action_id", event.getActionId());
            }
            contentValues.put("action_type_id", event.getActionTypeId());
            contentValues.put("action_title", event.getActionTitle());
            contentValues.put("action_run", event.getActionRun());
            contentValues.put("action_date", event.getActionDate());
            contentValues.put("action_rating", event.getActionRating());
            // Booleans are written as 1 or 0.
            if (event.isActionPublic()) {
                contentValues.put("action_public", 1);
            } else {
                contentValues.put("action_public", 0);
            }
            contentValues.put("action_node", event.getActionNote());
            contentValues.put("action_price_total", event.getActionPriceTotal());
            contentValues.put("action_price_total_rub", event.getActionPriceTotalRub());
            contentValues.put("action_remind_run", event.getActionRemindRun());
            contentValues.put("action_remind_date", event.getActionRemindDate());
            contentValues.put("car_id", event.getCarId());
            contentValues.put("updated_at", event.getUpdatedAt());
            contentValues.put("fuelling_type_id", event.getFuellingTypeId());
            contentValues.put("fuelling_azs_id", event.getFuellingAzsId());
            contentValues.put("fuelling_azs_title", event.getFuellingAzsTitle());
            contentValues.put("fuelling_liters_amount", event.getFuellingLitersAmount());
            contentValues.put("fuelling_liters_price", event.getFuellingLitersPrice());
            if (event.isFuellingIsFullTank()) {
                contentValues.put("fuelling_is_full_tank", 1);
            } else {
                contentValues.put("fuelling_is_full_tank", 0);
            }
            if (event.isFuellingIsForgotPrev()) {
                contentValues.put("fuelling_is_forgot_prev", 1);
            } else {
                contentValues.put("fuelling_is_forgot_prev", 0);
            }
            contentValues.put("event_issuer", event.getEventIssuer());
            contentValues.put("event_type_title", event.getEventTypeTitle());
            contentValues.put("event_type_id", event.getEventTypeId());
            contentValues.put("remind_on", event.getRemindOn());
            contentValues.put("method", event.getMethod());
            contentValues.put("longitude", event.getLongitude());
            contentValues.put("latitude", event.getLatitude());
            contentValues.put("geo_id", event.getGeoId());
            contentValues.put("method", event.getMethod());
            // Repair-specific columns are filled only for action type ids 1 and 4. Rows of any
            // other type leave them unset. The same two ids decide below whether repairs are
            // saved.
            if(event.getActionTypeId() == 1 || event.getActionTypeId() == 4) {
                contentValues.put("repair_job_price", event.getRepairJobPrice());
                contentValues.put("repair_sto_name", event.getRepairStoName());
                contentValues.put("repair_due_accident", event.isDueAccident());
            }
            if (isLoadTables) {
                contentValues.put("id", event.getLocalId());
            }

            // An exception from the insert is only printed. SQLiteDatabase.insert also signals a
            // failed insert by returning -1, which is ignored here. Either way the method goes on,
            // saves repairs and returns the local id, so the return value does not show whether
            // the row was written.
            try {
                db.insert("dn_events", null, contentValues);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Repairs are saved after the event insert, and only when the list is non-null and
            // non-empty. Each repair is linked by the event's local id, so this must come after
            // the local id is assigned above.
            if((event.getActionTypeId() == 1 || event.getActionTypeId() == 4)
                    && event.getDNRepairs() != null && !event.getDNRepairs().isEmpty()) {
                for (DNRepair repair : event.getDNRepairs()) {
                    // Every repair saved through this path has its method reset to 0 and its event
                    // id overwritten, whatever the caller set on it.
                    repair.setMethod(0);
                    repair.setEventId(event.getLocalId());
                    addRepair(repair);
                }
            }

            // This is the id set above or supplied by the caller when isLoadTables is true, not a
            // value read back from the database.
            return event.getLocalId();
        }
    }




    /**
     * Inserts the whole list in one transaction, so either all events and their repairs are
     * committed or none are. A null list returns true without touching the database.
     */
    public boolean insertEvents(ArrayList<DNEvent> events) {
        if (events != null) {
            db.beginTransactionNonExclusive();
            // The column list and the 32 placeholders must stay in the same order as the array
            // bound below; adding a column means adding a placeholder and a value at the same
            // position.
            SQLiteStatement statement = db.compileStatement("INSERT into dn_events (" +
                    " action_id, action_type_id, action_title, action_run, action_date, action_rating,\n" +
                    "action_public, action_node, action_price_total, car_id, action_remind_run, action_remind_date, updated_at, \n" +
                    "fuelling_type_id, fuelling_azs_id, fuelling_liters_amount, fuelling_liters_price, fuelling_is_full_tank,\n" +
                    "fuelling_is_forgot_prev, fuelling_azs_title, event_type_id, event_issuer, event_type_title,\n" +
                    "remind_on, method, longitude, latitude, geo_id, repair_due_accident, action_price_total_rub, repair_sto_name, repair_job_price)\n" +
                    " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            for (DNEvent event : events) {
                try {
                    // Every value is bound as text; booleans are bound as "1" or "0", and a null
                    // object arrives as the string "null" through String.valueOf.
                    statement.bindAllArgsAsStrings(new String[]{String.valueOf(event.getActionId()),
                            String.valueOf(event.getActionTypeId()),
                            String.valueOf(event.getActionTitle()),
                            String.valueOf(event.getActionRun()),
                            String.valueOf(event.getActionDate()),
                            String.valueOf(event.getActionRating()),
                            event.isActionPublic() ? "1" : "0",
                            String.valueOf(event.getActionNote()),
                            String.valueOf(event.getActionPriceTotal()),
                            String.valueOf(event.getCarId()),
                            String.valueOf(event.getActionRemindRun()),
                            String.valueOf(event.getActionRemindDate()),
                            String.valueOf(event.getUpdatedAt()),
                            String.valueOf(event.getFuellingTypeId()),
                            String.valueOf(event.getFuellingAzsId()),
                            String.valueOf(event.getFuellingLitersAmount()),
                            String.valueOf(event.getFuellingLitersPrice()),
                            event.isFuellingIsFullTank() ? "1" : "0",
                            event.isFuellingIsForgotPrev() ? "1" : "0",
                            String.valueOf(event.getFuellingAzsTitle()),
                            String.valueOf(event.getEventTypeId()),
                            String.valueOf(event.getEventIssuer()),
                            String.valueOf(event.getEventTypeTitle()),
                            String.valueOf(event.getRemindOn()),
                            String.valueOf(event.getMethod()),
                            String.valueOf(event.getLongitude()),
                            String.valueOf(event.getLatitude()),
                            String.valueOf(event.getGeoId()),
                            event.isDueAccident() ? "1" : "0",
                            String.valueOf(event.getActionPriceTotalRub()),
                            String.valueOf(event.getRepairStoName()),
                            String.valueOf(event.getRepairJobPrice())});
                    // The rowid of the new row becomes the event id of its repairs, linking them
                    // before the next event is inserted.
                    long rowId = statement.executeInsert();
                    // Resets the bindings so nothing from this event can carry over to the next
                    // one.
                    statement.clearBindings();
                    // Only action types 1 and 4 carry repairs; an empty or null repair list adds
                    // nothing.
                    if ((event.getActionTypeId() == 1 || event.getActionTypeId() == 4)
                            && event.getDNRepairs() != null && !event.getDNRepairs().isEmpty()) {
                        for (DNRepair dnRepair : event.getDNRepairs()) {
                            // Repairs written here get method 0, while the event keeps the method
                            // it was bound with.
                            dnRepair.setMethod(0);
                            dnRepair.setEventId((int) rowId);
                            addRepair(dnRepair);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    db.endTransaction();
                    return false;
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
        return true;
    }

    /**
     * Rewrites an event by its local id and replaces its repair list; returns the local id whether
     * or not a row matched.
     */
    public int updateEvent(DNEvent entity) {
        ContentValues cv = new ContentValues();
        // An action id of 0 is left out, so a stored nonzero action id is not overwritten by 0.
        if (entity.getActionId() != 0) {
            cv.put("action_id", entity.getActionId());
        }
        cv.put("action_type_id", entity.getActionTypeId());
        cv.put("action_title", entity.getActionTitle());
        cv.put("action_run", entity.getActionRun());
        cv.put("action_date", entity.getActionDate());
        cv.put("action_rating", Double.valueOf(entity.getActionRating()));
        if (entity.isActionPublic()) {
            cv.put("action_public", 1);
        } else {
            cv.put("action_public", 0);
        }
        cv.put("action_node", entity.getActionNote());
        cv.put("action_price_total", Double.valueOf(entity.getActionPriceTotal()));
        cv.put("action_price_total_rub", Double.valueOf(entity.getActionPriceTotalRub()));
        cv.put("action_remind_run", Double.valueOf(entity.getActionRemindRun()));
        cv.put("action_remind_date", entity.getActionRemindDate());
        cv.put("car_id", entity.getCarId());
        cv.put("updated_at", entity.getUpdatedAt());
        cv.put("fuelling_type_id", entity.getFuellingTypeId());
        cv.put("fuelling_azs_id", entity.getFuellingAzsId());
        cv.put("fuelling_azs_title", entity.getFuellingAzsTitle());
        cv.put("fuelling_liters_amount", Double.valueOf(entity.getFuellingLitersAmount()));
        cv.put("fuelling_liters_price", Double.valueOf(entity.getFuellingLitersPrice()));
        if (entity.isFuellingIsFullTank()) {
            cv.put("fuelling_is_full_tank", 1);
        } else {
            cv.put("fuelling_is_full_tank", 0);
        }
        if (entity.isFuellingIsForgotPrev()) {
            cv.put("fuelling_is_forgot_prev", 1);
        } else {
            cv.put("fuelling_is_forgot_prev", 0);
        }
        cv.put("event_issuer", entity.getEventIssuer());
        cv.put("event_type_title", entity.getEventTypeTitle());
        cv.put("event_type_id", entity.getEventTypeId());
        cv.put("remind_on", entity.getRemindOn());
        cv.put("method", entity.getMethod());
        cv.put("longitude", Double.valueOf(entity.getLongitude()));
        cv.put("latitude", Double.valueOf(entity.getLatitude()));
        cv.put("geo_id", entity.getGeoId());
        cv.put("id", entity.getLocalId());

        // Repair columns are written only for types 1 and 4; other types keep whatever those
        // columns already hold.
        if (entity.getActionTypeId() == 1 || entity.getActionTypeId() == 4) {
            if (entity.isDueAccident()) {
                cv.put("repair_due_accident", 1);
            } else {
                cv.put("repair_due_accident", 0);
            }
            cv.put("repair_job_price", Double.valueOf(entity.getRepairJobPrice()));
            cv.put("repair_sto_name", entity.getRepairStoName());
        }

        // A failed update is only printed, and the repair replacement below still runs.
        try {
            db.update("dn_events", cv, "id = ?", new String[]{String.valueOf(entity.getLocalId())});

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Repairs are deleted for every action type, then re-added from the entity, so a null or
        // empty list leaves the event with no repairs.
        deleteRepairsByEventId(entity.getLocalId());
        if (entity.getDNRepairs() != null && !entity.getDNRepairs().isEmpty()) {
            for (DNRepair dnRepair : entity.getDNRepairs()) {
                dnRepair.setEventId(entity.getLocalId());
                addRepair(dnRepair);
            }
        }
        return entity.getLocalId();
    }

    /**
     * Repairs go first; if deleting them throws, the event row is kept because both deletes share
     * one try block.
     */
    public void deleteEvent(DNEvent entity) {
        try {
            deleteRepairsByEventId(entity.getLocalId());
            db.delete("dn_events", "id = ?", new String[]{String.valueOf(entity.getLocalId())});
        } catch (Exception e) {
            e.fillInStackTrace().toString();
            e.printStackTrace();
        }
    }

    /**
     * Purges rows with method 3 from cars, events and reminders; each table is handled on its own,
     * so a failure in one does not stop the others.
     */
    public void removeAllDeletedEntityes() {
        removeAllDeletedCars();
        removeAllDeletedEvents();
        removeAllDeletedReminders();
    }

    private void removeAllDeletedEvents() {
        try {
            // Errors are reported to Crashlytics and not rethrown; the rows stay until the next
            // call.
            db.delete("dn_events", "method = ?", new String[]{String.valueOf(3)});
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void removeAllDeletedCars() {
        try {
            db.delete("dn_user_cars", "method = ?", new String[]{String.valueOf(3)});
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void removeAllDeletedReminders() {
        try {
            db.delete("dn_reminders", "method = ?", new String[]{String.valueOf(3)});
        } catch (SQLiteException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns null, not an empty list, when the car has no events; callers must check for null.
     */
    public ArrayList<DNEvent> getEventsByCarId(int carId) {
        ArrayList<DNEvent> entityes = null;
        DNEvent entity;
        // carId is an int, so concatenating it cannot change the shape of the query.
        String selectQuery = "SELECT * FROM dn_events WHERE car_id = " + carId;
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            entityes = new ArrayList<DNEvent>();

            // Column indexes are looked up once before the loop instead of once per row.
            int idIndex = c.getColumnIndex("id");
            int actionIdIndex = c.getColumnIndex("action_id");
            int actionTypeIdIndex = c.getColumnIndex("action_type_id");
            int actionTitleIndex = c.getColumnIndex("action_title");
            int actionRunIndex = c.getColumnIndex("action_run");
            int actionDateIndex = c.getColumnIndex("action_date");
            int actionRatingIndex = c.getColumnIndex("action_rating");
            int actionPublicIndex = c.getColumnIndex("action_public");
            int actionNodeIndex = c.getColumnIndex("action_node");
            int actionPriceTotalIndex = c.getColumnIndex("action_price_total");
            int actionActionPriceTotalRubIndex = c.getColumnIndex("action_price_total_rub");
            int actionRepairJobPriceIndex = c.getColumnIndex("repair_job_price");
            int actionCarIdIndex = c.getColumnIndex("car_id");
            int actionRemindRunIndex = c.getColumnIndex("action_remind_run");
            int actionRemindDateIndex = c.getColumnIndex("action_remind_date");
            int actionUpdatedAtIndex = c.getColumnIndex("updated_at");
            int fullettingTypeIdIndex = c.getColumnIndex("fuelling_type_id");
            int fullettingAzsIdIndex = c.getColumnIndex("fuelling_azs_id");
            int fullettingAzsTitleIndex = c.getColumnIndex("fuelling_azs_title");
            int fullettingLitersAmountIndex = c.getColumnIndex("fuelling_liters_amount");
            int fullettingLitersPriceIndex = c.getColumnIndex("fuelling_liters_price");
            int fullettingisFullTankIndex = c.getColumnIndex("fuelling_is_full_tank");
            int fullettingForgotPrevIndex = c.getColumnIndex("fuelling_is_forgot_prev");
            int eventTypeIdIndex = c.getColumnIndex("event_type_id");
            int eventIssuerIndex = c.getColumnIndex("event_issuer");
            int eventTypeTitleIndex = c.getColumnIndex("event_type_title");
            int remindOnIndex = c.getColumnIndex("remind_on");
            int methodIndex = c.getColumnIndex("method");
            int longitudeIndex = c.getColumnIndex("longitude");
            int latitudeIndex = c.getColumnIndex("latitude");
            int geoIdIndex = c.getColumnIndex("geo_id");

            do {
                entity = new DNEvent();
                entity.setLocalId(readIntByKey(c, idIndex));
                entity.setActionId(readIntByKey(c, actionIdIndex));
                entity.setActionTypeId(readIntByKey(c, actionTypeIdIndex));
                entity.setActionTitle(readStringByKey(c, actionTitleIndex));
                entity.setActionRun(readIntByKey(c, actionRunIndex));
                entity.setActionDate(readLongByKey(c, actionDateIndex));
                entity.setActionRating(readDoubleByKey(c, actionRatingIndex));
                entity.setActionPublic(readBooleanByKey(c, actionPublicIndex));
                entity.setActionNote(readStringByKey(c, actionNodeIndex));
                entity.setActionPriceTotal(readDoubleByKey(c, actionPriceTotalIndex));
                entity.setActionPriceTotalRub(readDoubleByKey(c, actionActionPriceTotalRubIndex));
                entity.setRepairJobPrice(readDoubleByKey(c, actionRepairJobPriceIndex));
                entity.setCarId(readIntByKey(c, actionCarIdIndex));
                entity.setActionRemindRun(readIntByKey(c, actionRemindRunIndex));
                entity.setActionRemindDate(readIntByKey(c, actionRemindDateIndex));
                entity.setUpdatedAt(readLongByKey(c, actionUpdatedAtIndex));
                entity.setFuellingTypeId(readIntByKey(c, fullettingTypeIdIndex));
                entity.setFuellingAzsId(readIntByKey(c, fullettingAzsIdIndex));
                entity.setFuellingAzsTitle(readStringByKey(c, fullettingAzsTitleIndex));
                entity.setFuellingLitersAmount(readDoubleByKey(c, fullettingLitersAmountIndex));
                entity.setFuellingLitersPrice(readDoubleByKey(c, fullettingLitersPriceIndex));
                entity.setFuellingIsFullTank(readBooleanByKey(c, fullettingisFullTankIndex));
                entity.setFuellingIsForgotPrev(readBooleanByKey(c, fullettingForgotPrevIndex));
                entity.setEventIssuer(readStringByKey(c, eventIssuerIndex));
                entity.setEventTypeId(readIntByKey(c, eventTypeIdIndex));
                entity.setEventTypeTitle(readStringByKey(c, eventTypeTitleIndex));
                entity.setRemindOn(readIntByKey(c, remindOnIndex));
                entity.setMethod(readIntByKey(c, methodIndex));
                entity.setLongitude(readDoubleByKey(c, longitudeIndex));
                entity.setLatitude(readDoubleByKey(c, latitudeIndex));
                entity.setGeoId(readIntByKey(c, geoIdIndex));

                // Repairs are loaded only for types 1 and 4; with none found, the entity's repair
                // list is left unset rather than set to an empty list.
                if (entity.getActionTypeId() == 1 || entity.getActionTypeId() == 4) {
                    ArrayList<DNRepair> dnRepairs = getRepairsByEventId(entity.getLocalId());
                    if (dnRepairs != null && !dnRepairs.isEmpty()) {
                        entity.setDNRepairs(dnRepairs);
                    }
                }
                entityes.add(entity);
            } while (c.moveToNext());
        }
        c.close();
        return entityes;
    }

    /**
     * Returns at most the 100 newest events of one type by action_date, or null when there are
     * none.
     */
    public ArrayList<DNEvent> getAllEventsByActionTypeId(int actionTypeId) {
        ArrayList<DNEvent> entityes = null;
        DNEvent entity;
        String selectQuery = "SELECT * FROM dn_events WHERE action_type_id = " + actionTypeId
                + " ORDER BY action_date DESC " + " LIMIT 100";
        Cursor c = db.rawQuery(selectQuery, null);

        if (c.moveToFirst()) {
            entityes = new ArrayList<DNEvent>();

            // Only these columns are read, so the other fields of each entity, the local id among
            // them, keep their defaults.
            int actionIdIndex = c.getColumnIndex("action_id");
            int actionDateIndex = c.getColumnIndex("action_date");
            int actionTypeIdIndex = c.getColumnIndex("action_type_id");
            int fullettingTypeIdIndex = c.getColumnIndex("fuelling_type_id");
            int fullettingAzsIdIndex = c.getColumnIndex("fuelling_azs_id");
            int fullettingAzsTitleIndex = c.getColumnIndex("fuelling_azs_title");
            int eventTypeIdIndex = c.getColumnIndex("event_type_id");
            int eventIssuerIndex = c.getColumnIndex("event_issuer");
            int eventTypeTitleIndex = c.getColumnIndex("event_type_title");

            do {
                entity = new DNEvent();
                entity.setActionId(readIntByKey(c, actionIdIndex));
                entity.setActionDate(readLongByKey(c, actionDateIndex));
                entity.setActionTypeId(readIntByKey(c, actionTypeIdIndex));
                entity.setFuellingTypeId(readIntByKey(c, fullettingTypeIdIndex));
                entity.setFuellingAzsId(readIntByKey(c, fullettingAzsIdIndex));
                entity.setFuellingAzsTitle(readStringByKey(c, fullettingAzsTitleIndex));
                entity.setEventIssuer(readStringByKey(c, eventIssuerIndex));
                entity.setEventTypeId(readIntByKey(c, eventTypeIdIndex));
                entity.setEventTypeTitle(readStringByKey(c, eventTypeTitleIndex));
                entityes.add(entity);
            } while (c.moveToNext());
        }
        c.close();
        return entityes;
    }

    /**
     * True when any event still has action_id 0; the row count alone decides the result.
     */
    public boolean ifNonSyncEventsExist() {
        String selectQuery = "SELECT * FROM dn_events WHERE action_id = 0";
        Cursor c = db.rawQuery(selectQuery, null);
        int count = c.getCount();
        boolean ifExists = (count != 0);
        c.close();
        return ifExists;
    }

    /**
     * Checks tables in a fixed order and returns at the first one holding a row with method above
     * 0; true means some local change is still pending.
     */
    public boolean ifNonSyncEntitysExist() {
        boolean ifExists = false;
        Cursor c = null;
        try {
            // Проверяем все таблицы на наличие записей, у которых метод > 0, если таковые
            // отсутствуют - значит все записи независимо от их типа синхронизированы
            String selectQuery = "SELECT * FROM dn_events WHERE method > 0";
            c = db.rawQuery(selectQuery, null);
            if (c.getCount() > 0) {
                ifExists = true;
                return ifExists;
            }
            c.close();
            selectQuery = "SELECT * FROM dn_reminders WHERE method > 0";
            c = db.rawQuery(selectQuery, null);
            if (c.getCount() > 0) {
                ifExists = true;
                return ifExists;
            }
            c.close();
            selectQuery = "SELECT * FROM dn_notifications WHERE method > 0";
            c = db.rawQuery(selectQuery, null);
            if (c.getCount() > 0) {
                ifExists = true;
                return ifExists;
            }
            c.close();
            selectQuery = "SELECT * FROM dn_user_cars WHERE method > 0";
            c = db.rawQuery(selectQuery, null);
            if (c.getCount() > 0) {
                ifExists = true;
                return ifExists;
            }
            // The last table decides the result directly, since all earlier ones were empty.
            c.close();
            selectQuery = "SELECT * FROM dn_regulations WHERE method > 0";
            c = db.rawQuery(selectQuery, null);
            ifExists = c.getCount() > 0;
            return ifExists;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }



    /**
     * Loads one event by its row id and returns null when no row matches. This is the only loader
     * that also fills the repair job price, the repair shop name and the due-accident flag.
     */
    public DNEvent getEventByLocalId(int _id) {

        String selectQuery = "SELECT * FROM dn_events WHERE id = " + _id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        // The WHERE clause is on the id column, so at most one row is expected and only the first
        // row is read.
        if (cursor.moveToFirst()) {
            int row_id = cursor.getColumnIndex("id");
            int action_id = cursor.getColumnIndex("action_id");
            int action_type_id = cursor.getColumnIndex("action_type_id");
            int action_title = cursor.getColumnIndex("action_title");
            int action_run = cursor.getColumnIndex("action_run");
            int action_date = cursor.getColumnIndex("action_date");
            int action_rating = cursor.getColumnIndex("action_rating");
            int action_public = cursor.getColumnIndex("action_public");
            int action_node = cursor.getColumnIndex("action_node");
            int action_price_total = cursor.getColumnIndex("action_price_total");
            int action_price_total_rub = cursor.getColumnIndex("action_price_total_rub");
            int repair_job_price = cursor.getColumnIndex("repair_job_price");
            int car_id = cursor.getColumnIndex("car_id");
            int action_remind_run = cursor.getColumnIndex("action_remind_run");
            int action_remind_date = cursor.getColumnIndex("action_remind_date");
            int updated_at = cursor.getColumnIndex("updated_at");
            int fuelling_type_id = cursor.getColumnIndex("fuelling_type_id");
            int fuelling_azs_id = cursor.getColumnIndex("fuelling_azs_id");
            int fuelling_azs_title = cursor.getColumnIndex("fuelling_azs_title");
            int fuelling_liters_amount = cursor.getColumnIndex("fuelling_liters_amount");
            int fuelling_liters_price = cursor.getColumnIndex("fuelling_liters_price");
            int fuelling_is_full_tank = cursor.getColumnIndex("fuelling_is_full_tank");
            int fuelling_is_forgot_prev = cursor.getColumnIndex("fuelling_is_forgot_prev");
            int event_type_id = cursor.getColumnIndex("event_type_id");
            int event_issuer = cursor.getColumnIndex("event_issuer");
            int event_type_title = cursor.getColumnIndex("event_type_title");
            int remind_on = cursor.getColumnIndex("remind_on");
            int method = cursor.getColumnIndex("method");
            int longitude = cursor.getColumnIndex("longitude");
            int latitude = cursor.getColumnIndex("latitude");
            int geo_id = cursor.getColumnIndex("geo_id");
            int repair_sto_name = cursor.getColumnIndex("repair_sto_name");
            int repair_dueaccident = cursor.getColumnIndex("repair_due_accident");

            DNEvent event = new DNEvent();

            event.setLocalId(readIntByKey(cursor,row_id));
            event.setActionId(readIntByKey(cursor,action_id));
            event.setActionTypeId(readIntByKey(cursor,action_type_id));
            event.setActionTitle(readStringByKey(cursor,action_title));
            event.setActionRun(readIntByKey(cursor,action_run));
            event.setActionDate(readLongByKey(cursor,action_date));
            event.setActionRating(readDoubleByKey(cursor,action_rating));
            event.setActionPublic(readBooleanByKey(cursor,action_public));
            event.setActionNote(readStringByKey(cursor,action_node));
            event.setActionPriceTotal(readDoubleByKey(cursor,action_price_total));
            event.setActionPriceTotalRub(readDoubleByKey(cursor,action_price_total_rub));
            event.setRepairJobPrice(readDoubleByKey(cursor,repair_job_price));
            event.setCarId(readIntByKey(cursor,car_id));
            event.setActionRemindRun(readIntByKey(cursor,action_remind_run));
            event.setActionRemindDate(readIntByKey(cursor,action_remind_date));
            event.setUpdatedAt(readLongByKey(cursor,updated_at));
            event.setFuellingTypeId(readIntByKey(cursor,fuelling_type_id));
            event.setFuellingAzsId(readIntByKey(cursor,fuelling_azs_id));
            event.setFuellingAzsTitle(readStringByKey(cursor,fuelling_azs_title));
            event.setFuellingLitersAmount(readDoubleByKey(cursor,fuelling_liters_amount));
            event.setFuellingLitersPrice(readDoubleByKey(cursor,fuelling_liters_price));
            event.setFuellingIsFullTank(readBooleanByKey(cursor,fuelling_is_full_tank));
            event.setFuellingIsForgotPrev(readBooleanByKey(cursor,fuelling_is_forgot_prev));
            event.setEventIssuer(readStringByKey(cursor,event_issuer));
            event.setEventTypeId(readIntByKey(cursor,event_type_id));
            event.setEventTypeTitle(readStringByKey(cursor,event_type_title));
            event.setRemindOn(readIntByKey(cursor,remind_on));
            event.setMethod(readIntByKey(cursor,method));
            event.setLongitude(readDoubleByKey(cursor,longitude));
            event.setLatitude(readDoubleByKey(cursor,latitude));
            event.setGeoId(readIntByKey(cursor,geo_id));
            event.setRepairStoName(readStringByKey(cursor,repair_sto_name));
            // Only action types 1 and 4 get the due-accident flag and the attached repair list.
            // For all other types these fields keep the DNEvent defaults.
            if(event.getActionTypeId() == 1 || event.getActionTypeId() == 4) {
                event.setDueAccident(readBooleanByKey(cursor,repair_dueaccident));
                // Repairs are looked up by the local row id here.
                ArrayList<DNRepair> eventRepairs = getRepairsByEventId(event.getLocalId());
                // A null or empty repair list is not assigned, so the event keeps its default
                // repair list instead of holding an empty one.
                if(eventRepairs != null && !eventRepairs.isEmpty()){
                    event.setDNRepairs(eventRepairs);
                }
            }

            // The cursor is closed only after getRepairsByEventId has run, so that query runs
            // while this cursor is still open.
            cursor.close();
            return event;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Finds the events next to actionDate for one car. The first event is the latest at or before
     * the date, and the second is the earliest strictly after it. Either slot stays unset when no
     * row qualifies. For example, with events at 100 and 200, a date of 150 gives 100 and 200, and
     * a date of 200 gives 200 and nothing after. Rows with method 3 are not excluded here.
     */
    public DNEvent.DNEventsPair getEventsPairByDate(long actionDate, int carId){
        // When several events share the same action_date, SQL does not fix which one LIMIT 1
        // returns.
        DNEvent.DNEventsPair pair = new DNEvent.DNEventsPair();
        //В первую очередь, ищем событие на дату не позже указаннной
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM dn_events WHERE car_id = %d AND action_date <= %d ORDER BY action_date DESC LIMIT 1",carId,actionDate), null);
        int localIdIndex = 0;
        if (cursor.moveToFirst()) {
            // Only the id is taken from this row. The full event is then reloaded through
            // getEventByLocalId, so it includes repairs for types 1 and 4.
            localIdIndex = readIntByKey(cursor,cursor.getColumnIndex("id"));
            DNEvent beforeEvent = getEventByLocalId(localIdIndex);
            pair.setFirstEvent(beforeEvent);
        }
        cursor.close();
        //Теперь событие на дату больше указаннной
        Cursor cursorNext = db.rawQuery(String.format("SELECT * FROM dn_events WHERE car_id = %d AND action_date > %d ORDER BY action_date ASC LIMIT 1",carId,actionDate), null);
        // The strict ">" keeps an event that falls exactly on actionDate out of this slot, because
        // the first query already returned it.
        if (cursorNext.moveToFirst()) {
            localIdIndex = readIntByKey(cursorNext,cursorNext.getColumnIndex("id"));
            DNEvent afterEvent = getEventByLocalId(localIdIndex);
            pair.setSecondEvent(afterEvent);
        }
        cursorNext.close();
        return pair;
    }

    /**
     * Builds history cards for one car and skips events whose method is 3. Returns an empty list,
     * never null, when the car has no events.
     */
    public ArrayList<DNCardHistory> getAllHistoryCardsByCarId(int _car_id) {

        ArrayList<DNCardHistory> historyCardsList = new ArrayList<DNCardHistory>();
        // Cards pass through a TreeSet, so the final order and duplicate removal both follow
        // DNCardHistory's own comparison, not the SQL ORDER BY. Two cards that compare equal keep
        // only the first one added.
        TreeSet<DNCardHistory> cardsSet = new TreeSet<>();

        Cursor cursor = db.rawQuery("SELECT * FROM dn_events WHERE car_id = " + _car_id
                + " ORDER BY action_date DESC, action_run DESC", null);

        if (cursor.moveToFirst()) {
            int row_id = cursor.getColumnIndex("id");
            int action_id = cursor.getColumnIndex("action_id");
            int action_type_id = cursor.getColumnIndex("action_type_id");
            int action_title = cursor.getColumnIndex("action_title");
            int action_run = cursor.getColumnIndex("action_run");
            int action_date = cursor.getColumnIndex("action_date");
            int action_price_total = cursor.getColumnIndex("action_price_total");
            int fuelling_liters_amount = cursor.getColumnIndex("fuelling_liters_amount");
            int fuelling_liters_price = cursor.getColumnIndex("fuelling_liters_price");
            int event_issuer = cursor.getColumnIndex("event_issuer");
            int repair_sto_name = cursor.getColumnIndex("repair_sto_name");
            int fuelling_is_full_tank = cursor.getColumnIndex("fuelling_is_full_tank");
            int method = cursor.getColumnIndex("method");
            int fuelling_type_id = cursor.getColumnIndex("fuelling_type_id");
            int fuelling_azs_title = cursor.getColumnIndex("fuelling_azs_title");

            do {
                // Method 3 rows are filtered in Java here, while the count query below filters
                // them in SQL.
                if(readIntByKey(cursor,method) != 3) {
                    DNCardHistory history = new DNCardHistory();

                    history.setLocalEventId(readIntByKey(cursor,row_id));
                    history.setEventId(readIntByKey(cursor,action_id));
                    history.setDay(21);
                    history.setMonth(5);
                    history.setYear(2015);
                    history.setActionDate(readLongByKey(cursor,action_date));
                    // Category and action type are both read from the action_type_id column.
                    history.setCategory(readIntByKey(cursor,action_type_id));
                    history.setActionTypeId(readIntByKey(cursor,action_type_id));
                    // The liter price is set only for category 2. Other cards keep the default
                    // value.
                    if (history.getCategory() == 2) {
                        history.setPriceOfLiter(readDoubleByKey(cursor,fuelling_liters_price));
                    }
                    history.setEventIssuer(readStringByKey(cursor,event_issuer));
                    // When event_issuer reads as null, the repair shop name is used as the issuer
                    // instead.
                    if(history.getEventIssuer() == null) {
                        history.setEventIssuer(readStringByKey(cursor,repair_sto_name));
                    }
                    history.setActionTitle(readStringByKey(cursor,action_title));
                    history.setBitmaps(null);
                    history.setPrice(readDoubleByKey(cursor,action_price_total));
                    history.setMileage(readIntByKey(cursor,action_run));
                    history.setMethod(readIntByKey(cursor,method));
                    history.setLitersAmount(readDoubleByKey(cursor,fuelling_liters_amount));
                    history.setFuellingIsFullTank(readBooleanByKey(cursor,fuelling_is_full_tank));
                    history.setFuelTypeId(readIntByKey(cursor,fuelling_type_id));
                    history.setAzsName(readStringByKey(cursor,fuelling_azs_title));
                    // The subtitle joins the fuel type name and the station name in parentheses.
                    // This runs for every card, including non-fuelling ones.
                    history.setSubTitle(getFuelTypeNameForHistory(history.getFuelTypeId()) + " (" + history.getAzsName()+ ")");

                    cardsSet.add(history);
                }

            } while (cursor.moveToNext());
        }

        cursor.close();
        // Copying the set gives its ascending order, and reversing it gives descending order under
        // the card comparison.
        historyCardsList = new ArrayList<>(cardsSet);
        Collections.reverse(historyCardsList);
        return historyCardsList;
    }

    /**
     * Counts the rows a car has with method other than 3. In SQL, a row whose method is NULL does
     * not satisfy "!= 3", so such rows are not counted. Because of the set in
     * getAllHistoryCardsByCarId, this count can be larger than that list's size when cards compare
     * equal.
     */
    public int getAllHistoryCardsCountById(int _car_id) {

        String selectQuery = "SELECT * FROM dn_events WHERE car_id = " + _car_id
                + " AND method != 3 ORDER BY action_date DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Returns the car's event with the greatest action_date, skipping method 3, or null when there
     * is none. If several rows share that date, SQL does not fix which one is chosen.
     */
    public DNEvent getLastEventByCarId(int carId) {
        String selectQuery = "SELECT * FROM "
                + "dn_events" + " "
                + " WHERE "
                + "car_id" + " = " + String.valueOf(carId) + " "
                + " AND "
                + "method" + " != " + 3 + " "
                + " ORDER BY "
                + "action_date" + " DESC"
                + " LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            int row_id = cursor.getColumnIndex("id");
            int action_id = cursor.getColumnIndex("action_id");
            int action_type_id = cursor.getColumnIndex("action_type_id");
            int action_title = cursor.getColumnIndex("action_title");
            int action_run = cursor.getColumnIndex("action_run");
            int action_date = cursor.getColumnIndex("action_date");
            int action_rating = cursor.getColumnIndex("action_rating");
            int action_public = cursor.getColumnIndex("action_public");
            int action_node = cursor.getColumnIndex("action_node");
            int action_price_total = cursor.getColumnIndex("action_price_total");
            int action_price_total_rub = cursor.getColumnIndex("action_price_total_rub");
            int car_id = cursor.getColumnIndex("car_id");
            int action_remind_run = cursor.getColumnIndex("action_remind_run");
            int action_remind_date = cursor.getColumnIndex("action_remind_date");
            int updated_at = cursor.getColumnIndex("updated_at");
            int fuelling_type_id = cursor.getColumnIndex("fuelling_type_id");
            int fuelling_azs_id = cursor.getColumnIndex("fuelling_azs_id");
            int fuelling_azs_title = cursor.getColumnIndex("fuelling_azs_title");
            int fuelling_liters_amount = cursor.getColumnIndex("fuelling_liters_amount");
            int fuelling_liters_price = cursor.getColumnIndex("fuelling_liters_price");
            int fuelling_is_full_tank = cursor.getColumnIndex("fuelling_is_full_tank");
            int fuelling_is_forgot_prev = cursor.getColumnIndex("fuelling_is_forgot_prev");
            int event_type_id = cursor.getColumnIndex("event_type_id");
            int event_issuer = cursor.getColumnIndex("event_issuer");
            int event_type_title = cursor.getColumnIndex("event_type_title");
            int remind_on = cursor.getColumnIndex("remind_on");
            int method = cursor.getColumnIndex("method");
            int longitude = cursor.getColumnIndex("longitude");
            int latitude = cursor.getColumnIndex("latitude");
            int geo_id = cursor.getColumnIndex("geo_id");

            // Unlike getEventByLocalId, this loader does not read repair_job_price,
            // repair_sto_name or the due-accident flag, so those fields keep the DNEvent defaults.
            DNEvent lastEvent = new DNEvent();

            lastEvent.setLocalId(readIntByKey(cursor,row_id));
            lastEvent.setActionId(readIntByKey(cursor,action_id));
            lastEvent.setActionTypeId(readIntByKey(cursor,action_type_id));
            lastEvent.setActionTitle(readStringByKey(cursor,action_title));
            lastEvent.setActionRun(readIntByKey(cursor,action_run));
            lastEvent.setActionDate(readLongByKey(cursor,action_date));
            lastEvent.setActionRating(readDoubleByKey(cursor,action_rating));
            lastEvent.setActionPublic(readBooleanByKey(cursor,action_public));
            lastEvent.setActionNote(readStringByKey(cursor,action_node));
            lastEvent.setActionPriceTotal(readDoubleByKey(cursor,action_price_total));
            lastEvent.setActionPriceTotalRub(readDoubleByKey(cursor,action_price_total_rub));
            lastEvent.setCarId(readIntByKey(cursor,car_id));
            lastEvent.setActionRemindRun(readIntByKey(cursor,action_remind_run));
            lastEvent.setActionRemindDate(readIntByKey(cursor,action_remind_date));
            lastEvent.setUpdatedAt(readLongByKey(cursor,updated_at));
            lastEvent.setFuellingTypeId(readIntByKey(cursor,fuelling_type_id));
            lastEvent.setFuellingAzsId(readIntByKey(cursor,fuelling_azs_id));
            lastEvent.setFuellingAzsTitle(readStringByKey(cursor,fuelling_azs_title));
            lastEvent.setFuellingLitersAmount(readDoubleByKey(cursor,fuelling_liters_amount));
            lastEvent.setFuellingLitersPrice(readDoubleByKey(cursor,fuelling_liters_price));
            lastEvent.setFuellingIsFullTank(readBooleanByKey(cursor,fuelling_is_full_tank));
            lastEvent.setFuellingIsForgotPrev(readBooleanByKey(cursor,fuelling_is_forgot_prev));
            lastEvent.setEventIssuer(readStringByKey(cursor,event_issuer));
            lastEvent.setEventTypeId(readIntByKey(cursor,event_type_id));
            lastEvent.setEventTypeTitle(readStringByKey(cursor,event_type_title));
            lastEvent.setRemindOn(readIntByKey(cursor,remind_on));
            lastEvent.setMethod(readIntByKey(cursor,method));
            lastEvent.setLongitude(readDoubleByKey(cursor,longitude));
            lastEvent.setLatitude(readDoubleByKey(cursor,latitude));
            lastEvent.setGeoId(readIntByKey(cursor,geo_id));

            // Repairs are attached only for action types 1 and 4, and they are fetched by the
            // event's local id.
            if(lastEvent.getActionTypeId() == 1 || lastEvent.getActionTypeId() == 4) {
                ArrayList<DNRepair> eventRepairs = getRepairsByEventId(lastEvent.getLocalId());
                // A null or empty repair list is not assigned to the event.
                if(eventRepairs != null && !eventRepairs.isEmpty()){
                    lastEvent.setDNRepairs(eventRepairs);
                }
            }
            cursor.close();
            return lastEvent;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Returns the car's event with the smallest action_date, skipping method 3, or null when there
     * is none. It fills the same fields as getLastEventByCarId.
     */
    public DNEvent getFirstEventByCarId(int carId) {

        String selectQuery = "SELECT * FROM "
                + "dn_events" + " "
                + " WHERE "
                + "car_id" + " = " + String.valueOf(carId) + " "
                + " AND "
                + "method" + " != " + 3 + " "
                + " ORDER BY "
                + "action_date" + " ASC"
                + " LIMIT 1";

        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            int row_id = cursor.getColumnIndex("id");
            int action_id = cursor.getColumnIndex("action_id");
            int action_type_id = cursor.getColumnIndex("action_type_id");
            int action_title = cursor.getColumnIndex("action_title");
            int action_run = cursor.getColumnIndex("action_run");
            int action_date = cursor.getColumnIndex("action_date");
            int action_rating = cursor.getColumnIndex("action_rating");
            int action_public = cursor.getColumnIndex("action_public");
            int action_node = cursor.getColumnIndex("action_node");
            int action_price_total = cursor.getColumnIndex("action_price_total");
            int action_price_total_rub = cursor.getColumnIndex("action_price_total_rub");
            int car_id = cursor.getColumnIndex("car_id");
            int action_remind_run = cursor.getColumnIndex("action_remind_run");
            int action_remind_date = cursor.getColumnIndex("action_remind_date");
            int updated_at = cursor.getColumnIndex("updated_at");
            int fuelling_type_id = cursor.getColumnIndex("fuelling_type_id");
            int fuelling_azs_id = cursor.getColumnIndex("fuelling_azs_id");
            int fuelling_azs_title = cursor.getColumnIndex("fuelling_azs_title");
            int fuelling_liters_amount = cursor.getColumnIndex("fuelling_liters_amount");
            int fuelling_liters_price = cursor.getColumnIndex("fuelling_liters_price");
            int fuelling_is_full_tank = cursor.getColumnIndex("fuelling_is_full_tank");
            int fuelling_is_forgot_prev = cursor.getColumnIndex("fuelling_is_forgot_prev");
            int event_type_id = cursor.getColumnIndex("event_type_id");
            int event_issuer = cursor.getColumnIndex("event_issuer");
            int event_type_title = cursor.getColumnIndex("event_type_title");
            int remind_on = cursor.getColumnIndex("remind_on");
            int method = cursor.getColumnIndex("method");
            int longitude = cursor.getColumnIndex("longitude");
            int latitude = cursor.getColumnIndex("latitude");
            int geo_id = cursor.getColumnIndex("geo_id");

            DNEvent firstEvent = new DNEvent();

            firstEvent.setLocalId(readIntByKey(cursor,row_id));
            firstEvent.setActionId(readIntByKey(cursor,action_id));
            firstEvent.setActionTypeId(readIntByKey(cursor,action_type_id));
            firstEvent.setActionTitle(readStringByKey(cursor,action_title));
            firstEvent.setActionRun(readIntByKey(cursor,action_run));
            firstEvent.setActionDate(readLongByKey(cursor,action_date));
            firstEvent.setActionRating(readDoubleByKey(cursor,action_rating));
            firstEvent.setActionPublic(readBooleanByKey(cursor,action_public));
            firstEvent.setActionNote(readStringByKey(cursor,action_node));
            firstEvent.setActionPriceTotal(readDoubleByKey(cursor,action_price_total));
            firstEvent.setActionPriceTotalRub(readDoubleByKey(cursor,action_price_total_rub));
            firstEvent.setCarId(readIntByKey(cursor,car_id));
            firstEvent.setActionRemindRun(readIntByKey(cursor,action_remind_run));
            firstEvent.setActionRemindDate(readIntByKey(cursor,action_remind_date));
            firstEvent.setUpdatedAt(readLongByKey(cursor,updated_at));
            firstEvent.setFuellingTypeId(readIntByKey(cursor,fuelling_type_id));
            firstEvent.setFuellingAzsId(readIntByKey(cursor,fuelling_azs_id));
            firstEvent.setFuellingAzsTitle(readStringByKey(cursor,fuelling_azs_title));
            firstEvent.setFuellingLitersAmount(readDoubleByKey(cursor,fuelling_liters_amount));
            firstEvent.setFuellingLitersPrice(readDoubleByKey(cursor,fuelling_liters_price));
            firstEvent.setFuellingIsFullTank(readBooleanByKey(cursor,fuelling_is_full_tank));
            firstEvent.setFuellingIsForgotPrev(readBooleanByKey(cursor,fuelling_is_forgot_prev));
            firstEvent.setEventIssuer(readStringByKey(cursor,event_issuer));
            firstEvent.setEventTypeId(readIntByKey(cursor,event_type_id));
            firstEvent.setEventTypeTitle(readStringByKey(cursor,event_type_title));
            firstEvent.setRemindOn(readIntByKey(cursor,remind_on));
            firstEvent.setMethod(readIntByKey(cursor,method));
            firstEvent.setLongitude(readDoubleByKey(cursor,longitude));
            firstEvent.setLatitude(readDoubleByKey(cursor,latitude));
            firstEvent.setGeoId(readIntByKey(cursor,geo_id));

            // Repairs are attached only for action types 1 and 4, and they are fetched by the
            // event's local id. A null or empty result is not assigned.
            if(firstEvent.getActionTypeId() == 1 || firstEvent.getActionTypeId() == 4) {
                ArrayList<DNRepair> eventRepairs = getRepairsByEventId(firstEvent.getLocalId());
                if(eventRepairs != null && !eventRepairs.isEmpty()){
                    firstEvent.setDNRepairs(eventRepairs);
                }
            }
            cursor.close();
            return firstEvent;
        } else {
            cursor.close();
            return null;
        }
    }



    /**
     * Loads the most recent event for one car and one action type, with its repairs where they
     * apply. Returns null when there is none.
     */
    public DNEvent getLastEventByCarIdAndActionTypeId(int car_id, int action_type_id){
        // The newest row is chosen by action_date alone. When two events for the car share the
        // same action_date, the query does not decide which one comes back.
        Cursor eventsCursor = db.rawQuery("SELECT * FROM dn_events " +
                " WHERE car_id = " + String.valueOf(car_id) +
                " AND action_type_id = " + String.valueOf(action_type_id) +
                " ORDER BY action_date DESC LIMIT 1", null);

        // When no event matches, the cursor is closed below and null is returned. Callers must
        // handle null.
        if (eventsCursor.moveToFirst()) {

            // getColumnIndex returns -1 for a name absent from the result. That -1 is passed
            // unchanged to the read helpers, so these names must match the dn_events columns.
            int idColumnIndex = eventsCursor.getColumnIndex("id");
            int actionIdColumnIndex = eventsCursor.getColumnIndex("action_id");
            int actionTypeIdColumnIndex = eventsCursor.getColumnIndex("action_type_id");
            int actionTitleColumnIndex = eventsCursor.getColumnIndex("action_title");
            int actionRunColumnIndex = eventsCursor.getColumnIndex("action_run");
            int actionDateColumnIndex = eventsCursor.getColumnIndex("action_date");
            int actionRatingColumnIndex = eventsCursor.getColumnIndex("action_rating");
            int actionPublicColumnIndex = eventsCursor.getColumnIndex("action_public");
            int actionNodeColumnIndex = eventsCursor.getColumnIndex("action_node");
            int actionPriceTotalColumnIndex = eventsCursor.getColumnIndex("action_price_total");
            int actionPriceTotalRubColumnIndex = eventsCursor.getColumnIndex("action_price_total_rub");
            int actionCarIdColumnIndex = eventsCursor.getColumnIndex("car_id");
            int actionRemindRunColumnIndex = eventsCursor.getColumnIndex("action_remind_run");
            int actionRemindDateColumnIndex = eventsCursor.getColumnIndex("action_remind_date");
            int actionUpdateAtColumnIndex = eventsCursor.getColumnIndex("updated_at");

            int actionFuellingTypeIdColumnIndex = eventsCursor.getColumnIndex("fuelling_type_id");
            int actionFuellingAzsIdColumnIndex = eventsCursor.getColumnIndex("fuelling_azs_id");
            int actionFuellingAzsTitleColumnIndex = eventsCursor.getColumnIndex("fuelling_azs_title");
            int actionFuellingLitersAmountColumnIndex = eventsCursor.getColumnIndex("fuelling_liters_amount");
            int actionFuellingLitersPriceColumnIndex = eventsCursor.getColumnIndex("fuelling_liters_price");
            int actionFuellingIsFullTankColumnIndex = eventsCursor.getColumnIndex("fuelling_is_full_tank");
            int actionFuellingIsForgotPrevColumnIndex = eventsCursor.getColumnIndex("fuelling_is_forgot_prev");

            int eventTypeIdColumnIndex = eventsCursor.getColumnIndex("event_type_id");
            int eventIssuerColumnIndex = eventsCursor.getColumnIndex("event_issuer");
            int eventTypeTitleIdColumnIndex = eventsCursor.getColumnIndex("event_type_title");
            int eventRemindOnColumnIndex = eventsCursor.getColumnIndex("remind_on");
            int eventMethodColumnIndex = eventsCursor.getColumnIndex("method");

            int actionLongitudeColumnIndex = eventsCursor.getColumnIndex("longitude");
            int actionLatitudeColumnIndex = eventsCursor.getColumnIndex("latitude");
            int actionGeoIdColumnIndex = eventsCursor.getColumnIndex("geo_id");

            DNEvent event = new DNEvent();

            int id = readIntByKey(eventsCursor, idColumnIndex);
            int actionId = readIntByKey(eventsCursor, actionIdColumnIndex);
            int actionTypeId = readIntByKey(eventsCursor, actionTypeIdColumnIndex);
            String actionTitle = readStringByKey(eventsCursor, actionTitleColumnIndex);
            int actionRun = readIntByKey(eventsCursor, actionRunColumnIndex);
            long actionDate = readLongByKey(eventsCursor, actionDateColumnIndex);
            double actionRating = readDoubleByKey(eventsCursor, actionRatingColumnIndex);
            boolean actionPublic = readBooleanByKey(eventsCursor, actionPublicColumnIndex);
            // The column named action_node feeds the event's note field.
            String actionNote = readStringByKey(eventsCursor, actionNodeColumnIndex);
            double actionPriceTotal = readDoubleByKey(eventsCursor, actionPriceTotalColumnIndex);
            double actionPriceTotalRUB = readDoubleByKey(eventsCursor, actionPriceTotalRubColumnIndex);
            int actionCarId = readIntByKey(eventsCursor, actionCarIdColumnIndex);
            int actionRemindRun = readIntByKey(eventsCursor, actionRemindRunColumnIndex);
            int actionRemindDate = readIntByKey(eventsCursor, actionRemindDateColumnIndex);
            long actionUpdateAt = readLongByKey(eventsCursor, actionUpdateAtColumnIndex);

            int fuellingTypeId = readIntByKey(eventsCursor, actionFuellingTypeIdColumnIndex);
            int fuellingAzsId = readIntByKey(eventsCursor, actionFuellingAzsIdColumnIndex);
            String fuellingAzsTitle = readStringByKey(eventsCursor, actionFuellingAzsTitleColumnIndex);
            double fuellingLitersAmount = readDoubleByKey(eventsCursor, actionFuellingLitersAmountColumnIndex);
            double fuellingLitersPrice = readDoubleByKey(eventsCursor, actionFuellingLitersPriceColumnIndex);
            boolean fuellingIsFullTank = readBooleanByKey(eventsCursor, actionFuellingIsFullTankColumnIndex);
            boolean fuellingIsForgotPrev = readBooleanByKey(eventsCursor, actionFuellingIsForgotPrevColumnIndex);

            String eventIssuer = readStringByKey(eventsCursor, eventIssuerColumnIndex);
            int eventTypeId = readIntByKey(eventsCursor, eventTypeIdColumnIndex);
            String eventTypeTitle = readStringByKey(eventsCursor, eventTypeTitleIdColumnIndex);
            int eventRemindOn = readIntByKey(eventsCursor, eventRemindOnColumnIndex);
            int eventMethotd = readIntByKey(eventsCursor, eventMethodColumnIndex);

            double actionLongitude = readDoubleByKey(eventsCursor, actionLongitudeColumnIndex);
            double actionLatitude = readDoubleByKey(eventsCursor, actionLatitudeColumnIndex);
            int actionGeoId = readIntByKey(eventsCursor, actionGeoIdColumnIndex);

            event.setLocalId(id);
            event.setActionId(actionId);
            event.setActionTypeId(actionTypeId);
            event.setActionTitle(actionTitle);
            event.setActionRun(actionRun);
            event.setActionDate(actionDate);
            event.setActionRating(actionRating);
            event.setActionPublic(actionPublic);
            event.setActionNote(actionNote);
            event.setActionPriceTotal(actionPriceTotal);
            event.setActionPriceTotalRub(actionPriceTotalRUB);
            event.setCarId(actionCarId);
            event.setActionRemindRun(actionRemindRun);
            event.setActionRemindDate(actionRemindDate);
            event.setUpdatedAt(actionUpdateAt);

            event.setFuellingTypeId(fuellingTypeId);
            event.setFuellingAzsId(fuellingAzsId);
            event.setFuellingAzsTitle(fuellingAzsTitle);
            event.setFuellingLitersAmount(fuellingLitersAmount);
            event.setFuellingLitersPrice(fuellingLitersPrice);
            event.setFuellingIsFullTank(fuellingIsFullTank);
            event.setFuellingIsForgotPrev(fuellingIsForgotPrev);

            event.setEventIssuer(eventIssuer);
            event.setEventTypeId(eventTypeId);
            event.setEventTypeTitle(eventTypeTitle);
            event.setRemindOn(eventRemindOn);
            event.setMethod(eventMethotd);

            event.setLongitude(actionLongitude);
            event.setLatitude(actionLatitude);
            event.setGeoId(actionGeoId);

            // Repairs are attached only for action types 1 and 4. They are looked up by the local
            // id, under which they are stored.
            if(event.getActionTypeId() == 1 || event.getActionTypeId() == 4){
                ArrayList<DNRepair> eventRepairs = this.getRepairsByEventId(event.getLocalId());
                // An event with no repairs keeps whatever repair list DNEvent starts with, because
                // setDNRepairs is called only for a non-empty result.
                if(eventRepairs != null && !eventRepairs.isEmpty()){
                    event.setDNRepairs(eventRepairs);
                }
            }
            // The cursor stays open while getRepairsByEventId runs its own query. It is closed
            // only after that lookup returns.
            eventsCursor.close();
            return event;
        }

        eventsCursor.close();

        return null;
    }

    /**
     * Loads the most recent event of action type 3 for one car and one event type. Returns null
     * when there is none.
     */
    public DNEvent getLastEventByCarIdByEventTypeId(int car_id, int event_type_id){
        // action_type_id is fixed to 3 here, and only event_type_id varies. Any other action type
        // never matches this query, whatever event_type_id is passed.
        Cursor eventsCursor = db.rawQuery("SELECT * FROM dn_events " +
                " WHERE car_id = " + String.valueOf(car_id) +
                " AND action_type_id = " + String.valueOf(3) +
                " AND event_type_id = " + event_type_id +
                " ORDER BY action_date DESC LIMIT 1", null);

        if (eventsCursor.moveToFirst()) {

            int idColumnIndex = eventsCursor.getColumnIndex("id");
            int actionIdColumnIndex = eventsCursor.getColumnIndex("action_id");
            int actionTypeIdColumnIndex = eventsCursor.getColumnIndex("action_type_id");
            int actionTitleColumnIndex = eventsCursor.getColumnIndex("action_title");
            int actionRunColumnIndex = eventsCursor.getColumnIndex("action_run");
            int actionDateColumnIndex = eventsCursor.getColumnIndex("action_date");
            int actionRatingColumnIndex = eventsCursor.getColumnIndex("action_rating");
            int actionPublicColumnIndex = eventsCursor.getColumnIndex("action_public");
            int actionNodeColumnIndex = eventsCursor.getColumnIndex("action_node");
            int actionPriceTotalColumnIndex = eventsCursor.getColumnIndex("action_price_total");
            int actionPriceTotalRubColumnIndex = eventsCursor.getColumnIndex("action_price_total_rub");
            int actionCarIdColumnIndex = eventsCursor.getColumnIndex("car_id");
            int actionRemindRunColumnIndex = eventsCursor.getColumnIndex("action_remind_run");
            int actionRemindDateColumnIndex = eventsCursor.getColumnIndex("action_remind_date");
            int actionUpdateAtColumnIndex = eventsCursor.getColumnIndex("updated_at");

            int actionFuellingTypeIdColumnIndex = eventsCursor.getColumnIndex("fuelling_type_id");
            int actionFuellingAzsIdColumnIndex = eventsCursor.getColumnIndex("fuelling_azs_id");
            int actionFuellingAzsTitleColumnIndex = eventsCursor.getColumnIndex("fuelling_azs_title");
            int actionFuellingLitersAmountColumnIndex = eventsCursor.getColumnIndex("fuelling_liters_amount");
            int actionFuellingLitersPriceColumnIndex = eventsCursor.getColumnIndex("fuelling_liters_price");
            int actionFuellingIsFullTankColumnIndex = eventsCursor.getColumnIndex("fuelling_is_full_tank");
            int actionFuellingIsForgotPrevColumnIndex = eventsCursor.getColumnIndex("fuelling_is_forgot_prev");

            int eventTypeIdColumnIndex = eventsCursor.getColumnIndex("event_type_id");
            int eventIssuerColumnIndex = eventsCursor.getColumnIndex("event_issuer");
            int eventTypeTitleIdColumnIndex = eventsCursor.getColumnIndex("event_type_title");
            int eventRemindOnColumnIndex = eventsCursor.getColumnIndex("remind_on");
            int eventMethodColumnIndex = eventsCursor.getColumnIndex("method");

            int actionLongitudeColumnIndex = eventsCursor.getColumnIndex("longitude");
            int actionLatitudeColumnIndex = eventsCursor.getColumnIndex("latitude");
            int actionGeoIdColumnIndex = eventsCursor.getColumnIndex("geo_id");

            DNEvent event = new DNEvent();

            int id = readIntByKey(eventsCursor, idColumnIndex);
            int actionId = readIntByKey(eventsCursor, actionIdColumnIndex);
            int actionTypeId = readIntByKey(eventsCursor, actionTypeIdColumnIndex);
            String actionTitle = readStringByKey(eventsCursor, actionTitleColumnIndex);
            int actionRun = readIntByKey(eventsCursor, actionRunColumnIndex);
            long actionDate = readLongByKey(eventsCursor, actionDateColumnIndex);
            double actionRating = readDoubleByKey(eventsCursor, actionRatingColumnIndex);
            boolean actionPublic = readBooleanByKey(eventsCursor, actionPublicColumnIndex);
            String actionNote = readStringByKey(eventsCursor, actionNodeColumnIndex);
            double actionPriceTotal = readDoubleByKey(eventsCursor, actionPriceTotalColumnIndex);
            double actionPriceTotalRUB = readDoubleByKey(eventsCursor, actionPriceTotalRubColumnIndex);
            int actionCarId = readIntByKey(eventsCursor, actionCarIdColumnIndex);
            int actionRemindRun = readIntByKey(eventsCursor, actionRemindRunColumnIndex);
            int actionRemindDate = readIntByKey(eventsCursor, actionRemindDateColumnIndex);
            long actionUpdateAt = readLongByKey(eventsCursor, actionUpdateAtColumnIndex);

            int fuellingTypeId = readIntByKey(eventsCursor, actionFuellingTypeIdColumnIndex);
            int fuellingAzsId = readIntByKey(eventsCursor, actionFuellingAzsIdColumnIndex);
            String fuellingAzsTitle = readStringByKey(eventsCursor, actionFuellingAzsTitleColumnIndex);
            double fuellingLitersAmount = readDoubleByKey(eventsCursor, actionFuellingLitersAmountColumnIndex);
            double fuellingLitersPrice = readDoubleByKey(eventsCursor, actionFuellingLitersPriceColumnIndex);
            boolean fuellingIsFullTank = readBooleanByKey(eventsCursor, actionFuellingIsFullTankColumnIndex);
            boolean fuellingIsForgotPrev = readBooleanByKey(eventsCursor, actionFuellingIsForgotPrevColumnIndex);

            String eventIssuer = readStringByKey(eventsCursor, eventIssuerColumnIndex);
            int eventTypeId = readIntByKey(eventsCursor, eventTypeIdColumnIndex);
            String eventTypeTitle = readStringByKey(eventsCursor, eventTypeTitleIdColumnIndex);
            int eventRemindOn = readIntByKey(eventsCursor, eventRemindOnColumnIndex);
            int eventMethotd = readIntByKey(eventsCursor, eventMethodColumnIndex);

            double actionLongitude = readDoubleByKey(eventsCursor, actionLongitudeColumnIndex);
            double actionLatitude = readDoubleByKey(eventsCursor, actionLatitudeColumnIndex);
            int actionGeoId = readIntByKey(eventsCursor, actionGeoIdColumnIndex);

            event.setLocalId(id);
            event.setActionId(actionId);
            event.setActionTypeId(actionTypeId);
            event.setActionTitle(actionTitle);
            event.setActionRun(actionRun);
            event.setActionDate(actionDate);
            event.setActionRating(actionRating);
            event.setActionPublic(actionPublic);
            event.setActionNote(actionNote);
            event.setActionPriceTotal(actionPriceTotal);
            event.setActionPriceTotalRub(actionPriceTotalRUB);
            event.setCarId(actionCarId);
            event.setActionRemindRun(actionRemindRun);
            event.setActionRemindDate(actionRemindDate);
            event.setUpdatedAt(actionUpdateAt);

            event.setFuellingTypeId(fuellingTypeId);
            event.setFuellingAzsId(fuellingAzsId);
            event.setFuellingAzsTitle(fuellingAzsTitle);
            event.setFuellingLitersAmount(fuellingLitersAmount);
            event.setFuellingLitersPrice(fuellingLitersPrice);
            event.setFuellingIsFullTank(fuellingIsFullTank);
            event.setFuellingIsForgotPrev(fuellingIsForgotPrev);

            event.setEventIssuer(eventIssuer);
            event.setEventTypeId(eventTypeId);
            event.setEventTypeTitle(eventTypeTitle);
            event.setRemindOn(eventRemindOn);
            event.setMethod(eventMethotd);

            event.setLongitude(actionLongitude);
            event.setLatitude(actionLatitude);
            event.setGeoId(actionGeoId);

            if(event.getActionTypeId() == 1 || event.getActionTypeId() == 4){
                ArrayList<DNRepair> eventRepairs = this.getRepairsByEventId(event.getLocalId());
                if(eventRepairs != null && !eventRepairs.isEmpty()){
                    event.setDNRepairs(eventRepairs);
                }
            }
            eventsCursor.close();
            return event;
        }

        eventsCursor.close();

        return null;
    }

    /**
     * Picks the newest event across every car. The car_id of the result shows which car it belongs
     * to. Returns null on an empty table.
     */
    public DNEvent getLastEvent(){
        // There is no car filter, so a car's own latest event can differ from this one.
        Cursor eventsCursor = db.rawQuery("SELECT * FROM dn_events ORDER BY action_date DESC LIMIT 1", null);

        if (eventsCursor.moveToFirst()) {

            int idColumnIndex = eventsCursor.getColumnIndex("id");
            int actionIdColumnIndex = eventsCursor.getColumnIndex("action_id");
            int actionTypeIdColumnIndex = eventsCursor.getColumnIndex("action_type_id");
            int actionTitleColumnIndex = eventsCursor.getColumnIndex("action_title");
            int actionRunColumnIndex = eventsCursor.getColumnIndex("action_run");
            int actionDateColumnIndex = eventsCursor.getColumnIndex("action_date");
            int actionRatingColumnIndex = eventsCursor.getColumnIndex("action_rating");
            int actionPublicColumnIndex = eventsCursor.getColumnIndex("action_public");
            int actionNodeColumnIndex = eventsCursor.getColumnIndex("action_node");
            int actionPriceTotalColumnIndex = eventsCursor.getColumnIndex("action_price_total");
            int actionPriceTotalRubColumnIndex = eventsCursor.getColumnIndex("action_price_total_rub");
            int actionCarIdColumnIndex = eventsCursor.getColumnIndex("car_id");
            int actionRemindRunColumnIndex = eventsCursor.getColumnIndex("action_remind_run");
            int actionRemindDateColumnIndex = eventsCursor.getColumnIndex("action_remind_date");
            int actionUpdateAtColumnIndex = eventsCursor.getColumnIndex("updated_at");

            int actionFuellingTypeIdColumnIndex = eventsCursor.getColumnIndex("fuelling_type_id");
            int actionFuellingAzsIdColumnIndex = eventsCursor.getColumnIndex("fuelling_azs_id");
            int actionFuellingAzsTitleColumnIndex = eventsCursor.getColumnIndex("fuelling_azs_title");
            int actionFuellingLitersAmountColumnIndex = eventsCursor.getColumnIndex("fuelling_liters_amount");
            int actionFuellingLitersPriceColumnIndex = eventsCursor.getColumnIndex("fuelling_liters_price");
            int actionFuellingIsFullTankColumnIndex = eventsCursor.getColumnIndex("fuelling_is_full_tank");
            int actionFuellingIsForgotPrevColumnIndex = eventsCursor.getColumnIndex("fuelling_is_forgot_prev");

            int eventTypeIdColumnIndex = eventsCursor.getColumnIndex("event_type_id");
            int eventIssuerColumnIndex = eventsCursor.getColumnIndex("event_issuer");
            int eventTypeTitleIdColumnIndex = eventsCursor.getColumnIndex("event_type_title");
            int eventRemindOnColumnIndex = eventsCursor.getColumnIndex("remind_on");
            int eventMethodColumnIndex = eventsCursor.getColumnIndex("method");

            int actionLongitudeColumnIndex = eventsCursor.getColumnIndex("longitude");
            int actionLatitudeColumnIndex = eventsCursor.getColumnIndex("latitude");
            int actionGeoIdColumnIndex = eventsCursor.getColumnIndex("geo_id");

            DNEvent event = new DNEvent();

            int id = readIntByKey(eventsCursor, idColumnIndex);
            int actionId = readIntByKey(eventsCursor, actionIdColumnIndex);
            int actionTypeId = readIntByKey(eventsCursor, actionTypeIdColumnIndex);
            String actionTitle = readStringByKey(eventsCursor, actionTitleColumnIndex);
            int actionRun = readIntByKey(eventsCursor, actionRunColumnIndex);
            long actionDate = readLongByKey(eventsCursor, actionDateColumnIndex);
            double actionRating = readDoubleByKey(eventsCursor, actionRatingColumnIndex);
            boolean actionPublic = readBooleanByKey(eventsCursor, actionPublicColumnIndex);
            String actionNote = readStringByKey(eventsCursor, actionNodeColumnIndex);
            double actionPriceTotal = readDoubleByKey(eventsCursor, actionPriceTotalColumnIndex);
            double actionPriceTotalRUB = readDoubleByKey(eventsCursor, actionPriceTotalRubColumnIndex);
            int actionCarId = readIntByKey(eventsCursor, actionCarIdColumnIndex);
            int actionRemindRun = readIntByKey(eventsCursor, actionRemindRunColumnIndex);
            int actionRemindDate = readIntByKey(eventsCursor, actionRemindDateColumnIndex);
            long actionUpdateAt = readLongByKey(eventsCursor, actionUpdateAtColumnIndex);

            int fuellingTypeId = readIntByKey(eventsCursor, actionFuellingTypeIdColumnIndex);
            int fuellingAzsId = readIntByKey(eventsCursor, actionFuellingAzsIdColumnIndex);
            String fuellingAzsTitle = readStringByKey(eventsCursor, actionFuellingAzsTitleColumnIndex);
            double fuellingLitersAmount = readDoubleByKey(eventsCursor, actionFuellingLitersAmountColumnIndex);
            double fuellingLitersPrice = readDoubleByKey(eventsCursor, actionFuellingLitersPriceColumnIndex);
            boolean fuellingIsFullTank = readBooleanByKey(eventsCursor, actionFuellingIsFullTankColumnIndex);
            boolean fuellingIsForgotPrev = readBooleanByKey(eventsCursor, actionFuellingIsForgotPrevColumnIndex);

            String eventIssuer = readStringByKey(eventsCursor, eventIssuerColumnIndex);
            int eventTypeId = readIntByKey(eventsCursor, eventTypeIdColumnIndex);
            String eventTypeTitle = readStringByKey(eventsCursor, eventTypeTitleIdColumnIndex);
            int eventRemindOn = readIntByKey(eventsCursor, eventRemindOnColumnIndex);
            int eventMethotd = readIntByKey(eventsCursor, eventMethodColumnIndex);

            double actionLongitude = readDoubleByKey(eventsCursor, actionLongitudeColumnIndex);
            double actionLatitude = readDoubleByKey(eventsCursor, actionLatitudeColumnIndex);
            int actionGeoId = readIntByKey(eventsCursor, actionGeoIdColumnIndex);

            event.setLocalId(id);
            event.setActionId(actionId);
            event.setActionTypeId(actionTypeId);
            event.setActionTitle(actionTitle);
            event.setActionRun(actionRun);
            event.setActionDate(actionDate);
            event.setActionRating(actionRating);
            event.setActionPublic(actionPublic);
            event.setActionNote(actionNote);
            event.setActionPriceTotal(actionPriceTotal);
            event.setActionPriceTotalRub(actionPriceTotalRUB);
            event.setCarId(actionCarId);
            event.setActionRemindRun(actionRemindRun);
            event.setActionRemindDate(actionRemindDate);
            event.setUpdatedAt(actionUpdateAt);

            event.setFuellingTypeId(fuellingTypeId);
            event.setFuellingAzsId(fuellingAzsId);
            event.setFuellingAzsTitle(fuellingAzsTitle);
            event.setFuellingLitersAmount(fuellingLitersAmount);
            event.setFuellingLitersPrice(fuellingLitersPrice);
            event.setFuellingIsFullTank(fuellingIsFullTank);
            event.setFuellingIsForgotPrev(fuellingIsForgotPrev);

            event.setEventIssuer(eventIssuer);
            event.setEventTypeId(eventTypeId);
            event.setEventTypeTitle(eventTypeTitle);
            event.setRemindOn(eventRemindOn);
            event.setMethod(eventMethotd);

            event.setLongitude(actionLongitude);
            event.setLatitude(actionLatitude);
            event.setGeoId(actionGeoId);

            if(event.getActionTypeId() == 1 || event.getActionTypeId() == 4){
                ArrayList<DNRepair> eventRepairs = this.getRepairsByEventId(event.getLocalId());
                if(eventRepairs != null && !eventRepairs.isEmpty()){
                    event.setDNRepairs(eventRepairs);
                }
            }
            eventsCursor.close();
            return event;
        }

        eventsCursor.close();

        return null;
    }

    /**
     * Returns one more than the highest id in dn_events, or 1 when the table is empty. For
     * example, if the highest stored id is 41, this returns 42. Nothing is reserved by the call.
     * Two calls with no insert between them return the same id. If the top row is deleted, its id
     * is handed out again. An id of Integer.MAX_VALUE would wrap to Integer.MIN_VALUE.
     */
    public int getNextIdForEvent() {
        int id = 1;
        Cursor eventsCursor = db.rawQuery("SELECT id FROM dn_events ORDER BY id DESC LIMIT 1", null);
        if (eventsCursor.moveToFirst()) {
            int idColumnIndex = eventsCursor.getColumnIndex("id");
            // The increment starts from 1, so adding the highest id gives max + 1. When no row
            // exists, the loop body is skipped and 1 is returned.
            id += readIntByKey(eventsCursor, idColumnIndex);
        }
        eventsCursor.close();
        return id;
    }

    /**
     * Works like getNextIdForEvent, but over dn_reminders. It yields max(id) + 1, or 1 when empty,
     * and the same value repeats until a row with it is inserted.
     */
    public int getNextIdForServerReminder() {
        int id = 1;
        Cursor reminderCursor = db.rawQuery("SELECT id FROM dn_reminders ORDER BY id DESC LIMIT 1", null);
        if (reminderCursor.moveToFirst()) {
            int idColumnIndex = reminderCursor.getColumnIndex("id");
            id += readIntByKey(reminderCursor, idColumnIndex);
        }
        reminderCursor.close();
        return id;
    }

    /**
     * Works like getNextIdForEvent, but over dn_notifications. It yields max(id) + 1, or 1 when
     * empty, and the same value repeats until a row with it is inserted.
     */
    public int getNextIdForNotification(){
        int id = 1;
        Cursor notCursor = db.rawQuery("SELECT id FROM dn_notifications ORDER BY id DESC LIMIT 1", null);
        if (notCursor.moveToFirst()){
            int idColumnIndex = notCursor.getColumnIndex("id");
            id += readIntByKey(notCursor, idColumnIndex);
        }
        notCursor.close();
        return id;
    }

    /**
     * Works like getNextIdForEvent, but over dn_user_cars. It yields max(id) + 1, or 1 when empty,
     * and the same value repeats until a row with it is inserted.
     */
    public int getNextIdForCar() {
        int id = 1;
        Cursor carCursor = db.rawQuery("SELECT id FROM dn_user_cars ORDER BY id DESC LIMIT 1", null);
        if (carCursor.moveToFirst()) {
            int idColumnIndex = carCursor.getColumnIndex("id");
            id += readIntByKey(carCursor, idColumnIndex);
        }
        carCursor.close();
        return id;
    }

    /**
     * Returns every row of colors in cursor order. An empty table gives an empty list, never null.
     */
    public ArrayList<DNCarColor> getColorsList(){
        ArrayList<DNCarColor> colorsList = new ArrayList<>();
        Cursor colorsCursor = db.rawQuery("SELECT * FROM colors", null);
        // Column indexes are resolved once, before the loop, and reused for every row.
        if(colorsCursor.moveToFirst()){
            int idColumnIndex = colorsCursor.getColumnIndex("id");
            int nameColumnIndex = colorsCursor.getColumnIndex("name");
            do{
                DNCarColor color = new DNCarColor();
                color.setId(colorsCursor.getInt(idColumnIndex));
                color.setName(colorsCursor.getString(nameColumnIndex));

                colorsList.add(color);
            }while (colorsCursor.moveToNext());
        }
        colorsCursor.close();
        return colorsList;
    }

    /**
     * Returns the colour with this id, or null if there is none. If several rows share the id,
     * only the first is used.
     */
    public DNCarColor getColorById(int color_id) {
        DNCarColor color = new DNCarColor();
        Cursor colorsCursor = db.rawQuery("SELECT * FROM colors WHERE id = " + color_id, null);
        // Column indexes are looked up before moveToFirst, which works because the result's column
        // names are known even when it has no rows.
        int idColumnIndex = colorsCursor.getColumnIndex("id");
        int nameColumnIndex = colorsCursor.getColumnIndex("name");
        // On no match, the DNCarColor created above is discarded and null is returned instead.
        if(colorsCursor.moveToFirst()){
            color.setId(colorsCursor.getInt(idColumnIndex));
            color.setName(colorsCursor.getString(nameColumnIndex));
        } else {
            colorsCursor.close();
            return null;
        }
        colorsCursor.close();
        return color;
    }

    /**
     * Returns every row of fuel_types in cursor order. An empty table gives an empty list, never
     * null.
     */
    public ArrayList<DNFuelType> getFuelTypesList(){
        ArrayList<DNFuelType> fuelTypesList = new ArrayList<>();
        Cursor ftsCursor = db.rawQuery("SELECT * FROM fuel_types", null);
        if(ftsCursor.moveToFirst()){
            int idColumnIndex = ftsCursor.getColumnIndex("id");
            int categoryColumnIndex = ftsCursor.getColumnIndex("category");
            int nameColumnIndex = ftsCursor.getColumnIndex("name");
            do{
                DNFuelType fuelType = new DNFuelType();
                fuelType.setId(ftsCursor.getInt(idColumnIndex));
                fuelType.setCategory(ftsCursor.getString(categoryColumnIndex));
                fuelType.setName(ftsCursor.getString(nameColumnIndex));

                fuelTypesList.add(fuelType);
            }while (ftsCursor.moveToNext());
        }
        ftsCursor.close();
        return fuelTypesList;
    }

    /**
     * Returns the category and the name joined by one space. For example, category "X" and name
     * "Y" give "X Y". When no fuel_types row has this id, an empty string is returned rather than
     * null.
     */
    public String getFuelTypeNameForHistory(int id){
        // This empty string is the not-found result, so callers can test with isEmpty() instead of
        // a null check.
        String fuelTypeName = new String();
        Cursor ftsCursor = db.rawQuery("SELECT * FROM fuel_types WHERE id=" + id, null);
        if(ftsCursor.moveToFirst()){
            int idColumnIndex = ftsCursor.getColumnIndex("id");
            int categoryColumnIndex = ftsCursor.getColumnIndex("category");
            int nameColumnIndex = ftsCursor.getColumnIndex("name");
            DNFuelType fuelType = new DNFuelType();
            fuelType.setId(ftsCursor.getInt(idColumnIndex));
            fuelType.setCategory(ftsCursor.getString(categoryColumnIndex));
            fuelType.setName(ftsCursor.getString(nameColumnIndex));

            // The DNFuelType object here only carries the two fields into the joined string. It is
            // not returned.
            fuelTypeName = fuelType.getCategory() + " " + fuelType.getName();
        } else {
            ftsCursor.close();
            return fuelTypeName;
        }
        ftsCursor.close();
        return fuelTypeName;
    }

    /**
     * Returns the dn_car_fuel rows except fuel_id 3. An empty table gives an empty list, never
     * null.
     */
    public ArrayList<DNCarFuelType> getCarFuelTypesList(){
        ArrayList<DNCarFuelType> carFuelTypesList = new ArrayList<>();
        Cursor ctsCursor = db.rawQuery("SELECT * FROM dn_car_fuel", null);
        if(ctsCursor.moveToFirst()){
            int fuelIdColumnIndex = ctsCursor.getColumnIndex("fuel_id");
            int fuelNameColumnIndex = ctsCursor.getColumnIndex("fuel_name");
            do{
                DNCarFuelType fuelType = new DNCarFuelType();
                fuelType.setFuelId(ctsCursor.getInt(fuelIdColumnIndex));
                fuelType.setFuelName(ctsCursor.getString(fuelNameColumnIndex));
                // Rows whose fuel_id is 3 are left out of this list. getCarFuelTypeById still
                // returns such a row, so a stored car fuel id of 3 can resolve by id even though
                // it never appears here.
                if(fuelType.getFuelId() != 3)
                    carFuelTypesList.add(fuelType);
            }while (ctsCursor.moveToNext());
        }
        ctsCursor.close();
        return carFuelTypesList;
    }

    /**
     * Returns the first dn_car_fuel row whose fuel_id equals id, or null. Unlike
     * getCarFuelTypesList, this does not exclude fuel_id 3.
     */
    public DNCarFuelType getCarFuelTypeById(int id){
        Cursor ctsCursor = db.rawQuery("SELECT * FROM dn_car_fuel WHERE fuel_id = " + String.valueOf(id), null);
        if(ctsCursor.moveToFirst()){
            int fuelIdColumnIndex = ctsCursor.getColumnIndex("fuel_id");
            int fuelNameColumnIndex = ctsCursor.getColumnIndex("fuel_name");
            DNCarFuelType curFuelType = new DNCarFuelType();

            curFuelType.setFuelId(ctsCursor.getInt(fuelIdColumnIndex));
            curFuelType.setFuelName(ctsCursor.getString(fuelNameColumnIndex));

            ctsCursor.close();
            return curFuelType;
        }
        ctsCursor.close();
        return null;
    }

    /**
     * Returns the first fuel_types row with this id, or null when none exists.
     */
    public DNFuelType getFuelTypeById(int id) {
        Cursor ftCursor = db.rawQuery("SELECT * FROM fuel_types WHERE id = " + String.valueOf(id), null);
        if(ftCursor.moveToFirst()){
            int idColumnIndex = ftCursor.getColumnIndex("id");
            int categoryColumnIndex = ftCursor.getColumnIndex("category");
            int nameColumnIndex = ftCursor.getColumnIndex("name");
            DNFuelType curFuelType = new DNFuelType();

            curFuelType.setId(ftCursor.getInt(idColumnIndex));
            curFuelType.setCategory(ftCursor.getString(categoryColumnIndex));
            curFuelType.setName(ftCursor.getString(nameColumnIndex));

            ftCursor.close();
            return curFuelType;
        }
        ftCursor.close();
        return null;
    }
	
	
	/**
	 * Returns all transmissions in the order the table yields them. The list is empty when the
	 * table has no rows.
	 */
	public ArrayList<DNTransmission> getTransmissionTypesList() {
		ArrayList<DNTransmission> transmissionsList = new ArrayList<DNTransmission>();
		Cursor cursor = db.rawQuery("SELECT * FROM transmissions",null);
		if (cursor.moveToFirst()) {
			int cursorIdColumnIndex = cursor.getColumnIndex("id");
			int cursorNameColumnIndex = cursor.getColumnIndex("name");
			do {
				DNTransmission transmission = new DNTransmission();
				transmission.setId(cursor.getInt(cursorIdColumnIndex));
				transmission.setName(cursor.getString(cursorNameColumnIndex));
				transmissionsList.add(transmission);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		return transmissionsList;
	}
	
	/**
	 * Returns an empty transmission, not null, when no row has this id.
	 */
	public DNTransmission getTransmissionById(int transmissionId) {
		DNTransmission transmission = new DNTransmission();
		Cursor cursor = db.rawQuery("SELECT * FROM transmissions WHERE id = "+transmissionId, null);
		cursor.getColumnIndex("id");
		cursor.getColumnIndex("name");
		if (cursor.moveToFirst()) {
			transmission.setId(cursor.getInt(cursor.getColumnIndex("id")));
			transmission.setName(cursor.getString(cursor.getColumnIndex("name")));
		}
		cursor.close();
		return transmission;
	}
	
	/**
	 * Returns all body types from db, not from the catalog body type table in staticDB.
	 */
	public ArrayList<DNBodyType> getBodyTypesList() {
		ArrayList<DNBodyType> bodyTypesList = new ArrayList<DNBodyType>();
		Cursor cursor = db.rawQuery("SELECT * FROM body_types", null);
		if (cursor.moveToFirst()) {
			int cursorBodyTypesIdColumnIndex = cursor.getColumnIndex("id");
			int cursorBodyTypesNameColumnIndex = cursor.getColumnIndex("name");
			do {
				DNBodyType bodyType = new DNBodyType();
				bodyType.setId(cursor.getInt(cursorBodyTypesIdColumnIndex));
				bodyType.setName(cursor.getString(cursorBodyTypesNameColumnIndex));
				bodyTypesList.add(bodyType);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		return bodyTypesList;
	}
	
	/**
	 * Returns an empty body type, not null, when no row has this id.
	 */
	public DNBodyType getServerBodyTypeById(int id) {
		DNBodyType bodyType = new DNBodyType();
		Cursor cursor = db.rawQuery("SELECT * FROM body_types WHERE id = "+id, null);
		if (cursor.moveToFirst()) {
		int cursorBodyTypesIdColumnIndex = cursor.getColumnIndex("id");
		int cursorBodyTypesNameColumnIndex = cursor.getColumnIndex("name");
			bodyType.setId(cursor.getInt(cursorBodyTypesIdColumnIndex));
			bodyType.setName(cursor.getString(cursorBodyTypesNameColumnIndex));
		}
		
		cursor.close();
		return bodyType;
	}
	
	/**
	 * Marks come back sorted by name in ascending order. The result is an empty list when the
	 * table has no rows.
	 */
	public ArrayList<DNCarMark> getMarksList() {
		ArrayList<DNCarMark> marks = new ArrayList<DNCarMark>();
		Cursor cursor = staticDB.rawQuery("SELECT * FROM dn_catalog_mark ORDER BY mark_name ASC", null);
		if (cursor.moveToFirst()) {
			int cursorMarkIdColumnIndex = cursor.getColumnIndex("mark_id");
			int cursorMarkNameColumnIndex = cursor.getColumnIndex("mark_name");
			do {
				DNCarMark carMark = new DNCarMark();
				carMark.setId(cursor.getInt(cursorMarkIdColumnIndex));
				carMark.setName(cursor.getString(cursorMarkNameColumnIndex));
				marks.add(carMark);
			} while (cursor.moveToNext());
		}	
		cursor.close();
		return marks;
		
	}

	/**
	 * Returns null when no mark has this id, unlike the other single-row lookups here, which
	 * return an empty object. Callers must check for null.
	 */
	public DNCarMark getMarkByCarMarkId(int carMarkId) {
		DNCarMark carMark = null;
			Cursor cursor = staticDB.rawQuery("SELECT * FROM dn_catalog_mark WHERE mark_id = "+String.valueOf(carMarkId), null);
			if (cursor.moveToFirst()) {
			int cursorMarkIdColumnIndex = cursor.getColumnIndex("mark_id");
			int cursorMarkNameColumnIndex = cursor.getColumnIndex("mark_name");
				carMark = new DNCarMark();
				carMark.setId(cursor.getInt(cursorMarkIdColumnIndex));
				carMark.setName(cursor.getString(cursorMarkNameColumnIndex));
			}
			cursor.close();
		return carMark;
	}

	/**
	 * Returns the models of one mark, sorted by model name. The list is empty for an unknown mark.
	 */
	public ArrayList<DNCarModelDN> getModelListById(int markId) {
		ArrayList<DNCarModelDN> models = new ArrayList<DNCarModelDN>();
		Cursor cursor = staticDB.rawQuery("SELECT * FROM dn_catalog_model WHERE mark_id = "+String.valueOf(markId)+" ORDER BY model_name ASC", null);
		if (cursor.moveToFirst()) {
			int cursorModelIdColumnIndex = cursor.getColumnIndex("model_id");
			int cursorModelMarkIdColumnIndex = cursor.getColumnIndex("mark_id");
			int cursorModelNameColumnIndex = cursor.getColumnIndex("model_name");
			do {
				DNCarModelDN model = new DNCarModelDN();
				model.setId(cursor.getInt(cursorModelIdColumnIndex));
				model.setMarkId(cursor.getInt(cursorModelMarkIdColumnIndex));
				model.setName(cursor.getString(cursorModelNameColumnIndex));
				models.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return models;
	}

	/**
	 * Returns an empty model, not null, when no row has this id.
	 */
	public DNCarModelDN getCarModelByModelId(int modelId) {
		Cursor cursor = staticDB.rawQuery("SELECT * FROM dn_catalog_model WHERE model_id = "+String.valueOf(modelId), null);
		DNCarModelDN model = new DNCarModelDN();
		if (cursor.moveToFirst()) {
		int cursorModelIdColumnIndex = cursor.getColumnIndex("model_id");
		int cursorModelMarkColumnIndex = cursor.getColumnIndex("mark_id");
		int cursorModelNameColumnIndex = cursor.getColumnIndex("model_name");
		model.setId(cursor.getInt(cursorModelIdColumnIndex));
		model.setMarkId(cursor.getInt(cursorModelMarkColumnIndex));
		model.setName(cursor.getString(cursorModelNameColumnIndex));
		}
		cursor.close();
		return model;
	}

	/**
	 * The inner select finds the model's mark id. For an unknown model it yields NULL, mark_id =
	 * NULL matches nothing, and an empty mark object is returned.
	 */
	public DNCarMark getCarMarkByModelId(int modelId) {
		Cursor cursor = staticDB.rawQuery("select * from dn_catalog_mark where mark_id = (Select mark_id from dn_catalog_model where model_id = "+String.valueOf(modelId)+")", null);
		DNCarMark mark = new DNCarMark();
		if (cursor.moveToFirst()) {
		int cursorMarkIdColumnIndex = cursor.getColumnIndex("mark_id");
		int cursorModelNameColumnIndex = cursor.getColumnIndex("mark_name");
		mark.setId(cursor.getInt(cursorMarkIdColumnIndex));
		mark.setName(cursor.getString(cursorModelNameColumnIndex));
		}
		cursor.close();
		return mark;
	}

	/**
	 * Returns the catalog cars of one model whose release span covers the given year, both ends
	 * inclusive: a car listed 2005 to 2010 is returned for 2005 and 2010 but not for 2011. Rows
	 * with no modification name are skipped.
	 */
	public ArrayList<DNCarModification> getModificationsListByIdAndYearOfRelease(int modelId, int year) {
		ArrayList<DNCarModification> modificationsList = new ArrayList<DNCarModification>();
		// Each correlated subquery yields NULL when its lookup table has no matching row, so a
		// missing generation or body type name comes back as null rather than dropping the row.
		Cursor cursor = staticDB.rawQuery("SELECT catalog_car_id, generation_id, body_type_id,\n"+
									"    (SELECT generation_name FROM dn_catalog_generation WHERE generation_id=dn_catalog_car.generation_id) AS generation_name,\n"+
									"    (SELECT body_type_name FROM dn_catalog_body_type WHERE body_type_id=dn_catalog_car.body_type_id) AS body_type_name,\n"+
									"    (SELECT modification_name FROM dn_catalog_modification WHERE modification_id=dn_catalog_car.modification_id) AS modification_name\n"+
									"    FROM dn_catalog_car WHERE model_id="+modelId+ " AND begin_year<= "+year+" AND end_year>= "+year ,null);
		if (cursor.moveToFirst()) {
			int cursorCatalogCarIdColumnIndex = cursor.getColumnIndex("catalog_car_id");
			int cursorCatalogGenerationIdColumnIndex = cursor.getColumnIndex("generation_id");
			int cursorCatalogBodyTypeIdColumnIndex = cursor.getColumnIndex("body_type_id");
			int cursorCatalogGenerationNameColumnIndex = cursor.getColumnIndex("generation_name");
			int cursorCatalogBodyTypeNameColumnIndex = cursor.getColumnIndex("body_type_name");
			int cursorCatalogModificationNameColumnIndex = cursor.getColumnIndex("modification_name");
			do {
				// Only the modification name filters rows; null generation or body type names are
				// still accepted.
				if(cursor.getString(cursorCatalogModificationNameColumnIndex)!=null)
				{
					DNCarModification modification = new DNCarModification();
					modification.setCatalogCarId(cursor.getInt(cursorCatalogCarIdColumnIndex));
					modification.setGenerationId(cursor.getInt(cursorCatalogGenerationIdColumnIndex));
					modification.setBodyTypeId(cursor.getInt(cursorCatalogBodyTypeIdColumnIndex));
					modification.setGenerationName(cursor.getString(cursorCatalogGenerationNameColumnIndex));
					modification.setBodyTypeName(cursor.getString(cursorCatalogBodyTypeNameColumnIndex));
					modification.setModificationName(cursor.getString(cursorCatalogModificationNameColumnIndex));
					modificationsList.add(modification);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		return modificationsList;
	}

	/**
	 * Returns an empty modification when the id is unknown. Unlike the year query, this also reads
	 * modification_id and keeps rows whose modification name is null.
	 */
	public DNCarModification getModificationByCatalogCarId(int carId) {
		Cursor cursor = staticDB.rawQuery("SELECT catalog_car_id, generation_id, modification_id, body_type_id,\n"+
				"    (SELECT generation_name FROM dn_catalog_generation WHERE generation_id=dn_catalog_car.generation_id) AS generation_name,\n"+
				"    (SELECT body_type_name FROM dn_catalog_body_type WHERE body_type_id=dn_catalog_car.body_type_id) AS body_type_name,\n"+
				"    (SELECT modification_name FROM dn_catalog_modification WHERE modification_id=dn_catalog_car.modification_id) AS modification_name\n"+
				"    FROM dn_catalog_car WHERE catalog_car_id="+carId,null);
		
		// Column indexes come from the result's column names, so they can be read before the
		// cursor is moved to a row.
		int cursorCatalogCarIdColumnIndex = cursor.getColumnIndex("catalog_car_id");
		int cursorCatalogGenerationIdColumnIndex = cursor.getColumnIndex("generation_id");
		int cursorCatalogBodyTypeIdColumnIndex = cursor.getColumnIndex("body_type_id");
		int cursorCatalogGenerationNameColumnIndex = cursor.getColumnIndex("generation_name");
		int cursorCatalogBodyTypeNameColumnIndex = cursor.getColumnIndex("body_type_name");
		int cursorCatalogModificationNameColumnIndex = cursor.getColumnIndex("modification_name");
		int cursorCatalogModificationIdColumnIndex2 = cursor.getColumnIndex("modification_id");
		DNCarModification modification = new DNCarModification();
		if (cursor.moveToFirst()) {
			modification = new DNCarModification();
			modification.setCatalogCarId(cursor.getInt(cursorCatalogCarIdColumnIndex));
			modification.setGenerationId(cursor.getInt(cursorCatalogGenerationIdColumnIndex));
			modification.setBodyTypeId(cursor.getInt(cursorCatalogBodyTypeIdColumnIndex));
			modification.setGenerationName(cursor.getString(cursorCatalogGenerationNameColumnIndex));
			modification.setBodyTypeName(cursor.getString(cursorCatalogBodyTypeNameColumnIndex));
			modification.setModificationName(cursor.getString(cursorCatalogModificationNameColumnIndex));
			modification.setModificationId(cursor.getInt(cursorCatalogModificationIdColumnIndex2));
		}
		cursor.close();
		
		return modification;
	}

	/**
	 * Returns an empty car when no row matches. The loop copies every row into the same object, so
	 * if several rows share the id the last one wins.
	 */
	public DNCatalogCar getCatalogCarById(int carId) {
		DNCatalogCar car = new DNCatalogCar();
		Cursor cursor = staticDB.rawQuery("SELECT * FROM dn_catalog_car WHERE catalog_car_id = "+carId ,null);
		if (cursor.moveToFirst()) {
			int cursorCatalogCarIdColumnIndex = cursor.getColumnIndex("catalog_car_id");
			int cursorModelIdIdColumnIndex = cursor.getColumnIndex("model_id");
			int cursorGenerationIdColumnIndex = cursor.getColumnIndex("generation_id");
			int cursorBodyTypeIdColumnIndex = cursor.getColumnIndex("body_type_id");
			int cursorModificationIdColumnIndex = cursor.getColumnIndex("modification_id");
			int cursorBeginYearColumnIndex = cursor.getColumnIndex("begin_year");
			int cursorEndYearColumnIndex = cursor.getColumnIndex("end_year");
			do {
				car.setCatalogCarId(cursor.getInt(cursorCatalogCarIdColumnIndex));
				car.setModelId(cursor.getInt(cursorModelIdIdColumnIndex));
				car.setGenerationId(cursor.getInt(cursorGenerationIdColumnIndex));
				car.setBodyTypeId(cursor.getInt(cursorBodyTypeIdColumnIndex));
				car.setModificationId(cursor.getInt(cursorModificationIdColumnIndex));
				car.setBeginYear(cursor.getInt(cursorBeginYearColumnIndex));
				car.setEnd_year(cursor.getInt(cursorEndYearColumnIndex));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return car;
	}
	
	/**
	 * Stores a reminder and returns its local id, or 0 if the insert throws. When a row with the
	 * same server id already exists, that row is updated; for a non-zero server id nothing is
	 * inserted, otherwise the insert below still runs.
	 */
	public int addReminder(DNReminder reminder) {
		
		boolean isUpdate = isExistRemindersWithServerId(reminder.getReminderId());
		if (isUpdate) {
			if (reminder.getReminderId() != 0 && reminder.getLocalId() == 0) {
				reminder.setLocalId(getReminderByReminderId(reminder.getReminderId()).getLocalId());
			}
			updateReminder(reminder);
			if (reminder.getReminderId() != 0) {
				return reminder.getLocalId();
			}
		}
		ContentValues cv = new ContentValues();
		// A local id of 0 means none has been assigned yet. The new id is written back into the
		// reminder, so the caller's object carries it after this call.
		if (reminder.getLocalId() == 0) {
			int localRemindersId = getNextIdForServerReminder();
			reminder.setLocalId(localRemindersId);
			cv.put("id", reminder.getLocalId());
		} else {
			cv.put("id", reminder.getLocalId());
		}
		cv.put("server_id", reminder.getReminderId());
		cv.put("car_id", reminder.getCarId());
		cv.put("action_id", reminder.getActionId());
		cv.put("remind_on", reminder.getRemindOn());
		cv.put("reminder_title", reminder.getReminderTitle());
		cv.put("remind_run", reminder.getRemindRun());
		cv.put("remind_date", reminder.getRemindDate());
		// The flag is stored as the integer 1 or 0. getReminders and getRemindersByCarId read it
		// back as a boolean.
		if (reminder.isFinished()) {
			cv.put("is_finished", 1);
		} else {
			cv.put("is_finished", 0);
		}
		cv.put("reminder_comment", reminder.getReminderComment());
		cv.put("updated_at", reminder.getUpdatedAt());
		cv.put("method", reminder.getMethod());
		cv.put("notification_id", reminder.getNotificationId());
		
		// Only a thrown exception leads to the 0 result; the row id returned by insert is not
		// checked.
		try {
			db.insert("dn_reminders", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		return reminder.getLocalId();
	}
	
	/**
	 * Inserts a reminder without assigning a local id. When isLocalId is false the id column is
	 * left out, so its value comes from the table's own default. Insert failures are printed and
	 * otherwise not reported to the caller. offlineReminderId is not read.
	 */
	public void addReminder(DNReminder reminder, boolean isLocalId, int offlineReminderId) {
		
		ContentValues cv = new ContentValues();
		if (isLocalId) {
			cv.put("id", reminder.getLocalId());
		} 
		
		cv.put("server_id", reminder.getReminderId());
		cv.put("car_id", reminder.getCarId());
		cv.put("action_id", reminder.getActionId());
		cv.put("remind_on", reminder.getRemindOn());
		cv.put("reminder_title", reminder.getReminderTitle());
		cv.put("remind_run", reminder.getRemindRun());
		cv.put("remind_date", reminder.getRemindDate());
		if (reminder.isFinished()) {
			cv.put("is_finished", 1);
		} else {
			cv.put("is_finished", 0);
		}
		cv.put("reminder_comment", reminder.getReminderComment());
		cv.put("updated_at", reminder.getUpdatedAt());
		cv.put("method", reminder.getMethod());
		cv.put("notification_id", reminder.getNotificationId());
		
		try {
			db.insert("dn_reminders", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matches the row by local id. If no row has that id, nothing changes and no error is raised.
	 * The id column is rewritten with the same value it is matched on.
	 */
	public void updateReminder(DNReminder reminder) {
		
		ContentValues cv = new ContentValues();

		cv.put("id", reminder.getLocalId());

		cv.put("server_id", reminder.getReminderId());
		cv.put("car_id", reminder.getCarId());
		cv.put("action_id", reminder.getActionId());
		cv.put("remind_on", reminder.getRemindOn());
		cv.put("reminder_title", reminder.getReminderTitle());
		cv.put("remind_run", reminder.getRemindRun());
		cv.put("remind_date", reminder.getRemindDate());
		if (reminder.isFinished()) {
			cv.put("is_finished", 1);
		} else {
			cv.put("is_finished", 0);
		}
		cv.put("reminder_comment", reminder.getReminderComment());
		cv.put("updated_at", reminder.getUpdatedAt());
		cv.put("method", reminder.getMethod());
		cv.put("notification_id", reminder.getNotificationId());
		
		db.update("dn_reminders", cv, "id = ?", new String[] { String.valueOf(reminder.getLocalId()) });
	}
	
/**
 * Same columns and the same match on local id as updateReminder.
 */
public void updateReminderByLocalId(DNReminder reminder) {
		
		ContentValues cv = new ContentValues();
		cv.put("id", reminder.getLocalId());
		cv.put("server_id", reminder.getReminderId());
		cv.put("car_id", reminder.getCarId());
		cv.put("action_id", reminder.getActionId());
		cv.put("remind_on", reminder.getRemindOn());
		cv.put("reminder_title", reminder.getReminderTitle());
		cv.put("remind_run", reminder.getRemindRun());
		cv.put("remind_date", reminder.getRemindDate());
		if (reminder.isFinished()) {
			cv.put("is_finished", 1);
		} else {
			cv.put("is_finished", 0);
		}
		cv.put("reminder_comment", reminder.getReminderComment());
		cv.put("updated_at", reminder.getUpdatedAt());
		cv.put("method", reminder.getMethod());
		cv.put("notification_id", reminder.getNotificationId());
		
		db.update("dn_reminders", cv, "id = ?", new String[] { String.valueOf(reminder.getLocalId()) });
	}
	
	/**
	 * Returns every stored reminder for all cars. updated_at is read as a long, and is_finished is
	 * read back as a boolean from the 1 or 0 written on insert.
	 */
	public ArrayList<DNReminder> getReminders() {

		ArrayList<DNReminder> reminders = new ArrayList<DNReminder>();
		Cursor cursor = db.rawQuery("SELECT * FROM dn_reminders", null);
		if (cursor.moveToFirst()) {
			// Indexes are looked up once, before the loop, and reused for every row.
			int cursorReminderIdColumnIndex = cursor.getColumnIndex("id");
			int cursorReminderServerIdColumnIndex = cursor.getColumnIndex("server_id");
			int cursorReminderCarIdColumnIndex = cursor.getColumnIndex("car_id");
			int cursorReminderActionIdColumnIndex = cursor.getColumnIndex("action_id");
			int cursorReminderRemindOnooleanColumnIndex = cursor.getColumnIndex("remind_on");
			int cursorReminderReminderTitleColumnIndex = cursor.getColumnIndex("reminder_title");
			int cursorReminderRemindRunColumnIndex = cursor.getColumnIndex("remind_run");
			int cursorReminderDateColumnIndex = cursor.getColumnIndex("remind_date");
			int cursorReminderFinishedColumnIndex = cursor.getColumnIndex("is_finished");
			int cursorReminderCommentColumnIndex = cursor.getColumnIndex("reminder_comment");
			int cursorReminderUpdatedColumnIndex = cursor.getColumnIndex("updated_at");
			int cursorReminderMEtodFKColumnIndex = cursor.getColumnIndex("method");
			int cursorReminderNotificationIdColumnIndex = cursor.getColumnIndex("notification_id");

			do {
				DNReminder reminder = new DNReminder();
				reminder.setLocalId(readIntByKey(cursor, cursorReminderIdColumnIndex));
				reminder.setReminderId(readIntByKey(cursor, cursorReminderServerIdColumnIndex));
				reminder.setCarId(readIntByKey(cursor, cursorReminderCarIdColumnIndex));
				reminder.setActionId(readIntByKey(cursor, cursorReminderActionIdColumnIndex));
				reminder.setRemindOn(readIntByKey(cursor, cursorReminderRemindOnooleanColumnIndex));
				reminder.setReminderTitle(readStringByKey(cursor, cursorReminderReminderTitleColumnIndex));
				reminder.setRemindRun(readIntByKey(cursor, cursorReminderRemindRunColumnIndex));
				reminder.setRemindDate(readIntByKey(cursor, cursorReminderDateColumnIndex));
				reminder.setFinished(readBooleanByKey(cursor, cursorReminderFinishedColumnIndex));
				reminder.setReminderComment(readStringByKey(cursor, cursorReminderCommentColumnIndex));
				reminder.setUpdatedAt(readLongByKey(cursor, cursorReminderUpdatedColumnIndex));
				reminder.setMethod(readIntByKey(cursor, cursorReminderMEtodFKColumnIndex));
				reminder.setNotificationId(readIntByKey(cursor, cursorReminderNotificationIdColumnIndex));
				reminders.add(reminder);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return reminders;
	}
	
	/**
	 * userId is not a column of dn_reminders. It is copied from the argument onto every returned
	 * reminder. Returns an empty list when the car has no reminders, and the cursor is closed on
	 * both paths.
	 */
	public ArrayList<DNReminder> getRemindersByCarId(int carId, int userId) {

		ArrayList<DNReminder> reminders = new ArrayList<DNReminder>();
		Cursor cursor = db.rawQuery("SELECT * FROM dn_reminders WHERE car_id = "+carId, null);
		if (cursor.moveToFirst()) {
			int cursorReminderIdColumnIndex = cursor.getColumnIndex("id");
			int cursorReminderServerIdColumnIndex = cursor.getColumnIndex("server_id");
			int cursorReminderCarIdColumnIndex = cursor.getColumnIndex("car_id");
			int cursorReminderActionIdColumnIndex = cursor.getColumnIndex("action_id");
			int cursorReminderRemindOnooleanColumnIndex = cursor.getColumnIndex("remind_on");
			int cursorReminderReminderTitleColumnIndex = cursor.getColumnIndex("reminder_title");
			int cursorReminderRemindRunColumnIndex = cursor.getColumnIndex("remind_run");
			int cursorReminderDateColumnIndex = cursor.getColumnIndex("remind_date");
			int cursorReminderFinishedColumnIndex = cursor.getColumnIndex("is_finished");
			int cursorReminderCommentColumnIndex = cursor.getColumnIndex("reminder_comment");
			int cursorReminderUpdatedColumnIndex = cursor.getColumnIndex("updated_at");
			int cursorReminderMEtodFKColumnIndex = cursor.getColumnIndex("method");
			int cursorReminderNotificationIdColumnIndex = cursor.getColumnIndex("notification_id");

			do {
				DNReminder reminder = new DNReminder();
				reminder.setLocalId(readIntByKey(cursor, cursorReminderIdColumnIndex));
				reminder.setReminderId(readIntByKey(cursor, cursorReminderServerIdColumnIndex));
				reminder.setCarId(readIntByKey(cursor, cursorReminderCarIdColumnIndex));
				reminder.setActionId(readIntByKey(cursor, cursorReminderActionIdColumnIndex));
				reminder.setRemindOn(readIntByKey(cursor, cursorReminderRemindOnooleanColumnIndex));
				reminder.setReminderTitle(readStringByKey(cursor, cursorReminderReminderTitleColumnIndex));
				reminder.setRemindRun(readIntByKey(cursor, cursorReminderRemindRunColumnIndex));
				reminder.setRemindDate(readIntByKey(cursor, cursorReminderDateColumnIndex));
				reminder.setFinished(readBooleanByKey(cursor, cursorReminderFinishedColumnIndex));
				reminder.setReminderComment(readStringByKey(cursor, cursorReminderCommentColumnIndex));
				reminder.setUpdatedAt(readLongByKey(cursor, cursorReminderUpdatedColumnIndex));
				reminder.setMethod(readIntByKey(cursor, cursorReminderMEtodFKColumnIndex));
				reminder.setUserId(userId);
				reminder.setNotificationId(readIntByKey(cursor, cursorReminderNotificationIdColumnIndex));
				reminders.add(reminder);
			} while (cursor.moveToNext());
			cursor.close();
			return reminders;
		} else {
			cursor.close();
			return reminders;
		}
	}

	/* Reminders */

	/**
	 * Метод возвращающий напоминания с еще не наступившей датой.
	 */
	public ArrayList<DNReminder> getFurtherRemindersByCarId(int carId, int currentRunCount)
	{
		String query;
		Cursor cursor;

		ArrayList<DNReminder> reminders = new ArrayList<DNReminder>();

		// Midnight of the reminder calendar's day is the cutoff, so a reminder dated earlier today
		// still counts as upcoming. Milliseconds are not reset, but the division by 1000 below
		// drops them.
		Calendar calendar = Utils.getCalendarReminder();
		calendar.set(Calendar.HOUR_OF_DAY, 0);		
        calendar.set(Calendar.MINUTE,      0);		
        calendar.set(Calendar.SECOND,      0);

        Log.d("Look", "Time " + calendar.getTimeInMillis());

		// method 3 marks deleted reminders
		query = "SELECT * FROM dn_reminders WHERE "
				+ "car_id = " + carId + " AND (remind_date >= "
				+ calendar.getTimeInMillis() / 1000 + " OR remind_run >= " + currentRunCount  + ")" + " AND method != 3";

		cursor = db.rawQuery(query, null);

		// This method returns an empty list, never null, when nothing matches. The other list
		// getters in this class return null instead.
		if (cursor.moveToFirst())
		{
			int localIdKey = cursor.getColumnIndex("id");
			int remindIdKey = cursor.getColumnIndex("server_id");
			int carIdKey = cursor.getColumnIndex("car_id");
			int actionIdKey = cursor.getColumnIndex("action_id");
			int remindOnKey = cursor.getColumnIndex("remind_on");
			int reminderTitleKey = cursor.getColumnIndex("reminder_title");
			int remindRunKey = cursor.getColumnIndex("remind_run");
			int remindDateKey = cursor.getColumnIndex("remind_date");
			int isFinishedKey = cursor.getColumnIndex("is_finished");
			int reminderCommentKey = cursor.getColumnIndex("reminder_comment");
			int updatedAtKey = cursor.getColumnIndex("updated_at");
			int methodKey = cursor.getColumnIndex("method");
			int notificationIdKey = cursor.getColumnIndex("notification_id");

			do
			{
				DNReminder reminder = new DNReminder();

				reminder.setLocalId(readIntByKey(cursor, localIdKey));
				reminder.setReminderId(readIntByKey(cursor, remindIdKey));
				reminder.setCarId(readIntByKey(cursor, carIdKey));
				reminder.setActionId(readIntByKey(cursor, actionIdKey));
				reminder.setRemindOn(readIntByKey(cursor, remindOnKey));
				reminder.setReminderTitle(readStringByKey(cursor, reminderTitleKey));
				reminder.setRemindRun(readIntByKey(cursor, remindRunKey));
				reminder.setRemindDate(readIntByKey(cursor, remindDateKey));
				reminder.setFinished(readBooleanByKey(cursor, isFinishedKey));
				reminder.setReminderComment(readStringByKey(cursor, reminderCommentKey));
				reminder.setUpdatedAt(readLongByKey(cursor, updatedAtKey));
				reminder.setMethod(readIntByKey(cursor, methodKey));
				reminder.setNotificationId(readIntByKey(cursor, notificationIdKey));
				reminders.add(reminder);
			}
			while (cursor.moveToNext());
			cursor.close();
			return reminders;
		}
		else
		{
			cursor.close();
			return reminders;
		}
	}

	public DNReminder getReminderByLocalId(int localId)
	{
		String query;
		Cursor cursor;

		query = "SELECT * FROM dn_reminders WHERE id = " + localId;

		cursor = db.rawQuery(query, null);

		// Only the first row for this local id is used. The method returns null when there is
		// none.
		if (cursor.moveToFirst())
		{
			int localIdKey = cursor.getColumnIndex("id");
			int remindIdKey = cursor.getColumnIndex("server_id");
			int carIdKey = cursor.getColumnIndex("car_id");
			int actionIdKey = cursor.getColumnIndex("action_id");
			int remindOnKey = cursor.getColumnIndex("remind_on");
			int reminderTitleKey = cursor.getColumnIndex("reminder_title");
			int remindRunKey = cursor.getColumnIndex("remind_run");
			int remindDateKey = cursor.getColumnIndex("remind_date");
			int isFinishedKey = cursor.getColumnIndex("is_finished");
			int reminderCommentKey = cursor.getColumnIndex("reminder_comment");
			int updatedAtKey = cursor.getColumnIndex("updated_at");
			int methodKey = cursor.getColumnIndex("method");
			int notificationIdKey = cursor.getColumnIndex("notification_id");

			DNReminder reminder = new DNReminder();

			reminder.setLocalId(readIntByKey(cursor, localIdKey));
			reminder.setReminderId(readIntByKey(cursor, remindIdKey));
			reminder.setCarId(readIntByKey(cursor, carIdKey));
			reminder.setActionId(readIntByKey(cursor, actionIdKey));
			reminder.setRemindOn(readIntByKey(cursor, remindOnKey));
			reminder.setReminderTitle(readStringByKey(cursor, reminderTitleKey));
			reminder.setRemindRun(readIntByKey(cursor, remindRunKey));
			reminder.setRemindDate(readIntByKey(cursor, remindDateKey));
			reminder.setFinished(readBooleanByKey(cursor, isFinishedKey));
			reminder.setReminderComment(readStringByKey(cursor, reminderCommentKey));
			reminder.setUpdatedAt(readLongByKey(cursor, updatedAtKey));
			reminder.setMethod(readIntByKey(cursor, methodKey));
			reminder.setNotificationId(readIntByKey(cursor, notificationIdKey));

			cursor.close();

			return reminder;
		}
		else
		{
			cursor.close();
			return null;
		}
	}

	/**
	 * Возвращает напоминание по его id.
	 */
	public DNReminder getReminderByReminderId(int reminderId)
	{
		String query;
		Cursor cursor;

		// The lookup uses server_id, not the local id column. If several rows share a server_id,
		// the first row returned is used.
		query = "SELECT * FROM dn_reminders WHERE server_id = " + reminderId;

		cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst())
		{
			int localIdKey = cursor.getColumnIndex("id");
			int reminderIdKey = cursor.getColumnIndex("server_id");
			int carIdKey = cursor.getColumnIndex("car_id");
			int actionIdKey = cursor.getColumnIndex("action_id");
			int remindOnKey = cursor.getColumnIndex("remind_on");
			int reminderTitleKey = cursor.getColumnIndex("reminder_title");
			int remindRunKey = cursor.getColumnIndex("remind_run");
			int remindDateKey = cursor.getColumnIndex("remind_date");
			int isFinishedKey = cursor.getColumnIndex("is_finished");
			int reminderCommentKey = cursor.getColumnIndex("reminder_comment");
			int updatedAtKey = cursor.getColumnIndex("updated_at");
			int methodKey = cursor.getColumnIndex("method");
			int notificationIdKey = cursor.getColumnIndex("notification_id");

			DNReminder reminder = new DNReminder();

			reminder.setLocalId(readIntByKey(cursor, localIdKey));
			reminder.setReminderId(readIntByKey(cursor, reminderIdKey));
			reminder.setCarId(readIntByKey(cursor, carIdKey));
			reminder.setActionId(readIntByKey(cursor, actionIdKey));
			reminder.setRemindOn(readIntByKey(cursor, remindOnKey));
			reminder.setReminderTitle(readStringByKey(cursor, reminderTitleKey));
			reminder.setRemindRun(readIntByKey(cursor, remindRunKey));
			reminder.setRemindDate(readIntByKey(cursor, remindDateKey));
			reminder.setFinished(readBooleanByKey(cursor, isFinishedKey));
			reminder.setReminderComment(readStringByKey(cursor, reminderCommentKey));
			reminder.setUpdatedAt(readLongByKey(cursor, updatedAtKey));
			reminder.setMethod(readIntByKey(cursor, methodKey));
			reminder.setNotificationId(readIntByKey(cursor, notificationIdKey));

			cursor.close();
			return reminder;
		}
		else
		{
			cursor.close();
			return null;
		}
	}

	public void deleteReminder(DNReminder reminder)
	{
		// Rows are matched by local id only, so the reminder's server id plays no part here.
		db.delete("dn_reminders", "id=?", new String[] { String.valueOf(reminder.getLocalId()) });
	}

	/* Badges */

	public void addAllBadges(DNProfileUser user)
	{
		// A profile with no badge list adds nothing, and no error is raised.
		if (user.getDNBadges() != null)
		{
			for (DNBadge badge : user.getDNBadges())
			{
				addBadge(badge);
			}
		}
	}

	public void addImages(DNProfileUser user)
	{
		if (user.getDNImages() != null)
		{
			for (DNImage image : user.getDNImages())
			{
				// Every image from the profile is stored with method 0, whatever value it arrived
				// with.
				image.setMethod(0);
				insertImage(image);
			}
		}
	}

	public void addNotifications(DNProfileUser user)
	{
		if (user.getDNNotifications() != null)
		{
			for (DNNotification notification : user.getDNNotifications())
			{
				// As with images, every notification from the profile is stored with method 0.
				notification.setMethod(0);
				addNotification(notification);
			}
		}
	}

	public void addBadge(DNBadge badge)
	{
		String query;
		Cursor cursor;

		query = "SELECT * FROM badges WHERE badge_id = " + badge.getBadge_id();
		cursor = db.rawQuery(query, null);
		// A badge whose badge_id is already stored is skipped, so calling addAllBadges repeatedly
		// adds no duplicates.
		if (cursor.moveToFirst())
		{
			cursor.close();
			return;
		}
		cursor.close();

		ContentValues values = new ContentValues();
		values.put("badge_id", badge.getBadge_id());
		values.put("title", badge.getTitle());
		values.put("description", badge.getDescription());
		values.put("date", badge.getDate());
		try
		{
			// Insert errors are printed and swallowed, so the caller gets no sign that the badge
			// was not stored.
			db.insert("badges", null, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ArrayList<DNBadge> getAllBadges()
	{
		ArrayList<DNBadge> badges = new ArrayList<>();

		String query = "SELECT * FROM badges";
		Cursor cursor = db.rawQuery(query, null);

		// The method returns null when no badges are stored, so callers must check before
		// iterating.
		if (cursor.moveToFirst())
		{
			int badgeIdKey = cursor.getColumnIndex("badge_id");
			int titleKey = cursor.getColumnIndex("title");
			int descriptionKey = cursor.getColumnIndex("description");
			int dateKey = cursor.getColumnIndex("date");

			do
			{
				DNBadge badge = new DNBadge();
				badge.setBadgeId(cursor.getInt(badgeIdKey));
				badge.setTitle(cursor.getString(titleKey));
				badge.setDescription(cursor.getString(descriptionKey));
				badge.setDate(cursor.getInt(dateKey));

				badges.add(badge);
			}
			while (cursor.moveToNext());
			cursor.close();

			return badges;
		}
		else
		{
			cursor.close();
			return null;
		}
	}

	/**
	 * Methods for table refueling
	 */
	public ArrayList<DNGasStationModel> getAllGasStations()
	{
		try
		{
			Cursor cursor;
			ArrayList<DNGasStationModel> gasStationModels;
			DNGasStationModel gasStationModel;
			String query;

			// Most recently used stations come first. The method returns null, not an empty list,
			// when the table has no rows.
			query = "SELECT * FROM refueling ORDER BY last_usage_time DESC";
			cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst())
			{
				gasStationModels = new ArrayList<>();

				int serverIdKey = cursor.getColumnIndex("server_id");
				int nameKey = cursor.getColumnIndex("name");
				int lastModifiedKey = cursor.getColumnIndex("last_usage_time");

				do
				{
					gasStationModel = new DNGasStationModel();

					gasStationModel.setServerId(readIntByKey(cursor, serverIdKey));
					gasStationModel.setName(readStringByKey(cursor, nameKey));
					gasStationModel.setLastUsageTime(readLongByKey(cursor, lastModifiedKey));

					gasStationModels.add(gasStationModel);
				}
				while (cursor.moveToNext());
				cursor.close();

				return gasStationModels;
			}
			else
			{
				cursor.close();
				return null;
			}
		}
		catch (Exception e)
		{
			// Any failure while reading refueling is handled by running the version 39 upgrade on
			// this manager and then calling this method again once; a second failure returns null.
			if (isGasStationsUpgradeRunning)
			{
				FirebaseCrashlytics.getInstance().recordException(e);
				return null;
			}
			isGasStationsUpgradeRunning = true;
			try
			{
				DatabaseUpdateManager.updateDatabaseToVersion_39(this, true);
				return getAllGasStations();
			}
			finally
			{
				isGasStationsUpgradeRunning = false;
			}
		}
	}

	/* Repairs */

	public void addRepair(DNRepair repair)
	{
		ContentValues values = new ContentValues();

		// Repairs with event id 0 are dropped without being stored, so they can never be found
		// through getRepairsByEventId.
		if (repair.getEventId() == 0)
		{
			return;
		}
		if (repair.getLocalId() == 0)
		{
			// A local id of 0 is replaced with the current row count of dn_repairs, so a table
			// holding 4 rows gives 4.
			repair.setLocalId(getNextRepairLocalId());
		}

		values.put("event_id", repair.getEventId());
		values.put("event_detail_id", repair.getEventDetailId());
		values.put("repair_detail_option_id", repair.getRepairNodeId());
		values.put("repair_detail_option_title", repair.getRepairDetailTitle());
		values.put("repair_detail_title", repair.getRepairDetailTitle());
		values.put("repair_detail_vendor", repair.getRepairDetailVendor());
		values.put("repair_detail_model", repair.getRepairDetailModel());
		values.put("repair_detail_price", repair.getRepairDetailPrice());
		values.put("repair_detail_id", repair.getRepairDetailId());
		values.put("updated_at", repair.getUpdatedAt());
		values.put("method", repair.getMethod());
		try
		{
			db.insert("dn_repairs", null, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void updateRepair(DNRepair repair)
	{
		ContentValues values = new ContentValues();

		values.put("event_id", repair.getEventId());
		values.put("event_detail_id", repair.getEventDetailId());
		values.put("repair_detail_option_id", repair.getRepairNodeId());
		values.put("repair_detail_option_title", repair.getRepairDetailTitle());
		values.put("repair_detail_title", repair.getRepairDetailTitle());
		values.put("repair_detail_vendor", repair.getRepairDetailVendor());
		values.put("repair_detail_model", repair.getRepairDetailModel());
		values.put("repair_detail_price", repair.getRepairDetailPrice());
		values.put("repair_detail_id", repair.getRepairDetailId());
		values.put("updated_at", repair.getUpdatedAt());
		values.put("method", repair.getMethod());
		// Rows are matched by the repair's local id. A repair whose local id is not yet in the
		// table updates nothing.
		db.update("dn_repairs", values, "id = ?", new String[] { String.valueOf(repair.getLocalId()) });
	}

	public ArrayList<DNRepair> getRepairsByEventId(int eventId)
	{
		String query;
		Cursor cursor;
		ArrayList<DNRepair> repairs = null;

		query = "SELECT * FROM dn_repairs WHERE event_id = " + eventId;
		cursor = db.rawQuery(query, null);

		// The method returns null rather than an empty list when the event has no repairs.
		if (cursor.moveToFirst())
		{
			repairs = new ArrayList<DNRepair>();

			int localIdKey = cursor.getColumnIndex("id");
			int eventIdKey = cursor.getColumnIndex("event_id");
			int eventDetailIdKey = cursor.getColumnIndex("event_detail_id");
			int repairNodeIdKey = cursor.getColumnIndex("repair_detail_option_id");
			int repairDetailIdKey = cursor.getColumnIndex("repair_detail_id");
			int repairDetailTitleKey = cursor.getColumnIndex("repair_detail_title");
			int repairDetailVendorKey = cursor.getColumnIndex("repair_detail_vendor");
			int repairDetailModelKey = cursor.getColumnIndex("repair_detail_model");
			int repairDetailPriceKey = cursor.getColumnIndex("repair_detail_price");
			int updatedAtKey = cursor.getColumnIndex("updated_at");
			int methodKey = cursor.getColumnIndex("method");

			do
			{
				DNRepair repair = new DNRepair();

				repair.setLocalId(readIntByKey(cursor, localIdKey));
				repair.setEventId(readIntByKey(cursor, eventIdKey));
				repair.setEventDetailId(readIntByKey(cursor, eventDetailIdKey));
				repair.setRepairNodeId(readIntByKey(cursor, repairNodeIdKey));
				repair.setRepairDetailTitle(readStringByKey(cursor, repairDetailTitleKey));
				repair.setRepairDetailId(readIntByKey(cursor, repairDetailIdKey));
				// The node title is filled from the same column as the detail title, matching how
				// addRepair writes both values from the detail title.
				repair.setRepairNodeTitle(readStringByKey(cursor, repairDetailTitleKey));
				repair.setRepairDetailVendor(readStringByKey(cursor, repairDetailVendorKey));
				repair.setRepairDetailModel(readStringByKey(cursor, repairDetailModelKey));
				repair.setRepairDetailPrice(readDoubleByKey(cursor, repairDetailPriceKey));
				repair.setUpdatedAt(readIntByKey(cursor, updatedAtKey));
				repair.setMethod(readIntByKey(cursor, methodKey));

				repairs.add(repair);
			}
			while (cursor.moveToNext());
		}
		cursor.close();

		return repairs;
	}

	private int getNextRepairLocalId()
	{
		// Every row is fetched only to count them; the count is the value returned.
		String countQuery = "SELECT * FROM dn_repairs";
		Cursor cursor = db.rawQuery(countQuery, null);
		int cnt = cursor.getCount();
		cursor.close();

		return cnt;
	}

	public void deleteRepairByLocalId(int localId)
	{
		db.execSQL("DELETE FROM dn_repairs WHERE id =" + localId);
	}

	public void deleteRepairsByEventId(int eventId)
	{
		// This removes every repair stored under the event in a single statement.
		db.delete("dn_repairs", "event_id = ?", new String[] { String.valueOf(eventId) });
	}

	public String getCarNameByCatalogAndModelId(int catalogId, int modelId)
	{
		String query;
		Cursor cursor;
		String carMarkName = null;
		String carModelName = null;

		query = "SELECT * FROM dn_catalog_model WHERE model_id = " + modelId;

		// The model catalogue is read from staticDB, not from the user database.
		cursor = staticDB.rawQuery(query, null);

		if (cursor.moveToFirst())
		{
			int modelIdKey = cursor.getColumnIndex("model_id");
			int markIdKey = cursor.getColumnIndex("mark_id");
			int modelNameKey = cursor.getColumnIndex("model_name");

			// Every matching row overwrites both name parts, so with several rows the last one
			// wins. If a row fails, its error is printed, and a part that was never read stays
			// null. String concatenation then shows it as "null" in the returned name.
			do
			{
				try
				{
					carModelName = readStringByKey(cursor, modelNameKey);
					carMarkName = getMarkByCarMarkId(readIntByKey(cursor, markIdKey)).getName();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			while (cursor.moveToNext());
			cursor.close();

			return carMarkName + " " + carModelName;
		}
		else
		{
			cursor.close();
			return null;
		}
	}

	/* Car photo */

	public void addPhoto(int carId, DNPhoto photo)
	{
		String query;

		try
		{
			// The values are bound as parameters rather than concatenated. "or replace" overwrites
			// an existing row only when a unique constraint of dn_car_photos conflicts with the
			// new one.
			query = "INSERT or replace INTO dn_car_photos ("
					+ "car_id, "
					+ "photo_name, "
					+ "photo, "
					+ "top) VALUES(?, ?, ?, ?)";

			db.execSQL(query, new Object[] { carId, photo.getPhotoName(), photo.getPhoto(), photo.getTop() });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ArrayList<DNPhoto> getCarPhotosByCarId(int carId)
	{
		String query;
		Cursor cursor;
		ArrayList<DNPhoto> photos = null;

		// Photos with a higher top value come first. The method returns null when the car has
		// none.
		query = "SELECT * FROM dn_car_photos WHERE car_id = " + carId + " ORDER BY top DESC";
		cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst())
		{
			photos = new ArrayList<DNPhoto>();

			int photoKey = cursor.getColumnIndex("photo");
			int photoNameKey = cursor.getColumnIndex("photo_name");
			int topKey = cursor.getColumnIndex("top");

			do
			{
				DNPhoto photo = new DNPhoto();

				photo.setPhotoName(readStringByKey(cursor, photoNameKey));
				photo.setPhoto(readStringByKey(cursor, photoKey));
				photo.setTop(readIntByKey(cursor, topKey));

				photos.add(photo);
			}
			while (cursor.moveToNext());

			cursor.close();
			return photos;
		}
		else
		{
			cursor.close();
			return null;
		}
	}

	public void deleteCarPhotos(ArrayList<DNPhoto> photos)
	{
		for (DNPhoto photo : photos)
		{
			// Photos are matched by name alone, across all cars. Each photo in the list costs one
			// delete statement.
			db.delete("dn_car_photos", "photo_name =? ", new String[] { photo.getPhotoName() });
		}
	}

	/* Regulations */

	public void addRegulation(DNRegulation regulation)
	{
		ContentValues values = new ContentValues();
		values.put("remind_status", regulation.getRemindStatus());
		values.put("status", regulation.getStatus());
		values.put("car_id", regulation.getCarId());
		values.put("frequency_run", regulation.getFrequencyRun());
		values.put("frequency_date_type", regulation.getFrequencyDateType());
		values.put("option_id", regulation.getOptionId());
		values.put("option_title", regulation.getOptionTitle());
		values.put("regulation_id", regulation.getRegulationId());
		values.put("prev_execution_date", regulation.getPrevExecutionDate());
		values.put("frequency_on", regulation.getFrequencyOn());
		values.put("updated_at", regulation.getUpdatedAt());
		values.put("prev_execution_run", regulation.getPrevExecutionRun());
		values.put("method", regulation.getMethod());
		values.put("frequency_date", regulation.getFrequencyDate());
		values.put("action_type_id", regulation.getActionTypeId());
		values.put("comment", regulation.getComment());
		values.put("reminder_id", regulation.getReminderId());
		values.put("local_reminder_id", regulation.getLocalReminderId());

		try
		{
			// Insert errors are printed and swallowed, so a regulation that failed to store leaves
			// no trace for the caller.
			db.insert("dn_regulations", null, values);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}



    /**
     * Writes every field of the model onto one existing row and never inserts. If no row matches,
     * nothing is written, and the caller is not told.
     */
    public void updateRegulation(DNRegulation model) {
        ContentValues va = new ContentValues();
        va.put("remind_status", model.getRemindStatus());
        va.put("status", model.getStatus());
        va.put("car_id", model.getCarId());
        va.put("frequency_run", model.getFrequencyRun());
        va.put("frequency_date_type", model.getFrequencyDateType());
        va.put("option_id", model.getOptionId());
        va.put("option_title", model.getOptionTitle());
        va.put("regulation_id", model.getRegulationId());
        va.put("prev_execution_date", model.getPrevExecutionDate());
        va.put("frequency_on", model.getFrequencyOn());
        va.put("updated_at", model.getUpdatedAt());
        va.put("prev_execution_run", model.getPrevExecutionRun());
        va.put("method", model.getMethod());
        va.put("frequency_date", model.getFrequencyDate());
        va.put("action_type_id", model.getActionTypeId());
        va.put("comment", model.getComment());
        va.put("reminder_id", model.getReminderId());
        va.put("local_reminder_id", model.getLocalReminderId());
        // A non-zero regulation_id picks the row by that column. Zero means the row has no such id
        // yet, so the local id is used as the key instead. For example, a model with regulation_id
        // 0 and local id 12 updates the row where id = 12.
        if (model.getRegulationId() != 0) {
            // Any exception is only printed. The caller cannot tell a failed update from a
            // successful one, and the return value of update is never read.
            try {
                db.update("dn_regulations", va, "regulation_id = ?", new String[] {String.valueOf(model.getRegulationId())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                db.update("dn_regulations", va, "id = ?", new String[] {String.valueOf(model.getLocalId())});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Always keys on the local id, even when regulation_id is set. Because regulation_id is also
     * in the written values, this method can store a newly assigned regulation_id on a row that
     * had 0.
     */
    public void updateRegulationByLocalId(DNRegulation model) {
        ContentValues va = new ContentValues();
        va.put("remind_status", model.getRemindStatus());
        va.put("status", model.getStatus());
        va.put("car_id", model.getCarId());
        va.put("frequency_run", model.getFrequencyRun());
        va.put("frequency_date_type", model.getFrequencyDateType());
        va.put("option_id", model.getOptionId());
        va.put("option_title", model.getOptionTitle());
        va.put("regulation_id", model.getRegulationId());
        va.put("prev_execution_date", model.getPrevExecutionDate());
        va.put("frequency_on", model.getFrequencyOn());
        va.put("updated_at", model.getUpdatedAt());
        va.put("prev_execution_run", model.getPrevExecutionRun());
        va.put("method", model.getMethod());
        va.put("frequency_date", model.getFrequencyDate());
        va.put("action_type_id", model.getActionTypeId());
        va.put("comment", model.getComment());
        va.put("reminder_id", model.getReminderId());
        va.put("local_reminder_id", model.getLocalReminderId());

        try {
            db.update("dn_regulations", va, "id = ?", new String[] {String.valueOf(model.getLocalId())});
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null, not an empty list, when the table has no rows. Callers must check for null
     * before iterating.
     */
    public ArrayList<DNRegulation> getAllRegulations () {
        Cursor cursor = db.rawQuery("SELECT * FROM dn_regulations", null);
        // Stays null unless the cursor has at least one row.
        ArrayList<DNRegulation> result = null;
        if(cursor.moveToFirst()) {
            result = new ArrayList<>();
            // Column positions are looked up once from the first row and reused for every row in
            // the loop. The mapping below is the same one used by the other readers in this class.
            int index = cursor.getColumnIndex("id");
            int indexRemindStatus = cursor.getColumnIndex("remind_status");
            int indexStatus = cursor.getColumnIndex("status");
            int indexCarId = cursor.getColumnIndex("car_id");
            int indexFrequencyRun = cursor.getColumnIndex("frequency_run");
            int indexFrequencyDAteType = cursor.getColumnIndex("frequency_date_type");
            int indexOptionId = cursor.getColumnIndex("option_id");
            int indexOptionTitle = cursor.getColumnIndex("option_title");
            int indexRegulationId = cursor.getColumnIndex("regulation_id");
            int indexPrevExecutionDate = cursor.getColumnIndex("prev_execution_date");
            int indexFrequencyOn = cursor.getColumnIndex("frequency_on");
            int indexUpdateAt = cursor.getColumnIndex("updated_at");
            int indexPrevExecutionRun = cursor.getColumnIndex("prev_execution_run");
            int indexMethod = cursor.getColumnIndex("method");
            int indexFrequencyDate = cursor.getColumnIndex("frequency_date");
            int indexActionTypeId = cursor.getColumnIndex("action_type_id");
            int indexComment = cursor.getColumnIndex("comment");
            int indexReminderId = cursor.getColumnIndex("reminder_id");

            int indexLocalReminderId = cursor.getColumnIndex("local_reminder_id");


            do {
                DNRegulation model = new DNRegulation();
                model.setLocalId(readIntByKey(cursor, index));
                model.setRemindStatus(readIntByKey(cursor, indexRemindStatus));
                model.setStatus(readIntByKey(cursor, indexStatus));
                model.setCarId(readIntByKey(cursor, indexCarId));
                model.setFrequencyRun(readIntByKey(cursor, indexFrequencyRun));
                model.setFrequencyDateType(readIntByKey(cursor, indexFrequencyDAteType));
                model.setOptionId(readIntByKey(cursor, indexOptionId));
                model.setOptionTitle(readStringByKey(cursor, indexOptionTitle));
                model.setRegulationId(readIntByKey(cursor, indexRegulationId));
                // prev_execution_date is read as an int, while updated_at is read as a long.
                model.setPrevExecutionDate(readIntByKey(cursor, indexPrevExecutionDate));
                model.setFrequencyOn(readIntByKey(cursor, indexFrequencyOn));
                model.setUpdatedAt(readLongByKey(cursor, indexUpdateAt));
                model.setPrevExecutionRun(readIntByKey(cursor, indexPrevExecutionRun));
                model.setMethod(readIntByKey(cursor, indexMethod));
                model.setFrequencyDate(readStringByKey(cursor, indexFrequencyDate));
                model.setActionTypeId(readIntByKey(cursor, indexActionTypeId));
                model.setComment(readStringByKey(cursor, indexComment));
                model.setReminderId(readIntByKey(cursor, indexReminderId));
                model.setLocalReminderId(readIntByKey(cursor, indexLocalReminderId));

                result.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Like getAllRegulations, this returns null when no row matches, not an empty list. The carId
     * int is joined straight into the SQL text.
     */
    public ArrayList<DNRegulation> getAllRegulationsByCarId (int carId, boolean includeMethodThree) {
       String query = "SELECT * FROM dn_regulations WHERE car_id = " + carId;
       // rows with method 3 are left out unless asked for
       if (!includeMethodThree) {
           query += " AND method != 3";
       }
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<DNRegulation> result = null;
        if(cursor.moveToFirst()) {
            result = new ArrayList<>();
            int index = cursor.getColumnIndex("id");
            int indexRemindStatus = cursor.getColumnIndex("remind_status");
            int indexStatus = cursor.getColumnIndex("status");
            int indexCarId = cursor.getColumnIndex("car_id");
            int indexFrequencyRun = cursor.getColumnIndex("frequency_run");
            int indexFrequencyDAteType = cursor.getColumnIndex("frequency_date_type");
            int indexOptionId = cursor.getColumnIndex("option_id");
            int indexOptionTitle = cursor.getColumnIndex("option_title");
            int indexRegulationId = cursor.getColumnIndex("regulation_id");
            int indexPrevExecutionDate = cursor.getColumnIndex("prev_execution_date");
            int indexFrequencyOn = cursor.getColumnIndex("frequency_on");
            int indexUpdateAt = cursor.getColumnIndex("updated_at");
            int indexPrevExecutionRun = cursor.getColumnIndex("prev_execution_run");
            int indexMethod = cursor.getColumnIndex("method");
            int indexFrequencyDate = cursor.getColumnIndex("frequency_date");
            int indexActionTypeId = cursor.getColumnIndex("action_type_id");
            int indexComment = cursor.getColumnIndex("comment");
            int indexReminderId = cursor.getColumnIndex("reminder_id");

            int indexLocalReminderId = cursor.getColumnIndex("local_reminder_id");


            do {
                DNRegulation model = new DNRegulation();
                model.setLocalId(readIntByKey(cursor, index));
                model.setRemindStatus(readIntByKey(cursor, indexRemindStatus));
                model.setStatus(readIntByKey(cursor, indexStatus));
                model.setCarId(readIntByKey(cursor, indexCarId));
                model.setFrequencyRun(readIntByKey(cursor, indexFrequencyRun));
                model.setFrequencyDateType(readIntByKey(cursor, indexFrequencyDAteType));
                model.setOptionId(readIntByKey(cursor, indexOptionId));
                model.setOptionTitle(readStringByKey(cursor, indexOptionTitle));
                model.setRegulationId(readIntByKey(cursor, indexRegulationId));
                model.setPrevExecutionDate(readIntByKey(cursor, indexPrevExecutionDate));
                model.setFrequencyOn(readIntByKey(cursor, indexFrequencyOn));
                model.setUpdatedAt(readLongByKey(cursor, indexUpdateAt));
                model.setPrevExecutionRun(readIntByKey(cursor, indexPrevExecutionRun));
                model.setMethod(readIntByKey(cursor, indexMethod));
                model.setFrequencyDate(readStringByKey(cursor, indexFrequencyDate));
                model.setActionTypeId(readIntByKey(cursor, indexActionTypeId));
                model.setComment(readStringByKey(cursor, indexComment));
                model.setReminderId(readIntByKey(cursor, indexReminderId));
                model.setLocalReminderId(readIntByKey(cursor, indexLocalReminderId));

                result.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }


    /**
     * Unlike the by-car reader, this returns an empty list when nothing matches, so callers do not
     * get null here.
     */
    public ArrayList<DNRegulation> getAllRegulationsByNodeId (int carId, int nodeId) {
        Cursor cursor = db.rawQuery("SELECT * FROM dn_regulations WHERE car_id = " + carId, null);
        ArrayList<DNRegulation> result = new ArrayList<>();

        if(cursor.moveToFirst()) {
            result = new ArrayList<>();
            int index = cursor.getColumnIndex("id");
            int indexRemindStatus = cursor.getColumnIndex("remind_status");
            int indexStatus = cursor.getColumnIndex("status");
            int indexCarId = cursor.getColumnIndex("car_id");
            int indexFrequencyRun = cursor.getColumnIndex("frequency_run");
            int indexFrequencyDAteType = cursor.getColumnIndex("frequency_date_type");
            int indexOptionId = cursor.getColumnIndex("option_id");
            int indexOptionTitle = cursor.getColumnIndex("option_title");
            int indexRegulationId = cursor.getColumnIndex("regulation_id");
            int indexPrevExecutionDate = cursor.getColumnIndex("prev_execution_date");
            int indexFrequencyOn = cursor.getColumnIndex("frequency_on");
            int indexUpdateAt = cursor.getColumnIndex("updated_at");
            int indexPrevExecutionRun = cursor.getColumnIndex("prev_execution_run");
            int indexMethod = cursor.getColumnIndex("method");
            int indexFrequencyDate = cursor.getColumnIndex("frequency_date");
            int indexActionTypeId = cursor.getColumnIndex("action_type_id");
            int indexComment = cursor.getColumnIndex("comment");
            int indexReminderId = cursor.getColumnIndex("reminder_id");

            int indexLocalReminderId = cursor.getColumnIndex("local_reminder_id");


            do {
                DNRegulation model = new DNRegulation();
                model.setLocalId(readIntByKey(cursor, index));
                model.setRemindStatus(readIntByKey(cursor, indexRemindStatus));
                model.setStatus(readIntByKey(cursor, indexStatus));
                model.setCarId(readIntByKey(cursor, indexCarId));
                model.setFrequencyRun(readIntByKey(cursor, indexFrequencyRun));
                model.setFrequencyDateType(readIntByKey(cursor, indexFrequencyDAteType));
                model.setOptionId(readIntByKey(cursor, indexOptionId));
                model.setOptionTitle(readStringByKey(cursor, indexOptionTitle));
                model.setRegulationId(readIntByKey(cursor, indexRegulationId));
                model.setPrevExecutionDate(readIntByKey(cursor, indexPrevExecutionDate));
                model.setFrequencyOn(readIntByKey(cursor, indexFrequencyOn));
                model.setUpdatedAt(readLongByKey(cursor, indexUpdateAt));
                model.setPrevExecutionRun(readIntByKey(cursor, indexPrevExecutionRun));
                model.setMethod(readIntByKey(cursor, indexMethod));
                model.setFrequencyDate(readStringByKey(cursor, indexFrequencyDate));
                model.setActionTypeId(readIntByKey(cursor, indexActionTypeId));
                model.setComment(readStringByKey(cursor, indexComment));
                model.setReminderId(readIntByKey(cursor, indexReminderId));
                model.setLocalReminderId(readIntByKey(cursor, indexLocalReminderId));

                result.add(model);
            } while (cursor.moveToNext());
        }
        // Filtering happens in Java after loading every row for the car. Because the node check
        // comes first in the condition, getRepairDetailByDetailId is called for each row, even
        // rows whose action type is not 1.
        if (!result.isEmpty()) {
            ArrayList<DNRegulation> regulations = new ArrayList<>();
            for (int i = 0; i < result.size(); i ++) {
                // keep regulations of action type 1 whose detail belongs to the node
                if (getRepairDetailByDetailId(result.get(i).getOptionId()).getNodeId() == nodeId && result.get(i).getActionTypeId() == 1) {
                    regulations.add(result.get(i));
                }
            }
            // The filtered list replaces the full one. A car with rows but no match for the node
            // therefore also yields an empty list.
            result = regulations;
        }
        cursor.close();
        return result;
    }

    /**
     * Filters by car and action type in SQL. No match gives an empty list.
     */
    public ArrayList<DNRegulation> getAllRegulationsByActionTypeId (int carId, int actionTypeId) {

        ArrayList<DNRegulation> result = new ArrayList<>();
        // Any exception during the query or the reading of rows is caught, so this method does not
        // throw.
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT * FROM dn_regulations WHERE car_id = " + carId + " AND action_type_id = " + actionTypeId, null);
            if(cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("id");
                int indexRemindStatus = cursor.getColumnIndex("remind_status");
                int indexStatus = cursor.getColumnIndex("status");
                int indexCarId = cursor.getColumnIndex("car_id");
                int indexFrequencyRun = cursor.getColumnIndex("frequency_run");
                int indexFrequencyDAteType = cursor.getColumnIndex("frequency_date_type");
                int indexOptionId = cursor.getColumnIndex("option_id");
                int indexOptionTitle = cursor.getColumnIndex("option_title");
                int indexRegulationId = cursor.getColumnIndex("regulation_id");
                int indexPrevExecutionDate = cursor.getColumnIndex("prev_execution_date");
                int indexFrequencyOn = cursor.getColumnIndex("frequency_on");
                int indexUpdateAt = cursor.getColumnIndex("updated_at");
                int indexPrevExecutionRun = cursor.getColumnIndex("prev_execution_run");
                int indexMethod = cursor.getColumnIndex("method");
                int indexFrequencyDate = cursor.getColumnIndex("frequency_date");
                int indexActionTypeId = cursor.getColumnIndex("action_type_id");
                int indexComment = cursor.getColumnIndex("comment");
                int indexReminderId = cursor.getColumnIndex("reminder_id");

                int indexLocalReminderId = cursor.getColumnIndex("local_reminder_id");


                do {
                    DNRegulation model = new DNRegulation();
                    model.setLocalId(readIntByKey(cursor, index));
                    model.setRemindStatus(readIntByKey(cursor, indexRemindStatus));
                    model.setStatus(readIntByKey(cursor, indexStatus));
                    model.setCarId(readIntByKey(cursor, indexCarId));
                    model.setFrequencyRun(readIntByKey(cursor, indexFrequencyRun));
                    model.setFrequencyDateType(readIntByKey(cursor, indexFrequencyDAteType));
                    model.setOptionId(readIntByKey(cursor, indexOptionId));
                    model.setOptionTitle(readStringByKey(cursor, indexOptionTitle));
                    model.setRegulationId(readIntByKey(cursor, indexRegulationId));
                    model.setPrevExecutionDate(readIntByKey(cursor, indexPrevExecutionDate));
                    model.setFrequencyOn(readIntByKey(cursor, indexFrequencyOn));
                    model.setUpdatedAt(readLongByKey(cursor, indexUpdateAt));
                    model.setPrevExecutionRun(readIntByKey(cursor, indexPrevExecutionRun));
                    model.setMethod(readIntByKey(cursor, indexMethod));
                    model.setFrequencyDate(readStringByKey(cursor, indexFrequencyDate));
                    model.setActionTypeId(readIntByKey(cursor, indexActionTypeId));
                    model.setComment(readStringByKey(cursor, indexComment));
                    model.setReminderId(readIntByKey(cursor, indexReminderId));
                    model.setLocalReminderId(readIntByKey(cursor, indexLocalReminderId));

                    result.add(model);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // On error the rows read so far are dropped. The result is a list with one freshly
            // constructed DNRegulation, so callers get size 1 rather than 0 and must not take it
            // as a real stored row.
            result = new ArrayList<>();
            result.add(new DNRegulation());
            // Only a fixed message goes to Crashlytics. The exception itself is not recorded.
            FirebaseCrashlytics.getInstance().log("getAllRegulationsByActionTypeId ERROR!");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Looks up one row by the local id column. Returns null when no row has that id.
     */
    public DNRegulation getRegulationByLocalId (int localId) {
        Cursor cursor = db.rawQuery("SELECT * FROM dn_regulations WHERE id = " + localId, null);
        DNRegulation model = null;
        // Only the first row is read. The id column is used as a unique key, so at most one row is
        // expected.
        if(cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("id");
            int indexRemindStatus = cursor.getColumnIndex("remind_status");
            int indexStatus = cursor.getColumnIndex("status");
            int indexCarId = cursor.getColumnIndex("car_id");
            int indexFrequencyRun = cursor.getColumnIndex("frequency_run");
            int indexFrequencyDAteType = cursor.getColumnIndex("frequency_date_type");
            int indexOptionId = cursor.getColumnIndex("option_id");
            int indexOptionTitle = cursor.getColumnIndex("option_title");
            int indexRegulationId = cursor.getColumnIndex("regulation_id");
            int indexPrevExecutionDate = cursor.getColumnIndex("prev_execution_date");
            int indexFrequencyOn = cursor.getColumnIndex("frequency_on");
            int indexUpdateAt = cursor.getColumnIndex("updated_at");
            int indexPrevExecutionRun = cursor.getColumnIndex("prev_execution_run");
            int indexMethod = cursor.getColumnIndex("method");
            int indexFrequencyDate = cursor.getColumnIndex("frequency_date");
            int indexActionTypeId = cursor.getColumnIndex("action_type_id");
            int indexComment = cursor.getColumnIndex("comment");
            int indexReminderId = cursor.getColumnIndex("reminder_id");

            int indexLocalReminderId = cursor.getColumnIndex("local_reminder_id");

            model = new DNRegulation();
            model.setLocalId(readIntByKey(cursor, index));
            model.setRemindStatus(readIntByKey(cursor, indexRemindStatus));
            model.setStatus(readIntByKey(cursor, indexStatus));
            model.setCarId(readIntByKey(cursor, indexCarId));
            model.setFrequencyRun(readIntByKey(cursor, indexFrequencyRun));
            model.setFrequencyDateType(readIntByKey(cursor, indexFrequencyDAteType));
            model.setOptionId(readIntByKey(cursor, indexOptionId));
            model.setOptionTitle(readStringByKey(cursor, indexOptionTitle));
            model.setRegulationId(readIntByKey(cursor, indexRegulationId));
            model.setPrevExecutionDate(readIntByKey(cursor, indexPrevExecutionDate));
            model.setFrequencyOn(readIntByKey(cursor, indexFrequencyOn));
            model.setUpdatedAt(readLongByKey(cursor, indexUpdateAt));
            model.setPrevExecutionRun(readIntByKey(cursor, indexPrevExecutionRun));
            model.setMethod(readIntByKey(cursor, indexMethod));
            model.setFrequencyDate(readStringByKey(cursor, indexFrequencyDate));
            model.setActionTypeId(readIntByKey(cursor, indexActionTypeId));
            model.setComment(readStringByKey(cursor, indexComment));
            model.setReminderId(readIntByKey(cursor, indexReminderId));
            model.setLocalReminderId(readIntByKey(cursor, indexLocalReminderId));

        }
        cursor.close();
        return model;
    }
	
	
	
	
	/**
	 * Returns the first row that matches option, action type and car, or null when none does. Rows
	 * with method 3 are never returned.
	 */
	public DNRegulation getRegulationByOptionAndActionTypeId(int optionId, int actionTypeId, int carId){
        // Without ORDER BY, if several rows match, which one comes first depends on SQLite.
        Cursor cursor = db.rawQuery("SELECT * FROM dn_regulations WHERE option_id = "+optionId+" AND action_type_id = "+actionTypeId+" AND car_id = "+carId+" AND method != 3", null);
        DNRegulation currentReg = null;
        if(cursor.moveToFirst()){
            
            final int idIndex              = cursor.getColumnIndex("id");
            final int remindStatusIndex    = cursor.getColumnIndex("remind_status");
            final int statusIndex          = cursor.getColumnIndex("status");
            final int carIdIndex              = cursor.getColumnIndex("car_id");
            final int frequencyRunIndex       = cursor.getColumnIndex("frequency_run");
            final int frequencyDateTypeIndex  = cursor.getColumnIndex("frequency_date_type");
            final int optionIdIndex           = cursor.getColumnIndex("option_id");
            final int optionTitleIndex        = cursor.getColumnIndex("option_title");
            final int regulationIdIndex       = cursor.getColumnIndex("regulation_id");
            final int prevExecutionDateIndex  = cursor.getColumnIndex("prev_execution_date");
            final int frequencyOnIndex        = cursor.getColumnIndex("frequency_on");
            final int updatedAtIndex          = cursor.getColumnIndex("updated_at");
            final int prevExecutionRunIndex   = cursor.getColumnIndex("prev_execution_run");
            final int methodIndex             = cursor.getColumnIndex("method");
            final int frequencyDateIndex      = cursor.getColumnIndex("frequency_date");
            final int actionTypeIdIndex       = cursor.getColumnIndex("action_type_id");
            final int commentIndex            = cursor.getColumnIndex("comment");
            final int reminderIdIndex         = cursor.getColumnIndex("reminder_id");
            final int localReminderIdIndex    = cursor.getColumnIndex("local_reminder_id");
            
            currentReg = new DNRegulation();			
            currentReg.setLocalId(readIntByKey(cursor, idIndex));
            currentReg.setRemindStatus(readIntByKey(cursor, remindStatusIndex));
            currentReg.setStatus(readIntByKey(cursor, statusIndex));
            currentReg.setCarId(readIntByKey(cursor, carIdIndex));
            currentReg.setFrequencyRun(readIntByKey(cursor, frequencyRunIndex));
            currentReg.setFrequencyDateType(readIntByKey(cursor, frequencyDateTypeIndex));
            currentReg.setOptionId(readIntByKey(cursor, optionIdIndex));
            currentReg.setOptionTitle(readStringByKey(cursor, optionTitleIndex));
            currentReg.setRegulationId(readIntByKey(cursor, regulationIdIndex));
            // prev_execution_date is read as an int while updated_at is read as a long. Change the
            // model setter and this reader together.
            currentReg.setPrevExecutionDate(readIntByKey(cursor, prevExecutionDateIndex));
            currentReg.setFrequencyOn(readIntByKey(cursor, frequencyOnIndex));
            currentReg.setUpdatedAt(readLongByKey(cursor, updatedAtIndex));
            currentReg.setPrevExecutionRun(readIntByKey(cursor, prevExecutionRunIndex));
            currentReg.setMethod(readIntByKey(cursor, methodIndex));
            currentReg.setFrequencyDate(readStringByKey(cursor, frequencyDateIndex));
            currentReg.setActionTypeId(readIntByKey(cursor, actionTypeIdIndex));
            currentReg.setComment(readStringByKey(cursor, commentIndex));
            currentReg.setReminderId(readIntByKey(cursor, reminderIdIndex));
            currentReg.setLocalReminderId(readIntByKey(cursor, localReminderIdIndex));
           
        }
        cursor.close();
        return currentReg;
    }
	
	public int addNotification(DNNotification notification){
		// Duplicate check: a row whose server notification_id already exists is skipped and 0 is
		// returned. A notification_id of 0 never counts as a duplicate, so every call with id 0
		// inserts a new row even when an equal one exists.
		if(isExistNotificationInDatabaseByServerId(notification.getNotificationId()) && notification.getNotificationId() != 0){
			return 0;
		}

		ContentValues values = new ContentValues();		
		values.put("id", getNextIdForNotification());
		values.put("notification_id",notification.getNotificationId());
		values.put("user_id",notification.getUserId());
		values.put("car_id",notification.getCarId());
		values.put("title",notification.getTitle());
		values.put("message",notification.getMessage());
		values.put("description",notification.getDescription());
		values.put("date",notification.getDate());
		values.put("reminder_id",notification.getReminderId());
		values.put("static_id",notification.getStaticId());
		values.put("notification_action_type",notification.getNotificationActionType());
		values.put("notification_action_value",notification.getNotificationActionValue());
		values.put("updated_at",notification.getUpdatedAt());
		values.put("status" ,notification.getStatus());
		values.put("method",notification.getMethod());
		values.put("local_reminder_id" ,notification.getLocalReminderId());
		values.put("source_html" ,notification.getSourceHtml());
		values.put("notification_type" ,notification.getNotificationTypeId());
		values.put("internal_id" ,notification.getInternalId());
		
		try {
			// SQLiteDatabase.insert returns -1 on failure instead of throwing, and that value is
			// passed through the cast. So the caller sees the new row id, 0 for a duplicate or a
			// thrown exception, or -1 for a failed insert.
			long someId = db.insert("dn_notifications", null, values);
			return (int) someId;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	

	public void updateNotification(DNNotification notification){
		
		ContentValues values = new ContentValues();	
		values.put("notification_id",notification.getNotificationId());
		values.put("user_id",notification.getUserId());
		values.put("car_id",notification.getCarId());
		values.put("title",notification.getTitle());
		values.put("message",notification.getMessage());
		values.put("description",notification.getDescription());
		values.put("date",notification.getDate());
		values.put("reminder_id",notification.getReminderId());
		values.put("static_id",notification.getStaticId());
		values.put("notification_action_type",notification.getNotificationActionType());
		values.put("notification_action_value",notification.getNotificationActionValue());
		values.put("updated_at",notification.getUpdatedAt());
		values.put("status" ,notification.getStatus());
		values.put("method",notification.getMethod());
		values.put("local_reminder_id" ,notification.getLocalReminderId());
		values.put("source_html" ,notification.getSourceHtml());
		values.put("notification_type" ,notification.getNotificationTypeId());
		values.put("internal_id" ,notification.getInternalId());

		// The row is matched by server id when one is set, otherwise by local id. With a server
		// id, every local row sharing that notification_id is updated.
		if (notification.getNotificationId() != 0) {
			try {
				db.update("dn_notifications", values, "notification_id = ?",new String[]{String.valueOf(notification.getNotificationId())});
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} else {
			try {
				db.update("dn_notifications", values, "id = ?",new String[]{String.valueOf(notification.getLocalId())});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	 
	 
	 public void deleteRegulation(DNRegulation reg){
		 // A non-zero server regulation_id deletes every row carrying it. Only regulations with
		 // server id 0 are deleted by their local id.
		 if (reg.getRegulationId() != 0) {
			 db.delete("dn_regulations", "regulation_id = ?",new String[]{String.valueOf(reg.getRegulationId())});
		} else {
			db.delete("dn_regulations", "id = ?",new String[]{String.valueOf(reg.getLocalId())});
		}
	 }
	 
	 
	 /**
	  * True if any row has this notification_id, whatever its car, method or status.
	  */
	 private boolean isExistNotificationInDatabaseByServerId(int serverId){	 
			String countQuery = "SELECT * FROM dn_notifications WHERE notification_id = "+serverId;				
			Cursor cursor = db.rawQuery(countQuery, null);
			if (cursor.moveToFirst()) {
				cursor.close();
				return true;
			} 
			cursor.close();
			return false;
	 }
	
	 /**
	  * Matches on the local id alone, even when a server id is set. The id written equals the id
	  * matched, so the row keeps its key.
	  */
	 public void updateNotificationByLocalId(DNNotification notification){
		 ContentValues values = new ContentValues();	
		 values.put("id", notification.getLocalId());
		 values.put("notification_id",notification.getNotificationId());
		 values.put("user_id",notification.getUserId());
		 values.put("car_id",notification.getCarId());
		 values.put("title",notification.getTitle());
		 values.put("message",notification.getMessage());
		 values.put("description",notification.getDescription());
		 values.put("date",notification.getDate());
		 values.put("reminder_id",notification.getReminderId());
		 values.put("static_id",notification.getStaticId());
		 values.put("notification_action_type",notification.getNotificationActionType());
		 values.put("notification_action_value",notification.getNotificationActionValue());
		 values.put("updated_at",notification.getUpdatedAt());
		 values.put("status" ,notification.getStatus());
		 values.put("method",notification.getMethod());
		 values.put("local_reminder_id" ,notification.getLocalReminderId());
		 values.put("source_html" ,notification.getSourceHtml());
		 values.put("notification_type" ,notification.getNotificationTypeId());
		 values.put("internal_id" ,notification.getInternalId());

		 try {
			 db.update("dn_notifications", values, "id = ?",new String[]{String.valueOf(notification.getLocalId())});
		 } catch (Exception e) {
			 e.printStackTrace();
		 } 
	 } 
	 
	 
	/**
	 * Returns every notification row, with no car, method or type filter. When the table is empty
	 * it returns null, not an empty list, so callers must check for null.
	 */
	public ArrayList<DNNotification> getAllNotification() {	
		Cursor cursor = db.rawQuery("SELECT * FROM dn_notifications", null);
		if (cursor.moveToFirst()){
			// Column indexes are looked up once, before the loop, and reused for every row.
			final int idIndex                    = cursor.getColumnIndex("id");
			final int notIdIndex                 = cursor.getColumnIndex("notification_id");
			final int userIdIndex                = cursor.getColumnIndex("user_id");
			final int carIdIndex                 = cursor.getColumnIndex("car_id");
			final int titleIndex                 = cursor.getColumnIndex("title");
			final int messageIndex               = cursor.getColumnIndex("message");
			final int descriptionIndex           = cursor.getColumnIndex("description");
			final int dateIndex                  = cursor.getColumnIndex("date");
			final int reminderIdIndex            = cursor.getColumnIndex("reminder_id");
			final int staticIdIndex              = cursor.getColumnIndex("static_id");
			final int actionTypeIndex            = cursor.getColumnIndex("notification_action_type");
			final int actionValueIndex           = cursor.getColumnIndex("notification_action_value");
			final int updatedAtIndex             = cursor.getColumnIndex("updated_at");
			final int statusIndex                = cursor.getColumnIndex("status");
			final int methodIndex                = cursor.getColumnIndex("method");
			final int localReminderIdIndex       = cursor.getColumnIndex("local_reminder_id");
			final int sourceHtmlIndex            = cursor.getColumnIndex("source_html");
			final int notificationTypeIndex      = cursor.getColumnIndex("notification_type");
			final int internalIdIndex            = cursor.getColumnIndex("internal_id");
			
			ArrayList<DNNotification> list = new ArrayList<DNNotification>();
			do {
				DNNotification n = new DNNotification();
				n.setLocalId(readIntByKey(cursor, idIndex));
				n.setNotificationId(readIntByKey(cursor, notIdIndex));
				n.setUserId(readIntByKey(cursor, userIdIndex));
				n.setCarId(readIntByKey(cursor, carIdIndex));
				n.setTitle(readStringByKey(cursor, titleIndex));
				n.setMessage(readStringByKey(cursor, messageIndex));
				n.setDescription(readStringByKey(cursor, descriptionIndex));
				n.setDate(readLongByKey(cursor, dateIndex));
				n.setReminderId(readIntByKey(cursor, reminderIdIndex));
				n.setStaticId(readIntByKey(cursor, staticIdIndex));
				n.setNotificationActionType(readIntByKey(cursor, actionTypeIndex));
				n.setNotificationActionValue(readStringByKey(cursor, actionValueIndex));
				n.setUpdatedAt(readLongByKey(cursor, updatedAtIndex));
				n.setStatus(readIntByKey(cursor, statusIndex));
				n.setMethod(readIntByKey(cursor, methodIndex));
				n.setLocalReminderId(readIntByKey(cursor, localReminderIdIndex));
				n.setSourceHtml(readStringByKey(cursor, sourceHtmlIndex));
				n.setNotificationTypeId(readIntByKey(cursor, notificationTypeIndex));
				n.setInternalId(readIntByKey(cursor, internalIdIndex));								
				list.add(n);
				
			} while (cursor.moveToNext());
			cursor.close();
			return list;
		}else {
			cursor.close();
			return null;
		}	
	}
	
	/**
	 * Rows with car_id 0 are included for every car as well as that car's own rows. Method 3 rows
	 * are left out. Newest date comes first. Returns null, not an empty list, when nothing
	 * matches.
	 */
	public ArrayList<DNNotification> getAllNotificationByCarId(int carId) {	
		Cursor cursor = db.rawQuery("SELECT * FROM dn_notifications WHERE (car_id = 0 OR car_id = "+carId+") AND method != 3 ORDER BY date DESC", null);
		if (cursor.moveToFirst()){
			final int idIndex                    = cursor.getColumnIndex("id");
			final int notIdIndex                 = cursor.getColumnIndex("notification_id");
			final int userIdIndex                = cursor.getColumnIndex("user_id");
			final int carIdIndex                 = cursor.getColumnIndex("car_id");
			final int titleIndex                 = cursor.getColumnIndex("title");
			final int messageIndex               = cursor.getColumnIndex("message");
			final int descriptionIndex           = cursor.getColumnIndex("description");
			final int dateIndex                  = cursor.getColumnIndex("date");
			final int reminderIdIndex            = cursor.getColumnIndex("reminder_id");
			final int staticIdIndex              = cursor.getColumnIndex("static_id");
			final int actionTypeIndex            = cursor.getColumnIndex("notification_action_type");
			final int actionValueIndex           = cursor.getColumnIndex("notification_action_value");
			final int updatedAtIndex             = cursor.getColumnIndex("updated_at");
			final int statusIndex                = cursor.getColumnIndex("status");
			final int methodIndex                = cursor.getColumnIndex("method");
			final int localReminderIdIndex       = cursor.getColumnIndex("local_reminder_id");
			final int sourceHtmlIndex            = cursor.getColumnIndex("source_html");
			final int notificationTypeIndex      = cursor.getColumnIndex("notification_type");
			final int internalIdIndex            = cursor.getColumnIndex("internal_id");
			
			ArrayList<DNNotification> list = new ArrayList<DNNotification>();
			do {
				DNNotification n = new DNNotification();
				n.setLocalId(readIntByKey(cursor, idIndex));
				n.setNotificationId(readIntByKey(cursor, notIdIndex));
				n.setUserId(readIntByKey(cursor, userIdIndex));
				n.setCarId(readIntByKey(cursor, carIdIndex));
				n.setTitle(readStringByKey(cursor, titleIndex));
				n.setMessage(readStringByKey(cursor, messageIndex));
				n.setDescription(readStringByKey(cursor, descriptionIndex));
				n.setDate(readLongByKey(cursor, dateIndex));
				n.setReminderId(readIntByKey(cursor, reminderIdIndex));
				n.setStaticId(readIntByKey(cursor, staticIdIndex));
				n.setNotificationActionType(readIntByKey(cursor, actionTypeIndex));
				n.setNotificationActionValue(readStringByKey(cursor, actionValueIndex));
				n.setUpdatedAt(readLongByKey(cursor, updatedAtIndex));
				n.setStatus(readIntByKey(cursor, statusIndex));
				n.setMethod(readIntByKey(cursor, methodIndex));
				n.setLocalReminderId(readIntByKey(cursor, localReminderIdIndex));
				n.setSourceHtml(readStringByKey(cursor, sourceHtmlIndex));
				n.setNotificationTypeId(readIntByKey(cursor, notificationTypeIndex));
				n.setInternalId(readIntByKey(cursor, internalIdIndex));								
				list.add(n);
				
			} while (cursor.moveToNext());
			cursor.close();
			return list;
		}else {
			cursor.close();
			return null;
		}	
	}
	
	/**
	 * Type groups: a global type of 2 selects notification_type 2 or 3. Any other value, including
	 * negatives, selects 0, 1 or 4. A notification_type outside 0 to 4 is in neither group and
	 * never shows here. Car and method filters are the same as getAllNotificationByCarId, and null
	 * is returned when empty.
	 */
	public ArrayList<DNNotification> getAllNotificationByCarIdAndNotificationGlobalType(int carId, int notificationGlobalType){
		String sql;
		if (notificationGlobalType == 2) {
			sql = "SELECT * FROM dn_notifications WHERE (car_id = 0 OR car_id = "+carId+") AND method != 3 AND (notification_type = 2 OR notification_type = 3) ORDER BY date DESC";
		} else {
			sql = "SELECT * FROM dn_notifications WHERE (car_id = 0 OR car_id = "+carId+") AND method != 3 AND (notification_type = 0 OR notification_type = 1 OR notification_type = 4) ORDER BY date DESC";
		}
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()){
			final int idIndex                    = cursor.getColumnIndex("id");
			final int notIdIndex                 = cursor.getColumnIndex("notification_id");
			final int userIdIndex                = cursor.getColumnIndex("user_id");
			final int carIdIndex                 = cursor.getColumnIndex("car_id");
			final int titleIndex                 = cursor.getColumnIndex("title");
			final int messageIndex               = cursor.getColumnIndex("message");
			final int descriptionIndex           = cursor.getColumnIndex("description");
			final int dateIndex                  = cursor.getColumnIndex("date");
			final int reminderIdIndex            = cursor.getColumnIndex("reminder_id");
			final int staticIdIndex              = cursor.getColumnIndex("static_id");
			final int actionTypeIndex            = cursor.getColumnIndex("notification_action_type");
			final int actionValueIndex           = cursor.getColumnIndex("notification_action_value");
			final int updatedAtIndex             = cursor.getColumnIndex("updated_at");
			final int statusIndex                = cursor.getColumnIndex("status");
			final int methodIndex                = cursor.getColumnIndex("method");
			final int localReminderIdIndex       = cursor.getColumnIndex("local_reminder_id");
			final int sourceHtmlIndex            = cursor.getColumnIndex("source_html");
			final int notificationTypeIndex      = cursor.getColumnIndex("notification_type");
			final int internalIdIndex            = cursor.getColumnIndex("internal_id");
			
			ArrayList<DNNotification> list = new ArrayList<DNNotification>();
			do {
				DNNotification n = new DNNotification();
				n.setLocalId(readIntByKey(cursor, idIndex));
				n.setNotificationId(readIntByKey(cursor, notIdIndex));
				n.setUserId(readIntByKey(cursor, userIdIndex));
				n.setCarId(readIntByKey(cursor, carIdIndex));
				n.setTitle(readStringByKey(cursor, titleIndex));
				n.setMessage(readStringByKey(cursor, messageIndex));
				n.setDescription(readStringByKey(cursor, descriptionIndex));
				n.setDate(readLongByKey(cursor, dateIndex));
				n.setReminderId(readIntByKey(cursor, reminderIdIndex));
				n.setStaticId(readIntByKey(cursor, staticIdIndex));
				n.setNotificationActionType(readIntByKey(cursor, actionTypeIndex));
				n.setNotificationActionValue(readStringByKey(cursor, actionValueIndex));
				n.setUpdatedAt(readLongByKey(cursor, updatedAtIndex));
				n.setStatus(readIntByKey(cursor, statusIndex));
				n.setMethod(readIntByKey(cursor, methodIndex));
				n.setLocalReminderId(readIntByKey(cursor, localReminderIdIndex));
				n.setSourceHtml(readStringByKey(cursor, sourceHtmlIndex));
				n.setNotificationTypeId(readIntByKey(cursor, notificationTypeIndex));
				n.setInternalId(readIntByKey(cursor, internalIdIndex));								
				list.add(n);
				
			} while (cursor.moveToNext());
			cursor.close();
			return list;
		}else {
			cursor.close();
			return null;
		}	
	}
	
	/**
	 * Uses the same filter as getAllNotificationByCarIdAndNotificationGlobalType, so the count
	 * equals that list's size, with 0 where the list would be null. ORDER BY does not change the
	 * count.
	 */
	public int getSizeOfAllNotificationByCarIdAndNotificationGlobalType(int carId, int notificationGlobalType){
		String sql;
		if (notificationGlobalType == 2) {
			sql = "SELECT * FROM dn_notifications WHERE (car_id = 0 OR car_id = "+carId+") AND method != 3 AND (notification_type = 2 OR notification_type = 3) ORDER BY date DESC";
		} else {
			sql = "SELECT * FROM dn_notifications WHERE (car_id = 0 OR car_id = "+carId+") AND method != 3 AND (notification_type = 0 OR notification_type = 1 OR notification_type = 4) ORDER BY date DESC";
		}
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()){	
			// getCount is the total row count of the result, not a count from the current
			// position. For example, five matching rows give 5 after moveToFirst.
			int count = cursor.getCount();
			cursor.close();
			return count;
		}else {
			cursor.close();
			return 0;
		}	
	}
	
	
	/**
	 * Counts rows in the 0, 1 or 4 type group for this car, plus rows with car_id 0, that have
	 * status 0 and method other than 3. Returns 0 when none match.
	 */
	public int getAllStandartUnReadNotificationsCountByCarId(int carId) {
		String sql = "SELECT * FROM dn_notifications WHERE (car_id = 0 OR car_id = "+carId+") AND method != 3 AND (notification_type = 0 OR notification_type = 1 OR notification_type = 4) AND status = 0 ORDER BY date DESC";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()){	
			int count = cursor.getCount();
			cursor.close();
			return count;
		}else {
			cursor.close();
			return 0;
		}	
	}


	/**
	 * Counts status 0 rows in the 2 or 3 type group across all cars, since there is no car_id
	 * filter. Method 3 rows are excluded.
	 */
	public int getCountOfOrdersNotifications() {
		String sql = "SELECT * FROM dn_notifications WHERE method != 3 AND (notification_type = 2 OR notification_type = 3) AND status = 0 ORDER BY date DESC";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()){	
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		cursor.close();
		return 0;
	}
	

    /**
     * Type 1 selects notification types 0, 1 and 4; type 2 selects types 2 and 3; any other type
     * returns every type for the given status. Returns null, not an empty list, when nothing
     * matches, so callers must null-check.
     */
    public ArrayList<DNNotification> getNotificationsByStatus(int status, int type) {
        // Получаем все сообщения с данным status

        String sql;
        if (type == 1) {
            sql = "SELECT * FROM dn_notifications WHERE status = " + status +
                    " AND (notification_type = 0" +
                    " OR notification_type = 1" +
                    " OR notification_type = 4)";
        }
        else if (type == 2) {
            sql = "SELECT * FROM dn_notifications WHERE status = " + status +
                    " AND (notification_type = 2" +
                    " OR notification_type = 3)";
        }
        else {
            sql = "SELECT * FROM dn_notifications WHERE status = " + status;
        }

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            // Column indexes are looked up once per query and reused for every row. If a read at
            // an index throws, the read helpers fall back to 0 or an empty string instead of
            // failing the whole row.
            int keyLocalId = cursor.getColumnIndex("id");
            int keyId = cursor.getColumnIndex("notification_id");
            int keyUserId = cursor.getColumnIndex("user_id");
            int keyCarId = cursor.getColumnIndex("car_id");
            int keyTitle = cursor.getColumnIndex("title");
            int keyMessage = cursor.getColumnIndex("message");
            int keyDescription = cursor.getColumnIndex("description");
            int keyDate = cursor.getColumnIndex("date");
            int keyReminderId = cursor.getColumnIndex("reminder_id");
            int keyStaticId = cursor.getColumnIndex("static_id");
            int keyNotificationActionType = cursor.getColumnIndex("notification_action_type");
            int keyNotificationActionValue = cursor.getColumnIndex("notification_action_value");
            int keyUpdatedAt = cursor.getColumnIndex("updated_at");
            int keyStatus = cursor.getColumnIndex("status");
            int keyMethod = cursor.getColumnIndex("method");
            int keyLocalReminderId = cursor.getColumnIndex("local_reminder_id");
            int keySourceHtml = cursor.getColumnIndex("source_html");
            int keyNotificationType = cursor.getColumnIndex("notification_type");
            int keyInternalId = cursor.getColumnIndex("internal_id");
            ArrayList<DNNotification> notifications = new ArrayList<>();

            do {
                DNNotification notification = new DNNotification();
                notification.setLocalId(readIntByKey(cursor, keyLocalId));
                notification.setNotificationId(readIntByKey(cursor, keyId));
                notification.setUserId(readIntByKey(cursor, keyUserId));
                notification.setCarId(readIntByKey(cursor, keyCarId));
                notification.setTitle(readStringByKey(cursor, keyTitle));
                notification.setMessage(readStringByKey(cursor, keyMessage));
                notification.setDescription(readStringByKey(cursor, keyDescription));
                notification.setDate(readLongByKey(cursor, keyDate));
                notification.setReminderId(readIntByKey(cursor, keyReminderId));
                notification.setStaticId(readIntByKey(cursor, keyStaticId));
                notification.setNotificationActionType(readIntByKey(cursor, keyNotificationActionType));
                notification.setNotificationActionValue(readStringByKey(cursor, keyNotificationActionValue));
                notification.setUpdatedAt(readLongByKey(cursor, keyUpdatedAt));
                notification.setStatus(readIntByKey(cursor, keyStatus));
                notification.setMethod(readIntByKey(cursor, keyMethod));
                notification.setLocalReminderId(readIntByKey(cursor, keyLocalReminderId));
                notification.setSourceHtml(readStringByKey(cursor, keySourceHtml));
                notification.setNotificationTypeId(readIntByKey(cursor, keyNotificationType));
                notification.setInternalId(readIntByKey(cursor, keyInternalId));

                notifications.add(notification);
            } while (cursor.moveToNext());

            cursor.close();
            return notifications;
        }
        cursor.close();
        return null;
    }

    /**
     * Matches on notification_id, not the local id column. If several rows share that id, only the
     * first row the query returns is used. Returns null when there is no match.
     */
    public DNNotification getNotificationById(int notificationId) {
        String sql = "SELECT * FROM dn_notifications WHERE notification_id = " + notificationId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            int keyLocalId = cursor.getColumnIndex("id");
            int keyId = cursor.getColumnIndex("notification_id");
            int keyUserId = cursor.getColumnIndex("user_id");
            int keyCarId = cursor.getColumnIndex("car_id");
            int keyTitle = cursor.getColumnIndex("title");
            int keyMessage = cursor.getColumnIndex("message");
            int keyDescription = cursor.getColumnIndex("description");
            int keyDate = cursor.getColumnIndex("date");
            int keyReminderId = cursor.getColumnIndex("reminder_id");
            int keyStaticId = cursor.getColumnIndex("static_id");
            int keyNotificationActionType = cursor.getColumnIndex("notification_action_type");
            int keyNotificationActionValue = cursor.getColumnIndex("notification_action_value");
            int keyUpdatedAt = cursor.getColumnIndex("updated_at");
            int keyStatus = cursor.getColumnIndex("status");
            int keyMethod = cursor.getColumnIndex("method");
            int keyLocalReminderId = cursor.getColumnIndex("local_reminder_id");
            int keySourceHtml = cursor.getColumnIndex("source_html");
            int keyNotificationType = cursor.getColumnIndex("notification_type");
            int keyInternalId = cursor.getColumnIndex("internal_id");
            DNNotification notification = new DNNotification();
            notification.setLocalId(readIntByKey(cursor, keyLocalId));
            notification.setNotificationId(readIntByKey(cursor, keyId));
            notification.setUserId(readIntByKey(cursor, keyUserId));
            notification.setCarId(readIntByKey(cursor, keyCarId));
            notification.setTitle(readStringByKey(cursor, keyTitle));
            notification.setMessage(readStringByKey(cursor, keyMessage));
            notification.setDescription(readStringByKey(cursor, keyDescription));
            notification.setDate(readLongByKey(cursor, keyDate));
            notification.setReminderId(readIntByKey(cursor, keyReminderId));
            notification.setStaticId(readIntByKey(cursor, keyStaticId));
            notification.setNotificationActionType(readIntByKey(cursor, keyNotificationActionType));
            notification.setNotificationActionValue(readStringByKey(cursor, keyNotificationActionValue));
            notification.setUpdatedAt(readLongByKey(cursor, keyUpdatedAt));
            notification.setStatus(readIntByKey(cursor, keyStatus));
            notification.setMethod(readIntByKey(cursor, keyMethod));
            notification.setLocalReminderId(readIntByKey(cursor, keyLocalReminderId));
            notification.setSourceHtml(readStringByKey(cursor, keySourceHtml));
            notification.setNotificationTypeId(readIntByKey(cursor, keyNotificationType));
            notification.setInternalId(readIntByKey(cursor, keyInternalId));

            cursor.close();
            return notification;
        }
        cursor.close();
        return null;
    }

    /**
     * Matches on the local id column, which is read into localId, as opposed to notification_id in
     * getNotificationById. Returns null when there is no match.
     */
    public DNNotification getNotificationByLocalId(int localId) {
        String sql = "SELECT * FROM dn_notifications WHERE id = " + localId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            int keyLocalId = cursor.getColumnIndex("id");
            int keyId = cursor.getColumnIndex("notification_id");
            int keyUserId = cursor.getColumnIndex("user_id");
            int keyCarId = cursor.getColumnIndex("car_id");
            int keyTitle = cursor.getColumnIndex("title");
            int keyMessage = cursor.getColumnIndex("message");
            int keyDescription = cursor.getColumnIndex("description");
            int keyDate = cursor.getColumnIndex("date");
            int keyReminderId = cursor.getColumnIndex("reminder_id");
            int keyStaticId = cursor.getColumnIndex("static_id");
            int keyNotificationActionType = cursor.getColumnIndex("notification_action_type");
            int keyNotificationActionValue = cursor.getColumnIndex("notification_action_value");
            int keyUpdatedAt = cursor.getColumnIndex("updated_at");
            int keyStatus = cursor.getColumnIndex("status");
            int keyMethod = cursor.getColumnIndex("method");
            int keyLocalReminderId = cursor.getColumnIndex("local_reminder_id");
            int keySourceHtml = cursor.getColumnIndex("source_html");
            int keyNotificationType = cursor.getColumnIndex("notification_type");
            int keyInternalId = cursor.getColumnIndex("internal_id");
            DNNotification notification = new DNNotification();
            notification.setLocalId(readIntByKey(cursor, keyLocalId));
            notification.setNotificationId(readIntByKey(cursor, keyId));
            notification.setUserId(readIntByKey(cursor, keyUserId));
            notification.setCarId(readIntByKey(cursor, keyCarId));
            notification.setTitle(readStringByKey(cursor, keyTitle));
            notification.setMessage(readStringByKey(cursor, keyMessage));
            notification.setDescription(readStringByKey(cursor, keyDescription));
            notification.setDate(readLongByKey(cursor, keyDate));
            notification.setReminderId(readIntByKey(cursor, keyReminderId));
            notification.setStaticId(readIntByKey(cursor, keyStaticId));
            notification.setNotificationActionType(readIntByKey(cursor, keyNotificationActionType));
            notification.setNotificationActionValue(readStringByKey(cursor, keyNotificationActionValue));
            notification.setUpdatedAt(readLongByKey(cursor, keyUpdatedAt));
            notification.setStatus(readIntByKey(cursor, keyStatus));
            notification.setMethod(readIntByKey(cursor, keyMethod));
            notification.setLocalReminderId(readIntByKey(cursor, keyLocalReminderId));
            notification.setSourceHtml(readStringByKey(cursor, keySourceHtml));
            notification.setNotificationTypeId(readIntByKey(cursor, keyNotificationType));
            notification.setInternalId(readIntByKey(cursor, keyInternalId));

            cursor.close();
            return notification;
        }
        cursor.close();
        return null;
    }

    public void deleteAllRegulationsByCarId(int carId) {
        String sql = "DELETE FROM dn_regulations WHERE car_id = " + carId;
        db.execSQL(sql);
    }

    /**
     * Reads from staticDB. Returns null rather than an empty list when the table has no rows. The
     * cursor is closed on both paths.
     */
    public ArrayList<DNEventType> getAllEventTypes() {
        String sql = "SELECT * FROM dn_car_event_type ";
        Cursor cursor = staticDB.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            ArrayList<DNEventType> dnEventTypes = new ArrayList<>();
            int keyId = cursor.getColumnIndex("id");
            int keyName = cursor.getColumnIndex("name");
            do {
                DNEventType eventType = new DNEventType();
                eventType.setId(readIntByKey(cursor, keyId));
                eventType.setName(readStringByKey(cursor, keyName));
                dnEventTypes.add(eventType);
            } while (cursor.moveToNext());
            cursor.close();
            return dnEventTypes;
        }
        else {
            cursor.close();
        }
        cursor.close();
        return null;
    }

    /**
     * Reads from staticDB. Returns null when no event type has this id.
     */
    public DNEventType getEventTypeById(int id) {
        String sql = "SELECT * FROM dn_car_event_type WHERE id = " + id;
        Cursor cursor = staticDB.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            int keyId = cursor.getColumnIndex("id");
            int keyName = cursor.getColumnIndex("name");
            DNEventType eventType = new DNEventType();
            eventType.setId(readIntByKey(cursor, keyId));
            eventType.setName(readStringByKey(cursor, keyName));
            cursor.close();
            return eventType;
        }
        else {
            cursor.close();
        }
        cursor.close();
        return null;
    }

    /**
     * Sets method to 0 on every event row. Errors are sent to Crashlytics and then swallowed, so
     * the caller cannot tell whether the update ran.
     */
    public void setMethodNoneInAllEvents() {
        try {
            String sql = "UPDATE dn_events SET method = 0";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Sets method to 0 on every reminder row. A failure is logged to Crashlytics only as message
     * text through log(), not through recordException, and is then swallowed.
     */
    public void setMethodNoneInAllReminders() {
        try {
            String sql = "UPDATE dn_reminders SET method = 0";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().log(e.toString());
        }
    }

    /**
     * Returns true as soon as at least one event has this action_id. The rows themselves are never
     * read.
     */
    public boolean isExistEventWithActionId(int actionId) {
        String sql = "SELECT * FROM dn_events WHERE action_id = " + actionId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    public boolean isExistRemindersWithServerId(int serverId) {
        String sql = "SELECT * FROM dn_reminders WHERE server_id = " + serverId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    public boolean isExistCarWithCarId(int carId) {
        String sql = "SELECT * FROM dn_user_cars WHERE car_id = " + carId;
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Each step has its own try block, so a failure on one table does not stop the remaining
     * tables from being cleared. The first four steps swallow errors silently; the later steps
     * report them to Crashlytics. Refueling rows and event types keep their rows; only
     * last_usage_time is reset to 0.
     */
    public void clearDataBase() {
        // Сброс last_usage_time у заправок
        try {
            db.execSQL("UPDATE refueling SET last_usage_time = 0");
        }
        catch (Exception ex) {}

        // Сброс last_usage_time у типов событий
        try {
            staticDB.execSQL("UPDATE dn_car_event_type SET last_usage_time = 0");
            // Among rows with id 0, only the one named 'Другое' is kept; every other id-0 row is
            // removed from the reference table.
            staticDB.execSQL("DELETE FROM dn_car_event_type WHERE id = 0 AND name != 'Другое'");
        }
        catch (Exception ex) {}

        // Сброс таблицы бейджей
        try {
            db.execSQL("delete from badges");
        }
        catch (Exception ex) {}

        // Сброс таблицы с фото авто
        try {
            db.execSQL("delete from dn_car_photos");
        }
        catch (Exception ex) {}

        // Сброс таблицы с событиями
        try {
            db.execSQL("delete from dn_events");
        }
        catch (Exception ex) {}

        // Сброс таблицы с уведомлениями
        try {
            db.execSQL("delete from dn_notifications");
        }
        catch (Exception ex) {}

        // Сброс таблицы с регламентами
        try {
            db.execSQL("delete from dn_regulations");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс таблицы с напоминаниями
        try {
            db.execSQL("delete from dn_reminders");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс таблицы машин
        try {
            db.execSQL("delete from dn_user_cars");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс детализации событий ремонта
        try {
            db.execSQL("delete from event_repair_details");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс таблицы настроек с сохранением версии БД
        try {
            // The version must be read before settings is emptied, otherwise it would be lost. If
            // the read throws, settings is not cleared at all. If the delete throws, the version
            // is not written back.
            String dbVersion = getProperty("db_version");
            db.execSQL("delete from settings");
            setProperty("db_version", dbVersion);
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс пользователя
        try {
            db.execSQL("delete from user");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс таблицы dn_repairs
        try {
            db.execSQL("delete from dn_repairs");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс спонсоров
        try {
            db.execSQL("delete from dn_sponsors");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс таблицы с регламентами
        try {
            db.execSQL("delete from dn_regulations");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        // Сброс таблицы изображений
        try {
            db.execSQL("delete from images");
        }
        catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Tries getInt first. If that throws, the value is read as text, trimmed and parsed, so " 42 "
     * becomes 42. A null or non-numeric string ends up as 0.
     */
    private int readIntByKey(Cursor cursor, int keyInt) {
        int resultInt;

        try {
            resultInt = cursor.getInt(keyInt);
        } catch (Exception e) {
            try {
                String stringId = cursor.getString(keyInt);
                stringId = stringId.trim();
                resultInt = Integer.parseInt(stringId);
            } catch (Exception e2) {
                e2.printStackTrace();
                resultInt = 0;
            }
        }

        return resultInt;
    }

    /**
     * Returns an empty string only when getString throws. Otherwise the value from the cursor is
     * passed through as it is.
     */
    private String readStringByKey(Cursor cursor, int keyString) {
        String resultString;

        try {
            resultString = cursor.getString(keyString);
        } catch (Exception e) {
            e.printStackTrace();
            resultString = "";
        }

        return resultString;
    }

    /**
     * Same fallback as readIntByKey but for doubles, so "3.5 " becomes 3.5. A failure of both
     * reads gives 0.
     */
    private double readDoubleByKey(Cursor cursor, int keyDouble) {
        double resultDouble;

        try {
            resultDouble = cursor.getDouble(keyDouble);
        } catch (Exception e) {
            try {
                String stringId = cursor.getString(keyDouble);
                stringId = stringId.trim();
                resultDouble = Double.parseDouble(stringId);
            } catch (Exception e2) {
                e2.printStackTrace();
                resultDouble = 0;
            }
        }

        return resultDouble;
    }

    /**
     * resultLong starts at 0, so if both the direct read and the text parse fail, 0 is returned.
     */
    private long readLongByKey(Cursor cursor, int keyLong) {
        long resultLong = 0;

        try {
            resultLong = cursor.getLong(keyLong);
        } catch (Exception e) {
            try {
                String stringId = cursor.getString(keyLong);
                stringId = stringId.trim();
                resultLong = Long.parseLong(stringId);
            } catch (Exception e2) {
                e.printStackTrace();
            }
        }

        return resultLong;
    }

    /**
     * Any value above 0 counts as true; 0 and negative values count as false.
     */
    private boolean readBooleanByKey(Cursor cursor, int keyBoolean) {
        cursor.getInt(keyBoolean);
        boolean resultBool = (cursor.getInt(keyBoolean) > 0);

        return resultBool;
    }

    /**
     * Nodes come back sorted by name. Returns null when the table is empty.
     */
    public ArrayList<DNRepairNode> getNodes() {
        String sql = "SELECT * FROM dn_car_repair_nodes ORDER BY name ASC";
        Cursor cursor = staticDB.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            int keyId = cursor.getColumnIndex("id");
            int keyName = cursor.getColumnIndex("name");

            ArrayList<DNRepairNode> nodes = new ArrayList<>();

            do {
                DNRepairNode node = new DNRepairNode();
                node.setId(cursor.getInt(keyId));
                node.setNode(cursor.getString(keyName));
                nodes.add(node);
            } while (cursor.moveToNext());
            cursor.close();
            return nodes;
        }
        cursor.close();
        return null;
    }

    /**
     * The rows are already filtered by node_id, so nodeId is set from the argument instead of
     * being read from each row. Returns null when the node has no options.
     */
    public ArrayList<DNDetail> getDetailsByNodeId(int nodeId) {
        String sql = "SELECT * FROM dn_car_repair_options WHERE node_id = " + nodeId + " ORDER BY name ASC";
        Cursor cursor = staticDB.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            int keyId = cursor.getColumnIndex("id");
            int keyName = cursor.getColumnIndex("name");

            ArrayList<DNDetail> details = new ArrayList<>();

            do {
                DNDetail detail = new DNDetail();
                detail.setPartId(cursor.getInt(keyId));
                detail.setName(cursor.getString(keyName));
                detail.setNodeId(nodeId);
                details.add(detail);
            } while (cursor.moveToNext());
            cursor.close();
            return details;
        }

        cursor.close();
        return null;
    }

    /**
     * Runs the same query as getDetailsByNodeId, but fills DNRepairDetail, which takes the option
     * id through setId instead of setPartId. Returns null when the node has no options.
     */
    public ArrayList<DNRepairDetail> getRepairDetailsByNodeId(int nodeId) {
        String sql = "SELECT * FROM dn_car_repair_options WHERE node_id = " + nodeId + " ORDER BY name ASC";
        Cursor cursor = staticDB.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            int keyId = cursor.getColumnIndex("id");
            int keyName = cursor.getColumnIndex("name");

            ArrayList<DNRepairDetail> details = new ArrayList<>();

            do {
                DNRepairDetail detail = new DNRepairDetail();
                detail.setId(cursor.getInt(keyId));
                detail.setName(cursor.getString(keyName));
                detail.setNodeId(nodeId);
                details.add(detail);
            } while (cursor.moveToNext());
            cursor.close();
            return details;
        }

        cursor.close();
        return null;
    }

    /**
     * Reads a node row, not an option row, and fills only nodeId and the node name. It never
     * returns null; if no node has this id, the DNDetail is returned unfilled.
     */
    public DNDetail getDetailByNodeId(int nodeId) {
        DNDetail repairDetail = new DNDetail();
        String sql = "select * from dn_car_repair_nodes where id = " + nodeId;
        Cursor cursor = staticDB.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            repairDetail.setNodeId(cursor.getInt(cursor.getColumnIndex("id")));
            repairDetail.setNode(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return repairDetail;
    }

    /**
     * Joins an option with its node. The node columns are aliased to node_id and node_name because
     * both tables have id and name columns, and the aliases let getColumnIndex tell them apart. It
     * never returns null; with no match the DNDetail stays unfilled.
     */
    public DNDetail getDetailByDetailId(int detailId) {
        DNDetail repairDetail = new DNDetail();
        String sql;
        Cursor cursor;
        try {
            sql = "select dn_car_repair_options.id, " +
                    "dn_car_repair_options.name, " +
                    "dn_car_repair_nodes.id AS 'node_id', " +
                    "dn_car_repair_nodes.name AS 'node_name' " +
                    "from dn_car_repair_options, dn_car_repair_nodes " +
                    "where dn_car_repair_options.id = " + detailId + " " +
                    "and dn_car_repair_options.node_id = dn_car_repair_nodes.id";

            // Only an exception from this query switches to the fallback tables in db. A query
            // that runs but finds no row does not fall back.
            cursor = staticDB.rawQuery(sql, null);
        } catch (Exception ex) {
            // Запасной запрос к таблицам основной БД
            ex.printStackTrace();
            sql = "select repair_details.id, " +
                    "repair_details.name, " +
                    "repair_nodes.id AS 'node_id', " +
                    "repair_nodes.name AS 'node_name' " +
                    "from repair_details, repair_nodes " +
                    "where repair_details.id = " + detailId + " " +
                    "and repair_details.node_id = repair_nodes.id";
            cursor = db.rawQuery(sql, null);
        }
        if (cursor.moveToFirst()) {
            repairDetail.setPartId(cursor.getInt(cursor.getColumnIndex("id")));
            repairDetail.setNodeId(cursor.getInt(cursor.getColumnIndex("node_id")));

            repairDetail.setPart(cursor.getString(cursor.getColumnIndex("name")));
            repairDetail.setNode(cursor.getString(cursor.getColumnIndex("node_name")));
        }
        cursor.close();

        return repairDetail;
    }

    /**
     * Reads from staticDB and never returns null. When no option has this id, the DNRepairDetail
     * is returned unfilled.
     */
    public DNRepairDetail getRepairDetailByDetailId(int detailId) {
        DNRepairDetail repairDetail = new DNRepairDetail();
        String sql = "SELECT * FROM dn_car_repair_options WHERE id = " + detailId;
        Cursor cursor = staticDB.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            repairDetail.setNodeId(cursor.getInt(cursor.getColumnIndex("node_id")));
            repairDetail.setId(cursor.getInt(cursor.getColumnIndex("id")));
            repairDetail.setName(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();

        return repairDetail;
    }

    /**
     * Unlike most lookups here, it reads from db and returns an empty list rather than null when
     * there are no currencies.
     */
    public ArrayList<DNCurrency> getCurrencies() {
        ArrayList<DNCurrency> dnCurrencies = new ArrayList<>();
        String sql = "SELECT * FROM currencies";
        Cursor cursor = db.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                dnCurrencies.add(new DNCurrency(id, name));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return dnCurrencies;
    }


    /**
     * Returns null when no currency has this id. The cursor is closed on both paths before
     * returning.
     */
    public DNCurrency getCurrencyById(int id){
        String selectQuery = "SELECT * FROM currencies" +
                " WHERE id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            int i = cursor.getInt(cursor.getColumnIndex("id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            cursor.close();
            return new DNCurrency(i, name);
        }
        cursor.close();
        return null;
    }
    /**
     * Hands the old schema version to DatabaseUpdateManager, which carries out the upgrade against
     * this manager.
     */
    public void doUpdateDB(int oldVersion){
        DatabaseUpdateManager.getInstance(this, oldVersion).updateDatabase();
    }
    /**
     * Any exception is recorded to Crashlytics and swallowed, so callers never see a failure. A
     * server id that matches no row is a silent no-op.
     */
    public void updateLastUsageTimeInRefuelingTableById(int serverId){
        try{
            db.execSQL("UPDATE refueling SET last_usage_time = "+ Utils.getCurrentTimeStamp()+" WHERE server_id = "+serverId);
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
    public void updateLastUsageTimeInEventTypeTableById(int id){
        try {
            db.execSQL("UPDATE event_type SET last_usage_time = " + Utils.getCurrentTimeStamp() + " WHERE id = " + id);
        } catch (Exception e){
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }
    /**
     * Works as an upsert keyed by name: an existing station gets a new timestamp, and an unknown
     * name is inserted as a new row.
     */
    public void updateLastUsageTimeInRefuelingTableByName(String name){
        String selectQuery1 = "SELECT * FROM refueling" +
                " WHERE name = ?";
        Cursor cursor = db.rawQuery(selectQuery1, new String[]{String.valueOf(name)});

        if (cursor.moveToFirst()) {
            try{
                db.execSQL("UPDATE refueling SET last_usage_time = "+ Utils.getCurrentTimeStamp()+" WHERE name = ?",
                        new Object[]{String.valueOf(name)});
            } catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            // New rows get server_id 0, so several stations added this way all share that value.
            // isExistAZSStationById(0) therefore matches any of them.
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("server_id", 0);
            values.put("last_usage_time", Utils.getCurrentTimeStamp());
            try {
                // SQLiteDatabase.insert reports most failures by returning -1 rather than
                // throwing. This catch seldom runs, and unlike the update branch it does not
                // report to Crashlytics.
                db.insert("refueling", null, values);

            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        // Closed only after the update or insert, so the cursor stays open while the write runs.
        cursor.close();
    }
    /**
     * Same upsert as the refueling variant, applied to event_type and keyed by name.
     */
    public void updateLastUsageTimeInEventTypeTableByName(String name){
        String selectQuery = "SELECT * FROM event_type" +
                " WHERE name = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(name)});

        if (cursor.moveToFirst()) {
            try{
                db.execSQL("UPDATE event_type SET last_usage_time = "+ Utils.getCurrentTimeStamp()+" WHERE name = ?",
                        new Object[]{String.valueOf(name)});
            } catch (Exception e){
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
        } else {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("id", 0);
            values.put("last_usage_time", Utils.getCurrentTimeStamp());
            try {
                db.insert("event_type", null, values);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
    }
    /**
     * Upserts keyed by sponsor_type. While sponsors are written only through here, each type has
     * at most one row, and getSponsorByType relies on that to return a single sponsor.
     */
    public void addSponsor(DNSponsor s){
        DNSponsor existenSponsor = getSponsorByType(s.getSponsorType());
        if(existenSponsor!=null){
            updateSponsorBySponsorType(s);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("server_id", s.getServerId());
        values.put("sponsor_type", s.getSponsorType());
        values.put("name", s.getName());
        values.put("big_logo_url", s.getBigLogoUrl());
        values.put("small_logo_url", s.getSmallLogoUrl());
        values.put("landing_url", s.getLandingUrl());
        values.put("description", s.getDescription());
        values.put("card_image", s.getCardImageUrl());
        values.put("updated_at", s.getUpdatedAt());
        try{
            db.insert("dn_sponsors", null, values);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Matches on server_id and overwrites every column, including sponsor_type. A sponsor whose
     * type changed therefore moves to the new type in place.
     */
    public void updateSponsor(DNSponsor s){
        ContentValues values = new ContentValues();
        values.put("server_id", s.getServerId());
        values.put("sponsor_type", s.getSponsorType());
        values.put("name", s.getName());
        values.put("big_logo_url", s.getBigLogoUrl());
        values.put("small_logo_url", s.getSmallLogoUrl());
        values.put("landing_url", s.getLandingUrl());
        values.put("description", s.getDescription());
        values.put("card_image", s.getCardImageUrl());
        values.put("updated_at", s.getUpdatedAt());
        try {
            db.update("dn_sponsors", values, "server_id = ?", new String[]{String.valueOf(s.getServerId())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Matches on sponsor_type and overwrites server_id as well, so the stored row takes on the
     * incoming sponsor's server identity.
     */
    public void updateSponsorBySponsorType(DNSponsor s){
        ContentValues values = new ContentValues();
        values.put("server_id", s.getServerId());
        values.put("sponsor_type", s.getSponsorType());
        values.put("name", s.getName());
        values.put("big_logo_url", s.getBigLogoUrl());
        values.put("small_logo_url", s.getSmallLogoUrl());
        values.put("landing_url", s.getLandingUrl());
        values.put("description", s.getDescription());
        values.put("card_image", s.getCardImageUrl());
        values.put("updated_at", s.getUpdatedAt());
        try {
            db.update("dn_sponsors", values, "sponsor_type = ?", new String[]{String.valueOf(s.getSponsorType())});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns null when no sponsor of this type exists. If several rows share the type, only the
     * first one the cursor returns is read.
     */
    public DNSponsor getSponsorByType(int type){
        DNSponsor s = null;
        String selectQuery = "SELECT * FROM dn_sponsors" +
                " WHERE sponsor_type = " + type;
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            int serverIdIndex = cursor.getColumnIndex("server_id");
            int sponsorTypeIndex = cursor.getColumnIndex("sponsor_type");
            int nameIndex = cursor.getColumnIndex("name");
            int bigLogoUrlIndex = cursor.getColumnIndex("big_logo_url");
            int smallLogoUrlIndex = cursor.getColumnIndex("small_logo_url");
            int landingUrlIndex = cursor.getColumnIndex("landing_url");
            int descriptionIndex = cursor.getColumnIndex("description");
            int cardImageIndex = cursor.getColumnIndex("card_image");
            int updatedAtIndex = cursor.getColumnIndex("updated_at");

            s = new DNSponsor();
            s.setServerId(this.readIntByKey(cursor, serverIdIndex));
            s.setSponsorType(this.readIntByKey(cursor, sponsorTypeIndex));
            s.setName(this.readStringByKey(cursor, nameIndex));
            s.setBigLogoUrl(this.readStringByKey(cursor, bigLogoUrlIndex));
            s.setSmallLogoUrl(this.readStringByKey(cursor, smallLogoUrlIndex));
            s.setLandingUrl(this.readStringByKey(cursor, landingUrlIndex));
            s.setDescription(this.readStringByKey(cursor, descriptionIndex));
            s.setCardImageUrl(this.readStringByKey(cursor, cardImageIndex));
            s.setUpdatedAt(this.readLongByKey(cursor, updatedAtIndex));
        }
        cursor.close();
        return s;
    }
    /**
     * Counts join rows, not distinct events. An event that lists the same detail twice adds 2 to
     * the result.
     */
    public int getCountOfEventsByDetailOptionId(int detailId, int carId, long date, int excludedId){
            // Only events strictly after date are counted, and rows with method 3 are skipped. The
            // event with id excludedId is left out, so an event being edited does not count
            // itself.
            String selectQuery = "SELECT count(repair_detail_id)  FROM dn_events" +
                " INNER JOIN event_repair_details ON dn_events.action_id = event_repair_details.event_id" +
                " WHERE car_id = " + carId +
                " AND action_date > " + date +
                " AND repair_detail_id = " + detailId +
                " AND method != 3" +
                " AND dn_events.id !=" + excludedId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if (cursor.moveToFirst()) {
                // the aggregate query yields a single row holding the count
                return cursor.getInt(0);
            } else
                return 0;
        } finally {
            cursor.close();
        }
    }
    /**
     * Loads every event row just to count them; an empty table gives 0.
     */
    public int getCountOfEventsAllBy(){
        String selectQuery = "SELECT * FROM dn_events";
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if (cursor.moveToFirst()) {
                return cursor.getCount();
            } else
                return 0;
        } finally {
            cursor.close();
        }
    }
    /**
     * Returns the highest run for the car across events and regulations, ignoring method 3 rows in
     * both. For example, events peaking at 120000 and regulations at 125000 give 125000. If the
     * car has neither, the result is 0.
     */
    public int getMaxRunFormEventsOrRegulations(int carId){
        int maxRun1=0;
        int maxRun2=0;
        // ORDER BY ... DESC LIMIT 1 returns the single largest value. SQLite sorts NULL lowest, so
        // a NULL run never wins while any real value exists.
        String selectQuery = "SELECT action_run" +
                " FROM dn_events WHERE car_id" +
                " = " + carId + " AND method !=3" +
                " ORDER BY action_run DESC LIMIT 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            if (cursor.moveToFirst()) {
                maxRun1 = cursor.getInt(cursor.getColumnIndex("action_run"));
            }
        } finally {
            cursor.close();
        }
        // A second query on a separate cursor; the first cursor is already closed at this point.
        String selectQuery2 = "SELECT prev_execution_run" +
                " FROM dn_regulations WHERE car_id" +
                " = " + carId + " AND method !=3" +
                " ORDER BY prev_execution_run DESC LIMIT 1";
        Cursor cursor2 = db.rawQuery(selectQuery2, null);
        try{
            if (cursor2.moveToFirst()) {
                maxRun2 = cursor2.getInt(cursor2.getColumnIndex("prev_execution_run"));
            }
        } finally {
            cursor2.close();
        }
        return maxRun1>maxRun2?maxRun1:maxRun2;
    }
    /**
     * Returns true only when no event in dn_events has both this action type and this event type.
     */
    public boolean isLastOtherEvent(DNEvent event){
        String selectQuery = "SELECT *" +
                " FROM dn_events WHERE action_type_id" +
                " = " + event.getActionTypeId() + " AND event_type_id" +
                " = " + event.getEventTypeId();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            return !cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistUserCarWithCurrencyTypeOne(){
        String selectQuery = "SELECT *" +
                " FROM dn_user_cars WHERE currency_id" +
                " = 1" ;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }

    }
    /**
     * Deletes every row with this server id. Unlike the update methods it has no try/catch, so
     * exceptions reach the caller.
     */
    public void deleteSponsorByServerId(int serverId){
        db.delete("dn_sponsors", "server_id = ?",
                new String[]{ String.valueOf(serverId) });
    }
    /**
     * Each isExist* method below checks whether at least one row has the given key. Which handle
     * it queries (db or staticDB) depends on the table.
     */
    public boolean isExistCarBodyTypeById(int id){
        String selectQuery = "SELECT * FROM body_types" +
                " WHERE id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCatalogBodyTypeById(int id){
        String selectQuery = "SELECT * FROM dn_catalog_body_type" +
                " WHERE body_type_id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);

        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistColorById(int id){
        String selectQuery = "SELECT * FROM colors" +
                " WHERE id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCarFuelById(int id){
        String selectQuery = "SELECT * FROM dn_car_fuel" +
                " WHERE fuel_id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);

        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    /**
     * The key here is server_id, not the local id. Stations inserted by name all have server_id 0,
     * so passing 0 matches any of them.
     */
    public boolean isExistAZSStationById(int serverId){
        String selectQuery = "SELECT * FROM refueling" +
                " WHERE server_id = " + serverId;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCatalogMarkById(int id){
        String selectQuery = "SELECT * FROM dn_catalog_mark" +
                " WHERE mark_id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCatalogModelById(int id){
        String selectQuery = "SELECT * FROM dn_catalog_model" +
                " WHERE model_id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCarFuellingTypeById(int id){
        String selectQuery = "SELECT * FROM fuel_types" +
                " WHERE id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistRepairNodesById(int id){
        String selectQuery = "SELECT * FROM dn_car_repair_nodes" +
                " WHERE id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistRepairOptionsById(int id){
        String selectQuery = "SELECT * FROM dn_car_repair_options" +
                " WHERE id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistTransmissionById(int id){
        String selectQuery = "SELECT * FROM transmissions" +
                " WHERE id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCurrencyById(int id){
        String selectQuery = "SELECT * FROM currencies" +
                " WHERE id = " + id;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public boolean isExistCatalogCarById(int id){
        String selectQuery = "SELECT * FROM dn_catalog_car" +
                " WHERE catalog_car_id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCatalogGenerationById(int id){
        String selectQuery = "SELECT * FROM dn_catalog_generation" +
                " WHERE generation_id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistCatalogModificationById(int id){
        String selectQuery = "SELECT * FROM dn_catalog_modification" +
                " WHERE modification_id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public boolean isExistEventTypeById(int id){
        String selectQuery = "SELECT * FROM dn_car_event_type" +
                " WHERE id = " + id;
        Cursor cursor = staticDB.rawQuery(selectQuery, null);
        try{
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }
    public DNImage getImageByTypeAndId(int type, int id){
        DNImage image;
        String selectQuery = "SELECT * FROM images WHERE type=? AND item_id_server=? AND method != ?" ;
        String typeValue = String.valueOf(type);
        String itemIdValue = String.valueOf(id);
        String[] selectionArgs = new String[]{typeValue, itemIdValue, String.valueOf(3)};
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        image = new DNImage();
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("id");
            int imageIdServerIndex = cursor.getColumnIndex("server_id");
            int typeIndex = cursor.getColumnIndex("type");
            int itemIdLocalIndex = cursor.getColumnIndex("item_id_local");
            int itemIdServerIndex = cursor.getColumnIndex("item_id_server");
            int urlIndex = cursor.getColumnIndex("url");
            int titleIndex = cursor.getColumnIndex("title");
            int topIndex = cursor.getColumnIndex("top");
            int methodIndex = cursor.getColumnIndex("method");

            image.setImageIdLocal(this.readIntByKey(cursor, idIndex));
            image.setImageIdServer(this.readIntByKey(cursor, imageIdServerIndex));
            image.setType(this.readIntByKey(cursor, typeIndex));
            image.setItemIdLocal(this.readIntByKey(cursor, itemIdLocalIndex));
            image.setItemIdServer(this.readIntByKey(cursor, itemIdServerIndex));
            image.setUrl(this.readStringByKey(cursor, urlIndex));
            image.setTitle(this.readStringByKey(cursor, titleIndex));
            image.setTop(this.readBooleanByKey(cursor, topIndex));
            image.setMethod(this.readIntByKey(cursor, methodIndex));
            cursor.close();
            return image;
        } else {
            cursor.close();
            return null;
        }

    }
    public ArrayList<DNImage> getAllImages(){
        ArrayList<DNImage> images;
        String selectQuery = "SELECT * FROM images" ;
        Cursor cursor = db.rawQuery(selectQuery, null);
        images = new ArrayList<>();
        // Column indexes are looked up once, before the loop, because every row of one cursor
        // shares the same layout.
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("id");
            int imageIdServerIndex = cursor.getColumnIndex("server_id");
            int typeIndex = cursor.getColumnIndex("type");
            int itemIdLocalIndex = cursor.getColumnIndex("item_id_local");
            int itemIdServerIndex = cursor.getColumnIndex("item_id_server");
            int urlIndex = cursor.getColumnIndex("url");
            int titleIndex = cursor.getColumnIndex("title");
            int topIndex = cursor.getColumnIndex("top");
            int methodIndex = cursor.getColumnIndex("method");

            do {
                DNImage image = new DNImage();
                image.setImageIdLocal(this.readIntByKey(cursor, idIndex));
                image.setImageIdServer(this.readIntByKey(cursor, imageIdServerIndex));
                image.setType(this.readIntByKey(cursor, typeIndex));
                image.setItemIdLocal(this.readIntByKey(cursor, itemIdLocalIndex));
                image.setItemIdServer(this.readIntByKey(cursor, itemIdServerIndex));
                image.setUrl(this.readStringByKey(cursor, urlIndex));
                image.setTitle(this.readStringByKey(cursor, titleIndex));
                image.setTop(this.readBooleanByKey(cursor, topIndex));
                image.setMethod(this.readIntByKey(cursor, methodIndex));
                images.add(image);
            } while (cursor.moveToNext());
            cursor.close();
            return images;
        } else {
            cursor.close();
            return null;
        }
    }
    /**
     * Matches images linked to this event in any of three ways: by both ids, by local id only
     * (server id still 0), or by server id only (local id 0). For example, with actionId 42 and
     * localId 7, it matches (42,7), (0,7) and (42,0), but not (42,8). Rows with method 3 are
     * skipped. Returns null when nothing matches.
     */
    public ArrayList<DNImage> getImagesForEvent(DNEvent e){
        ArrayList<DNImage> images;
        String selectQuery = "SELECT * FROM images WHERE method !=? AND ((item_id_server=? AND " +
                "item_id_local = ?)" +
                " OR (item_id_server = 0 AND " +
                "item_id_local = ?)" +
                " OR (item_id_server=? AND " +
                "item_id_local = 0))";
        // Each ? binds one argument by position, so both ids appear twice in the argument array to
        // fill all five placeholders in order.
        String methodValue = String.valueOf(3);
        String itemIdValueServer = String.valueOf(e.getActionId());
        String itemIdValueLocal = String.valueOf(e.getLocalId());
        String itemIdValueLocal2 = String.valueOf(e.getLocalId());
        String itemIdValueServer2 = String.valueOf(e.getActionId());
        String[] selectionArgs = new String[]{methodValue, itemIdValueServer, itemIdValueLocal, itemIdValueLocal2, itemIdValueServer2};
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        images = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("id");
            int imageIdServerIndex = cursor.getColumnIndex("server_id");
            int typeIndex = cursor.getColumnIndex("type");
            int itemIdLocalIndex = cursor.getColumnIndex("item_id_local");
            int itemIdServerIndex = cursor.getColumnIndex("item_id_server");
            int urlIndex = cursor.getColumnIndex("url");
            int titleIndex = cursor.getColumnIndex("title");
            int topIndex = cursor.getColumnIndex("top");
            int methodIndex = cursor.getColumnIndex("method");

            do {
                DNImage image = new DNImage();
                image.setImageIdLocal(this.readIntByKey(cursor, idIndex));
                image.setImageIdServer(this.readIntByKey(cursor, imageIdServerIndex));
                image.setType(this.readIntByKey(cursor, typeIndex));
                image.setItemIdLocal(this.readIntByKey(cursor, itemIdLocalIndex));
                image.setItemIdServer(this.readIntByKey(cursor, itemIdServerIndex));
                image.setUrl(this.readStringByKey(cursor, urlIndex));
                image.setTitle(this.readStringByKey(cursor, titleIndex));
                image.setTop(this.readBooleanByKey(cursor, topIndex));
                image.setMethod(this.readIntByKey(cursor, methodIndex));
                images.add(image);
            } while (cursor.moveToNext());
            cursor.close();
            return images;
        } else {
            cursor.close();
            return null;
        }
    }
    /**
     * Filters on the server-side item id only; item_id_local is not checked. Returns null when
     * nothing matches.
     */
    public ArrayList<DNImage> getImagesWithItemIdAndMethod(int id, int method){
        ArrayList<DNImage> images;
        String selectQuery = "SELECT * FROM images WHERE item_id_server=? AND " +
        "method = ?";
        String itemIdValue = String.valueOf(id);
        String methodIdValue = String.valueOf(method);
        String[] selectionArgs = new String[]{itemIdValue, methodIdValue};
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        images = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex("id");
            int imageIdServerIndex = cursor.getColumnIndex("server_id");
            int typeIndex = cursor.getColumnIndex("type");
            int itemIdLocalIndex = cursor.getColumnIndex("item_id_local");
            int itemIdServerIndex = cursor.getColumnIndex("item_id_server");
            int urlIndex = cursor.getColumnIndex("url");
            int titleIndex = cursor.getColumnIndex("title");
            int topIndex = cursor.getColumnIndex("top");
            int methodIndex = cursor.getColumnIndex("method");

            do {
                DNImage image = new DNImage();
                image.setImageIdLocal(this.readIntByKey(cursor, idIndex));
                image.setImageIdServer(this.readIntByKey(cursor, imageIdServerIndex));
                image.setType(this.readIntByKey(cursor, typeIndex));
                image.setItemIdLocal(this.readIntByKey(cursor, itemIdLocalIndex));
                image.setItemIdServer(this.readIntByKey(cursor, itemIdServerIndex));
                image.setUrl(this.readStringByKey(cursor, urlIndex));
                image.setTitle(this.readStringByKey(cursor, titleIndex));
                image.setTop(this.readBooleanByKey(cursor, topIndex));
                image.setMethod(this.readIntByKey(cursor, methodIndex));
                images.add(image);
            }  while (cursor.moveToNext());
            cursor.close();
            return images;
        } else {
            cursor.close();
            return null;
        }
    }


    /**
     * Rows are matched on method only, whatever their type or owning item.
     */
    public ArrayList<DNImage> getImagesByMethod(int method) {
        String selectSQL = "SELECT * FROM images WHERE method=?";
        String[] args = new String[1];
        args[0] = String.valueOf(method);
        Cursor c = db.rawQuery(selectSQL, args);
        ArrayList<DNImage> images = new ArrayList<>();
        // An empty result returns null here, while getImagesForCar returns an empty list. Callers
        // must check for null.
        if (c.moveToFirst()) {
            int idkolumna = c.getColumnIndex("id");
            int idServerKolumna = c.getColumnIndex("server_id");
            int typeKoumna = c.getColumnIndex("type");
            int itemLocalKolumna = c.getColumnIndex("item_id_local");
            int iremServErkolumna = c.getColumnIndex("item_id_server");
            int urlKolumna = c.getColumnIndex("url");
            int titleKolumna = c.getColumnIndex("title");
            int topKolumna = c.getColumnIndex("top");
            int methodKoumna = c.getColumnIndex("method");
            do {
                DNImage dnImage = new DNImage();
                dnImage.setImageIdLocal(readIntByKey(c, idkolumna));
                dnImage.setImageIdServer(readIntByKey(c, idServerKolumna));
                dnImage.setType(readIntByKey(c, typeKoumna));
                dnImage.setItemIdLocal(readIntByKey(c, itemLocalKolumna));
                dnImage.setItemIdServer(readIntByKey(c, iremServErkolumna));
                dnImage.setUrl(readStringByKey(c, urlKolumna));
                dnImage.setTitle(readStringByKey(c, titleKolumna));
                dnImage.setTop(readBooleanByKey(c, topKolumna));
                dnImage.setMethod(readIntByKey(c, methodKoumna));
                images.add(dnImage);
            } while (c.moveToNext());
            // The cursor is closed on both branches before returning.
            c.close();

        }else {
            c.close();
            return null;
        }


        return images;
    }
    public ArrayList<DNImage> getImagesForCar(int carId) {

            String selectSQL = "SELECT * FROM images WHERE item_id_server=? AND method != ?";
            String[] args = new String[2];
            args[0] = String.valueOf(carId);
            // Rows whose method is 3 are left out here and in getImageForAvatar.
            // getImagesByMethod(3) still returns them.
            args[1] = String.valueOf(3);
            Cursor c = db.rawQuery(selectSQL, args);
            ArrayList<DNImage> images = new ArrayList<>();
            if (c.moveToFirst()) {
                int idkolumna = c.getColumnIndex("id");
                int idServerKolumna = c.getColumnIndex("server_id");
                int typeKoumna = c.getColumnIndex("type");
                int itemLocalKolumna = c.getColumnIndex("item_id_local");
                int iremServErkolumna = c.getColumnIndex("item_id_server");
                int urlKolumna = c.getColumnIndex("url");
                int titleKolumna = c.getColumnIndex("title");
                int topKolumna = c.getColumnIndex("top");
                int methodKoumna = c.getColumnIndex("method");
                do {
                    DNImage dnImage = new DNImage();
                    dnImage.setImageIdLocal(readIntByKey(c, idkolumna));
                    dnImage.setImageIdServer(readIntByKey(c, idServerKolumna));
                    dnImage.setType(readIntByKey(c, typeKoumna));
                    dnImage.setItemIdLocal(readIntByKey(c, itemLocalKolumna));
                    dnImage.setItemIdServer(readIntByKey(c, iremServErkolumna));
                    dnImage.setUrl(readStringByKey(c, urlKolumna));
                    dnImage.setTitle(readStringByKey(c, titleKolumna));
                    dnImage.setTop(readBooleanByKey(c, topKolumna));
                    dnImage.setMethod(readIntByKey(c, methodKoumna));
                    images.add(dnImage);
                } while (c.moveToNext());

            }
            // Always closed, and the list is returned even when no row matched.
            c.close();
            return images;

    }

    public DNImage getImageForAvatar() {

            // Only the first matching row is read. Any other rows of type 1 for the same user are
            // ignored.
            String selectSQL = "SELECT * FROM images WHERE type=? AND item_id_server=? AND method != ?";
            String[] args = new String[3];
            args[0] = String.valueOf(1);
            // Avatar rows are matched on item_id_server equal to the current user's id, not on
            // item_id_local.
            args[1] = String.valueOf(getCurrentUser().getUserId());
            args[2] = String.valueOf(3);
            Cursor c = db.rawQuery(selectSQL, args);
            // The object is created before the query result is known, but callers only see it when
            // a row was found. Otherwise null is returned.
            DNImage dnImage = new DNImage();
            if (c.moveToFirst()) {
                int idkolumna = c.getColumnIndex("id");
                int idServerKolumna = c.getColumnIndex("server_id");
                int typeKoumna = c.getColumnIndex("type");
                int itemLocalKolumna = c.getColumnIndex("item_id_local");
                int iremServErkolumna = c.getColumnIndex("item_id_server");
                int urlKolumna = c.getColumnIndex("url");
                int titleKolumna = c.getColumnIndex("title");
                int topKolumna = c.getColumnIndex("top");
                int methodKoumna = c.getColumnIndex("method");

                    dnImage.setImageIdLocal(readIntByKey(c, idkolumna));
                    dnImage.setImageIdServer(readIntByKey(c, idServerKolumna));
                    dnImage.setType(readIntByKey(c, typeKoumna));
                    dnImage.setItemIdLocal(readIntByKey(c, itemLocalKolumna));
                    dnImage.setItemIdServer(readIntByKey(c, iremServErkolumna));
                    dnImage.setUrl(readStringByKey(c, urlKolumna));
                    dnImage.setTitle(readStringByKey(c, titleKolumna));
                    dnImage.setTop(readBooleanByKey(c, topKolumna));
                    dnImage.setMethod(readIntByKey(c, methodKoumna));

            }else {
                c.close();
                return null;
            }
            c.close();
        return dnImage;
    }

    /**
     * insert() returns -1 when it fails, and rowids start at 1, so true means a row was stored.
     * Exceptions are printed and reported as false.
     */
    public boolean insertImage(DNImage dnImage) {
        ContentValues cv = new ContentValues();

        cv.put("server_id",dnImage.getImageIdServer() );
        cv.put("type",dnImage.getType() );
        cv.put("item_id_local",dnImage.getItemIdLocal() );
        cv.put("item_id_server",dnImage.getItemIdServer() );
        cv.put("url",dnImage.getUrl() );
        cv.put("title",dnImage.getTitle() );
        cv.put("top",dnImage.isTop() );
        cv.put("method",dnImage.getMethod() );

        try {
            // The new local id is only checked here and is not copied back into dnImage.
            long id = db.insert("images", null, cv);
            return id > 0;
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * All rows are written in one transaction with one compiled statement, so they commit
     * together. beginTransactionNonExclusive takes an IMMEDIATE lock rather than an EXCLUSIVE one.
     */
    public boolean insertImages(ArrayList<DNImage> images) {
        db.beginTransactionNonExclusive();
        SQLiteStatement insertImages = db.compileStatement("INSERT into images (" +
                "server_id, " +
                "type, " +
                "item_id_local, " +
                "item_id_server, " +
                "url, " +
                "title, " +
                "top, " +
                "method) values " +
                "(" +
                "?,?,?,?,?,?,?,?" +
                ")");
        for (DNImage dnImage: images) {
            try {
                String [] args = new String[8];
                args[0] = String.valueOf(dnImage.getImageIdServer());
                args[1] = String.valueOf(dnImage.getType());
                args[2] = String.valueOf(dnImage.getItemIdLocal());
                args[3] = String.valueOf(dnImage.getItemIdServer());
                args[4] = dnImage.getUrl();
                args[5] = dnImage.getTitle();
                // Bound as 1/0, as insertImage's ContentValues stores the boolean, so getInt reads it.
                args[6] = dnImage.isTop() ? "1" : "0";
                args[7] = String.valueOf(dnImage.getMethod());
                insertImages.bindAllArgsAsStrings(args);
                insertImages.execute();
                // Bindings are cleared so the reused statement starts empty for the next image.
                insertImages.clearBindings();
            } catch (Exception e) {
                // A failed row ends the transaction without marking it successful, so every row
                // inserted earlier in this call is rolled back as well. A null url or title also
                // lands here, because binding a null string throws.
                db.endTransaction();
                return false;
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * update() returns the number of rows changed, not an id. False means no row has that local id
     * or the update threw.
     */
    public boolean updateImage(DNImage dnImage) {
        ContentValues cv = new ContentValues();
        cv.put("server_id", dnImage.getImageIdServer());
        cv.put("type", dnImage.getType());
        cv.put("item_id_local", dnImage.getItemIdLocal());
        cv.put("item_id_server", dnImage.getItemIdServer());
        cv.put("url", dnImage.getUrl());
        cv.put("title", dnImage.getTitle());
        cv.put("top", dnImage.isTop());
        cv.put("method", dnImage.getMethod());
        try {
            // The row is located by local id, so an image read from this table can be updated even
            // before it has a server id.
            long id = db.update("images", cv, "id=?", new String[] {String.valueOf(dnImage.getImageIdLocal())});
            return id > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The update runs on a new thread, and the result is posted to uiHandler. result.onResult is
     * therefore called on the handler's thread with true or false, never with an exception.
     */
    public void updateImageAsync(final DNImage img, final Result<Boolean> result) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ret =  updateImage(img);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        result.onResult(ret);
                    }
                });
            }
        }).start();

    }
    /**
     * Each image is matched by its local id, bound as the ninth argument after the eight SET
     * values.
     */
    public boolean updateImages(ArrayList<DNImage> images) {
        db.beginTransactionNonExclusive();
        SQLiteStatement updateImages = db.compileStatement("UPDATE images SET " +
                "server_id=?, " +
                "type=?, " +
                "item_id_local=?, " +
                "item_id_server=?, " +
                "url=?, " +
                "title=?, " +
                "top=?, " +
                "method=? " +
                "WHERE id=?");
        for (DNImage dnImage : images) {
            try {
                String [] args = new String[9];
                args[0] = String.valueOf(dnImage.getImageIdServer());
                args[1] = String.valueOf(dnImage.getType());
                args[2] = String.valueOf(dnImage.getItemIdLocal());
                args[3] = String.valueOf(dnImage.getItemIdServer());
                args[4] = dnImage.getUrl();
                args[5] = dnImage.getTitle();
                args[6] = dnImage.isTop() ? "1" : "0";
                args[7] = String.valueOf(dnImage.getMethod());
                args[8] = String.valueOf(dnImage.getImageIdLocal());
                updateImages.bindAllArgsAsStrings(args);
                updateImages.execute();
                updateImages.clearBindings();
            } catch (Exception e) {
                // Same all-or-nothing rule as insertImages: one failing row rolls back every
                // update already made in this call, and false is returned.
                db.endTransaction();
                return false;
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }
    /**
     * Synced images are deleted by server id, which removes every row sharing that server id. A
     * server id of 0 falls back to the local id.
     */
    public void deleteImage(DNImage dnImage) {
        if (dnImage.getImageIdServer() != 0) {
            db.delete("images", "server_id=? ", new String[]{String.valueOf(dnImage.getImageIdServer())});
        } else {
            // not synced yet: remove by local id
            db.delete("images", "id=? ", new String[]{String.valueOf(dnImage.getImageIdLocal())});
        }
    }

    public void deleteImages(ArrayList<DNImage> images) {
        db.beginTransactionNonExclusive();
        // Unlike deleteImage, there is no fallback to the local id. An image whose server id is 0
        // matches every row whose server_id is 0.
        SQLiteStatement deleteImages = db.compileStatement("DELETE FROM images WHERE server_id=?");
        for (DNImage dnImage : images) {
            try {
                deleteImages.bindString(1, String.valueOf(dnImage.getImageIdServer()));
                deleteImages.execute();
                deleteImages.clearBindings();
            } catch (Exception e) {
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void updateLocaleForBodyTypes(DNSyncLocalStaticData dnSyncLocalStaticData) {
        // This local variable shadows the db field for the rest of the method.
        SQLiteDatabase db = getDb();

        try {
            db.beginTransactionNonExclusive();

            // The whole table is replaced inside one transaction. If anything outside the per-row
            // catch throws, the outer catch ends the transaction without success, and this DELETE
            // is undone along with the inserts.
            db.execSQL(String.format("DELETE FROM %s", "body_types"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO body_types (" +
                    "id, " +
                    "name) VALUES ( ?, ? )");

            // getBodyTypes() is called again for every bound value. An empty list leaves the table
            // empty after the DELETE.
            for (int i = 0; i < dnSyncLocalStaticData.getBodyTypes().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getBodyTypes().get(i).getId());
                    insertBody.bindString(2, dnSyncLocalStaticData.getBodyTypes().get(i).getName());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();

            db.endTransaction();
        }
    }

    public void updateLocaleForColors(DNSyncLocalStaticData dnSyncLocalStaticData) {
        SQLiteDatabase db = getDb();

        try {
            db.beginTransactionNonExclusive();

            db.execSQL(String.format("DELETE FROM %s", "colors"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO colors (" +
                    "id, " +
                    "name) VALUES ( ?, ? )");

            for (int i = 0; i < dnSyncLocalStaticData.getColors().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getColors().get(i).getId());
                    insertBody.bindString(2, dnSyncLocalStaticData.getColors().get(i).getName());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();

            db.endTransaction();
        }
    }

    public void updateLocaleForEventTypes(DNSyncLocalStaticData dnSyncLocalStaticData) {
        // Event types, repair nodes and repair details are written to staticDB. The other lookup
        // tables go through getDb().
        SQLiteDatabase db = staticDB;

        try {
            db.beginTransactionNonExclusive();

            db.execSQL(String.format("DELETE FROM %s", "dn_car_event_type"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO dn_car_event_type (" +
                    "id, " +
                    "name) VALUES ( ?, ? )");

            for (int i = 0; i < dnSyncLocalStaticData.getEventTypes().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getEventTypes().get(i).getId());
                    insertBody.bindString(2, dnSyncLocalStaticData.getEventTypes().get(i).getName());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();

            db.endTransaction();
        }
    }

    public void updateLocaleForFuelingGasStations(DNSyncLocalStaticData dnSyncLocalStaticData) {
        SQLiteDatabase db = getDb();

        try {
            db.beginTransactionNonExclusive();

            // Gas stations are stored by server_id together with their last usage time. No id
            // column is bound.
            db.execSQL(String.format("DELETE FROM %s", "refueling"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO refueling (" +
                    "server_id, " +
                    "name, " +
                    "last_usage_time" +
                    ") VALUES ( ?, ?, ? )");

            for (int i = 0; i < dnSyncLocalStaticData.getGasStationModels().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getGasStationModels().get(i).getServerId());
                    insertBody.bindString(2, dnSyncLocalStaticData.getGasStationModels().get(i).getName());
                    insertBody.bindLong(3, dnSyncLocalStaticData.getGasStationModels().get(i).getLastUsageTime());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();

            db.endTransaction();
        }
    }
    public void updateLocaleForRepairNodes(DNSyncLocalStaticData dnSyncLocalStaticData) {
        SQLiteDatabase db = staticDB;

        try {
            db.beginTransactionNonExclusive();

            db.execSQL(String.format("DELETE FROM %s", "dn_car_repair_nodes"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO dn_car_repair_nodes (" +
                    "id, " +
                    "name) VALUES ( ?, ? )");

            for (int i = 0; i < dnSyncLocalStaticData.getRepairNodes().size(); i++) {
                try {
                    // getId() is unboxed here, so a null id throws and only that row is skipped.
                    insertBody.bindLong(1, dnSyncLocalStaticData.getRepairNodes().get(i).getId().intValue());
                    insertBody.bindString(2, dnSyncLocalStaticData.getRepairNodes().get(i).getNode());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();

            db.endTransaction();
        }
    }
    public void updateLocaleForRepairDetails(DNSyncLocalStaticData dnSyncLocalStaticData) {
        SQLiteDatabase db = staticDB;

        try {
            db.beginTransactionNonExclusive();

            // Repair options keep their node_id, so they stay linked to rows written by
            // updateLocaleForRepairNodes in the same staticDB.
            db.execSQL(String.format("DELETE FROM %s", "dn_car_repair_options"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO dn_car_repair_options (" +
                    "id, " +
                    "node_id, " +
                    "name" +
                    ") VALUES ( ?, ?, ? )");

            for (int i = 0; i < dnSyncLocalStaticData.getRepairDetails().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getRepairDetails().get(i).getId());
                    insertBody.bindLong(2, dnSyncLocalStaticData.getRepairDetails().get(i).getNodeId());
                    insertBody.bindString(3, dnSyncLocalStaticData.getRepairDetails().get(i).getName());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();

            db.endTransaction();
        }
    }

    public void updateLocaleForTransmissions(DNSyncLocalStaticData dnSyncLocalStaticData) {
        SQLiteDatabase db = getDb();
        try {
            db.beginTransactionNonExclusive();

            db.execSQL(String.format("DELETE FROM %s", "transmissions"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO transmissions (" +
                    "id, " +
                    "name)" +
                    " VALUES ( ?, ? )");
            for (int i = 0; i < dnSyncLocalStaticData.getTransmissions().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getTransmissions().get(i).getId());
                    insertBody.bindString(2, dnSyncLocalStaticData.getTransmissions().get(i).getName());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();
            db.endTransaction();
        }
    }

    public void updateLocaleForFuelType(DNSyncLocalStaticData dnSyncLocalStaticData) {
        SQLiteDatabase db = getDb();
        try {
            db.beginTransactionNonExclusive();

            // Fuel types store a category as well as a name. A null category makes bindString
            // throw, and that row is skipped.
            db.execSQL(String.format("DELETE FROM %s", "fuel_types"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO fuel_types (" +
                    "id, " +
                    "category, " +
                    "name)" +
                    " VALUES ( ?, ?, ? )");

            for (int i = 0; i < dnSyncLocalStaticData.getFuelTypes().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getFuelTypes().get(i).getId());
                    insertBody.bindString(2, dnSyncLocalStaticData.getFuelTypes().get(i).getCategory());
                    insertBody.bindString(3, dnSyncLocalStaticData.getFuelTypes().get(i).getName());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception exp) {
            exp.printStackTrace();
            db.endTransaction();
        }
    }

    public void updateLocaleForCarFuelType(DNSyncLocalStaticData dnSyncLocalStaticData) {
        SQLiteDatabase db = getDb();
        try {
            db.beginTransactionNonExclusive();

            // This table uses fuel_id and fuel_name columns instead of id and name.
            db.execSQL(String.format("DELETE FROM %s", "dn_car_fuel"));
            SQLiteStatement insertBody = db.compileStatement("INSERT INTO dn_car_fuel (" +
                    "fuel_id, " +
                    "fuel_name)" +
                    " VALUES ( ?, ? )");

            for (int i = 0; i < dnSyncLocalStaticData.getCarFuelTypes().size(); i++) {
                try {
                    insertBody.bindLong(1, dnSyncLocalStaticData.getCarFuelTypes().get(i).getFuelId());
                    insertBody.bindString(2, dnSyncLocalStaticData.getCarFuelTypes().get(i).getFuelName());
                    insertBody.execute();
                    insertBody.clearBindings();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception exp) {
            exp.printStackTrace();
            db.endTransaction();
        }
    }

    public void addAllCarPhotos(DNProfileUser user) {}
}
