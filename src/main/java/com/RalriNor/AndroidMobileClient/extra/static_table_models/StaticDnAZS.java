package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance is one gas station (refueling, keyed by server_id) row from a static-table
 * update. A missing last_usage_time is stored as 0.
 */
public class StaticDnAZS extends StaticUpdateBaseModel {

    private String name;
    private long lastUsageTime;

    public StaticDnAZS(JSONObject object) {
        super(object);
        this.name = stringFromJson(object, "name");
        this.lastUsageTime = longFromJson(object, "last_usage_time");
    }

    public static ArrayList<StaticUpdateBaseModel> getUpdatesForDnAZSStations(JSONArray models) {
        return updatesFrom(models, StaticDnAZS::new);
    }

    @Override
    public void bindSqlStatementsForCreate(SQLiteStatement stmt) {
        super.bindSqlStatementsForCreate(stmt);
        stmt.bindString(2, this.name);
        stmt.bindLong(3, this.lastUsageTime);
    }

    @Override
    public void bindSqlStatementsForUpdate(SQLiteStatement stmt) {
        super.bindSqlStatementsForUpdate(stmt);
        stmt.bindString(2, this.name);
        stmt.bindLong(3, this.lastUsageTime);
        stmt.bindLong(4, this.id);
    }
}
