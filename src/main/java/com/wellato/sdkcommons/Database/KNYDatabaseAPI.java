/*
 * Front end for SQLite access that keeps one instance per database name and forwards work to a
 * backend helper. When the connection options are valid, construction opens an encrypted SQLCipher
 * helper, and any failure there surfaces as code 2006 with no fallback. When the options are not
 * valid, it uses the plain Android helper. Single-query calls reject null or blank SQL. The list
 * variants run their input in slices of up to 5000 by default, so the transaction flag applies to
 * each slice, not to the whole list. Instances are obtained only through initializeDatabase.
 */
package com.wellato.sdkcommons.Database;

import android.content.Context;

import com.wellato.sdkcommons.CommonUtility.KNYCommonConstants;
import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class KNYDatabaseAPI {

    /**
     * Keyed by database name and filled in initializeDatabase under the class lock. A later
     * request for the same name returns the first instance even if its context or properties
     * differ.
     */
    static HashMap<String, KNYDatabaseAPI> databaseAPIPool = new HashMap<>();
    private static final int DEFAULT_BATCHSIZE = 5000;
    private ISQLiteDatabaseHelper databaseConnection;
    /**
     * Set only after the encrypted helper is created; while it is false the constructor falls
     * through to the plain helper.
     */
    private boolean isCipherLoaded = false;

    private KNYDatabaseAPI(Context context, String dbName, HashMap<String, Object> properties)
            throws KNYDatabaseException {
        if (KNYDatabaseUtility.areConnectionOptionsValid(properties)) {
            try {
                // Probing by class name runs the encrypted path only when SQLCipher is on the
                // classpath; a missing class throws ClassNotFoundException, which is handled
                // below.
                if (Class.forName("net.sqlcipher.database.SQLiteOpenHelper") != null) {
                    databaseConnection = SQLiteCipherDatabaseHelper.setupDBWithEncryption(context, dbName,
                            String.valueOf(properties.get(KNYCommonConstants.DEVICE_DB_ENCRYPTION_KEY)));
                    isCipherLoaded = true;
                } else {
                    KNYLoggerUtility.getSharedInstance().logError("Failed to load the SQLCipher library.");
                    throw new KNYDatabaseException(2007, "SDKCommonsDomain",
                            "Failed to load the SQLCipher libraries");
                }
            } catch (KNYDatabaseException e) {
                KNYLoggerUtility.getSharedInstance().logError("Failed to initialize database.");
                throw new KNYDatabaseException(2006, "SDKCommonsDomain",
                        "Failed to open or create database", e);
            } catch (ClassNotFoundException | RuntimeException e) {
                KNYLoggerUtility.getSharedInstance().logError("Failed to initialize database.");
                throw new KNYDatabaseException(2006, "SDKCommonsDomain",
                        "Failed to open or create database", e);
            }
        }

        // Reached with isCipherLoaded false only when the connection options were not valid,
        // because every failure on the encrypted path throws.
        if (!isCipherLoaded) {
            this.databaseConnection = SQLiteAndroidDatabaseHelper.getDBInstance(context, dbName);
        }
    }

    public static KNYDatabaseAPI initializeDatabase(Context context, String dbName,
                                                    HashMap<String, Object> properties) throws KNYDatabaseException {
        // The class-level lock makes the lookup and the insert atomic, so concurrent callers with
        // the same name share one instance.
        synchronized (KNYDatabaseAPI.class) {
            KNYDatabaseAPI dbApi = databaseAPIPool.get(dbName);
            if (dbApi == null) {
                dbApi = new KNYDatabaseAPI(context, dbName, properties);
                databaseAPIPool.put(dbName, dbApi);
            }
            return dbApi;
        }
    }

    private static void closeConnection(String dbName) {
        if (databaseAPIPool.size() > 0) {
            // Nulling the connection before removal means any caller still holding this instance
            // can no longer reach the helper.
            databaseAPIPool.get(dbName).databaseConnection = null;
            databaseAPIPool.remove(dbName);
        }
    }

    public List<HashMap<String, Object>> executeSelectQuery(String query) throws KNYDatabaseException {

        // isNullOrEmptyString also rejects whitespace-only SQL, reported as code 2000.
        if (KNYCommonUtility.isNullOrEmptyString(query)) {
            KNYLoggerUtility.getSharedInstance().logError("Raw query sent is either null or empty.");
            throw new KNYDatabaseException(2000, "SDKCommonsDomain",
                    "Raw query sent is either null or empty.");
        }
        return databaseConnection.executeSelectQuery(query);
    }

    public List<HashMap<String, Object>> executeSelectPreparedStatement(KNYPreparedStatement knyPreparedStatement)
            throws KNYDatabaseException {
        // The statement's query and its string values array go straight to the helper, with no
        // blank check.
        return databaseConnection.executeSelectPreparedStatements(knyPreparedStatement.getQuery(),
                knyPreparedStatement.getStringValuesArray());

    }

    public void executeQuery(String query) throws KNYDatabaseException {
        if (KNYCommonUtility.isNullOrEmptyString(query)) {
            KNYLoggerUtility.getSharedInstance().logError("Raw query sent is either null or empty.");
            throw new KNYDatabaseException(2000, "SDKCommonsDomain",
                    "Raw query sent is either null or empty.");
        }
        // A single query is sent as a one-element list, without a transaction.
        databaseConnection.executeQueries(Collections.singletonList(query), false);
    }

    public void executeQueries(List<String> queries) throws KNYDatabaseException {
        executeQueries(queries, false, DEFAULT_BATCHSIZE);
    }

    public void executeQueriesAsTransaction(List<String> queries) throws KNYDatabaseException {
        // Unlike executeQueries, an empty list is rejected here, and the whole list goes to the
        // helper in one transactional call without slicing.
        if (queries == null || queries.size() <= 0) {
            KNYLoggerUtility.getSharedInstance().logError("Raw queries sent is either null or empty.");
            throw new KNYDatabaseException(2000, "SDKCommonsDomain",
                    "Raw queries sent is either null or empty.");
        }
        databaseConnection.executeQueries(queries, true);
    }

    public void executeQueries(List<String> queries, boolean isTransactional, int batchsize)
            throws KNYDatabaseException {
        int fromIndex = 0, toIndex = 0, total = queries.size(), batch;
        // Zero or negative batch sizes fall back to 5000.
        batchsize = batchsize < 1 ? DEFAULT_BATCHSIZE : batchsize;
        List<String> subQueries;

        while (fromIndex < total) {
            // Worked example: 12000 queries with a batch size of 5000 give the slices [0,5000),
            // [5000,10000) and [10000,12000); only the last slice takes the remainder.
            batch = (batchsize <= total - fromIndex) ? batchsize : total - fromIndex;
            toIndex = fromIndex + batch;

            try {
                // subList is a view of the caller's list, so that list must not be structurally
                // changed while the loop runs.
                subQueries = queries.subList(fromIndex, toIndex);
                databaseConnection.executeQueries(subQueries, isTransactional);
            } catch (KNYDatabaseException e) {
                // A failure in the third slice of the example above reads 3 of 3, with the total
                // computed as (12000 - 1) / 5000 + 1. Rethrowing stops the loop, so later slices
                // are not run.
                String message = String.format(Locale.getDefault(), "%d of %d batch encountered an error %s",
                        (fromIndex / batchsize) + 1, ((total - 1) / batchsize) + 1, e.toString());
                KNYLoggerUtility.getSharedInstance().logDebug(message);
                throw e;
            }

            // Only the last slice can be shorter, so adding batchsize moves fromIndex past total
            // and ends the loop after it.
            fromIndex += batchsize;
        }
    }

    public void executePreparedStatement(KNYPreparedStatement knyPreparedStatement) throws KNYDatabaseException {
        // A single prepared statement always runs with the transaction flag set, unlike
        // executeQuery.
        databaseConnection.executePreparedStatements(Collections.singletonList(knyPreparedStatement), true);
    }

    public void executePreparedStatements(ArrayList<KNYPreparedStatement> knyPreparedStatements)
            throws KNYDatabaseException {
        // Uses the default slice size of 5000, without transactions.
        executePreparedStatements(knyPreparedStatements, false, DEFAULT_BATCHSIZE);
    }

    public void executePreparedStatementsAsTransaction(ArrayList<KNYPreparedStatement> knyPreparedStatements)
            throws KNYDatabaseException {
        // Sends the whole list in one transactional call, with no slicing and no empty check.
        databaseConnection.executePreparedStatements(knyPreparedStatements, true);
    }

    public void executePreparedStatements(ArrayList<KNYPreparedStatement> knyPreparedStatements,
                                          boolean isTransactional, int batchsize) throws KNYDatabaseException {

        // Same slicing and error reporting as executeQueries, applied to prepared statements.
        int fromIndex = 0, toIndex = 0, total = knyPreparedStatements.size(), batch;
        batchsize = batchsize < 1 ? DEFAULT_BATCHSIZE : batchsize;
        List<KNYPreparedStatement> subPreparedStatements;

        while (fromIndex < total) {
            batch = (batchsize <= total - fromIndex) ? batchsize : total - fromIndex;
            toIndex = fromIndex + batch;

            try {
                subPreparedStatements = knyPreparedStatements.subList(fromIndex, toIndex);
                databaseConnection.executePreparedStatements(subPreparedStatements, isTransactional);
            } catch (KNYDatabaseException e) {
                String message = String.format(Locale.getDefault(), "%d of %d batch encountered an error %s",
                        (fromIndex / batchsize) + 1, ((total - 1) / batchsize) + 1, e.toString());
                KNYLoggerUtility.getSharedInstance().logDebug(message);
                throw e;
            }

            fromIndex += batchsize;
        }
    }
}
