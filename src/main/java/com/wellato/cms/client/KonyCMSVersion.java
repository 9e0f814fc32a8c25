/*
 * Reports fixed identifiers for this SDK build (its type, version and platform) through static
 * getters that return compile-time constants, so the values never change at runtime.
 */
package com.wellato.cms.client;

/**
 * Returns the kony cms version info class.
 */

public class KonyCMSVersion {

    private static final String KONY_SDK_TYPE = "android-native";
    private static final String KONY_SDK_VERSION = "8.3.15";
    private static final String KONY_PLATFORM_TYPE = "android";

    public static String getSdkType() {
        return KONY_SDK_TYPE;
    }

    public static String getSdkVersion() {
        return KONY_SDK_VERSION;
    }

    public static String getPlatformType() {
        return KONY_PLATFORM_TYPE;
    }
}
