/*
 * Exposes reading and replacing of the uncaught-exception handler, which KonyMain stores, under
 * the kony.lang namespace. The execute index follows supportedMethods order: 0 sets the handler
 * and 1 gets it.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public final class ExceptionHandlerLib implements Library {
    private static String[] supportedMethods = {"setUncaughtExceptionHandler", "getUncaughtExceptionHandler"};

    public ExceptionHandlerLib() {
    }

    public final Object[] execute(int index, Object[] args) {
        switch (index) {
            case 0: {
                if (args == null) break;
                if (args.length > 0) {
                    // A null or nil first argument clears the handler. A non-Function value
                    // reaches the break and leaves the current handler unchanged. Null or empty
                    // args do nothing.
                    if (args[0] != null && args[0] != LuaNil.nil) {
                        if (args[0] instanceof Function) {
                            KonyMain.setUncaughtExceptionHandler((Function) args[0]);
                        }
                        break;
                    }
                    KonyMain.setUncaughtExceptionHandler(null);
                }
                break;
            }
            case 1: {
                // Returns null rather than an empty array when no handler is set.
                Function function = KonyMain.getUncaughtExceptionHandler();
                if (function != null) {
                    return new Object[]{function};
                }
                break;
            }
            default: {
                break;
            }
        }
        return null;
    }

    public final String getNameSpace() {
        return "kony.lang";
    }

    public final String[] getMethods() {
        return supportedMethods;
    }
}
