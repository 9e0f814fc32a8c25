/*
 * Decides from the connection properties whether the device database is opened with encryption.
 */
package com.wellato.sdkcommons.Database;

import com.wellato.sdkcommons.CommonUtility.KNYCommonConstants;
import com.wellato.sdkcommons.CommonUtility.KNYCommonUtility;

import java.util.HashMap;

class KNYDatabaseUtility {

    /**
     * True when the properties hold an encryption key (a non-blank string), so that the database
     * is opened encrypted.
     */
    static boolean areConnectionOptionsValid(HashMap<String, Object> properties) {
        // Null properties give false without any lookup.
        return properties != null
                && KNYCommonUtility.isValidString(properties.get(KNYCommonConstants.DEVICE_DB_ENCRYPTION_KEY));
    }
}
