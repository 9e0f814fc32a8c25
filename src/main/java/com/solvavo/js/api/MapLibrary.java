/*
 * Routes map utility calls by index to static MapUtils methods, passing the argument array through
 * unchanged. searchRoutes returns nothing to the script, the other three wrap their single result
 * in a one-element array, and an unknown index returns null.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.Library;

import runtime.MapUtils;

public final class MapLibrary implements Library {

    private static String[] methodNames = new String[]{"searchRoutes", "containsLocation", "decode", "distanceBetween"};

    @Override
    public final Object[] execute(int methodIndex, Object[] parameters) {
        switch (methodIndex) {
            case 0:
                MapUtils.searchRoutes(parameters);
                return null;
            case 1:
                // Wrapped so the script receives exactly one return value.
                return new Object[]{MapUtils.containsLocation(parameters)};
            case 2:
                return new Object[]{MapUtils.decode(parameters)};
            case 3:
                return new Object[]{MapUtils.distanceBetween(parameters)};
            default:
                return null;
        }
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.map";
    }
}
