package com.fenvoza.mta.util;

/**
 * Null-safe checks on character sequences.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true for null or a sequence of length 0.
     */
    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }
}
