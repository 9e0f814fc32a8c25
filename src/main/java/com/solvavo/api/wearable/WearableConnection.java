/*
 * Base for data layer clients. The constructor builds a GoogleApiClient with this object as both
 * its connection listener and its failure listener, so notifyStatus is where subclasses hear
 * results, and releaseClient ends the client.
 */
package com.solvavo.api.wearable;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

/**
 * A client of the wearable data layer that follows the activity: subclasses connect it on start,
 * disconnect it on stop and hear of the connection. A connection that fails is reported to
 * notifyStatus with its error code.
 */
abstract class WearableConnection implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, KonyMain.ActivityLifeCycleListener {

	/**
	 * Set to null by releaseClient, so a second release does nothing.
	 */
	GoogleApiClient apiClient;

	/** The client is built on the given context, or on the app's where it is null. */
	WearableConnection(Context context) {
		apiClient = new GoogleApiClient.Builder(context != null ? context : KonyApplication.getAppContext())
				.addApi(Wearable.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
	}

	abstract void notifyStatus(int status);

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The ConnectionResult error code goes to notifyStatus unchanged.
		notifyStatus(result.getErrorCode());
	}

	/**
	 * Disconnects before dropping the reference, so the connection is ended and not just
	 * forgotten.
	 */
	final void releaseClient() {
		if (apiClient != null) {
			apiClient.disconnect();
			apiClient = null;
		}
	}
}
