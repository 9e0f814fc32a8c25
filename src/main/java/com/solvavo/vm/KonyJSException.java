/*
 * The VM reports script failures as this LuaError type; its code is the script error's own, or
 * SCRIPT_ERROR.
 */
package com.solvavo.vm;

/**
 * An error of the script itself (thrown by the script, or a syntax error), as it leaves the VM.
 */
public class KonyJSException extends LuaError {
    /** The code of an error that the script raised without one of its own. */
    public static final int SCRIPT_ERROR = 1000;

    public KonyJSException(String message, int errorCode) {
        super(message, errorCode);
    }
}
