/*
 * Routes the library's log calls through one shared instance, which prefixes each message with its
 * tag before passing it on.
 */
package sync.kony.com.syncv2library.Android.Logger;

import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

/**
 * The sync library's log: each line goes to the SDK's log (KNYLoggerUtility) with its tag.
 */
public final class SyncLogger {
    /**
     * The instance is created when the class loads, and the private constructor makes it the only
     * one, so every caller shares it.
     */
    private static final SyncLogger sharedInstance = new SyncLogger();

    private SyncLogger() {
    }

    public static SyncLogger getSharedInstance() {
        return sharedInstance;
    }

    public void logTrace(String tag, String message) {
        // For example, tag "Setup" and message "done" give the line "Setup: done".
        KNYLoggerUtility.getSharedInstance().logTrace(tag + ": " + message);
    }

    public void logDebug(String tag, String message) {
        KNYLoggerUtility.getSharedInstance().logDebug(tag + ": " + message);
    }

    public void logInfo(String tag, String message) {
        KNYLoggerUtility.getSharedInstance().logDebug(tag + ": " + message);
    }

    public void logError(String tag, String message) {
        KNYLoggerUtility.getSharedInstance().logError(tag + ": " + message);
    }
}
