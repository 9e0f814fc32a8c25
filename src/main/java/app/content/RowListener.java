/*
 * Callbacks for when a row is bound or attached, with its position or its section and row indexes,
 * and for changes to the whole data or to a range.
 */
package app.content;

import android.view.View;

public interface RowListener {
    public void onRowBound(View view, int position, SegmentRow row);

    public void onRowAttached(View view, int sectionIndex, int rowIndex, SegmentRow row);

    public void onDataChanged();

    public void onRangeChanged(int position, int count);
}
