/*
 * Exposes one script method at index 0 that passes four string arguments to
 * AndTbtFFI.doNavigation. It returns nil with status 0, or 100 and a message when the count is not
 * four.
 */
package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.obbemex.andFFIs.AndTbtFFI;

@SuppressWarnings("finalapi")
public class N_andTbtFFI extends JSLibrary {

	String[] methods = { doNavigation };
	public static final String doNavigation = "doNavigation";

	public Object[] execute(int index, Object[] parameters) {

		Object[] ret = null;

		// parameter array size;
		int paramSize = parameters.length;

		switch (index) {
		case 0:
			if (paramSize == 4) {
				String[] address = new String[4];
				// A non-nil argument that is not a string fails the cast with a
				// ClassCastException.
				for (int i = 0; i < 4; i++) {
					// Nil parts become null before the call.
					address[i] = (parameters[i] == null || parameters[i] == LuaNil.nil) ? null : (String) parameters[i];
				}
				AndTbtFFI.doNavigation(address[0], address[1], address[2], address[3]);
				// The call returns nothing, so the script gets nil followed by status 0.
				ret = new Object[] { LuaNil.nil, new Double(0) };
			} else {
				ret = new Object[] { new Double(100), "Invalid Params" };
			}
			break;
		}

		return ret;
	}

	@Override
	public String[] getMethods() {

		return methods;
	}

	public String getNameSpace() {
		return "andTbtFFI";
	}

}
