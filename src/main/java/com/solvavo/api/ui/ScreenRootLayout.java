/*
 * Adds nothing to FrameLayout; the screen root is recognised by this type alone.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The root of a screen's widgets: a list's search for a scrolling parent stops there.
 */
public class ScreenRootLayout extends FrameLayout {
    public ScreenRootLayout(Context context) {
        super(context);
    }
}
