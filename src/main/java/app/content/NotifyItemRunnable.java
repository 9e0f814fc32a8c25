/*
 * Refreshes one row when posted: it asks the owner's adapter to rebind the row at the stored flat
 * position, but only while the owner is in the restore widget state.
 */
package app.content;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;

/**
 * Posted when data for a particular row needs to be reloaded at a particular index
 */
final class NotifyItemRunnable implements Runnable {
    private LuaRecyclerSegUI owner;

    private int position;

    NotifyItemRunnable(LuaRecyclerSegUI owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        try {
            // Outside the restore state the post is dropped. The position is not checked against
            // the current row count.
            if (owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
                owner.adapter.notifyItemChanged(position);
            }
        } catch (IllegalStateException ex) {
            KonyApplication.getLogger().log(0, "LuaRecyclerSegUI",
                    "caught exception - " + ex.getMessage());
        }
    }
}
