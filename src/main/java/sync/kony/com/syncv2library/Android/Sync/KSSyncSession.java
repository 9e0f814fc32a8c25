/*
 * Runs one object's sync on a new thread and reports to a completion handler. start registers the
 * session in a static map keyed by fully qualified name before starting the thread. run checks the
 * sync type, uploads and then downloads as asked, removes the session and calls the handler. Each
 * upload or download batch commits in its own transaction. cancel only sets a volatile flag, which
 * the batch loops read between steps.
 */
package sync.kony.com.syncv2library.Android.Sync;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import sync.kony.com.syncv2library.Android.Constants.DatabaseConstants;
import sync.kony.com.syncv2library.Android.Constants.KSPublicConstants;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.SyncErrorCodes;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.SyncMFInterface.SyncProgressCallback;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * One object's sync with its object service, on a thread of its own: the upload sends the
 * History's changes that wait for upload, in order and in batches ({"records": [{"action",
 * "data"}]}), and clears them; the download asks for the changes since the delta context kept
 * for the object, in batches, and applies them to the Main table (not to records that have local
 * changes). The completion handler gets {"status": 0, "syncStats": Stats}, or the error with
 * {"status": -1, "syncErrors"}. One sync per object at a time.
 */
public class KSSyncSession implements Runnable {
    private static final String TAG = KSSyncSession.class.getSimpleName();
    private static final int DEFAULT_BATCH_SIZE = 50;
    /**
     * Holds the running session of each object. putIfAbsent in start and the two-argument remove
     * in run keep one object from syncing twice at once.
     */
    private static final Map<String, KSSyncSession> sessions = new ConcurrentHashMap<>();

    private final ObjectMetadata metadata;
    private final Map<String, Object> options;
    private final ICompletionHandler completionHandler;
    private final SyncProgressCallback progressCallback;
    private final Stats stats;
    /**
     * volatile, so a cancel from another thread is seen by the sync thread at its next check.
     */
    private volatile boolean cancelled;

    private KSSyncSession(ObjectMetadata metadata, Map<String, Object> options, ICompletionHandler completionHandler, SyncProgressCallback progressCallback) {
        this.metadata = metadata;
        this.options = options;
        this.completionHandler = completionHandler;
        this.progressCallback = progressCallback;
        stats = new Stats(metadata.getName());
    }

    /** Starts the object's sync; a sync of the object that is still running gives 2461. */
    public static void start(ObjectMetadata metadata, Map<String, Object> options, ICompletionHandler completionHandler, SyncProgressCallback progressCallback) {
        KSSyncSession session = new KSSyncSession(metadata, options, completionHandler, progressCallback);
        // putIfAbsent is atomic, so of two concurrent starts for one object only one is
        // registered. The other is answered at once on the caller's thread, with no response map.
        if (sessions.putIfAbsent(metadata.getFullyQualifiedName(), session) != null) {
            completionHandler.completion(null, new OfflineObjectsException(SyncErrorCodes.EC_SYNC_INPROGRESS, "OfflineObjectsError",
                    "A sync of " + metadata.getName() + " is in progress"));
            return;
        }
        new Thread(session, TAG + " " + metadata.getName()).start();
    }

    /** Asks the object's running sync to stop at its next step (2478); false when none runs. */
    public static boolean cancel(ObjectMetadata metadata) {
        KSSyncSession session = sessions.get(metadata.getFullyQualifiedName());
        if (session != null) {
            // Only the flag is set: a request already waiting on the network goes on until it
            // returns or times out.
            session.cancelled = true;
        }
        return session != null;
    }

    @Override
    public void run() {
        HashMap<String, Object> response = new HashMap<>();
        OfflineObjectsException error = null;
        try {
            Object syncType = options.get(KSPublicConstants.SYNC_TYPE);
            // A missing syncType means full sync; any other value is turned into text and must
            // equal one of the three constants, so a misspelled type fails before any network
            // call.
            syncType = syncType == null ? KSPublicConstants.FULL_SYNC : syncType.toString();
            if (!Arrays.asList(KSPublicConstants.FULL_SYNC, KSPublicConstants.UPLOAD_ONLY, KSPublicConstants.DOWNLOAD_ONLY).contains(syncType)) {
                throw new OfflineObjectsException(SyncErrorCodes.EC_SYNC_INVALID_SYNC_TYPE, "OfflineObjectsError", "Invalid syncType " + syncType);
            }
            // A full sync uploads first, so the History rows cleared by upload no longer block
            // downloaded versions of those records.
            if (!syncType.equals(KSPublicConstants.DOWNLOAD_ONLY)) {
                upload();
            }
            if (!syncType.equals(KSPublicConstants.UPLOAD_ONLY)) {
                download();
            }
            response.put(KSPublicConstants.STATUS, SyncErrorCodes.EC_STATUS_SUCCESS);
            response.put(KSPublicConstants.STATS_KEY, stats);
        } catch (OfflineObjectsException e) {
            error = e;
        } catch (JSONException | RuntimeException e) {
            error = new OfflineObjectsException(SyncErrorCodes.EC_SYNC_GENERIC_ERROR, "OfflineObjectsError", "An error has occurred in the sync layer: " + e, e);
        }
        // Batches already committed stay committed: if a sync fails in batch 3, batches 1 and 2
        // remain written.
        if (error != null) {
            SyncLogger.getSharedInstance().logError(TAG, "Sync of " + metadata.getName() + " failed: " + error.getMessage());
            response.put(KSPublicConstants.STATUS, SyncErrorCodes.EC_STATUS_FAILURE);
            if (error.getSyncErrors() != null) {
                response.put(KSPublicConstants.SYNC_ERRORS, error.getSyncErrors());
            }
        }
        // The session is removed before the handler runs, so a start made from inside the
        // completion can register; the two-argument remove takes out only this session.
        sessions.remove(metadata.getFullyQualifiedName(), this);
        completionHandler.completion(response, error);
    }

