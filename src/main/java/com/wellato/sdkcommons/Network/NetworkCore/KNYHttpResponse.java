/*
 * A plain mutable holder filled in by setters; the status code stays 0 and the other fields stay
 * null until they are set.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import java.util.List;
import java.util.Map;

/**
 * A response: status code and message, headers (a name's values in a list) and body.
 */
public class KNYHttpResponse {
    private int statusCode;
    private String statusMsg;
    private Map<String, List<String>> headers;
    private byte[] body;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        // The map is kept as given, so later changes made by its owner show through getHeaders.
        this.headers = headers;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        // The array is stored as given, not copied.
        this.body = body;
    }
}
