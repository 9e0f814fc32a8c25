package net.sqlcipher;

/**
 * Stand-in for SQLCipher's cursor type (see database.SQLiteOpenHelper): an Android cursor.
 */
public interface Cursor extends android.database.Cursor {
}