    /**
     * Checked before each upload request and after each download request, so a cancel between
     * batches stops before the next network call or database write.
     */
    private void checkCancelled() throws OfflineObjectsException {
        if (cancelled) {
            throw new OfflineObjectsException(SyncErrorCodes.EC_SYNC_CANCELLED, "OfflineObjectsError", "The sync of " + metadata.getName() + " was cancelled");
        }
    }

    private void progress(String phase, String state, int batchNumber, int numberOfRecords) {
        if (progressCallback != null) {
            HashMap<String, Object> progress = new HashMap<>();
            progress.put(KSPublicConstants.PHASE, phase);
            progress.put(KSPublicConstants.STATE, state);
            progress.put(KSPublicConstants.OBJECT, metadata.getName());
            progress.put(KSPublicConstants.OBJECT_SERVICE, metadata.getObjectServiceName());
            progress.put(KSPublicConstants.BATCH_NUMBER, batchNumber);
            progress.put(KSPublicConstants.NUMBER_OF_RECORDS, numberOfRecords);
            progressCallback.onProgress(progress);
        }
    }

    private int getBatchSize(String key) {
        Object size = options.get(key);
        // The value is parsed as a double, truncated and raised to at least 1: "20.7" gives 20,
        // and "0" or "-5" give 1. Non-numeric text throws NumberFormatException.
        return size == null ? DEFAULT_BATCH_SIZE : Math.max(1, (int) Double.parseDouble(size.toString()));
    }

    private HashMap<String, String> getQueryParams(String key) {
        HashMap<String, String> params = new HashMap<>();
        // Only a Map option is used; keys become strings through toString and values through
        // String.valueOf, so a null value becomes the text null.
        if (options.get(key) instanceof Map) {
            for (Map.Entry<?, ?> param : ((Map<?, ?>) options.get(key)).entrySet()) {
                params.put(param.getKey().toString(), String.valueOf(param.getValue()));
            }
        }
        return params;
    }

    private String getObjectUrl() throws OfflineObjectsException {
        return KSObjectServiceClient.getObjectServiceUrl(metadata.getObjectServiceName()) + "/" + metadata.getName();
    }

    private HashMap<String, Object> getPrimaryKey(Map<String, Object> record) {
        // A missing key field maps to null. The map serves both as a lookup key in the download's
        // changed set and for delete conditions, so HashMap equality of names and values matters.
        HashMap<String, Object> primaryKey = new HashMap<>();
        for (String name : metadata.getPrimaryKey().getPrimaryKeyNamesList()) {
            primaryKey.put(name, record.get(name));
        }
        return primaryKey;
    }

