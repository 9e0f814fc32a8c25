/*
 * Error 2103 in domain TaskErrors for a cyclic dependency, with or without a wrapped cause.
 */
package com.wellato.TaskFramework.Exceptions;

public final class CyclicDependencyException extends BaseException {

	private static final long serialVersionUID = -2076543738916747390L;

	public CyclicDependencyException() {
		super(2103, "TaskErrors");
	}
	
	public CyclicDependencyException(Throwable cause) {
		super(2103, "TaskErrors", cause);
	}
	
}
