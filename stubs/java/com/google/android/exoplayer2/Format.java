package com.google.android.exoplayer2;

/**
 * Stand-in for ExoPlayer r2.4's media format: the video fields the project reads. The stand-in
 * player decodes nothing, so it has no video format to give.
 */
public final class Format {
    public final int width;
    public final int height;
    public final int rotationDegrees;
    public final float pixelWidthHeightRatio;

    public Format(int width, int height, int rotationDegrees, float pixelWidthHeightRatio) {
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
    }
}
