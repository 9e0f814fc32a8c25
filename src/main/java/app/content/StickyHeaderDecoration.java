/*
 * Item decoration that finds, on every draw, the section holding the first visible row and paints
 * that section's header at the top of the list over the rows. Header views are measured once and
 * cached by section start. Any adapter change empties the cache, since section starts and content
 * may shift. While drawing, it scans the visible children for the next section start and shifts
 * the header up so the two never overlap.
 */
package app.content;

import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;

/**
 * Draws the header of the section at the top of a SegmentRecyclerView over its rows; the next
 * section's header pushes it up as it comes to the top. The header views are kept until the
 * adapter's data changes.
 */
final class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    /** Positions count the rows of the sections only (no header rows of the list). */
    interface HeaderProvider {
        /** The header view of the section that holds the row at flatPosition. */
        View getHeaderView(int flatPosition);

        /** The position where the section that holds the row at position starts. */
        int getHeaderPosition(int position);
    }

    private final HeaderProvider provider;
    /**
     * Keyed by section start position; each entry is already measured and laid out.
     */
    private final HashMap<Integer, View> headers = new HashMap<>();

    StickyHeaderDecoration(HeaderProvider provider, RecyclerView.Adapter<?> adapter) {
        this.provider = provider;
        // Every kind of change clears the cache, because an insert, remove, move or change can
        // shift section starts or alter headers.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headers.clear();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                headers.clear();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                headers.clear();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                headers.clear();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                headers.clear();
            }
        });
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int headerRows = ((SegmentRecyclerView) parent).headerRowCount;
        // The layout manager must be a LinearLayoutManager. Example: with 2 header rows and first
        // visible position 1, the result is -1, so nothing is drawn while the list's own header
        // rows are at the top.
        int position = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition() - headerRows;
        if (position < 0) {
            return;
        }
        int start = provider.getHeaderPosition(position);
        // Sections without a header row have no sticky header.
        if (start < 0 || parent.getAdapter().getItemViewType(start + headerRows) != SegmentAdapter.HEADER) {
            return;
        }
        View header = headers.get(start);
        if (header == null) {
            header = provider.getHeaderView(start);
            if (header == null) {
                return;
            }
            // Width is exactly the list's inner width; height is at most the list's height, so the
            // header wraps its content.
            header.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.AT_MOST));
            // Laid out at the origin; the canvas translation below places it.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(start, header);
        }
        // top stays 0 unless a following section's first row is closer to the top than the
        // header's height.
        int top = 0;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int row = parent.getChildAdapterPosition(child) - headerRows;
            // A row equal to its own section start begins a section. Example: with header height
            // 60 and that row's top at 40, top becomes -20, so the sticky header is drawn 20px
            // higher, pushed by the incoming row.
            if (row > start && provider.getHeaderPosition(row) == row && child.getTop() < header.getHeight()) {
                top = Math.min(top, child.getTop() - header.getHeight());
            }
        }
        canvas.save();
        // The padding offsets keep the header inside the list's content area.
        canvas.translate(parent.getPaddingLeft(), parent.getPaddingTop() + top);
        header.draw(canvas);
        canvas.restore();
    }
}
