/*
 * A runtime exception that carries a numeric code and an error name, which the VM turns into a
 * script Error with those fields.
 */
package com.solvavo.vm;

/**
 * An error raised to the script: the script sees an Error with this message, code and name.
 */
public class LuaError extends RuntimeException {
    private final int errorCode;
    private final String name;

    /**
     * The argument order differs from the other constructor, and this one always names the error
     * "Error".
     */
    public LuaError(String message, int errorCode) {
        this(errorCode, "Error", message);
    }

    public LuaError(int errorCode, String name, String message) {
        super(message);
        this.errorCode = errorCode;
        this.name = name;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public String getName() {
        return name;
    }
}
