/*
 * Deletes one record of an offline object from the local database and applies all resulting
 * changes as a single transaction. perform checks the change-tracking options, then either goes
 * straight to performDBOperation when validation is skipped, or checks the primary keys, confirms
 * the row exists and checks child rows and deferred-upload history first. performDBOperation
 * gathers prepared statements: when any child relationship cascades it first walks the child
 * relationships recursively, adding statements for each child row, then adds the parent's own
 * statements. A non-cascading relationship that still has child rows stops the delete with a
 * referential-integrity error.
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
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.SyncErrorCodes;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * The instance lives in a nested holder class, so it is created when getInstance is first called,
 * with the JVM's class initialisation guarding against double creation.
 */
public class KSDeleteORMManager extends KSBaseORMManager {
    private final static String TAG=KSDeleteORMManager.class.getName();
    private  KSDeleteORMManager(){

    }
    public static KSDeleteORMManager getInstance(){

        return KSDeleteORMManager.SingletonHelper.INSTANCE;
    }
    private static class SingletonHelper{
        private static final KSDeleteORMManager INSTANCE=new KSDeleteORMManager();

    }

    @Override
    public Object perform(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG+" : perform", "Start.");
        final boolean shouldDeferFromUpload = isSDKRecordToBeDeferredFromUpload(options);

        //Validate change tracking options
        if (areChangeTrackingOptionsValid(options)) {
            SyncLogger.getSharedInstance().logInfo(TAG + " : areOptionsValid", "Change Tracking option validation is successful");
        }

        //Delete operation from the database directly
        if (OptionsHelper.skipValidation(options)) {
            // Skipping validation bypasses the primary-key, existence and child-row checks and the
            // deferred marking, but performDBOperation still needs options "primaryKeys" to find
            // the stored row.
            return performDBOperation(sdkRecord, options);
        }

        //Checking options(primary key given or not)
        if (areOptionsValid(options)) {
            SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Options validation is successful");
        }

        //checking record is present in the database or not and child record is there or cascade delete is true for that particular record
        if (isSDKRecordValid(addPrimaryKeysToSDKRecord(sdkRecord,options), shouldDeferFromUpload)) {
            SyncLogger.getSharedInstance().logInfo(TAG + ":perform", "Record validation is successful");
        }

        // Marking happens only after every check above has passed, since a failed check throws
        // before this point.
        if (shouldDeferFromUpload) {
            markSDKRecordAsDeferredFromUpload(sdkRecord);
        }

