package com.samsung.multiscreen.msf20.frameTv.ui.collageview;

/**
 * One collage cell to load: the photo's file path and the cell size in TV pixels it is decoded for.
 */
public class FrameTVCollageBitmap {
    private final String mPath;
    private final int mWidth;
    private final int mHeight;

    public FrameTVCollageBitmap(String path, int width, int height) {
        mPath = path;
        mWidth = width;
        mHeight = height;
    }

    public String getPath() {
        return mPath;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
