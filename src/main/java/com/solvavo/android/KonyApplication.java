/*
 * Sets up the runtime when the process starts. onCreate records the application context, installs
 * a process-wide cookie handler, runs StartupInitializer and then installs the crash reporter. It
 * also holds static device and build flags and a single AppLogger that every class reaches through
 * getLogger.
 */
package com.solvavo.android;

import android.app.Application;
import android.content.Context;

import com.solvavo.apm.KonyAPMCrashReporter;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Properties;

import app.content.UriCookieStore;

/**
 * The app: starts the runtime when the process starts.
 */
public class KonyApplication extends Application {
    public static boolean isRootDetectionPending = false;
    public static boolean isUniversalApp = false;
    public static boolean isTabletDevice = false;
    public static boolean isWearDevice = false;
    /** Screens of this diagonal or more take the tablet properties. */
    public static double tabDefaultDiagonalInches = 7.0;
    public static int pushNotificationType = 0;
    /** Set by the device security check of protected builds. */
    static boolean securityCheckFailed = false;
    private static Context appContext = null;
    /**
     * Created when the class loads, so getLogger returns a usable logger even before onCreate has
     * run.
     */
    private static final AppLogger logger = new AppLogger();
    private static Properties appProperties = null;
    private static String buildType = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate, so code reached from init can already call
        // getAppContext.
        appContext = this;
        // The app's URL connections keep their cookies in the cookie store.
        CookieHandler.setDefault(new CookieManager(new UriCookieStore(), CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        // Start-up runs first and the crash reporter second, in that order on the main thread.
        StartupInitializer.getInstance().init();
        KonyAPMCrashReporter.install();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static AppLogger getLogger() {
        return logger;
    }

    public static boolean isSecurityCheckFailed() {
        return securityCheckFailed;
    }

    public static void setAppProperties(Properties properties) {
        appProperties = properties;
    }

    public static void setBuildType(String type) {
        buildType = type;
    }
}
