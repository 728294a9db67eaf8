package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer r2.4's extractors factory.
 */
public interface ExtractorsFactory {
    Extractor[] createExtractors();
}
