/*
 * Runnable posted by FlexContainerLib.execute that later passes its stored request id and
 * arguments through invoke and ignores the result.
 */
package com.solvavo.api;

final class FlexContainerLibTask implements Runnable {
	private FlexContainerLib ref;
	private int req;
	private Object[] args;

	FlexContainerLibTask(FlexContainerLib ref, int req, Object[] args) {
		this.ref = ref;
		this.req = req;
		this.args = args;
	}

	@Override
	public final void run() {
		this.ref.invoke(this.req, this.args);
	}
}
