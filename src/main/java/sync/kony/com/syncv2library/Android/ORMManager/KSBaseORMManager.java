/*
 * Base for the ORM managers. Subclasses implement perform and performDBOperation and call these
 * package-level helpers to validate a record and its options, then to build insert statements for
 * the object's History and Original tables. The validators return a boolean or throw
 * OfflineObjectsException with a specific code, so callers use them as guards. The helpers only
 * read through KSSyncDatabaseHelper; the statements they return are run by the caller.
 */
package sync.kony.com.syncv2library.Android.ORMManager;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.KNYPreparedStatement;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObjectRecord;
import sync.kony.com.syncv2library.Android.MetadataParser.Constants.RelationshipType;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;
import sync.kony.com.syncv2library.Android.ObjectModel.Relationship;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;
import sync.kony.com.syncv2library.Android.Utils.OptionsHelper;

/**
 * What the ORM managers share: the checks of records and options, and the statements for the
 * Original and History tables. A record's change is kept in History (to upload) and the record as
 * the server last gave it in Original (for rollback).
 */
public abstract class KSBaseORMManager {

    public abstract Object perform(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException;

    protected abstract Object performDBOperation(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException;

    KNYPreparedStatement buildPreparedStatementForHistoryTable(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {
        // Always builds a full insert of the record's data; the options are not consulted.
        return getInsertPreparedStatement(sdkRecord, CommonUtils.getSQLTableName(sdkRecord.getParentObject().getMetadata().getFullyQualifiedName(), TableType.History));
    }

    /**
     * Only the first snapshot of a record that came from the server: null when Original holds one
     * already, or when the record was created here.
     */
    KNYPreparedStatement buildPreparedStatementForOriginalTable(SDKObjectRecord sdkRecord, Map<String, Object> options) throws OfflineObjectsException {
        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
        HashMap<String, Object> primaryKey = sdkRecord.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList());
        // An existing Original row is the first server snapshot, so later edits never build a
        // second one over it.
        if (KSSyncDatabaseHelper.getRecordByPrimaryKey(primaryKey, metadata, TableType.Original) != null) {
            return null;
        }
        // Each stored change code is first mapped by getBaseORMActionFromRecordActionCode and then
        // compared with the create code. A matching create means the record has no server copy to
        // save.
        for (HashMap<String, Object> change : KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.History, primaryKey, metadata)) {
            if (CommonUtils.getBaseORMActionFromRecordActionCode((Integer) change.get(DatabaseConstants.KONY_SYNC_CHANGE_TYPE)) == SDKObjectRecordAction.create.getActionCode()) {
                return null;
            }
        }
        return getInsertPreparedStatement(sdkRecord, CommonUtils.getSQLTableName(metadata.getFullyQualifiedName(), TableType.Original));
    }

    KNYPreparedStatement getInsertPreparedStatement(SDKObjectRecord record, String tableName) throws OfflineObjectsException {
        try {
            // Columns are ordered by convertToOrderedKeyValuePairs from the object's metadata. A
            // database error is rethrown as OfflineObjectsException through the helper.
            return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName(tableName, KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
                    .addInsertValuesMap(CommonUtils.convertToOrderedKeyValuePairs(record.getData(), record.getParentObject().getMetadata())).build();
        } catch (KNYDatabaseException e) {
            throw KSSyncDatabaseHelper.toOfflineObjectsException(e);
        }
    }

    /** markForUpload false: the change stays here until the record is marked for upload. */
    boolean isSDKRecordToBeDeferredFromUpload(Map<String, Object> options) {
        // The option defaults to true, so when it is absent the change is not deferred and this
        // returns false.
        return !OptionsHelper.getOptionValueOrDefaultForGivenKey(options, KSPublicConstants.MARK_FOR_UPLOAD, true);
    }

    /** A change that is not tracked can't wait for upload (2313). */
    boolean areChangeTrackingOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        // Only the pair trackChanges false and markForUpload false is rejected. Either one alone,
        // or both absent (defaulting to true), passes. The method never returns false.
        if (!OptionsHelper.getOptionValueOrDefaultForGivenKey(options, KSPublicConstants.TRACK_CHANGES, true) && isSDKRecordToBeDeferredFromUpload(options)) {
            throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_MUTUALLY_EXCLUSIVE_OPTIONS_USED, "OfflineObjectsError",
                    "trackChanges false and markForUpload false cannot be used together");
        }
        return true;
    }

