/*
 * Shared base for the static table rows: it reads the common id and method integers from JSON and
 * offers field readers that fall back to defaults instead of throwing. It also binds the id at
 * parameter 1 of create, update and delete statements. Subclasses call the constructor with the
 * same JSON object, then read their own fields with these readers. They chain their bind overrides
 * after this class's, so their parameters start at 2.
 */
package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import android.database.sqlite.SQLiteStatement;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StaticUpdateBaseModel {

    /**
     * Read from "id". This value is bound at parameter 1 by all three bind methods here.
     */
    protected int id;
    /**
     * Read from "method" and stored as a plain int. It is 0 when the key is absent.
     */
    protected int method;

    /** Makes one row of a table from its JSON object. */
    protected interface RowReader {
        StaticUpdateBaseModel read(JSONObject object);
    }

    /**
     * The rows of one table's update. One failing element discards the whole list and returns null.
     */
    protected static ArrayList<StaticUpdateBaseModel> updatesFrom(JSONArray models, RowReader reader) {
        ArrayList<StaticUpdateBaseModel> updates;
        try {
            updates = new ArrayList<>();
            for (int i = 0; i < models.length(); i++) {
                updates.add(reader.read(models.getJSONObject(i)));
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            updates = null;
        }
        return updates;
    }

    public StaticUpdateBaseModel(JSONObject jsonData) {
        this.id = intFromJson(jsonData, "id");
        this.method = intFromJson(jsonData, "method");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    /**
     * Swallows JSONException, so a missing key or a non-numeric value such as "abc" gives 0
     * instead of failing the row.
     */
    protected int intFromJson(JSONObject json, String key) {
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    protected long longFromJson(JSONObject json, String key) {
        try {
            return json.getLong(key);
        } catch (JSONException e) {
            return 0;
        }
    }

    protected double doubleFromJson(JSONObject json, String key) {
        try {
            return json.getDouble(key);
        } catch (JSONException e) {
            return 0.0;
        }
    }

    /**
     * Falls back to an integer check. For example, 1 gives true, while 0, 2 or a missing key give
     * false through intFromJson's 0 default.
     */
    protected boolean booleanFromJson(JSONObject json, String key) {
        try {
            return json.getBoolean(key);
        } catch (JSONException e) {
            return intFromJson(json, key) == 1;
        }
    }

    /**
     * A missing key gives null rather than an exception, so callers may hold null names.
     */
    protected String stringFromJson(JSONObject json, String key) {
        try {
            return json.getString(key);
        } catch (JSONException e) {
            return null;
        }
    }

    public void bindSqlStatementsForCreate(SQLiteStatement stmt) {
        stmt.bindLong(1, this.id);
    }

    public void bindSqlStatementsForUpdate(SQLiteStatement stmt) {
        stmt.bindLong(1, this.id);
    }

    /**
     * Binds only the id at parameter 1. No class shown here overrides this method.
     */
    public void binSqlStatmentForDelete(SQLiteStatement stmt) {
        stmt.bindLong(1, this.id);
    }
}
