package com.solvavo.api;

import com.solvavo.libintf.Library;

/**
 * The same deferred call for AsyncInvokeThree, which runs dispatch.
 */
final class LibraryDispatcher extends LibraryCallHandler {
	LibraryDispatcher(Library library) {
		super(library);
	}

	Object[] dispatch(int req, Object[] args) {
		return invoke(req, args);
	}
}
