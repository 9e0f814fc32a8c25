/*
 * Carries only the message text; SQLiteDatabase passes no cause when it throws this.
 */
package net.sqlcipher.database;

import android.database.SQLException;

/**
 * Stand-in for SQLCipher's SQL error (see SQLiteOpenHelper).
 */
public class SQLiteException extends SQLException {
    public SQLiteException(String message) {
        super(message);
    }
}
