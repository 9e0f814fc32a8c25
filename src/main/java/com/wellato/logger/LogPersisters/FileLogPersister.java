/*
 * Writes batches of log statements to rotating files in a directory under the app's external files
 * directory. Each batch is formatted one line at a time into a buffer. A running size starts at
 * the current file's length, and when it reaches the rotator's max file size the buffer is written
 * out and the file is rotated. The rotator is built from the static properties config (defaults:
 * 10 files of 10 * 1024 each). The static updateConfig stores a new config and applies it to a
 * given instance. One shared lock guards rotator creation, updates, rotations and every write.
 */
package com.wellato.logger.LogPersisters;

import android.content.Context;

import com.wellato.logger.LogUtils.LogFormatterUtils;
import com.wellato.logger.LogUtils.LogRotator;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LogUtils.LoggerUtils;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LogFormatException;
import com.wellato.logger.LoggerException.LogPersistException;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;
import com.wellato.logger.UserHelperClasses.IPersistor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * Persister which stores the logs in files. The max size of each file and number of rotating log files can be
 * configured through the {@link FilePersistorConfig}.
 *
 */
public final class FileLogPersister extends BaseLogPersister {

    /**
     * Shared by all instances. The getters cast it to FilePersistorConfig, and null means the
     * defaults are used.
     */
    protected static IPersistor properties = null;
    private LogRotator logRotator = null;
    /**
     * Static, so one lock serializes rotator work across all instances, even though each instance
     * holds its own rotator.
     */
    private static Object logRotatorLock = new Object();

    /**
     * Constructor for {@link FileLogPersister}
     */
    public FileLogPersister() {
        // Any failure here is logged, not thrown, and leaves logRotator null; updateConfig or the
        // next batch then retries creation.
        createLogRotator();
    }

    /**
     * Applies the current {@link #properties} to the log rotator, creating it if it does not exist yet.
     */
    public void updateConfig() {
        synchronized (logRotatorLock) {
            try {
                // A rotator that failed to build earlier, for example for lack of a context, is
                // built now rather than updated.
                if (logRotator == null) {
                    createLogRotator();
                } else {
                    logRotator.updateLogRotator(getLogsDumpLocation(), getMaxNumberOfLogFiles(), getMaxFileSize());
                }
            } catch (LoggerException loggerException) {
                LoggerUtils.handleException(loggerException);
            } catch (Exception e) {
                LoggerUtils.log("Error in updating file config " + e.getMessage());
            }

        }
    }

    private void createLogRotator() {
        try {
            logRotator = new LogRotator(getLogsDumpLocation(), getMaxNumberOfLogFiles(), getMaxFileSize());
        } catch (LoggerException loggerException) {
            LoggerUtils.handleException(loggerException);
        } catch (Exception e) {
            LoggerUtils.log("Error in creating file persistor " + e.getMessage());
        }
    }

    /**
     * The config is stored before it is applied, so an instance created later also picks it up. A
     * null instance only records the config.
     */
    public static void updateConfig(final IPersistor _properties, final FileLogPersister _instance){
        properties =  _properties;
        if (_instance != null){
            _instance.updateConfig();
        }
    }

    @Override
    public void recievedStatement(LogStatement logStatement) {
        // Will not save the logs after receiving
    }

    @Override
    public StringBuilder format(LogStatement logStatement) throws LogFormatException {
        StringBuilder fileLog = null;
        try {
            // The false flag is passed through to LogFormatterUtils unchanged, and any
            // LoggerException is rewrapped as a LogFormatException.
            fileLog = LogFormatterUtils.formatString(logStatement, false);
        } catch (LoggerException loggerException) {
            throw new LogFormatException(loggerException, false);
        }

        return fileLog;
    }

