/*
 * Validates a new record and writes it in one database transaction. perform runs the checks in
 * order: defer option, change-tracking options, non-empty data, field validity, each primary key,
 * then parent references. If all pass, it may mark the record deferred and passes it to
 * performDBOperation. That method builds the Main insert, adds a History insert unless tracking is
 * off, runs both together and returns the key map. Every caller goes through the one shared
 * instance.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.KNYPreparedStatement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.KSPublicConstants;
import sync.kony.com.syncv2library.Android.Constants.SyncErrorCodes;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * Singleton; creates one record: its row in the Main table and, when changes are tracked, its
 * create in History. Returns the record's primary key values.
 */
public class KSCreateORMManager extends KSBaseORMManager {
    private static final String TAG = KSCreateORMManager.class.getName();

    private KSCreateORMManager() {
    }

    /**
     * The holder class creates INSTANCE on the first getInstance call, and class initialization
     * runs once even when several threads call it.
     */
    private static class SingletonHelper {
        private static final KSCreateORMManager INSTANCE = new KSCreateORMManager();
    }

    public static KSCreateORMManager getInstance() {
        return SingletonHelper.INSTANCE;
    }

    /** The record needs data (2307), valid fields, each primary key (2308) and its parents (2302). */
    @Override
    public Object perform(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG + " : perform", "Start.");
        // The defer choice is read first but applied only after every check has passed, so a
        // rejected record is never marked.
        boolean shouldDeferFromUpload = isSDKRecordToBeDeferredFromUpload(options);
        areChangeTrackingOptionsValid(options);
        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
        if (sdkRecord.getData().isEmpty()) {
            throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_NULL_SDKRECORD, "OfflineObjectsError", "Cannot perform ORM operations on null or empty record");
        }
        isRecordDataValid(sdkRecord);
        // The test is only that objectForKey gives null, so every listed key name needs a non-null
        // value; for a composite key such as (id, region) both must be set.
        for (String primaryKey : metadata.getPrimaryKey().getPrimaryKeyNamesList()) {
            if (sdkRecord.objectForKey(primaryKey) == null) {
                throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_MANDATORY_COLUMNS_MISSING, "OfflineObjectsError", "Mandatory column " + primaryKey + " is missing");
            }
        }
        isReferentialIntegrityValid(sdkRecord, new SDKObjectRecord());
        if (shouldDeferFromUpload) {
            markSDKRecordAsDeferredFromUpload(sdkRecord);
        }
        return performDBOperation(sdkRecord, options);
    }

    @Override
    protected Object performDBOperation(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {
        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
        // The Main insert goes first, and the optional History insert follows it in the same list,
        // so the one transaction below writes both rows or neither.
        ArrayList<KNYPreparedStatement> statements = new ArrayList<>();
        statements.add(getInsertPreparedStatement(sdkRecord, metadata.getFullyQualifiedName()));
        // TRACK_CHANGES defaults to true, so only an explicit false skips History. The record then
        // sits in Main but is never sent by KSSyncSession.upload, which reads only History.
        if (OptionsHelper.getOptionValueOrDefaultForGivenKey(options, KSPublicConstants.TRACK_CHANGES, true)) {
            // The History row is built from two maps, the record's fields and then
            // getCommonMetaInfo's, which createSDKRecordFromDataMaps joins into one record.
            List<Map<String, Object>> history = Arrays.asList(sdkRecord.getData(), getCommonMetaInfo(sdkRecord));
            statements.add(buildPreparedStatementForHistoryTable(createSDKRecordFromDataMaps(history, sdkRecord.getParentObject()), options));
        }
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(statements);
        // The key map below is returned only if the transaction call returns normally; it holds
        // just the key fields, such as {id=7}, not the whole record.
        return sdkRecord.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList());
    }
}
