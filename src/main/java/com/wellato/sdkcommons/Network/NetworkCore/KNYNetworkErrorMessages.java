/*
 * Fixed English messages for network errors. KNYNetworkCore uses EM_NW_GENERIC_NETWORK_ERROR as
 * the prefix of composite messages and EM_NW_CANNOT_CONNECT_TO_HOST when no network is reachable.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

public class KNYNetworkErrorMessages {

    /**
     * Used as the first part of "%s: %s", e.g. "An error occurred in the network layer: Query
     * Params Values sent are either null/empty string".
     */
    public static final String EM_NW_GENERIC_NETWORK_ERROR = "An error occurred in the network layer";

    public static final String EM_NW_FORMAT_CONTENT_ERROR = "Error in formatting the content.";


    public static final String EM_NW_CANNOT_CONNECT_TO_HOST = "Unable to connect to host";

    public static final String EM_NW_CANNOT_RESOLVE_HOST = "Host is not found";

    public static final String EM_NW_CONNECTION_TIMEOUT = "Network call failed due to connection timeout";

    public static final String EM_NW_SECURITY_ERROR = "Network call failed due to security related issues";

    public static final String EM_NW_SOCKET_TIMEOUT = "Network call failed due to socket connection timeout";

    public static final String EM_NW_INVALID_URL = "The url used is invalid";

    public static final String EM_NW_INVALID_REQUEST_CONTENT_TYPE = "Invalid request content type sent.";

    public static final String EM_NW_INTERNET_CONNECTIVITY_NOT_AVAILABLE = "No active internet connectivity found";


    public static final String EM_NW_INVALID_MESSAGE_INTEGRITY_PROPERTIES = "Properties sent for setting HTTP message integrity is invalid.";
}
