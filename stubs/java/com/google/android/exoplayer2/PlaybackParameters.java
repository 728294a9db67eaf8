package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2.4's playback parameters (speed, pitch): only the type, which the
 * player's listener names. The stand-in player always plays at normal speed.
 */
public final class PlaybackParameters {
    private PlaybackParameters() {
    }
}
