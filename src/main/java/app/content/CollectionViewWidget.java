/*
 * Gives the collection view its script operations for changing, reading and scrolling its data.
 * Every change goes through LuaRecyclerSegUI's insertRows, removeRows, insertSections and
 * removeSections, which update the shared sections vector and then notify the adapter of the exact
 * range. Indices are checked through section() and checkIndex, which raise 11001. A change to one
 * row's content posts a NotifyItemRunnable instead of notifying at once, and scrolling posts a
 * ScrollToPositionRunnable. Reads of the visible items first force any pending layout, so they see
 * changes made just before.
 */
package app.content;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

/**
 * The collection view (kony.ui.CollectionView): a sectioned list whose data the script changes
 * through CollectionViewLibrary, which calls these methods on the main thread. Sections and rows
 * are counted from 0; an index out of range raises 11001. anim: an animation config; any value
 * but null makes the added or removed rows fade in or out.
 */
public class CollectionViewWidget extends LuaRecyclerSegUI {
    public CollectionViewWidget(Object[] props) {
        super(props);
    }

    /** Adds sections after the last one, or items at the end of the last section (as setData's data). */
    public void addAll(LuaTable data, Object anim) {
        // Sectioned data appends whole sections only when the widget already shows section
        // headers. Otherwise even [header, [item, ...]] entries are taken as items: a flat list
        // given [{a: 1}, {a: 2}] gets two rows at the end of its one section.
        if (model.hasSectionHeaders && isSectioned(data)) {
            insertSections(sections.size(), sectionsOf(data), anim);
        } else {
            // With no section at all, last is -1 and section(-1) raises 11001.
            int last = sections.size() - 1;
            insertRows(last, section(last).sectionRows.size(), rowsOf(data), anim);
        }
    }

    /**
     * Each entry must be a table of the form [header, [item, ...]]; any other value fails the
     * cast.
     */
    private Vector<Section> sectionsOf(LuaTable data) {
        Vector<Section> added = new Vector<>();
        for (Object section : data.list) {
            added.add(sectionOf((LuaTable) section));
        }
        return added;
    }

    /** data: an item or an array of items, added at the end of the section. */
    public void addDataToSection(LuaTable data, int section) {
        // No animation config is passed, so the rows appear without a fade.
        insertRows(section, section(section).sectionRows.size(), rowsOf(data), null);
    }

    public void addDataAt(LuaTable data, int section, int row, Object anim) {
        // row may equal the section's row count, which appends, because insertRows checks it
        // against 0 to the count inclusive.
        insertRows(section, row, rowsOf(data), anim);
    }

    /** The section's items become those of data. */
    public void setDataInSection(LuaTable data, int section) {
        // The old rows go in one removal and the new rows come in one insertion at position 0, so
        // the adapter gets two range notifications.
        removeRows(section, 0, section(section).sectionRows.size(), null);
        insertRows(section, 0, rowsOf(data), null);
    }

    /** The item takes data's place (anim is not used). */
    public void setDataAt(LuaTable data, int section, int row, Object anim) {
        Vector<RowReference> rows = section(section).sectionRows;
        checkIndex(row, rows.size() - 1);
        // Only the RowReference's row is swapped, so the item keeps its place; its view updates
        // once the posted NotifyItemRunnable runs.
        rows.get(row).row = rowOf(data, false);
        KonyMain.post(new NotifyItemRunnable(this, position(section, row)));
    }

    /** Removes every item (and every section of sectioned data). */
    public void removeAll(Object anim) {
        // With headers, every section goes and the list is left with no sections; without them,
        // the one section that setData always makes stays and only its rows go.
        if (model.hasSectionHeaders) {
            if (!sections.isEmpty()) {
                removeSections(0, sections.size(), anim);
            }
        } else if (!sections.get(0).sectionRows.isEmpty()) {
            removeRows(0, 0, sections.get(0).sectionRows.size(), anim);
        }
    }

    /** Removes the item at index, counting the items of all sections. */
    public void removeAt(int index) {
        // The model maps the flat item index to {section, row}; null means the index is out of
        // range.
        int[] at = model.sectionAndRowOf(index);
        if (at == null) {
            throw new LuaError("Invalid index " + index + " for the CollectionView", 11001);
        }
        removeRows(at[0], at[1], 1, null);
    }

    public void removeDataAt(int section, int row, int count, Object anim) {
        // removeRows clamps count to the rows left from row on: row 3 with count 10 in a five-row
        // section removes two rows.
        removeRows(section, row, count, anim);
    }

