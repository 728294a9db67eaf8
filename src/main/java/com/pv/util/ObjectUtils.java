package com.pv.util;

/**
 * Null-safe object helpers.
 */
public final class ObjectUtils {

    private ObjectUtils() {
    }

    /** Whether both are null or equal. */
    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Whether the array is null or has no elements. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
