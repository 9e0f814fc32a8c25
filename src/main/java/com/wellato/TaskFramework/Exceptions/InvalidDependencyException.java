/*
 * Error 2106 in domain TaskErrors for an invalid dependency, with or without a wrapped cause.
 */
package com.wellato.TaskFramework.Exceptions;

public final class InvalidDependencyException extends BaseException {

	private static final long serialVersionUID = 3644956930034379961L;

	public InvalidDependencyException() {
		super(2106, "TaskErrors");
	}
	
	public InvalidDependencyException(Throwable cause) {
		super(2106, "TaskErrors", cause);
	}

}
