/*
 * Loads images for the Frame TV screens: TV content items go through a shared IconLoader, and
 * local device photos go through a MediaUtils bitmap lookup or a Glide request sized to a target
 * box. The preview methods size a matte ImageView to a fixed holder and give it the drawable from
 * FrameTVMatteCreator. They then call updateSelectedImage, which works out the inner image's
 * layout size and margins from the matte id and the image's aspect ratio before starting the load.
 * Items passed to loadTVImages are kept in a static list so that clearAllDiskCached can later hand
 * each one to MediaUtils. All state is static, and class initialization dereferences
 * BaseActivity.getActivity(), so a current activity must exist when the class is first used.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.accessories;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.multimedia.MediaUtils;
import com.samsung.multiscreen.msf20.multiscreen.IconLoader;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.utils.Utils.ImageDimension;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.util.CompatibilityUtils;
import com.samsung.smartview.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrameTVImageLoader {

    private static String TAG = "FrameTVImageLoader";
    /**
     * Every item passed to loadTVImages is appended here, duplicates included, so one item can be
     * cleared more than once. The list is emptied only by clearAllDiskCached.
     */
    private static List<FrameContentItem> mCachedFrameContentItem = new ArrayList<FrameContentItem>();

    /**
     * Built during class initialization from the current activity's application context;
     * reloadIconLoader replaces it, and loadTVImages and loadForceTVImages always use whichever
     * instance is current.
     */
    private static IconLoader mIconLoader = IconLoader.getInstance(BaseActivity.getActivity().getApplicationContext(), DMRProvider.getInstance());

    /**
     * Each bound is resolved once at class load, using the phone dimension resource when
     * CompatibilityUtils reports a phone and the larger tablet resource otherwise.
     */
    private static final int MAX_WIDTH = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_360dp_w : R.dimen.dimen_800dp_w);
    private static final int MAX_HEIGHT = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_640dp_h : R.dimen.dimen_1280dp_h);
    private static final int MAX_LANDSCAPE_WIDTH = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_640dp_w : R.dimen.dimen_800dp_w);
    private static final int MAX_LANDSCAPE_HEIGHT = ResourceUtils.getDimension(CompatibilityUtils.isPhone() ? R.dimen.dimen_360dp_h : R.dimen.dimen_1280dp_h);
    /**
     * The preview holder size is scaled from a 1140x657 reference by Utils' adaptive helpers.
     * Shadowbox previews use 90% of each side; for example, a width that stays at 1140 gives
     * (int)(1140 * 0.9f) = 1026.
     */
    public final static int PREVIEW_MATTE_HOLDER_HEIGHT = Utils.getAdaptiveHeightValue(657);
    public final static int PREVIEW_MATTE_HOLDER_WIDTH = Utils.getAdaptiveWidthValue(1140);

    /* Recreates the IconLoader instance */
    public static void reloadIconLoader() {
        // Replaces the shared loader with whatever IconLoader.getInstance returns for the current
        // activity's context; later loads use the new instance.
        mIconLoader = IconLoader.getInstance(BaseActivity.getActivity().getApplicationContext(), DMRProvider.getInstance());
    }

    /**
     * The item is recorded before loading, so it is still evicted by clearAllDiskCached even if
     * loadImage throws; any exception is only printed.
     */
    public static void loadTVImages(FrameContentItem frameContentItem, ImageView mImageView) {
        try {
            mCachedFrameContentItem.add(frameContentItem);
            mIconLoader.loadImage(frameContentItem, mImageView, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes each recorded item to MediaUtils.clearFrameTVImageFromMemoryCache and then empties
     * the list; with no prior loadTVImages calls it does nothing.
     */
    public static void clearAllDiskCached() {
        for (FrameContentItem frameContentItem : mCachedFrameContentItem) {
            MediaUtils.clearFrameTVImageFromMemoryCache(frameContentItem);
        }
        mCachedFrameContentItem.clear();
    }

    /**
     * Asks the shared IconLoader to fetch the item's image with no target view, and the item is
     * not added to the clear list. Exceptions are printed and not rethrown.
     */
    public static void loadForceTVImages(FrameContentItem frameContentItem) {
        Log.d(TAG, "loadTVImages : " + frameContentItem.getContentId());
        try {
            mIconLoader.fetchImage(frameContentItem, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A non-null bitmap from MediaUtils.getBitmap for the media path is shown directly; otherwise
     * it falls back to a Glide load that shows the placeholder while loading. Exceptions are
     * logged, so the view may keep its previous image.
     */
    public static void loadLocalPhotosWithPlaceHolder(Media media, ImageView imageView, int width, int height) {
        Log.d(TAG, "loadLocalPhotos : " + media.toString());
        try {
            Context context = imageView.getContext();
            Bitmap bitmap = MediaUtils.getBitmap(media.getPath());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                setImageWithPicassoWithPlaceholder(context, imageView, width, height, media);
            }
        } catch (Exception e) {
            Log.e(TAG, "Local Image Loading Exception : " + e.getStackTrace().toString());
        }
    }

    /**
     * Center-crops the file to exactly width x height and skips Glide's memory cache, showing
     * photo_list_placeholder both while loading and on error. A zero or negative dimension only
     * logs, and the view is left untouched.
     */
    public static void setImageWithPicassoWithPlaceholder(Context context, ImageView imageview, int width, int height, Media media) {
        try {
            if (width > 0 && height > 0) {
                Glide.with(context).load(new File(media.getPath())).placeholder(R.drawable.photo_list_placeholder).override(width, height).centerCrop().skipMemoryCache(true).error(R.drawable.photo_list_placeholder).into(imageview);
            } else {
                Log.e(TAG, "setImageWithPicassoWithPlaceholder wrong imageview size width :  " + width + ", height : " + height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like loadLocalPhotosWithPlaceHolder, but the Glide fallback shows no placeholder until
     * the load finishes or fails.
     */
    public static void loadLocalPhotos(Media media, ImageView imageView, int width, int height) {
        Log.d(TAG, "loadLocalPhotos : " + media.toString());
        try {
            Context context = imageView.getContext();
            Bitmap bitmap = MediaUtils.getBitmap(media.getPath());
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                setImageWithPicasso(context, imageView, width, height, media);
            }
        } catch (Exception e) {
            Log.e(TAG, "Local Image Loading Exception : " + e.getStackTrace().toString());
        }
    }

    /**
     * Sets the layout-fullscreen and layout-stable flags on the current activity's decor view, so
     * content is laid out behind the system bars.
     */
    public static void enableFullScreen() {
        BaseActivity.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Keeps only the stable flag, which drops the fullscreen layout set by enableFullScreen.
     */
    public static void clearFullScreen() {
        BaseActivity.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * The request is capped at the display size. For a 1080x1920 display and a reported size of
     * 3000x4000, 3000 > 1080, so 1080x1920 is requested. A reported 800x600 is requested as is. If
     * either reported side is zero or negative, the display size is used.
     */
    public static void loadLocalCenterImage(Media media, ImageView imageView) {
        Context context = imageView.getContext();

        DisplayMetrics dm = new DisplayMetrics();
        BaseActivity.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sets the same fullscreen and stable layout flags as enableFullScreen, but on the image
        // view rather than the decor view.
        imageView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        int refWidth = dm.widthPixels;
        int refHeight = dm.heightPixels;

        media.getPath();

        ImageDimension iDimension = Utils.getMaximumWidthAndHeight(media.getPath(), refWidth, refHeight);

        int height = iDimension.mHeight;
        int width = iDimension.mWidth;

        Log.d(TAG, "Actual Width : " + width + " Actual Height : " + height + ", refWidth : " + refWidth + ", refHeight : " + refHeight + ", orientation : " + context.getResources().getConfiguration().orientation);

        if (width > 0 && height > 0) {
            if (width > refWidth || height > refHeight) {
                Log.d(TAG, "Width : " + refWidth + " Height : " + refHeight);
                setImageWithPicasso(context, imageView, refWidth, refHeight, media);
            } else {
                Log.d(TAG, "Width : " + width + " Height : " + height);
                setImageWithPicasso(context, imageView, width, height, media);
            }
        } else {
            setImageWithPicasso(context, imageView, refWidth, refHeight, media);
        }
    }

    public static void loadPreviewTvContent(ImageView mCustomMatte, ImageView mNew_Img_Matte_Shadow, ImageView mNew_Img_Matte, FrameContentItem cItem, String selectedNewStyle) {
        // The cast requires the matte view's parent to be a RelativeLayout. The params object is
        // edited in place and not reassigned with setLayoutParams.
        RelativeLayout.LayoutParams mLayout = (RelativeLayout.LayoutParams) mCustomMatte.getLayoutParams();
        mLayout.height = PREVIEW_MATTE_HOLDER_HEIGHT;
        mLayout.width = PREVIEW_MATTE_HOLDER_WIDTH;
        mCustomMatte.setScaleType(ScaleType.FIT_XY);
        // A null style falls back to the matte the TV item already carries, so the preview shows
        // the item's current matte.
        if (selectedNewStyle == null) {
            selectedNewStyle = cItem.getMatteID();
        }
        mCustomMatte.setImageDrawable(FrameTVMatteCreator.getMatte(selectedNewStyle));
        mCustomMatte.setVisibility(View.VISIBLE);
        mNew_Img_Matte_Shadow.setVisibility(View.GONE);
        mNew_Img_Matte.setVisibility(View.VISIBLE);
        // For a shadowbox style, the photo gets 90% of the holder and is drawn above the matte
        // with center crop. Otherwise it fills the holder, and the matte is drawn on top of it; it
        // is stretched with FIT_XY unless the style is "none" or null.
        if (selectedNewStyle != null && selectedNewStyle.contains("shadowbox")) {
            FrameTVImageLoader.updateSelectedImage(selectedNewStyle, mNew_Img_Matte, cItem, null, (int) (PREVIEW_MATTE_HOLDER_WIDTH * 0.9f), (int) (PREVIEW_MATTE_HOLDER_HEIGHT * 0.9f), true);
            mNew_Img_Matte.bringToFront();
            mNew_Img_Matte.setScaleType(ScaleType.CENTER_CROP);
        } else {
            FrameTVImageLoader.updateSelectedImage(selectedNewStyle, mNew_Img_Matte, cItem, null, PREVIEW_MATTE_HOLDER_WIDTH, PREVIEW_MATTE_HOLDER_HEIGHT, true);
            mCustomMatte.bringToFront();
            if (selectedNewStyle != null && !selectedNewStyle.equalsIgnoreCase("none")) {
                mNew_Img_Matte.setScaleType(ScaleType.FIT_XY);
            }
        }
    }

    /**
     * Shows an already decoded bitmap and does not load anything. For a shadowbox style, the
     * dimen_7dp_w value is converted by Utils.convertHeightPixelValue and applied as the left and
     * right margins, and the image's own size is left alone. Other styles clear the margins and
     * give the image the full holder size.
     */
    public static void loadPreviewDevicePhotoWithBitmap(ImageView mCustomMatte, ImageView mNew_Img_Matte_Shadow, ImageView mNew_Img_Matte, Media media, String selectedNewStyle, Bitmap decodedImage) {
        RelativeLayout.LayoutParams mLayout = (RelativeLayout.LayoutParams) mCustomMatte.getLayoutParams();
        mLayout.height = FrameTVImageLoader.PREVIEW_MATTE_HOLDER_HEIGHT;
        mLayout.width = FrameTVImageLoader.PREVIEW_MATTE_HOLDER_WIDTH;
        mCustomMatte.setImageDrawable(FrameTVMatteCreator.getMatte(selectedNewStyle));
        mCustomMatte.setVisibility(View.VISIBLE);
        mCustomMatte.setScaleType(ScaleType.FIT_XY);
        mNew_Img_Matte_Shadow.setVisibility(View.GONE);
        mNew_Img_Matte.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams imageLayout = (RelativeLayout.LayoutParams) mNew_Img_Matte.getLayoutParams();

        if (selectedNewStyle != null && selectedNewStyle.contains("shadowbox")) {
            int topNBottomMargin = Utils.convertHeightPixelValue(R.dimen.dimen_7dp_w);
            imageLayout.setMargins(topNBottomMargin, FrameTVConstants.INT_ZERO, topNBottomMargin, FrameTVConstants.INT_ZERO);
            mNew_Img_Matte.bringToFront();
        } else {
            imageLayout.setMargins(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            imageLayout.width = FrameTVImageLoader.PREVIEW_MATTE_HOLDER_WIDTH;
            imageLayout.height = FrameTVImageLoader.PREVIEW_MATTE_HOLDER_HEIGHT;
            mCustomMatte.bringToFront();
            if (selectedNewStyle != null && !selectedNewStyle.equalsIgnoreCase("none")) {
                mNew_Img_Matte.setScaleType(ScaleType.FIT_XY);
            }
        }
        // The bitmap is set only after the margins, size and z-order are in place.
        mNew_Img_Matte.setImageBitmap(decodedImage);
    }

    /**
     * Same layout as loadPreviewTvContent, but for a device photo. A null style is not replaced
     * here, so updateSelectedImage treats it as no matte.
     */
    public static void loadPreviewDevicePhoto(ImageView mCustomMatte, ImageView mNew_Img_Matte_Shadow, ImageView mNew_Img_Matte, Media media, String selectedNewStyle) {

        RelativeLayout.LayoutParams mLayout = (RelativeLayout.LayoutParams) mCustomMatte.getLayoutParams();
        mLayout.height = PREVIEW_MATTE_HOLDER_HEIGHT;
        mLayout.width = PREVIEW_MATTE_HOLDER_WIDTH;
        mCustomMatte.setImageDrawable(FrameTVMatteCreator.getMatte(selectedNewStyle));
        mCustomMatte.setVisibility(View.VISIBLE);
        mCustomMatte.setScaleType(ScaleType.FIT_XY);
        mNew_Img_Matte_Shadow.setVisibility(View.GONE);
        mNew_Img_Matte.setVisibility(View.VISIBLE);
        if (selectedNewStyle != null && selectedNewStyle.contains("shadowbox")) {
            FrameTVImageLoader.updateSelectedImage(selectedNewStyle, mNew_Img_Matte, null, media, (int) (PREVIEW_MATTE_HOLDER_WIDTH * 0.9f), (int) (PREVIEW_MATTE_HOLDER_HEIGHT * 0.9f), true);
            mNew_Img_Matte.bringToFront();
            mNew_Img_Matte.setScaleType(ScaleType.CENTER_CROP);
        } else {
            FrameTVImageLoader.updateSelectedImage(selectedNewStyle, mNew_Img_Matte, null, media, PREVIEW_MATTE_HOLDER_WIDTH, PREVIEW_MATTE_HOLDER_HEIGHT, true);
            mCustomMatte.bringToFront();
            if (selectedNewStyle != null && !selectedNewStyle.equalsIgnoreCase("none")) {
                mNew_Img_Matte.setScaleType(ScaleType.FIT_XY);
            }
        }
    }

    /**
     * Starts from redlineWidth, and from redlineHeigth minus one dimen_7dp_h margin. A matte id
     * starting with "shadowbox" also gets that margin at the top and bottom, while any other id
     * gets no margins. A TV item then adjusts the width and loads through IconLoader; otherwise a
     * media item adjusts one side and loads through Glide at the final size.
     */
    public static void updateSelectedImage(String mSelectedMatteId, ImageView image, FrameContentItem fItem, Media m, int redlineWidth, int redlineHeigth, boolean isPreviewImage) {

        RelativeLayout.LayoutParams matteImgParams = (RelativeLayout.LayoutParams) image.getLayoutParams();

        matteImgParams.width = redlineWidth;
        int topNBottomMargin = Utils.convertHeightPixelValue(R.dimen.dimen_7dp_h);

        matteImgParams.height = redlineHeigth - (topNBottomMargin);
        // A null id and "none" in any letter case both count as having no matte.
        boolean isNoMatte = (mSelectedMatteId == null || (mSelectedMatteId != null && mSelectedMatteId.equalsIgnoreCase("none")));
        boolean isShadowMatte = mSelectedMatteId != null && mSelectedMatteId.startsWith("shadowbox");

        Log.d(TAG, "selected matte : " + mSelectedMatteId);

        if (isShadowMatte) {
            matteImgParams.setMargins(FrameTVConstants.INT_ZERO, topNBottomMargin, FrameTVConstants.INT_ZERO, topNBottomMargin);
        } else {
            matteImgParams.setMargins(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
        }

        // When both are given, the TV item wins. A portrait item is narrowed to keep its ratio:
        // for a height of 600 and a 1080x1920 item, the width becomes (int)(600 * 0.5625f) = 337.
        if (fItem != null) {
            if (fItem.getHeight() > fItem.getWidth()) {
                float ratio = (float) fItem.getWidth() / (float) fItem.getHeight();
                matteImgParams.width = (int) ((float) matteImgParams.height * ratio);
            }

            image.setLayoutParams(matteImgParams);
            FrameTVImageLoader.loadTVImages(fItem, image);
            Log.d(TAG, "showing frameContentItem : " + fItem);
        } else if (m != null) {

            ImageDimension tDimension = Utils.getTargetImageDimenWithRotation(m.getPath());
            ImageDimension realDimension = Utils.getTargetImageRealDimenWithRotation(m.getPath());
            // The image counts as 4K only when both of its real sides reach the 4K constants.
            boolean isImageBiggerThan4K = realDimension.mHeight >= FrameTVConstants.HEIGHT_4K && realDimension.mWidth >= FrameTVConstants.WIDTH_4K;
            // The height is derived from the width when a regular matte is chosen (neither
            // shadowbox nor none), when the image is landscape, or when it is 4K. For a width of
            // 1026 and an image 4000 wide and 3000 high, the ratio is 0.75 and the height is 769.
            // A portrait image under 4K with a shadowbox or no matte goes to the else branch
            // instead.
            if ((!isShadowMatte && !isNoMatte) || tDimension.mHeight < tDimension.mWidth || isImageBiggerThan4K) {
                float hWratio = (float) tDimension.mHeight / (float) tDimension.mWidth;
                matteImgParams.height = (int) ((float) matteImgParams.width * hWratio);
                int maximumHeight = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;
                // Preview images are capped at the preview holder height rather than
                // FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT.
                if (isPreviewImage) {
                    maximumHeight = FrameTVImageLoader.PREVIEW_MATTE_HOLDER_HEIGHT;
                }
                // Only the height is clamped, with a shadowbox matte taking a further 90%, and the
                // width stays as it was. The center crop in setImageWithPicasso then fills the box
                // by trimming the image.
                if (matteImgParams.height > maximumHeight) {
                    matteImgParams.height = maximumHeight;
                    if (isShadowMatte) {
                        matteImgParams.height = (int) (matteImgParams.height * 0.9f);
                    }
                }
            } else {
                // The width is derived from the height: for a height of 600 and an image 1500 wide
                // and 2000 high, the ratio is 0.75 and the width is 450.
                float ratio = (float) tDimension.mWidth / (float) tDimension.mHeight;
                matteImgParams.width = (int) (matteImgParams.height * ratio);
            }
            Log.d(TAG, "updateSelectedImage : media w : " + matteImgParams.width + ", h : " + matteImgParams.height);
            image.setLayoutParams(matteImgParams);
            FrameTVImageLoader.setImageWithPicasso(image.getContext(), image, matteImgParams.width, matteImgParams.height, m);
            Log.d(TAG, "showing Media");
        } else {
            // With neither input, nothing is loaded, although the params object was already
            // changed in place above.
            Log.d(TAG, "Woops both are null");
        }
    }

    /**
     * Center-crops the file to width x height and skips Glide's memory cache, delivering the
     * result through a custom ViewTarget. On success the drawable's getCurrent() is set; on
     * failure the placeholder resource is set. A zero or negative size only logs, and exceptions
     * are logged by their message.
     */
    public static void setImageWithPicasso(Context context, final ImageView imageview, int width, int height, Media media) {
        try {
            if (width > 0 && height > 0) {
                Log.i("ovr","vh - "+imageview);
                Glide.with(context).load(new File(media.getPath())).override(width, height).centerCrop().skipMemoryCache(true).error(R.drawable.photo_list_placeholder).into(new ViewTarget<ImageView, GlideDrawable>(imageview) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                        imageview.setImageDrawable(resource.getCurrent());

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Log.e(TAG, "Glide on Load Failure");
                        imageview.setImageResource(R.drawable.photo_list_placeholder);
                    }
                });
            } else {
                Log.e(TAG, "setImageWithPicasso wrong imageview size width :  " + width + ", height : " + height);
            }
        } catch (Exception e) {
            Log.e(TAG, "setImageWithPicasso: " + e.getMessage());
        }
    }

    /**
     * Sizes the view to the full display height, with the width following the bitmap's ratio. On a
     * display 1920 high, a 4000x3000 bitmap gives a ratio of 1.333 and a width of (int)(1920 *
     * 1.333f) = 2560. Nothing happens if either argument is null.
     */
    private static void setImageViewInLayout(Bitmap bitmap, ImageView imageView) {
        if (bitmap != null && imageView != null) {
            WindowManager mWinMgr = (WindowManager) SmartViewApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            Rect window = new Rect();
            mWinMgr.getDefaultDisplay().getRectSize(window);
            int layoutWidth = window.width();
            int layoutHeight = window.height();

            // Aspect ratio of the bitmap
            int bitmapWidth = bitmap.getWidth() == 0 ? 1 : bitmap.getWidth();
            // A zero side is read as 1, so the ratio division cannot divide by zero.
            int rawBitmapHeight = bitmap.getHeight() == 0 ? 1 : bitmap.getHeight();
            float ratio = bitmapWidth / (float) rawBitmapHeight;

            Log.d(TAG, "Size: " + bitmapWidth + ":" + rawBitmapHeight + " ratio: " + ratio);

            Log.d(TAG, "ViewSize: " + layoutWidth + ":" + layoutHeight);
            Log.d(TAG, "Resizing: " + bitmapWidth + ":" + rawBitmapHeight);

            // Creates the resulting width and height
            int newHeight = layoutHeight;
            int newWidth = (int) (layoutHeight * ratio);

            Log.d(TAG, "Final Size: " + newWidth + ":" + newHeight);

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                // Finally sets the size to the ImageView
                imageView.getLayoutParams().height = newHeight;
                // The view's existing layout params are edited directly, with no call to
                // setLayoutParams.
                imageView.getLayoutParams().width = newWidth;
            }
        }
    }

    /**
     * The placeholder is shown at once and stays if the load fails, because the failure callback
     * is empty. Unlike setImageWithPicasso, the size is not checked before being passed to
     * override, and Glide's memory cache is not skipped.
     */
    public static void setImageWithGlide(Context context, ImageView imageView, String mediaPath, int width, int height) {

        imageView.setImageResource(R.drawable.photo_list_placeholder);

        Glide.with(context).load(new File(mediaPath)).override(width, height).centerCrop().into(new ViewTarget<ImageView, GlideDrawable>(imageView) {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                // Sets the drawable's getCurrent() result in place of the placeholder.
                imageView.setImageDrawable(resource.getCurrent());
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
            }
        });
    }

}
