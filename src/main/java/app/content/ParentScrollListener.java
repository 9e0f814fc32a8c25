package app.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;

/**
 * Notified on a recyclerview scroll start
 */
final class ParentScrollListener extends RecyclerView.OnScrollListener {

    private View scrollParent;
    /**
     * Scroll view of the nearest scrolling ContainerView ancestor, found when a drag starts. It is
     * not cleared when a later drag finds none.
     */
    private com.solvavo.api.ui.ContainerScroller.TouchScrollView activeScrollable = null;

    ParentScrollListener(SegmentRecyclerView owner) {

    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // find the nearest parent container that has a scroller
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                // The ancestor search runs only when ScrollingContainers.count is positive.
                if (com.solvavo.api.ui.ScrollingContainers.count > 0) {
                    scrollParent = (View) recyclerView.getParent();
                    // Walks up the parents. It stops at the first ContainerView with a scroller,
                    // at a ScreenRootLayout instance, or when the parent is not a View.
                    while (scrollParent != null) {
                        // look for parent scroll
                        if (scrollParent instanceof ContainerView
                                && ((ContainerView) (scrollParent)).scroller != null) {
                            activeScrollable = ((ContainerView) (scrollParent)).scroller
                                    .getScrollView();
                            return;
                        } else if (scrollParent.getParent() instanceof View
                                && !(scrollParent instanceof com.solvavo.api.ui.ScreenRootLayout)) {
                            scrollParent = (View) scrollParent.getParent();
                        } else
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Every scroll step clears interceptTouches on the found scroll view and redraws it.
        if (activeScrollable != null) {
            activeScrollable.interceptTouches = false;
            activeScrollable.invalidate();
        }
    }

}
