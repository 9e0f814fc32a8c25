/*
 * Executes the phases of one HTTP request on the looper of that request's own thread. Each message
 * carries a KNYHttpServicePhase. The first three phases only log and notify the completion
 * listener, while ProcessRequest performs the blocking exchange through KNYHttpConnectionUtil and
 * reports it as EndRequest. Afterwards the handler either hands cleanup to KNYHttpService or quits
 * its looper, which ends the thread.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wellato.sdkcommons.Exceptions.NetworkException;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

class KNYHttpServiceHandler extends Handler {

	/**
	 * The connection utility writes the response and exception into this object during
	 * processRequest.
	 */
	private final KNYHttpServiceParameters serviceParameters;

	/**
	 * service, token and startClientId are set only on the background path. A null service decides
	 * how processRequest cleans up.
	 */
	private KNYHttpService service;
	private long token;
	private int startClientId;
	private Context context;

	public KNYHttpServiceHandler(Looper looper, final KNYHttpServiceParameters serviceParameters) {
		super(looper);
		this.serviceParameters = serviceParameters;
	}

	/**
	 * Called on the main thread in onStartCommand before EndPrepare is posted; the application
	 * context, not the service, is kept.
	 */
	public void setService(KNYHttpService service, int startClientId, long token) {
		this.service = service;
		this.startClientId = startClientId;
		this.context = service.getApplicationContext();
		this.token = token;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {

		// msg.what is used as an index into values(), so it must be a phase ordinal. Phases
		// without a case, such as EndRequest, are ignored.
		final KNYHttpServicePhase servicePhase = KNYHttpServicePhase.values()[msg.what];

		switch (servicePhase) {
			case BeginPrepare:
				beginPrepare();
				break;

			case EndPrepare:
				endPrepare();
				break;

			case BeginRequest:
				beginRequest();
				break;

			case ProcessRequest:
				processRequest();
				break;

			default:
				break;
		}
	}

	private void beginPrepare() {
		KNYLoggerUtility.getSharedInstance().logDebug("Begin Prepare with token ****** and startClientId: " + startClientId + " for " + serviceParameters.getRequest().getUrl());
		final KNYHttpServiceInvokerCompletionListener completionListener = serviceParameters.getCompletionListener();

		// For the early phases the listener receives null response, request and exception; only
		// the phase is meaningful.
		if (completionListener != null) {
			completionListener.knyHTTPServiceCompletionHandler(
					null,
					null,
					KNYHttpServicePhase.BeginPrepare,
					null);
		}
	}

	private void endPrepare() {
		KNYLoggerUtility.getSharedInstance().logDebug("End Prepare with token ******* and startClientId: "+ startClientId + " for " + serviceParameters.getRequest().getUrl());
		final KNYHttpServiceInvokerCompletionListener completionListener = serviceParameters.getCompletionListener();

		if (completionListener != null) {
			completionListener.knyHTTPServiceCompletionHandler(
					null,
					null,
					KNYHttpServicePhase.EndPrepare,
					null);
		}
	}

	private void beginRequest() {
		KNYLoggerUtility.getSharedInstance().logDebug("Begin Request with token ****** and startClientId: " + startClientId + " for " + serviceParameters.getRequest().getUrl());
		final KNYHttpServiceInvokerCompletionListener completionListener = serviceParameters.getCompletionListener();

		if (completionListener != null) {
			completionListener.knyHTTPServiceCompletionHandler(
					null,
					null,
					KNYHttpServicePhase.BeginRequest,
					null);
		}
	}

	private void processRequest() {

		KNYLoggerUtility.getSharedInstance().logDebug("Process Request with token ****** and startClientId: "+startClientId + " for " + serviceParameters.getRequest().getUrl());
		// Blocks this thread until the exchange finishes or fails. The context must already be
		// set, which setContext or setService does before ProcessRequest is posted.
		KNYHttpConnectionUtil.invokeHttpConnection(context, serviceParameters);

		final KNYHttpServiceInvokerCompletionListener completionListener = serviceParameters.getCompletionListener();

		if (completionListener != null) {
			// The stored exception is rewrapped with the same error code, its message as detail
			// and the original as cause. The listener runs on this worker thread, not the main
			// thread.
			completionListener.knyHTTPServiceCompletionHandler(
					serviceParameters.getResponse(),
					serviceParameters.getRequest(),
					KNYHttpServicePhase.EndRequest,
					serviceParameters.getException() == null ?
							null :
							new NetworkException(serviceParameters.getException().getErrorCode(),
									"An error occurred in the network layer", serviceParameters.getException().getMessage(),
									serviceParameters.getException()));
		}

		// Quitting the looper ends the HandlerThread. On the background path stopService quits the
		// same looper through the map and also updates the service's counters.
		if (service != null) {
			service.stopService(startClientId, token);
		} else {
			getLooper().quit(); // quit looper created for the request
		}
	}
}
