/*
 * Formats elapsed wall-clock time as text for log lines; the start must also come from
 * System.currentTimeMillis.
 */
package com.wellato.sdkcommons.Network.Utils;

public final class PerformanceUtils {
    private PerformanceUtils() {
    }

    /** The time since startTimeMillis, e.g. "12 ms". */
    public static String getElapsedTimeSince(long startTimeMillis) {
        return (System.currentTimeMillis() - startTimeMillis) + " ms";
    }
}
