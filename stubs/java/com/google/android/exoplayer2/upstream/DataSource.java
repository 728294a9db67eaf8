package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/**
 * Stand-in for ExoPlayer r2.4's data source (where the player reads media from) and its factory.
 */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /**
     * Opens the data of the spec.
     *
     * @return the number of bytes that can be read, or {@link com.google.android.exoplayer2.C#LENGTH_UNSET}
     */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to readLength bytes; -1 at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;
}
