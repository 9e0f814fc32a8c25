/*
 * Exposes setSelection as id 0 and getSelection as id 1 in the textbox2 namespace, handling both
 * on the calling thread through handle. Other ids are posted as a TextBoxLibTask, whose run stores
 * handle's output in the shared result field.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.TextBox;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

final class TextBoxLib implements Library {
	/**
	 * Written by both execute and TextBoxLibTask; execute returns it even when it posts a task.
	 */
	Object[] result = null;

	static Object[] handle(int req, Object[] args) {
		switch (req) {
		case 0:
			// LuaError 11001 is raised when args is null, has fewer than two elements, or does not
			// start with a TextBox.
			if ((args == null) || (args.length < 2)
					|| ((args[0] instanceof TextBox) == false))
				throw new LuaError(
						"Invalid number of arguments or invalid type of arguments to setSelection API ",
						11001);
			((TextBox) args[0]).setSelection(args);
			break;
		case 1:
			if ((args[0] instanceof TextBox)) {
				Object[] selection = new Object[1];
				selection[0] = ((TextBox) args[0])
						.getSelection();
				return selection;
			}
			break;
		}
		return null;
	}

	// setSelection and getSelection run directly; other methods are posted as a task.
	@Override
	public final Object[] execute(int req, Object[] args) {
		if ((req != 0) && (req != 1)) {
			KonyMain.post(new TextBoxLibTask(this, req, args));
		} else
			this.result = handle(req, args);
		return this.result;
	}

	@Override
	public final String[] getMethods() {
		return new String[] { "setSelection", "getSelection" };
	}

	@Override
	public final String getNameSpace() {
		return "textbox2";
	}
}
