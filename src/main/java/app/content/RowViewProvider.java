/*
 * Builds the sticky header view for the section that contains a flat position. It maps the
 * position to the first row of its section and shifts past the list's header rows. It then either
 * creates a plain row view or copies the row's template, fills the copy from the row data and
 * gives it a background skin. A view that is built is tagged with the requested position, shifted
 * the same way.
 */
package app.content;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

/**
 * Provides the section header view for a row position
 */
final class RowViewProvider implements StickyHeaderDecoration.HeaderProvider {

    private LuaRecyclerSegUI owner;

    RowViewProvider(LuaRecyclerSegUI owner) {
        this.owner = owner;
    }

    @Override
    public final View getHeaderView(int flatPosition) {
        // Out-of-range positions give null. totalRowCount counts section rows and section headers
        // only, not list header or footer rows.
        if (flatPosition < 0 || flatPosition > (owner.model.totalRowCount() - 1))
            return null;
        // Example: two sections, each with a header and 3 rows, give counts 4 and 4. For flat
        // position 5, the first count is passed and 1 is less than 4, so the result is 4. With 2
        // header rows, position becomes 6.
        int position = owner.model.sectionStartIndex(flatPosition);
        if (owner.headerRowData != null) {
            position += owner.headerRowData.size();
        }
        View view = null;
        Drawable rowSkin = null;
        RowData rowObj = owner.model.rowFor(position);
        // A hidden row yields a null view, which is returned with no tag.
        if (rowObj.rowVisible) {
            if (rowObj.rowWidgetTemplate == null) {
                view = owner.createRowView(rowObj);
            } else {
                // The template is copied for the owner, then given the row's accessibility config,
                // registered with the owner, and filled from the row's data table.
                com.solvavo.api.ui.RowTemplateContainer rowWidget = (com.solvavo.api.ui.RowTemplateContainer) rowObj.rowWidgetTemplate
                        .copyForRow(owner);
                rowWidget.setTable(LuaWidget.ATTR_WIDGET_ACCESSIBILITY_CONFIG,
                        rowObj.accessibilityConfig);
                owner.registerRowTemplate(rowWidget);
                owner.applyRowData(null, ((LuaTable) rowObj.rowData).map,
                        rowWidget);
                view = rowWidget.getWidget();
                if (view instanceof ContainerView) {
                    ((ContainerView) view).setHeaderMode(true);
                    // When sections are not flat, the header container is sized to the list's
                    // measured height.
                    if (!owner.model.sectionsFlat) {
                        ((ContainerView) view).setContainerHeight(owner.recyclerView.getMeasuredHeight());
                    }
                }
                com.solvavo.api.ui.Skin skinToApply = owner
                        .getRowSkin((LuaTable) rowObj.rowData);
                // Order of choice: the row's own skin first. Otherwise the model's default skin is
                // used, but only if its background is a GradientSkinDrawable; if not, the
                // background is null. With no default skin, a blue-to-white GradientSkinDrawable
                // is built from the values shown.
                if (skinToApply == null) {
                    if (owner.model.defaultSkin != null) {
                        Drawable dr = owner.model.defaultSkin.getBackground(true);
                        if (dr instanceof GradientSkinDrawable) {
                            rowSkin = dr;
                        }
                    } else {
                        rowSkin = new GradientSkinDrawable(180, new int[] { Color.BLUE,
                                Color.WHITE }, new float[] { 0.0F, 1.0F });
                    }
                } else {
                    rowSkin = skinToApply.getBackground();
                }
                view.setBackgroundDrawable(rowSkin);
            }
        }
        if (view != null) {
            // The tag adds the header row count to the position asked for, not to the section
            // start, so it names the requested position in adapter terms.
            view.setTag(Integer.valueOf(owner.headerRowData != null
                    ? flatPosition + owner.headerRowData.size() : flatPosition));
        }
        return view;
    }

    @Override
    public int getHeaderPosition(int location) {
        // Unlike getHeaderView, this does not add the list's header row count.
        return owner.model.sectionStartIndex(location);
    }
}
