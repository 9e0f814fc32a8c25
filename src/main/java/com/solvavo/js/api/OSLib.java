/*
 * Answers device queries from Android's Build, Settings and WebSettings. deviceInfo fills a table
 * with the device id, model and release. The id comes from deviceId, which keeps a generated id in
 * the app's preferences when the system gives none.
 */
package com.solvavo.js.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebSettings;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

import java.util.UUID;

/**
 * Namespace is kony.os. Index 0 gives the device's details, 1 the device's browser user agent.
 */
public final class OSLib implements Library {
    private static String[] supportedMethods = {"deviceInfo", "userAgent"};

    public OSLib() {
    }

    public final Object[] execute(int index, Object[] args) {
        // The application context serves both the settings lookup and the user agent.
        Context context = KonyMain.getAppContext();
        switch (index) {
            case 0: { // deviceInfo
                LuaTable info = new LuaTable();
                info.setTable("name", "android");
                info.setTable("deviceid", deviceId(context));
                info.setTable("model", Build.MODEL);
                // Both version fields carry the same release string.
                info.setTable("version", Build.VERSION.RELEASE);
                info.setTable("osversion", Build.VERSION.RELEASE);
                return new Object[]{info};
            }
            case 1: // userAgent
                return new Object[]{WebSettings.getDefaultUserAgent(context)};
            default:
                break;
        }
        return null;
    }

    /**
     * The device's Android id; a device that has none gets an id made once for this app.
     */
    private static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Only a null ANDROID_ID falls back. The generated UUID is stored on first use, so later
        // calls and later runs get the same id until the app's data is cleared.
        if (id == null) {
            SharedPreferences store = context.getSharedPreferences("kony.os", Context.MODE_PRIVATE);
            id = store.getString("deviceid", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                store.edit().putString("deviceid", id).apply();
            }
        }
        return id;
    }

    public final String getNameSpace() {
        return "kony.os";
    }

    public final String[] getMethods() {
        return supportedMethods;
    }
}
