/*
 * Wraps a LoggerException as a format failure, keeping its code and message and holding it as the
 * cause.
 */
package com.wellato.logger.LoggerException;

/**
 * A log statement that a persister could not format; isFatal marks one after which the
 * persister cannot go on (the file persister goes on: false).
 */
public class LogFormatException extends LoggerException {

    public LogFormatException(LoggerException cause, boolean isFatal) {
        super(cause.getErrorCode(), cause.getMessage(), cause);
    }
}
