package com.solvavo.api.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root of a screen's widgets: a list's search for a scrolling parent stops there.
 */
public class bz extends FrameLayout {
    public bz(Context context) {
        super(context);
    }
}
