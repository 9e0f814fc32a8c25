package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' message API, over the data layer stand-in (PairedWatch).
 */
public final class MessageApi {
    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public static final class SendMessageResult {
        private final Status status;

        SendMessageResult(Status status) {
            this.status = status;
        }

        public Status getStatus() {
            return status;
        }
    }

    MessageApi() {
    }

    public void addListener(GoogleApiClient client, MessageListener listener) {
        PairedWatch.addListener(MessageApi.class, client, listener, null);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        // Ignores the client, unlike Play services, whose removal goes through that client; here
        // the listener is dropped from PairedWatch alone.
        PairedWatch.removeListener(MessageApi.class, listener, null);
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        return new PendingResult<>(new SendMessageResult(PairedWatch.messageToNode(nodeId, path, data)));
    }
}
