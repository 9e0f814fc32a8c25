/*
 * Names the log files of one folder and hands out a single append-mode FileWriter for the current
 * file; rotateLogFile closes that writer and shifts the files, so the next getFileWriter starts a
 * fresh KonyLog_0.log.
 */
package com.wellato.logger.LogUtils;

import com.wellato.logger.LoggerException.LoggerException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The rotating log files of a folder: KonyLog_0.log is written; a rotation renames each
 * KonyLog_i.log to KonyLog_(i+1).log and drops the one past the count.
 */
public class LogRotator {

	public int maxFileSize;
	private int maxNumberOfLogFiles;
	private String logsDirectory;
	private FileWriter fileWriter = null;

	public LogRotator(final String directory, final int maxNumberOfLogFiles, final int maxFileSize) throws LoggerException {
		updateLogRotator(directory, maxNumberOfLogFiles, maxFileSize);
	}

	public void updateLogRotator(final String directory, final int maxNumberOfLogFiles, final int maxFileSize) throws LoggerException {
		if (directory == null)
			throw new LoggerException(401, "Application Context cannot be null for File Persistor to work");
		// Closing here makes the next getFileWriter open a file in the new folder.
		closeFileWriter();
		this.logsDirectory = directory;
		this.maxNumberOfLogFiles = maxNumberOfLogFiles;
		this.maxFileSize = maxFileSize;
	}

	public String getCurrentLogFile() {
		return getLogFile(0);
	}

	private String getLogFile(final int index) {
		return new File(logsDirectory, "KonyLog_" + index + ".log").getPath();
	}

	public void rotateLogFile() {
		closeFileWriter();
		new File(getLogFile(maxNumberOfLogFiles - 1)).delete();
		// Files are renamed from the highest index down, so none is overwritten before it moves:
		// with 3 files, KonyLog_2 is deleted, 1 becomes 2, then 0 becomes 1.
		for (int i = maxNumberOfLogFiles - 2; i >= 0; i--)
			new File(getLogFile(i)).renameTo(new File(getLogFile(i + 1)));
	}

	// Appends to the current log file
	public FileWriter getFileWriter() throws LoggerException {
		if (fileWriter == null) {
			try {
				// Append mode creates the file if it is missing; a missing folder or denied access
				// becomes error 303.
				fileWriter = new FileWriter(getCurrentLogFile(), true);
			} catch (IOException e) {
				throw new LoggerException(303, e.getMessage(), e);
			}
		}
		return fileWriter;
	}

	private void closeFileWriter() {
		try {
			if (fileWriter != null)
				fileWriter.close();
		} catch (IOException e) {
			LoggerUtils.log("Error in closing the log file " + e.getMessage());
		}
		// Cleared even when closing failed, so a new writer is opened next time.
		fileWriter = null;
	}
}
