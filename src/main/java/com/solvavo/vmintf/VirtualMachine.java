/*
 * Declares the contract for a script engine host. A listener can be set for errors. init builds
 * the engine on the calling thread and binds native libraries, and runScript then runs source on
 * that engine, so init comes first and both belong on the same VM thread.
 */
package com.solvavo.vmintf;

import com.solvavo.libintf.ErrorListener;
import com.solvavo.libintf.Library;

import java.util.List;
import java.util.Map;

/**
 * The script VM. init and runScript are called on the VM thread.
 */
public interface VirtualMachine {
    void setErrorListener(ErrorListener listener);

    /**
     * Makes the engine on the calling thread and binds the libraries, and the classes by their
     * script names.
     */
    void init(List<Library> libraries, Map<String, Library> classes);

    /**
     * Runs a script; an error that it does not catch goes to the uncaught error path.
     */
    void runScript(String source, String name);
}
