/*
 * Provides the global alert and importScripts functions. importScripts trims a path prefix and
 * asks the VM to run require on the script, with FileCompileListener logging the result. alert
 * builds a parameter table and hands it to a UiLib instance.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.UiLib;
import com.solvavo.api.ui.AlertKeys;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

/**
 * The method index follows supportedMethods order: 0 is alert, 1 is importScripts. The namespace is
 * empty, so both are exposed as globals.
 */
public final class GlobalLib implements Library {
    private static String[] supportedMethods = {"alert", "importScripts"};
    /**
     * Static and created only by the first constructor call; later instances reuse the same UiLib.
     */
    private static Library fallbackLibrary = null;

    public GlobalLib() {
        if (fallbackLibrary != null) return;

        fallbackLibrary = new UiLib();
    }

    public final Object[] execute(int index, Object[] args) {
        switch (index) {
            case 1: { // importScripts
                String str;
                if (args.length > 0 && args[0] instanceof String) {
                    str = (String) args[0];
                    // Keeps only the text between the first and second "./". For example,
                    // "./lib/a.js" splits into "" and "lib/a.js", giving "lib/a.js", while "a.js"
                    // has no match and stays whole.
                    final String[] parts = str.split("\\./");
                    if (parts.length > 1) str = parts[1];
                    KonyApplication.getLogger().log(0, "JSGlobalLib", "Script File = " + str);
                    KonyJavaScriptVM.callFunction("require", new String[]{str}, new FileCompileListener(this));
                }
                break;
            }
            case 0: { // alert
                // A LuaWidget is shown as its properties info and any other value as its toString.
                // A null or missing argument gives an empty message.
                String str = args.length > 0 && args[0] != null ? (args[0] instanceof LuaWidget ? ((LuaWidget) args[0]).getPropertiesInfo() : args[0].toString()) : "";
                LuaTable params = new LuaTable();
                params.setTable("message", str);
                params.setTable(AlertKeys.ALERT_TYPE, new Double(0));
                // Calls UiLib index 8 with the table and a nil second argument, and returns its
                // result unchanged to the caller.
                return fallbackLibrary.execute(8, new Object[]{params, LuaNil.nil});
            }
            default:
                break;
        }
        return null;
    }

    public final String getNameSpace() {
        return "";
    }

    public final String[] getMethods() {
        return supportedMethods;
    }

}
