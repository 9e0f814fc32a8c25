/*
 * Exposes one script-callable method under the namespace "ffiSignJS". execute maps index 0 to
 * onSignJSMethod, which passes a script function to AndSignFFI.onClickActivityJS.
 */
package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.obbemex.andFFIs.AndSignFFI;

@SuppressWarnings("finalapi")
public class N_ffiSignJS extends JSLibrary {

	/**
	 * Position in this array is the index execute switches on, so index 0 means onSignJSMethod.
	 */
	String[] methods = { onSignJSMethod };
	Library[] libs = null;
	public static final String onSignJSMethod = "onSignJSMethod";

	public N_ffiSignJS() {

	}

	public Library[] getClasses() {
		libs = new Library[] {};

		return libs;
	}

	public Object[] execute(int index, Object[] parameters) {

		Function onSignJSMethod = null;
		Object[] ret = null;

		// parameter array size;
		int paramSize = parameters.length;

		switch (index) {
		case 0:
			if (paramSize == 1) {

				// Java null and LuaNil.nil both become null; any other non-Function value fails
				// the cast.
				onSignJSMethod = (parameters[0] == null || parameters[0] == LuaNil.nil) ? null
						: (Function) parameters[0];

				ret = onSignJSMethod(onSignJSMethod);

			} else {
				// A wrong argument count returns status 100 with a message instead of throwing.
				ret = new Object[] { new Double(100), "Invalid Params" };
			}
			break;

		default:
			break;
		}

		// Any index other than 0 returns null.
		return ret;
	}

	@Override
	public String[] getMethods() {

		return methods;
	}

	public final Object[] onSignJSMethod(Function onSignJSMethod) {

		AndSignFFI.onClickActivityJS(onSignJSMethod);
		return new Object[] { LuaNil.nil, new Double(0) };

	}

	public String getNameSpace() {
		return "ffiSignJS";
	}

}
