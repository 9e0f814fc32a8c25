package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' API handle (Wearable.API): names the API that a client is built
 * for; the stand-in's clients reach the wearable data layer alone.
 */
public final class Api {
    public Api() {
    }
}