    /** Puts the primaryKeys option's values in the record's data; the same record comes back. */
    SDKObjectRecord addPrimaryKeysToSDKRecord(SDKObjectRecord sdkRecord, Map<String, Object> options) {
        // Needs a primaryKeys map in options. Keys become strings, and any values the record
        // already has for them are overwritten in the passed record.
        for (Map.Entry<?, ?> primaryKey : ((Map<?, ?>) options.get(KSPublicConstants.PRIMARY_KEYS)).entrySet()) {
            sdkRecord.setObjectForKey(primaryKey.getKey().toString(), primaryKey.getValue());
        }
        return sdkRecord;
    }

    void markSDKRecordAsDeferredFromUpload(SDKObjectRecord sdkRecord) {
        // toggleDeferral is applied only when the action is not yet deferred, so a second call
        // does not flip it back.
        if (!sdkRecord.getAction().isDeferred()) {
            sdkRecord.setAction(sdkRecord.getAction().toggleDeferral());
        }
    }

    HashMap<String, Object> getRecordByPK(Map<String, Object> primaryKeyValues, ObjectMetadata metadata, String tableName) throws OfflineObjectsException {
        // A table name equal to the fully qualified name reads Main; any other name reads
        // Original.
        return KSSyncDatabaseHelper.getRecordByPrimaryKey(primaryKeyValues, metadata,
                tableName.equals(metadata.getFullyQualifiedName()) ? TableType.Main : TableType.Original);
    }

