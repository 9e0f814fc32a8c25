package com.google.android.gms.wearable;

/**
 * Stand-in for Play services' data event: a data item that was put (the stand-in deletes none).
 */
public final class DataEvent {
    public static final int TYPE_CHANGED = 1;
    private final DataItem item;

    DataEvent(DataItem item) {
        this.item = item;
    }

    public int getType() {
        return TYPE_CHANGED;
    }

    public DataItem getDataItem() {
        return item;
    }
}
