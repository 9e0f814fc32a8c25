/*
 * Holds static helpers for the widgets' layouts; applyPadding copies a four-value array onto a
 * container's padding.
 */
package com.solvavo.api.ui;

import android.widget.LinearLayout;

/**
 * Layout helpers of the widgets.
 */
public final class LayoutUtils {
    private LayoutUtils() {
    }

    /** Pads the container by the values (left, top, right, bottom, in pixels). */
    public static void applyPadding(int[] leftTopRightBottom, LinearLayout container, LinearLayout.LayoutParams params) {
        // The array needs at least four values, in the order left, top, right, bottom. A shorter
        // array throws ArrayIndexOutOfBoundsException.
        container.setPadding(leftTopRightBottom[0], leftTopRightBottom[1], leftTopRightBottom[2], leftTopRightBottom[3]);
    }
}
