/*
 * Handles a thread dying from an uncaught error. It logs the stack trace and passes the error to
 * the StartupInitializer it was built with, as a SCRIPT_ERROR.
 */
package com.solvavo.android;

import com.solvavo.vm.KonyJSException;

/**
 * The VM thread died of a native error: the user is told through the error alert.
 */
final class VmUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final StartupInitializer initializer;

    VmUncaughtExceptionHandler(StartupInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        KonyApplication.getLogger().log(0, StartupInitializer.TAG, "VM thread died: " + android.util.Log.getStackTraceString(e));
        // Logging happens first, so the trace is recorded even if onError fails.
        initializer.onError(KonyJSException.SCRIPT_ERROR, e);
    }
}
