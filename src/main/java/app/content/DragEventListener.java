package app.content;

import android.view.MotionEvent;

/**
 * Passes a row's drag touch event on to the drag handling
 */
final class DragEventListener implements DragTouchListener {

    private LuaRecyclerSegUI owner;

    DragEventListener(LuaRecyclerSegUI owner) {
        this.owner = owner;
    }

    @Override
    public final void onDragTouch(MotionEvent event) {
        // Uses the same handleDragEvent as TouchDragListener, so both paths feed one drag handler.
        owner.handleDragEvent(event);
    }
}
