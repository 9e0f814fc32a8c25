/*
 * A single shared logger that sends messages to android.util.Log at debug, info, warning and error
 * level; logException also passes the throwable so that its stack trace is printed.
 */
package com.wellato.cms.client;

import android.util.Log;

/**
 * The metrics client's log, under the tag KonyCMSLogger.
 */
class KonyLogger {
	private static final KonyLogger sharedInstance = new KonyLogger();

	static KonyLogger getSharedInstance() {
		return sharedInstance;
	}

	void logDebug(String message) {
		Log.d(KonyCMSConstants.LOGGER_NAME, message);
	}

	void logInfo(String message) {
		Log.i(KonyCMSConstants.LOGGER_NAME, message);
	}

	void logWarning(String message) {
		Log.w(KonyCMSConstants.LOGGER_NAME, message);
	}

	void logError(String message) {
		Log.e(KonyCMSConstants.LOGGER_NAME, message);
	}

	void logException(String message, Throwable e) {
		Log.e(KonyCMSConstants.LOGGER_NAME, message, e);
	}
}
