package app.content;

import android.view.MotionEvent;
import android.view.View;

/**
 * Notified on touch event from recyclerview and passes it on to the drag
 * handling
 */
final class TouchDragListener implements View.OnTouchListener {

    private LuaRecyclerSegUI owner;

    TouchDragListener(LuaRecyclerSegUI owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the RecyclerView keep scrolling and clicking while drag handling
        // sees every event.
        owner.handleDragEvent(event);
        // the event is not consumed
        return false;
    }
}
