/*
 * A package-private holder for one request. Request, listener and options go in, response and
 * exception hold the outcome, and the option getters turn the raw options map into typed settings.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.Map;

/**
 * A request with its listener and options, and its outcome. The options (the requiredObjects of
 * KNYNetworkCore): "runInBackground" (Boolean, through KNYHttpService), "timeout" (connect and
 * read timeout in ms, 60000 unless given), "trustAllCertificates" (Boolean).
 */
class KNYHttpServiceParameters {
    private KNYHttpRequest request;
    private KNYHttpServiceInvokerCompletionListener completionListener;
    /**
     * Must be set before any option getter is called; with null options those getters throw a
     * NullPointerException.
     */
    private Map<String, Object> options;
    private KNYHttpResponse response;
    private NetworkException exception;

    KNYHttpRequest getRequest() {
        return request;
    }

    void setRequest(KNYHttpRequest request) {
        this.request = request;
    }

    KNYHttpServiceInvokerCompletionListener getCompletionListener() {
        return completionListener;
    }

    void setCompletionListener(KNYHttpServiceInvokerCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    void setOptions(Map<String, Object> options) {
        this.options = options;
    }

    boolean isRunInBackground() {
        // Only a Boolean true counts; a missing key, null, or the string "true" all give false.
        return Boolean.TRUE.equals(options.get("runInBackground"));
    }

    int getConnectionTimeout() {
        Object timeout = options.get("timeout");
        // Any Number is cut to int, so 30000L gives 30000 and 1.5e4 gives 15000; a string such as
        // "30000" is not a Number and falls back to 60000.
        return timeout instanceof Number ? ((Number) timeout).intValue() : 60000;
    }

    boolean canTrustAllCertificates() {
        return Boolean.TRUE.equals(options.get("trustAllCertificates"));
    }

    KNYHttpResponse getResponse() {
        return response;
    }

    void setResponse(KNYHttpResponse response) {
        this.response = response;
    }

    NetworkException getException() {
        return exception;
    }

    void setException(NetworkException exception) {
        this.exception = exception;
    }
}
