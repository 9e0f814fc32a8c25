/*
 * Stores a process-wide location source switch, off by default.
 */
package com.solvavo.api.location;

/**
 * Whether location comes from Google Play services (UseGooglePlayLocationServices) or the
 * platform's LocationManager.
 */
public final class LocationSettings {
    private static boolean useGooglePlayServices = false;

    public static void setUseGooglePlayServices(boolean use) {
        useGooglePlayServices = use;
    }
}
