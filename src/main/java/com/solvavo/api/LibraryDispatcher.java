/*
 * Adds dispatch, the entry point AsyncInvokeThree calls.
 */
package com.solvavo.api;

/**
 * The same for AsyncInvokeThree, which runs dispatch: the library's invoke.
 */
abstract class LibraryDispatcher extends LibraryCallHandler {
	Object[] dispatch(int req, Object[] args) {
		return invoke(req, args);
	}
}
