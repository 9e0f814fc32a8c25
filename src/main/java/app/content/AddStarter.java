/*
 * Runnable that QueuedItemAnimator posts to start one add transition, passing it an AddListener
 * bound to that animator.
 */
package app.content;

final class AddStarter implements Runnable {
    private RowTransition info;
    private QueuedItemAnimator owner;

    AddStarter(final QueuedItemAnimator owner, final RowTransition info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public final void run() {
        info.start(owner.new AddListener(info));
    }
}
