/*
 * Builds the headers and form body of a metrics post, hands them to KNYNetworkCore, and turns the
 * core's answer into one onSuccess or onError call on the given callback. Header values come from
 * KonyCMSVersion, from KonyCMSSettings.appConfiguration and, for event batches, from
 * BatchEventManager.
 */
package com.wellato.cms.client;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpMethod;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.wellato.sdkcommons.Network.NetworkCore.KNYNetworkCore;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

/**
 * Posts the metrics client's requests through the HTTP core, on a thread of their own.
 */
class MetricsNetworkUtility {

	/**
	 * Posts the parameters as a form, with the SDK's identity, the app's key and secret where the
	 * service document gives them and, for a batch of events, the batch's request id. An answer
	 * with opstatus 0 is a success; anything else, or no answer, an error.
	 */
	static void POST(String url, Hashtable<String, String> headers, MetricsRequestType type, Hashtable params,
			final INetworkMetricsCallback callback, Object extra) {
		// Caller headers go in first, so the fixed headers put below replace any header of the
		// same name.
		HashMap<String, String> requestHeaders = new HashMap<String, String>();
		if (headers != null) {
			requestHeaders.putAll(headers);
		}
		requestHeaders.put("Content-Type", KonyCMSConstants.CONTENT_TYPE_FORM_URL_ENCODED);
		requestHeaders.put(KonyCMSConstants.Kony_SDK_Version, KonyCMSVersion.getSdkVersion());
		requestHeaders.put(KonyCMSConstants.Kony_SDK_Type, KonyCMSVersion.getSdkType());
		requestHeaders.put(KonyCMSConstants.Kony_PLATFORM_Type, KonyCMSVersion.getPlatformType());
		if (KonyCMSSettings.appConfiguration.containsKey(KonyCMSConstants.APP_KEY)) {
			requestHeaders.put(KonyCMSConstants.Kony_APP_KEY, KonyCMSSettings.appConfiguration.get(KonyCMSConstants.APP_KEY));
		}
		if (KonyCMSSettings.appConfiguration.containsKey(KonyCMSConstants.APP_SECRET)) {
			requestHeaders.put(KonyCMSConstants.Kony_APP_SECRET, KonyCMSSettings.appConfiguration.get(KonyCMSConstants.APP_SECRET));
		}
		// Only event batches carry a request id; session and custom metric posts do not.
		if (type == MetricsRequestType.TYPE_METRICS) {
			// The id that a failed post stamps on the batch, so that a resent batch goes with it.
			requestHeaders.put(KonyCMSConstants.X_KONY_REQUESTID, BatchEventManager.getRequestID());
		}
		HashMap<String, Object> options = new HashMap<String, Object>();
		options.put("context", KonyCMSClient.getContext());
		// The core receives the app context and whether self-signed certificates are accepted.
		options.put("trustAllCertificates", KonyCMSClient.isSelfSignedCertsAccepted());
		try {
			// The parameters are form-encoded, then sent as UTF-8 bytes.
			byte[] body = KNYNetworkHelper.getEncodedStringFromDictionary(params).getBytes(StandardCharsets.UTF_8);
			KNYNetworkCore.getResponse(url, KNYHttpMethod.POST, requestHeaders, body, new INetworkCallback() {
				@Override
				public void onNetworkResponseReceived(Map<String, Object> response, NetworkException exception) {
					// A network failure leaves the exception's message here and goes straight to
					// onError.
					String answer = exception == null ? null : exception.getMessage();
					boolean success = false;
					if (exception == null) {
						try {
							answer = new String(((KNYHttpResponse) response.get("httpResponse")).getBody(), StandardCharsets.UTF_8);
							// A body without that field reads as -1; a body that is not JSON
							// throws and ends as an error.
							success = new JSONObject(answer).optInt(KonyCMSConstants.OP_STATUS, -1) == KonyCMSConstants.OPSTATUS_SUCCESS;
						} catch (Exception e) {
							// answer keeps the body text if decoding worked, so an HTML page
							// reaches onError as that page; if the response itself could not be
							// read, answer stays null.
							KonyLogger.getSharedInstance().logException("Unreadable answer of " + url, e);
						}
					}
					if (success) {
						callback.onSuccess(answer);
					} else {
						callback.onError(answer);
					}
				}
			}, options);
		} catch (NetworkException e) {
			// A failure while starting the request is reported through the same callback instead
			// of being thrown.
			callback.onError(e.getMessage());
		}
	}
}
