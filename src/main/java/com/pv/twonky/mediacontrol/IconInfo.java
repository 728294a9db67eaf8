/*
 * Holds one device icon's width, height, MIME type and URL in public final fields set once by the
 * constructor.
 */
package com.pv.twonky.mediacontrol;

/**
 * One icon of a device.
 */
public class IconInfo {
    public final int width;
    public final int height;
    public final String mimeType;
    public final String url;

    public IconInfo(int width, int height, String mimeType, String url) {
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        this.url = url;
    }
}
