package com.google.android.exoplayer2.extractor.ts;

import android.util.SparseArray;

/**
 * Stand-in for ExoPlayer r2.4's TS payload reader, its factory and the elementary stream info the
 * factory gets: the types and members the project uses.
 */
public interface TsPayloadReader {

    interface Factory {
        SparseArray<TsPayloadReader> createInitialPayloadReaders();

        TsPayloadReader createPayloadReader(int streamType, EsInfo esInfo);
    }

    final class EsInfo {
        public final int streamType;
        public final String language;

        public EsInfo(int streamType, String language) {
            this.streamType = streamType;
            this.language = language;
        }
    }
}
