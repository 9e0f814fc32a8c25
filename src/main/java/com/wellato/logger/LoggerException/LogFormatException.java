package com.wellato.logger.LoggerException;

/**
 * A log statement that a persister could not format; isFatal tells whether the persister can go
 * on with the next statements.
 */
public class LogFormatException extends LoggerException {

    private final boolean isFatal;

    public LogFormatException(LoggerException cause, boolean isFatal) {
        super(cause.getErrorCode(), cause.getMessage(), cause);
        this.isFatal = isFatal;
    }

    public boolean isFatal() {
        return isFatal;
    }
}
