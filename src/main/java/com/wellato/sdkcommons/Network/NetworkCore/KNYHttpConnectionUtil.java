/*
 * Performs one blocking HTTP or HTTPS exchange for a KNYHttpServiceParameters object and writes
 * the outcome back into that object. invokeHttpConnection first checks for a connected network. It
 * then opens the connection and may swap the HTTPS socket factory. Next it applies the timeouts,
 * method and headers, streams any body, and reads the status, headers and body through the private
 * helpers. Every failure is logged and turned into a NetworkException with its own code rather
 * than thrown, so callers inspect the parameters afterwards instead of catching anything.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;
import com.solvavo.api.net.KonyAllowAllTrustManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;

class KNYHttpConnectionUtil {

	/**
	 * Never throws for network failures. On success it stores a response and a null exception.
	 * After a caught I/O or security exception it stores a response with code 0 and null message,
	 * headers and body, together with the exception. With no connected network it stores only
	 * exception 2036 and never calls setResponse.
	 */
	public static void invokeHttpConnection(Context context, final KNYHttpServiceParameters inParams) {

		KNYHttpResponse mobileCoreResponse = null;
		NetworkException networkException = null;
		final KNYHttpRequest mobileCoreRequest = inParams.getRequest();
		final URL url = mobileCoreRequest.getUrl();
		ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
			// These defaults survive when an exception interrupts the try block, which is how a
			// failed call ends up with status 0 and null fields.
			int responseCode = 0;
			String responseMessage = null;
			Map<String, List<String>> responseHeaders = null;
			byte[] responseBody = null;

			try {
					final HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
					if (httpConnection instanceof HttpsURLConnection) {
						configureHttpsConnection((HttpsURLConnection) httpConnection, inParams);
					}

					// The same value serves as both connect and read timeout, in milliseconds; 0
					// means wait indefinitely.
					httpConnection.setConnectTimeout(inParams.getConnectionTimeout());
					httpConnection.setReadTimeout(inParams.getConnectionTimeout());
					httpConnection.setRequestMethod(mobileCoreRequest.getMethod().toString());

					setRequestHeaders(httpConnection, mobileCoreRequest.getHeaders());

					httpConnection.setDoInput(true);

					final byte[] requestBody = mobileCoreRequest.getBody();
					// Fixed-length streaming must be set before connect(). It sends a
					// Content-Length equal to the array length instead of buffering the whole body
					// inside the connection.
					if (requestBody != null) {
						httpConnection.setDoOutput(true);
						httpConnection.setFixedLengthStreamingMode(requestBody.length);
					}

					httpConnection.connect();
					// The body can only be written after connect(), and getResponseCode() below
					// then waits for the server's reply.
					if (requestBody != null) {
						writeRequestBody(httpConnection, requestBody);
					}

					responseCode = httpConnection.getResponseCode();
					responseMessage = httpConnection.getResponseMessage();
					responseHeaders = httpConnection.getHeaderFields();
					responseBody = readResponseBody(httpConnection);
			} catch (ConnectException ce) {
				// The catch clauses map failures to codes: 2034 connection refused, 2035 unknown
				// host, 2031 connect timeout, 2032 socket timeout, 2033 TLS setup failure and 2030
				// any other I/O error. The more specific IOException subclasses must stay above
				// the final clause, or they would all become 2030.
				KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(ce));
				networkException = new NetworkException(2034, "An error occurred in the network layer",
						String.format("%s: %s", "Unable to connect to host", url), ce);
			} catch (UnknownHostException uhe) {
				KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(uhe));
				networkException = new NetworkException(2035, "An error occurred in the network layer",
						String.format("%s: %s", "Host is not found", url), uhe);
			} catch (ConnectTimeoutException cote) {
				KNYLoggerUtility.getSharedInstance().logError("Network Call failed due to Connection timeout");
				KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(cote));
				final String msg = "Exception while making a network connection to " + url + " With Connection timeout issue";
				networkException = new NetworkException(2031, "An error occurred in the network layer",
						String.format("%s: %s", "Network call failed due to connection timeout", msg), cote);
			} catch (SocketTimeoutException stoe) {
				KNYLoggerUtility.getSharedInstance().logError("Network Call failed due to socket timeout");
				KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(stoe));
				final String msg = "Network call failed due to socket connection timeout";
				networkException = new NetworkException(2032, "An error occurred in the network layer",
						String.format("%s: %s", msg, stoe.getMessage()), stoe);
			} catch (GeneralSecurityException ge) {
				KNYLoggerUtility.getSharedInstance().logError("Network Call failed while making secure connection");
				KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(ge));
				final String msg = "Network call failed due to security related issues";
				networkException = new NetworkException(2033, "An error occurred in the network layer",
						String.format("%s: %s", msg, url), ge);

			} catch (IOException ie) {
				KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(ie));
				final String msg = "Exception while making a network connection to ";
				networkException = new NetworkException(2030, "An error occurred in the network layer",
						String.format("%s: %s", "An error occurred in the network layer", msg) + " " + url, ie);
			}

			// The response is built even after a failure, so any path that attempted a connection
			// leaves a response object for the listener.
			mobileCoreResponse = new KNYHttpResponse();
			mobileCoreResponse.setBody(responseBody);
			mobileCoreResponse.setHeaders(responseHeaders);
			mobileCoreResponse.setStatusCode(responseCode);
			mobileCoreResponse.setStatusMsg(responseMessage);
			inParams.setResponse(mobileCoreResponse);
			inParams.setException(networkException);
		}else{
			// No active network: report the error without attempting a connection.
			NetworkException noNetworkException = new NetworkException(2036, "An error occurred in the network layer",
					"No active internet connectivity found", null);
			inParams.setException(noNetworkException);
		}
	}

	/**
	 * Closing in finally also flushes the buffered bytes. A failure while closing is only logged,
	 * so an earlier write error still propagates.
	 */
	private static void writeRequestBody(final HttpURLConnection httpConnection, byte... requestBody) throws IOException {
		BufferedOutputStream os = null;
		try {
			os = new BufferedOutputStream(httpConnection.getOutputStream());
			os.write(requestBody);
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));

				}
			}
		}
	}

	/**
	 * Uses addRequestProperty, so a key already present on the connection gains a second value
	 * instead of being replaced. A null or empty map adds nothing.
	 */
	private static void setRequestHeaders(final HttpURLConnection httpConnection, final Map<String, String> requestHeaders) {
		if (requestHeaders == null || requestHeaders.isEmpty()) {
			return;
		}
		for (Map.Entry<String, String> headerEntry : requestHeaders.entrySet()) {
			httpConnection.addRequestProperty(headerEntry.getKey(), headerEntry.getValue());
		}
	}

	/**
	 * Returns the body bytes, or null when there is no stream or the declared Content-Length is
	 * exactly 0.
	 */
	private static byte[] readResponseBody(final HttpURLConnection httpConnection) throws IOException {
		BufferedInputStream is = null;
		try {
			final int conLength = httpConnection.getContentLength();

			// Body available: for an error status (4xx, 5xx) it is the error stream
			final InputStream stream = httpConnection.getResponseCode() >= 400 ? httpConnection.getErrorStream() : httpConnection.getInputStream();
			// getErrorStream returns null when the server sent no error body, so the response body
			// becomes null.
			if (stream == null) {
				return null;
			}
			is = new BufferedInputStream(stream);
			// With a known length, chunks of up to 1024 bytes are copied straight into an array of
			// exactly that size. For example, reads of 1024, 1024 and 452 bytes move the offset to
			// 1024, 2048 and 2500.
			if (conLength > 0) {
				byte[] responseBody = new byte[conLength];
				int offset = 0;
				final byte[] buffer = new byte[1024];
				int read;
				while ((read = is.read(buffer)) != -1) {
					System.arraycopy(buffer, 0, responseBody, offset, read);
					offset += read;
				}
				return responseBody;
			} else if (conLength < 0) {
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				final byte[] buffer = new byte[1024];
				int read;
				while ((read = is.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				return out.toByteArray();
			}
		} finally {
			// Closing the buffered wrapper also closes the connection's underlying stream; a
			// failure here is only logged.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					KNYLoggerUtility.getSharedInstance().logError(Log.getStackTraceString(e));

				}
			}
		}
		// Reached only when Content-Length is 0.
		return null;
	}

	/**
	 * Acts only when canTrustAllCertificates() is true. It then initialises a TLS context with the
	 * default key managers and random source (the null arguments) and the single trust manager
	 * returned by the imported helper, and installs that context's socket factory. Otherwise the
	 * connection keeps its default factory. It runs before connect(), so the factory applies to
	 * the handshake.
	 */
	private static void configureHttpsConnection(final HttpsURLConnection httpConnection,
												 final KNYHttpServiceParameters inParams) throws NoSuchAlgorithmException, KeyManagementException {

		if (inParams.canTrustAllCertificates()) {
			final SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[]{KonyAllowAllTrustManager.getInstance()}, null);
			httpConnection.setSSLSocketFactory(sslContext.getSocketFactory());
		}
	}
}
