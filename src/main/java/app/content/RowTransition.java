/*
 * Base for row animations tied to one view holder. Subclasses implement start, which takes a
 * QueuedItemAnimator listener to report to, and cancel. The nested Move, Remove and Add bases only
 * fix the kind of transition.
 */
package app.content;

import android.support.v7.widget.RecyclerView;

/**
 * Row level transition
 */
abstract class RowTransition {

    SegmentAdapter.RowViewHolder holder;

    /**
     * A free slot for extra state. It stays null until a subclass or caller sets it.
     */
    Object tag = null;

    public RowTransition(RecyclerView.ViewHolder holder) {
        // The cast throws ClassCastException for any holder that is not a
        // SegmentAdapter.RowViewHolder, so only that adapter's holders may be passed.
        this.holder = (SegmentAdapter.RowViewHolder) holder;
    }

    abstract void start(QueuedItemAnimator.ItemAnimatorListener listener);

    abstract void cancel();

    /**
     * Move, Remove and Add only mark the kind of transition. Concrete subclasses supply start and
     * cancel.
     */
    public static abstract class MoveTransition extends RowTransition {

        public MoveTransition(RecyclerView.ViewHolder holder) {
            super(holder);
        }
    }

    public static abstract class RemoveTransition extends RowTransition {

        public RemoveTransition(RecyclerView.ViewHolder holder) {
            super(holder);
        }
    }

    public static abstract class AddTransition extends RowTransition {

        public AddTransition(RecyclerView.ViewHolder holder) {
            super(holder);
        }
    }
}
