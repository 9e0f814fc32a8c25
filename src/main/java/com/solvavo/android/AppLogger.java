/*
 * Forwards log lines to Log.println, so any int level is accepted.
 */
package com.solvavo.android;

import android.util.Log;

/**
 * The app's log. Levels below Log.VERBOSE log as debug.
 */
public final class AppLogger {
    public void log(int level, String tag, String msg) {
        // Example: level 0 becomes Log.DEBUG; levels at or above VERBOSE pass through unchanged.
        Log.println(level < Log.VERBOSE ? Log.DEBUG : level, tag, msg);
    }
}
