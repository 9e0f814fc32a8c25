/*
 * Passes save, retrieve and remove calls to KonyKeyChainManager under the keychain namespace. Each
 * call reads the identifier key, and save also reads the securedata key, from a table argument.
 * Every call first checks the platform level and the argument count. Known indices then return a
 * one-element array holding a status code or the retrieved entry.
 */
package com.solvavo.js.api;

import android.os.Build;

import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaTable;

/**
 * The method index follows supportedMethods order: 0 save, 1 retrieve, 2 remove. Results are
 * one-element arrays.
 */
public final class KeychainLib implements Library {
    private static String[] supportedMethods = {"save", "retrieve", "remove"};

    public KeychainLib() {
    }

    public final Object[] execute(int index, Object[] args) {
        // This check comes before the switch, so below API level 18 every index, including unknown
        // ones, returns -4.
        if (Build.VERSION.SDK_INT < 18) {
            return new Object[]{-4};
        }
        // Empty args give -50 for every index, even unknown ones.
        if (args.length <= 0) {
            return new Object[]{-50};
        }
        switch (index) {
            case 0: {
                // Stays -50 unless args[0] is a table whose securedata and identifier are both
                // strings.
                int status = -50;
                if (args[0] instanceof LuaTable) {
                    LuaTable luaTable = (LuaTable) args[0];
                    Object secureData = luaTable.getTable("securedata");
                    if (secureData instanceof String) {
                        Object identifier = luaTable.getTable("identifier");
                        if (identifier instanceof String) {
                            status = KonyKeyChainManager.putSecureEntry((String) identifier, (String) secureData);
                        }
                    }
                }
                // Reassigns the local args reference to hold the result, so the caller's array is
                // left as it was.
                args = new Object[]{status};
                break;
            }
            case 1: {
                // Gives -50 for a bad argument and otherwise whatever the manager returns. The
                // same slot can therefore hold a status number or an entry.
                Object entry = -50;
                if (args[0] instanceof LuaTable) {
                    Object identifier = ((LuaTable) args[0]).getTable("identifier");
                    if (identifier instanceof String) {
                        entry = KonyKeyChainManager.getSecureEntry((String) identifier);
                    }
                }
                args = new Object[]{entry};
                break;
            }
            case 2: {
                Object identifier = args[0] instanceof LuaTable ? ((LuaTable) args[0]).getTable("identifier") : null;
                int status = -50;
                if (identifier instanceof String) {
                    status = KonyKeyChainManager.removeSecureEntry((String) identifier);
                }
                args = new Object[]{status};
                break;
            }
            default: {
                // Unknown indices return null, but only after the level and argument checks have
                // passed.
                args = null;
                break;
            }
        }
        return args;
    }

    public final String getNameSpace() {
        return "keychain";
    }

    public final String[] getMethods() {
        return supportedMethods;
    }
}
