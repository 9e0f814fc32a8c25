/*
 * Keeps script values in a private SharedPreferences file, one string per key. save wraps the
 * value in a one-element JSON array, which lets a bare string, number or nil be written as JSON,
 * and read parses it back and takes element 0. Both conversions go through NetworkLib.toJson and
 * fromJson.
 */
package com.solvavo.js.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Namespace is kony.ds. Index 0 saves a value under a key, 1 reads it back (null when there is
 * none), 2 removes it. Values are kept as JSON in the app's private preferences, so they outlive
 * the app's process.
 */
public final class DataStoreLib implements Library {
    private static String[] supportedMethods = {"save", "read", "remove"};

    public DataStoreLib() {
    }

    public final Object[] execute(int index, Object[] args) {
        // Fetched on every call. Writes use apply, so they are queued to disk without waiting.
        SharedPreferences store = KonyMain.getAppContext().getSharedPreferences("kony.ds", Context.MODE_PRIVATE);
        try {
            switch (index) {
                case 0: // save(value, key)
                    // The arguments are the value, then the key. The key passes through
                    // String.valueOf, so the number 1 arrives as the key 1.0.
                    store.edit().putString(String.valueOf(args[1]),
                            new JSONArray().put(NetworkLib.toJson(args[0])).toString()).apply();
                    break;
                case 1: { // read(key)
                    String text = store.getString(String.valueOf(args[0]), null);
                    return text == null ? null : new Object[]{NetworkLib.fromJson(new JSONArray(text).get(0))};
                }
                case 2: // remove(key)
                    store.edit().remove(String.valueOf(args[0])).apply();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            // Any JSON failure, on save or on read, becomes script error 101 naming the failing
            // method.
            throw new LuaError(101, "Error", "Invalid types of parameters passed to kony.ds." + supportedMethods[index] + "()");
        }
        return null;
    }

    public final String getNameSpace() {
        return "kony.ds";
    }

    public final String[] getMethods() {
        return supportedMethods;
    }
}
