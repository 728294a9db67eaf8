package com.google.android.exoplayer2.source;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer r2.4's media source: what the stand-in player needs of one.
 */
public interface MediaSource {
    /**
     * Loads what the player needs before it is ready. Runs on the player's loading thread.
     *
     * @throws IOException if the media can't be loaded
     */
    void prepareSource() throws IOException;
}
