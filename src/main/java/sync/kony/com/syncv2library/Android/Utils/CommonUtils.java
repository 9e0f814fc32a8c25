/*
 * Shared helpers for the offline object tables: column lists, table names, action codes and value
 * conversion. getColumns builds an ordered column map from an object's metadata and then adds the
 * fixed sync columns. convertToOrderedKeyValuePairs walks that map to turn a record into ordered
 * column and value pairs. convertToAttributeTypes uses the same metadata to coerce incoming values
 * to each field's Java form through toAttributeType. The remaining helpers pass straight through
 * to the shared common utility and the shared logger.
 */
package sync.kony.com.syncv2library.Android.Utils;

import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;
import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.DatabaseConstants;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;
import sync.kony.com.syncv2library.Android.Constants.SyncErrorCodes;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Logger.SyncLogger;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectAttribute;
import sync.kony.com.syncv2library.Android.ObjectModel.ObjectMetadata;

public final class CommonUtils {
    /** The change-tracking columns of the tables, with their types. */
    private static final LinkedHashMap<String, ObjectAttributeDataType> SYNC_COLUMNS = new LinkedHashMap<>();

    static {
        // Insertion order matters here: getColumns appends these in this order after an object's
        // own fields, so the sync columns always come last.
        SYNC_COLUMNS.put(DatabaseConstants.KONY_SYNC_CHANGE_TYPE, ObjectAttributeDataType.INTEGER);
        SYNC_COLUMNS.put(DatabaseConstants.UPLOAD_SESSION_NO, ObjectAttributeDataType.INTEGER);
        SYNC_COLUMNS.put(DatabaseConstants.KONY_SYNC_HASH_SUM, ObjectAttributeDataType.TEXT);
        SYNC_COLUMNS.put(DatabaseConstants.REPLAY_SEQUENCE_NUMBER, ObjectAttributeDataType.INTEGER);
        SYNC_COLUMNS.put(DatabaseConstants.KONY_SYNC_CHANGE_TIME, ObjectAttributeDataType.INTEGER);
    }

    private CommonUtils() {
    }

    public static boolean isNullOrEmptyString(String string) {
        return KNYCommonUtility.isNullOrEmptyString(string);
    }

    public static void printMissingCallbackMsg(String tag, String message) {
        SyncLogger.getSharedInstance().logInfo(tag, message);
    }

    /** A deferred or intermediate-update code gives the code of its create, update or delete. */
    public static int getBaseORMActionFromRecordActionCode(int actionCode) {
        // Both of these codes map to update before the modulo below runs, so their value is never
        // reduced by the modulo.
        if (actionCode == SDKObjectRecordAction.dontTrackIntermediateUpdates.getActionCode()
                || actionCode == SDKObjectRecordAction.deferedAndDontTrackIntermediateUpdates.getActionCode()) {
            return SDKObjectRecordAction.update.getActionCode();
        }
        // Every other code keeps only its last decimal digit, so 13 gives 3 and 3 stays 3.
        return actionCode % 10;
    }

    /** The bare name (no brackets) of an object's table of the given type, e.g. Category_History. */
    public static String getSQLTableName(String fullyQualifiedName, TableType tableType) {
        // Only the Main table keeps the plain name; any other type appends the connector and the
        // enum constant's name.
        return tableType == TableType.Main ? fullyQualifiedName
                : fullyQualifiedName + DatabaseConstants.TABLE_TYPE_CONNECTOR_CHARACTER + tableType.name();
    }

    /** The record columns of an object's tables in order: its fields (a binary one as konyBlobId_name), then the sync columns. */
    public static LinkedHashMap<String, ObjectAttributeDataType> getColumns(ObjectMetadata metadata, boolean withSyncColumns) {
        LinkedHashMap<String, ObjectAttributeDataType> columns = new LinkedHashMap<>();
        // Fields keep the order in which the metadata's attribute map yields them, which sets the
        // column order of every record.
        for (ObjectAttribute attribute : metadata.getAttributes().values()) {
            if (attribute.getDataType() == ObjectAttributeDataType.BLOB) {
                // A binary field is stored as a text reference column under a prefixed name, not
                // as the blob itself.
                columns.put(DatabaseConstants.KONY_BLOB_REF_ID_COLUMN_PREFIX + attribute.getName(), ObjectAttributeDataType.TEXT);
            } else {
                columns.put(attribute.getName(), attribute.getDataType());
            }
        }
        if (withSyncColumns) {
            // With putAll, a field whose name equals a sync column would keep its first position
            // but take the sync column's type.
            columns.putAll(SYNC_COLUMNS);
        }
        return columns;
    }

