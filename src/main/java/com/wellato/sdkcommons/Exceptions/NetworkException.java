/*
 * A checked exception for network failures, with a code and a domain beside the message and cause,
 * all set once by the single constructor.
 */
package com.wellato.sdkcommons.Exceptions;

/**
 * An error of the network layer: its code (2030-2036), domain and message, and the cause.
 */
public class NetworkException extends Exception {

    private final int errorCode;
    private final String domain;

    public NetworkException(int errorCode, String domain, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.domain = domain;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDomain() {
        return domain;
    }
}
