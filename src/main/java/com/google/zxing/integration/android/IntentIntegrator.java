/*
 * Starts a scan by registering a one-shot activity-result listener with KonyMain and then
 * launching the scanner's SCAN intent for a result. The listener ignores other request codes,
 * removes itself on the first matching result, and passes the scanned text or null to the
 * callback.
 */
package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.Intent;

import com.solvavo.android.KonyMain;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.Function;

/**
 * Starts a barcode scanner app's SCAN intent for a result; the scanned contents (null when the
 * scan was cancelled) go to the callback through KonyMain's activity-result listeners.
 */
public class IntentIntegrator {
    public static final int REQUEST_CODE = 0x0000c0de;
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    private final Activity activity;

    public IntentIntegrator(Activity activity) {
        this.activity = activity;
    }

    public void initiateScan(final Function callback) {
        // Registered before the activity is started, so the result cannot arrive before the
        // listener exists.
        KonyMain.addActivityResultListener(new ActivityResultListener() {
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode != REQUEST_CODE) {
                    return;
                }
                // Removed before the callback runs, so a scan started from within the callback
                // gets a fresh listener and this one never sees that result.
                KonyMain.removeActivityResultListener(this);
                // A cancelled scan or missing result data yields null.
                String contents = resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra("SCAN_RESULT") : null;
                if (callback != null) {
                    callback.execute(new Object[]{contents});
                }
            }
        });
        Intent intent = new Intent(ACTION_SCAN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
