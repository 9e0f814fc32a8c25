/*
 * Runs on the VM thread's looper and drives the script VM from there. START_VM initialises the VM
 * with the registry's libraries and classes, runs every registered script, and reports VM_READY to
 * the main thread. START_APP runs the app script and then ApplicationLib.postAppInit.
 * CALL_FUNCTION rebuilds an argument array from the Bundle keys and executes the Function.
 */
package com.solvavo.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solvavo.js.api.ApplicationLib;
import com.solvavo.js.appsrc.KonyJavaScriptSource;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.VirtualMachine;

import java.io.IOException;

import runtime.RuntimeRegistry;

/**
 * The VM thread's messages: what=0 starts the VM (libraries, then the script sources), what=1
 * calls the script function msg.obj with the data's key0, key1, ..., what=2 runs the app's script.
 */
final class VmThreadHandler extends Handler {
    static final int START_VM = 0;
    static final int CALL_FUNCTION = 1;
    static final int START_APP = 2;

    VmThreadHandler(StartupInitializer.LooperThread thread) {
    }

    @Override
    public void handleMessage(Message msg) {
        // With no VM interface set, every message is dropped unhandled.
        VirtualMachine vm = StartupInitializer.vmInterface;
        if (vm == null) {
            return;
        }
        if (msg.what == START_VM) {
            vm.init(RuntimeRegistry.getLibraries(), RuntimeRegistry.getClasses());
            // Sources run in registry order, and each source's scripts in array order, so later
            // scripts can use what earlier ones define.
            for (KonyJavaScriptSource source : RuntimeRegistry.getSources()) {
                for (String script : source.getSource()) {
                    vm.runScript(script, source.getSourceName());
                }
            }
            // Sent only after every script has run, so the main thread never starts the app on a
            // partly loaded VM.
            StartupInitializer.mainHandler.sendEmptyMessage(MainThreadHandler.VM_READY);
        } else if (msg.what == CALL_FUNCTION && msg.obj instanceof Function) {
            Bundle data = msg.getData();
            int count = 0;
            // Counts consecutive keys from key0. For example, key0, key1 and key3 give a count of
            // 2, so key3 is never passed on.
            while (data.containsKey("key" + count)) {
                count++;
            }
            Object[] args = new Object[count];
            for (int i = 0; i < count; i++) {
                args[i] = data.get("key" + i);
            }
            ((Function) msg.obj).execute(args);
        } else if (msg.what == START_APP) {
            String name = AppResources.appScriptName();
            try {
                // postAppInit follows only a script that ran. If the script cannot be opened or
                // read, the IOException is logged and postAppInit is skipped.
                vm.runScript(AppResources.readText(AppResources.openScript(name)), name);
                ApplicationLib.postAppInit();
            } catch (IOException e) {
                KonyApplication.getLogger().log(0, StartupInitializer.TAG, "App script not found: " + name);
            }
        }
    }
}
