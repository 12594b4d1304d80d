/*
 * Opens the SQLite database "ralrinor_v2" at schema version 39 through SQLiteOpenHelper. The
 * create step adds no tables, so clear and onUpgrade, which only rerun it, leave the given
 * database unchanged.
 */
package com.RalriNor.AndroidMobileClient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper implements DBConstants {

	private Context context;
	private static final int DATABASE_VERSION = 39;

	public SQLiteHelper(Context context) {
		super(context, "ralrinor_v2", null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Passes the caller's open database to onCreate and opens nothing itself.
	 */
	public void clear(SQLiteDatabase sqLiteDatabase) {
		onCreate(sqLiteDatabase);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
