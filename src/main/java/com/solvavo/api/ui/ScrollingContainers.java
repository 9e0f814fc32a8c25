/*
 * Holds a single static counter shared by every list in the process; the private constructor means
 * no instances are made.
 */
package com.solvavo.api.ui;

/**
 * The number of scrolling containers that hold a list; while it is 0, a list that starts to
 * scroll does not look for one among its parents (ParentScrollListener).
 */
public final class ScrollingContainers {
    public static int count;

    private ScrollingContainers() {
    }
}
