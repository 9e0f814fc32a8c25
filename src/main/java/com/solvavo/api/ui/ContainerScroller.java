/*
 * Wraps a ScrollView subclass that decides, per touch, whether the scroll view may steal a gesture
 * from its children. The flag is public: a new touch sets it, and a scrolling child inside can
 * clear it mid-gesture to keep the touch for itself.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * The scroller of a scrolling container: it scrolls the container's content in its scroll view.
 */
public class ContainerScroller {
    private final TouchScrollView scrollView;

    public ContainerScroller(TouchScrollView scrollView) {
        this.scrollView = scrollView;
    }

    public TouchScrollView getScrollView() {
        return scrollView;
    }

    /**
     * The scroll view. It takes over a touch (to scroll) only while interceptTouches is set: a
     * touch sets it, and a list inside that scrolls clears it, so that the list keeps the touch.
     */
    public static class TouchScrollView extends ScrollView {
        /**
         * Written by nested scrolling children as well as by this view, so it is public.
         */
        public boolean interceptTouches;

        public TouchScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // Each new gesture starts with interception allowed again, whatever the last one left
            // behind.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                interceptTouches = true;
            }
            // When the flag is clear, ScrollView's own check is skipped entirely, so the events go
            // on to the child.
            return interceptTouches && super.onInterceptTouchEvent(event);
        }
    }
}
