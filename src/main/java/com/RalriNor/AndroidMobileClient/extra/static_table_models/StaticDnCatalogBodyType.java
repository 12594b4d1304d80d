/*
 * Represents one row of a table with an id, a method code and a name, read from JSON and written
 * through SQLite prepared statements. The static factory turns a JSONArray into these rows, and
 * the bind overrides extend the base class's id binding at parameter 1 with the name.
 */
package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import android.database.sqlite.SQLiteStatement;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticDnCatalogBodyType extends StaticUpdateBaseModel {

    private String name;

    public StaticDnCatalogBodyType(JSONObject jsonData) {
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
     * Missing fields inside an element do not fail the list, because the field readers fall back
     * to 0 or null. Only a null array or a non-object element makes this return null, after the
     * exception is recorded in Crashlytics.
     */
    public static ArrayList<StaticUpdateBaseModel> getUpdatesForDnCatalogBodyTypes(JSONArray availableModels) {
        ArrayList<StaticUpdateBaseModel> updateBaseModels;
        try {
            updateBaseModels = new ArrayList<>();
            for (int i = 0; i < availableModels.length(); i++) {
                StaticDnCatalogBodyType model = new StaticDnCatalogBodyType(availableModels.getJSONObject(i));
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
        // The name is at parameter 2 here, and the id is repeated at 3, after the inherited
        // binding at 1.
        stmt.bindString(2, this.name);
        stmt.bindLong(3, this.id);
    }
}
