package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is one repair option (dn_car_repair_options) row from a static-table update.
 */
public class StaticDnRepairOptions extends StaticUpdateBaseModel {

    private int nodeId;
    private String name;

    public StaticDnRepairOptions(JSONObject object) {
        super(object);
        this.nodeId = intFromJson(object, "node_id");
        this.name = stringFromJson(object, "name");
    }

    public static ArrayList<StaticUpdateBaseModel> getUpdatesForDnRepairOptions(JSONArray models) {
        return updatesFrom(models, StaticDnRepairOptions::new);
    }

    @Override
    public void bindSqlStatementsForCreate(SQLiteStatement stmt) {
        super.bindSqlStatementsForCreate(stmt);
        stmt.bindLong(2, this.nodeId);
        stmt.bindString(3, this.name);
    }

    @Override
    public void bindSqlStatementsForUpdate(SQLiteStatement stmt) {
        super.bindSqlStatementsForUpdate(stmt);
        stmt.bindLong(2, this.nodeId);
        stmt.bindString(3, this.name);
        stmt.bindLong(4, this.id);
    }
}
