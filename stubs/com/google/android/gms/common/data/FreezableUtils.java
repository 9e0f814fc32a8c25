package com.google.android.gms.common.data;

import java.util.ArrayList;

/**
 * Stand-in for Play services' buffer helper: copies a buffer's items into a list that stays
 * readable once the buffer is closed (the stand-in's items never change, so they are the copies).
 */
public final class FreezableUtils {
    private FreezableUtils() {
    }

    public static <T> ArrayList<T> freezeIterable(Iterable<T> items) {
        ArrayList<T> list = new ArrayList<>();
        for (T item : items) {
            // The item itself is added in this stub, where Play services adds item.freeze().
            list.add(item);
        }
        return list;
    }
}
