/*
 * An X509TrustManager whose checks never throw, so no certificate chain is rejected.
 */
package com.solvavo.api.net;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every server certificate: for the HTTPS calls that are set to trust all certificates.
 */
public final class KonyAllowAllTrustManager implements X509TrustManager {
    /**
     * A single shared instance, since the manager has no state.
     */
    private static final KonyAllowAllTrustManager instance = new KonyAllowAllTrustManager();

    public static KonyAllowAllTrustManager getInstance() {
        return instance;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array, not null, so code that loops over the accepted issuers still works.
        return new X509Certificate[0];
    }
}
