package com.samsung.multiscreen.msf20.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * App-wide helpers: request ids, sizes scaled from the 1440 x 2560 reference design (and from the
 * art TV's 3840 x 2160 screen), image sizes read from files, and small text and date helpers.
 */
public final class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * The size getCameraPhotoOrientation reports when the file's EXIF data gives none.
     */
    public static final int DEFAULT_WIDTH = 1920;
    public static final int DEFAULT_HEIGHT = 1080;

    /**
     * The portrait screen the layouts were drawn for, in pixels.
     */
    private static final float REFERENCE_WIDTH = 1440.0f;
    private static final float REFERENCE_HEIGHT = 2560.0f;

    /**
     * The art TV's screen, in pixels. Images are sent to it at most this size.
     */
    private static final int TV_WIDTH = 3840;
    private static final int TV_HEIGHT = 2160;

    /**
     * The smallest image the TV shows.
     */
    private static final int MIN_IMAGE_WIDTH = 320;
    private static final int MIN_IMAGE_HEIGHT = 180;

    /**
     * Button text size on screens at least REFERENCE_WIDTH_DP wide; narrower screens get less.
     */
    private static final float BUTTON_FONT_SIZE_DP = 14.0f;
    private static final float REFERENCE_WIDTH_DP = 360.0f;

    private static ImageDimension notificationDimension;

    private Utils() {
    }

    /**
     * A width and height in pixels.
     */
    public static class ImageDimension {
        public int mWidth;
        public int mHeight;

        public ImageDimension(int width, int height) {
            mWidth = width;
            mHeight = height;
        }

        @Override
        public String toString() {
            return mWidth + "x" + mHeight;
        }
    }

    /**
     * A fresh id for a request to the TV, matched against the id of its reply.
     */
    public static String getRandomUUID() {
        return UUID.randomUUID().toString();
    }

    private static Context getContext() {
        return SmartViewApplication.getInstance();
    }

    /**
     * The screen size as if held upright: the shorter side as width. Null before the app is up.
     */
    public static ImageDimension getPortraitDeviceResolution() {
        if (getContext() == null) {
            return null;
        }
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return new ImageDimension(Math.min(metrics.widthPixels, metrics.heightPixels),
                Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    /**
     * The whole screen in its current orientation, system bars included.
     */
    public static ImageDimension getRealDeviceWidthHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return new ImageDimension(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Scales a width of the 1440 px wide portrait design to this screen, e.g. 147 gives 110 on a
     * 1080 px wide one.
     */
    public static int getAdaptiveWidthValue(int px) {
        return (int) (px * getPortraitDeviceResolution().mWidth / REFERENCE_WIDTH);
    }

    /**
     * Scales a height of the 2560 px tall portrait design to this screen.
     */
    public static int getAdaptiveHeightValue(int px) {
        return (int) (px * getPortraitDeviceResolution().mHeight / REFERENCE_HEIGHT);
    }

    /**
     * Scales a width of the 2560 px wide landscape design to this screen turned sideways.
     */
    public static int getAdaptiveWidthValueOnLandScape(int px) {
        return (int) (px * getPortraitDeviceResolution().mHeight / REFERENCE_HEIGHT);
    }

    /**
     * Scales a height of the 1440 px tall landscape design to this screen turned sideways.
     */
    public static int getAdaptiveHeightValueOnLandscape(int px) {
        return (int) (px * getPortraitDeviceResolution().mWidth / REFERENCE_WIDTH);
    }

    /**
     * Scales a width on the TV's 3840 px wide screen to this screen turned sideways.
     */
    public static int getAdaptiveWidthValueAgainstTVDimension(int px) {
        return (int) ((float) px * getPortraitDeviceResolution().mHeight / TV_WIDTH);
    }

    /**
     * Scales a height on the TV's 2160 px tall screen to this screen turned sideways.
     */
    public static int getAdaptiveHeightValueAgainstTVDimension(int px) {
        return (int) ((float) px * getPortraitDeviceResolution().mWidth / TV_HEIGHT);
    }

    /**
     * The dimension resource as whole pixels on this screen.
     */
    public static int convertWidthPixelValue(int dimenId) {
        return getContext().getResources().getDimensionPixelSize(dimenId);
    }

    public static int convertHeightPixelValue(int dimenId) {
        return getContext().getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * Density-independent pixels to pixels, rounded.
     */
    public static int getDpToPxNew(int dp) {
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    /**
     * A text size in dp for the art TV's buttons that keeps their labels on narrow screens.
     */
    public static float getOptimizedFontSizeInDP() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        float widthDp = getPortraitDeviceResolution().mWidth / metrics.density;
        return widthDp >= REFERENCE_WIDTH_DP ? BUTTON_FONT_SIZE_DP : BUTTON_FONT_SIZE_DP * widthDp / REFERENCE_WIDTH_DP;
    }

    public static int getStatusBarHeight() {
        Resources resources = getContext().getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /**
     * Records the size of the art TV's notices: the screen's current width, the notice's own
     * height. Called when the art TV's home screen is laid out.
     */
    public static void setSetNotificationWidthAndHeight() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        notificationDimension = new ImageDimension(metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static ImageDimension getSetNotificationWidthAndHeight() {
        if (notificationDimension == null) {
            setSetNotificationWidthAndHeight();
        }
        return notificationDimension;
    }

    /**
     * The image's size as stored in the file, without decoding it; 0 x 0 when it is no image.
     */
    public static ImageDimension getImageDimensionWithBitmapFactory(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new ImageDimension(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0));
    }

    /**
     * The EXIF orientation of the file, ORIENTATION_NORMAL when it has none.
     */
    private static int getExifOrientation(String path) {
        try {
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Whether the picture is to be shown turned by a quarter, so that its width and height swap.
     */
    private static boolean isQuarterTurned(String path) {
        switch (getExifOrientation(path)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
            case ExifInterface.ORIENTATION_ROTATE_270:
            case ExifInterface.ORIENTATION_TRANSPOSE:
            case ExifInterface.ORIENTATION_TRANSVERSE:
                return true;
            default:
                return false;
        }
    }

    private static ImageDimension turned(ImageDimension dimension, String path) {
        return isQuarterTurned(path) ? new ImageDimension(dimension.mHeight, dimension.mWidth) : dimension;
    }

    /**
     * The photo's size as its EXIF data gives it, turned as the camera was held; DEFAULT_WIDTH x
     * DEFAULT_HEIGHT when the file has no EXIF size.
     */
    public static ImageDimension getCameraPhotoOrientation(String path) {
        int width = 0;
        int height = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
        } catch (IOException e) {
            Log.d(TAG, "getCameraPhotoOrientation: no EXIF data in " + path);
        }
        if (width <= 0 || height <= 0) {
            return new ImageDimension(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        }
        return turned(new ImageDimension(width, height), path);
    }

    /**
     * The image's full size as it is shown, turned by its EXIF orientation.
     */
    public static ImageDimension getTargetImageRealDimenWithRotation(String path) {
        return turned(getImageDimensionWithBitmapFactory(path), path);
    }

    /**
     * The size the image's pixels are scaled to for the TV: fitted within 3840 x 2160, never
     * enlarged, before any EXIF turn.
     */
    public static ImageDimension getTargetImageDimen(String path) {
        return getTargetImageDimen(path, TV_WIDTH, TV_HEIGHT);
    }

    /**
     * The image's size fitted within maxWidth x maxHeight, keeping its shape and never enlarged.
     */
    public static ImageDimension getTargetImageDimen(String path, int maxWidth, int maxHeight) {
        return getAllowedMaximumResolution(maxWidth, maxHeight, getImageDimensionWithBitmapFactory(path));
    }

    /**
     * getTargetImageDimen, turned by the image's EXIF orientation.
     */
    public static ImageDimension getTargetImageDimenWithRotation(String path) {
        return turned(getTargetImageDimen(path), path);
    }

    /**
     * The dimension fitted within maxWidth x maxHeight, keeping its shape and never enlarged.
     */
    public static ImageDimension getAllowedMaximumResolution(int maxWidth, int maxHeight, ImageDimension dimension) {
        if (dimension.mWidth <= 0 || dimension.mHeight <= 0) {
            return new ImageDimension(0, 0);
        }
        float scale = Math.min(1.0f, Math.min((float) maxWidth / dimension.mWidth, (float) maxHeight / dimension.mHeight));
        return new ImageDimension(Math.max(1, Math.round(dimension.mWidth * scale)),
                Math.max(1, Math.round(dimension.mHeight * scale)));
    }

    /**
     * The shown image scaled down, keeping its shape, until one side just covers minWidth x
     * minHeight: the least that still fills that area. Never enlarged.
     */
    public static ImageDimension getTargetImageDimenForMinimumResolution(String path, int minWidth, int minHeight) {
        ImageDimension real = getTargetImageRealDimenWithRotation(path);
        if (real.mWidth <= 0 || real.mHeight <= 0) {
            return new ImageDimension(minWidth, minHeight);
        }
        float scale = Math.min(1.0f, Math.max((float) minWidth / real.mWidth, (float) minHeight / real.mHeight));
        return new ImageDimension(Math.round(real.mWidth * scale), Math.round(real.mHeight * scale));
    }

    /**
     * The shown image's full size; the caller compares it with the screen (refWidth x refHeight)
     * to pick the size it loads the image at. 0 x 0 when it cannot be read.
     */
    public static ImageDimension getMaximumWidthAndHeight(String path, int refWidth, int refHeight) {
        return getTargetImageRealDimenWithRotation(path);
    }

    /**
     * Whether the TV can show the image: at least 320 x 180.
     */
    public static boolean isSupportedImage(String path) {
        ImageDimension dimension = getTargetImageRealDimenWithRotation(path);
        return dimension.mWidth >= MIN_IMAGE_WIDTH && dimension.mHeight >= MIN_IMAGE_HEIGHT;
    }

    /**
     * Whether the art is big enough for the matte type ("modern", "panoramic" or "triptych"): the
     * TV content's size when it is on the TV, else the photo's at path.
     */
    public static boolean isValidForMatte(String path, FrameContentItem item, String matteType) {
        ImageDimension dimension = item != null ? new ImageDimension((int) item.getWidth(), (int) item.getHeight())
                : getTargetImageRealDimenWithRotation(path);
        switch (matteType) {
            case FrameTVConstants.MATTE_TYPE_PANORAMIC:
                return dimension.mWidth >= FrameTVConstants.PANORAMIC_MIN_WIDTH && dimension.mHeight >= FrameTVConstants.PANORAMIC_MIN_HEIGHT;
            case FrameTVConstants.MATTE_TYPE_TRIPTYCH:
                return dimension.mWidth >= FrameTVConstants.TRIPTYCH_MIN_WIDTH && dimension.mHeight >= FrameTVConstants.TRIPTYCH_MIN_HEIGHT;
            case FrameTVConstants.MATTE_TYPE_SHADOWBOX:
                return dimension.mWidth >= FrameTVConstants.SHADOWBOX_MIN_WIDTH && dimension.mHeight >= FrameTVConstants.SHADOWBOX_MIN_HEIGHT;
            default:
                return dimension.mWidth >= FrameTVConstants.MODERN_MIN_WIDTH && dimension.mHeight >= FrameTVConstants.MODERN_MIN_HEIGHT;
        }
    }

    /**
     * A copy of the bitmap scaled to width x height, which can be drawn on.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int width, int height) {
        Bitmap resized = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(resized).drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return resized;
    }

    /**
     * The image format by the file's name, as the TV names it: "JPEG" for .jpg and .jpeg, else
     * the extension in capitals, e.g. "PNG".
     */
    public static String getMIMEType(String path) {
        String extension = path.substring(path.lastIndexOf('.') + 1).toUpperCase(Locale.US);
        return extension.equals("JPG") ? "JPEG" : extension;
    }

    /**
     * The image format by the file's content, e.g. "JPEG" or "PNG"; null when it cannot be told.
     */
    public static String getMediaSortMIMEType(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        String mimeType = options.outMimeType;
        if (mimeType == null || !mimeType.startsWith("image/")) {
            return null;
        }
        return mimeType.substring("image/".length()).toUpperCase(Locale.US);
    }

    /**
     * The album a photo lies in: its path without the file name.
     */
    public static String filterCategoryPath(String path) {
        if (path == null || path.lastIndexOf('/') < 0) {
            return path;
        }
        return path.substring(0, path.lastIndexOf('/'));
    }

    /**
     * A category's display name: the last part of an album path; other names as they are.
     */
    public static String filterCategoryName(String category) {
        if (category == null) {
            return null;
        }
        return category.substring(category.lastIndexOf('/') + 1);
    }

    /**
     * The text cut to maxLength characters, with "..." where it was cut; "" for none.
     */
    public static String trimText(int maxLength, String text) {
        if (text == null) {
            return "";
        }
        return text.length() <= maxLength ? text : text.substring(0, maxLength) + "...";
    }

    /**
     * Reads a store date, "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; an unreadable one gives the
     * epoch, so it sorts first.
     */
    public static Date convertToDate(String date) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        Log.e(TAG, "convertToDate: unreadable date " + date);
        return new Date(0);
    }
}
