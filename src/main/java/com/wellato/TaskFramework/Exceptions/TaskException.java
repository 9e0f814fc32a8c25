/*
 * Exception that adds the failing task's name and ID to an error code and domain. Unlike the
 * fixed-code exceptions beside it, the caller chooses the code and domain.
 */
package com.wellato.TaskFramework.Exceptions;

public class TaskException extends BaseException {

	private static final long serialVersionUID = 8455101395489651278L;
	private String taskName;
	private String taskID;
	
	public TaskException(String taskName, String taskID, int errorCode, String errorDomain) {
		super(errorCode, errorDomain);
		this.taskName = taskName;
		this.taskID = taskID;
	}
	
	public TaskException(String taskName, String taskID, int errorCode, String errorDomain, Throwable cause) {
		super(errorCode, errorDomain, cause);
		this.taskName = taskName;
		this.taskID = taskID;
	}
	
	public String getTaskName() {
		return taskName;
	}
	
	public String getTaskID() {
		return taskID;
	}
	
	@Override
	public String toString() {
		// The task name line comes first, then the code, domain and any cause from the base text;
		// the task ID is not printed.
		String string = "Exception in Task: " + taskName + "\n" + super.toString();
		return string;
	}
	
}
