package com.yy.base.utils;

/**
 * Null-safe string helpers.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        // Text of only spaces is not empty.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Equal when both are null or both hold the same text.
     */
    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static String notNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * The decimal number in s, or 0 when s is null or not a number.
     */
    public static int parseInt(String s) {
        try {
            // Null also throws NumberFormatException and so gives 0, as do " 5" and numbers
            // outside the int range.
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
