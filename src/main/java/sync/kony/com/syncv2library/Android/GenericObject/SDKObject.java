/*
 * Gives one object of an object service its offline operations. The constructor loads its
 * metadata, and each public method first brings the caller's options into the fields' types
 * (typedOptions, typedRecord). It then either hands them to the create, update or delete ORM
 * manager, or builds prepared statements for the sync database through KSSyncDatabaseHelper.
 * Rollback and upload marking read the History and Original tables and run all their writes as one
 * statement list. The binary methods go from a Main record's blob reference to the blob manager
 * row, and getBinary downloads the data, then records the file and its state there.
 */
package sync.kony.com.syncv2library.Android.GenericObject;

import com.solvavo.android.KonyMain;
import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYReadPreparedStatementBuilder;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpMethod;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.DatabaseConstants;
import sync.kony.com.syncv2library.Android.Constants.KSPublicConstants;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.SyncErrorCodes;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.MetadataParser.KSMetadataParser;
import sync.kony.com.syncv2library.Android.ORMManager.KSCreateORMManager;
import sync.kony.com.syncv2library.Android.ORMManager.KSDeleteORMManager;
import sync.kony.com.syncv2library.Android.ORMManager.KSUpdateORMManager;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Sync.KSObjectServiceClient;
import sync.kony.com.syncv2library.Android.Sync.KSSyncSession;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * An object of an object service, kept offline in the sync database: its records' create, read,
 * update and delete (through the ORM managers), rollback of local changes, deferral from upload,
 * its sync and its binary fields. Values given are taken in their fields' types (2311).
 */
public class SDKObject {
    private final String name;
    private final ObjectMetadata metadata;

    /**
     * The object of the service (of any service kept, for an empty name); its metadata is fetched
     * from the service when it is not kept and downloadMetadata is set. The namespace (may be
     * empty) prefixes the object's table names.
     */
    public SDKObject(String objectServiceName, String objectName, String namespace, boolean downloadMetadata) throws OfflineObjectsException {
        name = objectName;
        metadata = KSMetadataParser.getObjectMetadata(objectServiceName, objectName, namespace, downloadMetadata);
    }

    /** The object by its name, in the metadata kept. */
    public SDKObject(String objectName) throws OfflineObjectsException {
        this("", objectName, "", false);
    }

    public ObjectMetadata getMetadata() {
        return metadata;
    }

    public String getName() {
        return name;
    }

    public void startSync(Map<String, Object> options, ICompletionHandler completionHandler, SyncProgressCallback syncProgressCallback) {
        // The options are copied so the session never shares the caller's map; options must not be
        // null, since the copy needs a map.
        KSSyncSession.start(metadata, new HashMap<>(options), completionHandler, syncProgressCallback);
    }

    public boolean cancelSync() throws OfflineObjectsException {
        return KSSyncSession.cancel(metadata);
    }

    /** The options with the primaryKeys and whereCondition values in their fields' types. */
    private HashMap<String, Object> typedOptions(Map<String, Object> options) throws OfflineObjectsException {
        // The copy leaves the caller's map untouched; null options become an empty map, so the
        // lookups below find no conditions.
        HashMap<String, Object> typed = options == null ? new HashMap<>() : new HashMap<>(options);
        for (String key : Arrays.asList(KSPublicConstants.PRIMARY_KEYS, KSPublicConstants.CRUD_OPTION_WHERE_CONDITION)) {
            // Only map values are converted; any other value under these keys passes through as
            // given, and other keys are never converted.
            if (typed.get(key) instanceof Map) {
                typed.put(key, CommonUtils.convertToAttributeTypes((Map<?, ?>) typed.get(key), metadata));
            }
        }
        return typed;
    }

    private SDKObjectRecord typedRecord(SDKObjectRecord record) throws OfflineObjectsException {
        // The copy holds the converted data and the same action, and belongs to this object; the
        // caller's record is left as it was.
        SDKObjectRecord typed = new SDKObjectRecord(CommonUtils.convertToAttributeTypes(record.getData(), metadata), this);
        typed.setAction(record.getAction());
        return typed;
    }

    /** Gives the created record's primary key values. */
    @SuppressWarnings("unchecked")
    public HashMap<String, Object> createRecordsInDatabase(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        // The ORM manager gets the typed copies, and its result is cast to the key map; the
        // caller's record and options stay unchanged.
        return (HashMap<String, Object>) KSCreateORMManager.getInstance().perform(typedRecord(record), typedOptions(options));
    }

