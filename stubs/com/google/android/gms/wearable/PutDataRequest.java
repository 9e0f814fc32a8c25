package com.google.android.gms.wearable;

/**
 * Stand-in for Play services' data item put: its path and data.
 */
public final class PutDataRequest {
    final String path;
    final DataMap dataMap;

    PutDataRequest(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }
}
