package com.wellato.sdkcommons.Database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Pair;

import com.wellato.sdkcommons.CommonUtility.KNYCommonConstants;
import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.Utils.PerformanceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * SQLite database helper class for Android platform. Use this class
 * to perform any database operation.
 */
public class SQLiteAndroidDatabaseHelper extends SQLiteOpenHelper implements ISQLiteDatabaseHelper {

    /**
     * Database version
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Statement cache size constrain
     */
    private static final int MAX_SQL_CACHE_SIZE = 100;

    /**
     * Private constructor. Use getDBInstance to create an instance.
     *
     * @param context Context
     * @param databaseName Database name
     */
    private SQLiteAndroidDatabaseHelper(Context context, String databaseName) {
        // No cursor factory is passed. A null or empty name gives an in-memory database that lives
        // only as long as this connection.
        super(context, databaseName, null, DATABASE_VERSION);
    }

    /**
     * This method tries to create database connection based on given databaseName.
     * If database already exists, then it uses and if not then, it creates one with
     * the given name and opens a connection. Thereafter it initializes the OS LRU
     * Cache to cache the statements on initial DB call.
     *
     * @param context Context
     * @param databaseName The database name
     * @return Returns the platform specific implementation of ISQLiteDatabaseHelper interface to perform a DB operation.
     * @throws KNYDatabaseException
     */
    public static ISQLiteDatabaseHelper getDBInstance(Context context, String databaseName) throws KNYDatabaseException {
        // Creation is serialized on the class. Every call still builds and returns a new helper
        // object.
        synchronized (SQLiteAndroidDatabaseHelper.class) {
            return createDBConnection(context, databaseName);
        }
    }

    /**
     * Android related concrete implementation for creating Database connection.
     *
     * @param context The Android application context
     * @param databaseName The database name
     * @return The ISQLiteDatabaseHelper object for Android
     * @throws KNYDatabaseException Thrown if there are any problems related to the SQLite database
     */
    private static ISQLiteDatabaseHelper createDBConnection(Context context, String databaseName)
            throws KNYDatabaseException {
        KNYLoggerUtility.getSharedInstance().logDebug("Instantiating SQLiteAndroidDatabaseHelper...");

        // Create or open the database file if the database name is not null or empty
        if (KNYCommonUtility.isNullOrEmptyString(databaseName)) {
            KNYLoggerUtility.getSharedInstance().logDebug("DB is created in memory.");
        } else {
            KNYLoggerUtility.getSharedInstance().logDebug("DBPath: " + context.getDatabasePath(databaseName)
                    .getAbsolutePath());
        }

        // getWritableDatabase opens or creates the file here, so open failures surface when the
        // instance is created rather than on first use.
        SQLiteAndroidDatabaseHelper sqliteDbHelper = new SQLiteAndroidDatabaseHelper(context, databaseName);

        //Call the helper get method to open connection
        SQLiteDatabase database = sqliteDbHelper.getWritableDatabase();

        // Set the cache size
        database.setMaxSqlCacheSize(MAX_SQL_CACHE_SIZE);
        // The statement cache size applies to this connection, so repeated identical SQL reuses
        // compiled statements up to 100 entries.
        KNYLoggerUtility.getSharedInstance().logDebug("Enabling cached statements with size: " + MAX_SQL_CACHE_SIZE);

        return sqliteDbHelper;
    }

