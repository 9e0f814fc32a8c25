/*
 * Exposes kony.ui.Form as the FlexContainer methods followed by show and destroy.
 */
package com.solvavo.api;

import com.solvavo.api.ui.Form;
import com.solvavo.api.ui.LuaWidget;

import java.util.Arrays;

/**
 * The form library, kony.ui.Form: a form's methods are a FlexContainer's, then show and destroy,
 * which run on the main thread: show through AsyncInvokeTwo, destroy through AsyncInvokeThree, and
 * return once the task has run.
 */
final class FormLib extends LibraryDispatcher {
	private final FlexContainerLib container = new FlexContainerLib();
	private final String[] methods;

	FormLib() {
		String[] names = container.getMethods();
		// The form's own methods are appended after the container's, so the container's indexes
		// stay the same.
		methods = Arrays.copyOf(names, names.length + 2);
		methods[names.length] = "show";
		methods[names.length + 1] = "destroy";
	}

	@Override
	public final Object[] execute(int req, Object[] args) {
		// For example, if the container has 20 methods, requests 0 to 19 go to the container, 20
		// gives own 0 (show) and 21 gives own 1 (destroy).
		int own = req - container.getMethods().length;
		if (own < 0) {
			return container.execute(req, args);
		}
		LuaWidget.onUiThread(own == 0 ? new AsyncInvokeTwo(this, req, args) : new AsyncInvokeThree(this, req, args));
		return this.result;
	}

	@Override
	final Object[] invoke(int req, Object[] args) {
		// Request index container-length means show; any higher index means destroy.
		if (req == container.getMethods().length) {
			((Form) args[0]).show();
		} else {
			((Form) args[0]).destroy();
		}
		return null;
	}

	@Override
	public final String[] getMethods() {
		return methods;
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.Form";
	}
}
