/*
 * Process-wide static settings for the logger: application context, app id, version, session id,
 * time zone preference and time format, each with a plain getter and setter. FileLogPersister
 * reads the context to find its log directory, so setAppContext has to be called before file
 * logging can work.
 */
package com.wellato.logger.LogUtils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.wellato.logger.Constants.TimeZonePreferences;

public class LoggerGlobals {

	/**
	 * Held statically for the life of the process; the lint warning about leaking a Context is
	 * suppressed.
	 */
	@SuppressLint("StaticFieldLeak")
	private static Context AppContext = null;

	private static String AppId = null;

	private static String AppVersion = null;

	private static String SessionId = null;

	/**
	 * UTC is used until setTimeZone is called.
	 */
	private static TimeZonePreferences TimeZone = TimeZonePreferences.UTC;

	/**
	 * Default pattern, used until setTimeFormat replaces it.
	 */
	private static String TimeFormat = "dd-MM-yyyy HH.mm.ss.SSS";

	public static void setAppContext(final Context _context) {
		// A null argument is ignored, so a context once set cannot be cleared through this setter.
		if (_context != null)
			AppContext = _context;
	}

	public static Context getAppContext() {
		return AppContext;
	}

	public static void setAppID(final String _appID) {
		AppId = _appID;
	}

	public static String getAppID() {
		return AppId;
	}

	public static void setAppVersion(final String _version) {
		AppVersion = _version;
	}

	public static String getAppVersion() {
		return AppVersion;
	}

	public static void setSessionId(final String _sessionId) {
		SessionId = _sessionId;
	}

	public static String getSessionId() {
		return SessionId;
	}

	public static void setTimeZone(final TimeZonePreferences _timeZone) {
		TimeZone = _timeZone;
	}

	public static TimeZonePreferences getTimeZone() {
		return TimeZone;
	}

	public static void setTimeFormat(final String _timeFormat) {
		TimeFormat = _timeFormat;
	}

	public static String getTimeFormat() {
		return TimeFormat;
	}
}
