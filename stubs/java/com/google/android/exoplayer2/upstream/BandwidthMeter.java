package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer r2.4's bandwidth meter: only the type the track selection takes.
 */
public interface BandwidthMeter {
}
