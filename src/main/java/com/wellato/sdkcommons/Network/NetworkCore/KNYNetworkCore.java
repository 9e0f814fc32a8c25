/*
 * Sends HTTP requests through KNYHttpServiceInvoker and reports each outcome to an
 * INetworkCallback. The query-parameter overload checks the caller's parameters, merges them with
 * the global ones, encodes them into the URL and delegates to the main overload. That overload
 * checks connectivity through the Context in requiredObjects, builds a KNYHttpRequest with body,
 * merged headers and message-integrity data, and invokes it. The completion listener acts only on
 * the EndRequest phase, turning missing responses and non-2xx statuses into a NetworkException,
 * recording integrity status and elapsed time, and taking on a device log level sent by the
 * server. Failures before sending reach the callback with a null map.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.wellato.sdkcommons.Network.KNYGlobalNetworkParams;
import com.wellato.sdkcommons.Network.KNYIntegrityCheckStatus;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;
import com.wellato.sdkcommons.Network.Utils.PerformanceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class KNYNetworkCore {
    /**
     * Shared logger instance, captured once when the class loads.
     */
    private static KNYLoggerUtility loggerUtility = KNYLoggerUtility.getSharedInstance();

    public static void getResponse(String urlString, KNYHttpMethod httpMethod, HashMap<String, String> requestHeaders, Map<String, String> queryParameters, byte[] httpBody, INetworkCallback networkCallback, Map<String, Object> requiredObjects) throws NetworkException {
        // Only a non-null map is checked; when it fails, error 2030 goes to the callback (or a
        // warning is logged) and no request is sent.
        if (queryParameters != null && !KNYNetworkHelper.validateQueryParams(queryParameters)) {
            NetworkException networkException = new NetworkException(2030, "SDKCommonsDomain", String.format("%s: %s", KNYNetworkErrorMessages.EM_NW_GENERIC_NETWORK_ERROR, "Query Params Values sent are either null/empty string"), null);
            if (networkCallback != null)
                networkCallback.onNetworkResponseReceived(null, networkException);
            else
                loggerUtility.logWarning("Callback not provided.");
            return;
        }
        // A null query map skips the check, but global query parameters are still added to the
        // URL.
        getResponse(urlEncodeQueryParamsAndAddToUrl(urlString, queryParameters), httpMethod, requestHeaders, httpBody, networkCallback, requiredObjects);
    }

    public static void getResponse(String urlString, KNYHttpMethod httpMethod, HashMap<String, String> requestHeaders, byte[] httpBody, INetworkCallback networkCallback, Map<String, Object> requiredObjects) throws NetworkException {
        // requiredObjects must be non-null and hold a Context under "context"; the same map is
        // also passed to the integrity manager and the invoker.
        Context context = (Context) requiredObjects.get("context");
        // When no network is reachable, error 2034 with EM_NW_CANNOT_CONNECT_TO_HOST goes to the
        // callback with a null response map.
        if (isNetworkReachable(context)) {
            // Taken before the request is built, so the logged elapsed time covers setup, sending
            // and handling of the response.
            long networkStartTime = System.currentTimeMillis();

            KNYHttpRequest knyHttpRequest = new KNYHttpRequest(urlString, httpMethod);
            KNYLoggerUtility.getSharedInstance().logPerformance("Initialize");

            // The body and headers are set before the integrity manager runs, so it receives the
            // request with them in place.
            setBodyInRequest(httpBody, knyHttpRequest);
            addHeaders(requestHeaders, knyHttpRequest);

            KNYHTTPMessageIntegrityManager.checkAndAddMessageIntegrityToRequest(knyHttpRequest, requiredObjects);

            KNYLoggerUtility.getSharedInstance().logDebug("Request body of network call : " + httpBody);
            KNYHttpServiceInvoker knyHttpServiceInvoker = new KNYHttpServiceInvoker(knyHttpRequest, requiredObjects);
            KNYHttpServiceInvokerCompletionListener httpServiceCompletionHandler = new KNYHttpServiceInvokerCompletionListener() {
                @Override
                public void knyHTTPServiceCompletionHandler(KNYHttpResponse knyHttpResponse, KNYHttpRequest knyHttpRequest, KNYHttpServicePhase httpServicePhase, NetworkException networkException) {
                    // Completion calls for any phase other than EndRequest are ignored.
                    if (httpServicePhase == KNYHttpServicePhase.EndRequest) {
                        // Stays notDone unless integrity is enabled for this request and a
                        // response came back.
                        KNYIntegrityCheckStatus integrityStatus = KNYIntegrityCheckStatus.notDone;

                        if (networkException == null) {
                            if (knyHttpResponse != null) {
                                setLogLevelFromResponseHeaders(knyHttpResponse.getHeaders());
                                if (KNYHTTPMessageIntegrityManager.isHTTPMessageIntegrityEnabledForResponseSentForRequest(knyHttpRequest, requiredObjects))
                                    integrityStatus = KNYHTTPMessageIntegrityManager.checkHTTPMessageIntegrityForResponse(knyHttpResponse, knyHttpResponse.getBody(), knyHttpRequest);
                                // Any status outside 200-299 becomes error 2030 with the status
                                // appended, e.g. 404 gives "...Http Status Code :  404"; the
                                // response is still passed in the map.
                                if (knyHttpResponse.getStatusCode() < 200 || knyHttpResponse.getStatusCode() > 299) {
                                    networkException = new NetworkException(2030, "SDKCommonsDomain", String.format("%s: %s", KNYNetworkErrorMessages.EM_NW_GENERIC_NETWORK_ERROR, "Network call to server failed with Http Status Code : ") + " " + knyHttpResponse.getStatusCode(), null);
                                }
                            } else {
                                // Neither a response nor an exception also becomes error 2030, so
                                // the callback always gets one or the other.
                                loggerUtility.logError("Network layer threw neither error or populated response.");
                                networkException = new NetworkException(2030, "SDKCommonsDomain", "Network layer threw neither error or populated response.", null);
                            }
                        } else {
                            loggerUtility.logError("Error occurred in network call. " + networkException.toString());
                        }
                        KNYLoggerUtility.getSharedInstance().logPerformance(PerformanceUtils.getElapsedTimeSince(networkStartTime));
                        if (networkCallback != null) {
                            // The map carries the response under "httpResponse" (null when the
                            // network layer reported an error) and the integrity status under
                            // "IntegrityStatus".
                            HashMap<String, Object> responseMap = new HashMap<>();
                            responseMap.put("httpResponse", knyHttpResponse);
                            responseMap.put("IntegrityStatus", integrityStatus);
                            networkCallback.onNetworkResponseReceived(responseMap, networkException);

                        } else {
                            loggerUtility.logWarning("Callback not provided.");
                        }
                    }
                }
            };
            knyHttpServiceInvoker.invoke(httpServiceCompletionHandler);

        } else {
            loggerUtility.logError("Network not reachable.");
            NetworkException networkException = new NetworkException(2034, "SDKCommonsDomain", KNYNetworkErrorMessages.EM_NW_CANNOT_CONNECT_TO_HOST, null);
            if (networkCallback != null)
                networkCallback.onNetworkResponseReceived(null, networkException);
            else
                loggerUtility.logWarning("Callback not provided.");
        }
    }

    private static void addHeaders(HashMap<String, String> requestHeaders, KNYHttpRequest knyHttpRequest) {
        // Global headers go in first and caller headers overwrite them, e.g. a global "Accept: a"
        // and a caller "Accept: b" send "b"; keys match exactly, with case.
        HashMap<String, String> headersToAdd = new HashMap<>();
        headersToAdd.putAll(KNYGlobalNetworkParams.getInstance().getHeaders());
        if (requestHeaders != null) {
            headersToAdd.putAll(requestHeaders);
        }
        Set<Map.Entry<String, String>> headers = headersToAdd.entrySet();
        for (Map.Entry<String, String> header : headers) {
            knyHttpRequest.setHeaders(header.getKey(), header.getValue());
        }
    }

    private static void setBodyInRequest(byte[] httpBody, KNYHttpRequest knyHttpRequest) {
        // A null or zero-length body leaves the request without a body.
        if (httpBody != null && httpBody.length > 0) {
            knyHttpRequest.setBody(httpBody);
        }
    }

    /**
     * Caller parameters overwrite global ones with the same key. "/p?a=1" becomes "/p?a=1&"
     * followed by the encoded string, "/p" becomes "/p?" followed by it, and an empty merged map
     * leaves the URL unchanged.
     */
    private static String urlEncodeQueryParamsAndAddToUrl(String urlString, Map<String, String> queryParams) throws NetworkException {
        StringBuilder bld = new StringBuilder("");
        StringBuilder queryParamString = new StringBuilder("");
        Map<String, Object> queryParameters = new HashMap<>();
        Map<String, String> globalQueryParams = new HashMap<>();

        bld.append(urlString);

        globalQueryParams.putAll(KNYGlobalNetworkParams.getInstance().getQueryParams());

        if (globalQueryParams != null && !globalQueryParams.isEmpty())
            queryParameters.putAll(globalQueryParams);
        if (queryParams != null && !queryParams.isEmpty())
            queryParameters.putAll(queryParams);

        if (queryParameters != null && !queryParameters.isEmpty()) {
            queryParamString.append(KNYNetworkHelper.getEncodedStringFromDictionary(queryParameters));

            if (urlString.contains("?"))
                bld = bld.append('&').append(queryParamString);
            else
                bld = bld.append('?').append(queryParamString);
        }

        return bld.toString();
    }

    private static void setLogLevelFromResponseHeaders(Map<String, List<String>> knyHTTPResponseHeaders) {
        if(knyHTTPResponseHeaders != null && knyHTTPResponseHeaders.containsKey("X-KONY-DEVICE-LOG-LEVEL") && knyHTTPResponseHeaders.get("X-KONY-DEVICE-LOG-LEVEL") != null) {
            // Only the first value of the header is used.
            String logLevelFromServer =  knyHTTPResponseHeaders.get("X-KONY-DEVICE-LOG-LEVEL").get(0);
            KNYLoggerUtility.setLogLevel(logLevelFromServer);
            // "OFF", in any case, removes the global header; any other level is stored globally,
            // so addHeaders sends it back on later requests.
            if(logLevelFromServer.equalsIgnoreCase("OFF"))
                KNYGlobalNetworkParams.getInstance().removeHeader("X-KONY-DEVICE-LOG-LEVEL");
            else
                KNYGlobalNetworkParams.getInstance().addHeaders(new HashMap<String, String>() {{ put("X-KONY-DEVICE-LOG-LEVEL", logLevelFromServer); }});
        }
    }

    private static boolean isNetworkReachable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is connected or still connecting counts as reachable; no active network
        // means false.
        return (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting());
    }
}