    private void upload() throws OfflineObjectsException, JSONException {
        progress(KSPublicConstants.UPLOAD_TAG, "started", 0, 0);
        String historyTable = CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.History);
        List<String> columns = new ArrayList<>(CommonUtils.getColumns(metadata, true).keySet());
        // rowid is added to the projection so each sent row can be deleted by itself after its
        // batch.
        columns.add("rowid");
        List<HashMap<String, Object>> changes = new ArrayList<>();
        try {
            // Ordering by rowid ascending sends changes in rowid order, normally the order they
            // were written, so changes to one record reach the server in sequence.
            for (HashMap<String, Object> change : KSSyncDatabaseHelper.executeSelect(KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(historyTable,
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead).addProjectionColumns(columns)
                    .addOrderByMap(Collections.singletonList(new HashMap<>(Collections.singletonMap("rowid", KSPublicConstants.ORDER_BY_ASCENDING)))).build())) {
                // Deferred changes are left out and stay in History, so this sync neither sends
                // nor clears them.
                if (!SDKObjectRecordAction.forActionCode((Integer) change.get(DatabaseConstants.KONY_SYNC_CHANGE_TYPE)).isDeferred()) {
                    changes.add(change);
                }
            }
        } catch (KNYDatabaseException e) {
            throw KSSyncDatabaseHelper.toOfflineObjectsException(e);
        }
        int batchSize = getBatchSize(KSPublicConstants.UPLOAD_BATCH_SIZE);
        // For example, 120 changes with a batch size of 50 give batches 1, 2 and 3 of 50, 50 and
        // 20 records.
        for (int first = 0, batch = 1; first < changes.size(); first += batchSize, batch++) {
            checkCancelled();
            List<HashMap<String, Object>> batchChanges = changes.subList(first, Math.min(first + batchSize, changes.size()));
            JSONArray records = new JSONArray();
            for (HashMap<String, Object> change : batchChanges) {
                JSONObject data = new JSONObject();
                // Every non-binary field is sent, with JSONObject.NULL for absent or null values
                // so the key is still present; binary fields are never uploaded here.
                for (ObjectAttribute attribute : metadata.getAttributes().values()) {
                    if (attribute.getDataType() != ObjectAttributeDataType.BLOB) {
                        data.put(attribute.getName(), change.get(attribute.getName()) == null ? JSONObject.NULL : change.get(attribute.getName()));
                    }
                }
                int action = CommonUtils.getBaseORMActionFromRecordActionCode((Integer) change.get(DatabaseConstants.KONY_SYNC_CHANGE_TYPE));
                records.put(new JSONObject().put("action", SDKObjectRecordAction.forActionCode(action).name()).put("data", data));
            }
            long networkStart = System.currentTimeMillis();
            // The answer's content is unused. A failure throws before any History row of this
            // batch is deleted, so the batch is sent again by the next sync.
            KSObjectServiceClient.request(getObjectUrl(), KNYHttpMethod.POST, new JSONObject().put("records", records),
                    getQueryParams(KSPublicConstants.SYNC_UPLOAD_QUERY_PARAMS), SyncErrorCodes.EC_SYNC_UPLOAD_ERROR);
            long persistenceStart = System.currentTimeMillis();
            ArrayList<KNYPreparedStatement> statements = new ArrayList<>();
            for (HashMap<String, Object> change : batchChanges) {
                // Deleting by rowid removes just the sent row, even when one record has several
                // changes in History.
                statements.add(KSSyncDatabaseHelper.delete(historyTable, Collections.singletonList(
                        KSSyncDatabaseHelper.pair("rowid", change.get("rowid"), ObjectAttributeDataType.INTEGER))));
                statements.add(KSSyncDatabaseHelper.delete(CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.Original),
                        CommonUtils.convertToOrderedKeyValuePairs(getPrimaryKey(change), metadata)));
            }
            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
            stats.addBatch(KSPublicConstants.UPLOAD_TAG, batchChanges.size(), persistenceStart - networkStart, System.currentTimeMillis() - persistenceStart);
            progress(KSPublicConstants.UPLOAD_TAG, "inprogress", batch, batchChanges.size());
        }
        progress(KSPublicConstants.UPLOAD_TAG, "completed", 0, changes.size());
    }

    private void download() throws OfflineObjectsException, JSONException {
        progress(KSPublicConstants.DOWNLOAD_TAG, "started", 0, 0);
        String deltaTable = DatabaseConstants.SQL_TABLE_KONY_SYNC_OBJECT_DELTA_CONTEXT_WITHOUT_BRACES;
        LinkedHashMap<String, Object> objectName = KSSyncDatabaseHelper.pair(KSSyncDatabaseHelper.DELTA_CONTEXT_OBJECT_NAME,
                metadata.getFullyQualifiedName(), ObjectAttributeDataType.TEXT);
        String deltaContext = "";
        try {
            for (HashMap<String, Object> row : KSSyncDatabaseHelper.executeSelect(KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(deltaTable,
                    KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead).addWhereConditionMap(Collections.singletonList(objectName)).build())) {
                deltaContext = (String) row.get(DatabaseConstants.METADATA_TABLE_DELTA_CONTEXT);
            }
        } catch (KNYDatabaseException e) {
            throw KSSyncDatabaseHelper.toOfflineObjectsException(e);
        }
        HashMap<String, String> query = getQueryParams(KSPublicConstants.SYNC_DOWNLOAD_QUERY_PARAMS);
        query.put(KSPublicConstants.DOWNLOAD_BATCH_SIZE, String.valueOf(getBatchSize(KSPublicConstants.DOWNLOAD_BATCH_SIZE)));
        int total = 0;
        // The loop ends when the answer lacks hasMoreRecords or has it false; each pass asks from
        // the delta context the previous answer returned.
        for (int batch = 1; ; batch++) {
            if (!deltaContext.isEmpty()) {
                query.put(DatabaseConstants.METADATA_TABLE_DELTA_CONTEXT, deltaContext);
            }
            long networkStart = System.currentTimeMillis();
            // A cancel made during this request lets it finish, but its records are not written
            // and the delta context does not move forward.
            JSONObject answer = KSObjectServiceClient.request(getObjectUrl(), KNYHttpMethod.GET, null, query, SyncErrorCodes.EC_SYNC_DOWNLOAD_ERROR);
            checkCancelled();
            long persistenceStart = System.currentTimeMillis();
            // The keys of locally changed records are read from History again for every batch.
            // Downloaded versions of these records are skipped so local edits are not overwritten
            // before upload.
            Set<HashMap<String, Object>> changed = new HashSet<>();
            for (HashMap<String, Object> change : KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.History, null, metadata)) {
                changed.add(getPrimaryKey(change));
            }
            ArrayList<KNYPreparedStatement> statements = new ArrayList<>();
            JSONArray records = answer.getJSONArray("records");
            for (int i = 0; i < records.length(); i++) {
                // Values are converted to the attribute types before the key is taken, so the key
                // compares with History keys in the same types.
                HashMap<String, Object> data = CommonUtils.convertToAttributeTypes(KSObjectServiceClient.toMap(records.getJSONObject(i).getJSONObject("data")), metadata);
                HashMap<String, Object> primaryKey = getPrimaryKey(data);
                // Records with a null key part, and records changed locally, are dropped here but
                // still counted in the batch's record total.
                if (primaryKey.containsValue(null) || changed.contains(primaryKey)) {
                    continue;
                }
                if (SDKObjectRecordAction.delete.name().equals(records.getJSONObject(i).getString("action"))) {
                    statements.add(KSSyncDatabaseHelper.delete(metadata.getFullyQualifiedName(), CommonUtils.convertToOrderedKeyValuePairs(primaryKey, metadata)));
                    continue;
                }
                for (String binary : metadata.getBinaryAttributes().keySet()) {
                    // remove gives a value only when the field is present and non-null, so an
                    // absent or null binary gets no reference and no blob manager row.
                    if (data.remove(binary) != null) {
                        // the binary is downloaded when it is asked for (getBinary)
                        StringBuilder blobId = new StringBuilder(metadata.getFullyQualifiedName()).append('.').append(binary);
                        for (String name : metadata.getPrimaryKey().getPrimaryKeyNamesList()) {
                            blobId.append('.').append(primaryKey.get(name));
                        }
                        data.put(DatabaseConstants.KONY_BLOB_REF_ID_COLUMN_PREFIX + binary, blobId.toString());
                        statements.add(KSSyncDatabaseHelper.insertOrReplace(KSSyncDatabaseHelper.withoutBraces(DatabaseConstants.SQL_TABLE_KONY_SYNC_BLOB_MANAGER),
                                Arrays.asList(KSSyncDatabaseHelper.pair(DatabaseConstants.BLOBMANAGER_PRIMARY_KEY_ID, blobId.toString(), ObjectAttributeDataType.TEXT),
                                        KSSyncDatabaseHelper.pair(DatabaseConstants.BLOBMANAGER_STATE, KSPublicConstants.BINARY_STATUS_PENDING, ObjectAttributeDataType.TEXT))));
                    }
                }
                statements.add(KSSyncDatabaseHelper.insertOrReplace(metadata.getFullyQualifiedName(), CommonUtils.convertToOrderedKeyValuePairs(data, metadata)));
            }
            // getString throws when the answer has no delta context, before the transaction runs,
            // so nothing of that batch is stored.
            deltaContext = answer.getString(DatabaseConstants.METADATA_TABLE_DELTA_CONTEXT);
            // The new delta context is written in the same transaction as the batch's rows, so a
            // failed write leaves both the data and the context at the previous batch.
            statements.add(KSSyncDatabaseHelper.insertOrReplace(deltaTable, Arrays.asList(objectName,
                    KSSyncDatabaseHelper.pair(DatabaseConstants.METADATA_TABLE_DELTA_CONTEXT, deltaContext, ObjectAttributeDataType.TEXT))));
            KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
            total += records.length();
            stats.addBatch(KSPublicConstants.DOWNLOAD_TAG, records.length(), persistenceStart - networkStart, System.currentTimeMillis() - persistenceStart);
            progress(KSPublicConstants.DOWNLOAD_TAG, "inprogress", batch, records.length());
            // optBoolean gives false when hasMoreRecords is missing, so the loop stops after one
            // batch unless the server asks for more.
            if (!answer.optBoolean("hasMoreRecords")) {
                break;
            }
        }
        progress(KSPublicConstants.DOWNLOAD_TAG, "completed", 0, total);
    }
}
