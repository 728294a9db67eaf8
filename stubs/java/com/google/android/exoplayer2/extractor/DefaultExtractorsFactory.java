package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer r2.4's default extractors factory. The stand-in player extracts nothing,
 * so it holds no extractors of its own.
 */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
    @Override
    public Extractor[] createExtractors() {
        return new Extractor[0];
    }
}
