package com.google.android.exoplayer2.extractor.ts;

import android.util.SparseArray;

/**
 * Stand-in for ExoPlayer r2.4's default TS payload reader factory. The stand-in player extracts
 * nothing, so it has no readers: none to start with, none for any stream type.
 */
public final class DefaultTsPayloadReaderFactory implements TsPayloadReader.Factory {

    public DefaultTsPayloadReaderFactory(int flags) {
    }

    @Override
    public SparseArray<TsPayloadReader> createInitialPayloadReaders() {
        return new SparseArray<>();
    }

    @Override
    public TsPayloadReader createPayloadReader(int streamType, TsPayloadReader.EsInfo esInfo) {
        return null;
    }
}
