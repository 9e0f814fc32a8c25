/*
 * Keeps script properties in a HashMap keyed by any object. Nil is never stored, so a property set
 * to nil reads the same as one that was never set.
 */
package com.solvavo.js.api;

import com.solvavo.vm.LuaNil;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A native object that scripts hold. Its properties are read and written through getTable and
 * setTable; handle names the script object that holds it.
 */
public class KonyJSObject implements Serializable {
    public long handle;
    /**
     * Protected so subclasses can read and fill it directly.
     */
    protected final HashMap<Object, Object> table = new HashMap<>();

    /** The property's value, or null when it has none. */
    public Object getTable(Object key) {
        return table.get(key);
    }

    /** Nil or null removes the property. */
    public void setTable(Object key, Object value) {
        if (value == null || value == LuaNil.nil) {
            table.remove(key);
        } else {
            table.put(key, value);
        }
    }
}
