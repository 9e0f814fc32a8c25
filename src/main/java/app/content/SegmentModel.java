package app.content;

import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Flat index layout: leading header rows, then each section's optional header and its rows, then
 * footer rows. Section header slots count only when hasSectionHeaders is set.
 */
public final class SegmentModel {

    /**
     * The sections of this model, each holding its rows.
     */
    private Vector<Section> sections;

    /**
     * rows mapped by an integer id
     */
    protected LinkedHashMap<Integer, Object> rowsById;

    /**
     * the cached total row count, recomputed by updateRowCount()
     */
    private int cachedRowCount = 0;

    /**
     * a flag indicating that this rows data includes section headers
     */
    protected boolean hasSectionHeaders = false;

    protected boolean animating = false;

    protected boolean sectionsFlat = false;

    protected com.solvavo.api.ui.Skin defaultSkin;
    protected com.solvavo.api.ui.Skin selectedSkin;
    protected com.solvavo.api.ui.Skin focusSkin;
    protected com.solvavo.api.ui.Skin headerSkin;
    protected com.solvavo.api.ui.Skin footerSkin;
    protected int selectedSection = -1;
    protected int selectedRowIndex = -1;
    protected RowData selectedRow = null;
    protected LuaTable selectedRowData = null;
    protected LuaTable selectedSectionData = null;

    /**
     * footer rows
     */
    private Vector<RowData> footerRows;

    /**
     * header rows
     */
    private Vector<RowData> headerRows;
    protected int headerOffset = 0;
    /**
     * Initialized from headerOffset, which is 0 at that point. getRowType and rowFor use locals of
     * the same names, not these fields.
     */
    protected int footerOffset = headerOffset;

    public SegmentModel(Vector<Section> sections) {
        this.sections = sections;
        // rowsById starts empty, so unknown ids return null from rowById.
        rowsById = new LinkedHashMap<Integer, Object>();
    }

    /**
     * returns the index of the given row in rows, or -1
     */
    public static int indexOfRow(Vector<RowReference> rows, RowData row) {
        // Compares references, so an equal but distinct RowData is not found.
        if (row == null)
            return -1;
        for (int i = 0, len = rows.size(); i < len; i++) {
            if (rows.get(i).row == row)
                return i;
        }
        return -1;
    }

    /**
     * With removeVictim, the row at index is replaced, or appended when index is out of range
     * after removal. Otherwise position 1 inserts at the top, 0 appends, and any other value does
     * nothing.
     */
    private void insertRow(Vector<RowReference> dest, int index,
            RowReference row, boolean removeVictim, int position) {
        if (removeVictim) {
            removeRow(dest, index);
            if (index < 0 || index > dest.size()) {
                dest.add(row);
                return;
            }
        } else if (position != 0) {
            if (position == 1) {
                index = 0;
            } else
                return;
        } else {
            index = dest.size(); // for insert at end
        }
        dest.add(index, row);
    }

    /**
     * Out-of-range indexes, including negative ones, are ignored.
     */
    private static void removeRow(Vector<RowReference> dest, int index) {
        if (index < 0 || index > dest.size() - 1)
            return;
        dest.remove(index);
    }

    /**
     * Maps a payload index, with header rows already removed, to its row. Example: two headered
     * sections of 2 and 3 rows; index 3 is the second header and index 4 its first row. Past the
     * end, the result is null.
     */
    private RowData rowAt(int position) {
        if (hasSectionHeaders) {
            final int sectionsSize = sections.size();
            for (int i = 0; i < sectionsSize; i++) {
                Section rs = sections.get(i);
                Vector<RowReference> sectionRows = rs.sectionRows;
                int count = sectionRows.size()
                        + ((rs.sectionHeader != null) ? 1 : 0);
                if (position < count) {
                    if (position == 0 && rs.sectionHeader != null)
                        return rs.sectionHeader;
                    return sectionRows
                            .get(position
                            - (rs.sectionHeader != null ? 1 : 0)).row;
                }
                position -= count;
            }
        } else {
            final int sectionsSize = sections.size();
            for (int i = 0; i < sectionsSize; i++) {
                Section rs = sections.get(i);
                Vector<RowReference> sectionRows = rs.sectionRows;
                if (position < sectionRows.size())
                    return sectionRows.get(position).row;

                position -= sectionRows.size();
            }
        }
        return null;
    }

