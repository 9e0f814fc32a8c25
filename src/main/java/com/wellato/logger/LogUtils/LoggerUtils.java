/*
 * Writes the logger's internal messages to android.util.Log; a LoggerException with code 303 and
 * message "x" appears as "Error 303: x" at error level.
 */
package com.wellato.logger.LogUtils;

import android.util.Log;

import com.wellato.logger.LoggerException.LoggerException;

/**
 * The logger's own messages, under the tag KonyLogger.
 */
public class LoggerUtils {

	private static final String TAG = "KonyLogger";

	public static void log(final String message) {
		Log.d(TAG, message);
	}

	public static void handleException(final LoggerException loggerException) {
		Log.e(TAG, "Error " + loggerException.getErrorCode() + ": " + loggerException.getMessage());
	}
}
