/*
 * A checked exception of the metrics client that may carry a string error code alongside its
 * message.
 */
package com.wellato.cms.common;

/**
 * An error of the metrics client: its message, and the error code (such as "KNY2005E" for a wrong
 * argument) or the cause where one is given.
 */
public class KonyCMSException extends Exception {
	private String errorCode;

	public KonyCMSException(String message) {
		super(message);
	}

	public KonyCMSException(String message, Throwable cause) {
		super(message, cause);
	}

	public KonyCMSException(String message, String errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * Null unless the message-and-code constructor was used.
	 */
	public String getErrorCode() {
		return errorCode;
	}
}
