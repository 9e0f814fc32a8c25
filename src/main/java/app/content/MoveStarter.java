/*
 * Runnable that QueuedItemAnimator posts after any remove delay; it starts one move transition
 * with that animator's MoveListener.
 */
package app.content;

final class MoveStarter implements Runnable {
    private RowTransition info;
    private QueuedItemAnimator owner;

    MoveStarter(final QueuedItemAnimator owner, final RowTransition info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public final void run() {
        info.start(owner.new MoveListener(info));
    }

}
