package app.content;

/**
 * A row of a sectioned list, as row listeners get it.
 */
public interface SegmentRow {
}
