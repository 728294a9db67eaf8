package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_common_j;

/**
 * The file formats of an uploaded playlist.
 */
public enum PlaylistFormat {
    WPL(tm_nmc_common_j.FILE_FORMAT_WPL);

    private final int mCode;

    PlaylistFormat(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
