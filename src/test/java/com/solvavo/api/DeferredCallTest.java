package com.solvavo.api;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import runtime.RuntimeRegistry;

/** Library calls deferred to the main thread, on the started app's kony.lang library. */
@RunWith(RobolectricTestRunner.class)
public class DeferredCallTest {
    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    // J7: the posted calls run in turn when the main thread gets to them, and keep their returns.
    @Test
    public void postedCallsRunOnTheMainThreadAndKeepTheirResult() throws Exception {
        AppHarness.start("kony.lang.setUncaughtExceptionHandler(function (e) {});");
        Function handler = KonyMain.getUncaughtExceptionHandler();
        Library lang = RuntimeRegistry.getLibraries().stream().filter(l -> "kony.lang".equals(l.getNameSpace())).findFirst().get();
        LibraryCallHandler get = new LibraryCallHandler(lang);
        LibraryDispatcher clear = new LibraryDispatcher(lang);
        KonyMain.post(new AsyncInvokeOne(get, 1, new Object[0]));
        KonyMain.post(new AsyncInvokeThree(clear, 0, new Object[]{LuaNil.nil}));
        assertSame(handler, KonyMain.getUncaughtExceptionHandler());
        AppHarness.waitIdle(100, 5000);
        assertSame(handler, get.result[0]);
        assertNull(clear.result);
        assertNull(KonyMain.getUncaughtExceptionHandler());
    }
}