    @Override
    public void formatAndPersist(List<LogStatement> listOfStatements) throws LoggerException {
        StringBuilder logsBuilder = null;
        long fileSize;
        if (logRotator == null) // made before the app context was set
            logRotator = new LogRotator(getLogsDumpLocation(), getMaxNumberOfLogFiles(), getMaxFileSize());
        // Starting from the existing file length makes the size limit apply to the whole file, not
        // just to this batch.
        fileSize = new File(logRotator.getCurrentLogFile()).length();
        logsBuilder = new StringBuilder();
        for (LogStatement logStatement : listOfStatements) {
            try {
                StringBuilder statement = format(logStatement);
                logsBuilder.append(statement).append("\n");
                // Worked example: with a limit of 10240, a file already at 10000 and a
                // 300-character statement reach 10301. The buffer is then written to the current
                // file and the rotator moves to a new file before the next statement.
                fileSize += statement.length() + 1; // "\n".length() == 1
                if (fileSize >= logRotator.maxFileSize) {
                    persist(logsBuilder.toString());
                    // Clearing the buffer keeps the text just written from being written again
                    // into the new file.
                    logsBuilder.setLength(0);
                    synchronized (logRotatorLock) {
                        fileSize = 0;
                        logRotator.rotateLogFile();
                    }
                }
            } catch (LogFormatException formatException) {
                // A statement that fails to format or persist is passed to the base handlers, and
                // the loop continues with the next statement.
                handleLogFormatException(formatException);
            } catch (LogPersistException persistException) {
                handleLogPersistException(persistException);
            }
        }
        // Writes whatever is left in the buffer. Right after a rotation with no later statements,
        // fileSize is 0 and nothing is written.
        if (fileSize != 0)
            persist(logsBuilder.toString());

    }

    @Override
    public void persist(String formattedLog) throws LogPersistException {
        try {
            synchronized (logRotatorLock) {
                // Writing under the lock keeps a rotation or config update from swapping the
                // writer during a write.
                FileWriter fw = logRotator.getFileWriter();
                writeToFile(fw, formattedLog);
            }
        } catch (LoggerException loggerException) {
            throw new LogPersistException(loggerException, false);
        } catch (Exception e) {
            // Exceptions other than LoggerException are printed and swallowed, so the caller sees
            // the call as successful.
            e.printStackTrace();
        }
    }

    public void writeToFile(FileWriter logWriter, String formattedLog) throws LoggerException {
        try {
            logWriter.write(formattedLog);
            // Flushing after each write pushes the text to the file at once instead of leaving it
            // in the writer's buffer.
            logWriter.flush();
        } catch (IOException e) {
            // The IOException's message and cause become LoggerException code 303, which persist
            // then wraps in a LogPersistException.
            throw new LoggerException(303, e.getMessage(), e.getCause());
        }
    }

    public String getLogsDumpLocation() {
        return getDefaultAndroidPath("KonyLogger");
    }

    public int getMaxNumberOfLogFiles() {
        int numberOfLogs = 10;
        if (properties != null) {
            Integer configuredNumber = ((FilePersistorConfig) properties).getMaxNumberOfLogFiles();
            if (configuredNumber != null) {
                numberOfLogs = configuredNumber;
            }
        }
        return numberOfLogs;
    }

    public int getMaxFileSize() {
        int maxFileSize = 10 * 1024; // 10KB
        if (properties != null) {
            Integer configuredSize = ((FilePersistorConfig) properties).getMaxFileSize();
            if (configuredSize != null) {
                maxFileSize = configuredSize;
            }
        }
        return maxFileSize;
    }

    /**
     * Resolves the external files directory plus dirName and creates that directory if it is
     * missing. A null context, or a null result from getExternalFilesDir when external storage is
     * unavailable, raises a NullPointerException. That exception is caught and logged, and the
     * method returns null. If mkdirs fails, the failure is only logged and the path is still
     * returned.
     */
    private static String getDefaultAndroidPath(String dirName) {
        Context context = null;
        try {
            context = LoggerGlobals.getAppContext();
            if (context == null)
                throw new LoggerException(401, "Application Context cannot be null for File Persistor to work");
        } catch (LoggerException e) {
            LoggerUtils.log("Error in initializing file persister: " + e.getMessage());
        }
        String path = null;
        try {
            path = context.getExternalFilesDir(null).getAbsolutePath() + "/" + dirName + "/";
            if (!new File(path).exists()) {
                if (new File(path).mkdirs()) {
                    LoggerUtils.log(path + " created");
                } else {
                    try{
                        throw new LoggerException(306, "Directories required for File Persister are not created");
                    }
                    catch (LoggerException loggerException){
                        LoggerUtils.log("Error in folders creation: " + loggerException.getMessage());
                    }
                }
            } else {
                LoggerUtils.log(path + " already exists");
            }
        }
        catch (NullPointerException e){
            LoggerUtils.log("Error in creating file persister :" + e.getMessage());
        }

        return path;
    }

}
