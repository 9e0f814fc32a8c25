/*
 * Ties a script object's property table to an Android view. The constructor fills the table,
 * getWidget builds the view once on the main thread and replays every stored property through
 * applyProperty, and setTable then sends each later change through that same method. A subclass
 * therefore only overrides createView and applyProperty. onUiThread and fromUiThread let calls
 * from other threads touch views by blocking until the main thread has run the work.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;

import java.util.Map;
import java.util.function.Supplier;

import content.FlexContainer;

/**
 * The base of widgets: a script object whose property table describes the widget, and the
 * Android view that shows it. The view is made on the main thread when first asked for (when the
 * widget's form shows, or a method needs it); each property then goes to applyProperty, and so
 * does each later change. A FlexContainer (a form is one) holds widgets: parent is the one that
 * holds this widget.
 */
public abstract class LuaWidget extends KonyJSObject {
    /** The widget's state while it is being restored. */
    public static final int KONY_WIDGET_RESTORE = 1;
    public static final String ATTR_WIDGET_ACCESSIBILITY_CONFIG = "accessibilityConfig";
    /** The widget's state. */
    public int widgetState = 0;
    /** The container that holds the widget, or null. */
    public FlexContainer parent;
    /**
     * Null until getWidget first runs; from then on the same view is reused. It is transient, so
     * it is not serialised with the object.
     */
    private transient View view;

    /** The named entries of each table among the constructor's arguments are its properties. */
    protected LuaWidget(Object[] props) {
        // A null array gives no properties. When several tables share a key, the later table's
        // value wins, because putAll overwrites.
        for (int i = 0; props != null && i < props.length; i++) {
            if (props[i] instanceof LuaTable) {
                table.putAll(((LuaTable) props[i]).map);
            }
        }
    }

    /** Makes the widget's view (on the main thread). */
    protected abstract View createView(Context context);

    /** Shows a property on the view (on the main thread); value is null once removed. */
    protected void applyProperty(String key, Object value) {
        if ("isVisible".equals(key)) {
            // Only an explicit false hides the view. True, any other value, or null after removal
            // shows it, and GONE also frees the widget's space in the layout.
            view.setVisibility(Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
        }
    }

    /** The widget's view, made on first use; call it on the main thread. */
    public View getWidget() {
        if (view == null) {
            // The view is assigned before the properties are replayed. An applyProperty that calls
            // getWidget, as TextBox does, then gets this view instead of recursing into another
            // createView.
            view = createView(KonyMain.getActContext());
            for (Map.Entry<Object, Object> entry : table.entrySet()) {
                applyProperty(entry.getKey().toString(), entry.getValue());
            }
        }
        return view;
    }

    /** A script's change of a property reaches the view at once. */
    @Override
    public void setTable(Object key, Object value) {
        // Storing the value and updating the view run together as one main-thread task. Before the
        // view exists only the table changes, and getWidget replays the stored value later.
        onUiThread(() -> {
            super.setTable(key, value);
            if (view != null) {
                // The view gets the value read back from the table rather than the argument, so it
                // shows what the table kept.
                applyProperty(key.toString(), getTable(key));
            }
        });
    }

    /** The widget's type and properties, as alert(widget) shows them. */
    public String getPropertiesInfo() {
        return getClass().getSimpleName() + " " + table;
    }

    /** A new widget of the same class with the same properties (not a container's widgets). */
    public LuaWidget copy() {
        LuaTable props = new LuaTable();
        for (Map.Entry<Object, Object> entry : table.entrySet()) {
            // Keys become strings so the new constructor sees ordinary named entries; the values
            // themselves are the same objects, not copies.
            props.map.put(entry.getKey().toString(), entry.getValue());
        }
        try {
            // The cast to Object passes the array as the single argument of the (Object[])
            // constructor instead of spreading it as varargs. A class without such a public
            // constructor ends in the IllegalStateException below.
            return getClass().getConstructor(Object[].class).newInstance((Object) new Object[]{props});
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The property "id", or null. */
    public Object getID() {
        return getTable("id");
    }

    /**
     * Runs the task on the main thread and waits until it has run; an error it raises goes on to
     * the caller.
     */
    public static void onUiThread(Runnable task) {
        // Already on the main thread, the task runs inline; posting it and waiting would block the
        // very thread that has to run it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
            return;
        }
        BlockingRunnable blocking = new BlockingRunnable(task);
        KonyMain.post(blocking);
        blocking.awaitCompletion();
    }

    /** Like onUiThread, for a task that gives a value. */
    public static <T> T fromUiThread(Supplier<T> task) {
        // A one-element array, because the lambda can't assign a local. It is read only after
        // onUiThread returns, when the task has run.
        Object[] result = new Object[1];
        onUiThread(() -> {
            result[0] = task.get();
        });
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }
}
