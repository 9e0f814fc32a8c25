/*
 * An immutable log record whose time is read from the clock when it is built, so a formatter later
 * shows the creation time, not the write time.
 */
package com.wellato.logger.LoggerEngine;

/**
 * One log record: its level, its message and the time it was made.
 */
public class LogStatement {

    private final String logLevel;
    private final String message;
    private final long time = System.currentTimeMillis();

    public LogStatement(String logLevel, String message) {
        this.logLevel = logLevel;
        this.message = message;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public String getMessage() {
        return message;
    }

    public long getTime() {
        return time;
    }
}
