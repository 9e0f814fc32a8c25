package com.wellato.logger.LoggerException;

/**
 * Formatted logs that a persister could not store; isFatal tells whether the persister can go
 * on with the next statements.
 */
public class LogPersistException extends LoggerException {

    private final boolean isFatal;

    public LogPersistException(LoggerException cause, boolean isFatal) {
        super(cause.getErrorCode(), cause.getMessage(), cause);
        this.isFatal = isFatal;
    }

    public boolean isFatal() {
        return isFatal;
    }
}
