/*
 * A singleton that marks an absent script value.
 */
package com.solvavo.vm;

import java.io.Serializable;

/**
 * The script's null and undefined. Compared by identity: there is only nil.
 */
public final class LuaNil implements Serializable {
    public static final LuaNil nil = new LuaNil();

    private LuaNil() {
    }

    /**
     * Deserialization returns the singleton, so identity checks against nil keep working.
     */
    private Object readResolve() {
        return nil;
    }

    @Override
    public String toString() {
        return "nil";
    }
}
