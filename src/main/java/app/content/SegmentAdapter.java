/*
 * Adapts the owner's row model to RecyclerView: row counts and types come from the model.
 * onCreateViewHolder builds one view per type: a fresh copy of the item template for rows, an
 * empty frame for headers, and the owner's text view for other rows. Binding first takes the row's
 * pending add animation out of the owner's map, so each animation is used once. It then fills the
 * view according to the row type.
 */
package app.content;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.RowTemplateContainer;
import com.solvavo.vm.LuaTable;

/**
 * The rows of a sectioned list for its RecyclerView, by row type: rows made from the item
 * template, section headers (the views that the owner's RowViewProvider makes, as the sticky
 * header shows them), and rows without a template, which show their text.
 */
final class SegmentAdapter extends RowAdapter {
    static final int ROW = 0;
    static final int HEADER = 1;
    static final int TEXT = 2;

    private final LuaRecyclerSegUI owner;

    SegmentAdapter(LuaRecyclerSegUI owner) {
        this.owner = owner;
    }

    /** A row's holder, with the row's copy of the item template (null for other types). */
    static final class RowViewHolder extends RowHolder {
        final RowTemplateContainer widget;

        RowViewHolder(View itemView, RowTemplateContainer widget) {
            super(itemView);
            this.widget = widget;
        }
    }

    @Override
    public int getItemCount() {
        return owner.model.updateRowCount();
    }

    @Override
    public int getItemViewType(int position) {
        return owner.model.getRowType(position);
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int type) {
        RowTemplateContainer widget = type == ROW ? owner.newRowWidget() : null;
        View view = type == HEADER ? new FrameLayout(parent.getContext())
                : widget != null ? widget.getWidget() : owner.createRowView(null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Every type gets a RowViewHolder so that binding can cast without checking; widget is
        // null for header and text rows.
        return new RowViewHolder(view, widget);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        RowData row = owner.model.rowFor(position);
        RowViewHolder rowHolder = (RowViewHolder) holder;
        // Removing the entry hands the animation over once, so a later rebind of the same row gets
        // none.
        rowHolder.addAnimation = owner.addAnimations.remove(row);
        // A recycled holder may still carry an earlier row's remove animation.
        rowHolder.removeAnimation = null;
        if (getItemViewType(position) == HEADER) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            // Header frames are reused, so the previous header view must be removed first.
            frame.removeAllViews();
            // The provider counts section rows only, so the list's header rows are subtracted.
            // Example: with two header rows, adapter position 5 becomes section position 3.
            View header = owner.headerProvider.getHeaderView(position - owner.headerRowData.size());
            if (header != null) {
                frame.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } else if (rowHolder.widget != null) {
            owner.applyRowData(null, ((LuaTable) row.rowData).map, rowHolder.widget);
            Skin skin = owner.getRowSkin((LuaTable) row.rowData);
            // Null when the row has no skin, which clears a background left by an earlier row.
            holder.itemView.setBackground(skin == null ? null : skin.getBackground());
        } else {
            ((TextView) holder.itemView).setText(LuaRecyclerSegUI.textOf(row.rowData));
        }
    }
}
