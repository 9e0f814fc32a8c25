package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' pending call result. The stand-in's data layer is in this process
 * and answers each call at once, so the result is there when the call returns.
 */
public final class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }
}
