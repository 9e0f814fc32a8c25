/*
 * Wraps a LoggerException as a persist failure, keeping its code and message and holding it as the
 * cause.
 */
package com.wellato.logger.LoggerException;

/**
 * Formatted logs that a persister could not store; isFatal marks one after which the
 * persister cannot go on (the file persister goes on: false).
 */
public class LogPersistException extends LoggerException {

    public LogPersistException(LoggerException cause, boolean isFatal) {
        super(cause.getErrorCode(), cause.getMessage(), cause);
    }
}
