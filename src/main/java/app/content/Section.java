package app.content;

import java.util.Vector;

/**
 * Models a section of rows
 */
public final class Section {

    /**
     * rows of this section
     */
    Vector<RowReference> sectionRows;

    /**
     * section header row
     */
    RowData sectionHeader;

    Section() {

    }

    /**
     * sectionRows stays null here and must be set before model methods read its size.
     */
    Section(RowData row) {
        this.sectionHeader = row;
    }
}
