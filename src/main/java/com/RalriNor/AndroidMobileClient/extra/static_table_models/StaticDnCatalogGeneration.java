/*
 * Models one row of a table with an id, a method code and a name, taken from a JSON object and
 * bound into SQLite prepared statements. The static factory converts a JSONArray element by
 * element, and the bind overrides add the name after the base class has bound the id at parameter
 * 1.
 */
package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import android.database.sqlite.SQLiteStatement;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticDnCatalogGeneration extends StaticUpdateBaseModel {

    private String name;

    public StaticDnCatalogGeneration(JSONObject jsonObject) {
        super(jsonObject);
        this.name = stringFromJson(jsonObject, "name");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gives null for the whole batch if the array is null or getJSONObject fails on any index. In
     * that case the exception is recorded in Crashlytics, and the rows parsed so far are dropped.
     */
    public static ArrayList<StaticUpdateBaseModel> getDnCatalogGenerationUpdates(JSONArray availableModels) {
        ArrayList<StaticUpdateBaseModel> updateBaseModels;
        try {
            updateBaseModels = new ArrayList<>();
            for (int i = 0; i < availableModels.length(); i++) {
                StaticDnCatalogGeneration model = new StaticDnCatalogGeneration(availableModels.getJSONObject(i));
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
        // For update, the id is bound twice, at 1 by the base class and at 3 here, with the name
        // between them at 2.
        stmt.bindLong(3, this.id);
    }
}
