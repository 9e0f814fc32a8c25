package app.content;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Allows dragging rows up and down only. Swipe flags are always 0, so ItemTouchHelper never calls
 * onSwiped.
 */
public final class ReorderTouchCallback extends ItemTouchHelper.Callback {

    private RowReorderListener swipeListener = null;
    private int selectedPosition = -1;

    public ReorderTouchCallback(RowReorderListener listener) {
        this.swipeListener = listener;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int lvSwipeFlags = 0;
        int swipeFlags = 0;
        boolean lvEnableSwipe;
        if (swipeListener != null ) {
            // getAdapterPosition can be NO_POSITION (-1) while the adapter updates; isReorderable
            // receives it unchanged.
            selectedPosition = viewHolder.getAdapterPosition();
            lvEnableSwipe = swipeListener.isReorderable(selectedPosition);
            if (lvEnableSwipe) {
                lvSwipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // Called on every flag query with 0 as the first argument and -1 as the target;
                // onMove passes 1.
                swipeListener.onReorder(swipeFlags, selectedPosition, -1  /* position not yet known */ );
                swipeListener.onRowMoved(swipeFlags, selectedPosition, -1  /* position not yet known */ );
            }
        }
        return makeMovementFlags(lvSwipeFlags, swipeFlags);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if(swipeListener != null) {
            // onReorder gets the position saved at the last flag query, while onRowMoved gets the
            // row's current position. Returning true tells ItemTouchHelper the move was applied.
            swipeListener.onReorder(1, selectedPosition, target.getAdapterPosition());
            swipeListener.onRowMoved(1, viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {}
}
