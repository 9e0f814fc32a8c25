/*
 * Error 2100 in domain TaskErrors for invalid task input; a cause is always required.
 */
package com.wellato.TaskFramework.Exceptions;

public final class InvalidTaskInputException extends BaseException {

	private static final long serialVersionUID = 4232701649536134401L;
	
	public InvalidTaskInputException(Throwable cause) {
		super(2100, "TaskErrors", cause);
	}
	
}