    private int countSectionHeaders() {
        int count = 0;
        for (int i = 0, len = sections.size(); i < len; i++) {
            Section rs = sections.get(i);
            if (rs.sectionHeader != null)
                count++;
        }
        return count;
    }

    /**
     * Negative indexes, or a section with null or no rows, give null. An out-of-range row in a
     * non-empty section throws.
     */
    private RowReference rowItemAt(int section, int row) {
        if (section < 0 || row < 0)
            return null;

        final Section rs = sections.get(section);
        return (rs.sectionRows != null && rs.sectionRows.size() > 0) ? rs.sectionRows
                .get(row) : null;
    }

    /**
     * moves a row from the from indexPath to to Indexpath
     * 
     * @param from
     *            source indexPath (section, row pair)
     * @param to
     *            destination indexPath (section, row pair)
     */
    public final void moveRow(final int[] from, final int[] to) {
        // The names are crossed: toRow holds the row at from, and fromRow holds the row at to.
        RowReference toRow = rowItemAt(from[0], from[1]); // move from
        RowReference fromRow = rowItemAt(to[0], to[1]); // move to
        int toIndex = 0;
        // Within one section, the rows at the two positions swap places instead of shifting the
        // others.
        if (from[0] == to[0] && from[1] >= 0 && to[1] >= 0) {
            insertRow(sections.get(from[0]).sectionRows, from[1], fromRow, true,
                    -1);
            final Vector<RowReference> dest = sections.get(to[0]).sectionRows;
            toIndex = to[1];
            insertRow(dest, toIndex, toRow, true, -1);
        } else {
            // Move it to the top of section in case we are moving to header
            // position
            if (from[0] == to[0]) {
                // Same section with a negative row, the header slot: the row is appended to the
                // previous section, and section 0 stays unchanged. to[0] is decremented in the
                // caller's array.
                if (to[0] == 0)
                    return;
                to[0]--;
                toIndex = 0;
            } else
                toIndex = 1;
            // Across sections, the row goes to the top of the destination, and to[1] is not used.
            removeRow(sections.get(from[0]).sectionRows, from[1]);
            final Vector<RowReference> dest = sections.get(to[0]).sectionRows;
            int i = to[1];
            insertRow(dest, i, toRow, false, toIndex);
        }
    }

    /**
     * Find the flat index of the given row in the model.
     * 
     * @param rowData
     * @return the index of the row
     */
    public final int indexOfRowData(RowData rowData) {
        if (rowData == null)
            return -1;

        int index = 0;
        boolean found = false;
        // First look in header rows
        index = headerRows != null ? headerRows.indexOf(rowData) : -1;
        // A header-row match is already its flat index.
        if (index != -1) {
            return index;
        }

        // If not found in header rows, check rows within sections
        if (this.hasSectionHeaders) {
            index = -1;
            if (sections != null) {
                index = 0;
                final int sectionsSize = sections.size();
                for (int i = 0; i < sectionsSize; i++) {
                    Section rs = sections.get(i);
                    // A section header match yields that section's start. Example: headered 3-row
                    // sections give 0, 4, 8.
                    if (rs.sectionHeader == rowData) {
                        if (i == 0)
                            index = 0;
                        found = true;
                        break;
                    }
                    Vector<RowReference> rows = rs.sectionRows;
                    int row = indexOfRow(rows, rowData);
                    if (row != -1) {
                        // In a headered section, rows are offset by one for the header slot.
                        index += row
                                + ((rs.sectionHeader != null) ? 1 : 0);
                        found = true;
                        break;
                    }
                    index += rows.size()
                            + ((rs.sectionHeader != null) ? 1 : 0);
                }
                // With no match, the cached count is refreshed and -1 falls through to the footer
                // search.
                if (!found) {
                    updateRowCount();
                    index = -1;
                }
            }
        } else {
            index = -1;
            if (sections != null) {
                // Without section headers only the first section is searched, so at least one
                // section must exist.
                Section rs = sections.get(0);
                index = indexOfRow(rs.sectionRows, rowData);
            }
        }

        // If not found in rows within sections, check footer rows
        if (index == -1) {
            // Section and footer matches leave out the leading header-row count. Footer matches
            // are positions within the footer list.
            index = footerRows != null ? footerRows.indexOf(rowData) : -1;
        }
        return index;
    }

