/*
 * Declares a compiled statement, as SQLiteDatabaseWrapper.compileStatement returns it.
 */
package com.solvavo.api.db;

/**
 * A compiled statement of a script database.
 */
public interface IKonySQLStatement {
   void bindObjectToProgram(int index, Object val);

   long executeInsert();

   int executeUpdateDelete(IKonySQLDatabase database, String sql, Object[] bindArgs);
}
