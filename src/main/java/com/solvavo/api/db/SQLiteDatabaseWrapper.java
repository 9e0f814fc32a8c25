/*
 * Adapts an Android SQLiteDatabase to the script database interfaces. Every SQL call is wrapped so
 * that an Android SQLException leaves as SQLExceptionWrapper with the original as its cause.
 */
package com.solvavo.api.db;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * A script database over an Android database: gives cursors (KonyCursor) and statements
 * (SQLiteStatementWrapper); SQL errors come out as SQLExceptionWrapper.
 */
public final class SQLiteDatabaseWrapper implements IKonySQLDatabase {
private SQLiteDatabase database;

   public SQLiteDatabaseWrapper(SQLiteDatabase in) {
      database = in;
   }

   public final IKonySQLCursor rawQuery(String sql, String[] selectionArgs) {
      try {
         return new KonyCursor(database.rawQuery(sql, selectionArgs));
      } catch (SQLException e) {
         // Only errors raised while running the query are converted here; errors from later reads
         // on the cursor are not.
         throw new SQLExceptionWrapper(e);
      }
   }

   public final IKonySQLStatement compileStatement(String sql) {
      try {
         return new SQLiteStatementWrapper(database.compileStatement(sql));
      } catch (SQLException e) {
         throw new SQLExceptionWrapper(e);
      }
   }

   @Override
   public final void execSQL(String sql) {
      // An empty argument array makes the one-argument form go through the same bound-argument
      // path.
      execSQL(sql, new Object[0]);
   }

   @Override
   public final void execSQL(String sql, Object[] bindArgs) {
      try {
         database.execSQL(sql, bindArgs);
      } catch (SQLException e) {
         throw new SQLExceptionWrapper(e);
      }
   }

   @Override
   public final int getLastChangeCount() {
      // SQLite's changes() gives the rows changed by the most recent INSERT, UPDATE or DELETE on
      // this connection; the long it returns is cast to int.
      return (int) DatabaseUtils.longForQuery(database, "SELECT changes()", null);
   }
}