    /**
     * returns the template view id of the row at the given index
     * 
     * @param position
     *            flat index of the row
     * @return the view id to be used for this row.
     */
    public final int getRowType(final int position) {
        // footerOffset is the payload count. Example: with 2 header rows and 5 payload rows,
        // footer 0 is at position 7.
        int headerCount = headerRows != null ? headerRows.size() : 0;
        int footerOffset = totalRowCount();
        if (position < headerCount) {
            return headerRows.get(position).rowType;
        }
        final int payloadIndex = position - headerCount;
        if (payloadIndex < footerOffset) {
            final RowData r = rowAt(payloadIndex);
            // A missing row, or a position past the footers, reports type 0.
            return r != null ? r.rowType : 0;
        }
        if (footerRows != null && footerRows.size() > 0
                && position >= headerCount + footerOffset) {
            return footerRows.get(position - (headerCount + footerOffset)).rowType;
        }
        return 0;
    }

    /**
     * The input counts section rows only, with no header slots. Returns {section, row}, or null
     * for negative or out-of-range input. Example: headered sections of 2 and 3 rows; 3 gives {1,
     * 1}.
     */
    public final int[] sectionAndRowOf(final int rowIndex) {
        if (rowIndex < 0)
            return null;
        boolean found = false;
        int sectionCount = 0;
        if (!hasSectionHeaders) {
            sectionCount = 0;
        } else {
            // The section number counts sections that have a header. Starting at -1 makes the
            // first headered section 0.
            sectionCount = -1;
        }
        final int numberOfSections = sections.size();
        final int lastSectionIndex = numberOfSections - 1;

        Iterator<Section> sectionIterator = sections.iterator();
        int row = rowIndex;
        while (sectionIterator.hasNext()) {
            Section rs = sectionIterator.next();
            if (rs.sectionHeader != null) {
                sectionCount++;
            }
            final int count = rs.sectionRows.size();
            if (row < count) {
                found = true;
                break;
            }
            row -= count;
            if (row == 0 && sectionCount == lastSectionIndex) {
                break;
            }
        }
        if (found) {
            return new int[] { sectionCount, row };
        } else {
            return null;
        }
    }

    /**
     * Maps a flat index, with header rows included, to {section, row}, where row -1 means the
     * section header. Example: 2 header rows and a headered first section; 2 gives {0, -1} and 3
     * gives {0, 0}.
     */
    public final int[] locateFlatIndex(int flatIndex) {
        if (sections == null || sections.isEmpty()) {
            return null;
        }
        int actualIndex = flatIndex;
        int headerRows = this.headerRows != null ? this.headerRows.size() : 0;
        actualIndex -= headerRows;
        if (actualIndex < 0) {
            return null;
        }

        if (!hasSectionHeaders) {
            // Without section headers only section 0 is addressable.
            if (actualIndex < sections.get(0).sectionRows.size()) {
                return new int[] { 0, actualIndex };
            } else {
                return null;
            }
        } else {
            int sectionCount = sections.size();
            for (int i = 0; i < sectionCount; i++) {
                Section currentSection = sections.get(i);
                int currentSectionSize = currentSection.sectionRows.size();
                if (currentSection.sectionHeader != null) {
                    currentSectionSize += 1;
                }
                if (actualIndex < currentSectionSize) {
                    if (currentSection.sectionHeader == null) {
                        return new int[] { i, actualIndex };
                    } else if (actualIndex == 0) {
                        return new int[] { i, -1 };
                    } else {
                        return new int[] { i, actualIndex - 1 };
                    }
                } else {
                    actualIndex -= currentSectionSize;
                }
            }
        }

        return null;
    }

    /**
     * returns row at given flat index. Returns all rows includes headers and
     * footers as well
     * 
     * @param index
     *            flat index
     * @return row at given index
     */
    public final RowData rowFor(final int index) {
        if (index < 0)
            return null;
        // footerOffset here is the payload count. Example: 1 header and 4 payload rows put indexes
        // 1 to 4 in the payload and footers from 5.
        final int headerOffset = headerRows != null ? headerRows.size() : 0;
        final int footerOffset = totalRowCount();
        final int payloadIndex = index - headerOffset;

        if (index < headerOffset) { // header row
            return headerRows.get(index);
        } else if (payloadIndex >= 0 && payloadIndex < footerOffset) {
            return rowAt(payloadIndex);
        } else {
            // FOOTER ROW
            if (footerRows != null && footerRows.size() > 0
                    && index >= headerOffset + footerOffset) {
                return footerRows.get(index
                        - (headerOffset + footerOffset));
            }
        }
        return null;
    }

