package com.google.android.exoplayer2.extractor.ts;

/**
 * Stand-in for ExoPlayer r2.4's elementary stream reader: only the type a {@link PesReader} reads
 * with. The stand-in player extracts nothing.
 */
public interface ElementaryStreamReader {
}
