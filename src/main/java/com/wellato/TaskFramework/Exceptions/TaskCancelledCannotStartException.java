/*
 * Error 2111 in domain TaskErrors when a cancelled task cannot start, optionally wrapping a cause.
 */
package com.wellato.TaskFramework.Exceptions;

public final class TaskCancelledCannotStartException extends BaseException {

	public TaskCancelledCannotStartException() {
		super(2111, "TaskErrors");
	}
	
	public TaskCancelledCannotStartException(Throwable cause) {
		super(2111, "TaskErrors", cause);
	}
	
}
