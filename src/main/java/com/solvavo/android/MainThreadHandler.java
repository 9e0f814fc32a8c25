/*
 * Receives messages on the main looper. CALL_FUNCTION messages are forwarded to the VM thread, and
 * VM_READY completes the start-up handshake with KonyMain.
 */
package com.solvavo.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The main thread's side of the runtime. what=1 (call the script function msg.obj with the data's
 * key0, key1, ...) goes on to the VM thread; what=2 says the VM is ready, so a waiting KonyMain
 * starts the app.
 */
final class MainThreadHandler extends Handler {
    static final int CALL_FUNCTION = 1;
    static final int VM_READY = 2;

    MainThreadHandler(StartupInitializer initializer) {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == CALL_FUNCTION) {
            // A copy is sent because the original belongs to this dispatch and cannot be queued
            // again. Message.obtain(msg) also copies what, obj and the data Bundle.
            KonyMain.getVmController().sendMessage(Message.obtain(msg));
        } else if (msg.what == VM_READY) {
            // Set before the activity check, so an activity created later sees vmReady in onCreate
            // and starts the app itself.
            KonyMain.startupState.vmReady = true;
            KonyMain ctx = KonyMain.getActContext();
            // Only an activity whose onCreate ran before the VM was ready waits here.
            // prepareLaunch clears the flag, startApp sends START_APP, and completeLaunch logs the
            // start-up time.
            if (ctx != null && ctx.launchPending) {
                ctx.prepareLaunch();
                KonyMain.startApp();
                ctx.completeLaunch();
            }
        }
    }
}
