package com.wellato.binarydatamanager.exception;

/**
 * A failure of the binary data manager: its code, message and cause, and the id of the download
 * or blob it concerns.
 */
public class BinaryDataException extends Exception {
    private final int errorCode;

    public BinaryDataException(int errorCode, String message, Throwable cause, String id) {
        super(id == null ? message : message + " (" + id + ")", cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
