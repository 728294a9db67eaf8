package com.pv.twonky.mediacontrol;

/**
 * Asked what to do when a transfer times out.
 */
public interface ProgressListener {
    /** @return true to keep waiting, false to give the transfer up */
    boolean onTimeout(int connectionId);
}
