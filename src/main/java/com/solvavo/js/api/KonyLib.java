/*
 * A one-method script library: execute handles only index 0 and always returns null, so the script
 * call gives no value.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;

/**
 * Namespace is kony. Index 0, print, writes its argument to the app's log.
 */
public final class KonyLib implements Library {
    private static String[] supportedMethods = {"print"};

    public KonyLib() {
    }

    public final Object[] execute(int index, Object[] args) {
        if (index == 0) {
            // With no argument an empty message is logged. Any argument becomes text through
            // String.valueOf.
            KonyApplication.getLogger().log(0, "KonyJS", args.length > 0 ? String.valueOf(args[0]) : "");
        }
        return null;
    }

    public final String getNameSpace() {
        return "kony";
    }

    public final String[] getMethods() {
        return supportedMethods;
    }
}
