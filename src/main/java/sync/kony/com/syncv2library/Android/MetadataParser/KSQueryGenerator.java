/*
 * Builds a SQL condition by writing each primary key as a bracketed column equal to its literal
 * value. It then limits the change-type column to two action codes.
 */
package sync.kony.com.syncv2library.Android.MetadataParser;

import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.DatabaseConstants;
import sync.kony.com.syncv2library.Android.Constants.KSPublicConstants;
import sync.kony.com.syncv2library.Android.Constants.SDKObjectRecordAction;

/**
 * SQL conditions (without WHERE) whose values are written in them, as literals.
 */
public final class KSQueryGenerator {
    private KSQueryGenerator() {
    }

    /** The History rows of options' primaryKeys that keep all intermediate updates in one row (codes 80, 81). */
    public static String whereConditionToGetRecordWithTrackIntermediateUpdateSetToOff(Map<String, Object> options) {
        StringBuilder condition = new StringBuilder();
        // options must hold a Map under primaryKeys, or the cast or entrySet call throws. Keys
        // come out in that map's iteration order.
        for (Map.Entry<?, ?> primaryKey : ((Map<?, ?>) options.get(KSPublicConstants.PRIMARY_KEYS)).entrySet()) {
            Object value = primaryKey.getValue();
            // Closing brackets in names and quotes in text are doubled, and numbers stay unquoted.
            // For example, id 5 and code O'K give [id] = 5 AND [code] = 'O''K' AND, followed by
            // the IN clause.
            condition.append('[').append(primaryKey.getKey().toString().replace("]", "]]")).append("] = ")
                    .append(value instanceof Number ? value.toString() : "'" + String.valueOf(value).replace("'", "''") + "'").append(" AND ");
        }
        return condition.append('[').append(DatabaseConstants.KONY_SYNC_CHANGE_TYPE).append("] IN (")
                .append(SDKObjectRecordAction.dontTrackIntermediateUpdates.getActionCode()).append(", ")
                .append(SDKObjectRecordAction.deferedAndDontTrackIntermediateUpdates.getActionCode()).append(')').toString();
    }
}
