/*
 * Static helpers for building requests: one checks query parameter values, the other turns a map
 * into a URL-encoded form string.
 */
package com.wellato.sdkcommons.Network;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.NetworkCore.KNYNetworkErrorMessages;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class KNYNetworkHelper {
    private KNYNetworkHelper() {
    }

    /** False when a value is null or an empty string. */
    public static boolean validateQueryParams(Map<String, String> queryParams) {
        // Only values are checked, never keys; an empty map passes.
        for (String value : queryParams.values()) {
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** The map as URL-encoded name=value pairs joined by '&'. */
    public static String getEncodedStringFromDictionary(Map<String, Object> dictionary) throws NetworkException {
        StringBuilder encoded = new StringBuilder();
        try {
            // Pairs follow the map's iteration order. URLEncoder writes a space as "+", so {"a b":
            // 1} gives "a+b=1", and a null value becomes "null".
            for (Map.Entry<String, Object> entry : dictionary.entrySet()) {
                if (encoded.length() > 0) {
                    encoded.append('&');
                }
                encoded.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available, so this branch only satisfies the checked exception.
            throw new NetworkException(2030, "SDKCommonsDomain", KNYNetworkErrorMessages.EM_NW_FORMAT_CONTENT_ERROR, e);
        }
        return encoded.toString();
    }
}