    public int updateRecordsInDatabase(SDKObjectRecord record, Map<String, Object> options) throws OfflineObjectsException {
        return (Integer) KSUpdateORMManager.getInstance().perform(typedRecord(record), typedOptions(options));
    }

    public boolean deleteRecordsInDatabase(Map<String, Object> options) throws OfflineObjectsException {
        // Delete takes no field values: the empty record only carries the delete action, and the
        // options decide which rows go.
        SDKObjectRecord record = new SDKObjectRecord(new HashMap<>(), this);
        record.setAction(SDKObjectRecordAction.delete);
        return (Boolean) KSDeleteORMManager.getInstance().perform(record, typedOptions(options));
    }

    /** Each name must be a field that is not binary (2310). */
    private void checkColumns(Collection<?> names) throws OfflineObjectsException {
        for (Object column : names) {
            // String.valueOf turns a null name into "null", which is then looked up like any other
            // name.
            ObjectAttribute attribute = metadata.getAttributes().get(String.valueOf(column));
            if (attribute == null || attribute.getDataType() == ObjectAttributeDataType.BLOB) {
                throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_INVALID_ATTRIBUTE, "OfflineObjectsError", "Invalid attribute " + column + " for object " + name);
            }
        }
    }

    /**
     * The records (fields by name) that one of primaryKeys, whereCondition (maps of field values),
     * likeCondition (field patterns) or whereConditionAsAString selects (2313 for more than one),
     * with projectionColumns, distinct and orderByMap ([{field: "ASC"}, ...] or {field: "DESC"}).
     */
    public List readRecordsFromDatabaseWithOptions(Map<String, Object> options) throws OfflineObjectsException {
        HashMap<String, Object> typed = typedOptions(options);
        // Counts the given selection options: primaryKeys with likeCondition gives 2 and throws,
        // while none at all gives 0 and no condition is added.
        int conditions = 0;
        for (String key : Arrays.asList(KSPublicConstants.PRIMARY_KEYS, KSPublicConstants.CRUD_OPTION_WHERE_CONDITION,
                KSPublicConstants.CRUD_OPTION_LIKE_CONDITION, KSPublicConstants.CRUD_OPTION_WHERE_CONDITION_AS_A_STRING)) {
            conditions += typed.get(key) == null ? 0 : 1;
        }
        if (conditions > 1) {
            throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_MUTUALLY_EXCLUSIVE_OPTIONS_USED, "OfflineObjectsError",
                    "Only one of primaryKeys, whereCondition, likeCondition and whereConditionAsAString may be given");
        }
        List<String> projection = new ArrayList<>();
        if (typed.get(KSPublicConstants.CRUD_OPTION_PROJECTION_COLUMNS) instanceof List) {
            for (Object column : (List<?>) typed.get(KSPublicConstants.CRUD_OPTION_PROJECTION_COLUMNS)) {
                projection.add(String.valueOf(column));
            }
        } else {
            // Without projectionColumns, every field except the binary ones is read, so a default
            // read never returns blob columns; a given list is checked below, and a binary field
            // in it throws 2310.
            for (ObjectAttribute attribute : metadata.getAttributes().values()) {
                if (attribute.getDataType() != ObjectAttributeDataType.BLOB) {
                    projection.add(attribute.getName());
                }
            }
        }
        checkColumns(projection);
        // distinct defaults to false when the option is absent.
        KNYBasePreparedStatementBuilder builder = new KNYReadPreparedStatementBuilder(metadata.getFullyQualifiedName(),
                OptionsHelper.getOptionValueOrDefaultForGivenKey(typed, KSPublicConstants.CRUD_OPTION_DISTINCT, false)).addProjectionColumns(projection);
        // primaryKeys is tried first and whereCondition second; the exclusivity check above means
        // at most one of them is set here.
        Object where = typed.get(KSPublicConstants.PRIMARY_KEYS) != null ? typed.get(KSPublicConstants.PRIMARY_KEYS) : typed.get(KSPublicConstants.CRUD_OPTION_WHERE_CONDITION);
        if (where instanceof Map) {
            checkColumns(((Map<?, ?>) where).keySet());
            builder.addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>) where, metadata));
        }
        if (typed.get(KSPublicConstants.CRUD_OPTION_LIKE_CONDITION) instanceof Map) {
            HashMap<String, Object> like = new HashMap<>();
            for (Map.Entry<?, ?> pattern : ((Map<?, ?>) typed.get(KSPublicConstants.CRUD_OPTION_LIKE_CONDITION)).entrySet()) {
                // Pattern values are turned into strings, so {name: 5} gives the pattern "5".
                like.put(String.valueOf(pattern.getKey()), String.valueOf(pattern.getValue()));
            }
            checkColumns(like.keySet());
            builder.addLikeConditionMap(CommonUtils.convertToOrderedKeyValuePairs(like, metadata));
        }
        if (typed.get(KSPublicConstants.CRUD_OPTION_WHERE_CONDITION_AS_A_STRING) != null) {
            // This condition text is passed on as written, with no column check and no binding.
            builder.addWhereConditionAsAString(typed.get(KSPublicConstants.CRUD_OPTION_WHERE_CONDITION_AS_A_STRING).toString());
        }
        Object orderBy = typed.get(KSPublicConstants.CRUD_OPTION_ORDERBY_MAP);
        List<HashMap<String, Object>> orderByMap = new ArrayList<>();
        // A list of maps and a single map are both read as a list of orders, and anything else as
        // no order. Each entry then becomes its own one-entry map, so [{a: "ASC", b: "DESC"}]
        // gives [{a: "ASC"}, {b: "DESC"}], in the order the given map yields them.
        for (Object order : orderBy instanceof List ? (List<?>) orderBy : orderBy instanceof Map ? Collections.singletonList(orderBy) : Collections.emptyList()) {
            for (Map.Entry<?, ?> column : ((Map<?, ?>) order).entrySet()) {
                // A null key is not caught here, since String.valueOf gives "null"; it is rejected
                // by checkColumns below unless a field has that name.
                if (CommonUtils.isNullOrEmptyString(String.valueOf(column.getKey()))) {
                    throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_NULL_OR_EMPTY_COLUMN_NAME_IN_ORDERBY_MAP, "OfflineObjectsError", "Column name in orderByMap cannot be null or empty");
                }
                checkColumns(Collections.singletonList(column.getKey()));
                orderByMap.add(new HashMap<>(Collections.singletonMap(column.getKey().toString(), String.valueOf(column.getValue()))));
            }
        }
        try {
            // orderByMap is added last, and is empty when no order was given.
            return KSSyncDatabaseHelper.getDatabase().executeSelectPreparedStatement(builder.addOrderByMap(orderByMap).build());
        } catch (KNYDatabaseException e) {
            // Any database error of the read, including one from an invalid condition string,
            // comes out with the get-query code instead of the database's own.
            throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_INVALID_GET_SQL_QUERY, "OfflineObjectsError", "Invalid get query: " + e.getMessage(), e);
        }
    }

    private HashMap<String, Object> getPrimaryKey(Map<String, Object> record) {
        // A field missing from the record maps to null, so the result always has every key field.
        HashMap<String, Object> primaryKey = new HashMap<>();
        for (String name : metadata.getPrimaryKey().getPrimaryKeyNamesList()) {
            primaryKey.put(name, record.get(name));
        }
        return primaryKey;
    }

    /**
     * Undoes the local changes of the record that primaryKeys gives (of all records without it):
     * a record from the server gets back its Original values, one created here goes.
     */
    @SuppressWarnings("unchecked")
    public void rollback(Map<String, Object> options) throws OfflineObjectsException {
        // Without primaryKeys the key is null, and every condition below selects all rows of the
        // table.
        Map<String, Object> primaryKey = (Map<String, Object>) typedOptions(options).get(KSPublicConstants.PRIMARY_KEYS);
        String table = metadata.getFullyQualifiedName();
        ArrayList<KNYPreparedStatement> statements = new ArrayList<>();
        try {
            for (HashMap<String, Object> change : KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.History, primaryKey, metadata)) {
                // The History code is first reduced by getBaseORMActionFromRecordActionCode and
                // then compared with create's code; for each match, the Main row with that
                // change's key is deleted.
                if (CommonUtils.getBaseORMActionFromRecordActionCode((Integer) change.get(DatabaseConstants.KONY_SYNC_CHANGE_TYPE)) == SDKObjectRecordAction.create.getActionCode()) {
                    statements.add(KSSyncDatabaseHelper.delete(table, CommonUtils.convertToOrderedKeyValuePairs(getPrimaryKey(change), metadata)));
                }
            }
            for (HashMap<String, Object> original : KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.Original, primaryKey, metadata)) {
                // Any columns the Original row has beyond the object's own are dropped before the
                // row is written back to Main.
                original.keySet().retainAll(CommonUtils.getColumns(metadata, false).keySet());
                statements.add(KSSyncDatabaseHelper.insertOrReplace(table, CommonUtils.convertToOrderedKeyValuePairs(original, metadata)));
            }
            List<LinkedHashMap<String, Object>> where = primaryKey == null ? null : CommonUtils.convertToOrderedKeyValuePairs(primaryKey, metadata);
            // The Original and History rows go last, after Main has been set from them, and all
            // statements run as one list; with a null key both tables are cleared, which the
            // delete helper allows only for null.
            statements.add(KSSyncDatabaseHelper.delete(CommonUtils.getSQLTableName(table, TableType.Original), where));
            statements.add(KSSyncDatabaseHelper.delete(CommonUtils.getSQLTableName(table, TableType.History), where));
            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
        } catch (OfflineObjectsException e) {
            // Any failure here, from reading or writing, is rethrown with the rollback code,
            // keeping the first error as the cause.
            throw new OfflineObjectsException(SyncErrorCodes.EC_SYNC_APPLICATION_ROLLBACK_ERROR, "OfflineObjectsError", "Rollback of " + name + " failed: " + e.getMessage(), e);
        }
    }

    /** Lets the deferred changes of the record that primaryKeys gives (of all without it) go with the next sync; false when there were none. */
    @SuppressWarnings("unchecked")
    public boolean markForUploadInDatabase(Map<String, Object> options) throws OfflineObjectsException {
        Map<String, Object> primaryKey = (Map<String, Object>) typedOptions(options).get(KSPublicConstants.PRIMARY_KEYS);
        // The set keeps each deferred code once, in the order first seen, so one update per code
        // covers all its rows.
        LinkedHashSet<SDKObjectRecordAction> deferred = new LinkedHashSet<>();
        for (HashMap<String, Object> change : KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.History, primaryKey, metadata)) {
            SDKObjectRecordAction action = SDKObjectRecordAction.forActionCode((Integer) change.get(DatabaseConstants.KONY_SYNC_CHANGE_TYPE));
            if (action.isDeferred()) {
                deferred.add(action);
            }
        }
        ArrayList<KNYPreparedStatement> statements = new ArrayList<>();
        for (SDKObjectRecordAction action : deferred) {
            HashMap<String, Object> condition = primaryKey == null ? new HashMap<>() : new HashMap<>(primaryKey);
            // Each update matches its old code and the key if given, and sets the code
            // toggleDeferral gives: 11 becomes 1, 13 becomes 3, and 81 becomes 80.
            condition.put(DatabaseConstants.KONY_SYNC_CHANGE_TYPE, action.getActionCode());
            try {
                statements.add(KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.History),
                        KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                        .addUpdateColumnsMap(Collections.singletonList(KSSyncDatabaseHelper.pair(DatabaseConstants.KONY_SYNC_CHANGE_TYPE,
                                action.toggleDeferral().getActionCode(), ObjectAttributeDataType.INTEGER)))
                        .addWhereConditionMap(CommonUtils.convertToOrderedKeyValuePairs(condition, metadata)).build());
            } catch (KNYDatabaseException e) {
                throw KSSyncDatabaseHelper.toOfflineObjectsException(e);
            }
        }
        if (!statements.isEmpty()) {
            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
        }
        // False means no deferred change was found, and then nothing was written.
        return !statements.isEmpty();
    }

    /** The primary key values of the records whose changes are deferred from upload. */
    public List<HashMap<String, Object>> getDifferedRecordsFromDatabase() throws OfflineObjectsException {
        LinkedHashSet<HashMap<String, Object>> keys = new LinkedHashSet<>();
        // A null condition reads every History row of the object.
        for (HashMap<String, Object> change : KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.History, null, metadata)) {
            if (SDKObjectRecordAction.forActionCode((Integer) change.get(DatabaseConstants.KONY_SYNC_CHANGE_TYPE)).isDeferred()) {
                // The set drops repeats, since the key maps of a record with several deferred
                // changes are equal, so each record appears once.
                keys.add(getPrimaryKey(change));
            }
        }
        return new ArrayList<>(keys);
    }

    /** The blob of the binary field columnName (2561 for another field) of the record that primaryKeys gives (2566). */
    private HashMap<String, Object> getBlob(Map<String, Object> options) throws OfflineObjectsException {
        // A missing columnName becomes "null", which is no binary field, and so it throws the
        // not-a-binary-column error.
        String column = String.valueOf(options.get(KSPublicConstants.BINARY_COLUMN_NAME));
        if (!metadata.getBinaryAttributes().containsKey(column)) {
            throw new OfflineObjectsException(SyncErrorCodes.EC_BINARY_NOT_A_BINARY_COLUMN, "OfflineObjectsError", column + " is not a binary field of " + name);
        }
        Object primaryKey = options.get(KSPublicConstants.PRIMARY_KEYS);
        HashMap<String, Object> record = primaryKey instanceof Map ? KSSyncDatabaseHelper.getRecordByPrimaryKey((Map<String, Object>) primaryKey, metadata, TableType.Main) : null;
        // The blob id comes from the Main row's column named by the blob reference prefix and the
        // field; a missing record, a missing key field or a null id throws the invalid-options
        // error.
        Object blobId = record == null ? null : record.get(DatabaseConstants.KONY_BLOB_REF_ID_COLUMN_PREFIX + column);
        if (blobId == null) {
            throw new OfflineObjectsException(SyncErrorCodes.EC_BINARY_STATUS_INVALID_OPTIONS, "OfflineObjectsError", "No binary data of " + column + " for the record " + primaryKey);
        }
        try {
            // The blob manager table is named with brackets in the constants, so they are stripped
            // for the builder; the first row with that id is returned.
            return KSSyncDatabaseHelper.executeSelect(KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(
                    KSSyncDatabaseHelper.withoutBraces(DatabaseConstants.SQL_TABLE_KONY_SYNC_BLOB_MANAGER), KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                    .addWhereConditionMap(Collections.singletonList(KSSyncDatabaseHelper.pair(DatabaseConstants.BLOBMANAGER_PRIMARY_KEY_ID, blobId, ObjectAttributeDataType.TEXT))).build()).get(0);
        } catch (KNYDatabaseException e) {
            throw KSSyncDatabaseHelper.toOfflineObjectsException(e);
        }
    }

    private static void setBlobState(String blobId, String state, String filePath) throws OfflineObjectsException {
        // Always id and state; filePath only when given, so an errored state is written without a
        // path.
        List<LinkedHashMap<String, Object>> values = new ArrayList<>(Arrays.asList(
                KSSyncDatabaseHelper.pair(DatabaseConstants.BLOBMANAGER_PRIMARY_KEY_ID, blobId, ObjectAttributeDataType.TEXT),
                KSSyncDatabaseHelper.pair(DatabaseConstants.BLOBMANAGER_STATE, state, ObjectAttributeDataType.TEXT)));
        if (filePath != null) {
            values.add(KSSyncDatabaseHelper.pair(DatabaseConstants.BLOBMANAGER_FILE_PATH, filePath, ObjectAttributeDataType.TEXT));
        }
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(new ArrayList<>(Collections.singletonList(
                KSSyncDatabaseHelper.insertOrReplace(KSSyncDatabaseHelper.withoutBraces(DatabaseConstants.SQL_TABLE_KONY_SYNC_BLOB_MANAGER), values))));
    }

    /** The binary field's "fileId", "status" (pending, completed, errored) and "filePath" (once downloaded). */
    public HashMap<String, Object> getBinaryStatus(Map<String, Object> options) throws OfflineObjectsException {
        // The options are typed first, so the primaryKeys values match the stored key types in the
        // lookup.
        HashMap<String, Object> blob = getBlob(typedOptions(options));
        HashMap<String, Object> status = new HashMap<>();
        status.put(KSPublicConstants.BINARY_FILE_ID, blob.get(DatabaseConstants.BLOBMANAGER_PRIMARY_KEY_ID));
        status.put(KSPublicConstants.STATUS, blob.get(DatabaseConstants.BLOBMANAGER_STATE));
        status.put(KSPublicConstants.BINARY_FILE_PATH, blob.get(DatabaseConstants.BLOBMANAGER_FILE_PATH));
        return status;
    }

    /**
     * Downloads the binary field's data from the service to a file of the app (again with
     * forceDownload); the callbacks get the blob's id and the options' context.
     */
    @SuppressWarnings("unchecked")
    public void getBinary(Map<String, Object> options, final IBinaryDownloadCallbacks callbacks) throws OfflineObjectsException {
        HashMap<String, Object> typed = typedOptions(options);
        HashMap<String, Object> blob = getBlob(typed);
        final String blobId = (String) blob.get(DatabaseConstants.BLOBMANAGER_PRIMARY_KEY_ID);
        final HashMap<String, Object> context = typed.get(KSPublicConstants.BINARY_CONTEXT) instanceof Map
                ? new HashMap<>((Map<String, Object>) typed.get(KSPublicConstants.BINARY_CONTEXT)) : new HashMap<>();
        String filePath = (String) blob.get(DatabaseConstants.BLOBMANAGER_FILE_PATH);
        // Unless forced, a completed blob whose file is still present is served from disk: only
        // onFileDownloadCompleted is called, with no started callback and no request.
        if (!OptionsHelper.getOptionValueOrDefaultForGivenKey(typed, KSPublicConstants.BINARY_FORCE_DOWNLOAD, false)
                && KSPublicConstants.BINARY_STATUS_COMPLETED.equals(blob.get(DatabaseConstants.BLOBMANAGER_STATE)) && new File(filePath).isFile()) {
            callbacks.onFileDownloadCompleted(blobId, filePath, context);
            return;
        }
        HashMap<String, String> query = new HashMap<>();
        query.put(KSPublicConstants.BINARY_COLUMN_NAME, typed.get(KSPublicConstants.BINARY_COLUMN_NAME).toString());
        // The request's query carries the field name and each key value as text; for example, {id:
        // 7} gives the entry id: "7".
        for (Map.Entry<String, Object> primaryKey : getPrimaryKey((Map<String, Object>) typed.get(KSPublicConstants.PRIMARY_KEYS)).entrySet()) {
            query.put(primaryKey.getKey(), String.valueOf(primaryKey.getValue()));
        }
        // The file sits in a subfolder of the app's files folder, named by the blob id with every
        // character other than letters, digits, _, . and - replaced by _; for example, "a/b:c"
        // gives "a_b_c".
        final File file = new File(new File(KonyMain.getAppContext().getFilesDir(), "konysync"), blobId.replaceAll("[^\\w.-]", "_"));
        callbacks.onFileDownloadStarted(blobId, context);
        KSObjectServiceClient.send(KSObjectServiceClient.getObjectServiceUrl(metadata.getObjectServiceName()) + "/" + name + "/binary",
                KNYHttpMethod.GET, null, query, (response, error) -> {
                    try {
                        if (error != null) {
                            throw new BinaryDataException(SyncErrorCodes.EC_BINARY_DOWNLOAD_FAILED, "Download failed: " + error.getMessage(), error, blobId);
                        }
                        // The folder is created first, because Files.write does not create parent
                        // folders.
                        file.getParentFile().mkdirs();
                        Files.write(file.toPath(), ((KNYHttpResponse) response.get("httpResponse")).getBody());
                        // The state becomes completed, with the path, only after the body is on
                        // disk, so a completed state implies a written file.
                        setBlobState(blobId, KSPublicConstants.BINARY_STATUS_COMPLETED, file.getPath());
                    } catch (BinaryDataException | IOException | OfflineObjectsException e) {
                        try {
                            // A failure to set the errored state is dropped, so the download
                            // failure still reaches the callbacks.
                            setBlobState(blobId, KSPublicConstants.BINARY_STATUS_ERRORED, null);
                        } catch (OfflineObjectsException stateError) {
                            // the failure is reported below
                        }
                        // A download error is reported as it is; a write or state error is wrapped
                        // with the file path persistence code.
                        callbacks.onDownloadFailure(blobId, e instanceof BinaryDataException ? (BinaryDataException) e
                                : new BinaryDataException(SyncErrorCodes.EC_BINARY_FILE_PATH_PERSISTENCE_FAILED, e.getMessage(), e, blobId), context);
                        return;
                    }
                    // Reached only when the try ends normally, so completion and failure are never
                    // both reported.
                    callbacks.onFileDownloadCompleted(blobId, file.getPath(), context);
                });
    }
}
