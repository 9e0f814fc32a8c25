/*
 * A checked exception that carries an integer code and a domain string besides its message and
 * cause; both are fixed at construction and only read afterwards.
 */
package com.wellato.sdkcommons.Exceptions;

/**
 * A database or query builder failure: its code (2000-2008 for the database, 2900 and 2902 for the
 * builders) and its domain ("SDKCommonsDomain").
 */
public class KNYDatabaseException extends Exception {

    private final int errorCode;
    private final String domain;

    public KNYDatabaseException(int errorCode, String domain, String message) {
        // This form leaves the cause null.
        this(errorCode, domain, message, null);
    }

    public KNYDatabaseException(int errorCode, String domain, String message, Throwable cause) {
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
