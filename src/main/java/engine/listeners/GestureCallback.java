package engine.listeners;

/**
 * The type of a scrollable container's gesture listener (ScrollableContainer.setGestureListener).
 */
public interface GestureCallback {
}
