package com.google.android.exoplayer2.extractor.ts;

/**
 * Stand-in for ExoPlayer r2.4's PES reader: a TS payload reader that hands its packets'
 * payload to an elementary stream reader. The stand-in player extracts nothing.
 */
public final class PesReader implements TsPayloadReader {
    private final ElementaryStreamReader mReader;

    public PesReader(ElementaryStreamReader reader) {
        mReader = reader;
    }
}
