/*
 * Holds one row of a lookup table with an id, a method code and a name, built from a JSON object
 * and bound into prepared SQLite statements. The static factory parses a whole JSONArray into such
 * rows. Each bind override lets the base class put the id at parameter 1 before it binds its own
 * fields.
 */
package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import android.database.sqlite.SQLiteStatement;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StaticDnCarFuellingType extends StaticUpdateBaseModel {


    private String name;

    public StaticDnCarFuellingType(JSONObject object) {
        super(object);
        this.name = stringFromJson(object, "name");
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    /**
     * Returns null, not a partial list, when the array is null or any element is not a JSON
     * object. An empty array yields an empty list.
     */
    public static ArrayList<StaticUpdateBaseModel> getUpdatesForDnCarFuellings(JSONArray models) {
        ArrayList<StaticUpdateBaseModel> updates;
        try {
            updates = new ArrayList<>();
            for (int i = 0; i < models.length(); i++) {
                StaticDnCarFuellingType model = new StaticDnCarFuellingType(models.getJSONObject(i));
                updates.add(model);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            updates = null;
        }
        return updates;
    }

    @Override
    public void bindSqlStatementsForCreate(SQLiteStatement stmt) {
        super.bindSqlStatementsForCreate(stmt);
        stmt.bindString(2, this.name);
    }

    @Override
    public void bindSqlStatementsForUpdate(SQLiteStatement stmt) {
        super.bindSqlStatementsForUpdate(stmt);
        // Update binds id, name, id in that order, so its statement needs placeholders in exactly
        // that order.
        stmt.bindString(2, this.name);
        stmt.bindLong(3, this.id);
    }
}