    /**
     * returns row with Id
     * 
     * @param rowId
     *            id of row to be returned
     * @return row with id
     */
    public final RowData rowById(final int rowId) {
        // Unknown ids return null.
        return (RowData) rowsById.get(rowId);
    }

    /**
     * returns the start index of the section that contains row
     * 
     * @param sectionIndex
     *            flat index of the row
     * @return section start index for this row
     */
    public final int sectionStartIndex(final int sectionIndex) {
        // Despite its name, the argument is a payload flat index. Example: headered sections of 2
        // and 3 rows; 4 gives 3. Past the end it returns the total, and -1 with no sections.
        int section = 0;
        final int sectionsCount = sections.size();
        int position = sectionIndex;
        if (sectionsCount > 0) {
            for (int i = 0; i < sectionsCount; i++) {
                Section rs = sections.get(i);
                int count = rs.sectionRows.size() + ((rs.sectionHeader != null) ? 1 : 0);
                if (position < count) {
                    return section;
                }
                position -= count;
                section += count;
            }
            return section;
        } else
            return -1;
    }

    /**
     * Set the header rows.
     * 
     * @param headerRows
     */
    public final void setHeaderRows(Vector<RowData> headerRows) {
        // Stored without copying, so later edits to the vector shift every flat index.
        this.headerRows = headerRows;
    }

    /**
     * Set the footer rows.
     * 
     * @param footerRows
     */
    public final void setFooterRows(Vector<RowData> footerRows) {
        this.footerRows = footerRows;
    }

    /**
     * recomputes the total row count
     * 
     * @return recomputed row count
     */
    public final int updateRowCount() {
        // Includes header and footer rows and stores the result in cachedRowCount. Example: 1
        // header, headered sections of 2 and 3 rows, 1 footer: 1 + 5 + 1 + 2 = 9.
        int count = 0;
        // Update count for headers
        if (headerRows != null) {
            count += headerRows.size();
        }
        // Update count for sections
        int sectionsLength = sections.size();
        for (int i = 0; i < sectionsLength; i++) {
            Section rowSection = sections.get(i);
            int rowCnt = rowSection.sectionRows.size();
            count += rowCnt;
        }
        // Update count for footers
        if (footerRows != null) {
            count += footerRows.size();
        }
        cachedRowCount = hasSectionHeaders ? (count + countSectionHeaders())
                : count;
        return cachedRowCount;
    }

    /**
     * Get the number of rows in the segment. Note that this method only returns
     * the number of rows under sections. To get the correct number of rows
     * including header and footers use {@link #updateRowCount()}
     * 
     * @return number of rows
     */
    public final int totalRowCount() {
        // Recounts on every call rather than reading cachedRowCount, so it reflects the current
        // sections.
        int count = 0;
        final int sectionsLength = sections.size();
        for (int i = 0; i < sectionsLength; i++) {
            Section rowSection = sections.get(i);
            count += rowSection.sectionRows.size();
        }
        return hasSectionHeaders ? (count + countSectionHeaders())
                : count;
    }

    /**
     * given a section / row indexPath pair (but without headers or footers) it
     * returns the index of the row with respect to all rows including sections
     * headers, rows and footers
     * 
     * @param section
     * @param row
     * @return flat index of the final position for the row
     */

    public final int flatIndexOf(int section, int row) {
        // Row -1 addresses the section header, giving -1 if the section has none. A row at or past
        // the row count adds nothing and gives the section start. Example: 2 header rows and
        // headered sections of 2 and 3 rows; (1, 0) gives 6.
        final int sectionsSize = sections.size();

        int index = 0;
        boolean found = false;
        if (sectionsSize > 0 && section >= 0 && section < sections.size()) {
            for (int i = 0; i < sectionsSize; i++) {
                Section rs = sections.get(i);
                int rowCnt = rs.sectionRows.size();
                if (i != section) {
                    index += rowCnt
                            + ((rs.sectionHeader != null) ? 1 : 0);
                } else { // found section
                    if (row == -1) {
                        if (rs.sectionHeader != null) {
                            found = true;
                            break;
                        } else {
                            found = false;
                            break; // not found
                        }
                    } else if (row < rowCnt) {
                        index += row
                                + ((rs.sectionHeader != null) ? 1 : 0);
                    }
                    found = index >= 0;
                    break;
                }
            }
            if (found) {
                index += headerRows != null ? headerRows.size() : 0;
            } else {
                index = -1;
            }
        } else {
            index = -1;
        }
        return index;
    }

}
