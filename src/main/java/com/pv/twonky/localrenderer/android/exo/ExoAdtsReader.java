package com.pv.twonky.localrenderer.android.exo;

import com.google.android.exoplayer2.extractor.ts.ElementaryStreamReader;

/**
 * Reads the ADTS (AAC) audio stream of an MPEG-TS item for the player, with the stream's language
 * from the TS descriptor. Its reading is the player's: the stand-in player extracts no media, so
 * here it holds only what it was made with.
 */
public class ExoAdtsReader implements ElementaryStreamReader {
    private final boolean mExposeId3;
    private final String mLanguage;

    public ExoAdtsReader(boolean exposeId3, String language) {
        mExposeId3 = exposeId3;
        mLanguage = language;
    }
}
