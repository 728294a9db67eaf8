package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer r2.4's seek map: whether and where media can be seeked.
 */
public interface SeekMap {
    boolean isSeekable();

    long getDurationUs();

    /** The byte position to read from for a time. */
    long getPosition(long timeUs);
}
