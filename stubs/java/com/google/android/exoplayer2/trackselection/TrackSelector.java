package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for ExoPlayer r2.4's track selector: only the type the player factory takes.
 */
public abstract class TrackSelector {
}
