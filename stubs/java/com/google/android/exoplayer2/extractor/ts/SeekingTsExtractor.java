package com.google.android.exoplayer2.extractor.ts;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;

import java.io.IOException;

/**
 * Stand-in for a seeking MPEG-TS extractor that the project's renderer expects beside ExoPlayer
 * r2.4 (no ExoPlayer release holds it). Plain, like the stand-in player: it knows an MPEG-TS
 * stream by its sync bytes and passes over it packet by packet without taking it apart.
 */
public final class SeekingTsExtractor implements Extractor {
    private static final int TS_PACKET_SIZE = 188;
    private static final int TS_SYNC_BYTE = 0x47;
    private static final int SNIFF_PACKETS = 5;

    @Override
    public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
        byte[] packets = new byte[TS_PACKET_SIZE * SNIFF_PACKETS];
        if (!input.peekFully(packets, 0, packets.length, true)) {
            return false;
        }
        for (int i = 0; i < SNIFF_PACKETS; i++) {
            if ((packets[i * TS_PACKET_SIZE] & 0xFF) != TS_SYNC_BYTE) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void init(ExtractorOutput output) {
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException {
        return input.skipFully(TS_PACKET_SIZE, true) ? RESULT_CONTINUE : RESULT_END_OF_INPUT;
    }

    @Override
    public void seek(long position, long timeUs) {
    }

    @Override
    public void release() {
    }
}
