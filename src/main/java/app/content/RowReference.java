package app.content;

/**
 * reference to a row held in a section
 */
final class RowReference {
    /**
     * Rows are matched by identity of this field, never by equals.
     */
    RowData row;

    RowReference(RowData row) {
        this.row = row;
    }

}
