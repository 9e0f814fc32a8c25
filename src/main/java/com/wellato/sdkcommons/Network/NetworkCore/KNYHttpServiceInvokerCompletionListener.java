/*
 * The request and phase come with every call, so one listener can follow several requests at once.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

/**
 * Told of each phase of a request; at EndRequest with the response and the error, if any.
 */
public interface KNYHttpServiceInvokerCompletionListener {
    void knyHTTPServiceCompletionHandler(KNYHttpResponse response, KNYHttpRequest request, KNYHttpServicePhase phase, NetworkException exception);
}
