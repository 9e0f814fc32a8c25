/*
 * Exposes one script-callable method under the namespace "reduceImageFFI". execute checks that
 * index 0 gets two arguments and turns nil values into null. It then passes the path and the
 * truncated size to reduceImage.resize and returns that string with status 0.
 */
package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.obbemex.andFFIs.reduceImage;

@SuppressWarnings("finalapi")
public class N_reduceImageFFI extends JSLibrary {

	/**
	 * Array position matches the index handled in execute, so index 0 means reduceImageJS.
	 */
	String[] methods = { reduceImageJS };
	Library[] libs = null;
	public static final String reduceImageJS = "reduceImageJS";

	public N_reduceImageFFI() {

	}

	public Library[] getClasses() {
		libs = new Library[] {};

		return libs;
	}

	public Object[] execute(int index, Object[] parameters) {

		String imgPath = null;
		Double reduceSize = null;
		Object[] ret = null;
	
           
		// parameter array size;
		int paramSize = parameters.length;
	
		switch (index) {
		case 0:
			if (paramSize == 2) {

				imgPath = (parameters[0] == null || parameters[0] == LuaNil.nil) ? null
						: (String) parameters[0];
				
				// The size must arrive as a Double; a non-null value of another type fails the
				// cast.
				reduceSize = (parameters[1] == null || parameters[1] == LuaNil.nil) ? null
						: (Double) parameters[1];
				
				ret = reduceImageJS(imgPath,reduceSize);

			} else {
				// Any count other than two gives status 100 without calling resize.
				ret = new Object[] { new Double(100), "Invalid Params" };
			}
			break;

		
		}

		// The switch has no default, so an unmatched index returns null.
		return ret;
	}

	@Override
	public String[] getMethods() {

		return methods;
	}

	public final Object[] reduceImageJS(String imgPath,Double redeuceImgSize) {
		
		// A nil path or size gives status 100; intValue drops the fraction, so 50.9 becomes 50.
		if (imgPath == null || redeuceImgSize == null) {
			return new Object[] { new Double(100), "Invalid Params" };
		}
		String data = reduceImage.resize(imgPath,redeuceImgSize.intValue());
		return new Object[] { data, new Double(0) };

	}

	public String getNameSpace() {
		return "reduceImageFFI";
	}

}
