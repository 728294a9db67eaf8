package com.pv.twonky.mediacontrol;

/**
 * How an image is fitted to a requested size.
 */
public enum ImageScaleMode {
    DEFAULT(0),
    CROP(1),
    PAD(2),
    IGNORE_ASPECT_RATIO(3);

    private final int mCode;

    ImageScaleMode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
