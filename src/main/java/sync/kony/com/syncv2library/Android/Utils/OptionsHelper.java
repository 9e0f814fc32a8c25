/*
 * Reads the options maps given to the offline object calls, and throws OfflineObjectsException
 * when required entries are missing. areOptionsValid first checks that the map and its primary key
 * map are present and not empty, and only then calls arePrimaryKeysValid, so the cast there runs
 * on a checked map. The Boolean readers fall back to a default when the map or the key is absent.
 */
package sync.kony.com.syncv2library.Android.Utils;

import java.util.Map;

import sync.kony.com.syncv2library.Android.Constants.KSPublicConstants;
import sync.kony.com.syncv2library.Android.Constants.StatsOptionsConstants;
import sync.kony.com.syncv2library.Android.Constants.SyncErrorCodes;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;

/**
 * Reads and checks the options of the offline object operations.
 */
public final class OptionsHelper {
    private OptionsHelper() {
    }

    /** A Boolean option, or its text ("true", "false"); the default when options or the key is absent. */
    public static boolean getOptionValueOrDefaultForGivenKey(Map<String, Object> options, String key, boolean defaultValue) {
        Object value = options == null ? null : options.get(key);
        if (value == null) {
            return defaultValue;
        }
        // Boolean.parseBoolean ignores case, so "TRUE" gives true; any other text, such as "yes"
        // or "1", gives false, not the default.
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
    }

    /** The "skipValidation" option: the ORM managers then write without checking the record. */
    public static boolean skipValidation(Map<String, Object> options) {
        return getOptionValueOrDefaultForGivenKey(options, "skipValidation", false);
    }

    /** Each primary key value must be given and not empty (2305). */
    public static boolean arePrimaryKeysValid(Map<String, Object> options) throws OfflineObjectsException {
        // This expects the options to hold a map under PRIMARY_KEYS, as areOptionsValid ensures
        // before calling here. The first bad entry ends the check.
        for (Map.Entry<?, ?> primaryKey : ((Map<?, ?>) options.get(KSPublicConstants.PRIMARY_KEYS)).entrySet()) {
            // Values are checked through their text, so a number key value such as 0 passes.
            if (primaryKey.getValue() == null || CommonUtils.isNullOrEmptyString(primaryKey.getValue().toString())) {
                throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_NULL_OR_EMPTY_PRIMARY_KEY_VALUE, "OfflineObjectsError",
                        "Primary key values cannot be null or empty: " + primaryKey.getKey());
            }
        }
        return true;
    }

    /** Options must be given (2312) and hold a map of primary keys (2305). */
    public static boolean areOptionsValid(Map<String, Object> options) throws OfflineObjectsException {
        if (options == null || options.isEmpty()) {
            throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_NULL_OR_EMPTY_OPTIONS, "OfflineObjectsError", "Options cannot be null or empty");
        }
        Object primaryKeys = options.get(KSPublicConstants.PRIMARY_KEYS);
        // A value that is not a Map, for example a list or a string, is reported in the same way
        // as a missing one.
        if (!(primaryKeys instanceof Map) || ((Map<?, ?>) primaryKeys).isEmpty()) {
            throw new OfflineObjectsException(SyncErrorCodes.EC_CRUD_NULL_OR_EMPTY_PRIMARY_KEY_VALUE, "OfflineObjectsError", "Primary key values cannot be null or empty");
        }
        return arePrimaryKeysValid(options);
    }

    /** Stats go back with the sync's result when the getSyncStats option is given. */
    public static boolean shouldSendSyncStatsInResponse(Map<String, Object> options) {
        // Only the key's presence counts: a value of "false" still sends the stats.
        return options != null && options.get(KSPublicConstants.GET_SYNC_STATS) != null;
    }

    public static StatsOptionsConstants sendSyncStatsInResponse(String getSyncStats) {
        // A null or unrecognised text gives FALSE, because Boolean.parseBoolean treats null as
        // false.
        return Boolean.parseBoolean(getSyncStats) ? StatsOptionsConstants.TRUE : StatsOptionsConstants.FALSE;
    }
}
