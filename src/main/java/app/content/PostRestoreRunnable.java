/*
 * Runs the owner's postRestore at the time this is run, and only if the owner is still in the
 * restore widget state then.
 */
package app.content;

import com.solvavo.api.ui.LuaWidget;

/**
 * runs postRestore
 *
 */
final class PostRestoreRunnable implements Runnable {

    private LuaRecyclerSegUI owner;

    PostRestoreRunnable(LuaRecyclerSegUI owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            owner.postRestore();
        }
    }
}
