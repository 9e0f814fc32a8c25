/*
 * Shows its text property in a single-line EditText, kept up to date through LuaWidget's property
 * path, and lets scripts set and read the selection. Both selection calls touch the view, so they
 * run on the main thread and wait for it.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

/**
 * The text box widget (textbox2): one line of editable text, property "text".
 */
public class TextBox extends LuaWidget {
    public TextBox(Object[] props) {
        super(props);
    }

    @Override
    protected View createView(Context context) {
        EditText edit = new EditText(context);
        edit.setSingleLine(true);
        return edit;
    }

    @Override
    protected void applyProperty(String key, Object value) {
        // Keeps the base handling of isVisible.
        super.applyProperty(key, value);
        // getWidget returns the view already made, because LuaWidget assigns it before replaying
        // properties. A removed text clears the box.
        if ("text".equals(key)) {
            ((EditText) getWidget()).setText(value == null ? "" : value.toString());
        }
    }

    /** args: this text box, the start, then the end (the start without one). */
    public void setSelection(Object[] args) {
        onUiThread(() -> {
            EditText edit = (EditText) getWidget();
            int start = position(args[1], edit);
            // With no end the start is used twice, which places the cursor there without selecting
            // anything.
            edit.setSelection(start, args.length > 2 ? position(args[2], edit) : start);
        });
    }

    private static int position(Object value, EditText edit) {
        // Script numbers arrive as Double. With the text "hello", 0 to 5 are accepted, 6 or -1
        // raise 11001, and 2.7 becomes 2.
        if (!(value instanceof Double) || (Double) value < 0 || (Double) value > edit.length()) {
            throw new LuaError("Invalid number of arguments or invalid type of arguments to setSelection API ", 11001);
        }
        return ((Double) value).intValue();
    }

    /** The selection as {startIndex, endIndex}. */
    public Object getSelection() {
        return fromUiThread(() -> {
            EditText edit = (EditText) getWidget();
            LuaTable selection = new LuaTable();
            // Stored as doubles, the number type that scripts use.
            selection.setTable("startIndex", (double) edit.getSelectionStart());
            selection.setTable("endIndex", (double) edit.getSelectionEnd());
            return selection;
        });
    }
}
