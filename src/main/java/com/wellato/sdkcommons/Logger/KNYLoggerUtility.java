package com.wellato.sdkcommons.Logger;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's log: one shared instance that writes to the Android log, at and above the level that
 * setLogLevel chose (every level until then).
 */
public class KNYLoggerUtility {

    private static final String TAG = "SDKCommons";
    /**
     * Level names in rising order; a name's index plus Log.VERBOSE is its Android priority, and OFF
     * is above them all.
     */
    private static final List<String> LEVELS = Arrays.asList("TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL", "OFF");
    private static final KNYLoggerUtility sharedInstance = new KNYLoggerUtility();
    private static volatile int minimumPriority = Log.VERBOSE;

    public static KNYLoggerUtility getSharedInstance() {
        return sharedInstance;
    }

    /**
     * An unknown name leaves the level as it is.
     */
    public static void setLogLevel(String level) {
        int index = LEVELS.indexOf(String.valueOf(level).toUpperCase(Locale.ROOT));
        if (index >= 0) {
            minimumPriority = Log.VERBOSE + index;
        }
    }

    public void logTrace(String message) {
        log(Log.VERBOSE, message);
    }

    public void logDebug(String message) {
        log(Log.DEBUG, message);
    }

    public void logPerformance(String message) {
        log(Log.INFO, message);
    }

    public void logWarning(String message) {
        log(Log.WARN, message);
    }

    public void logError(String message) {
        log(Log.ERROR, message);
    }

    public void logFatal(String message) {
        log(Log.ASSERT, message);
    }

    private static void log(int priority, String message) {
        if (priority >= minimumPriority) {
            Log.println(priority, TAG, message);
        }
    }
}
