/*
 * Holds one process-wide flag, off until setEnabled is called.
 */
package com.solvavo.android;

/**
 * Whether KonyMain shows the action bar (EnableActionBar in application.properties).
 */
public final class ActionBarConfig {
    private static boolean enabled = false;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
