/*
 * Base adapter whose view holders carry each row's add and remove animation objects. Subclasses
 * set them while binding, and QueuedItemAnimator reads them when it runs row changes.
 */
package app.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The base of a list's adapter: its holders carry the animations that a row's add and remove take
 * (null: none), which QueuedItemAnimator reads.
 */
abstract class RowAdapter extends RecyclerView.Adapter<RowAdapter.RowHolder> {
    static class RowHolder extends RecyclerView.ViewHolder {
        /** 0: the add takes addAnimation, 2: alternateAddAnimation. */
        int addAnimationType;
        Object addAnimation;
        Object alternateAddAnimation;
        Object removeAnimation;

        RowHolder(View itemView) {
            super(itemView);
        }
    }
}
