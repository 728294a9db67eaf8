package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer r2.4's HTTP data source factory: gives out {@link DefaultHttpDataSource}s.
 */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String mUserAgent;
    private final TransferListener<? super DataSource> mListener;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener) {
        mUserAgent = userAgent;
        mListener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new DefaultHttpDataSource(mUserAgent, mListener);
    }
}
