/*
 * Each empty check returns true for null as well as for a value of length or size zero, and size
 * gives 0 for null, so a caller can test a possibly-null value in one call.
 */
package com.yy.base.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness and size checks.
 */
public final class FP {

    private FP() {
    }

    public static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean empty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean empty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean empty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }
}
