/*
 * Read by LogFormatterUtils: UTC selects UTC, and any other value the device's default zone.
 */
package com.wellato.logger.Constants;

/**
 * The time zone of the times in formatted log lines: UTC, or the device's own.
 */
public enum TimeZonePreferences {
	UTC, LOCAL
}
