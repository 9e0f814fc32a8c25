/*
 * Exposes a barcode scanner object to the scripting VM. The outer library has no methods of its
 * own and returns one nested library. That nested library's namespace, method names and execute
 * dispatch let scripts create the native scanner and call its two operations, passing the scanner
 * instance as the first argument.
 */
package com.solvavo.ffi;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

@SuppressWarnings("unused")
public class N_andScanFFI extends JSLibrary {

	String [] methods = new String[] {};
	Library[] libs = null;

	@Override
	public Library[] getClasses() {
		// Builds a new array on every call and replaces libs, so the nested library is recreated
		// each time.
		libs = new Library[1];
		libs[0] = new AndScanFFI();
		return libs;
	}

	class AndScanFFI extends JSLibrary {

		public static final String doInitView = "doInitView";
		public static final String doBarCodeScan = "doBarCodeScan";
		/**
		 * Order matters because execute selects by position, making doInitView index 0 and
		 * doBarCodeScan index 1.
		 */
		String [] methods = new String[] { doInitView, doBarCodeScan };

		@Override
		public String[] getMethods() {
			return methods;
		}

		@Override
		public String getNameSpace() {
			return "AndScanFFI";
		}

		@Override
		public Object createInstance(Object[] vals)
		{
			return new com.obbemex.andFFIs.AndScanFFI();
		}


		@Override
		public Object[] execute(int index, Object[] vals) {
	
			Object retObjects[] = null;
			int argsCount = vals.length;
	
			switch (index) {
			case 0: {
				// Needs exactly one argument, the scanner instance; any other count returns
				// {100.0, "Invalid Params"} without calling it.
				if (argsCount >= 1 && argsCount <= 1) 
				{
					retObjects = doInitView (vals[0]);
				} 
				else 
				{
					retObjects = new Object[] {100.0, "Invalid Params"};
				}
				break;
			}
			case 1: {
				if (argsCount >= 2 && argsCount <= 2) 
				{
					// Script nil and Java null both become a null callback; any other non-Function
					// value throws ClassCastException.
					Function callback = (vals[1]==null||vals[1]==LuaNil.nil ? null : (Function)vals[1]);
					retObjects = doBarCodeScan (vals[0], callback);
				} 
				else 
				{
					retObjects = new Object[] {100.0, "Invalid Params"};
				}
				break;
			}
			// Unknown indexes return null.
			default: {
				break;
				}
			}
			return retObjects;
		}
		public final Object[] doInitView(Object rec)
		{
			((com.obbemex.andFFIs.AndScanFFI)rec).initView();
			// Success is reported as nil followed by 0.0.
			return new Object[] { LuaNil.nil, new Double(0) };
		}
		public final Object[] doBarCodeScan(Object rec, Function callback)
		{
			((com.obbemex.andFFIs.AndScanFFI)rec).onBarcodeScanJS(callback);
			return new Object[] { LuaNil.nil, new Double(0) };
		}

	}

	@Override
	public String[] getMethods() {
		return methods;
	}

	@Override
	public Object[] execute(int index, Object[] args) {
		Object retObjects[] = null;
		int argsCount = args.length;

		// With no cases, every call returns null.
		switch (index) {
			default: {
				break;
			}
		}
		return retObjects;
	}

	public String getNameSpace() {
		return "andScanFFI";
	}
}
