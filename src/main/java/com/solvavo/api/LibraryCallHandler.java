package com.solvavo.api;

import com.solvavo.libintf.Library;

/**
 * One call of a library's method, deferred: AsyncInvokeOne and AsyncInvokeTwo run invoke on the
 * thread they are posted to and keep its return in result.
 */
class LibraryCallHandler {
	Object[] result;
	private final Library library;

	LibraryCallHandler(Library library) {
		this.library = library;
	}

	Object[] invoke(int req, Object[] args) {
		return this.library.execute(req, args);
	}
}
