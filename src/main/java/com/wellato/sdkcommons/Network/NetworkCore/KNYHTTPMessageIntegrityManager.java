/*
 * Package-private static hooks for the network core, each doing nothing: no request is changed and
 * no response is marked as needing a check.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;

import java.util.Map;

/**
 * HTTP message integrity of requests and responses. Nothing in the app gives the properties that
 * would turn it on (EM_NW_INVALID_MESSAGE_INTEGRITY_PROPERTIES names them), so requests go as they
 * are and responses are not checked.
 */
final class KNYHTTPMessageIntegrityManager {
    private KNYHTTPMessageIntegrityManager() {
    }

    static void checkAndAddMessageIntegrityToRequest(KNYHttpRequest request, Map<String, Object> requiredObjects) {
    }

    static boolean isHTTPMessageIntegrityEnabledForResponseSentForRequest(KNYHttpRequest request, Map<String, Object> requiredObjects) {
        return false;
    }

    /**
     * Returns notDone whatever response, body or request it gets, null ones included.
     */
    static KNYIntegrityCheckStatus checkHTTPMessageIntegrityForResponse(KNYHttpResponse response, byte[] body, KNYHttpRequest request) {
        return KNYIntegrityCheckStatus.notDone;
    }
}
