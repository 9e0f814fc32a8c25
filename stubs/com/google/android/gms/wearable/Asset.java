package com.google.android.gms.wearable;

import java.io.Serializable;

/**
 * Stand-in for Play services' asset (a binary blob of a data item); the data layer stand-in is in
 * this process, so the asset holds its bytes.
 */
public final class Asset implements Serializable {
    final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data);
    }
}
