/*
 * Picks a VirtualMachine from a language constant: only LANG_LUA (2) gives null, and every other
 * value, 0 or unknown ones included, gives a new JavaScript VM.
 */
package com.solvavo.vmintf;

public final class VmFactory {
    public static final int LANG_JS = 1;
    public static final int LANG_LUA = 2;

    /**
     * A JavaScript VM; this build has no Lua engine, so LANG_LUA gives null.
     */
    public static VirtualMachine createVm(int lang) {
        return lang == LANG_LUA ? null : new KonyJavaScriptVM();
    }
}
