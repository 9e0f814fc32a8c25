/*
 * When posted, scrolls the owner's list to the position held in the first entry of offsets, placed
 * offset pixels from the top. This happens only while the owner is in the restore state, and other
 * entries of offsets are not read.
 */
package app.content;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

/**
 * Scrolls to particular index and provide an offset
 */
final class ScrollToPositionRunnable implements Runnable {
    private LuaRecyclerSegUI owner;

    private int[] offsets;
    private  int offset;

    ScrollToPositionRunnable(LuaRecyclerSegUI owner, int[] offsets, int offset) {
        this.owner = owner;
        this.offsets = offsets;
        this.offset = offset;
    }

    @Override
    public final void run() {
        if (owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) owner.mLayoutManager;
            // offsets must hold at least one entry; a null or empty array throws when this runs.
            layoutManager.scrollToPositionWithOffset(
                    offsets[0], offset);
        }
    }
}
