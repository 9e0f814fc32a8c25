/*
 * Exposes one script method whose position in methods, 0, is the case execute handles. With
 * exactly 14 arguments it calls AndPaymentFFI.AuthorizePayment and returns that string followed by
 * status 0. With any other count it returns 100 and a message instead.
 */
package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.obbemex.andFFIs.AndPaymentFFI;

@SuppressWarnings("finalapi")
public class N_andPaymentFFI extends JSLibrary {

	String[] methods = { AuthorizePayment };
	public static final String AuthorizePayment = "AuthorizePayment";

	/**
	 * AuthorizePayment takes the 14 arguments of AndPaymentFFI.AuthorizePayment in its order; the
	 * third, useDeveloperSerialNumber, is a boolean and every other one a string.
	 */
	public Object[] execute(int index, Object[] parameters) {

		Object[] ret = null;

		// parameter array size;
		int paramSize = parameters.length;

		switch (index) {
		case 0:
			if (paramSize == 14) {
				String[] s = new String[14];
				// Any argument other than the third that is neither nil nor a string fails the
				// cast with a ClassCastException.
				for (int i = 0; i < 14; i++) {
					// Nil arguments become null before the call.
					s[i] = (i == 2 || parameters[i] == null || parameters[i] == LuaNil.nil) ? null : (String) parameters[i];
				}
				// Only Boolean.TRUE gives true for the third argument. Nil, null or any other
				// value gives false.
				String result = AndPaymentFFI.AuthorizePayment(s[0], s[1], Boolean.TRUE.equals(parameters[2]), s[3], s[4],
						s[5], s[6], s[7], s[8], s[9], s[10], s[11], s[12], s[13]);
				ret = new Object[] { result, new Double(0) };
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
		return "andPaymentFFI";
	}

}
