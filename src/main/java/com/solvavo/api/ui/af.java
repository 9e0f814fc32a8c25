package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scroller of a scrolling container: it scrolls the container's content in its scroll view.
 */
public class af {
    private final a scrollView;

    public af(a scrollView) {
        this.scrollView = scrollView;
    }

    public a getScrollView() {
        return scrollView;
    }

    /**
     * The scroll view. It takes over a touch (to scroll) only while tn is set: a touch sets it,
     * and a list inside that scrolls clears it, so that the list keeps the touch.
     */
    public static class a extends ScrollView {
        public boolean tn;

        public a(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                tn = true;
            }
            return tn && super.onInterceptTouchEvent(event);
        }
    }
}
