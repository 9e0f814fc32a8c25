/*
 * Checked exception for binary operations that keeps an int error code beside the message and an
 * optional cause.
 */
package com.wellato.binarydatamanager.exception;

/**
 * A failed binary operation and its error code (5001-14047, see BinaryErrorConstants). The
 * callers also name the binary record or part that it concerns (id, may be null), which the
 * message does not repeat.
 */
public class BinaryDataException extends Exception {

    private final int errorCode;

    public BinaryDataException(int errorCode, String message, Throwable cause, String id) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * Delegates with a null cause.
     */
    public BinaryDataException(int errorCode, String message, String id) {
        this(errorCode, message, null, id);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
