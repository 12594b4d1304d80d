/*
 * Models a row with an id, a method code and a name, parsed from JSON and bound into SQLite
 * prepared statements. The static factory maps each element of a JSONArray through the
 * constructor, and both bind overrides rely on the base class to place the id at parameter 1.
 */
package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import android.database.sqlite.SQLiteStatement;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticDnCatalogMark extends StaticUpdateBaseModel {

    private String name;

    public StaticDnCatalogMark(JSONObject jsonData) {
        super(jsonData);
        this.name = stringFromJson(jsonData, "name");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Builds StaticDnCatalogMark rows. A null array or a non-object element returns null after
     * Crashlytics records the exception, while an empty array returns an empty list.
     */
    public static ArrayList<StaticUpdateBaseModel> getUpdatesForDnCarFuels(JSONArray availableModels) {
        ArrayList<StaticUpdateBaseModel> updateBaseModels;
        try {
            updateBaseModels = new ArrayList<>();
            for (int i = 0; i < availableModels.length(); i++) {
                StaticDnCatalogMark model = new StaticDnCatalogMark(availableModels.getJSONObject(i));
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
        stmt.bindString(2, this.name);
    }

    @Override
    public void bindSqlStatementsForUpdate(SQLiteStatement stmt) {
        super.bindSqlStatementsForUpdate(stmt);
        stmt.bindString(2, this.name);
        // The placeholder order is id, name, id, so the statement must take three parameters
        // arranged like that.
        stmt.bindLong(3, this.id);
    }
}
