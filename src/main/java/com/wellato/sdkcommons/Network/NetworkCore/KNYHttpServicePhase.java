/*
 * Ordinals run from 0 for BeginPrepare to 4 for EndRequest, so reordering the constants changes
 * the codes a handler receives.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.os.Handler;

/**
 * The phases of a request, in order; a phase's message to the handler has its ordinal as what.
 */
public enum KNYHttpServicePhase {
    BeginPrepare, EndPrepare, BeginRequest, ProcessRequest, EndRequest;

    void sendMessageTo(Handler handler) {
        handler.sendEmptyMessage(ordinal());
    }
}
