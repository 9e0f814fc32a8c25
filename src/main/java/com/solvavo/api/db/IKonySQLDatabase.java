/*
 * Declares the statement-running side of a script database, which SQLiteDatabaseWrapper
 * implements.
 */
package com.solvavo.api.db;

/**
 * A script database, as its statements use it.
 */
public interface IKonySQLDatabase {
   void execSQL(String sql);

   void execSQL(String sql, Object[] bindArgs);

   /** Rows changed by the last insert, update or delete. */
   int getLastChangeCount();
}
