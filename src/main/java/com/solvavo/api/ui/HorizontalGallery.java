/*
 * Lays an adapter's views in a horizontal LinearLayout inside a scroll view. It rebuilds the row
 * whenever the adapter reports a change, and tracks one selected index. Taps go through select and
 * then onItemClicked. setSelection selects, scrolls on a later frame and calls onItemSelected.
 * dispatchDraw paints a bar under the selected child.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of an adapter's views that scrolls sideways. A tap on an item selects it and goes to the
 * selection listener's onItemClicked; setSelection scrolls to an item and selects it. The views
 * keep the LinearLayout.LayoutParams that the adapter gives them; a bar marks the selected one.
 */
public class HorizontalGallery extends HorizontalScrollView {
    /** Hears the gallery's taps and selections. */
    public interface SelectionListener {
        void onNothingSelectedHandler();

        void onItemClicked(int position);

        void onItemSelected(int position);
    }

    private final LinearLayout row;
    private final Paint selectionPaint = new Paint();
    private BaseAdapter adapter;
    private SelectionListener selectionListener;
    private int spacing;
    /**
     * −1 means nothing is selected. dispatchDraw and fill both rely on that value.
     */
    private int selected = -1;
    /**
     * A change and an invalidation both rebuild the whole row.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HorizontalGallery(Context context) {
        super(context);
        row = new LinearLayout(context);
        addView(row);
        selectionPaint.setColor(Color.rgb(30, 136, 229));
    }

    /** Shows the adapter's views; null shows none. */
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering first stops the old adapter from triggering fill on this gallery.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fill();
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /** Builds the items' views again, each given the view in its place to reuse. */
    private void fill() {
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = row.getChildAt(i);
            // The child at the same index is passed as convertView, so an adapter that reuses it
            // keeps the view in place. A different view replaces the old one at that index.
            View view = adapter.getView(i, old, row);
            if (view != old) {
                if (old != null) {
                    row.removeViewAt(i);
                }
                row.addView(view, i);
            }
            int position = i;
            // The click listener is set on every pass, because positions can shift when the data
            // changes.
            view.setOnClickListener(v -> {
                select(position);
                if (selectionListener != null) {
                    selectionListener.onItemClicked(position);
                }
            });
        }
        // Drops leftover children. With a null adapter count is 0, so every child is removed.
        row.removeViews(count, row.getChildCount() - count);
        applySpacing(spacing, true);
        // The selection is dropped only when it now points past the end. A smaller index is kept,
        // even if it is now a different item.
        if (selected >= count) {
            selected = -1;
            if (selectionListener != null) {
                selectionListener.onNothingSelectedHandler();
            }
        }
    }

    private void select(int position) {
        selected = position;
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(i == position);
        }
        // Invalidating makes dispatchDraw move the bar to the new item.
        invalidate();
    }

    /** Selects the item and scrolls it to the middle, smoothly when animate is true; an index out of range is ignored. */
    public void setSelection(int position, boolean animate) {
        if (position < 0 || position >= row.getChildCount()) {
            return;
        }
        select(position);
        // Posting waits until the row is laid out, so the item's left and width are known.
        post(() -> {
            View item = row.getChildAt(position);
            if (item != null) {
                // Centres the item. For example, left 500, width 100 and gallery width 300 give x
                // = 500 − 100 = 400. HorizontalScrollView clamps x to its scroll range.
                int x = item.getLeft() - (getWidth() - item.getWidth()) / 2;
                if (animate) {
                    smoothScrollTo(x, 0);
                } else {
                    scrollTo(x, 0);
                }
            }
        });
        // The listener is told at once, before the posted scroll runs.
        if (selectionListener != null) {
            selectionListener.onItemSelected(position);
        }
    }

    /** Puts that many pixels between the items; relayout lays them out again at once. */
    public void applySpacing(int pixels, boolean relayout) {
        spacing = pixels;
        // Starts at 1 so the first item gets no margin and spacing lies only between items. Views
        // whose params are not LinearLayout.LayoutParams are left as they are.
        for (int i = 1; i < row.getChildCount(); i++) {
            ViewGroup.LayoutParams params = row.getChildAt(i).getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) params).leftMargin = pixels;
            }
        }
        // Without a relayout, the new margins apply only at the next layout.
        if (relayout) {
            row.requestLayout();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View item = selected < 0 ? null : row.getChildAt(selected);
        if (item != null) {
            // The bar is 4 dp tall along the item's bottom edge. It is drawn after the children,
            // so it lies over them.
            canvas.drawRect(item.getLeft(), item.getBottom() - ImageSource.toPixels(4), item.getRight(), item.getBottom(), selectionPaint);
        }
    }
}
