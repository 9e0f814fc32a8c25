package app.content;

/**
 * Requests a new layout pass of the list
 */
final class RelayoutRunnable implements Runnable {

    private SegmentRecyclerView owner;

    RelayoutRunnable(SegmentRecyclerView owner) {
        this.owner = owner;
    }

    /**
     * As a Runnable, the layout request can be handed off and run later.
     */
    @Override
    public final void run() {
        owner.requestLayout();
    }
}
