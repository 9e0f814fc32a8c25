/*
 * Carries one capability query from its caller to a worker thread. The query goes through the
 * manager's client and keeps only reachable nodes. The manager then puts those nodes in the
 * script's form and reports them with the capability to the callback.
 */
package com.solvavo.api.wearable;

import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.vm.Function;

/**
 * Runs on a worker thread: asks the data layer which reachable nodes have the capability and
 * gives the callback the capability and those nodes.
 */
final class CapabilityQueryTask implements Runnable {

	private final WearableManager manager;
	private final String capability;
	private final Function callback;

	CapabilityQueryTask(WearableManager manager, String capability, Function callback) {
		this.manager = manager;
		this.capability = capability;
		this.callback = callback;
	}

	@Override
	public final void run() {
		// await blocks until the data layer answers, which is why this runs off the main thread.
		CapabilityInfo info = Wearable.CapabilityApi.getCapability(manager.client(), capability,
				CapabilityApi.FILTER_REACHABLE).await().getCapability();
		manager.report(callback, capability, manager.nodes(info.getNodes()));
	}
}
