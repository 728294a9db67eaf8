package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer r2.4's track selection and its factory: only the types the project
 * names. The stand-in player has no tracks to select.
 */
public interface TrackSelection {
    interface Factory {
    }
}
