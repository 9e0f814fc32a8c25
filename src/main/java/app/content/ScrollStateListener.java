/*
 * Turns RecyclerView scroll callbacks into start, move and end events for the owner's
 * scrollEventListener. The owner's scrolling and scrollStartPending flags mark whether a scroll is
 * in progress. Nothing is sent while no listener is set.
 */
package app.content;

import android.support.v7.widget.RecyclerView;

final class ScrollStateListener extends RecyclerView.OnScrollListener {

    private SegmentRecyclerView owner;

    ScrollStateListener(SegmentRecyclerView owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (owner.scrollEventListener == null)
            return;
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                // End is sent only after a move was reported, so going idle without any vertical
                // movement sends nothing.
                if (!owner.scrolling)
                    return;

                owner.scrolling = false;
                owner.scrollEventListener.onScrollEvent(LuaRecyclerSegUI.SCROLL_EVENT_END);
                break;
        }

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (owner.scrollEventListener == null)
            return;
        // Start is sent once for each pending request, and only when scrolling begins, before the
        // move event of that same step. Steps with dy 0, such as horizontal-only ones, send no
        // events.
        if (dy != 0 && owner.scrollStartPending && !owner.scrolling) {
            owner.setScrollStartPending(false);
            owner.scrollEventListener.onScrollEvent(LuaRecyclerSegUI.SCROLL_EVENT_START);
        }

        if (dy != 0) {
            owner.scrolling = true;
            owner.scrollEventListener.onScrollEvent(LuaRecyclerSegUI.SCROLL_EVENT_MOVE);
        }
    }
}
