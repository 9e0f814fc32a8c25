/*
 * Wraps a single printFFI object for scripts. execute picks the method by its index in methods,
 * checks the argument count and returns the call's result with status 0, or 100 and a message when
 * the count is wrong.
 */
package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaNil;
import com.obbemex.andFFIs.printFFI;

@SuppressWarnings("finalapi")
public class N_printFFI extends JSLibrary {

	/**
	 * Position here is the index execute receives.
	 */
	String[] methods = { findBT, openBT, print, closeBT };
	public static final String findBT = "findBT";
	public static final String openBT = "openBT";
	public static final String print = "print";
	public static final String closeBT = "closeBT";

	/**
	 * The one printer connection that the script's calls share.
	 */
	final printFFI printer = new printFFI();

	public Object[] execute(int index, Object[] parameters) {

		Object[] ret = null;

		// parameter array size;
		int paramSize = parameters.length;

		// Indexes 0, 1 and 3 take no arguments and share one branch that chooses the call by
		// index. Index 2 takes the text.
		switch (index) {
		case 0:
		case 1:
		case 3:
			if (paramSize == 0) {
				ret = new Object[] { index == 0 ? printer.findBT() : index == 1 ? printer.openBT() : printer.closeBT(),
						new Double(0) };
			} else {
				ret = new Object[] { new Double(100), "Invalid Params" };
			}
			break;
		case 2:
			if (paramSize == 1) {
				// Nil text is passed to print as null.
				String text = (parameters[0] == null || parameters[0] == LuaNil.nil) ? null : (String) parameters[0];
				ret = new Object[] { printer.print(text), new Double(0) };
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
		return "printFFI";
	}

}
