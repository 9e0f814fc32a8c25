/*
 * Helpers for exposing a library to scripts: they map method names to positions and coerce script
 * values to Double, Boolean or String.
 */
package runtime;

import com.solvavo.libintf.Library;

import java.util.HashMap;

public final class LibraryUtils {
    private LibraryUtils() {
    }

    /** Each method name of the library, with its position. */
    public static HashMap<String, Integer> getMethodIndexes(Library library) {
        HashMap<String, Integer> indexes = new HashMap<>();
        String[] methods = library.getMethods();
        for (int i = 0; i < methods.length; i++) {
            // A repeated name keeps its last position.
            indexes.put(methods[i], i);
        }
        return indexes;
    }

    /**
     * A script value as type 1 (a Double) or type 0 (a Boolean); strings are parsed. Type 2 is a
     * String, null for any other value.
     */
    public static Object convertArgument(Object value, int type) {
        if (type == 2) {
            return value instanceof String ? value : null;
        }
        if (type == 1) {
            // Integer 2 gives 2.0 and "3.5" gives 3.5; a non-numeric string throws
            // NumberFormatException.
            return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(value.toString());
        }
        // Any type other than 1 or 2 lands here; Boolean.valueOf is true only for "true", in any
        // letter case.
        return value instanceof Boolean ? value : Boolean.valueOf(value.toString());
    }
}
