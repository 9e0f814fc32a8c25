/*
 * Holds one template widget tree and hands out deep copies of it, one per list row. copyOf copies
 * each widget's properties with LuaWidget.copy and then rebuilds the children of every
 * FlexContainer recursively. find searches the template tree depth first by id, and the
 * container's own view wraps the template's view.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.solvavo.vm.LuaTable;

import app.content.ContainerView;
import content.FlexContainer;

/**
 * A list row's template container: the widget (a FlexContainer with its widgets, or one widget)
 * that each row or section header of a list is made from. copyForRow gives a copy for a row; the
 * view is a ContainerView that holds the widget's view.
 */
public class RowTemplateContainer extends LuaWidget {
    private final LuaWidget template;

    public RowTemplateContainer(LuaWidget template) {
        // The wrapper has no properties of its own; they all live on the template.
        super(null);
        this.template = template;
    }

    /** A copy of the template, with copies of its widgets, for a row of the list owner. */
    public Object copyForRow(Object owner) {
        // Each row gets its own widget tree with its own property tables, so setting a property on
        // one row's widget leaves the template and the other rows alone.
        return new RowTemplateContainer(copyOf(template));
    }

    private static LuaWidget copyOf(LuaWidget widget) {
        // copy brings only the properties, so each child is copied in turn and added to the new
        // container in its original order.
        LuaWidget copy = widget.copy();
        if (widget instanceof FlexContainer) {
            for (Object child : ((LuaTable) ((FlexContainer) widget).getWidgets()[0]).list) {
                ((FlexContainer) copy).add(new Object[]{copy, copyOf((LuaWidget) child)});
            }
        }
        return copy;
    }

    /** The widget of the template whose id is given, or null. */
    public LuaWidget find(String id) {
        return find(template, id);
    }

    private static LuaWidget find(LuaWidget widget, String id) {
        // The id is checked first, then the children in order, so the first match in a depth-first
        // walk wins. A widget without an id never matches, since the string never equals null.
        if (id.equals(widget.getID())) {
            return widget;
        }
        if (widget instanceof FlexContainer) {
            for (Object child : ((LuaTable) ((FlexContainer) widget).getWidgets()[0]).list) {
                LuaWidget found = find((LuaWidget) child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    protected View createView(Context context) {
        ContainerView view = new ContainerView(context);
        // The template's view fills the row's width and takes its own height.
        view.addView(template.getWidget(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return view;
    }
}
