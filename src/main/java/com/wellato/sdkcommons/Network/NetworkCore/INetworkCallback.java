/*
 * A one-method interface, so a lambda fits; callers read the map's values by key and cast them to
 * the types named below.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import com.wellato.sdkcommons.Exceptions.NetworkException;

import java.util.Map;

/**
 * Told of the outcome of KNYNetworkCore.getResponse: "httpResponse" (KNYHttpResponse) and
 * "IntegrityStatus" (KNYIntegrityCheckStatus), and the error, if any.
 */
public interface INetworkCallback {
    void onNetworkResponseReceived(Map<String, Object> response, NetworkException exception);
}
