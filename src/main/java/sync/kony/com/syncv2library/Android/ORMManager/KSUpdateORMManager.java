/*
 * Updates one stored offline object record and records the change. perform validates the options
 * and the record, rejects changed primary key values, then calls performDBOperation.
 * performDBOperation reads the current row using the "primaryKeys" option and builds up to three
 * statements: a snapshot for the original table, the update of the main table, and an optional
 * change-history row. KSSyncDatabaseHelper runs them as one transaction. Every path reads the
 * "primaryKeys" entry of options, so callers must supply it as a column-to-value map.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.CommonUtility.KNYCommonConstants;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.SyncErrorCodes;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.MetadataParser.KSQueryGenerator;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

public class KSUpdateORMManager extends KSBaseORMManager {

    /**
     * Class name used as the prefix of every log tag in this class.
     */
    private final String TAG = KSUpdateORMManager.class.getName();

    /**
     * Private so the only instance is the one held by SingletonHelper.
     */
    private KSUpdateORMManager() {

    }

    /**
     * Holder class: the JVM creates INSTANCE once, on the first getInstance call, and class
     * initialisation makes that thread-safe without locking.
     */
    private static class SingletonHelper{
        private static final KSUpdateORMManager INSTANCE = new KSUpdateORMManager();
    }

    public static KSUpdateORMManager getInstance() {
        return KSUpdateORMManager.SingletonHelper.INSTANCE;
    }

    /**
     * Runs the whole update. It returns whatever performDBOperation returns, or throws
     * OfflineObjectsException when a check fails or the database work fails.
     */
    @Override
    public Object perform(SDKObjectRecord sdkRecord, Map<String,Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG+ " : perform", "Start.");

        // Read before the skipValidation branch, but the record is only marked as deferred on the
        // validating path; with skipValidation it is written unmarked.
        boolean toBeDeferredFromUpload = isSDKRecordToBeDeferredFromUpload(options);

        // The returned boolean only decides whether to log; this line does not otherwise change
        // the flow.
        if(areChangeTrackingOptionsValid(options)){
            SyncLogger.getSharedInstance().logInfo(TAG+ " : areOptionsValid", "Change Tracking options validation is successful");
        }

        // Abort all pre-execution validation if skipValidation=YES
        boolean skipValidation = OptionsHelper.skipValidation(options);
        // With skipValidation the primary key, existence, integrity and deferral checks are all
        // bypassed, though performDBOperation still needs the record to exist.
        if (skipValidation)
            return performDBOperation(sdkRecord, options);

        if(OptionsHelper.areOptionsValid(options)){
            SyncLogger.getSharedInstance().logInfo(TAG+":perform",  "Options validation is successful" );
        }

        // Runs on the caller's data before addPrimaryKeysToSDKRecord, and needs options to hold a
        // non-null "primaryKeys" map.
        checkAndRejectUpdateToPrimaryKeys(sdkRecord, (Map)options.get("primaryKeys"));

        SDKObjectRecord recordWithPrimaryKeys = addPrimaryKeysToSDKRecord(sdkRecord, options);

        // Puts the update action on the record that isSDKRecordValid checks.
        recordWithPrimaryKeys.setAction(SDKObjectRecordAction.update);

        // Passing the deferral flag lets isSDKRecordValid skip its already-deferred check when
        // this update is itself being deferred.
        if(isSDKRecordValid(recordWithPrimaryKeys, toBeDeferredFromUpload)){
            SyncLogger.getSharedInstance().logInfo(TAG+":perform",  "Record validation is successful" );
        }

        if(toBeDeferredFromUpload){
           markSDKRecordAsDeferredFromUpload(sdkRecord);
        }

        return performDBOperation(sdkRecord,options);
    }


    /**
     * Returns true on every path that does not throw. Empty data or a missing stored row throws.
     * Foreign key and child record rules are checked only when the metadata defines such
     * relationships.
     */
    private boolean isSDKRecordValid(SDKObjectRecord sdkRecord, boolean toBeDeferredOrDrafted) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG+" : isSDKRecordValid", "Start.");

        HashMap<String,Object> dataDictionary = sdkRecord.getData();

        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();

        // For example, a record whose data is an empty map fails here with EC_CRUD_NULL_SDKRECORD
        // before any database read.
        if(dataDictionary == null || dataDictionary.size() <= 0) {
            SyncLogger.getSharedInstance().logError(TAG+" : isSDKRecordValid", "SDK object record is null or empty");
            throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_NULL_SDKRECORD, "OfflineObjectsError", "Cannot perform ORM operations on null or empty record");
        }

        if(isRecordDataValid(sdkRecord)){
            SyncLogger.getSharedInstance().logInfo(TAG+" : isSDKRecordValid", "Record's Data validation is successful");
        }

        // Primary key values are taken from the record's own data, using the key names from the
        // metadata, so the data must carry them at this point.
        Map<String,Object> primaryKeyValueMap = sdkRecord.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList());

        String tableName = metadata.getFullyQualifiedName();

        HashMap<String,Object> recordFromDB = getRecordByPK(primaryKeyValueMap, metadata, tableName);

        if(recordFromDB == null || recordFromDB.isEmpty()){
            SyncLogger.getSharedInstance().logError(TAG+" : isSDKRecordValid", "There is no record in the database with the given values for primaryKey.So the record cannot be updated");
            throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_RECORD_NOT_IN_MAIN_TABLE, "OfflineObjectsError", "No record found in the database for given columns values or where condition" + ": " + "So the record cannot be updated");
        }

        // Wraps the stored row as a record, so the integrity checks can compare the stored values
        // with the incoming ones.
        SDKObjectRecord record = new SDKObjectRecord(recordFromDB,sdkRecord.getParentObject());

        if(metadata.getParentRelationships() != null && metadata.getParentRelationships().size() > 0) {
            if (isReferentialIntegrityValid(sdkRecord, record)) {
                SyncLogger.getSharedInstance().logInfo(TAG+" : isSDKRecordValid", "ForeignKey Constraints are satisfied");
            }
        }

        // doExistingParentRecordHaveAssociatedChildRecords returns false whenever it does not
        // throw, so this log line fires on every successful pass.
        if(metadata.getChildRelationships() != null && metadata.getChildRelationships().size() > 0) {
            if(!doExistingParentRecordHaveAssociatedChildRecords(sdkRecord, record)){
                SyncLogger.getSharedInstance().logInfo(TAG+" : isSDKRecordValid", "The given record don't have associated Child records.");
            }
        }

        if(!toBeDeferredOrDrafted) { // if the record is to be deferred from upload, no need to check if it is already deferred from upload.
            if (!checkIfRecordIsAlreadyDeferredFromUpload(sdkRecord)) {
                SyncLogger.getSharedInstance().logInfo(TAG+" : isSDKRecordValid", "Record doesnt have any previous deferred action history. Hence valid");
            }
        }

        return true;
    }

    /**
     * Prevents an update from changing link columns that existing child rows still depend on. For
     * each child relationship it works out which side is the child. If the incoming data changes
     * the parent's link attributes, it looks up child rows matching the stored values and throws
     * if it finds any.
     */
    private boolean doExistingParentRecordHaveAssociatedChildRecords(SDKObjectRecord sdkRecord, SDKObjectRecord recordFromDB) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG+" : doExistingParentRecordHaveAssociatedChildRecords", "Start.");

        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();

        SyncLogger.getSharedInstance().logDebug(TAG+" : doExistingParentRecordHaveAssociatedChildRecords", "Validating SDK object record " + sdkRecord.getData());

        List<Relationship> childRelationships = metadata.getChildRelationships();

        SyncLogger.getSharedInstance().logInfo(TAG+" : doExistingParentRecordHaveAssociatedChildRecords", "child relationships count " + childRelationships.size());

        LinkedHashSet<ObjectAttribute> targetAttributes = null, sourceAttributes = null;

        ObjectMetadata targetObject = null;

        for (int i = 0; i < childRelationships.size(); i++) {
            Relationship relationship = childRelationships.get(i);

            // For OneToMany the child is the target. For ManyToOne the roles swap, so the source
            // object and attributes describe the child and the target attributes are this record's
            // link columns.
            if(relationship.getType() == RelationshipType.OneToMany) {
                targetObject = relationship.getTargetObject();
                targetAttributes = relationship.getTargetAttributes();
                sourceAttributes = relationship.getSourceAttributes();
            } else if(relationship.getType() == RelationshipType.ManyToOne) {
                targetObject = relationship.getSourceObject();
                targetAttributes = relationship.getSourceAttributes();
                sourceAttributes = relationship.getTargetAttributes();
            }

            // Children are queried only when the incoming data changes these link attributes;
            // otherwise the relationship cannot be broken by this update.
            if (areForeignKeyValuesUpdated(sdkRecord, sourceAttributes)) {
                // Uses the stored row, not the incoming data, so it finds children linked under
                // the values that are about to be replaced.
                List<Map<String, Object>> referenceDataList = getRelatedRecordsForGivenRecord(recordFromDB, targetObject, targetAttributes, sourceAttributes);
                if(referenceDataList.size() != 0) {
                    String errorMessage = "This record has associated child records, updating foreign key column is not allowed. Related child object:" + (targetObject != null ? targetObject.getFullyQualifiedName(): "");
                    SyncLogger.getSharedInstance().logError(TAG+" : doExistingParentRecordHaveAssociatedChildRecords", errorMessage);
                    throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_REFERENTIAL_INTEGRITY_VIOLATION, "OfflineObjectsError", "Foreign key constraint violation error" + ": " + errorMessage);
                } else {
                    SyncLogger.getSharedInstance().logDebug(TAG +" : doExistingParentRecordHaveAssociatedChildRecords", "The given record have no associated child records for child : " +(targetObject != null ? targetObject.getFullyQualifiedName(): ""));
                }
            }
        }
        // Reached only when no relationship has dependent children; the false result is ignored
        // apart from a log line.
        return false;
    }

    /**
     * For each key in primaryKeysMap that also appears in the data, the data value must be
     * non-null and equal. Example: keys {id: 5} with data {id: 5, name: "x"} passes, and data
     * without id passes. Data {id: 6} or {id: null} throws. Equality is checked with equals, so an
     * Integer 5 against a Long 5 also throws.
     */
    private void checkAndRejectUpdateToPrimaryKeys(SDKObjectRecord sdkRecord, Map<String,Object> primaryKeysMap) throws OfflineObjectsException {

        HashMap<String,Object> dataDictionary = sdkRecord.getData();

        Iterator iteratorOverPrimaryKeysMap = primaryKeysMap.entrySet().iterator();

        while(iteratorOverPrimaryKeysMap.hasNext()){
            Map.Entry mapEntry = (Map.Entry)iteratorOverPrimaryKeysMap.next();
            if(dataDictionary.containsKey(mapEntry.getKey())){
                Object pkValueFromDictionary = dataDictionary.get(mapEntry.getKey());
                Object pkValueFromMap = mapEntry.getValue();
                if(pkValueFromDictionary == null || !pkValueFromDictionary.equals(pkValueFromMap)){
                    String errorMessage = "Primary Key " + mapEntry.getKey() + " is sent for update. Updating primary keys is not allowed";
                    SyncLogger.getSharedInstance().logError(TAG+" : ArePrimaryKeysUpdated", errorMessage);
                    throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_PRIMARY_KEYS_UPDATE_NOT_ALLOWED, "OfflineObjectsError", "Updating values for primary key(s) of a record is not allowed" + ": " + errorMessage);
                }
            }
        }
    }

    /**
     * Looks up the row using the "primaryKeys" option rather than the record's data. It returns
     * the constant 1 after the transaction, whatever number of rows the statements touched.
     */
    @Override
    protected Object performDBOperation(SDKObjectRecord sdkRecord, Map<String,Object> options) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG+" : performDBOperation", "Start.");

        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();

        String tableName = metadata.getFullyQualifiedName();

        HashMap<String,Object> preUpdateRecord = getRecordByPK((Map<String,Object>)options.get("primaryKeys"), metadata, tableName);

        // A missing row stops the work before any statement is built, so the transaction is never
        // started for a record that does not exist.
        if(preUpdateRecord == null || preUpdateRecord.size() <= 0){
            SyncLogger.getSharedInstance().logError(TAG+" : performDBOperation" ,"Error in fetching record from main table!");
            throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_RECORD_NOT_IN_MAIN_TABLE, "OfflineObjectsError", "No record found in the database for given columns values or where condition");
        }

        // The list order (original snapshot, main update, history) is the order in which the
        // transaction runs them.
        ArrayList<KNYPreparedStatement> preparedStatements = buildPreparedStatements(sdkRecord, options, preUpdateRecord);

        // Sync DB Helper object to perform the update as a transaction
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(preparedStatements);

        return 1;
    }

    /**
     * Builds, in order: an optional original-table statement from the pre-update row tagged with
     * the change type, the main-table update, and, unless trackChanges is false, a history
     * statement. The history statement is built from the old row, the new data and the common meta
     * info.
     */
    private ArrayList<KNYPreparedStatement> buildPreparedStatements(SDKObjectRecord sdkRecord, Map<String,Object> options, Map<String, Object> preUpdateRecord) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG+" : buildPreparedStatements", "Start.");

        HashMap<String, Object> commonMetaInfoDictionaryForSDKRecord = new HashMap<>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY);

        // The change type is derived from the record's action code, so the action must be set
        // before this point.
        commonMetaInfoDictionaryForSDKRecord.put("konysyncchangetype", CommonUtils.getBaseORMActionFromRecordActionCode(sdkRecord.getAction().getActionCode()));

        List<Map<String, Object>> metaInfoDictionaryForOriginalTableRecord = new ArrayList<>(8);

        // The pre-update row comes first and the change-type map second when the two are merged
        // into the snapshot record.
        metaInfoDictionaryForOriginalTableRecord.add(preUpdateRecord);
        metaInfoDictionaryForOriginalTableRecord.add(commonMetaInfoDictionaryForSDKRecord);

        SDKObjectRecord originalTableRecord = createSDKRecordFromDataMaps(metaInfoDictionaryForOriginalTableRecord, sdkRecord.getParentObject());

        KNYPreparedStatement preparedStatementForOriginalTable = buildPreparedStatementForOriginalTable(originalTableRecord, options);

        ArrayList<KNYPreparedStatement> preparedStatements = new ArrayList<>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY);

        // The original-table builder can return null; in that case the list starts with the
        // main-table update.
        if(preparedStatementForOriginalTable != null){
            preparedStatements.add(preparedStatementForOriginalTable);
        }

        KNYPreparedStatement preparedStatementForMainTable = buildPreparedStatementForMainTable(sdkRecord, options);

        preparedStatements.add(preparedStatementForMainTable);

        // History is written unless the caller sets trackChanges to false.
        boolean trackChange = OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackChanges", true);

        if(trackChange) {
            HashMap<String, Object> commonMetaDataDictionaryForSDKRecord = getCommonMetaInfo(sdkRecord);

            List<Map<String, Object>> metaInfoDictionaryForHistoryTableRecord = new ArrayList<>(8);

            // The old row, the new data and the meta info are merged in that order, so the history
            // record holds the full row with the changed columns included.
            metaInfoDictionaryForHistoryTableRecord.add(preUpdateRecord);
            metaInfoDictionaryForHistoryTableRecord.add(sdkRecord.getData());
            metaInfoDictionaryForHistoryTableRecord.add(commonMetaDataDictionaryForSDKRecord);

            SDKObjectRecord historyTableRecord = createSDKRecordFromDataMaps(metaInfoDictionaryForHistoryTableRecord, sdkRecord.getParentObject());
            // Copying the action lets the history builder tell a deferred update apart when it
            // remaps the change type.
            historyTableRecord.setAction(sdkRecord.getAction());

            KNYPreparedStatement preparedStatementForHistoryTable = buildPreparedStatementForHistoryTable(historyTableRecord, options);

            preparedStatements.add(preparedStatementForHistoryTable);
        }

        return preparedStatements;
    }

    /**
     * Updates the main table with the record's data, with the WHERE clause built from the
     * "primaryKeys" option only.
     */
    private KNYPreparedStatement buildPreparedStatementForMainTable(SDKObjectRecord sdkRecord, Map<String,Object> options) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG+" : buildPreparedStatementForMainTable", "Start.");

        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();

        String tablename = metadata.getFullyQualifiedName();

        return getUpdatePreparedStatement(sdkRecord, options, tablename, null, null);
    }

    /**
     * Builds an UPDATE whose SET columns come from the record's data, in metadata order. If
     * additionalWhereCondition is non-null it is the whole WHERE clause. Otherwise the WHERE
     * clause is the primary key columns plus any additionalWhereColumns.
     */
    private KNYPreparedStatement getUpdatePreparedStatement(SDKObjectRecord sdkRecord, Map<String,Object> options, String tablename, List<LinkedHashMap<String, Object>> additionalWhereColumns, String additionalWhereCondition) throws OfflineObjectsException {

        try {
            ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();

            KNYBasePreparedStatementBuilder queryBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tablename, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate);

            ArrayList<LinkedHashMap<String, Object>> linkedHashMapForUpdateColumns = CommonUtils.convertToOrderedKeyValuePairs(sdkRecord.getData(), metadata);

            // In this branch both the primaryKeys option and additionalWhereColumns are ignored.
            if(additionalWhereCondition != null){
                return queryBuilder.addUpdateColumnsMap(linkedHashMapForUpdateColumns).addWhereConditionAsAString(additionalWhereCondition).build();
            }

            List<LinkedHashMap<String, Object>> linkedHashMapForWhereColumns = CommonUtils.convertToOrderedKeyValuePairs(((Map<String,Object>)(options.get("primaryKeys"))),metadata);

            if (additionalWhereColumns != null && additionalWhereColumns.size() > 0){
                linkedHashMapForWhereColumns.addAll(additionalWhereColumns);
            }

            return queryBuilder.addUpdateColumnsMap(linkedHashMapForUpdateColumns).addWhereConditionMap(linkedHashMapForWhereColumns).build();

        } catch (KNYDatabaseException databaseException){
            // Rewraps builder failures, keeping the database error code, domain, message and cause
            // so callers only handle OfflineObjectsException.
            throw new OfflineObjectsException(databaseException.getErrorCode(), databaseException.getDomain(), databaseException.getMessage(), databaseException);
        }
    }

    /**
     * Decides between inserting a new history row and updating the existing one. It counts the
     * history rows matching the condition built from options: zero means insert, one means update
     * that row with the same condition, and more than one throws a generic error.
     */
    @Override
    KNYPreparedStatement buildPreparedStatementForHistoryTable(SDKObjectRecord sdkRecord, Map<String,Object> options) throws OfflineObjectsException {

        SyncLogger.getSharedInstance().logTrace(TAG+" : buildPreparedStatementForHistoryTable", "Start.");

        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();

        String historyTableName = CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.History);

        // Strips the konyBlobId_ entry for each binary attribute from the record's own data map,
        // so the caller's history record is changed in place.
        for(String name : metadata.getBinaryAttributes().keySet()){
            sdkRecord.getData().remove("konyBlobId_" + name);
        }

        // If Track Intermediate Updates is set to OFF, update existing change-history record, else insert a new one
        boolean trackIntermediateUpdates = OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackIntermediateUpdates", true);

        SDKObjectRecord historyTableRecord = null;

        // With trackIntermediateUpdates off, the action is remapped. A deferred update becomes
        // deferedAndDontTrackIntermediateUpdates and anything else becomes
        // dontTrackIntermediateUpdates, and the new action code is what goes into
        // konysyncchangetype.
        if (!trackIntermediateUpdates) {
            if (sdkRecord.getAction().getActionCode() == SDKObjectRecordAction.deferredupdate.getActionCode()) {
                sdkRecord.setAction(SDKObjectRecordAction.deferedAndDontTrackIntermediateUpdates);
            } else {
                sdkRecord.setAction(SDKObjectRecordAction.dontTrackIntermediateUpdates);
            }
            HashMap<String, Object> metaInfoDictionaryForHistoryTableRecord = new HashMap<>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY);

            metaInfoDictionaryForHistoryTableRecord.put("konysyncchangetype", sdkRecord.getAction().getActionCode());

            List<Map<String, Object>> dictionaryForHistoryRecord = new ArrayList<>(8);

            dictionaryForHistoryRecord.add(sdkRecord.getData());
            dictionaryForHistoryRecord.add(metaInfoDictionaryForHistoryTableRecord);

            historyTableRecord = createSDKRecordFromDataMaps(dictionaryForHistoryRecord, sdkRecord.getParentObject());
        } else {
            // With intermediate updates tracked, the record is written as passed in, keeping the
            // change type set by the caller.
            historyTableRecord = sdkRecord;
        }


        // The count runs whether or not trackIntermediateUpdates is on; the condition comes from
        // KSQueryGenerator using only the options.
        int numberOfRecords = KSSyncDatabaseHelper.getNumberOfRecordsInTableByWhereClause(historyTableName, KSQueryGenerator.whereConditionToGetRecordWithTrackIntermediateUpdateSetToOff(options));

        KNYPreparedStatement preparedStatement = null;

        if (numberOfRecords == 0) {
            preparedStatement = getInsertPreparedStatement(historyTableRecord, historyTableName);
        } else if (numberOfRecords == 1) {
            // Uses the string-condition mode of getUpdatePreparedStatement, so the single matching
            // history row is updated rather than a row chosen by primary key.
            preparedStatement = getUpdatePreparedStatement(historyTableRecord, options, historyTableName, null, KSQueryGenerator.whereConditionToGetRecordWithTrackIntermediateUpdateSetToOff(options));
        } else {
            // More than one matching history row is treated as an inconsistent state and fails the
            // whole update, before any statement has run.
            SyncLogger.getSharedInstance().logTrace(TAG + " : buildPreparedStatementForHistoryTable", "Expected to have only one record with action type = 80 in history table.");
            throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_GENERIC_ERROR, "OfflineObjectsError", "An error occurred in the ORM operation");
        }

        return preparedStatement;
    }
}
