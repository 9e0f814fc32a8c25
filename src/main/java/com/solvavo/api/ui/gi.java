package com.solvavo.api.ui;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.solvavo.android.KonyMain;

/**
 * A skin: the look of a widget's background, here one colour.
 */
public class gi {
    private final int color;

    public gi(int color) {
        this.color = color;
    }

    /** dp in pixels on this device. */
    public static int ca(int dp) {
        return Math.round(dp * KonyMain.getAppContext().getResources().getDisplayMetrics().density);
    }

    /** The background; half transparent when enabled is false. */
    public Drawable aR(boolean enabled) {
        Drawable background = new ColorDrawable(color);
        background.setAlpha(enabled ? 255 : 128);
        return background;
    }

    /** The background of an enabled widget. */
    public Drawable ka() {
        return aR(true);
    }
}
