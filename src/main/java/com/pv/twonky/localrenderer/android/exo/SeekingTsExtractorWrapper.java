/*
 * Wraps ExoPlayer's SeekingTsExtractor so that parsing is delegated unchanged while seek
 * information comes from the MediaResource rather than the stream. The constructor captures seek
 * capabilities, duration and content size. init then gives the output this wrapper's SeekMap after
 * the inner extractor's init has run. The TsSeekHelper methods hold a pending time or byte seek
 * position that other code sets and reads back, with -1 meaning none.
 */
package com.pv.twonky.localrenderer.android.exo;

import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.ts.SeekingTsExtractor;
import com.pv.twonky.metadata.MediaResource;

import java.io.IOException;

public class SeekingTsExtractorWrapper implements Extractor, TsSeekHelper {

    public static final String TAG = SeekingTsExtractorWrapper.class.getSimpleName();

    private static final int TS_PACKET_SIZE = 188;

    final boolean mCanSeekBytes;
    final boolean mCanSeekMillis;
    final boolean mIsDtcp;
    final boolean mCanSeek;
    final long mDuration; // micro-secs
    final long mContentSize;

    private final SeekingTsExtractor tsExtractor = new SeekingTsExtractor();

    // for seeking
    private long mSeekPositionMs = -1;
    private long mSeekPositionBytes = -1;

    /**
     * Always reports seekable and a duration taken from the resource. getPosition returns 0 for
     * every time, so no byte offset is derived from a time here.
     */
    private final SeekMap mSeekMap = new SeekMap()
    {
        @Override
        public boolean isSeekable()
        {
            return mCanSeek;
        }

        @Override
        public long getDurationUs()
        {
            Log.d("ExoHttpDataSource", "getDurationUs=" + mDuration);
            return mDuration;
        }

        @Override
        public long getPosition(long timeUs)
        {
            Log.v("ExoHttpDataSource", "#getPositionUs=" + timeUs);

            // Should never be called
            return 0;
        }
    };

    public SeekingTsExtractorWrapper(@NonNull MediaResource item)
    {
        mCanSeekBytes = item.canSeekBytes();
        mCanSeekMillis = item.canSeekMillis();
        // assume seekable even if the resource reports neither byte nor time seeking
        mCanSeek = true;
        // Multiplies the resource's duration by 1000, and getDurationUs returns the product
        // unchanged.
        mDuration = item.getDuration() * 1000L; // secs->microsecs
        mIsDtcp = item.isDtcpResource();
        // store the content size (clear text size when dtcp)
        final String clearTextSize = item.get(MediaResource.RESOURCE_DRM_CLEAR_TEXT_SIZE);
        // A DTCP resource that has a clear-text size uses that parsed value. Otherwise, including
        // DTCP without one, the resource's byte count is used. A non-numeric clear-text size makes
        // Long.parseLong throw NumberFormatException from the constructor.
        mContentSize = (mIsDtcp && clearTextSize!=null) ? Long.parseLong(clearTextSize) : item.getNumBytes();

        Log.d(TAG, "SeekingTsExtractorWrapper");
        Log.d(TAG, "    mCanSeekBytes="+mCanSeekBytes);
        Log.d(TAG, "    mCanSeekMillis="+mCanSeekMillis);
        Log.d(TAG, "    mDuration="+mDuration);
        Log.d(TAG, "    mIsDtcp="+mIsDtcp);
        Log.d(TAG, "    mContentSize="+mContentSize);
        Log.d(TAG, "    clearTextSize="+clearTextSize);
        Log.d(TAG, "    numBytes="+item.getNumBytes());
    }

    @Override
    public boolean canSeekMillis()
    {
        return mCanSeekMillis;
    }

    @Override
    public boolean canSeekBytes()
    {
        // Always true, because mCanSeek is fixed at true whatever the resource reports.
        return mCanSeekBytes || mCanSeek;
    }

    public void setSeekPositionMs(long seekPositionMs)
    {
        mSeekPositionMs = seekPositionMs;
    }

    public long getSeekPositionMs()
    {
        return mSeekPositionMs;
    }

    public void setSeekPositionBytes(long seekPositionBytes)
    {
        mSeekPositionBytes = seekPositionBytes;
    }

    /**
     * Read-once: returns the stored offset and resets it to -1, so a second call without a new set
     * returns -1.
     */
    public long getSeekPositionBytes()
    {
        final long tmpSeekPositionBytes = mSeekPositionBytes;
        mSeekPositionBytes = -1;

        return tmpSeekPositionBytes;
    }

    public String getTimeSeekString()
    {
        // Keeps whole seconds only: 65500 ms gives "npt=65.000-", dropping the 500 ms, and -1
        // gives null. Unlike the byte position, reading does not clear it.
        return (mSeekPositionMs == -1) ? null : ("npt=" + (mSeekPositionMs / 1000) + ".000-");
    }

    // Extractor API

    @Override
    public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
      Log.v(TAG, "sniff");
      return tsExtractor.sniff(input);
    }

    @Override
    public void init(ExtractorOutput output)
    {
      Log.v(TAG, "init");
      tsExtractor.init(output);
      // Called after the inner init so the output ends up with this wrapper's SeekMap.
      output.seekMap(mSeekMap);
    }

    @Override
    public void seek(long position, long timeUs)
    {
        Log.v(TAG, "seek");
        tsExtractor.seek(position, timeUs);
    }

    @Override
    public void release()
    {
        Log.v(TAG, "release");
        tsExtractor.release();
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException,
        InterruptedException
    {
        // Parsing and any seek-position requests come entirely from the inner extractor.
        return tsExtractor.read(input, seekPosition);
    }

}
