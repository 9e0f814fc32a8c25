/*
 * Carries either a plain message or a wrapped android SQLException under the IKonySQLException
 * type; when one is wrapped, getMessage, printStackTrace and toString all report it instead of
 * this object.
 */
package com.solvavo.api.db;

import android.database.SQLException;

public final class SQLExceptionWrapper extends IKonySQLException {
private SQLException sqlException = null;

   public SQLExceptionWrapper(String mesg) {
      super(mesg);
   }

   /**
    * The wrapped exception takes precedence in every override below.
    */
   public SQLExceptionWrapper(SQLException ex) {
      sqlException = ex;
   }

   @Override
   public final String getMessage() {
      if (sqlException != null)
         return sqlException.getMessage();

      return super.getMessage();
   }

   @Override
   public final void printStackTrace() {
      if (sqlException != null)
         sqlException.printStackTrace();
      else
         super.printStackTrace();
   }

   @Override
   public final String toString() {
      if (sqlException != null)
         return sqlException.toString();

      return super.toString();
   }
}
