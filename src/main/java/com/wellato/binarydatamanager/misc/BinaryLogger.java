/*
 * Static wrappers over Android Log at debug and error level. The tag keeps this module's messages
 * apart from those of the job logger.
 */
package com.wellato.binarydatamanager.misc;

import android.util.Log;

/**
 * The binary data manager's log, under the tag BinaryDataManager.
 */
public class BinaryLogger {

    private static final String TAG = "BinaryDataManager";

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
