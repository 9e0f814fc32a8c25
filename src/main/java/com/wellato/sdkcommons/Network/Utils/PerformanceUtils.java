package com.wellato.sdkcommons.Network.Utils;

public class PerformanceUtils {

    /**
     * The time since startTimeMillis (a System.currentTimeMillis() value) as text, e.g. "12 ms".
     */
    public static String getElapsedTimeSince(long startTimeMillis) {
        return (System.currentTimeMillis() - startTimeMillis) + " ms";
    }
}
