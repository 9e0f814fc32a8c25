/*
 * Error 2105 in domain TaskErrors for an invalid subtask, with or without a wrapped cause.
 */
package com.wellato.TaskFramework.Exceptions;

public final class InvalidSubtaskException extends BaseException {

	private static final long serialVersionUID = -8854572903199772462L;

	public InvalidSubtaskException() {
		super(2105, "TaskErrors");
	}
	
	public InvalidSubtaskException(Throwable cause) {
		super(2105, "TaskErrors", cause);
	}
}