    /**
     * One map per column that has a value, in column order: the column and its value first, then
     * "dataType". Keys that are no column are left out.
     */
    public static ArrayList<LinkedHashMap<String, Object>> convertToOrderedKeyValuePairs(Map<String, Object> values, ObjectMetadata metadata) {
        ArrayList<LinkedHashMap<String, Object>> pairs = new ArrayList<>();
        for (Map.Entry<String, ObjectAttributeDataType> column : getColumns(metadata, true).entrySet()) {
            // Keys are looked up by column name, so a binary field's value must be given under its
            // prefixed column name to be picked up.
            Object value = values.get(column.getKey());
            // A null value and a missing key are treated the same: no pair is made for that
            // column.
            if (value != null) {
                LinkedHashMap<String, Object> pair = new LinkedHashMap<>(4);
                pair.put(column.getKey(), value);
                pair.put("dataType", column.getValue());
                pairs.add(pair);
            }
        }
        return pairs;
    }

    /**
     * A copy of the values with each field's value in its type's Java form (INTEGER and BOOLEAN as
     * Integer, NUMERIC as Double, TEXT and DATE as String). A value of the wrong type gives 2311.
     */
    public static HashMap<String, Object> convertToAttributeTypes(Map<?, ?> values, ObjectMetadata metadata) throws OfflineObjectsException {
        HashMap<String, Object> typed = new HashMap<>();
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            // Keys that are not strings are turned into text, so a key of 5 is looked up as "5".
            String key = String.valueOf(entry.getKey());
            ObjectAttribute attribute = metadata.getAttributes().get(key);
            Object value = entry.getValue();
            try {
                // Keys with no matching field, and null values, are copied unchanged; only field
                // values are converted.
                typed.put(key, attribute == null || value == null ? value : toAttributeType(value, attribute.getDataType()));
            } catch (IllegalArgumentException e) {
                // The attribute is never null here, because only toAttributeType throws.
                // Double.parseDouble's NumberFormatException is an IllegalArgumentException, so
                // text such as "abc" for a number also ends up as this error.
                throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_DATATYPE_OR_LENGTH_MISMATCH, "OfflineObjectsError",
                        "Data type mismatch: " + key + " (" + attribute.getDataType() + ") cannot be " + value);
            }
        }
        return typed;
    }

    private static Object toAttributeType(Object value, ObjectAttributeDataType dataType) {
        switch (dataType) {
            case BOOLEAN:
                // A Boolean or the exact lower-case text "true" or "false" becomes 1 or 0; "TRUE"
                // is not matched and goes on to the number parsing below.
                if (value instanceof Boolean || "true".equals(value.toString()) || "false".equals(value.toString())) {
                    return Boolean.parseBoolean(value.toString()) ? 1 : 0;
                }
                // numbers pass as for INTEGER
            case INTEGER:
                // For a BOOLEAN field, a number arrives here too, so 5 gives 5 while 0.5 is
                // rejected.
                double number = value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
                // A value with a fractional part fails, so 2.0 gives 2 while 2.5 throws; the int
                // cast also clamps large values, so 3e10 does not equal its cast and throws.
                if (number != (int) number) {
                    throw new IllegalArgumentException(value.toString());
                }
                return (int) number;
            case NUMERIC:
                return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
            case BLOB:
                return value;
            default:
                // TEXT, DATE and any other type accept only character sequences; a number such as
                // 42 is rejected rather than turned into text.
                if (!(value instanceof CharSequence)) {
                    throw new IllegalArgumentException(value.toString());
                }
                return value.toString();
        }
    }
}
