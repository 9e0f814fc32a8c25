/*
 * Turns one colour into a fresh background drawable on each call, and converts dp to pixels by the
 * screen density.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.solvavo.android.KonyMain;

/**
 * A skin: the look of a widget's background, here one colour.
 */
public class Skin {
    private final int color;

    public Skin(int color) {
        this.color = color;
    }

    /** dp in pixels on this device. */
    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 1.5, 5 dp is 7.5 and gives 8.
        return Math.round(dp * KonyMain.getAppContext().getResources().getDisplayMetrics().density);
    }

    /** The background; half transparent when enabled is false. */
    public Drawable getBackground(boolean enabled) {
        // A new drawable on each call, so the alpha set below never changes a background handed
        // out earlier.
        Drawable background = new ColorDrawable(color);
        background.setAlpha(enabled ? 255 : 128);
        return background;
    }

    /** The background of an enabled widget. */
    public Drawable getBackground() {
        return getBackground(true);
    }
}
