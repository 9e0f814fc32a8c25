/*
 * Wraps the sync database for the sync code: every operation opens it through getDatabase, and
 * each KNYDatabaseException is turned into an OfflineObjectsException with the same code and
 * domain. Statement helpers build KNYPreparedStatements from lists of column maps in the form that
 * pair makes, and the execute methods run them, several in one transaction. setUpObjectService
 * creates an object service's tables and records its metadata, and getMetadataRows reads that
 * back. The record lookups read an object's Main, Original or History table.
 */
package sync.kony.com.syncv2library.Android.Database;

import android.content.Context;
import android.util.Pair;

import com.solvavo.android.KonyMain;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYCUDPreparedStatement;
import com.wellato.sdkcommons.Database.KNYDatabaseAPI;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.KNYSQLType;
import com.wellato.sdkcommons.Database.KNYSelectPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYCreatePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.DatabaseConstants;
import sync.kony.com.syncv2library.Android.Constants.SyncErrorCodes;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * The sync database (sync.db in the app's database folder), through KNYDatabaseAPI. Its errors
 * come out as OfflineObjectsExceptions with the database's code and domain.
 */
public final class KSSyncDatabaseHelper {
    /** The key column of the delta context table: an object's fully qualified name. */
    public static final String DELTA_CONTEXT_OBJECT_NAME = "objectName";

    private KSSyncDatabaseHelper() {
    }

    /** Opened under its full path, so that each app data folder has a database of its own. */
    public static KNYDatabaseAPI getDatabase() throws OfflineObjectsException {
        // Every helper below calls this, so initializeDatabase is called again on each use; no
        // handle is held here.
        Context context = KonyMain.getAppContext();
        try {
            return KNYDatabaseAPI.initializeDatabase(context, context.getDatabasePath(DatabaseConstants.SYNC_DATABASE_NAME).getAbsolutePath(), null);
        } catch (KNYDatabaseException e) {
            throw toOfflineObjectsException(e);
        }
    }

    public static OfflineObjectsException toOfflineObjectsException(KNYDatabaseException e) {
        // The original exception stays attached as the cause.
        return new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
    }

    /** A bracketed table name of DatabaseConstants without its brackets, for the statement builders. */
    public static String withoutBraces(String tableName) {
        // Drops the first and last characters: "[T]" gives "T". It does not check that they are
        // brackets, and a name shorter than two characters throws.
        return tableName.substring(1, tableName.length() - 1);
    }

    /** A column of a statement builder's list: the column and its value, then its data type. */
    public static LinkedHashMap<String, Object> pair(String column, Object value, ObjectAttributeDataType dataType) {
        // A LinkedHashMap keeps the column entry ahead of the dataType entry; with a plain HashMap
        // their order would be unspecified.
        LinkedHashMap<String, Object> pair = new LinkedHashMap<>(4);
        pair.put(column, value);
        pair.put("dataType", dataType);
        return pair;
    }

    public static KNYPreparedStatement insertOrReplace(String tableName, List<LinkedHashMap<String, Object>> values) throws OfflineObjectsException {
        try {
            // Each entry of values is one column in the form pair builds.
            return new KNYCreatePreparedStatementBuilder(tableName, true).addInsertValuesMap(values).build();
        } catch (KNYDatabaseException e) {
            throw toOfflineObjectsException(e);
        }
    }

    /** Deletes the rows with the given column values; all rows for null. */
    public static KNYPreparedStatement delete(String tableName, List<LinkedHashMap<String, Object>> whereCondition) throws OfflineObjectsException {
        // An empty list is refused while null is allowed, so an empty condition never becomes a
        // delete of every row; only an explicit null clears the table.
        if (whereCondition != null && whereCondition.isEmpty()) {
            throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_INVALID_OPTIONS, "OfflineObjectsError", "No condition for the delete from " + tableName);
        }
        try {
            return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                    .addWhereConditionMap(whereCondition).build();
        } catch (KNYDatabaseException e) {
            throw toOfflineObjectsException(e);
        }
    }

    public static void executePreparedStatementsAsTransaction(ArrayList<KNYPreparedStatement> statements) throws OfflineObjectsException {
        try {
            // The list is handed over whole, so callers gather every statement of one change
            // before calling.
            getDatabase().executePreparedStatementsAsTransaction(statements);
        } catch (KNYDatabaseException e) {
            throw toOfflineObjectsException(e);
        }
    }

    public static List<HashMap<String, Object>> executeSelect(KNYPreparedStatement statement) throws OfflineObjectsException {
        try {
            return getDatabase().executeSelectPreparedStatement(statement);
        } catch (KNYDatabaseException e) {
            throw toOfflineObjectsException(e);
        }
    }

    /**
     * The rows of an object's table whose columns equal the given values (all rows for null). A
     * null value matches no row.
     */
    public static List<HashMap<String, Object>> getRecordsInTableByWhereCondition(TableType tableType, Map<String, Object> whereCondition, ObjectMetadata metadata) throws OfflineObjectsException {
        // Any null in the condition ends the lookup with a fresh empty list before the database is
        // opened; for example, {id: null} gives [].
        if (whereCondition != null && whereCondition.containsValue(null)) {
            return new ArrayList<>();
        }
        try {
            // The table name comes from the object's qualified name and the table type, and the
            // condition map is turned into the builder's ordered column list with the metadata.
            return executeSelect(KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(
                    CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), tableType), KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                    .addWhereConditionMap(whereCondition == null ? null : CommonUtils.convertToOrderedKeyValuePairs(whereCondition, metadata)).build());
        } catch (KNYDatabaseException e) {
            throw toOfflineObjectsException(e);
        }
    }

    /** The record of the table with the given primary key values; null when one is missing or no row has them. */
    public static HashMap<String, Object> getRecordByPrimaryKey(Map<String, Object> primaryKeyValues, ObjectMetadata metadata, TableType tableType) throws OfflineObjectsException {
        HashMap<String, Object> primaryKey = new HashMap<>();
        // Only the key fields are copied, so extra fields in primaryKeyValues do not narrow the
        // lookup; with keys [id, code], {id: 5} returns null without a query.
        for (String name : metadata.getPrimaryKey().getPrimaryKeyNamesList()) {
            if (primaryKeyValues == null || primaryKeyValues.get(name) == null) {
                return null;
            }
            primaryKey.put(name, primaryKeyValues.get(name));
        }
        List<HashMap<String, Object>> records = getRecordsInTableByWhereCondition(tableType, primaryKey, metadata);
        // Main and Original are created with a primary key, so they give one row at most; a
        // History table can give several, and only the first is returned.
        return records.isEmpty() ? null : records.get(0);
    }

    /** whereClause is a condition without WHERE, its values written in it. */
    public static int getNumberOfRecordsInTableByWhereClause(String tableName, String whereClause) throws OfflineObjectsException {
        try {
            // The table name is wrapped in the name start and end characters, and whereClause is
            // appended as it stands with no binding, so its values must already be written and
            // quoted in it. The first row's count column is cast to Integer.
            return (Integer) getDatabase().executeSelectQuery("SELECT COUNT(*) AS " + DatabaseConstants.RECORD_COUNT + " FROM " + DatabaseConstants.TABLE_NAME_START_CHARACTER
                    + tableName + DatabaseConstants.TABLE_NAME_END_CHARACTER + " WHERE " + whereClause).get(0).get(DatabaseConstants.RECORD_COUNT);
        } catch (KNYDatabaseException e) {
            throw toOfflineObjectsException(e);
        }
    }

    /** The metadata JSON kept for the object service (all kept, for an empty name), with its service's name. */
    public static List<HashMap<String, Object>> getMetadataRows(String objectServiceName) throws OfflineObjectsException {
        try {
            KNYDatabaseAPI database = getDatabase();
            // The metadata table's create query runs on every call, ahead of both selects.
            database.executeQuery(DatabaseConstants.METADATA_TABLE_CREATE_QUERY);
            if (CommonUtils.isNullOrEmptyString(objectServiceName)) {
                return database.executeSelectQuery("SELECT " + DatabaseConstants.METADATA_TABLE_OBJECT_SERVICE_NAME + ", "
                        + DatabaseConstants.METADATA_TABLE_METADATA_JSON + " FROM " + DatabaseConstants.METADATA_TABLE_NAME);
            }
            // The query template is completed with a ? bound to the service name; the service name
            // is then put into each row, so both branches give rows with the same name column.
            List<HashMap<String, Object>> rows = database.executeSelectPreparedStatement(new KNYSelectPreparedStatement(
                    DatabaseConstants.METADATA_TABLE_SELECT_METADATA_JSON_AND_DELTACONTEXT_QUERY_TEMPLATE + "?", new String[]{objectServiceName}));
            for (HashMap<String, Object> row : rows) {
                row.put(DatabaseConstants.METADATA_TABLE_OBJECT_SERVICE_NAME, objectServiceName);
            }
            return rows;
        } catch (KNYDatabaseException e) {
            throw toOfflineObjectsException(e);
        }
    }

    /** Creates the tables of the service's objects and of the sync, and keeps the service's metadata JSON. */
    public static void setUpObjectService(String objectServiceName, String metadataJSON, Collection<ObjectMetadata> objects) throws OfflineObjectsException {
        ArrayList<String> queries = new ArrayList<>();
        for (ObjectMetadata metadata : objects) {
            StringBuilder columns = new StringBuilder();
            // Each column is written as [name] type, with NUMERIC stored as REAL and any other
            // type by its enum's string form; fields id and price (NUMERIC) give "[id] ...,
            // [price] REAL".
            for (Map.Entry<String, ObjectAttributeDataType> column : CommonUtils.getColumns(metadata, false).entrySet()) {
                columns.append(columns.length() == 0 ? "" : ", ").append('[').append(column.getKey()).append("] ")
                        .append(column.getValue() == ObjectAttributeDataType.NUMERIC ? "REAL" : column.getValue());
            }
            // The clause also closes the column list: keys id and code give ", PRIMARY KEY ([id],
            // [code]))".
            String primaryKey = ", PRIMARY KEY ([" + String.join("], [", metadata.getPrimaryKey().getPrimaryKeyNamesList()) + "]))";
            String name = metadata.getFullyQualifiedName();
            queries.add(DatabaseConstants.SQL_CREATE + "[" + name + "] (" + columns + DatabaseConstants.ATTRIBUTE_FRAGMENT_FOR_MAIN_TABLE + primaryKey);
            queries.add(DatabaseConstants.SQL_CREATE + "[" + CommonUtils.getSQLTableName(name, TableType.Original) + "] (" + columns
                    + DatabaseConstants.ATTRIBUTE_FRAGMENT_FOR_ORIGINAL_TABLE + primaryKey);
            // History gets no primary key clause, so a record can have one History row per local
            // change.
            queries.add(DatabaseConstants.SQL_CREATE + "[" + CommonUtils.getSQLTableName(name, TableType.History) + "] (" + columns
                    + DatabaseConstants.ATTRIBUTE_FRAGMENT_FOR_HISTORY_TABLE + ")");
        }
        queries.add(DatabaseConstants.SQL_CREATE + DatabaseConstants.SQL_TABLE_KONY_SYNC_BLOB_MANAGER + " (" + DatabaseConstants.BLOBMANAGER_PRIMARY_KEY_ID
                + " TEXT PRIMARY KEY, " + DatabaseConstants.BLOBMANAGER_STATE + " TEXT, " + DatabaseConstants.BLOBMANAGER_FILE_PATH + " TEXT, "
                + DatabaseConstants.BLOBMANAGER_MARK_FOR_DELETION + " INTEGER)");
        queries.add(DatabaseConstants.SQL_CREATE + DatabaseConstants.SQL_TABLE_KONY_SYNC_OBJECT_DELTA_CONTEXT + " (" + DELTA_CONTEXT_OBJECT_NAME
                + " TEXT PRIMARY KEY, " + DatabaseConstants.METADATA_TABLE_DELTA_CONTEXT + " TEXT)");
        ArrayList<Pair<KNYSQLType, Object>> values = new ArrayList<>();
        // Four text values, bound in this order to the insert template's four placeholders once
        // its '%s' marks become ?.
        for (String value : Arrays.asList(objectServiceName, metadataJSON, "", "1")) {
            values.add(new Pair<>(KNYSQLType.SQLTEXT, value));
        }
        try {
            // The tables are created in one transaction, and the metadata row is written in a
            // second one after them.
            getDatabase().executeQueriesAsTransaction(queries);
            getDatabase().executePreparedStatementsAsTransaction(new ArrayList<>(Collections.singletonList(
                    new KNYCUDPreparedStatement(DatabaseConstants.METADATA_TABLE_INSERT_QUERY.replace("'%s'", "?"), values))));
        } catch (KNYDatabaseException e) {
            throw toOfflineObjectsException(e);
        }
    }
}
