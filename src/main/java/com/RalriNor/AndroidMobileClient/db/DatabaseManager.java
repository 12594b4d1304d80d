package com.RalriNor.AndroidMobileClient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.RalriNor.AndroidMobileClient.core.Result;
import com.RalriNor.AndroidMobileClient.models.common.DNCar;
import com.RalriNor.AndroidMobileClient.models.common.DNEvent;
import com.RalriNor.AndroidMobileClient.models.common.DNProfileUser;
import com.RalriNor.AndroidMobileClient.models.common.DNRegulation;
import com.RalriNor.AndroidMobileClient.models.common.DNReminder;
import com.RalriNor.AndroidMobileClient.models.common.DNUser;
import com.RalriNor.AndroidMobileClient.utils.Preferences;
import com.RalriNor.AndroidMobileClient.utils.Utils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Observable;

public class DatabaseManager extends Observable implements DBConstants {
    private final String LOG_TAG = DatabaseManager.class.getSimpleName();
    private static DatabaseManager instance;
    private SQLiteDatabase db;
    private SQLiteHelper openHelper;
    private SQLiteDatabase staticDB;
    private SQLiteHelperStaticDB staticDBHelper;
    private Handler uiHandler;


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
     * reset to 0 first, whatever value it arrived with. The car's local id comes from
     * getNextIdForCar() and is written into the car object, so callers see it after this returns.
     */
    public long addCar(DNCar car) {
        ContentValues values = new ContentValues();

        if (isExistCarWithCarId(car.getCarId())) {
            updateCar(car);
        }
        car.setLocalId(getNextIdForCar());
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
            long id = db.insert("dn_user_cars", null, values);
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
}
