/*
 * Collects a title, message, type and dismiss listener through setters, then builds and shows an
 * AlertDialog on the main thread. The fields are read when the dialog is built on the main thread,
 * not at the moment show is called.
 */
package com.solvavo.api.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.solvavo.android.KonyMain;

/**
 * An alert dialog with an OK button; type 1 is an error. It shows on the main thread, from any
 * thread.
 */
public class KonyAlert {
    private final Context context;
    private String title;
    private String message;
    private int alertType;
    private DialogInterface.OnDismissListener listener;

    public KonyAlert(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    /** Told when the alert is dismissed. */
    public void setListener(DialogInterface.OnDismissListener listener) {
        this.listener = listener;
    }

    public void show() {
        KonyMain.runOnMainThread(() -> {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setIcon(alertType == 1 ? android.R.drawable.ic_dialog_alert : android.R.drawable.ic_dialog_info)
                    .setPositiveButton("OK", null)
                    .create();
            dialog.setOnDismissListener(listener);
            dialog.show();
        });
    }
}
