package com.google.android.exoplayer2.text;

/**
 * Stand-in for ExoPlayer r2.4's subtitle cue: its text.
 */
public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
