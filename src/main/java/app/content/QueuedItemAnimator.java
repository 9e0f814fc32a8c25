/*
 * Queues a RowTransition each time RecyclerView asks for an item add, remove or move animation,
 * then posts the whole batch with starter runnables that stagger their start times. Every queued
 * transition moves from pendingAnimations to activeAnimations when run, and leaves
 * activeAnimations when its listener sees the animator end or when it is ended early. The
 * all-finished callback goes out only through dispatchFinishedWhenDone, once activeAnimations is
 * empty. The pending remove and move counts feed the delay calculation in runPendingAnimations and
 * the bookkeeping when a queued transition is cancelled. Subclasses supply the concrete
 * transitions and view preparation through the abstract factory and hook methods.
 */
package app.content;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Collects add, remove and move requests from RecyclerView and starts them together in
 * runPendingAnimations: removes first, then moves, then adds. The factories decide the kinds: a
 * RemoveTransition, a MoveTransition or an AddTransition.
 */
public abstract class QueuedItemAnimator extends SimpleItemAnimator {

    /**
     * Copy-on-write lists let endAnimation remove entries while its own loop iterates over them,
     * without a ConcurrentModificationException.
     */
    private List<RowTransition> pendingAnimations = new CopyOnWriteArrayList<>();
    private List<RowTransition> activeAnimations = new CopyOnWriteArrayList<>();
    /**
     * Counts of queued moves and removes since the last runPendingAnimations; adds are not
     * counted.
     */
    private int pendingMoveCount;
    private int pendingRemoveCount;

    /**
     * May return null; animateMove then reports the move finished at once and queues nothing.
     */
    public abstract RowTransition.MoveTransition createMoveAnimation(@NonNull final RowAdapter.RowHolder viewHolder,
                                                                     int fromX, int fromY, int toX, int toY);

    public abstract RowTransition.RemoveTransition createRemoveAnimation(@NonNull final RowAdapter.RowHolder viewHolder);

    /**
     * Called on the holder just before createAddAnimation, once for each add that is accepted.
     */
    public abstract void prepareAdd(@NonNull final RowAdapter.RowHolder viewHolder);

    /**
     * Called from MoveListener before the move is reported finished; finishAnimation does not call
     * it when a move is ended early.
     */
    public abstract void clearMove(@NonNull final RowAdapter.RowHolder viewHolder);

    public abstract RowTransition.AddTransition createAddAnimation(@NonNull final RowAdapter.RowHolder viewHolder);

    /**
     * Cancels the transition and reports the matching finish to RecyclerView. Adds are never
     * counted, so only the remove and move counts are decremented, for a transition still pending
     * (runPendingAnimations has zeroed the counts of the active ones).
     */
    private void finishAnimation(final RowTransition info) {
        info.cancel();
        // Must be read before the caller drops the transition from pendingAnimations; otherwise a
        // cancelled queued remove or move would leave its count too high.
        final boolean pending = pendingAnimations.contains(info);
        if (info instanceof RowTransition.AddTransition) {
            dispatchAddFinished(info.holder);
        } else if (info instanceof RowTransition.RemoveTransition) {
            if (pending) {
                pendingRemoveCount --;
            }
            dispatchRemoveFinished(info.holder);
        } else if (info instanceof RowTransition.MoveTransition) {
            if (pending) {
                pendingMoveCount --;
            }
            dispatchMoveFinished(info.holder);
        }
    }

    @Override
    public boolean animateAdd(final RecyclerView.ViewHolder viewHolder) {
        final RowAdapter.RowHolder myViewHolder = (RowAdapter.RowHolder) viewHolder;

        // only if we need to swipe in and the animation should be enabled
        if (!((myViewHolder.addAnimationType == 0 && myViewHolder.addAnimation != null) || (myViewHolder.addAnimationType == 2 && myViewHolder.alternateAddAnimation != null))) {
            dispatchAddFinished(viewHolder);
            return false;
        }

        prepareAdd(myViewHolder);
        pendingAnimations.add(createAddAnimation(myViewHolder));
        return true;
    }

    @Override
    public boolean animateRemove(final RecyclerView.ViewHolder viewHolder) {
        final RowAdapter.RowHolder myViewHolder = (RowAdapter.RowHolder) viewHolder;
        // only if we need to swipe out and the animation should be enabled
        if (myViewHolder.removeAnimation == null) {
            dispatchRemoveFinished(viewHolder);
            return false;
        }

        // Counted so that moves and adds in the same batch wait for the remove duration.
        pendingRemoveCount++;
        pendingAnimations.add(createRemoveAnimation(myViewHolder));
        return true;
    }

    @Override
    public boolean animateMove(final RecyclerView.ViewHolder viewHolder, final int fromX, final int fromY, final int toX, final int toY) {
        final RowTransition.MoveTransition animation =
                createMoveAnimation((RowAdapter.RowHolder) viewHolder,
                        fromX, fromY, toX, toY);
        if (animation != null) {
            pendingMoveCount++;
            pendingAnimations.add(animation);
            return true;
        }
        dispatchMoveFinished(viewHolder);
        return false;
    }

