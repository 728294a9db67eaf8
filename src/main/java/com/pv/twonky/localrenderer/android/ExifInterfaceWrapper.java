package com.pv.twonky.localrenderer.android;

import android.media.ExifInterface;

import com.pv.util.Log;

import java.io.IOException;

/**
 * Reads the orientation an image file's EXIF data gives.
 */
public class ExifInterfaceWrapper {
    private static final String TAG = "ExifInterfaceWrapper";

    private ExifInterface mExif;

    public ExifInterfaceWrapper(String filename) {
        try {
            mExif = new ExifInterface(filename);
        } catch (IOException e) {
            Log.w(TAG, "cannot read EXIF data of " + filename, e);
        }
    }

    /** The clockwise rotation, in degrees, that shows the image upright; 0 if none or not known. */
    public int GetRotationAmount() {
        if (mExif == null) {
            return 0;
        }
        switch (mExif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
        case ExifInterface.ORIENTATION_ROTATE_90:
            return 90;
        case ExifInterface.ORIENTATION_ROTATE_180:
            return 180;
        case ExifInterface.ORIENTATION_ROTATE_270:
            return 270;
        default:
            return 0;
        }
    }
}
