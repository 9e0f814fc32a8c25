/*
 * RecyclerView for a sectioned list that wires three scroll listeners at construction and holds
 * the flags they share. A touch-down sets scrollStartPending, so the scroll that follows can be
 * reported as a start. The first visible row is pushed to the owner.
 */
package app.content;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

/**
 * The list view of a sectioned list. Its scroll listeners report scroll events (a touch arms the
 * start event), the first visible row, and keep a scrolling parent in step.
 */
public class SegmentRecyclerView extends RecyclerView {
    /** Gets LuaRecyclerSegUI.SCROLL_EVENT_START, SCROLL_EVENT_MOVE and SCROLL_EVENT_END. */
    interface ScrollEventListener {
        void onScrollEvent(int event);
    }

    /** The list's header rows, before the sections. */
    int headerRowCount;
    ScrollEventListener scrollEventListener;
    boolean scrolling;
    boolean scrollStartPending;
    final LuaRecyclerSegUI owner;

    SegmentRecyclerView(Context context, LuaRecyclerSegUI owner) {
        super(context);
        this.owner = owner;
        addOnScrollListener(new ScrollStateListener(this));
        addOnScrollListener(new ScrollPositionTracker(this));
        addOnScrollListener(new ParentScrollListener(this));
    }

    void setScrollStartPending(boolean pending) {
        scrollStartPending = pending;
    }

    /** The row counts header rows out. */
    void onFirstVisibleRowChanged(int row) {
        owner.firstVisibleRow = row;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first finger's down arms the start event; the touch is still dispatched as
        // usual.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setScrollStartPending(true);
        }
        return super.dispatchTouchEvent(event);
    }
}