    @Override
    public boolean animateChange(final RecyclerView.ViewHolder oldHolder,
                                 final RecyclerView.ViewHolder newHolder,
                                 final int fromLeft,
                                 final int fromTop,
                                 final int toLeft,
                                 final int toTop) {
        // A change is not animated, but RecyclerView waits for each holder's finish.
        dispatchChangeFinished(oldHolder, true);
        // When both arguments are the same holder, only one finish is dispatched for it.
        if (newHolder != oldHolder) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        // the trivial cases
        if (pendingAnimations.isEmpty()) {
            // nothing to do
            return;
        }

        // now we apply our animations
        for (final RowTransition rowTransition : pendingAnimations) {
            // Marked active before posting, so isRunning is already true while the starters wait
            // for their frame or delay.
            activeAnimations.add(rowTransition);
            {
                if (rowTransition instanceof RowTransition.RemoveTransition) {
                    ViewCompat.postOnAnimation(rowTransition.holder.itemView, new RemoveStarter(this, rowTransition));
                } else if (rowTransition instanceof RowTransition.AddTransition) {
                    // add animations start after all pending moves and removes
                    int delay = 0;
                    // For example, with a pending move and a pending remove and durations of 250
                    // and 120 ms, the add starts 370 ms later; with neither pending, it starts on
                    // the next animation frame.
                    if (pendingMoveCount > 0) {
                        delay += getMoveDuration();
                    }
                    if (pendingRemoveCount > 0) {
                        delay += getRemoveDuration();
                    }
                    ViewCompat.postOnAnimationDelayed(rowTransition.holder.itemView, new AddStarter(this, rowTransition), delay);
                } else if (rowTransition instanceof RowTransition.MoveTransition) {
                    // we can start all move animations after all potential removes have been made
                    int delay = 0;
                    // Moves wait only for removes, for example 120 ms of remove duration, and
                    // start on the next frame when no remove is queued.
                    if (pendingRemoveCount > 0) {
                        delay += getRemoveDuration();
                    }
                    ViewCompat.postOnAnimationDelayed(rowTransition.holder.itemView, new MoveStarter(this, rowTransition), delay);
                }
            }
        }
        // The counts and queue are reset only after every transition has been posted, because the
        // delays above read the counts for the whole batch.
        pendingRemoveCount = 0;
        pendingMoveCount = 0;
        pendingAnimations.clear();
    }

    @Override
    public void endAnimation(final RecyclerView.ViewHolder item) {
        // At most one queued and one active transition are ended for the holder, since each loop
        // stops at its first match.
        for (final RowTransition rowTransition : pendingAnimations) {
            if (rowTransition.holder == item) {
                finishAnimation(rowTransition);
                pendingAnimations.remove(rowTransition);
                break;
            }
        }
        for (final RowTransition rowTransition : activeAnimations) {
            if (rowTransition.holder == item) {
                rowTransition.cancel();
                finishAnimation(rowTransition);
                activeAnimations.remove(rowTransition);
                break;
            }
        }
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        for (final RowTransition item : pendingAnimations) {
            finishAnimation(item);
        }
        for (final RowTransition item : activeAnimations) {
            finishAnimation(item);
        }
        pendingRemoveCount = 0;
        pendingMoveCount = 0;
        pendingAnimations.clear();
        activeAnimations.clear();
        dispatchFinishedWhenDone();
    }

    @Override
    public boolean isRunning() {
        // Transitions that are queued but not yet run do not count as running.
        return !activeAnimations.isEmpty();
    }

    /**
     * Drops the entry from activeAnimations before finishAnimation, so it is handled as not
     * pending. Unlike endAnimation, this does not call dispatchFinishedWhenDone, so the
     * all-finished callback waits for a later finish.
     */
    protected final void cancelActive(final RowTransition rowTransition) {
        activeAnimations.remove(rowTransition);
        finishAnimation(rowTransition);
    }

    private void dispatchFinishedWhenDone() {
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Base listener bound to one transition. Removing that transition from activeAnimations on end
     * is what lets isRunning turn false; subclasses call super before dispatching, so
     * dispatchFinishedWhenDone sees the updated list.
     */
    public class ItemAnimatorListener extends AnimatorListenerAdapter {
        private QueuedItemAnimator owner;

        ItemAnimatorListener(final RowTransition info) {
            owner = QueuedItemAnimator.this;
            this.info = info;
        }

        RowTransition info;

        /**
         * Parameterless overload, so each subclass can add its own finish dispatch without
         * handling the Animator argument.
         */
        public void onAnimationEnd() {
            owner.activeAnimations.remove(info);
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            onAnimationEnd();
        }
    }

    final class AddListener extends ItemAnimatorListener {
        private QueuedItemAnimator owner;

        AddListener(final RowTransition info) {
            super(info);
            owner = QueuedItemAnimator.this;
        }

        @Override
        public final void onAnimationEnd() {
            super.onAnimationEnd();
            owner.dispatchAddFinished(info.holder);
            owner.dispatchFinishedWhenDone();
        }
    }

    final class MoveListener extends ItemAnimatorListener {
        private QueuedItemAnimator owner;

        MoveListener(final RowTransition info) {
            super(info);
            owner = QueuedItemAnimator.this;
        }

        @Override
        public final void onAnimationEnd() {
            // clearMove runs before the entry leaves activeAnimations, so the holder is reset
            // before RecyclerView is told the move finished.
            owner.clearMove(info.holder);
            super.onAnimationEnd();
            owner.dispatchMoveFinished(info.holder);
            owner.dispatchFinishedWhenDone();
        }
    }

    final class RemoveListener extends ItemAnimatorListener {
        private QueuedItemAnimator owner;

        RemoveListener(final RowTransition info) {
            super(info);
            owner = QueuedItemAnimator.this;
        }

        @Override
        public final void onAnimationEnd() {
            super.onAnimationEnd();
            owner.dispatchRemoveFinished(info.holder);
            owner.dispatchFinishedWhenDone();
        }
    }
}
