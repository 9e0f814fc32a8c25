/*
 * Gives scripts access to a native container widget's view through one method, resolved by name
 * through an index map built at construction.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.NativeContainerWidget;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import runtime.LibraryUtils;

public final class NativeContainerLibrary implements Library {
    private HashMap<String, Integer> methodIndexes;
    private static String[] methodNames = new String[]{"getContainerView"};

    public NativeContainerLibrary() {
        this.methodIndexes = LibraryUtils.getMethodIndexes(this);
    }

    @Override
    public final Object[] execute(int m, Object[] params) {
        // No argument check: params[0] is cast straight to NativeContainerWidget. Its
        // getContainerView result is returned as the whole result array rather than wrapped.
        if (m == this.methodIndexes.get("getContainerView")) {
            KonyApplication.getLogger().log(0, "JSNativeContainerLib", "Executing getContainerView method");
            return ((NativeContainerWidget) params[0]).getContainerView();
        }
        return null;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.ui.NativeContainer";
    }
}
