/*
 * Runs each HTTP request on its own HandlerThread. When the parameters ask for background
 * execution, it also ties the request to this Android started service. The public entry point
 * starts the thread, whose onLooperPrepared callback creates a KNYHttpServiceHandler and posts
 * BeginPrepare. Background requests park the handler in a static map under a nanoTime key, which
 * the intent carries to onStartCommand; there the service is attached and the remaining phases are
 * posted. Foreground requests post those phases immediately, and the service stops itself once
 * completed requests catch up with started ones.
 */
package com.wellato.sdkcommons.Network.NetworkCore;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.wellato.sdkcommons.CommonUtility.KNYCommonConstants;
import com.wellato.sdkcommons.Logger.KNYLoggerUtility;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class KNYHttpService extends Service {

	private static final String ACTION_HTTP_CONNECTION = "sync.kony.com.syncv2library.Android.Utils.Network.action.http.conn";
	private static final String SERVICE_HANDLER_KEY = "sync.kony.com.syncv2library.Android.Utils.Network.extra.param.key";

	// call this method to initiate the http connection
	public static void startHttpConnection(final Context context, final KNYHttpServiceParameters myServiceParameters) {

		// Work begins in onLooperPrepared because that callback runs on the new thread after its
		// Looper exists, so the handler can bind to it at once.
		new HandlerThread("KNYHttpService", Process.THREAD_PRIORITY_BACKGROUND) {

			@Override
			protected void onLooperPrepared() {
				startHttpConnection(context, myServiceParameters, this);
			}
		}

		.start();
	}

	/**
	 * Shared by all requests and filled only for background ones. It is written on the request
	 * thread and read on the main thread, hence the synchronized map from the holder.
	 */
	private static Map<Long, KNYHttpServiceHandler> serviceHandlers;

	private static void startHttpConnection(
			final Context context,
			final KNYHttpServiceParameters serviceParameters,
			final HandlerThread handlerThread) {

		// This key is the only link between the intent that onStartCommand receives and the
		// handler created here.
		final long serviceHandlerKey = System.nanoTime();

		final KNYHttpServiceHandler handler = new KNYHttpServiceHandler(handlerThread.getLooper(), serviceParameters);

		// Message to the KNYHttpServiceHandler thread
		KNYHttpServicePhase.BeginPrepare.sendMessageTo(handler);

		if (serviceParameters.isRunInBackground()) {

			// The holder's static initializer creates the map exactly once, whichever thread first
			// reaches this line.
			if (serviceHandlers == null) {
				serviceHandlers = HttpServiceHandlersMapLazyHolder.INSTANCE;
			}

			serviceHandlers.put(serviceHandlerKey, handler);

			KNYLoggerUtility.getSharedInstance().logDebug("Initiating service with key " + serviceHandlerKey + " for " + serviceParameters.getRequest().getUrl());

			// Start background service
			final Intent intent = new Intent(context, KNYHttpService.class);
			intent.setAction(ACTION_HTTP_CONNECTION);
			intent.putExtra(SERVICE_HANDLER_KEY, serviceHandlerKey);

			// onStartCommand runs later on the main thread, so the request waits there until the
			// service has started.
			context.startService(intent);

		} else {
			// Without a service, the caller's Context is used for the connectivity check, and the
			// handler quits its own looper when done.
			handler.setContext(context);

			KNYHttpServicePhase.EndPrepare.sendMessageTo(handler);
			handleHttpConnection(handler);
		}
	}

	private static class HttpServiceHandlersMapLazyHolder {

		private static final Map<Long, KNYHttpServiceHandler> INSTANCE = Collections.synchronizedMap(new HashMap<Long, KNYHttpServiceHandler>(KNYCommonConstants.COLLECTION_DEFAULT_CAPACITY));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private int totalNoOfRequests;
	private int totalNoOfRequestsCompleted;

	private int mostRecentStartId;

	@Override
	public int onStartCommand(Intent intent, int flags, int startClientId) {

		// A null intent carries no key, so that start is stopped immediately.
		if (intent == null) {
			stopSelf(startClientId);
			return START_NOT_STICKY;
		}

		if (ACTION_HTTP_CONNECTION.equals(intent.getAction())) {

			synchronized (this) {
				// totalNoOfRequests and mostRecentStartId must be in sync
				totalNoOfRequests++;
				mostRecentStartId = startClientId;
			}

			// The key defaults to 0 when absent. Giving the handler this service and startId lets
			// processRequest report completion through stopService.
			final long serviceHandlerKey = intent.getLongExtra(SERVICE_HANDLER_KEY, 0l);

			KNYLoggerUtility.getSharedInstance().logDebug("Starting service with key: " + serviceHandlerKey + " startId: " + startClientId);

			final KNYHttpServiceHandler handler = serviceHandlers.get(serviceHandlerKey);
			handler.setService(this, startClientId, serviceHandlerKey);

			KNYHttpServicePhase.EndPrepare.sendMessageTo(handler); // Message to the KNYHttpServiceHandler thread
			handleHttpConnection(handler);
		}

		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		KNYLoggerUtility.getSharedInstance().logDebug("Destroying Service");
	}

	/**
	 * Called from the handler thread after a background request finishes. It quits that request's
	 * looper, drops its map entry and counts the completion. The service stops only when every
	 * counted start is done: with starts 1, 2 and 3, the first two completions only increment, and
	 * the third calls stopSelf(3).
	 */
	public void stopService(int startId, long key) {
		serviceHandlers.get(key).getLooper().quit(); // quit looper created for the request
		serviceHandlers.remove(key);                 // removes key
		KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for key: " + key + " and startId: " + startId);
		synchronized (this) {
			totalNoOfRequestsCompleted++;
			if (totalNoOfRequestsCompleted == totalNoOfRequests) {
				KNYLoggerUtility.getSharedInstance().logDebug("Stopping service for most recent startId "+ mostRecentStartId);
				stopSelf(mostRecentStartId);
			}
		}
	}

	/**
	 * EndPrepare is already queued on both paths, so the looper handles EndPrepare, BeginRequest
	 * and ProcessRequest in that order.
	 */
	private static void handleHttpConnection(final KNYHttpServiceHandler handler) {

		KNYHttpServicePhase.BeginRequest.sendMessageTo(handler); // Message to the KNYHttpServiceHandler thread
		KNYHttpServicePhase.ProcessRequest.sendMessageTo(handler); // Message to the KNYHttpServiceHandler thread
	}
}
