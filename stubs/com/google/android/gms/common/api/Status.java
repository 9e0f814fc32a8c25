package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' call status: code 0 is success, any other code a failure.
 */
public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        // A negative code counts as failure in this stub, unlike Play services, which treats any
        // code at or below 0 as success.
        return statusCode == 0;
    }
}
