/*
 * Formats one LogStatement into a text line for persisters, reading the time pattern, time zone
 * and app details from LoggerGlobals on every call.
 */
package com.wellato.logger.LogUtils;

import com.wellato.logger.Constants.TimeZonePreferences;
import com.wellato.logger.LoggerEngine.LogStatement;
import com.wellato.logger.LoggerException.LoggerException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LogFormatterUtils {

	/**
	 * One log line: "<time> [<level>] <message>", the time in LoggerGlobals' format and time zone;
	 * with the app details, "[<appId> <appVersion> <sessionId>]" follows the level.
	 */
	public static StringBuilder formatString(final LogStatement logStatement, final boolean includeAppDetails) throws LoggerException {
		SimpleDateFormat timeFormat;
		try {
			// A fresh formatter on each call picks up a changed pattern and is never shared
			// between threads; an invalid pattern becomes error 302.
			timeFormat = new SimpleDateFormat(LoggerGlobals.getTimeFormat(), Locale.US);
		} catch (IllegalArgumentException e) {
			throw new LoggerException(302, "Invalid time format " + LoggerGlobals.getTimeFormat(), e);
		}
		// Example: pattern HH:mm:ss, level INFO and message "started" give "10:15:02 [INFO]
		// started" for a statement made at that time.
		timeFormat.setTimeZone(LoggerGlobals.getTimeZone() == TimeZonePreferences.UTC ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
		StringBuilder line = new StringBuilder(timeFormat.format(new Date(logStatement.getTime())));
		line.append(" [").append(logStatement.getLogLevel()).append("]");
		if (includeAppDetails)
			line.append(" [").append(LoggerGlobals.getAppID()).append(" ").append(LoggerGlobals.getAppVersion()).append(" ").append(LoggerGlobals.getSessionId()).append("]");
		return line.append(" ").append(logStatement.getMessage());
	}
}
