/*
 * Exposes CordovaWebWidget navigation, history, content loading and script evaluation to scripts
 * under kony.ui.CordovaWebWidget. execute either posts a CordovaWebWidgetTask through
 * KonyMain.postToUiThread without waiting, or runs the static dispatch on the calling thread and
 * stores its output in result. dispatch logs the method index and returns null when there is no
 * widget argument. Otherwise it casts args[0] to CordovaWebWidget and calls the method matching
 * the index.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.CordovaWebWidget;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.content.ContentSource;

public final class CordovaWebWidgetLib implements Library {

    /**
     * The index in this array is the method number tested by both dispatch and execute.
     */
    private static String[] methodNames = new String[]{
            /*0*/"reload",
            /*1*/"goForward",
            /*2*/"goBack",
            /*3*/"canGoBack",
            /*4*/"canGoForward",
            /*5*/"clearHistory",
            /*6*/"loadData",
            /*7*/"evaluateJavaScript",
            /*8*/"evaluateJavaScriptAsync"

    };

    /**
     * Query names of exported methods.
     */
    public final String[] getMethods() {
        return CordovaWebWidgetLib.methodNames;
    }

    public final String getNameSpace() {
        return "kony.ui." + "CordovaWebWidget";
    }

    /**
     * A value returned by execute() back into the application.
     */
    Object[] result = null;

    // Runs the API with the given index on the calling thread.
    static Object[] dispatch(int method_number, Object[] args) {
        KonyApplication.getLogger().log(0, "JSCordovaWebWidgetLib", "Executing the method index : " + method_number);

        // A missing or nil widget returns null before any cast, so a call on an absent widget does
        // nothing.
        if (args == null || args.length == 0) {
            return null;
        }
        if (args[0] == LuaNil.nil) {
            return null;
        }

        if (method_number == 0) {
            ((CordovaWebWidget) args[0]).reloadPage();
        } else if (method_number == 1) {
            ((CordovaWebWidget) args[0]).navigateForward();
        } else if (method_number == 2) {
            ((CordovaWebWidget) args[0]).navigateBack();
        } else if (method_number == 3) {
            // Queries 3 and 4 return the widget's answer in a one-element array; the navigation
            // and history calls fall through to return null.
            return new Object[]{((CordovaWebWidget) args[0]).canNavigateBack()};
        } else if (method_number == 4) {
            return new Object[]{((CordovaWebWidget) args[0]).canNavigateForward()};
        } else if (method_number == 5) {
            ((CordovaWebWidget) args[0]).clearHistory();
        } else if (method_number == 6) {
            // loadData needs content in args[1] as a String or a ContentSource. Browser options in
            // args[2] are optional but must be a table if present. A count error uses code 101 and
            // a type error uses code 100.
            if (args == null || args.length <= 1) {
                throw new LuaError(101, "Error", "Invalid number of arguments");
            }
            if (!((args[1] instanceof String) || (args[1] instanceof ContentSource))) {
                throw new LuaError(100, "Error", "Invalid type of parameters");
            }
            LuaTable browserOpts = null;
            if (args.length > 2) {
                if (args[2] instanceof LuaTable) {
                    browserOpts = (LuaTable) args[2];
                } else {
                    throw new LuaError(100, "Error", "Invalid type of parameters");
                }
            }
            ((CordovaWebWidget) args[0]).loadData(args[1], browserOpts);
        } else if (method_number == 7) {
            // evaluateJavaScript converts args[1] with toString and returns the widget's result.
            // The async form also passes args[2] on unchanged and returns null.
            return new Object[]{((CordovaWebWidget) args[0]).evaluateJavaScript(args[1].toString())};
        } else if (method_number == 8) {
            ((CordovaWebWidget) args[0]).evaluateJavaScriptAsync(args[1].toString(), args[2]);
        }
        return null;

    }

    public final Object[] execute(int method_number, Object[] args) {
        //Navigation methods are posted to the UI thread, the rest run on the calling thread
        if ((method_number != 3) && (method_number != 4) && (method_number != 5) && (method_number != 6)
                && (method_number != 7) && (method_number != 8)) {
            // For posted methods, execute returns whatever result holds at that moment; the task
            // sets result only when it runs.
            KonyMain.postToUiThread(new CordovaWebWidgetTask(this, method_number, args));
        } else {
            result = dispatch(method_number, args);
        }
        return result;
    }
}
