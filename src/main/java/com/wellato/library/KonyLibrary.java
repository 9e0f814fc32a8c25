/*
 * Logs a numbered error with the exception's message at level 0 through KonyApplication's logger;
 * the stack trace is not logged.
 */
package com.wellato.library;

import com.solvavo.android.KonyApplication;

/**
 * Errors of the runtime when it runs as a library inside another app: they go to the log.
 */
public final class KonyLibrary {
    public static void reportError(int code, Exception e) {
        KonyApplication.getLogger().log(0, "KonyLibrary", "Error " + code + ": " + e.getMessage());
    }
}
