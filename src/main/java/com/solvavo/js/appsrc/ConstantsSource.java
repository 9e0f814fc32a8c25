/*
 * A single script declares the global constants object holding the three application mode numbers.
 */
package com.solvavo.js.appsrc;

/**
 * Supplies the script's global constants.
 */
public class ConstantsSource extends KonyJavaScriptSource {
    /**
     * The application modes are KonyMain.setAppMode's numbers (1 native, 2 mixed, 3 wrapper). The
     * licence script reports WRAPPER as "mixedmode", so WRAPPER is the mixed mode, 2, and HYBRID,
     * a web app in a native wrapper, is 3.
     */
    @Override
    public String[] getSource() {
        // Declared with var at the top level, so constants becomes a global of the script.
        return new String[]{
            "var constants = {APPLICATION_MODE_NATIVE: 1, APPLICATION_MODE_WRAPPER: 2, APPLICATION_MODE_HYBRID: 3};\n"
        };
    }

    @Override
    public String getSourceName() {
        return "ConstantsSource";
    }
}
