/*
 * Declares the cursor that SQLiteDatabaseWrapper.rawQuery returns, with column lookups and typed
 * reads by index.
 */
package com.solvavo.api.db;

/**
 * A cursor over the rows of a script database query.
 */
public interface IKonySQLCursor {
   void close();

   Object getBlob(int index);

   int getColumnCount();

   int getColumnIndex(String columnName);

   String getColumnName(int index);

   int getCount();

   Object getFloat(int index);

   Object getLong(int index);

   String getString(int index);

   boolean isBlob(int index);

   boolean isFloat(int index);

   boolean isInstanceOfAbstractWindowedCursor();

   boolean isLong(int index);

   boolean isNull(int index);

   boolean isString(int index);

   boolean moveToFirst();

   boolean moveToNext();
}
