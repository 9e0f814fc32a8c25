/*
 * Passes a row container's touch events on to the list's drag handling.
 */
package app.content;

import android.view.MotionEvent;

/**
 * Gets the touch events that a row's own widgets take, for the list's drag handling.
 */
interface DragTouchListener {
    void onDragTouch(MotionEvent event);
}
