/*
 * Reads a URI by HTTP GET, but unlike ExoPlayer it throws a plain IOException on a non-2xx
 * response, with no response-code exception type, and when a server ignores the Range header and
 * answers 200, it reads from byte zero rather than skipping to the spec's position.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for ExoPlayer r2.4's HTTP data source: reads a URI by HTTP GET, asking for the spec's
 * byte range, with the user agent and any request properties set on it.
 */
public class DefaultHttpDataSource implements DataSource {
    private final String mUserAgent;
    private final TransferListener<? super DefaultHttpDataSource> mListener;
    private final Map<String, String> mRequestProperties = new LinkedHashMap<>();
    private HttpURLConnection mConnection;
    private InputStream mStream;
    private Uri mUri;

    public DefaultHttpDataSource(String userAgent, TransferListener<? super DefaultHttpDataSource> listener) {
        mUserAgent = userAgent;
        mListener = listener;
    }

    /** Sets a header that each request of this source carries. */
    public void setRequestProperty(String name, String value) {
        mRequestProperties.put(name, value);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        mUri = dataSpec.uri;
        mConnection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
        mConnection.setRequestProperty("User-Agent", mUserAgent);
        if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
            String end = dataSpec.length == C.LENGTH_UNSET ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1);
            mConnection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-" + end);
        }
        for (Map.Entry<String, String> property : mRequestProperties.entrySet()) {
            mConnection.setRequestProperty(property.getKey(), property.getValue());
        }
        int code = mConnection.getResponseCode();
        if (code < 200 || code > 299) {
            close();
            throw new IOException("HTTP " + code + " for " + dataSpec.uri);
        }
        mStream = mConnection.getInputStream();
        if (mListener != null) {
            mListener.onTransferStart(this, dataSpec);
        }
        return dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : mConnection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        int read = mStream.read(buffer, offset, readLength);
        if (read > 0 && mListener != null) {
            mListener.onBytesTransferred(this, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (mStream != null) {
                mStream.close();
                if (mListener != null) {
                    mListener.onTransferEnd(this);
                }
            }
        } finally {
            mStream = null;
            mUri = null;
            if (mConnection != null) {
                mConnection.disconnect();
                mConnection = null;
            }
        }
    }
}
