/*
 * Base class for the script libraries of this package whose calls must run on the main thread.
 */
package com.solvavo.api;

import com.solvavo.libintf.Library;

/**
 * A script library of this package whose calls touch views: its execute posts AsyncInvokeOne or
 * AsyncInvokeTwo to the main thread, which run invoke there and keep its return in result.
 */
abstract class LibraryCallHandler implements Library {
	/**
	 * One field per library instance, overwritten by each call that runs.
	 */
	Object[] result;

	abstract Object[] invoke(int req, Object[] args);
}
