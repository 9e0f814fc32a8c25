package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.google.android.gms.wearable.PairedWatch;

/**
 * Stand-in for the wearable support library's remote intents: the intent goes to the node of the
 * data layer stand-in (PairedWatch), and the receiver hears whether it was opened there.
 */
public final class RemoteIntent {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private RemoteIntent() {
    }

    public static void startRemoteActivity(Context context, Intent intent, ResultReceiver receiver, String nodeId) {
        // Any intent is passed on here, while the library accepts only a browsable ACTION_VIEW
        // intent.
        boolean opened = PairedWatch.startRemoteActivity(intent, nodeId);
        if (receiver != null) {
            receiver.send(opened ? RESULT_OK : RESULT_FAILED, null);
        }
    }
}
