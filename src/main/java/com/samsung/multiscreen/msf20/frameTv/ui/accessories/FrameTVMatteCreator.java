/*
 * Turns a matte id of the form style_color into a tinted frame drawable. getMatte parses and
 * checks the id and resolves the color name through FrameTVConstants.mMatteColorMap. generateMatte
 * then picks one of six styles by name, and each style getter passes its base asset and its own
 * cache to generateColorMatte. That method builds each style and color pair once, stores it in the
 * style's static SparseArray, and returns the same instance on later calls, so callers share
 * drawables.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.accessories;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.utils.Log;

public class FrameTVMatteCreator {
    private static final String TAG = "FrameTVMatteCreator";

    /**
     * Color whose matte is the base asset unchanged; any other color gets a multiply filter. Read
     * once when the class loads.
     */
    private static final int COLOR_STANDARD_VALUE = FrameTVConstants.mMatteColorMap.get("polar");

    /**
     * One cache per style, keyed by the color int. They are static, so entries last as long as the
     * process; only generateColorMatte reads or fills them.
     */
    private static SparseArray<Drawable> mModernMatteSparseArray = new SparseArray<Drawable>();

    private static SparseArray<Drawable> mShadowboxMatteSparseArray = new SparseArray<Drawable>();

    private static SparseArray<Drawable> mPanoramicMatteSparseArray = new SparseArray<Drawable>();

    private static SparseArray<Drawable> mTriptychMatteSparseArray = new SparseArray<Drawable>();

    private static SparseArray<Drawable> mMixedMatteSparseArray = new SparseArray<Drawable>();

    private static SparseArray<Drawable> mSquaresMatteSparseArray = new SparseArray<Drawable>();

    /**
     * @param matteId matteId
     * @return Drawable
     */
    public static Drawable getMatte(String matteId) {

        // Stays null for every rejected id, so callers must handle a null result.
        Drawable matte = null;
        if (matteId == null || matteId.isEmpty()) {

            Log.e(TAG, "matteId is null or empty");
        } else {
            Log.d(TAG, "FrameTVMatteCreator - matte Id :" + matteId);
            // The escaped underscore matches a literal underscore: "modern_polar" gives ["modern",
            // "polar"], while "a_b_c" gives three parts and is rejected below.
            String[] matteData = matteId.split("\\_");
            if (matteData.length != 2) {
                Log.i(TAG, "wrong matte id : " + matteId);
            } else {

                // split drops trailing empty strings but keeps leading ones. So "modern_" fails
                // the length check, while "_polar" reaches here as ["", "polar"] and fails this
                // test.
                boolean isMatteDataValid = (matteData[0] != null && !matteData[0].isEmpty())
                        && (matteData[1] != null && !matteData[1].isEmpty());
                if (!isMatteDataValid) {
                    Log.e(TAG, "Wrong Matte Id");
                } else if (!FrameTVConstants.mMatteColorMap.containsKey(matteData[1])) {
                    Log.i(TAG, "matteId is not present hence crash  occurs");
                } else {
                    // Only a color name that is a key of the color map gets here; its int value is
                    // passed on with the style name.
                    matte = FrameTVMatteCreator.generateMatte(
                            matteData[0], FrameTVConstants.mMatteColorMap.get(matteData[1]));
                }
            }
        }
        return matte;
    }

    /**
     * @param matteName matteName
     * @param color     color
     * @return Drawable
     */
    public static Drawable generateMatte(String matteName, int color) {
        Drawable matte = null;
        // Matching is exact and case-sensitive; any other style name leaves matte null.
        switch (matteName) {
            case "modern":
                matte = getModernMatte(color);
                break;
            case "shadowbox":
                matte = getShadowboxMatte(color);
                break;
            case "panoramic":
                matte = getPanoramicMatte(color);
                break;
            case "triptych":
                matte = gettTriptychMatte(color);
                break;
            case "mix":
                matte = getMixedMatte(color);
                break;
            case "squares":
                matte = getsquaresMatte(color);
                break;
        }
        return matte;
    }

    /**
     * @param color color
     * @return Drawable
     */
    private static Drawable getModernMatte(int color) {
        return generateColorMatte(color, R.drawable.modern_polar, mModernMatteSparseArray);
    }

    /**
     * @param color color
     * @return Drawable
     */
    private static Drawable getShadowboxMatte(int color) {
        return generateColorMatte(color, R.drawable.shadowbox_polar, mShadowboxMatteSparseArray);
    }

    /**
     * @param color color
     * @return Drawable
     */
    private static Drawable getPanoramicMatte(int color) {
        return generateColorMatte(color, R.drawable.panoramic_polar, mPanoramicMatteSparseArray);
    }

    /**
     * @param color color
     * @return Drawable
     */
    private static Drawable gettTriptychMatte(int color) {
        return generateColorMatte(color, R.drawable.triptych_polar, mTriptychMatteSparseArray);
    }

    /**
     * @param color color
     * @return Drawable
     */
    private static Drawable getMixedMatte(int color) {
        return generateColorMatte(color, R.drawable.select_mix_polar, mMixedMatteSparseArray);
    }

    /**
     * @param color color
     * @return Drawable
     */
    private static Drawable getsquaresMatte(int color) {
        return generateColorMatte(color, R.drawable.select_squares_polar, mSquaresMatteSparseArray);
    }

    /**
     * @param color         color
     * @param assetResouces assetResouces
     * @param drawableArray drawableArray
     * @return Drawable
     */
    private static Drawable generateColorMatte(int color, int assetResouces,
            SparseArray<Drawable> drawableArray) {
        Drawable modifeddrawable;
        Log.d(TAG, "Selected Matte color : " + color
                + ", COLOR_STANDARD_VALUE : " + COLOR_STANDARD_VALUE);
        try {
            // A color equal to FrameTVConstants.INT_ZERO is replaced by -1 before it is used as
            // both cache key and filter color, so the two values share one cache entry.
            if (color == FrameTVConstants.INT_ZERO) {
                color = -1;
            }
            // On a cache hit the stored drawable is returned as is, with whatever filter was set
            // on it when it was built.
            if (drawableArray.get(color) != null) {
                modifeddrawable = drawableArray.get(color);
            } else {
                Resources resources = (SmartViewApplication.getInstance().getResources());
                // mutate() gives this drawable its own state, so the color filter set below does
                // not spread to other drawables loaded from the same resource.
                Drawable originalDrawable = resources.getDrawable(assetResouces).mutate();

                if (!(originalDrawable instanceof Drawable)) {
                    Log.e(TAG, "Wrong Bitmap format");
                    modifeddrawable = null;
                } else {
                    // MULTIPLY multiplies each pixel by the color, which tints the base asset; the
                    // standard color keeps the asset's own colors.
                    if (color != COLOR_STANDARD_VALUE) {
                        originalDrawable.setColorFilter(new PorterDuffColorFilter(color,
                                PorterDuff.Mode.MULTIPLY));
                    }
                    // Only a successful build is cached. An exception in the try leaves the cache
                    // untouched and returns null, so the next call for that color tries again.
                    drawableArray.put(color, originalDrawable);
                    modifeddrawable = drawableArray.get(color);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            modifeddrawable = null;
        }
        return modifeddrawable;
    }
}
