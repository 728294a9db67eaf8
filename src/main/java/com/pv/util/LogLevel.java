package com.pv.util;

/**
 * The levels of {@link Log}, from the most to the least verbose, each with its Android log priority.
 */
public enum LogLevel {
    VERBOSE(android.util.Log.VERBOSE),
    DEBUG(android.util.Log.DEBUG),
    INFO(android.util.Log.INFO),
    WARN(android.util.Log.WARN),
    ERROR(android.util.Log.ERROR);

    private final int mPriority;

    LogLevel(int priority) {
        mPriority = priority;
    }

    /** The Android log priority of this level. */
    public int getPriority() {
        return mPriority;
    }
}
