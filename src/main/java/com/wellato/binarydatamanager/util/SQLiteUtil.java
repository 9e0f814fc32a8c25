/*
 * Static wrappers that turn string maps into Android SQLite insert, update, delete and query
 * calls. Value maps become ContentValues. Where maps become a "column=? and ..." clause plus an
 * array of bound arguments, so where values travel as bindings rather than in the SQL text. Each
 * method rejects a null database with SQLException, logs what it runs, and returns the platform
 * result as is.
 */
package com.wellato.binarydatamanager.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.wellato.binarydatamanager.misc.BinaryLogger;

import java.util.HashMap;

public class SQLiteUtil {

    /**
     * Returns the new row ID, or -1 when SQLiteDatabase.insert reports a failure. A null or empty
     * map passes null ContentValues.
     */
    public static long executeInsertStatement(SQLiteDatabase db, String tableName,
            HashMap<String, String> valuesHashMap) throws SQLException {

        if (db == null)
            throw new SQLException("Null SQLiteDatabase object received.");

        ContentValues conValues = getContentValuesFromHashMap(valuesHashMap);

        // insert data into database
        BinaryLogger.logDebug("SQLiteUtil.executeInsertStatement.. inserting into " + tableName + " and values "
                + String.valueOf(conValues));

        // The null second argument names no column for an empty-row insert.
        long insertId = db.insert(tableName, null, conValues);

        BinaryLogger.logDebug("insert id is " + insertId);

        return insertId;
    }

    /**
     * Returns the number of rows changed. A null or empty where map gives a null clause, which
     * updates every row in the table.
     */
    public static int executeUpdateStatement(SQLiteDatabase db, String tableName,
            HashMap<String, String> valuesHashMap, HashMap<String, String> wherehashMap)
            throws SQLException {

        if (db == null)
            throw new SQLException("Null SQLiteDatabase object received.");

        ContentValues conValues = getContentValuesFromHashMap(valuesHashMap);
        // The clause and its arguments come from two separate passes over the same unchanged map,
        // so their key orders line up.
        String whereClause = createWhereClause(wherehashMap);
        String whereClauseArgs[] = createWhereClauseArgs(wherehashMap);

        // update data in database
        BinaryLogger.logDebug("SQLiteUtil.executeUpdateStatement.. updating " + tableName + " and values "
                + String.valueOf(conValues) + " for where " + whereClause);

        int rowsUpdated = db.update(tableName, conValues, whereClause, whereClauseArgs);
        BinaryLogger.logDebug("Number of rows updated " + rowsUpdated);

        return rowsUpdated;
    }

    /**
     * A null or empty where map deletes every row in the table. The return value is the count of
     * deleted rows.
     */
    public static int executeDeleteStatement(SQLiteDatabase db, String tableName,
            HashMap<String, String> whereHashMap) throws SQLException {

        if (db == null)
            throw new SQLException("Null SQLiteDatabase object received.");

        String whereClause = createWhereClause(whereHashMap);
        String whereClauseArgs[] = createWhereClauseArgs(whereHashMap);

        // delete data from database
        BinaryLogger.logDebug("SQLiteUtil.executeDeleting.. deleting from " + tableName
                + " for where " + whereClause);

        int rowsDeleted = db.delete(tableName, whereClause, whereClauseArgs);
        BinaryLogger.logDebug("Number of rows deleted " + rowsDeleted);

        return rowsDeleted;
    }

