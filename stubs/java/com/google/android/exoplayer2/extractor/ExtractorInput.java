package com.google.android.exoplayer2.extractor;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer r2.4's extractor input: the members the stand-in's TS extractor uses.
 */
public interface ExtractorInput {
    /** Reads ahead without consuming; false if the input ended first and allowEndOfInput is set. */
    boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException, InterruptedException;

    /** Consumes length bytes; false if the input ended first and allowEndOfInput is set. */
    boolean skipFully(int length, boolean allowEndOfInput) throws IOException, InterruptedException;
}
