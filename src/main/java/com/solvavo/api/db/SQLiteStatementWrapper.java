/*
 * Adapts a compiled SQLiteStatement to IKonySQLStatement, rethrowing any android SQLException as
 * SQLExceptionWrapper. executeUpdateDelete picks its path by SDK level: from HONEYCOMB it binds
 * and runs this statement, and below it hands the SQL text and arguments to the given database.
 */
package com.solvavo.api.db;

import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.solvavo.android.KonyMain;

public final class SQLiteStatementWrapper implements IKonySQLStatement {
private SQLiteStatement statement = null;

   public SQLiteStatementWrapper(SQLiteStatement in) {
      statement = in;
   }

   @Override
   public final void bindObjectToProgram(int index, Object val) {
      DatabaseUtils.bindObjectToProgram(statement, index, val);
   }

   @Override
   public final long executeInsert() {
      long result = -1;

      try {
         // A failure surfaces as SQLExceptionWrapper instead of the initial -1.
         result = statement.executeInsert();
      } catch (SQLException e) {
         throw new SQLExceptionWrapper(e);
      }

      return result;
   }

   @Override
   public final int executeUpdateDelete(IKonySQLDatabase database, String sql, Object[] bindArgs) {
      int result = 0;

      try {
         if (KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB) {
            if (bindArgs != null) {
               int bindArgsLen = bindArgs.length;
               // Incrementing i inside the call makes binding 1-based: for two arguments, index 1
               // gets bindArgs[0] and index 2 gets bindArgs[1].
               for (int i = 0; i < bindArgsLen;) {
                  bindObjectToProgram(++i, bindArgs[i - 1]);
               }
            }

            result = statement.executeUpdateDelete();
         } else {
            if (bindArgs != null) {
               database.execSQL(sql, bindArgs);
            } else {
               database.execSQL(sql);
            }

            // The affected-row count comes from the database because execSQL returns nothing.
            result = database.getLastChangeCount();
         }
      } catch (SQLException e) {
         throw new SQLExceptionWrapper(e);
      }

      return result;
   }
};
