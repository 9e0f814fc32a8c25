package app.content;

/**
 * Posted for the next animation frame; starts the remove with a RemoveListener.
 */
final class RemoveStarter implements Runnable {
    private RowTransition info;
    private QueuedItemAnimator owner;

    RemoveStarter(final QueuedItemAnimator o, final RowTransition i) {
        owner = o;
        info = i;
    }

    @Override
    public final void run() {
        info.start(owner.new RemoveListener(info));
    }
}
