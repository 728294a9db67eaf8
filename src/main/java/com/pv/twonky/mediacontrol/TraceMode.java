package com.pv.twonky.mediacontrol;

import com.pv.util.TraceProxy;

/**
 * How much of the calls into MediaControl and its contexts is written to the log.
 */
public enum TraceMode {
    /** Nothing. */
    NONE,
    /** Each call and its return. */
    CALLS,
    /** Each call with its arguments and its return with the value. */
    VERBOSE;

    private static volatile TraceMode sTraceMode = NONE;

    public static TraceMode getTraceMode() {
        return sTraceMode;
    }

    public static void setTraceMode(TraceMode traceMode) {
        sTraceMode = traceMode == null ? NONE : traceMode;
    }

    /** The object itself in mode NONE, else a proxy that traces calls on it under the name. */
    public static <T> T wrap(T object, String name) {
        TraceMode mode = sTraceMode;
        if (object == null || mode == NONE) {
            return object;
        }
        return TraceProxy.newProxy(object, name, mode == VERBOSE);
    }
}
