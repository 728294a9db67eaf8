package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2.4's timeline: how many windows (items) the prepared media has.
 */
public final class Timeline {
    private final int mWindowCount;

    Timeline(int windowCount) {
        mWindowCount = windowCount;
    }

    public boolean isEmpty() {
        return mWindowCount == 0;
    }
}
