/*
 * Callback interface for drag reordering: the list asks which positions may move and reports each
 * reorder phase and each row move.
 */
package app.content;

/**
 * Reorders a list's rows as ReorderTouchCallback reports a drag: phase 0 when a row is picked up
 * (to is -1), phase 1 when it moves over the row at to. Positions are adapter positions.
 */
interface RowReorderListener {
    boolean isReorderable(int position);

    void onReorder(int phase, int from, int to);

    void onRowMoved(int phase, int from, int to);
}
