/*
 * Tests how the JavaScript VM passes values between script and native code, binds native classes,
 * and routes errors. A recording library `test` stores every value passed to got and offers a
 * raising method, a silent method and a method that calls back. A JSLibrary under "test.Thing"
 * makes Thing objects. The VM runs on the test thread, so results can be read right after
 * runScript returns. Errors not caught by a script go to the ErrorListener installed in startVm,
 * which collects them in `uncaught`.
 */
package com.solvavo.vmintf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppHarness;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.ErrorListener;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The VM's rules: how values cross, how classes bind, where errors go. The VM runs on the test
 * thread here, with a library that records what it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class KonyJavaScriptVMTest {
    private final List<Object> got = new ArrayList<>();
    private final List<LuaError> uncaught = new ArrayList<>();
    private KonyJavaScriptVM vm;

    static final class Thing extends KonyJSObject {
    }

    /**
     * test.got(x) keeps x and gives it back, test.fail() raises 101, test.none() gives nothing,
     * test.call(f) calls f('v').
     */
    private final Library test = new Library() {
        // The index follows the order of getMethods: 0 got, 1 fail, 2 none, 3 call. So the
        // fall-through path at the end serves got.
        public Object[] execute(int index, Object[] args) {
            if (index == 1) {
                throw new LuaError(101, "Error", "bad");
            }
            if (index == 3) {
                // Returns the callback's own result array, so the function's return value goes
                // back to the script.
                return ((Function) args[0]).execute(new Object[]{"v"});
            }
            if (index == 2) {
                // Returning null, not an empty array, is what test.none() === undefined checks.
                return null;
            }
            got.add(args[0]);
            return new Object[]{args[0]};
        }

        public String getNameSpace() {
            return "test";
        }

        public String[] getMethods() {
            return new String[]{"got", "fail", "none", "call"};
        }
    };

    /** new test.Thing(label); thing.self() gives the object that the method got first. */
    private final JSLibrary things = new JSLibrary() {
        public Object createInstance(Object[] args) {
            Thing thing = new Thing();
            thing.setTable("label", args[0]);
            return thing;
        }

        public Object[] execute(int index, Object[] args) {
            // args[0] is the receiver, which lets the script check that self() gives back the very
            // object it was called on.
            return new Object[]{args[0]};
        }

        public String getNameSpace() {
            return "Thing";
        }

        public String[] getMethods() {
            return new String[]{"self"};
        }
    };

    @Before
    public void startVm() {
        vm = (KonyJavaScriptVM) VmFactory.createVm(VmFactory.LANG_JS);
        vm.setErrorListener(new ErrorListener() {
            // Only LuaErrors are kept; onError calls are ignored.
            public void onLuaError(LuaError e) {
                uncaught.add(e);
            }

            public void onError(int code, Throwable th) {
            }
        });
        // The class is registered by its full script name, and its methods and constructor become
        // reachable as test.Thing.
        vm.init(Collections.singletonList(test), Collections.singletonMap("test.Thing", things));
    }

    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    @Test
    public void scriptValuesReachNativeCode() {
        vm.runScript("test.got(2); test.got('a'); test.got(true); test.got(null); test.got(undefined);"
                + "test.got([1, 'x']); test.got({k: 1, n: null}); test.got(function () {});", "t");
        // Numbers arrive as Double, even whole ones.
        assertEquals(2.0, got.get(0));
        assertEquals("a", got.get(1));
        assertEquals(true, got.get(2));
        assertSame(LuaNil.nil, got.get(3));
        // null and undefined both arrive as the single LuaNil.nil.
        assertSame(LuaNil.nil, got.get(4));
        // A script array becomes a LuaTable of its items, with numbers again as Doubles.
        assertEquals("[1.0, x]", got.get(5).toString());
        LuaTable map = (LuaTable) got.get(6);
        assertEquals(1.0, map.getTable("k"));
        // An object property set to null is kept as LuaNil.nil rather than dropped.
        assertSame(LuaNil.nil, map.getTable("n"));
        assertTrue(got.get(7) instanceof Function);
        assertTrue(uncaught.isEmpty());
    }

    @Test
    public void nativeValuesReachTheScript() {
        vm.runScript("var t = test.got({a: [1, 2], s: 's'});"
                + "test.got(Array.isArray(t.a) && t.a[1] === 2 && t.s === 's');"
                + "test.got(test.none() === undefined);"
                + "var f = function () {}; test.got(test.got(f) === f);", "t");
        // got(1) shows a returned table reads back as an array and object. got(2) shows none gives
        // undefined. got(4) shows a function passed out and back keeps its identity; got(3) is the
        // function itself.
        assertEquals(true, got.get(1));
        assertEquals(true, got.get(2));
        assertEquals(true, got.get(4));
        assertTrue(uncaught.isEmpty());
    }

    @Test
    public void classObjectsCarryTheirMethodsAndProperties() {
        vm.runScript("var t = new test.Thing('x'); test.got(t.label); t.label = 'y';"
                + "test.got(t.self() === t && t instanceof test.Thing); test.got(test.Thing('z').label);", "t");
        assertEquals("x", got.get(0));
        assertEquals(true, got.get(1));
        assertEquals("z", got.get(2));
        // Native code can build the same class by name without running a script.
        Thing thing = (Thing) KonyJSVM.createJSObject("test.Thing", new Object[]{"n"});
        assertEquals("n", thing.getTable("label"));
    }

    @Test
    public void nativeErrorsAreScriptErrors() {
        // A native LuaError becomes a script error whose code, message and name can be read in
        // catch.
        vm.runScript("try { test.fail(); } catch (e) { test.got(e.code + ' ' + e.message + ' ' + e.name); }", "t");
        assertEquals("101 bad Error", got.get(0));
        vm.runScript("test.fail();", "t");
        // A syntax error never reaches a native call, yet it is reported to the listener with code
        // 1000.
        vm.runScript("this is not a script", "t");
        assertEquals(101, uncaught.get(0).getErrorCode());
        assertEquals("bad", uncaught.get(0).getErrorMessage());
        assertEquals(1000, uncaught.get(1).getErrorCode());
    }

    @Test
    public void callbackErrorsGoToTheScriptOrTheUncaughtPath() {
        vm.runScript("var f = function (v) { throw new Error('in ' + v); };"
                + "try { test.call(f); } catch (e) { test.got('caught ' + e.message); } test.got(f);", "t");
        assertEquals("caught in v", got.get(0));
        assertTrue(uncaught.isEmpty());
        // Called from native code with no script frame to catch it, the error goes to the
        // listener, and execute returns null.
        assertEquals(null, ((Function) got.get(1)).execute(new Object[]{"w"}));
        assertEquals("in w", uncaught.get(0).getErrorMessage());
    }
}
