/*
 * Builds transport-stream payload readers for ExoPlayer. Stream type 0x0F gets an ExoAdtsReader
 * wrapped in a PesReader. Every other stream type, and the initial reader set, goes to a
 * DefaultTsPayloadReaderFactory built with the caller's flags.
 */
package com.pv.twonky.localrenderer.android.exo;

import android.util.SparseArray;

import com.google.android.exoplayer2.extractor.ts.DefaultTsPayloadReaderFactory;
import com.google.android.exoplayer2.extractor.ts.PesReader;
import com.google.android.exoplayer2.extractor.ts.TsPayloadReader;

/**
 * Provides an {@link ExoAdtsReader} for the ADTS stream type (0x0F), otherwise delegates to the default factory.
 */
public class ExoTSPayloadReaderFactory implements TsPayloadReader.Factory {

  private DefaultTsPayloadReaderFactory mDefaultTsPayloadReaderFactory;

  public ExoTSPayloadReaderFactory(int defaultTsPayloadReaderFlags) {
    mDefaultTsPayloadReaderFactory = new DefaultTsPayloadReaderFactory(defaultTsPayloadReaderFlags);
  }
  @Override
  public SparseArray<TsPayloadReader> createInitialPayloadReaders() {
    return mDefaultTsPayloadReaderFactory.createInitialPayloadReaders();
  }

  @Override
  public TsPayloadReader createPayloadReader(int streamType, TsPayloadReader.EsInfo esInfo) {
    TsPayloadReader output;
    switch (streamType) {
      case 0x0F:
        // Each call builds a new reader that carries the stream's language from esInfo.
        output = new PesReader(new ExoAdtsReader(false, esInfo.language));
        break;
      default:
        // Unknown or unsupported types get whatever the default factory returns for them.
        output = mDefaultTsPayloadReaderFactory.createPayloadReader(streamType, esInfo);
        break;
    }
    return output;
  }
}
