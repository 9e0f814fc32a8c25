/*
 * Hosts Rhino in interpreted mode and converts values between script and native form. init binds
 * each Library method as a function under its namespace, and each JSLibrary as a constructor whose
 * objects share one prototype of methods per library. runScript, callFunction and call enter
 * scripts and count depth: an error with script frames still below is rethrown for them to catch,
 * and only an outermost one reaches reportUncaught. Native objects cross as cached ScriptObject
 * wrappers, and libraryOf lets a wrapper find its methods. instance holds the app VM; a worker
 * thread may own another.
 */
package com.solvavo.vmintf;

import android.os.Bundle;
import android.os.Message;

import app.content.FileArrayObject;

import com.solvavo.android.AppResources;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.ErrorListener;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.KonyJSException;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EcmaError;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.WrappedException;
import org.mozilla.javascript.Wrapper;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The JavaScript VM: a bridge over Rhino, run interpreted on the VM thread. Libraries are bound
 * as namespace functions, JSLibrary classes as constructors whose objects carry the library's
 * methods. Values cross as Double, String, Boolean, LuaNil.nil, LuaTable and Function; other Java
 * objects pass through as themselves, their properties read and written through KonyJSObject's
 * getTable and setTable.
 */
public final class KonyJavaScriptVM implements VirtualMachine {
    /** Told of the outcome of loading a script file. */
    public interface FileCompileCallback {
        void onFileCompiled(String statusMsg, int statusCode, KonyJSException exception);
    }

    /**
     * This is the app's VM, set by the package-private constructor; reportError, createPersistent
     * and the uncaught-handler lookup use it.
     */
    static KonyJavaScriptVM instance;
    /** The VM of a worker's thread; native code on other threads reaches instance. */
    private static final ThreadLocal<KonyJavaScriptVM> workerVm = new ThreadLocal<>();

    private ErrorListener errorListener;
    private Context cx;
    private ScriptableObject scope;
    private Thread thread;
    /** How deep native code has entered the script; at 0 an error has no script left to catch it. */
    private int depth;
    /**
     * The last handle given to a created object. It is pre-incremented, so the first handle is 1,
     * and create and ClassFunction share it.
     */
    private long lastHandle;
    /**
     * Maps the full script path of each bound class, for example a.b.C, to its library; create
     * looks names up here.
     */
    final Map<String, JSLibrary> classes = new ConcurrentHashMap<>();
    /** The library of each class of objects that a bound class made, and its methods' prototype. */
    private final Map<Class<?>, Library> libraryOf = new ConcurrentHashMap<>();
    private final Map<Library, Scriptable> prototypes = new ConcurrentHashMap<>();
    /**
     * Keeps one wrapper per native object. Keys are held weakly and wrappers through a weak
     * reference, so neither keeps the other alive; lookups use the object's equals.
     */
    private final Map<Object, WeakReference<ScriptObject>> wrappers = new WeakHashMap<>();
    /**
     * Holds the handles pinned through KonyJSVM.createPersistent.
     */
    final Map<Long, Object> persistent = new ConcurrentHashMap<>();

    KonyJavaScriptVM() {
        // Each app VM that is made replaces instance.
        instance = this;
    }

    private KonyJavaScriptVM(ThreadLocal<KonyJavaScriptVM> vmOfThread) {
        // Binds the new VM to the thread that calls createWorkerVm and leaves instance untouched.
        vmOfThread.set(this);
    }

    /** A VM of the calling worker thread's own, beside the app's. */
    public static VirtualMachine createWorkerVm() {
        return new KonyJavaScriptVM(workerVm);
    }

    /** The calling thread's VM. */
    static KonyJavaScriptVM vm() {
        KonyJavaScriptVM vm = workerVm.get();
        // Threads without a worker VM, the main thread included, get the app VM.
        return vm != null ? vm : instance;
    }

