/*
 * Holds one row of a table with an id, a method code and a name, parsed from a JSON object and
 * bound into SQLite prepared statements. The static factory converts a JSONArray into a list of
 * rows. The bind overrides append the name, and for updates the id again, to the base class's id
 * at parameter 1.
 */
package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import android.database.sqlite.SQLiteStatement;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticDnCatalogModification extends StaticUpdateBaseModel {

    private String name;

    public StaticDnCatalogModification(JSONObject jsonData) {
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
     * A missing "name" only leaves that field null, while a null array or non-object element makes
     * the whole call return null. On failure, the exception goes to Crashlytics first.
     */
    public static ArrayList<StaticUpdateBaseModel> getDnCatalogModificationUpdates(JSONArray availableModels) {
        ArrayList<StaticUpdateBaseModel> updateBaseModels;
        try {
            updateBaseModels = new ArrayList<>();
            for (int i = 0; i < availableModels.length(); i++) {
                StaticDnCatalogModification model = new StaticDnCatalogModification(availableModels.getJSONObject(i));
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
        // Parameter 3 repeats the id already bound at 1, giving the update statement the order id,
        // name, id.
        stmt.bindLong(3, this.id);
    }
}
