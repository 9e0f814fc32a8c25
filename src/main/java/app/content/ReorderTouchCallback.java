/*
 * Enables vertical drag reordering for the rows the RowReorderListener allows, and reports each
 * drag start and drag step to that listener; swiping is never enabled.
 */
package app.content;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class ReorderTouchCallback extends ItemTouchHelper.Callback {

    private RowReorderListener reorderListener = null;
    /**
     * Adapter position last captured by getMovementFlags; onMove passes it to onReorder as the
     * source.
     */
    private int selectedPosition = -1;

    public ReorderTouchCallback(RowReorderListener listener) {
        this.reorderListener = listener;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        int swipeFlags = 0;
        boolean reorderable;
        if (reorderListener != null ) {
            selectedPosition = viewHolder.getAdapterPosition();
            reorderable = reorderListener.isReorderable(selectedPosition);
            if (reorderable) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // Both callbacks receive 0 as the first argument and -1 as the target, and this
                // happens on every flags query for a reorderable row.
                reorderListener.onReorder(swipeFlags, selectedPosition, -1  /* position not yet known */ );
                reorderListener.onRowMoved(swipeFlags, selectedPosition, -1  /* position not yet known */ );
            }
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if(reorderListener != null) {
            // A first argument of 1 marks a drag step. onReorder gets the captured start position,
            // while onRowMoved gets the holder's current position; returning true tells
            // ItemTouchHelper the move was applied.
            reorderListener.onReorder(1, selectedPosition, target.getAdapterPosition());
            reorderListener.onRowMoved(1, viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {}
}
