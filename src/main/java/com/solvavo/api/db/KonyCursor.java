/*
 * Adapts an Android Cursor to the IKonySQLCursor interface, forwarding navigation, column lookup
 * and value reads to the wrapped cursor. The constructor records whether the cursor is an
 * AbstractWindowedCursor, and isInstanceOfAbstractWindowedCursor reports that flag. The isBlob,
 * isFloat, isLong, isNull and isString checks cast to that class, so callers need to check the
 * flag first to avoid a ClassCastException. Numeric reads return boxed Doubles, or the raw text
 * when it does not parse.
 */
package com.solvavo.api.db;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;

public final class KonyCursor implements IKonySQLCursor {
private Cursor cursor;
/**
 * Starts true and is cleared only in the constructor; it never changes afterwards.
 */
private boolean windowed = true;

   public KonyCursor(Cursor in) {
      this.cursor = in;
      if (!(this.cursor instanceof AbstractWindowedCursor))
         windowed = false;
   }

   @Override
   public final void close() {
      this.cursor.close();
   }

   @Override
   public final Object getBlob(int index) {
      return this.cursor.getBlob(index);
   }

   @Override
   public final int getColumnCount() {
      return this.cursor.getColumnCount();
   }

   @Override
   public final int getColumnIndex(String columnName) {
      return this.cursor.getColumnIndex(columnName);
   }

   @Override
   public final String getColumnName(int index) {
      return this.cursor.getColumnName(index);
   }

   @Override
   public final int getCount() {
      return cursor.getCount();
   }

   @Override
   public final Object getFloat(int index) {
      Object obToBeRet = null;
      try {
         double dblval = this.cursor.getDouble(index);
         // Boxed as a Double, so callers get an Object rather than a primitive.
         obToBeRet = new Double(dblval);
      } catch (Exception e) {
         // Reached only when getDouble throws; the column is then read as text and parsed below.
         obToBeRet = this.cursor.getString(index);
         try {
            // Text that does not parse, such as "abc", is returned unchanged as a String, while
            // "2.5" becomes 2.5.
            double dblval = Double.parseDouble((String) obToBeRet);
            obToBeRet = dblval;
         } catch (Exception e2) {}
      }

      return obToBeRet;
   }

   @Override
   public final Object getLong(int index) {
      Object obToBeRet = null;
      // Goes through text rather than getLong, so the result is a Double and not a Long: "42"
      // becomes 42.0. A null column makes parseDouble throw, which is caught, so null is returned.
      obToBeRet = this.cursor.getString(index);
      try {
         double lngval = Double.parseDouble((String) obToBeRet);
         obToBeRet = lngval;
      } catch (Exception e) {}

      return obToBeRet;
   }

   @Override
   public final String getString(int index) {
      return this.cursor.getString(index);
   }

   @Override
   public final boolean isBlob(int index) {
      return ((AbstractWindowedCursor) this.cursor).isBlob(index);
   }

   @Override
   public final boolean isFloat(int index) {
      return ((AbstractWindowedCursor) this.cursor).isFloat(index);
   }

   @Override
   public final boolean isInstanceOfAbstractWindowedCursor() {
      return windowed;
   }

   @Override
   public final boolean isLong(int index) {
      return ((AbstractWindowedCursor) this.cursor).isLong(index);
   }

   @Override
   public final boolean isNull(int index) {
      return ((AbstractWindowedCursor) this.cursor).isNull(index);
   }

   @Override
   public final boolean isString(int index) {
      return ((AbstractWindowedCursor) this.cursor).isString(index);
   }

   @Override
   public final boolean moveToFirst() {
      return this.cursor.moveToFirst();
   }

   @Override
   public final boolean moveToNext() {
      return this.cursor.moveToNext();
   }
}
