/*
 * Keeps one shared instance whose insertion-ordered map of named long values is guarded by the
 * instance's lock, so clear and toString can be called from any thread.
 */
package com.pv.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The library's measurements, accumulated until they are cleared.
 */
public final class Instrumentation {

    private static final Instrumentation sInstance = new Instrumentation();

    /**
     * LinkedHashMap makes toString list entries in the order they were first put.
     */
    private final Map<String, Long> mMeasurements = new LinkedHashMap<String, Long>();

    private Instrumentation() {
    }

    public static Instrumentation getInstance() {
        return sInstance;
    }

    public synchronized void clear() {
        mMeasurements.clear();
    }

    @Override
    public synchronized String toString() {
        return mMeasurements.toString();
    }
}
