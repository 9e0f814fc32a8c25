/*
 * Callback handed to the VM by importScripts. It only logs the compile message, status code and
 * exception, and it ignores the GlobalLib passed to its constructor.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vmintf.KonyJavaScriptVM;

final class FileCompileListener implements KonyJavaScriptVM.FileCompileCallback {
    FileCompileListener(GlobalLib globalLib) {
    }

    public final void onFileCompiled(String statusMsg, int statusCode, KonyJSException exception) {
        KonyApplication.getLogger().log(0, "JSGlobalLib", "onFileCompiled(importScripts) : statusMsg=[" + statusMsg + "] statusCode=[" + statusCode + "] expObj=[" + exception + "]");
    }
}
