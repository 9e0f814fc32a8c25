package com.wellato.binarydatamanager.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * onCreate and onUpgrade are empty, so opening the database never creates or migrates a table.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    String database;

    public DatabaseHandler(Context context, String dbName, int version) {
        super(context, dbName, null, version);
        database = dbName;
    }

    // Serialized on the class so concurrent callers do not open the database at the same time
    @Override
    public SQLiteDatabase getWritableDatabase() {

        synchronized (DatabaseHandler.class) {
            return super.getWritableDatabase();
        }
    }

    // Always hands out the writable database through the serialized path
    @Override
    public SQLiteDatabase getReadableDatabase() {

        // Readers share the writable instance.
        return getWritableDatabase();
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    // Method is called during an upgrade of the database, e.g. if you increase
    // the database version
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
