package com.google.android.gms.wearable;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Stand-in for Play services' buffer of data events; the stand-in's buffer holds nothing to
 * release on close.
 */
public final class DataEventBuffer implements Iterable<DataEvent> {
    private final DataEvent[] events;

    DataEventBuffer(DataEvent... events) {
        this.events = events;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return Arrays.asList(events).iterator();
    }

    public void close() {
    }
}
