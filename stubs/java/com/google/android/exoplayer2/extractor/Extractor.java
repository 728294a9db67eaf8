package com.google.android.exoplayer2.extractor;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer r2.4's extractor interface: takes a container format apart. The stand-in
 * player extracts nothing; the project's extractors implement this.
 */
public interface Extractor {
    int RESULT_CONTINUE = 0;
    int RESULT_SEEK = 1;
    int RESULT_END_OF_INPUT = -1;

    boolean sniff(ExtractorInput input) throws IOException, InterruptedException;

    void init(ExtractorOutput output);

    int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException;

    void seek(long position, long timeUs);

    void release();
}
