/*
 * Wraps one SDKObject in a callback-style API covering sync sessions, local create, update, delete
 * and read, rollback, upload marking, deferred-key lookup, and binary status and download. Every
 * public method forwards to the wrapped syncObject and then turns its result or thrown exception
 * into a SyncCallback or BinaryDownloadCallback call. OfflineObjectsException errors are mostly
 * passed through as they are, while RuntimeExceptions are wrapped with a generic error code. When
 * no callback is supplied, the outcome is only logged. The constructor must succeed before any
 * method is usable, because every method dereferences syncObject.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import com.wellato.binarydatamanager.OnlineBinaryCallbacks.IBinaryDownloadCallbacks;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.misc.Chunk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.StatsOptionsConstants;
import sync.kony.com.syncv2library.Android.Constants.SyncErrorCodes;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Interfaces.Handlers.ICompletionHandler;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.Stats.Stats;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;
import sync.kony.com.syncv2library.Android.Utils.SyncMFUtils;

public class SDKObjectSync {
    /**
     * Used as the log tag; the CRUD methods append a suffix such as ":create" so their entries can
     * be told apart.
     */
    private final String TAG = SDKObjectSync.class.getSimpleName();

    /**
     * The single wrapped object that all operations share; it is assigned only in the constructor,
     * and the constructor throws rather than leaving it unset.
     */
    private SDKObject syncObject;

    /**
     * Rejects a null or empty name before anything is built. objectServiceName is passed on
     * unchecked, so the one-argument constructor's empty string reaches SDKObject as it stands.
     */
    public SDKObjectSync(String name,String objectServiceName) throws OfflineObjectsException {
        // Argument Null Check for name
        if(CommonUtils.isNullOrEmptyString(name)){
            SyncLogger.getSharedInstance().logError(TAG, "Cannot create Offline Object with name as null or empty string");
            throw new OfflineObjectsException(SyncErrorCodes.EC_METADATA_SDKOBJECT_SYNC_NAME_NIL_OR_EMPTY, "OfflineObjectsError", "Cannot create Offline Object with name as null or empty string");
        }
        // The catch only logs and rethrows the same exception, so callers still see the original
        // error code from SDKObject.
        try{
            syncObject = new SDKObject(objectServiceName, name,"",true);
            SyncLogger.getSharedInstance().logDebug(TAG, "Object Created : "+ name);

        }catch (OfflineObjectsException e){
            SyncLogger.getSharedInstance().logError(TAG, "SDKObject creation failed - " + e.getMessage());
            throw e;
        }
    }

    /**
     * Delegates with an empty object service name.
     */
    public SDKObjectSync(String name) throws OfflineObjectsException {
        this(name,"");
    }

    /**
     * Starts an asynchronous sync through syncObject; the result arrives later in the completion
     * handler, which routes it to syncCallback, while progress events go straight to
     * syncProgressCallback.
     */
    public void startSync(final Map<String, Object> options, final SyncCallback syncCallback, SyncProgressCallback syncProgressCallback){
        SyncLogger.getSharedInstance().logTrace(TAG, "Object Start Sync Called.");

        Map<String, Object> optionsDict = options;

        // A null options map becomes an empty map (initial capacity 8) for syncObject; the
        // caller's original options reference is still what the stats check below reads.
        if (optionsDict == null) {
            optionsDict = new HashMap<>(8);
        }

        // The handler has three outcomes: no error with a HashMap response leads to success; no
        // error with any other response, including null, leads to a synthetic failure; a non-null
        // error leads to failure with any syncErrors attached.
        syncObject.startSync(optionsDict, new ICompletionHandler() {
            @Override
            public void completion(Object responseObject, OfflineObjectsException error) {
                if(error == null) {
                    // Only HashMap instances count as a valid success payload; other Map types
                    // fall to the else branch.
                    if(responseObject instanceof HashMap) {
                        HashMap<String, Object> responseDict = (HashMap<String, Object>)responseObject;

                        String messageInvokeSuccess = null;
                        // With no callback, the status is only logged and the handler returns, so
                        // none of the stats handling below runs.
                        if(syncCallback == null) {
                            messageInvokeSuccess = String.format("Callbacks are not provided. Status of object sync operation: %s",
                                    responseDict.get("status").toString());
                            SyncLogger.getSharedInstance().logInfo(TAG, messageInvokeSuccess);
                            return;
                        }

                        // The status is parsed from its string form, so an Integer 0 and a String
                        // "0" both yield 0.
                        int statusValue = Integer.parseInt(responseDict.get("status").toString());

                        // Only status 0 triggers the stats handling; any other status skips it but
                        // still reaches onSuccess with the map unchanged.
                        if(statusValue == 0) {
                            SyncLogger.getSharedInstance().logInfo(TAG, "Completed Object Sync Session, invoking success callback");

                                SyncLogger.getSharedInstance().logDebug(TAG,
                                        
                                        ((Stats) responseDict.get("syncStats"))
                                                .getSyncStats().toString());
                                // The raw Stats object is removed from the response so it is never
                                // handed to the caller in that form; it returns only as a
                                // converted map when options request it.
                                Stats syncStats = (Stats) responseDict.remove("syncStats");

                                // Checks the caller's original options, not optionsDict, so the
                                // defaulted empty map plays no part here.
                                if (OptionsHelper.shouldSendSyncStatsInResponse(options)) {

                                    boolean getSyncStats = false;

                                    // getSyncStats becomes true only when the helper maps the
                                    // "getSyncStats" option string to StatsOptionsConstants.TRUE,
                                    // and it is then passed to toMap to choose which form of the
                                    // stats map is built.
                                    if (OptionsHelper.sendSyncStatsInResponse(options.get("getSyncStats").toString()) == StatsOptionsConstants.TRUE){
                                        getSyncStats = true;
                                    }

                                    responseDict.put("syncStats", syncStats.toMap(getSyncStats));
                                }

                        }

                        // The callback receives the same map instance the handler was given, with
                        // syncStats either removed or replaced by its map form.
                        syncCallback.onSuccess(responseDict);

                    }else{
                        SyncLogger.getSharedInstance().logError(TAG + " : startSync",
                                "Resultant object of object sync is not a instance of Map.");

                        // The failure payload is a map holding the generated exception under the
                        // key "errors".
                        HashMap<String, Object> errorDictionary = new HashMap<>(2);

                        errorDictionary.put("errors", new OfflineObjectsException(SyncErrorCodes.EC_SYNC_GENERIC_ERROR,
                                "OfflineObjectsError", String.format("%s: %s",
                                        "An error has occurred in the sync layer", "Resultant object of object sync is not a instance of Map.")));

                        String defaultMsg = "Callbacks are not provided. Status of object sync operation: " +
                                "Resultant object of object sync is not a instance of Map.";


                        // The message text is worded for the case where syncCallback is null, in
                        // the same way as the other branches.
                        SyncMFUtils.invokeFailureCallBack(syncCallback, errorDictionary, TAG, defaultMsg);
                    }
                }else{
                    // A sync error is logged first, whether or not a callback exists.
                    String messageInvokeFailure;
                    SyncLogger.getSharedInstance().logError(TAG, "Object Sync Failed with error: " +
                            error.getMessage() + ". Invoking failure callback");

                    messageInvokeFailure = "Callbacks are not provided. Status of object sync operation: " +
                            error.getMessage();

                    // Even on failure, a HashMap response may carry a "syncErrors" entry; it is
                    // attached to the exception before the exception is passed on, so the caller
                    // receives both together.
                    if(responseObject instanceof HashMap){
                        HashMap<String, Object> responseObjectMap = (HashMap<String, Object>)responseObject;

                        if(responseObjectMap.containsKey("syncErrors")){
                            // Unchecked cast: the value stored under "syncErrors" is taken to be a
                            // HashMap.
                            HashMap<String, Object> syncErrors = (HashMap<String, Object>) responseObjectMap.get("syncErrors");
                            error.setSyncErrors(syncErrors);
                        }
                    }

                    SyncMFUtils.invokeFailureCallBack(syncCallback, error, TAG, messageInvokeFailure);
                }

            }
        }, syncProgressCallback);
    }

    /**
     * Cancellation is synchronous: the boolean from syncObject is put in a map under "status",
     * true goes to the success path and false to the failure path with that same map, and a thrown
     * OfflineObjectsException goes to failure on its own.
     */
    public void cancelSync(SyncCallback syncCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Object Cancel Sync Called.");

        try {
            boolean cancellationStatus = syncObject.cancelSync();
            HashMap<String, Object> cancellationDictionary = new HashMap<>();
            cancellationDictionary.put("status", cancellationStatus);

            String message;

            if (cancellationStatus) {
                message = "Object Cancellation successful";
                SyncLogger.getSharedInstance().logInfo(TAG, message);
                SyncMFUtils.invokeSuccessCallBack(syncCallback, cancellationDictionary, TAG, message);
            } else {
                message = "Object Cancellation failed";
                SyncLogger.getSharedInstance().logError(TAG, message);
                SyncMFUtils.invokeFailureCallBack(syncCallback, cancellationDictionary, TAG, message);
            }
        }catch (OfflineObjectsException exception){
            SyncLogger.getSharedInstance().logError(TAG, "Object Cancellation failed with exception : " + exception);
            SyncMFUtils.invokeFailureCallBack(syncCallback, exception, TAG, "Object Cancellation failed");
        }
    }

    /**
     * Wraps dataObject in a record marked with the create action, writes it through syncObject
     * with the caller's options, and on success hands the returned map of inserted keys to the
     * callback.
     */
    public void create(HashMap<String, Object> dataObject, Map<String, Object> options, SyncCallback syncCallback) {

        SyncLogger.getSharedInstance().logTrace(TAG, "Create record operation Called.");

        String messageInvokedSuccess;


        HashMap<String, Object> insertedKeys = new HashMap<>(4);
        boolean shouldReportSuccess = false;
        try {
            SDKObjectRecord record = new SDKObjectRecord(dataObject,syncObject);
            record.setAction(SDKObjectRecordAction.create);
            insertedKeys = syncObject.createRecordsInDatabase(record,options);

            SyncLogger.getSharedInstance().logDebug(TAG + ":create", "Completed create record operation.");

            if (syncCallback == null) {
                // Without a callback, only the number of key entries is logged; for example, a map
                // holding one primary-key column logs "Number of records created: 1".
                messageInvokedSuccess = String.format("Callbacks are not provided. Number of records created: %d", insertedKeys.size());
                SyncLogger.getSharedInstance().logInfo(TAG + ":create", messageInvokedSuccess);
                return;
            }

            // The flag is set as the last step in the try, and onSuccess runs after the try/catch,
            // so an exception thrown from inside the caller's onSuccess is not caught here and
            // reported again through onFailure.
            shouldReportSuccess = true;
        } catch (OfflineObjectsException e) {

            SyncLogger.getSharedInstance().logError(TAG + ":create", "Record Creation failed with error " + e.getMessage());

            // Checked sync errors reach the caller unchanged, keeping their original error code.
            if (syncCallback != null) {
                syncCallback.onFailure(e);
            }

        } catch (RuntimeException e) {

            SyncLogger.getSharedInstance().logError(TAG + ":create", "Record Creation failed with error " + e.getMessage());

            if (syncCallback != null) {
                syncCallback.onFailure(new OfflineObjectsException(SyncErrorCodes.EC_CRUD_GENERIC_ERROR, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e));
            }
        }

        // This is only reached with the flag set when the try completed and syncCallback is
        // non-null, which is why no null check is needed here.
        if (shouldReportSuccess) {
            syncCallback.onSuccess(insertedKeys);
        }
    }

    /**
     * Same flow as create but with the update action; the success payload is the integer count
     * returned by updateRecordsInDatabase, boxed as an Integer.
     */
    public void updateByPK(HashMap<String, Object> values, Map<String, Object> options, SyncCallback syncCallback) {

        SyncLogger.getSharedInstance().logTrace(TAG + ":updateByPK", "Update record operation Called.");

        String message;
        boolean shouldReportSuccess = false;
        // Starts at zero and is overwritten only by a successful update; its value is read only
        // after the try completes.
        int updatedCount = 0;
        try {
            SDKObjectRecord record = new SDKObjectRecord(values,syncObject);
            record.setAction(SDKObjectRecordAction.update);
            updatedCount = syncObject.updateRecordsInDatabase(record,options);

            SyncLogger.getSharedInstance().logInfo(TAG + ":updateByPK", "Completed Update record operation");

            if (syncCallback == null) {
                message = String.format("Callbacks are not provided. Number of records updated: %d", updatedCount);
                SyncLogger.getSharedInstance().logInfo(TAG + ":updateByPK", message);
                return;
            }

            shouldReportSuccess = true;
        } catch (OfflineObjectsException e) {

            SyncLogger.getSharedInstance().logError(TAG + ":updateByPK", "Record Updation failed with error " + e.getMessage());

            if (syncCallback != null) {
                syncCallback.onFailure(e);
            }

        } catch (RuntimeException e){

            SyncLogger.getSharedInstance().logError(TAG + ":updateByPK", "Record Updation failed with error " + e.getMessage());

            if (syncCallback != null) {
                syncCallback.onFailure(new OfflineObjectsException(SyncErrorCodes.EC_CRUD_GENERIC_ERROR, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e));
            }
        }

        if (shouldReportSuccess) {
            syncCallback.onSuccess(updatedCount);
        }
    }

    /**
     * Builds no record; options alone decide what is deleted, and the success payload is the
     * boolean returned by deleteRecordsInDatabase.
     */
    public void deleteByPK(Map<String, Object> options, SyncCallback syncCallback) {

            SyncLogger.getSharedInstance().logTrace(TAG + ":deleteByPK", "delete record operation Called.");

            String message;
            boolean shouldReportSuccess = false;
            boolean deleted = false;

            try {

            deleted = syncObject.deleteRecordsInDatabase(options);

            SyncLogger.getSharedInstance().logInfo(TAG + ":deleteByPK", "Completed Delete record operation");

            if (syncCallback == null) {
                // The %s format prints the boolean as "true" or "false".
                message = String.format("Callbacks are not provided. Status of Delete operation: %s", deleted);
                SyncLogger.getSharedInstance().logInfo(TAG + ":deleteByPK", message);
                return;
            }

                shouldReportSuccess = true;

            } catch (OfflineObjectsException e) {

                SyncLogger.getSharedInstance().logError(TAG + ":deleteByPK", "Record Deletion failed with error " + e.getMessage());

                        if (syncCallback != null) {
                            syncCallback.onFailure(e);
                        }
            }catch (RuntimeException e) {
				
				            SyncLogger.getSharedInstance().logError(TAG + ":deleteByPK", "Record Deletion failed with error " + e.getMessage());
				
				        if (syncCallback != null) {
                            syncCallback.onFailure(new OfflineObjectsException(SyncErrorCodes.EC_CRUD_GENERIC_ERROR, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e));
                        }
            }

            // The flag pattern again keeps onSuccess outside the try, so errors thrown by the
            // callback itself are not turned into onFailure calls.
            if (shouldReportSuccess) {
                syncCallback.onSuccess(deleted);
            }
    }

    /**
     * Reads records selected by options and passes the returned raw List to onSuccess as it is,
     * without copying or converting it.
     */
    public void get(Map<String, Object> options, SyncCallback syncCallback) {

            SyncLogger.getSharedInstance().logTrace(TAG + ":get", "Get records operation Called.");

            String message;
            boolean shouldReportSuccess = false;
            List records = null;
            try {
                records = syncObject.readRecordsFromDatabaseWithOptions(options);
                SyncLogger.getSharedInstance().logInfo(TAG + ":get", "Completed Get records operation");

                if (syncCallback == null) {
                    // The no-callback path logs only the count of records read.
                    message = String.format("Callbacks are not provided. Number of records read: %d", records.size());
                    SyncLogger.getSharedInstance().logInfo(TAG + ":get", message);
                    return;
                }

                shouldReportSuccess = true;

            } catch (OfflineObjectsException e) {
                SyncLogger.getSharedInstance().logError(TAG + ":get", "Records fetch failed with error " + e.getMessage());

                if (syncCallback != null) {
                    syncCallback.onFailure(e);
                }
            }catch (RuntimeException e) {

                SyncLogger.getSharedInstance().logError(TAG + ":get", "Records fetch failed with error " + e.getMessage());

                if (syncCallback != null) {
                    // Runtime failures while reading are wrapped in the same generic ORM error
                    // used by the other CRUD methods.
                    syncCallback.onFailure(new OfflineObjectsException(SyncErrorCodes.EC_CRUD_GENERIC_ERROR, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e));
                }

            }

            if (shouldReportSuccess) {
                syncCallback.onSuccess(records);
            }
    }

    /**
     * Rolls back through syncObject; unlike the CRUD methods, onSuccess is called inside the try,
     * so a RuntimeException thrown from it reaches the catch below and also triggers onFailure.
     */
    public void rollback(Map<String, Object> options, SyncCallback syncCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG, "Rollback on Object : " + syncObject.getName() + " Start.");

        try {
            syncObject.rollback(options);

            String messageInvokeSuccess;
            if(syncCallback != null) {
                SyncLogger.getSharedInstance().logInfo(TAG, "Rollback on Object : " + syncObject.getName() + " is successful.");
                // The success payload is always Boolean true; failures never reach this line.
                syncCallback.onSuccess(true);
            } else {
                messageInvokeSuccess = String.format("Callbacks are not provided. Status of rollback on Object : %s is: %s",
                        syncObject.getName(), true);

                // Missing-callback messages here go through printMissingCallbackMsg instead of
                // logInfo.
                CommonUtils.printMissingCallbackMsg(TAG, messageInvokeSuccess);
            }
        }catch(OfflineObjectsException error){
            String  messageInvokeFailure;
            SyncLogger.getSharedInstance().logError(TAG, "Rollback on Object : " + syncObject.getName()
                    + " failed with error: " + error.getMessage());
            if(syncCallback != null) {
                syncCallback.onFailure(error);
            }else{
                messageInvokeFailure = String.format("Callbacks are not provided. Status of rollback on Object : %s is: %s",
                        syncObject.getName(), false);

                CommonUtils.printMissingCallbackMsg(TAG, messageInvokeFailure);
            }
        }catch(RuntimeException runtimeException){
            SyncLogger.getSharedInstance().logError(TAG, "Rollback on Object : " + syncObject.getName()
                    + " failed with error: " + runtimeException.getMessage());

            if(syncCallback != null) {
                // The same wrapping as in the CRUD methods: generic ORM code, a prefixed message
                // and the original exception kept as the cause.
                syncCallback.onFailure(new OfflineObjectsException(SyncErrorCodes.EC_CRUD_GENERIC_ERROR,
                        "OfflineObjectsError", String.format("%s: %s",
                        "An error occurred in the ORM operation", runtimeException.getMessage()), runtimeException));
            }else{
                String messageInvokeFailure = String.format("Callbacks are not provided. Status of rollback on Object : %s is: %s",
                        syncObject.getName(), false);

                CommonUtils.printMissingCallbackMsg(TAG, messageInvokeFailure);
            }
        }
    }

    /**
     * Marks data for upload as selected by options; the success payload is the boolean returned by
     * markForUploadInDatabase.
     */
    public void markForUpload(Map<String, Object> options, SyncCallback syncCallback){
            SyncLogger.getSharedInstance().logTrace(TAG + ":markForUpload", "mark for upload operation Called.");

            String message;
            // Starts true and is cleared in each catch; the early return when syncCallback is null
            // is what stops onSuccess from being called on a null callback.
            boolean shouldReportSuccess = true;
            boolean markedForUpload = false;
            try {
                markedForUpload = syncObject.markForUploadInDatabase(options);
                SyncLogger.getSharedInstance().logInfo(TAG + ":markForUpload", "Completed mark for upload operation");

                if (syncCallback == null) {
                    message = String.format("Callbacks are not provided. Status of mark for upload operation: %s", markedForUpload);
                    SyncLogger.getSharedInstance().logInfo(TAG + ":markForUpload", message);
                    return;
                }

            } catch (OfflineObjectsException e) {

                SyncLogger.getSharedInstance().logError(TAG + ":markForUpload", "Record mark For Upload failed with error " + e.getMessage());
                shouldReportSuccess = false;
                SyncLogger.getSharedInstance().logError(TAG + ":markForUpload", "Record mark For Upload failed with error " + e.getMessage());

                if(syncCallback != null) {
                    syncCallback.onFailure(e);
                }

            }catch (RuntimeException e){
                SyncLogger.getSharedInstance().logError(TAG + ":markForUpload", "Record mark For Upload failed with error " + e.getMessage());

                if (syncCallback != null) {
                    syncCallback.onFailure(new OfflineObjectsException(SyncErrorCodes.EC_CRUD_GENERIC_ERROR, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e));
                }
                // Cleared after the failure callback so the success call below is skipped.
                shouldReportSuccess = false;
            }

            if (shouldReportSuccess) {
                syncCallback.onSuccess(markedForUpload);
            }
    }


    /**
     * Fetches the deferred primary keys, a list of key maps, with no options, using the same flag
     * pattern as markForUpload.
     */
    public void getUploadDeferredRecordKeys(SyncCallback syncCallback) {
        SyncLogger.getSharedInstance().logTrace(TAG + ":getDifferedKeys", "differed primary keys fetching operation Called.");

        String message;
        boolean shouldReportSuccess = true;
        List<HashMap<String, Object>> differedPrimaryKeys = null;
        try {
            differedPrimaryKeys = syncObject.getDifferedRecordsFromDatabase();
            SyncLogger.getSharedInstance().logInfo(TAG + ":getDifferedKeys", "differed primary keys fetched operation");

            if (syncCallback == null) {
                // The list's toString output is embedded directly in the log message.
                message = String.format("Callbacks are not provided. Status of differed primary keys fetcing operation: %s", differedPrimaryKeys);
                SyncLogger.getSharedInstance().logInfo(TAG + ":getDifferedKeys", message);
                return;
            }

        } catch (OfflineObjectsException e) {

            SyncLogger.getSharedInstance().logError(TAG + ":getDifferedKeys", "fetching differed primary keys failed with error " + e.getMessage());
            shouldReportSuccess = false;
            SyncLogger.getSharedInstance().logError(TAG + ":getDifferedKeys", "fetching differed primary keys  failed with error " + e.getMessage());

            if(syncCallback != null) {
                syncCallback.onFailure(e);
            }

        }catch (RuntimeException e){
            SyncLogger.getSharedInstance().logError(TAG + ":getDifferedKeys", "fetching differed primary keys  failed with error " + e.getMessage());

            if (syncCallback != null) {
                syncCallback.onFailure(new OfflineObjectsException(SyncErrorCodes.EC_CRUD_GENERIC_ERROR, "OfflineObjectsError", String.format("%s: %s", "An error occurred in the ORM operation", e.getMessage()), e));
            }
            // Ensures a failed fetch never also reports success.
            shouldReportSuccess = false;
        }

        if (shouldReportSuccess) {
            syncCallback.onSuccess(differedPrimaryKeys);
        }
    }

    /**
     * Returns binary metadata for the column named in options; both checked and runtime errors are
     * rewrapped with EC_BINARY_GENERIC_ERROR, so a checked error's own code survives only as the
     * cause.
     */
    public void getBinaryStatus(Map<String, Object> options, SyncCallback syncCallback) {

        // Null options are tolerated when building the message; String.valueOf prints "null" when
        // the columnName key is absent.
        String logMessage = String.format("getBinaryStatus  on: %s for columnName: %s", syncObject.getName(), options == null ? "null" : String.valueOf(options.get("columnName")));

        SyncLogger.getSharedInstance().logTrace(TAG, logMessage + ": Start");

        HashMap<String, Object> binaryMetaDataFromResponse;
        try {
            binaryMetaDataFromResponse = syncObject.getBinaryStatus(options);
        } catch (OfflineObjectsException | RuntimeException ex) {
            SyncLogger.getSharedInstance().logError(TAG, logMessage + " failed with error: " + ex.getMessage());

            String messageInvokeFailure = "Callbacks for getBinaryStatus is not provided. " + logMessage + " : Failed with error: " + ex.getMessage();
            SyncMFUtils.invokeFailureCallBack(syncCallback, new OfflineObjectsException(SyncErrorCodes.EC_BINARY_GENERIC_ERROR,
                    "OfflineObjectsError", ex.getMessage(), ex), TAG, messageInvokeFailure);
            // The return stops the success path from running after a failure has already been
            // reported.
            return;
        }

        String messageInvokeSuccess = "Success callback is not provided for getBinaryStatus";
        SyncMFUtils.invokeSuccessCallBack(syncCallback, binaryMetaDataFromResponse, TAG, messageInvokeSuccess);
    }

    /**
     * Starts a binary download and adapts IBinaryDownloadCallbacks to BinaryDownloadCallback: file
     * start, file completion and failure are forwarded, while stream and chunk events are ignored.
     * Exceptions thrown while starting the download are reported through the same
     * onDownloadFailure path as asynchronous failures.
     */
    public void getBinary(Map<String, Object> options,
                          final BinaryDownloadCallback binaryDownloadCallback) {

        // Declared final because the anonymous callback below captures it for its log lines.
        final String logMessage = "Download Binary on: " + syncObject.getName() + " for columnName: " + (options == null ? "null" : options.get("columnName"))
                + " with primary keys: " + (options == null ? "null" : String.valueOf(options.get("primaryKeys")));

        SyncLogger.getSharedInstance().logTrace(TAG, logMessage + ": Start");

        try {
            syncObject.getBinary(options, new IBinaryDownloadCallbacks() {

                // Streamed chunk data is not forwarded to the caller.
                @Override
                public void onStreamDownloadCompleted(String blobId, Chunk data, HashMap<String, Object> context) {

                }

                @Override
                public void onFileDownloadStarted(String blobId, HashMap<String, Object> context) {
                    SyncLogger.getSharedInstance().logInfo(TAG, logMessage + " : Started , File Blob id: " + blobId);

                    String messageInvokeSuccess;

                    if (binaryDownloadCallback != null) {
                        // The start payload has two keys, "fileId" set to the blob id and
                        // "context" as received from the download.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("fileId", blobId);
                        map.put("context", context);
                        binaryDownloadCallback.onFileDownloadStarted(map);
                    } else {
                        messageInvokeSuccess = "Binary download callback is not available. "
                                + logMessage + " : Started , File Blob id: " + blobId;
                        CommonUtils.printMissingCallbackMsg(TAG, messageInvokeSuccess);
                    }
                }

                // Per-chunk progress is dropped; the caller sees only file-level events.
                @Override
                public void onChunkDownloadCompleted(String blobId, int chunkIndex, int length, HashMap<String, Object> context) {

                }

                @Override
                public void onDownloadFailure(String blobId, BinaryDataException exception, HashMap<String, Object> context) {
                    SyncLogger.getSharedInstance().logError(TAG, logMessage + " failed with error: " + exception.getMessage());

                    String messageInvokeFailure;

                    if (binaryDownloadCallback != null) {
                        // The BinaryDataException is wrapped with EC_BINARY_GENERIC_ERROR and kept
                        // as the cause.
                        binaryDownloadCallback.onDownloadFailure(new OfflineObjectsException(SyncErrorCodes.EC_BINARY_GENERIC_ERROR, "OfflineObjectsError", exception.getMessage(), exception));
                    } else {
                        messageInvokeFailure = "Binary download callback is not available." + logMessage + " : Failed";
                        CommonUtils.printMissingCallbackMsg(TAG, messageInvokeFailure);
                    }
                }

                @Override
                public void onFileDownloadCompleted(String blobId, String filePath, HashMap<String, Object> context) {
                    SyncLogger.getSharedInstance().logInfo(TAG, logMessage + " : Completed. blobId: " + blobId + ", filePath: " + filePath);

                    String messageInvokeSuccess;

                    if (binaryDownloadCallback != null) {
                        // The completion payload carries the same keys as the start payload plus
                        // "filePath".
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("fileId", blobId);
                        map.put("context", context);
                        map.put("filePath", filePath);
                        binaryDownloadCallback.onFileDownloadCompleted(map);
                    } else {
                        messageInvokeSuccess = "Binary download callback is not available." + logMessage
                                + " : Completed. blobId: " + blobId + ", filePath: " + filePath;
                        CommonUtils.printMissingCallbackMsg(TAG, messageInvokeSuccess);
                    }
                }

            });
        } catch (OfflineObjectsException | RuntimeException ex) {
            // Reached when getBinary throws synchronously, before any download callback has fired.
            SyncLogger.getSharedInstance().logError(TAG, logMessage + " failed with error: " + ex.getMessage());

            String messageInvokeFailure;

            if (binaryDownloadCallback != null) {
                binaryDownloadCallback.onDownloadFailure(new OfflineObjectsException(SyncErrorCodes.EC_BINARY_GENERIC_ERROR,
                        "OfflineObjectsError", ex.getMessage(), ex));
            } else {
                messageInvokeFailure = "Binary download callback is not available." + logMessage + " : Failed with error: " + ex.getMessage();
                CommonUtils.printMissingCallbackMsg(TAG, messageInvokeFailure);
            }
        }
    }

}
