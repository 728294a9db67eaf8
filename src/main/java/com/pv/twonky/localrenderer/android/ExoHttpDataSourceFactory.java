package com.pv.twonky.localrenderer.android;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.pv.twonky.localrenderer.android.exo.TsSeekHelper;
import com.pv.util.Log;

/**
 * Gives out HTTP data sources for the DTCP items {@link ExoLdmr} plays. A seek on such an item is
 * done by the server: each request carries the seek pending in the {@link TsSeekHelper}, a byte
 * seek as a Range header, or else a time seek as a DLNA TimeSeekRange header.
 */
public class ExoHttpDataSourceFactory implements DataSource.Factory {
    private static final String TAG = ExoHttpDataSourceFactory.class.getSimpleName();

    private final String mUserAgent;
    private final TransferListener<? super DataSource> mListener;
    private final TsSeekHelper mSeekHelper;

    public ExoHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener,
                                    TsSeekHelper seekHelper) {
        mUserAgent = userAgent;
        mListener = listener;
        mSeekHelper = seekHelper;
    }

    @Override
    public DataSource createDataSource() {
        DefaultHttpDataSource source = new DefaultHttpDataSource(mUserAgent, mListener);
        long seekBytes = mSeekHelper.getSeekPositionBytes();
        String timeSeek = mSeekHelper.getTimeSeekString();
        if (seekBytes >= 0 && mSeekHelper.canSeekBytes()) {
            Log.d("ExoHttpDataSource", "Range: bytes=" + seekBytes + "-");
            source.setRequestProperty("Range", "bytes=" + seekBytes + "-");
        } else if (timeSeek != null && mSeekHelper.canSeekMillis()) {
            Log.d("ExoHttpDataSource", "TimeSeekRange.dlna.org: " + timeSeek);
            source.setRequestProperty("TimeSeekRange.dlna.org", timeSeek);
        }
        return source;
    }
}
