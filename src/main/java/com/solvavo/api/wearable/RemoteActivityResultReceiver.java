/*
 * Forwards a remote activity's result code to a script callback through WearableManager.report, so
 * a null callback is skipped.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.solvavo.vm.Function;

/**
 * Hears whether the remote activity opened on the node, and gives the status callback the result:
 * RemoteIntent.RESULT_OK (0) or RESULT_FAILED (1).
 */
final class RemoteActivityResultReceiver extends ResultReceiver {

	private final WearableManager manager;
	private final Function callback;

	RemoteActivityResultReceiver(WearableManager manager, Handler handler, Function callback) {
		super(handler);
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected final void onReceiveResult(int resultCode, Bundle resultData) {
		// resultData is dropped, and only the code reaches the callback. It runs on the
		// constructor's handler's thread where one was given.
		manager.report(callback, resultCode);
	}
}
