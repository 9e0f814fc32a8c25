/*
 * Error 2101 in domain TaskErrors for a task already started, with or without a cause.
 */
package com.wellato.TaskFramework.Exceptions;

public final class TaskAlreadyStartedException extends BaseException {

	private static final long serialVersionUID = -6242144836075466392L;

	public TaskAlreadyStartedException() {
		super(2101, "TaskErrors");
	}
	
	public TaskAlreadyStartedException(Throwable cause) {
		super(2101, "TaskErrors", cause);
	}
	
}
