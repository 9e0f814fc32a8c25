package engine.listeners;

/**
 * The type of a scrollable container's touch listener (ScrollableContainer.setTouchListener).
 */
public interface TouchCallback {
}
