package com.google.android.exoplayer2.extractor;

/**
 * Stand-in for ExoPlayer r2.4's extractor output: where an extractor publishes its seek map.
 */
public interface ExtractorOutput {
    void seekMap(SeekMap seekMap);
}
