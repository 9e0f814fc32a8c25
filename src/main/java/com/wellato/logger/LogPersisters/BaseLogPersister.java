/*
 * Defines a log persister: statements arrive one at a time through recievedStatement, and
 * formatAndPersist turns a list into text through format and stores it through persist. The two
 * handlers log a format or persist failure through LoggerUtils instead of throwing it.
 */
package com.wellato.logger.LogPersisters;

import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;

import java.util.List;

/**
 * A place where log statements are kept: each statement is handed in as it comes, or a batch is
 * formatted and persisted.
 */
public abstract class BaseLogPersister {

    public abstract void recievedStatement(LogStatement logStatement);

    public abstract StringBuilder format(LogStatement logStatement) throws LogFormatException;

    public abstract void formatAndPersist(List<LogStatement> listOfStatements) throws LoggerException;

    public abstract void persist(String formattedLog) throws LogPersistException;

    /**
     * Both handlers write the error code and message at error level and let the caller carry on.
     */
    protected void handleLogFormatException(LogFormatException formatException) {
        LoggerUtils.handleException(formatException);
    }

    protected void handleLogPersistException(LogPersistException persistException) {
        LoggerUtils.handleException(persistException);
    }
}
