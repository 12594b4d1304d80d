package com.RalriNor.AndroidMobileClient.extra.static_table_models;

import android.database.sqlite.SQLiteStatement;

import org.json.JSONObject;

/**
 * A static-table row that holds only a name besides its id: (id, name) on create, and name then id
 * on update.
 */
public abstract class StaticNameUpdateModel extends StaticUpdateBaseModel {

    private String name;

    public StaticNameUpdateModel(JSONObject object) {
        super(object);
        this.name = stringFromJson(object, "name");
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
