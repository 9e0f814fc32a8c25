/*
 * Runnable that QueuedItemAnimator posts on the next animation frame; it starts one remove
 * transition with that animator's RemoveListener.
 */
package app.content;

final class RemoveStarter implements Runnable {
    private RowTransition info;
    private QueuedItemAnimator owner;

    RemoveStarter(final QueuedItemAnimator owner, final RowTransition info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public final void run() {
        info.start(owner.new RemoveListener(info));
    }
}
