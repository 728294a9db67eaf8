package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer r2.4's position holder: where an extractor asks the input to seek to.
 */
public final class PositionHolder {
    public long position;
}
