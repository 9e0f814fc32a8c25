/*
 * Checked exception that carries a numeric error code and an error domain, with an optional cause.
 * toString renders both fields and, when a cause is set, the cause's text and full stack trace.
 */
package com.wellato.TaskFramework.Exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

//Object which holds the error code and error domain
public class BaseException extends Exception { 

	private static final long serialVersionUID = 2976912344388491056L;
	private int errorCode = -1;
	private String errorDomain = null;

	public BaseException(int errorCode, String errorDomain) {
		this.errorCode = errorCode;
		this.errorDomain = errorDomain;
	}
	
	public BaseException(int errorCode, String errorDomain, Throwable cause) {
		this.errorCode = errorCode;
		this.errorDomain = errorDomain;
		// initCause may run only once per throwable, so the cause is attached here and nowhere
		// else in this class.
		this.initCause(cause);
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getErrorDomain() {
		return errorDomain;
	}
	
	@Override
	public String toString() {
		// For code 2103 in domain TaskErrors this gives "ErrorCode: 2103" and "ErrorDomain:
		// TaskErrors", each on its own line.
		String string = String.format(Locale.getDefault(), "ErrorCode: %d\nErrorDomain: %s\n", errorCode, errorDomain);
		Throwable cause = this.getCause();
		if (cause != null) {
			string = String.format("%sCaused by %s\n", string, cause.toString());
			StringWriter errors = new StringWriter();
			PrintWriter pw = new PrintWriter(errors);
			cause.printStackTrace(pw);
			pw.flush();
			string += " StackTrace: " + errors.toString() + "\n";
			pw.close();
		}
		return string;
	}
	
}
