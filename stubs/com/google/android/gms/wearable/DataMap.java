package com.google.android.gms.wearable;

import android.os.Bundle;

/**
 * Stand-in for Play services' data map: named values, held in a Bundle.
 */
public final class DataMap {
    /**
     * Readable only through toBundle, unlike Play services' DataMap, which has getters.
     */
    private final Bundle values = new Bundle();

    public DataMap() {
    }

    public void putString(String key, String value) {
        values.putString(key, value);
    }

    public void putDouble(String key, double value) {
        values.putDouble(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.putBoolean(key, value);
    }

    public void putAsset(String key, Asset value) {
        values.putSerializable(key, value);
    }

    public Bundle toBundle() {
        return new Bundle(values);
    }
}
