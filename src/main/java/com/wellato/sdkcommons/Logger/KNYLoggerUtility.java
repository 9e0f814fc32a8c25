/*
 * A process-wide logger with one shared instance. Each log method passes a fixed level, from 0 for
 * trace to 5 for fatal, plus an Android priority; log writes under one tag only when that level is
 * at least the current threshold.
 */
package com.wellato.sdkcommons.Logger;

import android.util.Log;

/**
 * The SDK's log. Messages below the log level are left out; the level is set by name (TRACE,
 * DEBUG, INFO, WARN, ERROR, FATAL, OFF), e.g. from the server's X-KONY-DEVICE-LOG-LEVEL header.
 */
public final class KNYLoggerUtility {
    private static final String TAG = "KNYSDKCommons";
    private static final String[] LEVELS = {"TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL", "OFF"};
    private static final KNYLoggerUtility sharedInstance = new KNYLoggerUtility();
    /**
     * An index into LEVELS; 0 lets every message through until setLogLevel changes it.
     */
    private static volatile int logLevel = 0;

    public static KNYLoggerUtility getSharedInstance() {
        return sharedInstance;
    }

    /** An unknown name leaves the level as it is. */
    public static void setLogLevel(String level) {
        // "warn" matches index 3, so debug (1) is dropped while warnings and errors still print;
        // "OFF" gives 6, above every level used, so nothing prints.
        for (int i = 0; i < LEVELS.length; i++) {
            if (LEVELS[i].equalsIgnoreCase(level)) {
                logLevel = i;
            }
        }
    }

    private static void log(int level, int priority, String message) {
        if (level >= logLevel) {
            Log.println(priority, TAG, message);
        }
    }

    public void logDebug(String message) {
        log(1, Log.DEBUG, message);
    }

    public void logPerformance(String message) {
        log(1, Log.DEBUG, "Performance: " + message);
    }

    public void logWarning(String message) {
        log(3, Log.WARN, message);
    }

    public void logError(String message) {
        log(4, Log.ERROR, message);
    }

    public void logTrace(String message) {
        log(0, Log.VERBOSE, message);
    }

    public void logFatal(String message) {
        log(5, Log.ASSERT, message);
    }
}
