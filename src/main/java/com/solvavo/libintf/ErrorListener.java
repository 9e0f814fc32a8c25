/*
 * Script errors arrive as a LuaError, and other failures as a code with their Throwable.
 */
package com.solvavo.libintf;

import com.solvavo.vm.LuaError;

/**
 * Told of the errors that no script handler took.
 */
public interface ErrorListener {
    void onLuaError(LuaError luaError);

    void onError(int code, Throwable th);
}