    /**
     * The schema is left to the callers, who create tables through executeQueries. A new file is
     * simply stamped with DATABASE_VERSION.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * This runs only when DATABASE_VERSION is raised above the stored version. It then leaves the
     * existing schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Create/Update or Delete the records for a given raw query, one by one.
     * When enableRollbackOnError is set and a SQL query fails, the whole multi statement transaction is rolled back.
     *
     * @param statements A List<String> query syntax with or without arguments
     * @param enableRollbackOnError Whether a failing query rolls back the transaction or is only logged
     * @throws KNYDatabaseException Thrown if there are any problems related to the SQLite database
     */
    @Override
    public void executeQueries(List<String> statements, boolean enableRollbackOnError) throws KNYDatabaseException {
        // Wrap all queries into a transaction
        final SQLiteDatabase sqliteDatabase = this.getWritableDatabase();

        try {
            KNYLoggerUtility.getSharedInstance().logDebug("Executing queries:" + statements);

            long startTime = System.currentTimeMillis();

            // The default transaction is an exclusive transaction
            sqliteDatabase.beginTransaction();

            String statementString;
            // The count is read once, so the list must not change size while the queries run.
            for (int i = 0, count = statements.size(); i < count; i++) {
                statementString = statements.get(i);
                try {
                    sqliteDatabase.execSQL(statementString);
                } catch (SQLiteException sqle) {
                    // Only SQLiteException is handled per the flag. Any other runtime exception
                    // also leaves the transaction unmarked and rolls it back.
                    if (enableRollbackOnError) {
                        KNYLoggerUtility.getSharedInstance().logDebug("Failed to executeQuery in executeQueries " + sqle.getMessage());
                        throw new KNYDatabaseException(2003,
                                "SDKCommonsDomain",
                                String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled",
                                        sqle.getMessage()), sqle);
                    } else {
                        KNYLoggerUtility.getSharedInstance().logWarning(
                                String.format("%s: %s", "An error occurred while executing a SQL transaction with no rollback on error enabled",
                                2002) + " " + sqle.toString());
                    }
                }
            }

            // Transaction committed!
            sqliteDatabase.setTransactionSuccessful();

            String performanceTag = "KSDbPerf executeQueries";
            KNYLoggerUtility.getSharedInstance().logPerformance(performanceTag + " " +
                    PerformanceUtils.getElapsedTimeSince(startTime));
        } finally {
            //Make sure the transaction is ended!
            if (sqliteDatabase != null) {
                // endTransaction commits only if setTransactionSuccessful was reached. Otherwise
                // it rolls back.
                sqliteDatabase.endTransaction();
            }
        }
    }

    /**
     * Create/Update or Delete the records for a given Prepared Statements, one by one.
     * When enableRollbackOnError is set and a prepared statement fails, the whole multi statement transaction is rolled back.
     *
     * @param statements A List<KNYPreparedStatement> each KNYPreparedStatement has a KNYCUDPreparedStatement for Insert, Update or Delete operation
     * @param enableRollbackOnError Whether a failing statement rolls back the transaction or is only logged
     * @throws KNYDatabaseException
     */
    @Override
    public void executePreparedStatements(List<KNYPreparedStatement> statements, boolean enableRollbackOnError) throws KNYDatabaseException {
        final SQLiteDatabase sqliteDatabase = this.getWritableDatabase();

        long startTime = System.currentTimeMillis();

        // The default transaction is an exclusive transaction
        sqliteDatabase.beginTransaction();

        try {
            // With a null list the transaction is begun but never marked successful. It ends empty
            // and the method returns without an exception.
            if (statements != null)
            {
                KNYCUDPreparedStatement cudPreparedStatement;
                KNYPreparedStatement statement;
                for (int i = 0, statementsCount = statements.size(); i < statementsCount; i++) {
                    statement = statements.get(i);
                    if (statement != null) {
                        SQLiteStatement sqLiteStatement = null;
                        try {
                            String preparedStatementQuery = statement.getQuery();
                            // A statement that is not a KNYCUDPreparedStatement throws
                            // ClassCastException here. It is handled like any other statement
                            // failure.
                            cudPreparedStatement = (KNYCUDPreparedStatement) statement;
                            ArrayList<Pair<KNYSQLType, Object>> valuesWithType = cudPreparedStatement.getValuesWithType();

                            //Compile the SQL query and execute the prepared statement
                            sqLiteStatement = sqliteDatabase.compileStatement(preparedStatementQuery);
                            KNYLoggerUtility.getSharedInstance().logDebug("Executing prepared statement: " + sqLiteStatement.toString());

                            // execute runs only inside this check, so a statement whose value list
                            // is null is compiled but never executed.
                            if (valuesWithType != null) {
                                Pair<KNYSQLType, Object> pair;
                                KNYSQLType knySQLType;
                                // SQLite bind indexes are 1-based, hence j starts at 1 and reads
                                // element j - 1.
                                for (int j = 1; j <= valuesWithType.size(); j++) {
                                    pair = valuesWithType.get(j - 1);
                                    // Binding stops at the first missing value
                                    if (pair == null) {
                                        break;
                                    }
                                    knySQLType = pair.first;
                                    // A null KNYSQLType throws NullPointerException at this
                                    // switch, which the catch below handles.
                                    switch (knySQLType) {
                                        case SQLTEXT:
                                            // String.valueOf turns a null value into the
                                            // four-character text "null", not SQL NULL. Use a type
                                            // that reaches the default branch to store NULL.
                                            sqLiteStatement.bindString(j, String.valueOf(pair.second));
                                            break;

                                        case SQLINT:
                                            // Long.valueOf parses the text form of the value, so
                                            // "1.5" throws NumberFormatException. That exception
                                            // is caught below and obeys enableRollbackOnError.
                                            sqLiteStatement.bindLong(j, Long.valueOf(String.valueOf(pair.second)));
                                            break;

                                        case SQLREAL:
                                            sqLiteStatement.bindDouble(j, Double.valueOf(String.valueOf(pair.second)));
                                            break;

                                        case SQLBLOB:
                                            sqLiteStatement.bindBlob(j, pair.second instanceof byte[] ? (byte[]) pair.second : String.valueOf(pair.second).getBytes());
                                            break;

                                        default:
                                            // Any other type binds SQL NULL, whatever the value
                                            // is.
                                            sqLiteStatement.bindNull(j);
                                            KNYLoggerUtility.getSharedInstance().logDebug("KNYSQLType: " + knySQLType.toString());
                                            break;

                                    }
                                }
                                sqLiteStatement.execute();
                            }
                        } catch (Exception e) {
                            // Throwing before setTransactionSuccessful makes endTransaction roll
                            // back every earlier statement. Without the flag, the failed statement
                            // is skipped and the rest are committed.
                            if (enableRollbackOnError) {
                                KNYLoggerUtility.getSharedInstance().logDebug("Failed to execute prepared statement. Error: " + e.getMessage());
                                throw new KNYDatabaseException(2003,
                                        "SDKCommonsDomain",
                                        String.format("%s: %s", "An error occurred while executing a SQL transaction with rollback on error enabled",
                                                e.getMessage()), e);
                            } else {
                                KNYLoggerUtility.getSharedInstance().logWarning(
                                        String.format("%s: %s", "An error occurred while executing a SQL transaction with no rollback on error enabled",
                                                2002) + " " + e.toString());
                            }
                        } finally {
                            if (sqLiteStatement != null) {
                                sqLiteStatement.close();
                            }
                        }
                    }
                }
                // Transaction committed!
                sqliteDatabase.setTransactionSuccessful();
                String performanceTag = "KSDbPerf executePreparedStatements";
                KNYLoggerUtility.getSharedInstance().logPerformance(performanceTag + " " +
                        PerformanceUtils.getElapsedTimeSince(startTime));
            }
        } finally {
            //Make sure the transaction is ended!
            sqliteDatabase.endTransaction();

        }
    }

    /**
     * Reads the records that matches the given query statement.
     *
     * @param sqlQuery The SQLQuery string to be executed
     * @throws KNYDatabaseException Thrown if there are any problems related to the SQLite database.
     */
    @Override
    public List<HashMap<String, Object>> executeSelectQuery(String sqlQuery) throws KNYDatabaseException {
        //Call common helper method without any arguments
        return executeRawQuery(this, sqlQuery);
    }

    /**
     * Reads the records using prepared statements that matches the given query statement.
     *
     * @param sqlQuery The SQLQuery string to be executed
     * @param rowData An array of String objects that holds any arguments for the executing SQL query
     * @throws KNYDatabaseException Thrown if there are any problems related to the SQLite database.
     */
    @Override
    public List<HashMap<String, Object>> executeSelectPreparedStatements(String sqlQuery, String... rowData) throws KNYDatabaseException {
        //Call common helper method with query arguments
        return executeRawQuery(this, sqlQuery, rowData);
    }

    //region Common Helper Methods

    /**
     * Executes a select SQL query and fetches the data records.
     *
     * @param databaseHelper SQLiteAndroidDatabaseHelper object
     * @param sqlSelectQuery SQL statement. For e.g., "select * from emp where name =? and surname=?"
     * @param rowData The arguments that should replace the question marks
     * @return A list of records collected from the select statement
     * @throws KNYDatabaseException Thrown if there are any problems related to the SQLite database
     */
    private static List<HashMap<String, Object>> executeRawQuery(SQLiteAndroidDatabaseHelper databaseHelper, String sqlSelectQuery, String... rowData) throws KNYDatabaseException {
        Cursor sqliteCursor = null;
        // The default capacity is only an initial one. The list grows with the number of rows.
        List<HashMap<String, Object>> resultList = new ArrayList<HashMap<String, Object>>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY);
        try {
            //Log the query to be executed
            KNYLoggerUtility.getSharedInstance().logDebug("Executing raw select query: " + sqlSelectQuery +
                    ", with arguments: " + (rowData != null ? Arrays.toString(rowData) : ""));

            //Open a readable database
            SQLiteDatabase database = databaseHelper.getReadableDatabase();

            //Execute the query and get the cursor
            sqliteCursor = database.rawQuery(sqlSelectQuery, rowData);

            int columnType;
            int iCol;
            HashMap<String, Object> rowFields;
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
            // skipped and an empty list is returned.
            sqliteCursor.moveToFirst();
            while (!sqliteCursor.isAfterLast()) {
                rowFields = new HashMap<String, Object>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY);

                //Get the selected fields from the cursor
                for (String columnName : sqliteCursor.getColumnNames()) {
                    //Get the column index & type
                    iCol = sqliteCursor.getColumnIndex(columnName);
                    columnType = sqliteCursor.getType(iCol);

                    //For each of the column, determine the column type and add it to the hash map
                    switch (columnType) {
                        case Cursor.FIELD_TYPE_BLOB:
                            // A BLOB column is returned as a String, not as byte[].
                            rowFields.put(columnName, new String(sqliteCursor.getBlob(iCol)));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            rowFields.put(columnName, sqliteCursor.getDouble(iCol));
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            // An Integer, or a Long for a value outside int range.
                            long value = sqliteCursor.getLong(iCol);
                            rowFields.put(columnName, value == (int) value ? (Object) (int) value : value);
                            break;
                        case Cursor.FIELD_TYPE_STRING:
                        default:
                            // FIELD_TYPE_NULL falls through here. getString returns null for it,
                            // so the key is present with a null value.
                            rowFields.put(columnName, sqliteCursor.getString(iCol));
                            break;
                    }
                }

                //Add the selected row into the result list
                resultList.add(rowFields);

                //Move to the next record
                sqliteCursor.moveToNext();
            }

            //Close the cursor
            sqliteCursor.close();
        } catch (SQLiteException sqle) {
            //Throw an exception on SQL
            KNYLoggerUtility.getSharedInstance().logDebug("Failed to executeRawQuery. Error: " + sqle.getMessage());
            // Only SQLiteException is wrapped. Other runtime exceptions from the query reach the
            // caller unchanged.
            throw new KNYDatabaseException(2001, "SDKCommonsDomain",
                    String.format("%s: %s", "An error occurred while executing select query", sqle.getMessage()), sqle);
        } finally {
            //Close the cursor at the end always
            if (sqliteCursor != null) {
                sqliteCursor.close();
            }
        }

        return resultList;
    }

    /**
     * Check if the table is found or not.
     *
     * @param tableName The database table name to be searched
     * @return TRUE, if the table is found; else, FALSE.
     * @throws KNYDatabaseException Thrown if there are any problems related to the SQLite database
     */
    @Override
    public boolean isTableFound(String tableName) throws KNYDatabaseException {
        Cursor cursor = null;
        try {
            //Execute the query with the table name bound as an argument
            cursor = getReadableDatabase().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                    new String[]{String.valueOf(tableName)});

            //The table exists if the query returns any row
            if (cursor != null) {
                // Binding the name as an argument keeps it out of the SQL text. Any returned row
                // means sqlite_master has an entry for that table.
                return cursor.getCount() > 0;
            }
        } catch (SQLiteException sqle) {
            //Throw an exception on SQL
            KNYLoggerUtility.getSharedInstance().logError("Cannot find " + tableName + " table::" + sqle.getMessage());
            throw new KNYDatabaseException(2000, "SDKCommonsDomain",
                    "Cannot find " + tableName + " table::", sqle);
        } finally {
            //Close the cursor
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    //endregion
}
