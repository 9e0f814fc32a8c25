/*
 * Error 2109 in domain TaskErrors when a task cannot be cancelled, optionally wrapping a cause.
 */
package com.wellato.TaskFramework.Exceptions;

public final class TaskCannotCancelException extends BaseException {

	public TaskCannotCancelException() {
		super(2109, "TaskErrors");
	}
	
	public TaskCannotCancelException(Throwable cause) {
		super(2109, "TaskErrors", cause);
	}
	
}
