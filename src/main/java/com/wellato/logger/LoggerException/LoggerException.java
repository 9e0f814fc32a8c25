/*
 * A checked exception with a fixed numeric code; LogFormatException and LogPersistException copy
 * that code from the exception they wrap, and LoggerUtils.handleException logs it with the
 * message.
 */
package com.wellato.logger.LoggerException;

/**
 * A failure of the logger, with its code: 302 a log that could not be formatted, 303 a write that
 * failed, 306 folders that could not be made, 401 no application context.
 */
public class LoggerException extends Exception {

    private final int errorCode;

    public LoggerException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public LoggerException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
