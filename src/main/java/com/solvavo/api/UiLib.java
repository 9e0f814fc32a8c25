/*
 * Implements kony.ui, which here has only Alert.
 */
package com.solvavo.api;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.AlertKeys;
import com.solvavo.api.ui.KonyAlert;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Namespace kony.ui. GlobalLib calls Alert by its position, 8; the positions before it belong to
 * widget constructors that this build does not have. A call runs on the main thread, through
 * AsyncInvokeOne.
 */
public final class UiLib extends LibraryCallHandler {
    /**
     * Nine slots put "Alert" at index 8, the position the calls use.
     */
    private static final String[] methods = {null, null, null, null, null, null, null, null, "Alert"};

    @Override
    public Object[] execute(int index, Object[] args) {
        // post queues the task without waiting, so the method returns result as it stands at that
        // moment.
        KonyMain.post(new AsyncInvokeOne(this, index, args));
        return this.result;
    }

    @Override
    Object[] invoke(int index, Object[] args) {
        if (index == 8) {
            // Alert(basicConfig, pspConfig): the message and the type from basicConfig.
            LuaTable config = (LuaTable) args[0];
            KonyAlert alert = new KonyAlert(KonyMain.getActContext());
            Object message = config.getTable("message");
            // A script nil becomes a null message.
            alert.setMessage(message == LuaNil.nil ? null : message.toString());
            Object type = config.getTable(AlertKeys.ALERT_TYPE);
            // Script numbers arrive as Double, so 1.0 gives type 1; a missing or non-number type
            // gives 0.
            alert.setAlertType(type instanceof Double ? ((Double) type).intValue() : 0);
            alert.show();
        }
        return null;
    }

    @Override
    public String getNameSpace() {
        return "kony.ui";
    }

    @Override
    public String[] getMethods() {
        return methods;
    }
}
