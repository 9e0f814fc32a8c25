package com.wellato.binarydatamanager.exception;

/**
 * A failed binary operation: its error code (5001-14047, see BinaryErrorConstants) and the id of
 * the binary record or part that it concerns, which may be null.
 */
public class BinaryDataException extends Exception {

    private final int errorCode;
    private final String id;

    public BinaryDataException(int errorCode, String message, Throwable cause, String id) {
        super(message, cause);
        this.errorCode = errorCode;
        this.id = id;
    }

    public BinaryDataException(int errorCode, String message, String id) {
        this(errorCode, message, null, id);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getId() {
        return id;
    }
}
