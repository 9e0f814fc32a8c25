/*
 * Error 2110 in domain TaskErrors while task cancellation is in progress, optionally wrapping a
 * cause.
 */
package com.wellato.TaskFramework.Exceptions;

public final class TaskCancellationInProgressException extends BaseException {

	public TaskCancellationInProgressException() {
		super(2110, "TaskErrors");
	}
	
	public TaskCancellationInProgressException(Throwable cause) {
		super(2110, "TaskErrors", cause);
	}
	
}
