/*
 * Builds a sectioned list's row animations as transition objects that QueuedItemAnimator starts
 * and cancels. Adds fade alpha from 0 to 1, removes fade alpha to 0, and moves slide the
 * translation back to zero. Each transition's start attaches the queue's listener, so the queue
 * learns when the animation ends. Cancel detaches listeners first and then resets the view, so a
 * cancelled row is left fully visible at its layout position.
 */
package app.content;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The row animations of a sectioned list: an added row fades in, a removed row fades out (each
 * when the change was given an animation config), and rows that change places slide there.
 */
final class RowAnimator extends QueuedItemAnimator {
    @Override
    public RowTransition.MoveTransition createMoveAnimation(RowAdapter.RowHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // The view already sits at its new layout position, so the start offset is the old
        // position plus any translation still in flight. Example: fromY 200, toY 100 and
        // translationY 0 give startY 100, so the row starts 100px lower and slides up.
        float startX = fromX + view.getTranslationX() - toX;
        float startY = fromY + view.getTranslationY() - toY;
        // No visible change of place: returning null means no move animation is run for this
        // holder.
        if (startX == 0 && startY == 0) {
            return null;
        }
        view.setTranslationX(startX);
        view.setTranslationY(startY);
        AnimatorSet slide = new AnimatorSet();
        // Both axes animate to 0 together, which carries the row from its old spot to its layout
        // spot.
        slide.playTogether(ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0), ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0));
        slide.setDuration(getMoveDuration());
        return new RowTransition.MoveTransition(holder) {
            @Override
            void start(QueuedItemAnimator.ItemAnimatorListener listener) {
                RowAnimator.start(slide, listener);
            }

            @Override
            void cancel() {
                RowAnimator.cancel(slide, view);
            }
        };
    }

    @Override
    public RowTransition.RemoveTransition createRemoveAnimation(RowAdapter.RowHolder holder) {
        Animator fade = ObjectAnimator.ofFloat(holder.itemView, View.ALPHA, 0).setDuration(getRemoveDuration());
        return new RowTransition.RemoveTransition(holder) {
            @Override
            void start(QueuedItemAnimator.ItemAnimatorListener listener) {
                RowAnimator.start(fade, listener);
            }

            @Override
            void cancel() {
                RowAnimator.cancel(fade, holder.itemView);
            }
        };
    }

    @Override
    public void prepareAdd(RowAdapter.RowHolder holder) {
        // An added row starts invisible so that the fade in createAddAnimation can reveal it.
        holder.itemView.setAlpha(0);
    }

    @Override
    public void clearMove(RowAdapter.RowHolder holder) {
        // A cleared move leaves the view at alpha 1 with no translation.
        reset(holder.itemView);
    }

    @Override
    public RowTransition.AddTransition createAddAnimation(RowAdapter.RowHolder holder) {
        Animator fade = ObjectAnimator.ofFloat(holder.itemView, View.ALPHA, 1).setDuration(getAddDuration());
        return new RowTransition.AddTransition(holder) {
            @Override
            void start(QueuedItemAnimator.ItemAnimatorListener listener) {
                RowAnimator.start(fade, listener);
            }

            @Override
            void cancel() {
                RowAnimator.cancel(fade, holder.itemView);
            }
        };
    }

    /** A removed row's view goes back to the pool as it was. */
    @Override
    public void onRemoveFinished(RecyclerView.ViewHolder holder) {
        reset(holder.itemView);
    }

    private static void reset(View view) {
        view.setAlpha(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
    }

    private static void start(Animator animator, QueuedItemAnimator.ItemAnimatorListener listener) {
        // The listener is attached before start so that it receives the animation's start and end
        // callbacks.
        animator.addListener(listener);
        animator.start();
    }

    /** Stops the animation without telling its listener (finishAnimation does) and resets the view. */
    private static void cancel(Animator animator, View view) {
        animator.removeAllListeners();
        animator.cancel();
        reset(view);
    }
}
