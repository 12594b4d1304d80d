/*
 * Represents one row of a table with an id, a method code, a mark id and a name, read from JSON
 * and written with SQLite prepared statements. The static factory parses a JSONArray into rows.
 * The bind overrides put markId and name after the id that the base class binds at parameter 1.
 */
package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import android.database.sqlite.SQLiteStatement;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticDnCatalogModel extends StaticUpdateBaseModel {

    /**
     * Read from "mark_id". When that key is missing or not numeric, this becomes 0 and is bound as
     * 0.
     */
    private int markId;
    private String name;

    public StaticDnCatalogModel(JSONObject jsonData) {
        super(jsonData);
        markId = intFromJson(jsonData, "mark_id");
        name = stringFromJson(jsonData, "name");
    }

    public int getMarkId() {
        return markId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns null for the whole array when it is null or any element is not a JSON object.
     * Otherwise it returns one row per element, in array order.
     */
    public static ArrayList<StaticUpdateBaseModel> getDnCatalogModelUpdates(JSONArray availableModels) {
        ArrayList<StaticUpdateBaseModel> updateBaseModels;
        try {
            updateBaseModels = new ArrayList<>();
            for (int i = 0; i < availableModels.length(); i++) {
                StaticDnCatalogModel model = new StaticDnCatalogModel(availableModels.getJSONObject(i));
                updateBaseModels.add(model);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            updateBaseModels = null;
        }
        return updateBaseModels;
    }

    @Override
    public void bindSqlStatementsForCreate(SQLiteStatement stmt) {
        super.bindSqlStatementsForCreate(stmt);
        stmt.bindLong(2, this.markId);
        stmt.bindString(3, this.name);
    }

    @Override
    public void bindSqlStatementsForUpdate(SQLiteStatement stmt) {
        super.bindSqlStatementsForUpdate(stmt);
        stmt.bindLong(2, this.markId);
        stmt.bindString(3, this.name);
        // Update binds id, markId, name and id again, so its statement needs four placeholders in
        // that order.
        stmt.bindLong(4, this.id);
    }
}
