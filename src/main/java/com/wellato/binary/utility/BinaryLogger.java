/*
 * Static helpers that pass a message to Android's Log at debug, info, warning or error level. All
 * use one tag, so the job logs can be filtered together.
 */
package com.wellato.binary.utility;

import android.util.Log;

/**
 * The log of the on-demand binary jobs, under the tag BinaryUtility.
 */
public class BinaryLogger {

	private static final String TAG = "BinaryUtility";

	public static void logDebug(String message) {
		Log.d(TAG, message);
	}

	public static void logInfo(String message) {
		Log.i(TAG, message);
	}

	public static void logWarning(String message) {
		Log.w(TAG, message);
	}

	public static void logError(String message) {
		Log.e(TAG, message);
	}
}