    @Override
    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void init(List<Library> libraries, Map<String, Library> classMap) {
        // init must run on the thread that later runs scripts. The Rhino Context is entered here
        // and bound to this thread, and call compares against it.
        thread = Thread.currentThread();
        cx = Context.enter();
        // Optimization level -1 runs scripts interpreted, without generating classes.
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        scope = cx.initStandardObjects();
        // require(name) evaluates the named app script in the global scope and returns its last
        // value. It is not enumerable, so for-in over the globals skips it.
        scope.defineProperty("require", new BaseFunction(scope, ScriptableObject.getFunctionPrototype(scope)) {
            @Override
            public Object call(Context c, Scriptable s, Scriptable thisObj, Object[] args) {
                String name = args.length > 0 ? Context.toString(args[0]) : "";
                return c.evaluateString(scope, readScript(name), name, 1, null);
            }
        }, ScriptableObject.DONTENUM);
        for (Library library : libraries) {
            bindLibrary(library);
        }
        for (Map.Entry<String, Library> entry : classMap.entrySet()) {
            bindClass(entry.getKey(), (JSLibrary) entry.getValue());
        }
    }

    @Override
    public void runScript(String source, String name) {
        // This counts as a script entry, so a native call made from inside this script sees a
        // depth above 1 and rethrows to it.
        depth++;
        try {
            cx.evaluateString(scope, source, name, 1, null);
        } catch (RuntimeException e) {
            // Anything the script did not catch, native errors included, is reported rather than
            // thrown to the caller.
            reportUncaught(e);
        } finally {
            depth--;
        }
    }

    /**
     * Reads a script file of the app (see AppResources.openScript).
     */
    static String readScript(String name) {
        try {
            return AppResources.readText(AppResources.openScript(name));
        } catch (java.io.IOException e) {
            // A missing file raises a LuaError with SCRIPT_ERROR.
            throw new LuaError("Script not found: " + name, KonyJSException.SCRIPT_ERROR);
        }
    }

    /**
     * Calls the global script function name; the callback hears whether it ran (status 0) or
     * failed, and the error stays with the callback.
     */
    public static void callFunction(String name, Object[] args, FileCompileCallback callback) {
        KonyJavaScriptVM vm = vm();
        vm.depth++;
        try {
            // A missing global or a non-function value fails the cast, and the callback then gets
            // SCRIPT_ERROR with that exception's text.
            Object fn = ScriptableObject.getProperty(vm.scope, name);
            ((org.mozilla.javascript.Function) fn).call(vm.cx, vm.scope, vm.scope, vm.toJSArgs(args));
            callback.onFileCompiled("success", 0, null);
        } catch (RuntimeException e) {
            KonyJSException error = vm.toException(e);
            callback.onFileCompiled(error.getErrorMessage(), error.getErrorCode(), error);
        } finally {
            vm.depth--;
        }
    }

