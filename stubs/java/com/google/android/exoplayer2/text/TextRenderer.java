package com.google.android.exoplayer2.text;

import java.util.List;

/**
 * Stand-in for ExoPlayer r2.4's text renderer: only its output interface. The stand-in player
 * decodes no subtitles.
 */
public final class TextRenderer {
    private TextRenderer() {
    }

    public interface Output {
        void onCues(List<Cue> cues);
    }
}
