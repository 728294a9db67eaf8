package com.pv.twonky.mediacontrol;

/**
 * A thumbnail's URL, with the sizes of the original image and of the thumbnail.
 */
public class ThumbnailInfo {
    public final String url;
    public final int originalWidth;
    public final int originalHeight;
    public final int scaledWidth;
    public final int scaledHeight;

    public ThumbnailInfo(String url, int originalWidth, int originalHeight, int scaledWidth, int scaledHeight) {
        this.url = url;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }
}
