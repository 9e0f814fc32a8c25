/*
 * Validates script tables for notification actions and categories and writes them through
 * NotificationSettingsStore. createAction, registerCategory and setProperties each open a store,
 * make their calls and close it, while createCategory is delegated whole to a static store method.
 * Argument errors use code 101 for a missing argument, 100 for a wrong type and 102 for bad nested
 * input. Only createAction and createCategory return a value; the other two return null.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.Library;
import com.solvavo.notification.NotificationSettingsStore;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class NotificationSettingsLibrary implements Library {

    private static String[] methodNames = new String[]{"createAction", "createCategory", "registerCategory", "setProperties"};

    @Override
    public final Object[] execute(int methodIndex, Object[] params) {
        // Stays null, so registerCategory, setProperties and unknown indexes return nothing.
        Object[] outParams = null;

        if (methodIndex == 0) {
            Object actionId = null;
            Object actionLabel = null;
            Object image = null;
            // Default used when pspConfig has no numeric visibleOn.
            double visibility = 1;
            if (params == null || params.length <= 0) {
                throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.createAction()");
            } else if (!(params[0] instanceof LuaTable)) {
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createAction()");
            }
            LuaTable actionParams = (LuaTable) params[0];
            actionId = actionParams.getTable("id");
            actionLabel = actionParams.getTable("label");
            // Both id and label must be strings, so a number id such as 5 is rejected with code
            // 100.
            if (!(actionId instanceof String) || !(actionLabel instanceof String)) {
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.createAction()");
            }
            Object config = actionParams.getTable("pspConfig");
            // pspConfig is optional. LuaNil.nil skips it, a table supplies image and visibleOn,
            // and any other type raises 102.
            if (config instanceof LuaTable) {
                LuaTable pspConfig = (LuaTable) config;
                Object iconImg = pspConfig.getTable("image");
                // An image value of LuaNil.nil leaves image null; any other value is passed
                // through untyped.
                if (iconImg != LuaNil.nil) {
                    image = iconImg;
                }
                Object iconVisibility = pspConfig.getTable("visibleOn");
                // Only a Double replaces the default. A visibleOn of 2.0 gives visibility 2.0,
                // while a string such as "2" keeps 1.
                if (iconVisibility instanceof Double) {
                    visibility = (double) pspConfig.getTable("visibleOn");
                }
            } else if (config != LuaNil.nil){
                throw new LuaError(102, "Error", "Invalid pspConfig input for kony.notificationsettings.createAction()");
            }
            NotificationSettingsStore newAction = new NotificationSettingsStore();
            newAction.createAction(actionId, actionLabel, image, visibility);
            // Each call opens its own store and closes it once the action is written.
            newAction.close();
            LuaTable returnTable = new LuaTable();
            // The script gets back a table holding only the id it supplied.
            returnTable.setTable("actionId", actionId);
            return new Object[]{returnTable};
        } else if (methodIndex == 1) {
            return NotificationSettingsStore.createCategory(params);
        } else if (methodIndex == 2) {
            if (params == null || params.length <= 0) {
                throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.registerCategory()");
            } else if (!(params[0] instanceof LuaTable)) {
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.registerCategory()");
            }
            LuaTable categories = (LuaTable) params[0];
            // The argument must be a table whose categories entry is itself a table with at least
            // one list element.
            if (!(categories.getTable("categories") instanceof LuaTable)) {
                throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
            }
            categories = (LuaTable)categories.getTable("categories");
            if (categories.list == null || categories.list.size() <= 0) {
                throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
            }
            NotificationSettingsStore category = new NotificationSettingsStore();
            // Elements are checked and registered in order. On the first bad element the store is
            // closed before throwing, and categories registered earlier in the loop are not undone
            // here. For example, with elements {categoryId "a"} and 7, "a" is registered and then
            // code 102 is raised.
            for (int i = 0 ; i < categories.list.size(); i++) {
                Object catParams = categories.list.get(i);
                if (!(catParams instanceof LuaTable)) {
                    category.close();
                    throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
                }
                Object categoryId = ((LuaTable)catParams).getTable("categoryId");
                if (!(categoryId instanceof String)) {
                    category.close();
                    throw new LuaError(102, "Error", "Invalid categories input for kony.notificationsettings.registerCategory()");
                } else {
                    category.registerCategory(categoryId);
                }
            }
            // The store is also closed on the success path, after every category is registered.
            category.close();
        } else if (methodIndex == 3) {
            if (params == null || params.length <= 0) {
                throw new LuaError(101, "Error", "Invalid number of arguments for kony.notificationsettings.setProperties()");
            } else if (!(params[0] instanceof LuaTable)) {
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.setProperties()");
            }
            LuaTable categoryProps = (LuaTable) params[0];
            Object categoryId = categoryProps.getTable("categoryId");
            if (!(categoryId instanceof String)) {
                throw new LuaError(100, "Error", "Invalid type of arguments for kony.notificationsettings.setProperties()");
            }
            Object properties = categoryProps.getTable("properties");
            // properties is optional. LuaNil.nil, or a table with an empty map, does nothing and
            // opens no store; any other type raises 102.
            if (properties instanceof LuaTable) {
                LuaTable propertyTable = (LuaTable) properties;
                if (propertyTable.map != null && propertyTable.map.size() > 0) {
                    NotificationSettingsStore category = new NotificationSettingsStore();
                    // Only the keyed part of the table is passed, so list entries are not written.
                    category.setProperties(propertyTable.map, categoryId);
                    category.close();
                }
            } else if (properties != LuaNil.nil) {
                throw new LuaError(102, "Error", "Invalid properties input for kony.notificationsettings.setProperties()");
            }
        }
        return outParams;
    }

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.notificationsettings";
    }
}
