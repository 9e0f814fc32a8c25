/*
 * String checks for the common module: isValidString accepts only a String with at least one
 * non-whitespace character, and isNullOrEmptyString is true for null or trimmed-empty input.
 */
package com.wellato.sdkcommons.CommonUtility;

public class KNYCommonUtility {
    public static boolean isValidString(Object str) {
        if (!(str instanceof String))
            return false;
        if (str.toString().isEmpty())
            return false;
        return (str.toString().replaceAll("\\s", "").length() >= 1);
    }

    public static boolean isNullOrEmptyString(String str) {
        return str == null || str.trim().length() == 0;
    }
}