    /**
     * Runs a script function for native code. On the VM thread an error that no script is left to
     * catch goes to the uncaught error path; from any other thread (or a worker's thread, for a
     * function of the app's VM) the call goes as a what=1 message through KonyMain's main handler,
     * its arguments as key0, key1, ...
     */
    public static Object[] call(Function function, Object[] args, Object thisObject) {
        KonyJavaScriptVM vm = vm();
        // The call is posted when made off the VM's thread, or when a worker VM is asked to run a
        // function whose global scope is not its own.
        if (Thread.currentThread() != vm.thread
                || vm != instance && ScriptableObject.getTopLevelScope((Scriptable) function.fn) != vm.scope) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = function;
            Bundle data = new Bundle();
            for (int i = 0; args != null && i < args.length; i++) {
                // Each argument must be Serializable to go into the Bundle; String, Double,
                // Boolean, LuaNil and LuaTable are.
                data.putSerializable("key" + i, (Serializable) args[i]);
            }
            msg.setData(data);
            KonyMain.getMainHandler().sendMessage(msg);
            // A posted call gives the caller no result.
            return null;
        }
        // With no this, the global scope is used; a given this is converted like an argument and
        // must become a script object.
        Scriptable self = thisObject == null ? vm.scope : (Scriptable) vm.toJS(thisObject);
        vm.depth++;
        try {
            Object result = ((org.mozilla.javascript.Function) function.fn).call(vm.cx, vm.scope, self, vm.toJSArgs(args));
            // The function's value goes into one slot, and undefined becomes nil.
            return new Object[]{vm.toJava(result)};
        } catch (RuntimeException e) {
            // Above 1, a script frame sits below this call and can still catch the error. For
            // example, runScript at 1 calls a library that calls execute at 2, so the error is
            // rethrown.
            if (vm.depth > 1) {
                throw e;
            }
            vm.reportUncaught(e);
            return null;
        } finally {
            vm.depth--;
        }
    }

    /**
     * An error that no script caught: the script's handler (kony.lang) gets the error object;
     * without one, or when the handler fails too, the error listener is told.
     */
    void reportUncaught(RuntimeException e) {
        KonyJSException error = toException(e);
        KonyApplication.getLogger().log(0, "KonyJavaScriptVM", "Uncaught error " + error.getErrorCode() + ": "
                + error.getErrorMessage() + (e instanceof RhinoException ? "\n" + ((RhinoException) e).getScriptStackTrace() : ""));
        // Only the app VM consults the script handler; a worker goes straight to the error
        // listener.
        Function handler = this == instance ? KonyMain.getUncaughtExceptionHandler() : null;
        if (handler != null) {
            // The handler is called directly rather than through call, so depth is unchanged and a
            // failing handler does not come back into this method.
            try {
                ((org.mozilla.javascript.Function) handler.fn).call(cx, scope, scope, new Object[]{errorValue(e)});
                return;
            } catch (RuntimeException again) {
                // The handler's own error replaces the original one for the listener.
                error = toException(again);
            }
        }
        if (errorListener != null) {
            errorListener.onLuaError(error);
        }
    }

    /**
     * Hands an error that native code met on another thread (a posted call) to the app's uncaught
     * error path, on the VM thread.
     */
    public static void reportError(RuntimeException e) {
        // This runs later on the VM controller's thread, always against the app VM.
        KonyMain.getVmController().sendMessage(Message.obtain(null, () -> instance.reportUncaught(e)));
    }

    /** The script value of an error: what was thrown, or a new Error for a native one. */
    private Object errorValue(RuntimeException e) {
        if (e instanceof JavaScriptException) {
            // A value the script threw goes back unchanged, primitives included.
            return ((JavaScriptException) e).getValue();
        }
        if (e instanceof WrappedException && ((WrappedException) e).getWrappedException() instanceof LuaError) {
            return errorObject((LuaError) ((WrappedException) e).getWrappedException());
        }
        if (e instanceof LuaError) {
            return errorObject((LuaError) e);
        }
        if (e instanceof EcmaError) {
            // An error raised by Rhino, such as a TypeError, keeps its name on the new Error.
            Scriptable error = cx.newObject(scope, "Error", new Object[]{((EcmaError) e).getErrorMessage()});
            error.put("name", error, ((EcmaError) e).getName());
            return error;
        }
        return cx.newObject(scope, "Error", new Object[]{toException(e).getErrorMessage()});
    }

    private KonyJSException toException(RuntimeException e) {
        if (e instanceof KonyJSException) {
            // KonyJSException is checked before LuaError because it is one, so an existing script
            // error is returned as it is.
            return (KonyJSException) e;
        }
        if (e instanceof WrappedException && ((WrappedException) e).getWrappedException() instanceof RuntimeException) {
            return toException((RuntimeException) ((WrappedException) e).getWrappedException());
        }
        if (e instanceof LuaError) {
            // A plain LuaError keeps its message and code, but its name is dropped.
            return new KonyJSException(e.getMessage(), ((LuaError) e).getErrorCode());
        }
        if (e instanceof JavaScriptException) {
            Object value = ((JavaScriptException) e).getValue();
            int code = KonyJSException.SCRIPT_ERROR;
            // For example, throw {code: 1401, message: "bad"} gives code 1401 and message bad,
            // while throw "x" gives "x" with SCRIPT_ERROR.
            String message = Context.toString(value);
            if (value instanceof Scriptable) {
                Object c = ScriptableObject.getProperty((Scriptable) value, "code");
                Object m = ScriptableObject.getProperty((Scriptable) value, "message");
                if (c instanceof Number) {
                    code = ((Number) c).intValue();
                }
                if (m instanceof CharSequence) {
                    message = m.toString();
                }
            }
            return new KonyJSException(message, code);
        }
        // Other Rhino errors give their details text, and any other exception gives its toString,
        // both with SCRIPT_ERROR.
        String message = e instanceof RhinoException ? ((RhinoException) e).details() : String.valueOf(e);
        return new KonyJSException(message, KonyJSException.SCRIPT_ERROR);
    }

    private Scriptable errorObject(LuaError e) {
        Scriptable error = cx.newObject(scope, "Error", new Object[]{e.getErrorMessage()});
        // The code is stored as a double because script numbers are doubles.
        error.put("code", error, (double) e.getErrorCode());
        if (e.getName() != null) {
            error.put("name", error, e.getName());
        }
        return error;
    }

    private Scriptable namespace(String path) {
        Scriptable object = scope;
        // A null or empty path means the global object.
        if (path == null || path.isEmpty()) {
            return object;
        }
        for (String part : path.split("\\.")) {
            Object next = ScriptableObject.getProperty(object, part);
            // A missing or non-object part is replaced by a new empty object, so a.b.c creates a,
            // b and c as needed.
            if (!(next instanceof Scriptable)) {
                next = cx.newObject(scope);
                ScriptableObject.putProperty(object, part, next);
            }
            object = (Scriptable) next;
        }
        return object;
    }

    private void bindLibrary(Library library) {
        Scriptable target = namespace(library.getNameSpace());
        String[] methods = library.getMethods();
        for (int i = 0; i < methods.length; i++) {
            // Null names are skipped, but each function keeps its index i, the position that
            // execute receives.
            if (methods[i] != null) {
                ScriptableObject.putProperty(target, methods[i], new NativeFunction(library, i, false));
            }
        }
        if (library instanceof JSLibrary && ((JSLibrary) library).getClasses() != null) {
            for (Library nested : ((JSLibrary) library).getClasses()) {
                // A nested class gets the library's namespace before its own, so a.b plus C gives
                // a.b.C.
                bindClass(library.getNameSpace() + "." + nested.getNameSpace(), (JSLibrary) nested);
            }
        }
    }

    /**
     * Binds a constructor (it also works called without new) at the script name path; the objects
     * it makes carry the library's methods.
     */
    private void bindClass(String path, JSLibrary library) {
        // The class is registered by full path so create can find it from native code.
        classes.put(path, library);
        int dot = path.lastIndexOf('.');
        Scriptable owner = namespace(dot < 0 ? "" : path.substring(0, dot));
        // For example, a.b.C puts the constructor C on the object a.b; a path without a dot goes
        // on the global object.
        ScriptableObject.putProperty(owner, path.substring(dot + 1), new ClassFunction(path, library));
    }

    private Scriptable prototypeOf(Library library) {
        Scriptable proto = prototypes.get(library);
        // There is one prototype per library, shared by every object of its classes.
        if (proto != null) {
            return proto;
        }
        proto = cx.newObject(scope);
        prototypes.put(library, proto);
        String[] methods = library.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i] != null) {
                // With method set to true, the wrapped object is passed as the first argument.
                ScriptableObject.putProperty(proto, methods[i], new NativeFunction(library, i, true));
            }
        }
        return proto;
    }

    /**
     * Makes an object of a bound class from native code; its script object is made when the
     * object first reaches the script.
     */
    KonyJSObject create(String className, Object[] args) {
        JSLibrary library = classes.get(className);
        // Handles come from the same counter that script-side construction uses.
        Object object = library.createInstance(args, ++lastHandle);
        if (object != null) {
            // The library is keyed by runtime class, so the wrapper made when this object first
            // reaches a script finds the library's prototype.
            libraryOf.put(object.getClass(), library);
        }
        return (KonyJSObject) object;
    }

    private Object[] toJSArgs(Object[] args) {
        Object[] out = new Object[args == null ? 0 : args.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = toJS(args[i]);
        }
        return out;
    }

    Object toJS(Object value) {
        if (value == null || value == LuaNil.nil) {
            // Both become script null, not undefined.
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            // Every number becomes a double, so Integer 3 gives 3.0.
            return ((Number) value).doubleValue();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Function) {
            // The script function itself is passed, so it keeps its identity.
            return ((Function) value).fn;
        }
        if (value instanceof LuaTable) {
            LuaTable table = (LuaTable) value;
            Object[] items = toJSArgs(table.list.toArray());
            // A table with no named part becomes an array. Otherwise it becomes an object with
            // index keys 0, 1, ... beside the named keys.
            if (table.map.isEmpty()) {
                return cx.newArray(scope, items);
            }
            Scriptable object = cx.newObject(scope);
            for (int i = 0; i < items.length; i++) {
                object.put(i, object, items[i]);
            }
            for (Map.Entry<String, Object> entry : table.map.entrySet()) {
                object.put(entry.getKey(), object, toJS(entry.getValue()));
            }
            return object;
        }
        // The block is synchronized because WeakHashMap is not thread-safe.
        synchronized (wrappers) {
            WeakReference<ScriptObject> ref = wrappers.get(value);
            ScriptObject wrapper = ref == null ? null : ref.get();
            // A wrapper that was already collected is made anew, so a script sees the same wrapper
            // only while something still holds it.
            if (wrapper == null) {
                wrapper = new ScriptObject(value);
                wrappers.put(value, new WeakReference<>(wrapper));
            }
            return wrapper;
        }
    }

    Object toJava(Object value) {
        if (value == null || value instanceof Undefined) {
            // Script null and undefined both become nil.
            return LuaNil.nil;
        }
        // CharSequence also catches Rhino's concatenated strings, which are not Strings.
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return value;
        }
        // Wrapper is checked first, so native objects come back as themselves.
        if (value instanceof Wrapper) {
            return ((Wrapper) value).unwrap();
        }
        // Functions and arrays are Scriptables too, so they are checked before the generic object
        // case.
        if (value instanceof org.mozilla.javascript.Function) {
            return new Function(value);
        }
        if (value instanceof NativeArray) {
            LuaTable table = new LuaTable();
            for (Object item : ((NativeArray) value).toArray()) {
                table.list.add(toJava(item));
            }
            return table;
        }
        if (value instanceof Scriptable) {
            Scriptable object = (Scriptable) value;
            LuaTable table = new LuaTable();
            // Every id goes to the named part as text, so {0: "a"} gives the key "0", not a list
            // item. Nil-valued properties are dropped.
            for (Object id : object.getIds()) {
                Object item = toJava(id instanceof Integer ? object.get((Integer) id, object) : object.get(id.toString(), object));
                if (item != LuaNil.nil) {
                    table.map.put(id.toString(), item);
                }
            }
            return table;
        }
        return value;
    }

    /** A library method; as an object's method, the object goes first. */
    private final class NativeFunction extends BaseFunction {
        private final Library library;
        private final int index;
        private final boolean method;

        NativeFunction(Library library, int index, boolean method) {
            super(scope, ScriptableObject.getFunctionPrototype(scope));
            this.library = library;
            this.index = index;
            this.method = method;
        }

        @Override
        public Object call(Context c, Scriptable s, Scriptable thisObj, Object[] args) {
            // As a method, the native object takes slot 0 and the script arguments shift up by
            // one.
            int first = method ? 1 : 0;
            Object[] javaArgs = new Object[args.length + first];
            if (method) {
                // a this that is no native object reaches the method as a null object
                javaArgs[0] = thisObj instanceof Wrapper ? ((Wrapper) thisObj).unwrap() : null;
            }
            for (int i = 0; i < args.length; i++) {
                javaArgs[i + first] = toJava(args[i]);
            }
            Object[] result;
            try {
                result = library.execute(index, javaArgs);
            } catch (LuaError e) {
                // A LuaError becomes a thrown script Error with its code and name, so a script's
                // catch sees them; other exceptions pass through.
                throw new JavaScriptException(errorObject(e), null, 0);
            }
            // Values after the first are ignored.
            return result == null || result.length == 0 ? Undefined.instance : toJS(result[0]);
        }
    }

    /** A class's constructor: the library makes the object. */
    private final class ClassFunction extends BaseFunction {
        private final String className;
        private final JSLibrary library;

        ClassFunction(String className, JSLibrary library) {
            super(scope, ScriptableObject.getFunctionPrototype(scope));
            this.className = className;
            this.library = library;
            // C.prototype is the library's shared method prototype; constructed objects get that
            // prototype through libraryOf, not through this property.
            setImmunePrototypeProperty(prototypeOf(library));
        }

        @Override
        public Object call(Context c, Scriptable s, Scriptable thisObj, Object[] args) {
            // Calling without new constructs in the same way.
            return construct(c, s, args);
        }

        @Override
        public Scriptable construct(Context c, Scriptable s, Object[] args) {
            Object[] javaArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                javaArgs[i] = toJava(args[i]);
            }
            Object object;
            try {
                object = library.createInstance(javaArgs, ++lastHandle);
            } catch (LuaError e) {
                throw new JavaScriptException(errorObject(e), null, 0);
            }
            if (object == null) {
                // A library that makes no object gives null to new.
                return null;
            }
            // The class is recorded before wrapping so the new wrapper gets the prototype.
            libraryOf.put(object.getClass(), library);
            return (Scriptable) toJS(object);
        }

        @Override
        public String getFunctionName() {
            return className;
        }
    }

    /** The script object of a Java object. */
    private final class ScriptObject extends ScriptableObject implements Wrapper {
        private final Object target;

        ScriptObject(Object target) {
            this.target = target;
            setParentScope(scope);
            Library library = null;
            // The loop walks superclasses, so an object whose class extends a created object's
            // class also gets the methods.
            for (Class<?> c = target.getClass(); library == null && c != null; c = c.getSuperclass()) {
                library = libraryOf.get(c);
            }
            // Objects of unbound classes get the plain Object prototype.
            setPrototype(library != null ? prototypeOf(library) : ScriptableObject.getObjectPrototype(scope));
        }

        @Override
        public String getClassName() {
            return target.getClass().getSimpleName();
        }

        @Override
        public Object unwrap() {
            return target;
        }

        @Override
        public Object get(String name, Scriptable start) {
            // Native properties win over properties stored on the wrapper and over prototype
            // methods; a null value means absent.
            if (target instanceof KonyJSObject) {
                Object value = ((KonyJSObject) target).getTable(name);
                if (value != null) {
                    return toJS(value);
                }
            }
            return super.get(name, start);
        }

        /** A directory list's items are its files. */
        @Override
        public Object get(int index, Scriptable start) {
            if (target instanceof FileArrayObject) {
                return toJS(((FileArrayObject) target).getFile(index));
            }
            return super.get(index, start);
        }

        @Override
        public boolean has(String name, Scriptable start) {
            // This is kept in step with get, so the in operator sees native properties.
            return target instanceof KonyJSObject && ((KonyJSObject) target).getTable(name) != null || super.has(name, start);
        }

        @Override
        public void put(String name, Scriptable start, Object value) {
            // Every write to a KonyJSObject goes to setTable as a native value and none to the
            // wrapper; other objects keep writes on the wrapper.
            if (target instanceof KonyJSObject) {
                ((KonyJSObject) target).setTable(name, toJava(value));
            } else {
                super.put(name, start, value);
            }
        }
    }
}
