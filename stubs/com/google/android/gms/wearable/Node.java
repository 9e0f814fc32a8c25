package com.google.android.gms.wearable;

/**
 * Stand-in for Play services' node: a device of the data layer stand-in (PairedWatch).
 */
public final class Node {
    private final String id;
    private final String displayName;

    Node(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isNearby() {
        // Always true in this stub; in Play services it tells whether the node counts as nearby.
        return true;
    }
}
