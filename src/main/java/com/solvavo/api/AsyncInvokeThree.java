/*
 * Runnable that, when run, calls dispatch on a LibraryDispatcher with its stored request id and
 * arguments and stores the returned array in that dispatcher's result field.
 */
package com.solvavo.api;

final class AsyncInvokeThree implements Runnable {
	private LibraryDispatcher ref;
	private int req;
	private Object[] args;

	AsyncInvokeThree(LibraryDispatcher ref, int req, Object[] args) {
		this.ref = ref;
		this.req = req;
		this.args = args;
	}

	@Override
	public final void run() {
		this.ref.result = this.ref.dispatch(this.req, this.args);
	}
}
