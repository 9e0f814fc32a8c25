/*
 * Adapts a plain Library into a script class. createInstance builds the widget with the Maker,
 * while method calls, method names and the namespace all pass through to that one library. The
 * index each call carries is therefore read by the same library that listed the methods.
 */
package com.solvavo.api.ui;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

import java.util.Map;

/**
 * A widget's script class: new namespace(props...) makes the widget, and the widget carries the
 * library's methods, each of which gets the widget as args[0]. In RuntimeRegistry:
 * WidgetClass.register(classes, new SomeWidgetLib(), SomeWidget::new).
 */
public final class WidgetClass extends JSLibrary {
    /** Makes a widget from the constructor's arguments. */
    public interface Maker {
        LuaWidget make(Object[] props);
    }

    private final Library library;
    private final Maker maker;

    public WidgetClass(Library library, Maker maker) {
        this.library = library;
        this.maker = maker;
    }

    /** Registers the class under the library's namespace. */
    public static void register(Map<String, Library> classes, Library library, Maker maker) {
        classes.put(library.getNameSpace(), new WidgetClass(library, maker));
    }

    @Override
    public Object createInstance(Object[] args, long handle) {
        LuaWidget widget = maker.make(args);
        // The handle given for the instance being made is stored on the widget it becomes.
        widget.handle = handle;
        return widget;
    }

    @Override
    public Object[] execute(int index, Object[] args) {
        return library.execute(index, args);
    }

    @Override
    public String getNameSpace() {
        return library.getNameSpace();
    }

    @Override
    public String[] getMethods() {
        return library.getMethods();
    }
}
