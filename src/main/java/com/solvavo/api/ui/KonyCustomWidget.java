/*
 * Wraps a native View so that scripts can read its properties and call its methods by name through
 * reflection. getProperty and invoke hand tasks to onUiThread. Those tasks call back onPropertyGet
 * and invokeMethod, and the property result is left in propertyValue for getProperty to return.
 */
package com.solvavo.api.ui;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * A widget that native code makes of one of its views, the native component: its properties are
 * read, and its methods called, by name on the main thread (PropertyGetTask,
 * CustomWidgetInvokeTask), from any thread.
 */
public class KonyCustomWidget {
    public final View nativeComponent;
    /** The value that the last PropertyGetTask read. */
    Object propertyValue;

    public KonyCustomWidget(View nativeComponent) {
        this.nativeComponent = nativeComponent;
    }

    /** The value of the component's property name: what its getName() or isName() gives. */
    public Object getProperty(String name) {
        // Returns whatever propertyValue holds once onUiThread returns.
        LuaWidget.onUiThread(new PropertyGetTask(this, name));
        return propertyValue;
    }

    /** Calls the component's method name with the arguments: a list, an array, one value or null for none. */
    public void invoke(String name, Object args) {
        LuaWidget.onUiThread(new CustomWidgetInvokeTask(this, name, args));
    }

    Object onPropertyGet(View component, Object name) {
        String property = name.toString();
        // Capitalises the first letter, so "text" tries getText and then isText. An empty name
        // throws StringIndexOutOfBoundsException.
        property = Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (String prefix : new String[]{"get", "is"}) {
            try {
                Object value = component.getClass().getMethod(prefix + property).invoke(component);
                // Text values such as a Spannable are turned into plain Strings.
                return value instanceof CharSequence ? value.toString() : value;
            } catch (NoSuchMethodException e) {
                // try the next prefix
            } catch (IllegalAccessException | InvocationTargetException e) {
                // An error thrown by the getter itself ends the search, and is not treated as a
                // missing getter.
                throw new IllegalStateException("Can't read " + name + ": " + e, e);
            }
        }
        throw new IllegalArgumentException(component.getClass().getSimpleName() + " has no property " + name);
    }

    void invokeMethod(Object name, Object args) {
        // Normalises the arguments. A List or array is spread, null means no arguments, and any
        // other value becomes a single argument.
        Object[] values = args instanceof List ? ((List<?>) args).toArray()
                : args instanceof Object[] ? (Object[]) args : args == null ? new Object[0] : new Object[]{args};
        for (Method method : nativeComponent.getClass().getMethods()) {
            // Only public methods, including inherited ones, with the right name and argument
            // count are tried, in the order getMethods gives.
            if (method.getName().equals(name) && method.getParameterCount() == values.length) {
                Object[] call = new Object[values.length];
                for (int i = 0; i < values.length; i++) {
                    // Numbers are converted per parameter before each try, so every overload gets
                    // its own conversion.
                    call[i] = toType(values[i], method.getParameterTypes()[i]);
                }
                try {
                    method.invoke(nativeComponent, call);
                    return;
                } catch (IllegalArgumentException e) {
                    // another method of that name takes these arguments
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("Can't call " + name + ": " + e, e);
                }
            }
        }
        throw new IllegalArgumentException(nativeComponent.getClass().getSimpleName() + " has no method " + name + " for " + values.length + " arguments");
    }

    /** A script's number as the number type that a parameter takes. */
    private static Object toType(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number number = (Number) value;
        if (type == int.class || type == Integer.class) {
            // intValue truncates, so 2.7 becomes 2. Parameter types not listed here, such as
            // double, get the Number as it is.
            return number.intValue();
        }
        if (type == float.class || type == Float.class) {
            return number.floatValue();
        }
        if (type == long.class || type == Long.class) {
            return number.longValue();
        }
        return number;
    }
}
