/*
 * When posted, scrolls the owner's list so the row at the stored position sits one divider height
 * below the top. This happens only while the owner is in the restore widget state.
 */
package app.content;

import android.support.v7.widget.LinearLayoutManager;

import com.solvavo.api.ui.LuaWidget;

/**
 * Scrolls to particular position and provide an offset
 */
final class ScrollToOffsetRunnable implements Runnable {
    private LuaRecyclerSegUI owner;

    private int position;

    ScrollToOffsetRunnable(LuaRecyclerSegUI owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        if (owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            // The cast assumes the owner's layout manager is a LinearLayoutManager. The offset is
            // read from rowDivider at run time, not when the runnable is created.
            LinearLayoutManager layoutManager = (LinearLayoutManager) owner.mLayoutManager;
            layoutManager.scrollToPositionWithOffset(position,
                    owner.rowDivider.getDividerHeight());
        }
    }
}
