package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

/**
 * Stand-in for ExoPlayer r2.4's data spec: which data of a URI to read.
 */
public final class DataSpec {
    public final Uri uri;
    /** The offset of the data. */
    public final long position;
    /** The length of the data, or {@link C#LENGTH_UNSET} for all of it. */
    public final long length;

    public DataSpec(Uri uri) {
        this(uri, 0, C.LENGTH_UNSET);
    }

    public DataSpec(Uri uri, long position, long length) {
        this.uri = uri;
        this.position = position;
        this.length = length;
    }
}
