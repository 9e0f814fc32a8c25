/*
 * Sends JSON requests to an object service and turns each answer into a JSONObject or an
 * OfflineObjectsException. getObjectServiceUrl builds the service's base URL from a system
 * property, and send hands the request to KNYNetworkCore with an asynchronous callback. request
 * blocks its caller on a latch until that callback fires or two minutes pass, then checks the
 * answer's opstatus. KSSyncSession calls request once for each upload and download batch.
 */
package sync.kony.com.syncv2library.Android.Sync;

import com.solvavo.android.KonyMain;
import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Network.NetworkCore.INetworkCallback;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpMethod;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.wellato.sdkcommons.Network.NetworkCore.KNYNetworkCore;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sync.kony.com.syncv2library.Android.Constants.KSPublicConstants;
import sync.kony.com.syncv2library.Android.Constants.SyncErrorCodes;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.Utils.CommonUtils;

/**
 * The object service over HTTP, through KNYNetworkCore. A service is at
 * "objectservice.url"/serviceName: /metadata, /objectName (GET: the changes since a delta context,
 * POST: uploaded changes), /objectName/binary (a binary field's data). Answers are JSON.
 */
public final class KSObjectServiceClient {
    /** The setting (system property) that gives the URL under which the object services are. */
    public static final String URL_SETTING = "objectservice.url";

    private KSObjectServiceClient() {
    }

    public static String getObjectServiceUrl(String objectServiceName) throws OfflineObjectsException {
        // A property value of base with service Orders gives base/Orders; an unset or empty
        // property fails with the endpoint error.
        String url = System.getProperty(URL_SETTING);
        if (CommonUtils.isNullOrEmptyString(url)) {
            throw new OfflineObjectsException(SyncErrorCodes.EC_SYNC_OBJECTSERVICE_ENDPOINT_URL_IS_NULL, "OfflineObjectsError", "objectservice endpoint URL is null");
        }
        return url + "/" + objectServiceName;
    }

    /** Sends the request; the callback gets the answer on the network's thread. */
    public static void send(String url, KNYHttpMethod method, byte[] body, Map<String, String> queryParams, INetworkCallback callback) throws OfflineObjectsException {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        HashMap<String, Object> options = new HashMap<>();
        options.put("context", KonyMain.getAppContext());
        try {
            KNYNetworkCore.getResponse(url, method, headers, queryParams, body, callback, options);
        } catch (NetworkException e) {
            throw new OfflineObjectsException(e.getErrorCode(), e.getDomain(), e.getMessage(), e);
        }
    }

    /**
     * Sends the request and waits for its JSON answer. A failure gives errorCode, with the answer's
     * opstatus and errmsg as the exception's sync errors.
     */
    public static JSONObject request(String url, KNYHttpMethod method, JSONObject body, Map<String, String> queryParams, int errorCode) throws OfflineObjectsException {
        // outcome[0] holds the HTTP response and outcome[1] the network error. The callback writes
        // them on the network thread, and the latch's countDown and await make those writes
        // visible here.
        Object[] outcome = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        send(url, method, body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8), queryParams, (response, error) -> {
            outcome[0] = response == null ? null : response.get("httpResponse");
            outcome[1] = error;
            done.countDown();
        });
        try {
            // After two minutes without a callback the call fails with the caller's errorCode;
            // nothing here cancels the request, which can still finish later.
            if (!done.await(2, TimeUnit.MINUTES)) {
                throw new OfflineObjectsException(errorCode, "OfflineObjectsError", "No answer from " + url);
            }
        } catch (InterruptedException e) {
            throw new OfflineObjectsException(errorCode, "OfflineObjectsError", "Interrupted while waiting for " + url, e);
        }
        KNYHttpResponse response = (KNYHttpResponse) outcome[0];
        JSONObject answer = null;
        try {
            // A null response, a null body or a body that is not JSON raises an exception that is
            // swallowed here, leaving answer null, so all of these end in the failure branch
            // below.
            answer = new JSONObject(new String(response.getBody(), StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            // no JSON answer
        }
        NetworkException error = (NetworkException) outcome[1];
        // Success needs no network error, a JSON body and an opstatus of 0; a missing opstatus
        // also reads as 0 through optInt. For example {"opstatus": 1, "errmsg": "bad"} fails with
        // the message url: bad.
        if (error != null || answer == null || answer.optInt(KSPublicConstants.OPSTATUS) != 0) {
            // The message uses the answer's errmsg first (empty when absent), then the network
            // error's message, then a fixed text.
            String message = answer != null ? answer.optString(KSPublicConstants.ERRMSG) : error != null ? error.getMessage() : "No JSON answer";
            OfflineObjectsException exception = new OfflineObjectsException(errorCode, "OfflineObjectsError", url + ": " + message, error);
            if (answer != null) {
                exception.setSyncErrors(toMap(answer));
            }
            throw exception;
        }
        return answer;
    }

    /** The JSON object's values by name; JSON null as null. */
    public static HashMap<String, Object> toMap(JSONObject object) {
        // Values are kept as org.json gives them, so nested objects and arrays stay JSONObject and
        // JSONArray; isNull turns JSONObject.NULL into Java null.
        HashMap<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, object.isNull(key) ? null : object.opt(key));
        }
        return map;
    }
}
