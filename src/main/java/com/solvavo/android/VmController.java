/*
 * Holds the VM thread's Handler and queues messages on it.
 */
package com.solvavo.android;

import android.os.Handler;
import android.os.Message;

/**
 * Hands messages to the VM thread, once its handler is set.
 */
public final class VmController {
    private volatile Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void sendMessage(Message msg) {
        // setHandler must have run first; until then handler is null and there is nothing to send
        // to.
        handler.sendMessage(msg);
    }
}
