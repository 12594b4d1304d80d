package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import android.database.sqlite.SQLiteStatement;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is one repair node (dn_car_repair_nodes) row from a static-table update.
 */
public class StaticDnRepairNodes extends StaticUpdateBaseModel {

    private String name;

    public StaticDnRepairNodes(JSONObject object) {
        super(object);
        this.name = stringFromJson(object, "name");
    }

    /**
     * One failing element discards the whole list and returns null.
     */
    public static ArrayList<StaticUpdateBaseModel> getUpdatesForDnRepairNodes(JSONArray models) {
        ArrayList<StaticUpdateBaseModel> updates;
        try {
            updates = new ArrayList<>();
            for (int i = 0; i < models.length(); i++) {
                updates.add(new StaticDnRepairNodes(models.getJSONObject(i)));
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
        stmt.bindString(2, this.name);
        stmt.bindLong(3, this.id);
    }
}
