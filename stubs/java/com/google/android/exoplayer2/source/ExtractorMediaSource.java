package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer r2.4's ExtractorMediaSource: media at a URI, read through a data
 * source. Preparing it opens the media through a data source of the factory and closes it again
 * (the stand-in player extracts nothing). A load error goes to the event listener on the event
 * handler's thread, as in ExoPlayer only when both are given.
 */
public final class ExtractorMediaSource implements MediaSource {

    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri mUri;
    private final DataSource.Factory mDataSourceFactory;
    private final Handler mEventHandler;
    private final EventListener mEventListener;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        mUri = uri;
        mDataSourceFactory = dataSourceFactory;
        mEventHandler = eventHandler;
        mEventListener = eventListener;
    }

    @Override
    public void prepareSource() throws IOException {
        DataSource dataSource = mDataSourceFactory.createDataSource();
        try {
            dataSource.open(new DataSpec(mUri));
        } catch (final IOException e) {
            if (mEventHandler != null && mEventListener != null) {
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mEventListener.onLoadError(e);
                    }
                });
            }
            throw e;
        } finally {
            dataSource.close();
        }
    }
}
