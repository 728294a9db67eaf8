package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer r2.4's selected tracks: only the type, which the player's listener names.
 */
public final class TrackSelectionArray {
    private TrackSelectionArray() {
    }
}
