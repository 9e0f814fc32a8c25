/*
 * Adds nothing to ScrollView; its own type is what sets it apart from other scroll views.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The vertical scroll view around a scrollable container's content.
 */
public class ScrollContainer extends ScrollView {
    public ScrollContainer(Context context) {
        super(context);
    }
}
