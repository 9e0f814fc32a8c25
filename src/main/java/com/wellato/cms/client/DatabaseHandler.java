/*
 * Creates and opens the CMS_DB SQLite file that holds the queued events, at schema version 1.
 */
package com.wellato.cms.client;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {
	// Database Version
	private static final int DATABASE_VERSION = 1;
	public DatabaseHandler(Context context, String dbName) {
		super(context, dbName, null, DATABASE_VERSION);
	}
	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// EventID autoincrements, giving the insertion order that the batch queries sort by.
		db.execSQL(" CREATE TABLE IF NOT EXISTS CMSEvents(EventID INTEGER PRIMARY KEY AUTOINCREMENT,EventJSON BLOB,EventRequestID TEXT)");
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	
	}
}
