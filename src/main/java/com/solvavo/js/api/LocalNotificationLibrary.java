/*
 * Exposes local notification operations to scripts by index: the first three forward the raw
 * argument array to LocalNotificationManager, and the fourth returns its notification list. Only
 * setCallbacks reports a status code, which execute turns into a LuaError.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.Library;
import com.solvavo.notification.LocalNotificationManager;
import com.solvavo.vm.LuaError;

public final class LocalNotificationLibrary implements Library {

    private static String[] methodNames = new String[] {"create", "cancel", "setCallbacks", "getNotifications"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] parameters) {
        Object[] returnArray = null;
        // Stays -1 unless setCallbacks runs. Only 1400 and 1401 raise an error; any other code
        // falls through and returns normally.
        int errCode = -1;
        if (methodIndex == 0) {
            LocalNotificationManager.create(parameters);
        } else if (methodIndex == 1) {
            LocalNotificationManager.cancel(parameters);
        } else if (methodIndex == 2) {
            errCode = LocalNotificationManager.setCallbacks(parameters);
        } else if (methodIndex == 3) {
            returnArray = LocalNotificationManager.getNotifications();
        }
        if (errCode == 1400) {
            throw new LuaError("Invalid number of arguments for kony.localnotifications API's", 101);
        } else if (errCode == 1401) {
            throw new LuaError("Illegal arguments for kony.push API's", 102);
        }
        // Null for every index except 3.
        return returnArray;

    }

    @Override
    public final String getNameSpace() {
        return "kony.localnotifications";
    }
}
