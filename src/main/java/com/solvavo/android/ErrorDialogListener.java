/*
 * Logs the full stack trace of the error it was built with each time the dialog it listens to is
 * dismissed, at level 0 under StartupInitializer.TAG.
 */
package com.solvavo.android;

import android.content.DialogInterface;
import android.util.Log;

/**
 * When the "Unexpected error" alert is dismissed, the error's details go to the log.
 */
final class ErrorDialogListener implements DialogInterface.OnDismissListener {
    private final Throwable error;

    ErrorDialogListener(StartupInitializer initializer, Throwable error) {
        this.error = error;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        KonyApplication.getLogger().log(0, StartupInitializer.TAG, "Unexpected error dismissed: " + Log.getStackTraceString(error));
    }
}