    /** A record whose change waits for markForUpload can't be changed for upload now (2314). */
    boolean checkIfRecordIsAlreadyDeferredFromUpload(SDKObjectRecord sdkRecord) throws OfflineObjectsException {
        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
        // Any deferred History row for the record's primary key throws. So the method either
        // throws or returns false, and false means nothing is deferred.
        for (HashMap<String, Object> change : KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.History,
                sdkRecord.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList()), metadata)) {
            if (SDKObjectRecordAction.forActionCode((Integer) change.get(DatabaseConstants.KONY_SYNC_CHANGE_TYPE)).isDeferred()) {
                throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_INVALID_RECORD_OPERATION, "OfflineObjectsError",
                        "The record has changes deferred from upload; mark it for upload first");
            }
        }
        return false;
    }

    /** The child object's records whose childSideAttributes equal the record's parentSideAttributes. */
    ArrayList getRelatedRecordsForGivenRecord(SDKObjectRecord sdkRecord, ObjectMetadata childObject,
                                              LinkedHashSet<ObjectAttribute> childSideAttributes, LinkedHashSet<ObjectAttribute> parentSideAttributes) throws OfflineObjectsException {
        HashMap<String, Object> condition = new HashMap<>();
        Iterator<ObjectAttribute> parentSide = parentSideAttributes.iterator();
        // Attributes are paired by position in each set's order, and a shorter parent set makes
        // next() throw. For example, child [orderId] with parent [id] and record id 7 gives the
        // condition {orderId: 7}, read only from Main.
        for (ObjectAttribute childSide : childSideAttributes) {
            condition.put(childSide.getName(), sdkRecord.objectForKey(parentSide.next().getName()));
        }
        return new ArrayList<>(KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.Main, condition, childObject));
    }

    /** The change's columns of its History row: its change type and time (seconds). */
    HashMap<String, Object> getCommonMetaInfo(SDKObjectRecord sdkRecord) {
        HashMap<String, Object> metaInfo = new HashMap<>();
        metaInfo.put(DatabaseConstants.KONY_SYNC_CHANGE_TYPE, sdkRecord.getAction().getActionCode());
        // Milliseconds are divided by 1000 and cut to an int, so 5,999 ms becomes 5.
        metaInfo.put(DatabaseConstants.KONY_SYNC_CHANGE_TIME, (int) (System.currentTimeMillis() / 1000));
        return metaInfo;
    }

    /** A record of the maps' values; a later map's value wins. */
    SDKObjectRecord createSDKRecordFromDataMaps(List<Map<String, Object>> dataMaps, SDKObject parentObject) {
        // For example, maps {a:1, b:2} then {b:3} give {a:1, b:3}.
        HashMap<String, Object> data = new HashMap<>();
        for (Map<String, Object> dataMap : dataMaps) {
            data.putAll(dataMap);
        }
        return new SDKObjectRecord(data, parentObject);
    }

    /** The child's columns of the relation with the parent record's values: the child records' condition. */
    HashMap<String, Object> getForeignKeyValueMapFromRelation(Relationship relationship, SDKObjectRecord parentRecord) {
        // For OneToMany the source is the parent, so source attributes supply the values and
        // target attributes name the child columns; for ManyToOne the roles swap. Pairing is by
        // position.
        boolean oneToMany = relationship.getType() == RelationshipType.OneToMany;
        Iterator<ObjectAttribute> parentSide = (oneToMany ? relationship.getSourceAttributes() : relationship.getTargetAttributes()).iterator();
        HashMap<String, Object> foreignKeys = new HashMap<>();
        for (ObjectAttribute childSide : oneToMany ? relationship.getTargetAttributes() : relationship.getSourceAttributes()) {
            foreignKeys.put(childSide.getName(), parentRecord.objectForKey(parentSide.next().getName()));
        }
        return foreignKeys;
    }

    /** Each key must be a field that is not binary (2310), and text no longer than its length (2311). */
    boolean isRecordDataValid(SDKObjectRecord sdkRecord) throws OfflineObjectsException {
        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
        // Only the keys the record carries are checked, so a partial record passes. The first bad
        // field throws.
        for (Map.Entry<String, Object> field : sdkRecord.getData().entrySet()) {
            ObjectAttribute attribute = metadata.getAttributes().get(field.getKey());
            if (attribute == null || attribute.getDataType() == ObjectAttributeDataType.BLOB) {
                throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_INVALID_ATTRIBUTE, "OfflineObjectsError",
                        "Invalid attribute " + field.getKey() + " for object " + metadata.getName());
            }
            // A length of 0 or less means no limit, and only String values are measured. For
            // example, length 5 rejects "abcdef" (6 characters) but not the number 123456.
            if (attribute.getLength() > 0 && field.getValue() instanceof String && ((String) field.getValue()).length() > attribute.getLength()) {
                throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_DATATYPE_OR_LENGTH_MISMATCH, "OfflineObjectsError",
                        "Value of " + field.getKey() + " is longer than " + attribute.getLength());
            }
        }
        return true;
    }

    /** The parent that each relation's key values (new, else stored) name must exist (2302). */
    boolean isReferentialIntegrityValid(SDKObjectRecord newRecord, SDKObjectRecord recordFromDB) throws OfflineObjectsException {
        // Only relationships in which this object is the child are checked.
        for (Relationship relationship : newRecord.getParentObject().getMetadata().getParentRelationships()) {
            boolean oneToMany = relationship.getType() == RelationshipType.OneToMany;
            Iterator<ObjectAttribute> childSide = (oneToMany ? relationship.getTargetAttributes() : relationship.getSourceAttributes()).iterator();
            HashMap<String, Object> parentKey = new HashMap<>();
            for (ObjectAttribute parentSide : oneToMany ? relationship.getSourceAttributes() : relationship.getTargetAttributes()) {
                String name = childSide.next().getName();
                // A key column the new data lacks is taken from the stored record. recordFromDB is
                // read only then, so it may be null only when the new data carries every key
                // column.
                parentKey.put(parentSide.getName(), newRecord.getData().containsKey(name) ? newRecord.objectForKey(name) : recordFromDB.objectForKey(name));
            }
            ObjectMetadata parent = oneToMany ? relationship.getSourceObject() : relationship.getTargetObject();
            // Any null key value skips the check, so a child may leave its parent reference unset.
            // Otherwise the parent must have a Main row matching all the key columns.
            if (!parentKey.containsValue(null) && KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.Main, parentKey, parent).isEmpty()) {
                throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_REFERENTIAL_INTEGRITY_VIOLATION, "OfflineObjectsError",
                        "Foreign key constraint violation error: no " + parent.getName() + " record " + parentKey);
            }
        }
        return true;
    }

    /** Whether the record gives the attributes other values than the stored record has. */
    boolean areForeignKeyValuesUpdated(SDKObjectRecord sdkRecord, LinkedHashSet<ObjectAttribute> parentSideAttributes) throws OfflineObjectsException {
        ObjectMetadata metadata = sdkRecord.getParentObject().getMetadata();
        HashMap<String, Object> stored = KSSyncDatabaseHelper.getRecordByPrimaryKey(
                sdkRecord.getPrimaryKeyValueMapOfRecord(metadata.getPrimaryKey().getPrimaryKeyNamesList()), metadata, TableType.Main);
        for (ObjectAttribute attribute : parentSideAttributes) {
            String name = attribute.getName();
            // Values are compared as strings, so Integer 5 and Long 5 count as equal. Attributes
            // absent from the record are ignored. When there is no stored row, any attribute the
            // record carries counts as changed.
            if (sdkRecord.getData().containsKey(name) && (stored == null || !String.valueOf(stored.get(name)).equals(String.valueOf(sdkRecord.objectForKey(name))))) {
                return true;
            }
        }
        return false;
    }
}