    /**
     * A null or empty where map queries the whole table. The returned cursor belongs to the caller
     * to close.
     */
    public static Cursor queryData(SQLiteDatabase db, String tableName, String[] coloumnsToQuery,
            HashMap<String, String> whereHashMap) throws SQLException {

        if (db == null)
            throw new SQLException("Null SQLiteDatabase object received.");

        String finalWhereClause = null;
        String whereClauseArgs[] = null;

        // An empty map leaves both the clause and the args null, so the query has no filter.
        if (whereHashMap != null && whereHashMap.size() != 0) {

            StringBuffer whereClauseBuffer = new StringBuffer();
            // Filled in key order by createWhereClauseAndArgs; as in createWhereClauseArgs, null
            // values are bound as the text "null".
            whereClauseArgs = new String[whereHashMap.size()];

            createWhereClauseAndArgs(whereHashMap, whereClauseBuffer, whereClauseArgs);

            // Cuts the trailing "and ". Keys a and b build "a=? and b=? and ", which becomes "a=?
            // and b=? "; the leftover space does no harm.
            finalWhereClause = whereClauseBuffer.substring(0, whereClauseBuffer.length() - 4);
        }

        BinaryLogger.logDebug("SQLiteUtil.queryData from " + tableName + " where clause "
                + finalWhereClause + " where clause args ");
        if (whereClauseArgs != null) {
            for (int n = 0; n < whereClauseArgs.length; n++)
                BinaryLogger.logDebug("arg " + whereClauseArgs[n]);
        }

        // No grouping, having, ordering or limit is given, so rows come back in whatever order
        // SQLite returns them.
        Cursor cursor = db.query(tableName, coloumnsToQuery, finalWhereClause, whereClauseArgs,
                null, null, null, null);
        return cursor;
    }

    /**
     * Returns null, not an empty ContentValues, for a null or empty map. Every value is stored as
     * a string.
     */
    private static ContentValues getContentValuesFromHashMap(HashMap<String, String> hashMap) {

        ContentValues conValues = null;

        if (hashMap != null && hashMap.size() != 0) {

            conValues = new ContentValues();
            // Construct content values from each entry in hashMap
            for (String key : hashMap.keySet()) {

                conValues.put(key, hashMap.get(key));
            }
        }
        return conValues;
    }

    // Builds a "key=? and ..." clause; the values are bound via createWhereClauseArgs
    private static String createWhereClause(HashMap<String, String> whereHashMap) {

        String whereClause = null;

        if (whereHashMap != null && whereHashMap.size() != 0) {

            StringBuffer whereClauseBuffer = new StringBuffer();

            for (String key : whereHashMap.keySet()) {

                BinaryLogger.logDebug(String.format("%s - %s", key, whereHashMap.get(key)));
                // Column names go into the SQL as given, so keys must be valid column names; only
                // values go through placeholders.
                whereClauseBuffer.append(String.format("%s=? and ", key));

            }
            // The same trim as in queryData: removing four characters drops "and " and leaves a
            // trailing space.
            whereClause = whereClauseBuffer.substring(0, whereClauseBuffer.length() - 4);
        }

        return whereClause;
    }

    // Values in the same key order as createWhereClause; null values are bound as the text "null"
    private static String[] createWhereClauseArgs(HashMap<String, String> whereHashMap) {

        String whereClauseArgs[] = null;

        if (whereHashMap != null && whereHashMap.size() != 0) {

            whereClauseArgs = new String[whereHashMap.size()];
            int n = 0;
            for (String key : whereHashMap.keySet()) {
                whereClauseArgs[n++] = String.valueOf(whereHashMap.get(key));
            }
        }

        return whereClauseArgs;
    }

    /**
     * Fills the clause buffer and the caller's array in a single pass. The array needs one slot
     * per key, and queryData sizes it to the map.
     */
    private static void createWhereClauseAndArgs(HashMap<String, String> whereHashMap,
            StringBuffer whereClauseBuffer, String whereClauseArgs[]) {

        if (whereHashMap != null && whereHashMap.size() != 0) {

            int n = 0;
            for (String key : whereHashMap.keySet()) {
                BinaryLogger.logDebug(String.format("%s - %s", key, whereHashMap.get(key)));
                whereClauseBuffer.append(String.format("%s=? and ", key));
                whereClauseArgs[n++] = String.valueOf(whereHashMap.get(key));
            }

        }
    }
}
