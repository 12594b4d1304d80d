/*
 * Opens a second SQLite database, "static_db", at schema version 39. Create, clear and upgrade
 * behave as in SQLiteHelper: each runs the empty create step and changes no data.
 */
package com.RalriNor.AndroidMobileClient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelperStaticDB extends SQLiteOpenHelper implements DBConstants {

	private Context context;
	
	private static final int DATABASE_VERSION = 39;
	
	public SQLiteHelperStaticDB(Context context) {
		super(context, "static_db", null, DATABASE_VERSION);
		this.context = context;
	}
	
	/**
	 * Works only on the database the caller passes in.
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
