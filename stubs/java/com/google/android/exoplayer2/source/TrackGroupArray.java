package com.google.android.exoplayer2.source;

/**
 * Stand-in for ExoPlayer r2.4's track groups: only the type, which the project's listener and
 * track selector name. The stand-in player has no tracks.
 */
public final class TrackGroupArray {
    private TrackGroupArray() {
    }
}
