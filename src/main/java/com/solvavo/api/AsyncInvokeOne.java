/*
 * Runnable that, when run, calls invoke on a LibraryCallHandler with its stored request id and
 * arguments and stores the returned array in that handler's result field.
 */
package com.solvavo.api;

final class AsyncInvokeOne implements Runnable {
	private LibraryCallHandler ref;
	private int req;
	private Object[] args;

	AsyncInvokeOne(LibraryCallHandler ref, int req, Object[] args) {
		this.ref = ref;
		this.req = req;
		this.args = args;
	}

	@Override
	public final void run() {
		this.ref.result = this.ref.invoke(this.req, this.args);
	}
}
