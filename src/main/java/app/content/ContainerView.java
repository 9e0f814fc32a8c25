/*
 * Holds a row's widgets, lets the list's drag handling watch every touch that passes through it,
 * and can cap its height when it shows a section header.
 */
package app.content;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The view of a row's template container (com.solvavo.api.ui.RowTemplateContainer), holding the row's widgets. The
 * touches that they take go on to the list's drag handling too. In header mode (a section header)
 * it is no higher than its container's height. A scrolling container has a scroller.
 */
public class ContainerView extends FrameLayout {
    com.solvavo.api.ui.ContainerScroller scroller;
    DragTouchListener dragListener;
    private boolean headerMode;
    private int containerHeight;

    public ContainerView(Context context) {
        super(context);
    }

    void setHeaderMode(boolean headerMode) {
        this.headerMode = headerMode;
    }

    void setContainerHeight(int height) {
        containerHeight = height;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // onInterceptTouchEvent sees each touch on its way to the children, so the listener gets
        // even the touches that a child widget consumes. Returning super's result means the
        // container never takes a touch away from them.
        if (dragListener != null) {
            dragListener.onDragTouch(event);
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height of 0 means no cap; otherwise the header is measured at most containerHeight
        // high, whatever height the parent offered.
        if (headerMode && containerHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
