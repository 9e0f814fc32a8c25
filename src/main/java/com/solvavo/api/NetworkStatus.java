/*
 * Reports whether a given network type is connected, using the ConnectivityManager of KonyMain's
 * application context.
 */
package com.solvavo.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.solvavo.android.KonyMain;

/**
 * The device's network connections.
 */
public final class NetworkStatus {
    /**
     * Whether a network of the type (ConnectivityManager.TYPE_WIFI 1, TYPE_MOBILE 0) is connected.
     */
    public static boolean isConnected(int type) {
        // KonyMain.setAppContext must have run first, since the service is looked up on that
        // context.
        ConnectivityManager manager = (ConnectivityManager) KonyMain.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(type);
        // A type the device lacks gives null info, which counts as not connected.
        return info != null && info.isConnected();
    }
}
