package com.pv.util;

/**
 * Number helpers.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /** The value limited to the range min..max. */
    public static double clip(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The value limited to the range min..max. */
    public static int clip(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The quotient of two positive numbers, rounded up. */
    public static int roundUpDivide(int dividend, int divisor) {
        return (dividend + divisor - 1) / divisor;
    }
}