    /** sectionData: [header, [item, ...]]. */
    public void addSectionAt(LuaTable sectionData, int index, Object anim) {
        Vector<Section> added = new Vector<>();
        added.add(sectionOf(sectionData));
        // index may equal the section count, which appends the section.
        insertSections(index, added, anim);
    }

    public void removeSectionAt(int index, int count, Object anim) {
        removeSections(index, count, anim);
    }

    public void setSectionAt(LuaTable sectionData, int index, Object anim) {
        // Removal then insertion at the same index; with an anim config the old section fades out
        // and the new one fades in.
        removeSections(index, 1, anim);
        addSectionAt(sectionData, index, anim);
    }

    /** The data of the items on screen, in order. */
    public LuaTable getVisibleItems() {
        LuaTable items = new LuaTable();
        for (int[] at : visibleItems()) {
            // The row's own rowData object is added to the result, not a copy of it.
            items.list.add(sections.get(at[0]).sectionRows.get(at[1]).row.rowData);
        }
        return items;
    }

    /** The items on screen, in order, as {sectionIndex, itemIndex}. */
    public LuaTable getIndicesForVisibleItems() {
        LuaTable indices = new LuaTable();
        for (int[] at : visibleItems()) {
            LuaTable index = new LuaTable();
            // Indices are stored as Double, the number type that scrollToItemAtIndex also expects.
            index.setTable("sectionIndex", (double) at[0]);
            index.setTable("itemIndex", (double) at[1]);
            indices.list.add(index);
        }
        return indices;
    }

    /** {section, row} of the items on screen, once the screen shows the changes made. */
    private Vector<int[]> visibleItems() {
        Vector<int[]> items = new Vector<>();
        if (recyclerView == null) {
            return items;
        }
        View root = recyclerView.getRootView();
        // A pending layout means changes sent to the adapter are not on screen yet; measuring and
        // laying out the root at its current size brings the layout manager's positions up to
        // date.
        if (root.isLayoutRequested()) {
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        }
        LinearLayoutManager layout = (LinearLayoutManager) mLayoutManager;
        int last = layout.findLastVisibleItemPosition();
        // findFirstVisibleItemPosition gives -1 when nothing is shown, and the position >= 0 test
        // then yields no items.
        for (int position = layout.findFirstVisibleItemPosition(); position >= 0 && position <= last; position++) {
            int[] at = model.locateFlatIndex(position);
            // Header positions map to a negative row and are left out, as are positions the model
            // can't map.
            if (at != null && at[1] >= 0) {
                items.add(at);
            }
        }
        return items;
    }

    /** data: entries added to the item's data (its widgets' values), which shows them. */
    public void appendLayoutDataAt(LuaTable data, int section, int row) {
        Vector<RowReference> rows = section(section).sectionRows;
        checkIndex(row, rows.size() - 1);
        Object item = rows.get(row).row.rowData;
        // Keys in data overwrite the item's keys of the same name; an item that is not a table is
        // left unchanged but is still redrawn.
        if (item instanceof LuaTable) {
            ((LuaTable) item).map.putAll(data.map);
        }
        KonyMain.post(new NotifyItemRunnable(this, position(section, row)));
    }

    /** indexPath: {sectionIndex, itemIndex}; the item comes to the top, below its section's sticky header. */
    public void scrollToItemAtIndex(LuaTable indexPath) {
        // Script numbers arrive as Double; any other type, or a missing index, raises 11001 before
        // anything moves.
        if (!(indexPath.getTable("sectionIndex") instanceof Double) || !(indexPath.getTable("itemIndex") instanceof Double)) {
            throw new LuaError("Invalid index path for the CollectionView scrollToItemAtIndex", 11001);
        }
        int section = ((Double) indexPath.getTable("sectionIndex")).intValue();
        int row = ((Double) indexPath.getTable("itemIndex")).intValue();
        checkIndex(row, section(section).sectionRows.size() - 1);
        // Kept without the list header rows, so that postRestore starts a new view of the list at
        // this row.
        firstVisibleRow = position(section, row) - headerRowData.size();
        int offset = 0;
        if (recyclerView != null && sections.get(section).sectionHeader != null) {
            // The header's position is its section start less the list header rows. Example: with
            // section 0 holding a header and 3 rows, scrolling to section 1 row 2 gives header
            // position 4 and item position 4 + 1 + 2 = 7.
            View header = headerProvider.getHeaderView(sectionStart(section) - headerRowData.size());
            // Measured at the list's width with no height limit; its height becomes the offset
            // that keeps the item below the sticky header.
            header.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            offset = header.getMeasuredHeight();
        }
        KonyMain.post(new ScrollToPositionRunnable(this, new int[]{position(section, row)}, offset));
    }
}
