/*
 * A mutable request: URL and method are fixed at construction, while the headers map and the body
 * stay changeable.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A request: URL, method (GET unless given), headers and body.
 */
public class KNYHttpRequest {
    private final URL url;
    private final KNYHttpMethod method;
    private final Map<String, String> headers = new HashMap<>();
    private byte[] body;

    public KNYHttpRequest(String url) throws NetworkException {
        this(url, KNYHttpMethod.GET);
    }

    public KNYHttpRequest(String url, KNYHttpMethod method) throws NetworkException {
        try {
            this.url = new URL(url);
        } catch (MalformedURLException e) {
            // An unparsable url, such as one with no scheme, fails with code 2030 and the
            // invalid-URL message followed by ": " and the url itself.
            throw new NetworkException(2030, "SDKCommonsDomain", String.format("%s: %s", KNYNetworkErrorMessages.EM_NW_INVALID_URL, url), e);
        }
        this.method = method;
    }

    public URL getUrl() {
        return url;
    }

    public KNYHttpMethod getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /** Sets one header. */
    public void setHeaders(String name, String value) {
        // Setting the same name again replaces the earlier value; getHeaders returns this same
        // map.
        headers.put(name, value);
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        // The array is stored as given, not copied, and stays null until set.
        this.body = body;
    }
}
