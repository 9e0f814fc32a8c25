/*
 * Reports the first visible row to the owning view on every scroll step. The list's header rows
 * are subtracted, so the index counts from the first row after them.
 */
package app.content;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Keeps track of current top visible row
 */
final class ScrollPositionTracker extends RecyclerView.OnScrollListener {

    private SegmentRecyclerView owner;

    ScrollPositionTracker(SegmentRecyclerView owner) {
        this.owner = owner;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The cast assumes a LinearLayoutManager. Example: first visible item 5 with
        // headerRowCount 2 reports 3. When nothing is shown, findFirstVisibleItemPosition returns
        // -1, and the reported value goes below that.
        int absolutePosition = ((LinearLayoutManager) owner.getLayoutManager())
                .findFirstVisibleItemPosition();
        owner.onFirstVisibleRowChanged(absolutePosition - owner.headerRowCount);
    }

}
