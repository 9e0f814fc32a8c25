/*
 * Maps the two MVC form calls onto the form library obtained from MvcApi. Index 0 runs that
 * library's show method and index 1 its destroy method, both with the same arguments. Any other
 * index returns null.
 */
package com.solvavo.js.api;

import com.solvavo.api.MvcApi;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import runtime.LibraryUtils;

public final class MvcLibrary implements Library {

    private static Library formLibrary;
    private static String[] methodNames = new String[]{"showForm", "destroyForm"};
    private static HashMap<String, Integer> methodIndexes;

    /**
     * Both fields are static, so each construction replaces the library and its index map for
     * every instance.
     */
    public MvcLibrary() {
        formLibrary = MvcApi.getLibrary();
        methodIndexes = LibraryUtils.getMethodIndexes(formLibrary);
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] params) {
        switch(methodIndex) {
            case 0:
                return formLibrary.execute(methodIndexes.get("show").intValue(), params);
            case 1:
                return formLibrary.execute(methodIndexes.get("destroy").intValue(), params);
            default:
                return null;
        }
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "_kony.mvc";
    }
}
