/*
 * Thin helpers over the Android SQLite API for the event store. Events are inserted as single
 * JSON-string rows, read back through a query that may have a row limit, and counted. Insert and
 * query take an already-open database, while the count opens and closes its own through
 * DatabaseHandler.
 */
package com.wellato.cms.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONObject;

class SQLiteUtil {

    private static String TAG = SQLiteUtil.class.getSimpleName();

    /**
     * Each Hashtable becomes one row. The result is the row id of the last insert only, e.g. 43
     * for three records whose ids are 41, 42 and 43. It is -1 when the vector is empty or when the
     * last insert fails.
     */
    public static long executeInsert(SQLiteDatabase db, String tableName, Vector<Hashtable> record) throws SQLException{
        long res = -1;
        if(db == null)
            throw new SQLException("DataBase Object is NULL.");

        for (int i = 0;i < record.size(); i++) {
            res = db.insert(tableName, null,
                    getContentValuesFromHashTable(record.get(i)));
        }
        return res;
    }

    public static Cursor fetchDataQuery(SQLiteDatabase db, String tableName,
                                        String[] retColumns, String whereClause, String[] whereClauseArgs, String groupBy,
                                        String having, String orderBy, int maxRows) throws SQLException{

        Cursor cursor = null;
        if(db == null)
            throw new SQLException("DataBase Object is NULL");

        // A zero or negative maxRows means no LIMIT, while 50 becomes the LIMIT string "50". The
        // caller owns the returned cursor and must close it.
        if (maxRows <= 0) {
                cursor = db.query(tableName, retColumns, whereClause,whereClauseArgs, groupBy, having, orderBy,null);
        } else {
                cursor = db.query(tableName, retColumns, whereClause, whereClauseArgs, groupBy, having, orderBy, String.valueOf(maxRows));
        }
        return cursor;
    }

    /**
     * Opens a fresh handler and database for each call. It returns 0 when any exception occurs,
     * because res is left at its initial value. The finally block closes the database before the
     * handler.
     */
    public static long getRecordInCMSTable(final String databaseName, final String tableName) {

        long res = 0;

        SQLiteDatabase m_db = null;
        DatabaseHandler m_dbHandler = null;
        try {
            m_dbHandler = new DatabaseHandler(KonyCMSClient.getContext(), databaseName);
            m_db = m_dbHandler.getReadableDatabase();
            res = DatabaseUtils.queryNumEntries(m_db, tableName);

        } catch (SQLException se) {
            KonyLogger.getSharedInstance().logException("Exception in fetching records from DB: ",se);
        } catch (Exception e) {
            KonyLogger.getSharedInstance().logException("Exception in fetching records from DB: ",e);
        } finally {
            if (m_db != null)
                m_db.close();
            if (m_dbHandler != null)
                m_dbHandler.close();
        }

        return res;
    }

    /**
     * The whole table is serialized into the EVENT_JSON column only, so every other column takes
     * its default value.
     */
    private static ContentValues getContentValuesFromHashTable(Hashtable m_table) {
        JSONObject jsonObj = new JSONObject(m_table);
        ContentValues cv = new ContentValues();
        cv.put(KonyCMSConstants.EVENT_JSON,String.valueOf(jsonObj));
        return cv;
    }
}
