package app.content;

import android.view.View;

import com.solvavo.vm.LuaTable;

/**
 * Represents an individual row's data
 */
final class RowData {

    int rowType;

    boolean rowSelectable;

    /**
     * Cast to LuaTable when a templated header is built, so templated rows need table data.
     */
    Object rowData;

    boolean rowChecked;

    boolean rowExpanded;

    LuaTable rowTable;

    com.solvavo.api.ui.RowTemplateContainer rowWidgetTemplate;

    LuaTable accessibilityConfig;

    boolean rowVisible;

    LuaTable headerTable;

    LuaTable footerTable;

    RowState rowHolder;

    int rowIndex;

    /**
     * Cached reference to view of this row
     */
    View itemView;

    public RowData() {}
}
