/*
 * A mutable container for script objects and arrays: number keys address a Vector, and any other
 * key is used as text in a Hashtable.
 */
package com.solvavo.vm;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A script object or array: the array part in list (index 0 first), the named part in map.
 */
public class LuaTable implements Serializable {
    public Vector<Object> list;
    public Hashtable<String, Object> map;

    public LuaTable() {
        this(0, 0);
    }

    public LuaTable(int arrayCapacity, int hashCapacity) {
        list = new Vector<>(arrayCapacity);
        map = new Hashtable<>(Math.max(hashCapacity, 1));
    }

    /**
     * A number key reads the array part, any other key the named part; an absent key gives nil.
     */
    public Object getTable(Object key) {
        Object value = null;
        if (key instanceof Number) {
            // Number keys are truncated, so 1.9 reads index 1; a negative or past-end index gives
            // nil.
            int i = ((Number) key).intValue();
            value = i >= 0 && i < list.size() ? list.get(i) : null;
        } else if (key != null) {
            // A key is looked up by its text, so the string "0" reads the named part, not index 0.
            value = map.get(key.toString());
        }
        return value == null ? LuaNil.nil : value;
    }

    public Object get(Object key) {
        return getTable(key);
    }

    /**
     * Setting nil or null removes a named key. A number key one past the end appends.
     */
    public void setTable(Object key, Object value) {
        if (value == null) {
            value = LuaNil.nil;
        }
        // In the array part, nil is stored rather than removed, which keeps later indexes in
        // place.
        if (key instanceof Number) {
            int i = ((Number) key).intValue();
            // Only an existing index or the next one is written; on a two-item list, index 5 is
            // ignored.
            if (i == list.size()) {
                list.add(value);
            } else if (i >= 0 && i < list.size()) {
                list.set(i, value);
            }
        } else if (value == LuaNil.nil) {
            map.remove(key.toString());
        } else {
            map.put(key.toString(), value);
        }
    }

    public int size() {
        return list.size();
    }

    @Override
    public String toString() {
        return map.isEmpty() ? list.toString() : list.isEmpty() ? map.toString() : list + " " + map;
    }
}
