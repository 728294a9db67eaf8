package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_common_j;

/**
 * What a thumbnail is asked for: the device, or the current item on a server, a renderer or in a
 * queue.
 */
public enum ThumbnailType {
    DEVICE(tm_nmc_common_j.THUMBTYPE_DEVICE),
    ITEM_ON_SERVER(tm_nmc_common_j.THUMBTYPE_ITEM_ON_SERVER),
    ITEM_ON_RENDERER(tm_nmc_common_j.THUMBTYPE_ITEM_ON_RENDERER),
    ITEM_IN_QUEUE(tm_nmc_common_j.THUMBTYPE_ITEM_IN_QUEUE);

    final int mCode;

    ThumbnailType(int code) {
        mCode = code;
    }
}
