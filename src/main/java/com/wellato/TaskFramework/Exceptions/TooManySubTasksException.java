/*
 * Error 2102 in domain TaskErrors for too many subtasks, with or without a wrapped cause.
 */
package com.wellato.TaskFramework.Exceptions;

public final class TooManySubTasksException extends BaseException {

	private static final long serialVersionUID = 1349342754848556086L;

	public TooManySubTasksException() {
		super(2102, "TaskErrors");
	}
	
	public TooManySubTasksException(Throwable cause) {
		super(2102, "TaskErrors", cause);
	}
	
}
