package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2.4's constants (no registry serves that version): the ones the
 * project and the stand-in read.
 */
public final class C {
    /** An unknown time or duration. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    /** An unknown length. */
    public static final int LENGTH_UNSET = -1;

    private C() {
    }
}