        //Do delete operation on database
        return performDBOperation(sdkRecord, options);
    }

    /**
     * Null or empty "primaryKeys" throws EC_CRUD_NULL_OR_EMPTY_PRIMARY_KEY_VALUE. The option is
     * cast to a Map, so it must be one. When the method returns, the result is true.
     */
    private boolean areOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG+" : areOptionsValid", "Start.");
        Object object=options.get("primaryKeys");
        if(object==null) {
            SyncLogger.getSharedInstance().logError(TAG+" : areOptionsValid", "Primary keys supplied through options are null.");
            throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_NULL_OR_EMPTY_PRIMARY_KEY_VALUE, "OfflineObjectsError", "Primary key values cannot be null or empty");
        }
        if(((Map<String, Object>)object).size()<1) {
            SyncLogger.getSharedInstance().logError(TAG+" : areOptionsValid", "Primary keys supplied through options are empty.");
            throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_NULL_OR_EMPTY_PRIMARY_KEY_VALUE, "OfflineObjectsError", "Primary key values cannot be null or empty");
        }
        if (OptionsHelper.arePrimaryKeysValid(options)) {
            SyncLogger.getSharedInstance().logInfo(TAG+" : areOptionsValid", "PrimaryKeys validation is successful");
        }
        return true;
    }

    private boolean isSDKRecordValid(SDKObjectRecord sdkRecord, boolean isSdkRecordToBeDeferredFromUpload) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG+" : isSDKRecordValid", "Start.");
        ObjectMetadata objectMetadata = sdkRecord.getParentObject().getMetadata();
        // The key values come from the record's own data, filled in by addPrimaryKeysToSDKRecord
        // in perform, not read straight from options.
        Map<String,Object> recordData=sdkRecord.getPrimaryKeyValueMapOfRecord(objectMetadata.getPrimaryKey().getPrimaryKeyNamesList());
        HashMap<String, Object> localRecord;
        String localTargetTableName = objectMetadata.getFullyQualifiedName();
        localRecord = getRecordByPK(recordData,objectMetadata,localTargetTableName);
        // An empty map is treated the same as no row, and both raise
        // EC_CRUD_RECORD_NOT_IN_MAIN_TABLE.
        if(localRecord==null || localRecord.isEmpty()) {
            final String  errDescription = String.format("%s: %s", "No record found in the database for given columns values or where condition", "So the record cannot be deleted");
            SyncLogger.getSharedInstance().logError(TAG+" : isSDKRecordValid", "There is no record in the database with the given values for primaryKey.So the record cannot be deleted");
            throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_RECORD_NOT_IN_MAIN_TABLE, "OfflineObjectsError", errDescription);
        }
        // Wrapping the stored row means the child lookups below use the database values of the
        // linking columns rather than the caller's partial data.
        SDKObjectRecord sdkobjectRecord=new SDKObjectRecord(localRecord,sdkRecord.getParentObject());

        // Without cascade delete, a record with associated child records cannot be deleted
        if (objectMetadata.getChildRelationships()!=null&&objectMetadata.getChildRelationships().size()>0
                &&!isCascadeDeleteEnabled(objectMetadata)&&!doParentRecordHaveAssociatedChildRecords(sdkobjectRecord)) {
            SyncLogger.getSharedInstance().logInfo(TAG+" : isSDKRecordValid", "The given record don't have associated Child records.");
        }
        // Validation for deferred actions starts here.

        if (!isSdkRecordToBeDeferredFromUpload &&
                !checkIfRecordIsAlreadyDeferredFromUpload(sdkRecord)) {
            SyncLogger.getSharedInstance().logInfo(TAG+" : isSDKRecordValid", "Record doesnt have any previous deferred action history. Hence valid");
        }
        // Validation for deferred actions ends here.
        return true;
    }

    /**
     * True as soon as any one child relationship cascades, and false for an empty list. One
     * cascading relationship sends the whole delete down the cascade path, where the non-cascading
     * ones are checked separately.
     */
    private static boolean isCascadeDeleteEnabled(ObjectMetadata objectMetadata) {
        boolean shouldCascade=false;
        final List<Relationship> childRelations=objectMetadata.getChildRelationships();
        for (int i = 0, count = childRelations.size(); i < count; i++) {
            if (childRelations.get(i).shouldCascade()) {
                shouldCascade = true;
                break;
            }

        }
        return shouldCascade;
    }

    /**
     * Throws EC_CRUD_REFERENTIAL_INTEGRITY_VIOLATION at the first relationship that has child
     * rows, so the only value it ever returns is false, meaning no child rows were found.
     */
    private boolean doParentRecordHaveAssociatedChildRecords(SDKObjectRecord sdkRecord) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG+" : doParentRecordHaveAssociatedChildRecords", "Start.");
        ObjectMetadata objectMetadata = sdkRecord.getParentObject().getMetadata();
        SyncLogger.getSharedInstance().logDebug(TAG+" : doParentRecordHaveAssociatedChildRecords", "Validating SDK object record "+sdkRecord.getData());
        List<Relationship> allRelations=objectMetadata.getChildRelationships();
        SyncLogger.getSharedInstance().logInfo(TAG+" : doParentRecordHaveAssociatedChildRecords", "child relationships count "+allRelations.size());
        for(int i=0,count=allRelations.size();i<count;i++){
            Relationship relationship=allRelations.get(i);
            ArrayList<HashMap<String, Object>> records = fetchChildRecordsForRelationship(relationship, sdkRecord);
            if(records.size()!=0) {
                final String errDescription = String.format("%s: %s", "Foreign key constraint violation error", "The given record have associated child records. So the given record cannot be deleted");
                SyncLogger.getSharedInstance().logError(TAG+" : doParentRecordHaveAssociatedChildRecords", "The given record have associated child records. So the given record cannot be deleted");
                throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_REFERENTIAL_INTEGRITY_VIOLATION, "OfflineObjectsError", errDescription);
            }
            SyncLogger.getSharedInstance().logInfo(TAG+" : doParentRecordHaveAssociatedChildRecords", "The given record have no associated child records.");
        }
        return false;
    }

    /**
     * For OneToMany the child is the target object, matched on target attributes against the
     * parent's source attributes; for ManyToOne the child is the source object and the roles swap.
     * For any other type all three stay null and are passed on as such.
     */
    private ArrayList<HashMap<String, Object>> fetchChildRecordsForRelationship(Relationship relationship, SDKObjectRecord sdkRecord) throws OfflineObjectsException {
        LinkedHashSet<ObjectAttribute> searchOnSourceAttributes = null;

        LinkedHashSet<ObjectAttribute> searchOnTargetAttributes = null;
        ObjectMetadata childObjectMetadata = null;

        if (relationship.getType() == RelationshipType.OneToMany) {
            childObjectMetadata = relationship.getTargetObject();
            searchOnSourceAttributes = relationship.getSourceAttributes();
            searchOnTargetAttributes = relationship.getTargetAttributes();

        }  else if (relationship.getType() == RelationshipType.ManyToOne) {
            childObjectMetadata = relationship.getSourceObject();
            searchOnSourceAttributes = relationship.getTargetAttributes();
            searchOnTargetAttributes = relationship.getSourceAttributes();

        }
        return getRelatedRecordsForGivenRecord(sdkRecord,childObjectMetadata,searchOnTargetAttributes,searchOnSourceAttributes);
    }

    @Override
    protected Object performDBOperation(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG+" : performDBOperation", "Start.");
        final ObjectMetadata objectMetadata = sdkRecord.getParentObject().getMetadata();
        String localTargetTableName = objectMetadata.getFullyQualifiedName();
        // Unlike isSDKRecordValid, the stored row here is found from options "primaryKeys", so
        // that option must be present even on the skip-validation path.
        Map<String, Object> localRecord = getRecordByPK((Map<String, Object>) options.get("primaryKeys"),objectMetadata,localTargetTableName);
        if(localRecord==null || localRecord.size() <= 0){
            final String errDescription = String.format("%s: %s", "No record found in the database for given columns values or where condition", "Error in fetching record from main table!");
            SyncLogger.getSharedInstance().logError(TAG+" : performDBOperation", "Error in fetching record from main table!");
            throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_RECORD_NOT_IN_MAIN_TABLE, "OfflineObjectsError", errDescription);
        }

        var prepareStatementList = new ArrayList<KNYPreparedStatement>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY);
        // Child statements are appended before the parent's, so within the transaction child rows
        // are processed ahead of the parent row.
        if (isCascadeDeleteEnabled(objectMetadata)) {
            // The cast assumes getRecordByPK returned a HashMap. The record is built from the
            // stored row so that foreign-key values come from the database.
            SDKObjectRecord sdkObjectRecord = new SDKObjectRecord((HashMap<String, Object>)localRecord, sdkRecord.getParentObject());
            sdkObjectRecord.setAction(SDKObjectRecordAction.delete);
            List<Relationship> childEntities = sdkObjectRecord.getParentObject().getMetadata().getChildRelationships();
            buildStatementsForChildEntity(sdkObjectRecord, childEntities, prepareStatementList, options);
        }
        prepareStatementList.addAll(buildPreparedStatementsForSDKObjectRecord(sdkRecord,options,localRecord));
        // Any exception thrown while statements were being collected happens before this call, so
        // nothing gathered so far is executed.
        KSSyncDatabaseHelper.executePreparedStatementsAsTransaction(prepareStatementList);
        return true;
    }

    /**
     * Builds up to three statements in order: one for the original table, built from the stored
     * row plus konysyncchangetype; the main-table delete; and a history-table insert.
     */
    private ArrayList<KNYPreparedStatement> buildPreparedStatementsForSDKObjectRecord(SDKObjectRecord sdkRecord, Map<String, Object> options, Map<String, Object> sdkRecordInDB) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG+" : buildPreparedStatementsForSDKObjectRecord", "Start.");
        //We add changeType to the record data
        final Map<String, Object> konysyncTypeMap = new HashMap<>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY);
        // sdkRecord must carry an action, because its action code is read here and mapped through
        // CommonUtils.
        konysyncTypeMap.put("konysyncchangetype", CommonUtils.getBaseORMActionFromRecordActionCode(sdkRecord.getAction().getActionCode()));
        List<Map<String, Object>> localDataStoreData = new ArrayList<>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY);
        localDataStoreData.add(sdkRecordInDB);
        localDataStoreData.add(konysyncTypeMap);
        SDKObjectRecord recordToBeDeleted = createSDKRecordFromDataMaps(localDataStoreData, sdkRecord.getParentObject());

        KNYPreparedStatement prepStatForOrigTable = buildPreparedStatementForOriginalTable(recordToBeDeleted, options);
        ArrayList<KNYPreparedStatement> allStatements = new ArrayList<>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY);
        // buildPreparedStatementForOriginalTable may return null, and then no original-table
        // statement is added.
        if (prepStatForOrigTable != null) {
            allStatements.add(prepStatForOrigTable);
        }
        KNYPreparedStatement prepStatForMainTable = buildPreparedStatementForMainTable(sdkRecord, options);
        allStatements.add(prepStatForMainTable);

        // History is written when "trackChanges" is absent or true.
        if (OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackChanges", true)) {
            final var deviceInfo = getCommonMetaInfo(sdkRecord);
            // The list is reused: cleared and refilled with the stored row plus the common meta
            // info, which form the history row.
            localDataStoreData.clear();
            localDataStoreData.add(sdkRecordInDB);
            localDataStoreData.add(deviceInfo);
            SDKObjectRecord recordToBeInserted = createSDKRecordFromDataMaps(localDataStoreData, sdkRecord.getParentObject());
            allStatements.add(buildPreparedStatementForHistoryTable(recordToBeInserted, options));
        }
        return allStatements;
    }

    private KNYPreparedStatement buildPreparedStatementForMainTable(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {
        SyncLogger.getSharedInstance().logTrace(TAG+" : buildPreparedStatementForMainTable", "Start.");
        KNYPreparedStatement preparedStatement;
        ObjectMetadata recordMetadata = sdkRecord.getParentObject().getMetadata();
        String localTargetTableName = recordMetadata.getFullyQualifiedName();
        try {
            KNYBasePreparedStatementBuilder deleteBuilder = KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(localTargetTableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete);
            ArrayList<LinkedHashMap<String, Object>> dataCondition = null;
            // "primaryKeys" takes precedence over "whereCondition"; if neither is present a null
            // condition is handed to the builder.
            if (options.get("primaryKeys") != null) {
                dataCondition = CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>) options.get("primaryKeys"), recordMetadata);
            } else if (options.get("whereCondition") != null) {
                dataCondition = CommonUtils.convertToOrderedKeyValuePairs((Map<String, Object>) options.get("whereCondition"), recordMetadata);
            }

            preparedStatement = deleteBuilder.addWhereConditionMap(dataCondition).build();
        } catch (KNYDatabaseException exception) {
            // The database error's code, domain and message are kept, and its stack trace is
            // copied onto the new exception.
            throw new OfflineObjectsException(exception.getErrorCode(), exception.getDomain(), exception.getMessage(), exception);
        }
        return preparedStatement;

    }

    /**
     * Handles one child object during cascade. It fetches the child's main-table rows matching
     * recordData, which holds the foreign-key values, and returns without adding anything if there
     * are none. Each row first recurses into its own children, then gets original-table and
     * history statements keyed by that row's primary keys. A single delete on the child main
     * table, using recordData as its where condition, then removes all matched rows at once.
     */
    private void buildStatementsForCascadeDeleteOfChildRecords(SDKObject childObject, HashMap<String, Object> recordData, ArrayList<KNYPreparedStatement> prepareStatementList, Map<String, Object> options) throws OfflineObjectsException {
        List<Relationship> childEntities = childObject.getMetadata().getChildRelationships();
        List<HashMap<String, Object>> localRecords = KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.Main, recordData, childObject.getMetadata());
        if (localRecords == null || localRecords.size() <= 0) {
            return;
        }
        for (int i = 0, count = localRecords.size(); i < count; i++) {
            var localRecord = localRecords.get(i);
            SDKObjectRecord sdkObjectRecord = new SDKObjectRecord(localRecord, childObject);
            sdkObjectRecord.setAction(SDKObjectRecordAction.delete);

            if (childEntities != null && childEntities.size() > 0) {
                buildStatementsForChildEntity(sdkObjectRecord, childEntities, prepareStatementList, options);
            }

            Map<String, Object> konysyncTypeMap=new HashMap<>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY);
            // Here the raw action code is stored, not the value mapped by CommonUtils as in the
            // parent path.
            konysyncTypeMap.put("konysyncchangetype", sdkObjectRecord.getAction().getActionCode());
            final List<Map<String, Object>> localDataStoreData = new ArrayList<>(4);
            localDataStoreData.add(localRecord);
            localDataStoreData.add(konysyncTypeMap);
            HashMap<String, Object> primaryKeysData = sdkObjectRecord.getPrimaryKeyValueMapOfRecord(sdkObjectRecord.getParentObject().getMetadata().getPrimaryKey().getPrimaryKeyNamesList());
            // The row's key values are wrapped under "primaryKeys" so this map acts as the options
            // for the original-table and history builders in place of the caller's options.
            HashMap<String, Object> primaryKeyMap = new HashMap<>(4);
            primaryKeyMap.put("primaryKeys", primaryKeysData);
            KNYPreparedStatement prepStatForOrigTable = buildPreparedStatementForOriginalTable(createSDKRecordFromDataMaps(localDataStoreData, sdkObjectRecord.getParentObject()), primaryKeyMap);
            if (prepStatForOrigTable != null) {
                prepareStatementList.add(prepStatForOrigTable);
            }
            // The caller's options still decide whether child history is recorded.
            if (OptionsHelper.getOptionValueOrDefaultForGivenKey(options, "trackChanges", true)) {
                // Insert into the history table
                final var deviceInfo = getCommonMetaInfo(sdkObjectRecord);
                localDataStoreData.clear();
                localDataStoreData.add(localRecord);
                localDataStoreData.add(deviceInfo);
                SDKObjectRecord recordToBeInserted = createSDKRecordFromDataMaps(localDataStoreData, sdkObjectRecord.getParentObject());
                prepareStatementList.add(buildPreparedStatementForHistoryTable(recordToBeInserted, primaryKeyMap));
            }
        }
        // The empty record only supplies the child object for table and metadata lookup; the rows
        // to delete are chosen by the "whereCondition" option.
        SDKObjectRecord sdkObjectRecord = new SDKObjectRecord(new HashMap<String, Object>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY), childObject);
        HashMap<String, Object> optionsForDeleteOperation = new HashMap<>(4);
        optionsForDeleteOperation.put("whereCondition", recordData);

        KNYPreparedStatement mainTableStatement = buildPreparedStatementForMainTable(sdkObjectRecord, optionsForDeleteOperation);
        prepareStatementList.add(mainTableStatement);
    }

    /**
     * A cascading relationship recurses into the child object named on the child side, with
     * foreign-key values taken from the given row; for other relationship types objName stays
     * null. A non-cascading relationship that has child rows throws
     * EC_CRUD_REFERENTIAL_INTEGRITY_VIOLATION. Relationships are handled in list order, so
     * statements from earlier ones may already be in the list when a later one throws.
     */
    private void buildStatementsForChildEntity(SDKObjectRecord sdkObjectRecord, List<Relationship> childEntities, ArrayList<KNYPreparedStatement> prepareStatementList, Map<String, Object> options) throws OfflineObjectsException {
        for (int i = 0, count = childEntities.size(); i < count; i++) {
            final var relationship = childEntities.get(i);
            if (relationship.shouldCascade()) {
                String objName = null;
                if (relationship.getType() == RelationshipType.OneToMany) {
                    objName = relationship.getTargetObject().getName();
                } else if (relationship.getType() == RelationshipType.ManyToOne) {
                    objName = relationship.getSourceObject().getName();
                }
                final SDKObject object = new SDKObject(objName);
                HashMap<String, Object> childPKValueMap = getForeignKeyValueMapFromRelation(relationship, sdkObjectRecord);
                buildStatementsForCascadeDeleteOfChildRecords(object, childPKValueMap, prepareStatementList, options);
            } else {
                final ArrayList<HashMap<String, Object>> child = fetchChildRecordsForRelationship(relationship, sdkObjectRecord);
                if (child.size() > 0) {
                    final String errDescription = String.format("%s: %s", "Foreign key constraint violation error", "Cascade delete is false in the relation hierarchy. Delete operation can't be performed on the object: " + relationship.getTargetObject().getName());
                    throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_REFERENTIAL_INTEGRITY_VIOLATION, "OfflineObjectsError", errDescription);
                }
            }
        }
    }
}
