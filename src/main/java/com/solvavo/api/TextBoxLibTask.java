/*
 * Runnable posted by TextBoxLib.execute that runs handle with its stored request id and arguments
 * and stores the output in TextBoxLib's result field.
 */
package com.solvavo.api;

final class TextBoxLibTask implements Runnable {
	private TextBoxLib ref;
	private int req;
	private Object[] args;

	TextBoxLibTask(TextBoxLib ref, int req,
			Object[] args) {
		this.ref = ref;
		this.req = req;
		this.args = args;
	}

	@Override
	public final void run() {
		this.ref.result = TextBoxLib.handle(this.req, this.args);
	}
}
