package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer r2.4's default bandwidth meter: it listens to the transfers it is given.
 * Nothing in the stand-in reads an estimate, so it keeps none.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {

    @Override
    public void onTransferStart(Object source, DataSpec dataSpec) {
    }

    @Override
    public void onBytesTransferred(Object source, int bytesTransferred) {
    }

    @Override
    public void onTransferEnd(Object source) {
    }
}
