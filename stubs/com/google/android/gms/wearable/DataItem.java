package com.google.android.gms.wearable;

import android.net.Uri;

/**
 * Stand-in for Play services' data item: its URI (wear://node/path) and its data map.
 */
public final class DataItem {
    private final Uri uri;
    final DataMap dataMap;

    DataItem(Uri uri, DataMap dataMap) {
        this.uri = uri;
        this.dataMap = dataMap;
    }

    public Uri getUri() {
        return uri;
    }
}
