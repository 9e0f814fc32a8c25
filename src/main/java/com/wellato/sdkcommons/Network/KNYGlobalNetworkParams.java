/*
 * Holds one process-wide pair of concurrent maps, headers and query parameters, which callers read
 * and change directly or through the helpers.
 */
package com.wellato.sdkcommons.Network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The headers and query parameters that KNYNetworkCore adds to every request of the process.
 */
public final class KNYGlobalNetworkParams {
    private static final KNYGlobalNetworkParams instance = new KNYGlobalNetworkParams();
    /**
     * ConcurrentHashMap rejects null names and values with a NullPointerException, so addHeaders
     * needs a map without nulls.
     */
    private final Map<String, String> headers = new ConcurrentHashMap<>();
    private final Map<String, String> queryParams = new ConcurrentHashMap<>();

    public static KNYGlobalNetworkParams getInstance() {
        return instance;
    }

    /** The global headers themselves: a change to this map applies to the next requests. */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /** The global query parameters themselves, as getHeaders. */
    public Map<String, String> getQueryParams() {
        return queryParams;
    }

    public void addHeaders(Map<String, String> newHeaders) {
        // A name already present is overwritten.
        headers.putAll(newHeaders);
    }

    public void removeHeader(String name) {
        headers.remove(name);
    }
}
