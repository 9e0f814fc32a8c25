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
        // Below API 18, every call returns -4 before its arguments are looked at.
        if (Build.VERSION.SDK_INT < 18) {
            return new Object[]{-4};
        }
        // With no arguments, -50 is returned for any index, including unknown ones.
        if (args.length <= 0) {
            return new Object[]{-50};
        }
        switch (index) {
            case 0: {
                // Stays -50 unless the table holds both a String securedata and a String
                // identifier.
                int n2 = -50;
                if (args[0] instanceof LuaTable) {
                    LuaTable luaTable = (LuaTable) args[0];
                    Object object = luaTable.getTable("securedata");
                    if (object instanceof String) {
                        Object identifier = luaTable.getTable("identifier");
                        if (identifier instanceof String) {
                            n2 = KonyKeyChainManager.putSecureEntry((String) identifier, (String) object);
                        }
                    }
                }
                args = new Object[]{n2};
                break;
            }
            case 1: {
                // Holds -50 only when the identifier is missing or not a String. Otherwise it
                // holds whatever the manager returns.
                Object luaTable = -50;
                if (args[0] instanceof LuaTable) {
                    Object object = ((LuaTable) args[0]).getTable("identifier");
                    if (object instanceof String) {
                        luaTable = KonyKeyChainManager.getSecureEntry((String) object);
                    }
                }
                args = new Object[]{luaTable};
                break;
            }
            case 2: {
                int n3 = -50;
                Object object = args[0] instanceof LuaTable ? ((LuaTable) args[0]).getTable("identifier") : null;
                int n4 = n3;
                if (object instanceof String) {
                    n4 = KonyKeyChainManager.removeSecureEntry((String) object);
                }
                args = new Object[]{n4};
                break;
            }
            default: {
                // An unknown index reaches this point only after the API and argument checks
                // above.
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
