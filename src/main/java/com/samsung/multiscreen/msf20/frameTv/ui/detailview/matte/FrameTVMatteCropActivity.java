/*
 * Lets the user zoom and pan one photo behind a chosen matte, then renders the crop into a
 * WIDTH_4K by HEIGHT_4K bitmap and sends it to the TV to preview or save. onCreate reads the Media
 * and the matte id, and loadBitmap decodes the photo through Glide. The Glide callback stores
 * mBitmap and calls initView, which wires the views and lays out the portrait or landscape shell.
 * The crop lives in the portrait FrameZoomImageView, and getCroppedMatrix turns its matrix into
 * output coordinates for the per-matte compositing methods. TV replies come through
 * mFrameTvMatteCropResponse and getFrameTVBroadcastMessage, which switch between the crop page and
 * the preview page; leaving always goes through sendResultToActivity.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameZoomImageView;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageCropCoachDialog;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrameTVMatteCropActivity extends FrameTVBaseActivity implements
        View.OnClickListener {

    /**
     * Intent extra keys read in onCreate: the first holds a parcelable Media for the photo, the
     * second the matte id string that selects layout and compositing everywhere below.
     */
    public static final String MATTE_CROP_SELECTED_IMAGE = "MATTE_CROP_SELECTED_IMAGE";
    public static final String MATTE_CROP_SELECTED_MATTE = "MATTE_CROP_SELECTED_MATTE";
    private static final String TAG = FrameTVMatteCropActivity.class.getSimpleName();
    /**
     * Offset and size sets for a matte's photo window on the output canvas. getModernBitmap uses
     * the MODERN set as scale target plus translation. getPanoramicBitmap uses
     * PANORAMIC_TV_MATTE_WIDTH and the PANORAMIC offsets the same way.
     */
    public static final int PANORAMIC_TV_X_1 = 180;
    public static final int PANORAMIC_TV_Y_1 = 739;
    public static final int PANORAMIC_TV_MATTE_WIDTH = 3480;
    public static final int PANORAMIC_TV_MATTE_HEIGHT = 683;
    public static final int TRYP_TV_X_1 = 408;
    public static final int TRYP_TV_Y_1 = 437;
    public static final int TRYP_TV_MATTE_WIDTH = 3024;
    public static final int TRYP_TV_MATTE_HEIGHT = 1286;
    public static final int PAN_TV_X_1 = 167;
    public static final int PAN_TV_Y_1 = 738;
    public static final int PAN_TV_MATTE_WIDTH = 3500;
    public static final int PAN_TV_MATTE_HEIGHT = 688;
    public static final int MODERN_TV_X_1 = 10;
    public static final int MODERN_TV_Y_1 = 90;
    public static final int MODERN_TV_MATTE_WIDTH = 3820;
    public static final int MODERN_TV_MATTE_HEIGHT = 2000;
    private Media mSelectedMedia;
    /**
     * Decoded source photo from loadBitmap. It is shared by every compositing call, so those
     * methods never recycle it; resetFields does.
     */
    private Bitmap mBitmap;
    /**
     * Set by updateMattePortrait to the portrait view size, or to the shrunken image size for
     * shadowbox mattes.
     */
    private int mReferenceImageWidth;
    private int mReferenceImageHeight;
    private String mSelectedMatteId;
    /**
     * Portrait matte drawable; null when FrameTVMatteCreator has no matte for the id, in which
     * case initView hides both matte views.
     */
    private Drawable mMatte;
    /**
     * Separate Drawable instance for the landscape ImageView, created in onCreate. It stays null
     * for a null or "none" id, so viewLandscape then shows no matte.
     */
    private Drawable mMatteLand;
    private RelativeLayout mFinalCollageShell;
    private RelativeLayout mMatteCropImageLayout;
    private RelativeLayout mFirstImageLayout;
    private FrameZoomImageView mFirstImage;
    private ImageView mMatteImage;
    /**
     * True while the landscape layout is on screen; onBackPressed uses it to rotate back to
     * portrait instead of leaving.
     */
    private boolean mIsLandscapeDrawn = false;
    private PercentRelativeLayout mFinalCollageShellLand;
    private RelativeLayout mMatteCropImageLayoutLand;
    private RelativeLayout mFirstImageLayoutLand;
    private FrameZoomImageView mFirstImageLand;
    private ImageView mMatteImageLand;
    private PercentRelativeLayout mTabLabel;
    private TextView400 mCropTitle;
    private ImageView mCollapseButton, mRotateButton;
    private Button mPreviewButton;
    private View mButtonView;
    private View mMatteCropContentLayout;
    private View mMattePreviewLayout;
    private ImageView mMattePreviewCenterImage;
    private ImageView mPreviewShadowBoxImage;
    private ImageView mPreviewMatteView;
    private ProgressBar mPreviewProgressBar;
    private Button mPreviewCancelButton;
    /**
     * Scaled copy made for the preview page by showPreviewPreparing; resetFields recycles it.
     */
    private Bitmap mPreviewBitmap;
    private TextView400 mPurchaseTextLine2;
    /**
     * Makes only the first landscape layout wait one second before drawing (see
     * setUpLandscapeView).
     */
    private boolean mIsFirstLandscapeDrawing;
    /**
     * Set when landscape is shown so the next portrait setup copies the landscape zoom back into
     * the portrait view.
     */
    private boolean isLandscapeLaunched;
    /**
     * Receives replies to this screen's save, preview and stop requests. Callbacks are posted to
     * the UI thread because they touch views.
     */
    FrameDataResponse mFrameTvMatteCropResponse = new FrameDataResponse() {
        @Override
        public void onResponse(final String requestId, final String event, final List<FrameContentItem> frameCollageItems) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (event) {
                        // Save finished: refresh the TV images for the first returned item, then
                        // after 2000 ms drop the progress dialog and show the saved message, which
                        // starts the auto-close timer.
                        case "image_added":
                            Handler h = new Handler();
                            FrameTVImageLoader.loadForceTVImages(frameCollageItems.get(FrameTVConstants.FIRST_INDEX_VALUE));
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isProgressDiaglogShown()) {
                                        hideProgressDiaglog();
                                    }
                                    String message = getResources().getString(R.string.MAPP_SID_FRAMETV_THE_PHOTO_HAS_BEEN_SAVED_TO_THE_FRAME);
                                    showAlertDialog(message);
                                }
                            }, 2000);
                            break;
                        // Marks that this screen's own preview request was accepted, so the next
                        // "preview_started" broadcast shows the preview controls instead of
                        // closing the page.
                        case "image_previewed":
                            mIsPreviewBroadCastRxBlocked = true;
                            break;
                        // The page is closed only if the preview layout is actually visible;
                        // otherwise nothing changes.
                        case "preview_stopped":
                            if (mMattePreviewLayout != null && mMattePreviewLayout.isShown()) {
                                hidePreviewPage();
                                if (isProgressDiaglogShown()) {
                                    hideProgressDiaglog();
                                }
                            }
                            break;
                        default:
                            break;

                    }

                }
            });
        }

        @Override
        public void onError(String requestId, String event, String errorMsg) {
            Log.d(TAG, "error saving collage on TV" + errorMsg);
            if (errorMsg.equalsIgnoreCase("Preview Not Started")) {
                hidePreviewPage();
            }
            displayTVError(BaseActivity.getActivity(), requestId, event, errorMsg);

            if (isProgressDiaglogShown()) {
                hideProgressDiaglog();
            }
            ((TextView600) findViewById(R.id.frametv_send_matte_change)).setEnabled(true);
        }
    };
    /**
     * Auto-close for the saved dialog: 8000 ms total with 1000 ms ticks that do nothing. On finish
     * it dismisses mDialog and returns a refresh result. showAlertDialog starts it; its OK and
     * back handlers cancel it.
     */
    protected CountDownTimer mSavedCollageDialogTimer = new CountDownTimer(8000L, 1000L) {

        @Override
        public void onTick(long millisUntilFinished) {
            return;
        }

        @Override
        public void onFinish() {
            mDialog.dismiss();
            sendResultToActivity(true);
        }
    };
    /**
     * Pixel size of the loaded bitmap. getShadowboxMatteBitmap multiplies these by the output
     * scale to find how much of the canvas the photo covers.
     */
    private int referencW;
    private int referencH;
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frametv_matte_crop);
        mIsFirstLandscapeDrawing = true;
        Intent intent = getIntent();
        mSelectedMedia = intent.getParcelableExtra(MATTE_CROP_SELECTED_IMAGE);
        mSelectedMatteId = intent.getStringExtra(MATTE_CROP_SELECTED_MATTE);
        mMatte = FrameTVMatteCreator.getMatte(mSelectedMatteId);
        // mutate() stops the portrait drawable sharing state, and newDrawable() from its constant
        // state yields a second instance, so portrait and landscape ImageViews never hold the same
        // Drawable.
        if (mSelectedMatteId != null && !mSelectedMatteId.equalsIgnoreCase("none")) {
            mMatteLand = mMatte.mutate().getConstantState().newDrawable();
        }

        loadBitmap();
    }

    @Override
    protected View.OnClickListener provideOnClickListener() {
        return this;
    }

    @Override
    protected void getFrameTVBroadcastMessage(String event, String err, String requestId, Intent intent) {
        if (event.equalsIgnoreCase("preview_started") && !mIsPreviewBroadCastRxBlocked && mMattePreviewLayout != null && mMattePreviewLayout.isShown()) {
            hidePreviewPage();
            hideProgressDiaglog();
        } else if (event.equalsIgnoreCase("preview_started") && mIsPreviewBroadCastRxBlocked) {
            mIsPreviewBroadCastRxBlocked = false;
            if (isProgressDiaglogShown()) {
                hideProgressDiaglog();
            }
            timer.start();
            showPreviewContent();
        } else if (event.equals("image_selected")) {
            boolean added = intent.getBooleanExtra("is_shown", true);
            if (added && mMattePreviewLayout != null && mMattePreviewLayout.isShown()) {
                hidePreviewPage();
            }
        } else {
            super.getFrameTVBroadcastMessage(event, err, requestId, intent);
        }
    }

    @Override
    protected void resetFields() {

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (mMatteImage != null) {
            Glide.clear(mMatteImage);
            mMatteImage = null;
        }

        if (mMattePreviewCenterImage != null) {
            Glide.clear(mMattePreviewCenterImage);
            mMattePreviewCenterImage = null;
        }

        if (mPreviewMatteView != null) {
            Glide.clear(mPreviewMatteView);
            mPreviewMatteView = null;
        }

        if (mPreviewShadowBoxImage != null) {
            Glide.clear(mPreviewShadowBoxImage);
            mPreviewShadowBoxImage = null;
        }

        if (mPreviewBitmap != null) {
            mPreviewBitmap.recycle();
            mPreviewBitmap = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mFrameTVBroadcastDialogFragment != null && mFrameTVBroadcastDialogFragment.isVisible()) {
            handleImageSetDialogDismissAction(true, false);
        }
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setUpLandscapeView();
            updateLandscapeMatte();
            mButtonView.setVisibility(View.GONE);
        } else {
            setUpPortraitView();
            updateMattePortrait();
            mButtonView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the crop tutorial only until the application records it as shown. Any earlier fragment
     * with the same tag is removed first so two never stack. commitAllowingStateLoss lets this run
     * from the Glide callback even after state was saved. The screen is then locked to portrait.
     */
    private void showCropCoachScreen() {
        if (!SmartViewApplication.getInstance().hasShownMatteCropCoach()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("collageCropCoach");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            FrameTVCollageCropCoachDialog newFragment = FrameTVCollageCropCoachDialog.newInstance(mBitmap, true);
            newFragment.setMatteFeatureFlag(true);
            newFragment.setSelectedMatte(mSelectedMatteId);
            newFragment.setMediaInfo(mSelectedMedia);
            ft.add(newFragment, "collageCropCoach").commitAllowingStateLoss();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Runs after the bitmap loads and again on every hidePreviewPage, so it must stay repeatable:
     * it re-finds each view, reattaches listeners and redoes the orientation layout.
     */
    private void initView() {

        mFinalCollageShell = (RelativeLayout) findViewById(R.id.frametv_crop_shell);
        mMatteCropImageLayout = (RelativeLayout) findViewById(R.id.frametv_matte_crop_image_layout);

        mTabLabel = (PercentRelativeLayout) findViewById(R.id.tab_label);
        mCropTitle = (TextView400) findViewById(R.id.frametv_crop_fixed_string);
        mRotateButton = (ImageView) findViewById(R.id.rotate);
        mRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        mCollapseButton = (ImageView) findViewById(R.id.collapse);
        mCollapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        mFirstImageLayout = (RelativeLayout) findViewById(R.id.photo_collage1);

        mFinalCollageShellLand = (PercentRelativeLayout) findViewById(R.id.frametv_crop_shell_land);
        mMatteCropImageLayoutLand = (RelativeLayout) findViewById(R.id.frametv_matte_crop_image_layout_land);
        mFirstImageLayoutLand = (RelativeLayout) findViewById(R.id.photo_collage1_land);
        mFirstImage = (FrameZoomImageView) findViewById(R.id.photo_detail_collage1);
        mMatteImage = (ImageView) findViewById(R.id.frametv_crop_matte);
        mFirstImageLand = (FrameZoomImageView) findViewById(R.id.photo_detail_collage1_land);
        mMatteImageLand = (ImageView) findViewById(R.id.frametv_crop_matte_land);
        mButtonView = findViewById(R.id.remote_button_layout);
        ((ImageView) findViewById(R.id.frametv_artwork_exit)).setOnClickListener(this);

        mMatteCropContentLayout = findViewById(R.id.frametv_crop_content);
        ((TextView600) findViewById(R.id.frametv_send_matte_change)).setOnClickListener(this);


        mMattePreviewLayout = findViewById(R.id.frametv_artwork_purchase_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.frametv_artwork_progress_bar);
        mPreviewMatteView = (ImageView) findViewById(R.id.frametv_preview_matte);
        mMattePreviewCenterImage = (ImageView) findViewById(R.id.frametv_preview_image);
        mPreviewShadowBoxImage = (ImageView) findViewById(R.id.frametv_preview_shadowbox_image);
        mPreviewProgressBar = (ProgressBar) findViewById(R.id.frametv_preview_progressbar);
        mPreviewCancelButton = (Button) findViewById(R.id.frametv_preview_cancel_button);
        mPreviewCancelButton.setOnClickListener(this);
        mPurchaseTextLine1 = (TextView400) findViewById(R.id.frametv_purchase_text_line1);
        mPurchaseTextLine2 = (TextView400) findViewById(R.id.frametv_purchase_text_line2);

        mPreviewButton = (Button) findViewById(R.id.frametv_mattecrop_preview);
        mPreviewButton.setOnClickListener(this);

        if (mMatte == null) {
            mMatteImage.setVisibility(View.GONE);
            mMatteImageLand.setVisibility(View.GONE);
        }

        // Picks the layout from the current orientation, since the activity can start in either.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setUpLandscapeView();
            updateLandscapeMatte();
            mButtonView.setVisibility(View.GONE);
        } else {
            setUpPortraitView();
            updateMattePortrait();
            mButtonView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The landscape zoom view is handed the portrait one through setZoom before the portrait
     * widgets are hidden. The first landscape draw waits 1000 ms before viewLandscape; later ones
     * draw immediately. mIsLandscapeDrawn is set only when the drawing actually runs.
     */
    private void setUpLandscapeView() {
        Log.d(TAG, "Orientation: landscape");
        mFirstImageLand.setZoom(mFirstImage);
        mFinalCollageShell.setVisibility(View.GONE);
        mMatteImage.setVisibility(View.GONE);
        mRotateButton.setVisibility(View.GONE);
        mPreviewButton.setVisibility(View.GONE);
        mTabLabel.setVisibility(View.GONE);
        mCropTitle.setVisibility(View.GONE);

        if (mIsFirstLandscapeDrawing) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewLandscape();
                    mIsFirstLandscapeDrawing = false;
                    mIsLandscapeDrawn = true;
                }
            }, 1000);

        } else {
            mIsLandscapeDrawn = true;
            viewLandscape();
        }

    }

    private void viewLandscape() {
        // Recorded so setUpPortraitView later copies this view's zoom back into the portrait view.
        isLandscapeLaunched = true;
        mFinalCollageShellLand.setVisibility(View.VISIBLE);
        if (mMatteLand != null) {
            // The landscape drawable is attached again each time the landscape shell is shown;
            // FLAG_FULLSCREEN hides the status bar until setUpPortraitView clears it.
            mMatteLand.mutate();
            mMatteImageLand.setVisibility(View.VISIBLE);
            mMatteImageLand.setImageDrawable(mMatteLand);
            mMatteImageLand.invalidateDrawable(mMatteLand);
        }

        mCollapseButton.setVisibility(View.VISIBLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Inverse of setUpLandscapeView. The landscape zoom is copied back only if landscape was
     * actually shown, so a fresh portrait start keeps the portrait view's own state.
     * mIsLandscapeDrawn is reset so back presses leave the screen again.
     */
    private void setUpPortraitView() {
        Log.d(TAG, "Orientation: portrait");

        if (isLandscapeLaunched) {
            mFirstImage.setZoom(mFirstImageLand);
        }
        isLandscapeLaunched = false;
        mMatteImageLand.setVisibility(View.GONE);

        mFinalCollageShell.setVisibility(View.VISIBLE);
        if (mMatte != null) {
            mMatteImage.setVisibility(View.VISIBLE);
            mMatte.mutate();
            mMatteImage.setImageDrawable(mMatte);
            mMatteImage.invalidateDrawable(mMatte);
        }

        mFinalCollageShellLand.setVisibility(View.GONE);
        mFinalCollageShell.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        mCollapseButton.setVisibility(View.GONE);
        mRotateButton.setVisibility(View.VISIBLE);
        mPreviewButton.setVisibility(View.VISIBLE);
        mTabLabel.setVisibility(View.VISIBLE);
        mCropTitle.setVisibility(View.VISIBLE);
        mIsLandscapeDrawn = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Sizes the matte view to the fixed portrait dimensions with FIT_XY so the matte art fills it.
     * Shadowbox mattes shrink the photo view to 90% of that size with a top margin and stack the
     * photo, then the crop layout, on top. Other mattes size the crop layout to the matte's window
     * through setViewport and put the matte above the photo. The photo is always drawn from
     * mBitmap.
     */
    public void updateMattePortrait() {
        RelativeLayout.LayoutParams matteParams = (RelativeLayout.LayoutParams) mMatteImage.getLayoutParams();
        matteParams.height = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;
        matteParams.width = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;
        mMatteImage.setImageDrawable(FrameTVMatteCreator.getMatte(mSelectedMatteId));
        mMatteImage.setScaleType(ImageView.ScaleType.FIT_XY);

        mReferenceImageWidth = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;
        mReferenceImageHeight = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;

        final Utils.ImageDimension tDimension = Utils.getTargetImageDimenWithRotation(mSelectedMedia.getPath());

        // startsWith here but contains in updateLandscapeMatte and onClick, so an id with
        // "shadowbox" in the middle is treated differently in portrait.
        if (mSelectedMatteId.startsWith("shadowbox")) {
            RelativeLayout.LayoutParams matteImgParams = (RelativeLayout.LayoutParams) mFirstImage.getLayoutParams();
            matteImgParams.width = (int) (FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH * .9f);
            int topNBottomMargin = Utils.convertHeightPixelValue(R.dimen.dimen_14dp_h);
            matteImgParams.height = (int) (FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT * .9f);

            final Utils.ImageDimension realDimension = Utils.getTargetImageRealDimenWithRotation(mSelectedMedia.getPath());

            // Source counts as large only if both real dimensions reach the 4K constants;
            // wider-than-tall targets also get CENTER_CROP, while other shadowbox photos keep the
            // view's existing scale type.
            boolean isLargeSource = realDimension.mHeight >= FrameTVConstants.HEIGHT_4K
                    && realDimension.mWidth >= FrameTVConstants.WIDTH_4K;

            if (tDimension.mHeight < tDimension.mWidth || isLargeSource) {
                mFirstImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            mReferenceImageWidth = matteImgParams.width;
            mReferenceImageHeight = matteImgParams.height;

            matteImgParams.setMargins(FrameTVConstants.INT_ZERO, topNBottomMargin, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            mFirstImage.setLayoutParams(matteImgParams);
            mFirstImage.bringToFront();
            mMatteCropImageLayout.bringToFront();

        } else {
            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) mMatteCropImageLayout.getLayoutParams();
            setViewport(imageLayoutParams, Configuration.ORIENTATION_PORTRAIT);
            mMatteImage.bringToFront();
            mFirstImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        mFirstImage.setImageBitmap(mBitmap);
        mMatteImage.invalidate();
        mFirstImage.invalidate();
    }

    /**
     * Fits the crop layout to the hole in the matte. The id must split on "_" into exactly two
     * parts, for example "modern_x" gives "modern". In portrait, a border is subtracted from the
     * full view size and the offsets are half of it: modern subtracts 146 from each side length
     * and offsets by 73. In landscape, sizes and offsets are absolute adaptive values, with bottom
     * and right copied from top and left. Only margins are written in landscape; width and height
     * are applied only in portrait.
     */
    private void setViewport(RelativeLayout.LayoutParams layoutParams, int orientation) {
        int vWidth = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;
        int vHeight = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;
        int vLeft = FrameTVConstants.INT_ZERO;
        int vTop = FrameTVConstants.INT_ZERO;
        int vRight = FrameTVConstants.INT_ZERO;
        int vBottom = FrameTVConstants.INT_ZERO;

        String[] matte = mSelectedMatteId.split("_");
        if (matte.length == 2) {
            Log.i(TAG, ": matte id - " + matte[0] + ", orientation - " + orientation);
            switch (matte[0]) {
                case "modern":
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        vWidth = vWidth - Utils.getAdaptiveWidthValue(146);
                        vHeight = vHeight - Utils.getAdaptiveWidthValue(146);
                        vTop = Utils.getAdaptiveWidthValue(73);
                        vLeft = Utils.getAdaptiveWidthValue(73);
                    } else {
                        vWidth = Utils.getAdaptiveWidthValueOnLandScape(2301);
                        vHeight = Utils.getAdaptiveHeightValueOnLandscape(1182);
                        vTop = Utils.getAdaptiveHeightValueOnLandscape(129);
                        vLeft = Utils.getAdaptiveWidthValueOnLandScape(130);
                        vBottom = vTop;
                        vRight = vLeft;
                    }
                    break;
                case "panoramic":
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        vWidth = vWidth - Utils.getAdaptiveWidthValue(138);
                        vHeight = vHeight - Utils.getAdaptiveWidthValue(558);
                        vTop = Utils.getAdaptiveWidthValue(279);
                        vLeft = Utils.getAdaptiveWidthValue(69);
                    } else {
                        vWidth = Utils.getAdaptiveWidthValueOnLandScape(2314);
                        vHeight = Utils.getAdaptiveHeightValueOnLandscape(455);
                        vTop = Utils.getAdaptiveHeightValueOnLandscape(492);
                        vLeft = Utils.getAdaptiveWidthValueOnLandScape(127);
                        vBottom = vTop;
                        vRight = vLeft;
                    }
                    break;
                case "triptych":
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        vWidth = vWidth - Utils.getAdaptiveWidthValue(306);
                        vHeight = vHeight - Utils.getAdaptiveWidthValue(330);
                        vTop = Utils.getAdaptiveWidthValue(165);
                        vLeft = Utils.getAdaptiveWidthValue(153);
                    } else {
                        vWidth = Utils.getAdaptiveWidthValueOnLandScape(2016);
                        vHeight = Utils.getAdaptiveHeightValueOnLandscape(858);
                        vTop = Utils.getAdaptiveHeightValueOnLandscape(291);
                        vLeft = Utils.getAdaptiveWidthValueOnLandScape(272);
                        vBottom = vTop;
                        vRight = vLeft;
                    }
                    break;

                // Layouts for these ids are made elsewhere, so the layout params are left
                // untouched.
                case "squares":
                case "shadowbox":
                case "mix":
                    Log.d(TAG, "Not used for Single Photo Matte");
                    return;

                default:
                    break;
            }
        } else {
            // Ids without exactly one "_", other than landscape "none", keep the full portrait
            // size and zero margins.
            if (mSelectedMatteId.equals("none") && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                vWidth = Utils.getRealDeviceWidthHeight().mWidth;
                vHeight = Utils.getRealDeviceWidthHeight().mHeight;
            }
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.width = vWidth;
            layoutParams.height = vHeight;
        }
        layoutParams.setMargins(vLeft, vTop, vRight, vBottom);
    }

    /**
     * Landscape counterpart of updateMattePortrait, with sizes from the display metrics instead of
     * fixed constants. For shadowbox the photo takes 85% of the width and 85% of the height less a
     * margin m, offset 8m from the left and 4m from the top.
     */
    public void updateLandscapeMatte() {

        DisplayMetrics displayMetrics = SmartViewApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics();

        mMatteImageLand.setImageDrawable(FrameTVMatteCreator.getMatte(mSelectedMatteId));
        mMatteImageLand.setScaleType(ImageView.ScaleType.FIT_XY);

        if (mSelectedMatteId.contains("shadowbox")) {
            RelativeLayout.LayoutParams matteImgParams = (RelativeLayout.LayoutParams) mFirstImage.getLayoutParams();
            // Modifies the portrait image's LayoutParams object and then assigns that same object
            // to the landscape image.
            matteImgParams.width = (int) (displayMetrics.widthPixels * .85f); // take 85%
            int topNBottomMargin = Utils.convertHeightPixelValue(R.dimen.dimen_15dp_h);
            matteImgParams.height = (int) (displayMetrics.heightPixels * .85f) - topNBottomMargin;
            matteImgParams.setMargins(topNBottomMargin * 8, topNBottomMargin * 4, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
            mFirstImageLand.setLayoutParams(matteImgParams);
            mFirstImageLand.bringToFront();
            mMatteCropImageLayoutLand.bringToFront();

        } else {
            RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) mMatteCropImageLayoutLand.getLayoutParams();
            setViewport(imageLayoutParams, Configuration.ORIENTATION_LANDSCAPE);
            mMatteImageLand.bringToFront();
            mFirstImageLand.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        mFirstImageLand.setImageBitmap(mBitmap);
        mMatteImageLand.invalidate();
        mFirstImageLand.invalidate();
    }

    @Override
    protected void hidePreviewPage() {
        try {
            cancelProgressTimer();
            initView();
            mPreviewCancelButton.setVisibility(View.GONE);
            mMattePreviewLayout.setVisibility(View.GONE);
            mMatteCropContentLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            Log.e(TAG, "hidePreviewPage: Exception - " + ex.getMessage());
        }
    }

    private void showPreviewPreparing(Bitmap bitmap) {
        Log.i(TAG, "showPreviewPreparing");
        Utils.ImageDimension imageDimension = Utils.getAllowedMaximumResolution(FrameTVImageLoader.PREVIEW_MATTE_HOLDER_WIDTH
                , FrameTVImageLoader.PREVIEW_MATTE_HOLDER_HEIGHT, new Utils.ImageDimension(bitmap.getWidth(), bitmap.getHeight()));
        int previewBitmapWith = imageDimension.mWidth;
        int previewBitmapHeight = imageDimension.mHeight;
        if (mSelectedMatteId.startsWith("shadowbox")) {
            previewBitmapHeight = (int) (previewBitmapHeight * .9f);
            previewBitmapWith = (int) (previewBitmapWith * .9f);
        }
        if (bitmap != null) {
            mPreviewBitmap = Bitmap.createScaledBitmap(bitmap, previewBitmapWith, previewBitmapHeight, false);
        }
        mPreviewShadowBoxImage.setVisibility(View.GONE);
        mMattePreviewCenterImage.setVisibility(View.VISIBLE);
        FrameTVImageLoader.loadPreviewDevicePhotoWithBitmap(mPreviewMatteView, mPreviewShadowBoxImage, mMattePreviewCenterImage, mSelectedMedia, mSelectedMatteId, mPreviewBitmap);
        mMatteCropContentLayout.setVisibility(View.GONE);
        mPreviewCancelButton.setVisibility(View.GONE);
        mMattePreviewLayout.setVisibility(View.VISIBLE);
        mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
        mPurchaseTextLine2.setVisibility(View.GONE);
        mPreviewProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Runs once the TV confirms this screen's preview: the spinner goes away and the cancel button
     * appears.
     */
    private void showPreviewContent() {
        mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
        mPreviewProgressBar.setVisibility(View.GONE);
        mPreviewCancelButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sizes the given image to the redline size with a height reduced by margin m; shadowbox gives
     * top margin 2m and bottom m, others none.
     */
    protected void updateSelectedImage(ImageView image, Media m, int redlineWidth, int redlineHeigth) {
        RelativeLayout.LayoutParams matteImgParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
        matteImgParams.width = redlineWidth;
        int topNBottomMargin = Utils.convertHeightPixelValue(R.dimen.dimen_7dp_h);

        matteImgParams.height = redlineHeigth - topNBottomMargin;

        Log.d(TAG, "selected matte : " + mSelectedMatteId);
        if (mSelectedMatteId.contains("shadowbox")) {
            matteImgParams.setMargins(FrameTVConstants.INT_ZERO, topNBottomMargin * 2, FrameTVConstants.INT_ZERO, topNBottomMargin);
        } else {
            matteImgParams.setMargins(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
        }

    }

    /**
     * Each request gets a new random id; replies arrive in mFrameTvMatteCropResponse.
     */
    private void sendPreviewRequest(Bitmap bitmap) {
        previewCollageOnTV(Utils.getRandomUUID(), mSelectedMatteId, bitmap, mFrameTvMatteCropResponse);
    }

    private void sendSaveRequest(Bitmap bitmap) {
        // Progress text is set before the save starts; the dialog is hidden in the response
        // handlers.
        mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_SAVING_TO_THE_FRAME_DOT);
        saveCollageOnTV(Utils.getRandomUUID(), mSelectedMatteId, bitmap, mFrameTvMatteCropResponse);
    }

    /**
     * Fallback composition: the crop maps to the whole canvas, so what is visible in the view
     * fills the output edge to edge. ARGB_4444 uses 2 bytes per pixel and keeps alpha.
     */
    private Bitmap getOtherMatteBitmap(Bitmap origin) {
        Bitmap drawnImage = Bitmap.createBitmap(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K, Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(drawnImage);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        mCanvas.drawBitmap(origin, getCroppedMatrix(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K), paint);

        // Callers pass mBitmap, which must survive for further edits; only a different source is
        // recycled here.
        if (origin != mBitmap) {
            origin.recycle();
        }
        return drawnImage;
    }

    /**
     * Draws the crop on the full canvas, then cuts the result down to the rectangle the photo
     * covers. Position comes from translate entries 2 and 5, and size from scale entries 0 and 4
     * times the loaded bitmap size.
     */
    private Bitmap getShadowboxMatteBitmap(Bitmap origin) {
        Bitmap drawnImage = Bitmap.createBitmap(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K, Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(drawnImage);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);

        Matrix matrix = getCroppedMatrix(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K);

        final float[] matrixValue = new float[9];
        matrix.getValues(matrixValue);
        for (float aMatrixValue : matrixValue) {
            Log.d(TAG, "matrixValue:" + aMatrixValue);
        }

        mCanvas.drawBitmap(origin, matrix, paint);

        if (origin != mBitmap) {
            origin.recycle();
        }

        // Clip the drawn area to the bounds of the canvas
        int xValue = (int) matrixValue[2];
        int yValue = (int) matrixValue[5];
        int widthValue = (int) (matrixValue[0] * referencW);
        int heightValue = (int) (matrixValue[4] * referencH);

        // Negative offsets clamp to 0 and caps width at the canvas. Example on a 3840-wide canvas:
        // x -200, width 4200 gives x 0, width 3840. For x 300 and width 3600, 300+3600 exceeds
        // 3840, so width becomes 3540.
        if (xValue < FrameTVConstants.INT_ZERO) {
            if (widthValue > drawnImage.getWidth()) {
                widthValue = drawnImage.getWidth();
            }
            xValue = FrameTVConstants.INT_ZERO;
        }

        if (yValue < FrameTVConstants.INT_ZERO) {
            if (heightValue > drawnImage.getHeight()) {
                heightValue = drawnImage.getHeight();
            }
            yValue = FrameTVConstants.INT_ZERO;
        }

        if (xValue + widthValue > drawnImage.getWidth()) {
            widthValue = drawnImage.getWidth() - xValue;
        }

        if (yValue + heightValue > drawnImage.getHeight()) {
            heightValue = drawnImage.getHeight() - yValue;
        }

        // If clamping leaves no positive size, the whole canvas is used so createBitmap gets a
        // valid region.
        if (widthValue <= FrameTVConstants.INT_ZERO) {
            xValue = FrameTVConstants.INT_ZERO;
            widthValue = drawnImage.getWidth();
        }

        if (heightValue <= FrameTVConstants.INT_ZERO) {
            yValue = FrameTVConstants.INT_ZERO;
            heightValue = drawnImage.getHeight();
        }

        // The full canvas is recycled once the cut-out copy exists.
        final Bitmap newBitmap = Bitmap.createBitmap(drawnImage, xValue, yValue, widthValue, heightValue);
        drawnImage.recycle();
        return newBitmap;
    }

    /**
     * The crop is scaled to a 3820x2000 window and shifted by (10, 90), so the photo covers x 10
     * to 3830 and y 90 to 2090; the rest stays transparent.
     */
    private Bitmap getModernBitmap(Bitmap origin) {
        Bitmap drawnImage = Bitmap.createBitmap(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K, Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(drawnImage);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        Matrix matrix = getCroppedMatrix(MODERN_TV_MATTE_WIDTH, MODERN_TV_MATTE_HEIGHT);
        matrix.postTranslate(MODERN_TV_X_1, MODERN_TV_Y_1);

        mCanvas.drawBitmap(origin, matrix, paint);
        if (origin != mBitmap) {
            origin.recycle();
        }
        return drawnImage;
    }

    /**
     * The photo is scaled into a 3480 wide, 682 high window shifted by (180, 739). Four
     * transparent bands then clear everything outside x 180 to 3660 (180+3480) and y 739 to 1422
     * (739+683), which removes any overdraw from the zoom.
     */
    private Bitmap getPanoramicBitmap(Bitmap origin) {
        Bitmap drawnImage = Bitmap.createBitmap(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K, Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(drawnImage);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        Matrix matrix = getCroppedMatrix(PANORAMIC_TV_MATTE_WIDTH, 682);
        matrix.postTranslate(PANORAMIC_TV_X_1, PANORAMIC_TV_Y_1);

        mCanvas.drawBitmap(origin, matrix, paint);

        Paint p = getTransparentPaint();

        List<Rect> rects = new ArrayList<>();
        rects.add(new Rect(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, 3840, 739));
        rects.add(new Rect(FrameTVConstants.INT_ZERO, 1422, 3840, 2160));
        rects.add(new Rect(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, 180, 2160));
        rects.add(new Rect(3660, FrameTVConstants.INT_ZERO, 3840, 2160));
        for (Rect r : rects)
            mCanvas.drawRect(r, p);

        if (origin != mBitmap) {
            origin.recycle();
        }

        return drawnImage;
    }

    /**
     * The photo fills one 3030x1282 window at (405, 439), ending at x 3435 and y 1721.
     */
    private Bitmap getTriptychBitmap(Bitmap origin) {
        Bitmap drawnImage = Bitmap.createBitmap(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K, Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(drawnImage);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);

        Matrix matrix = getCroppedMatrix(3030, 1282);
        matrix.postTranslate(405, 439);

        mCanvas.drawBitmap(origin, matrix, paint);

        // Clear everything outside the three panels
        Paint p = getTransparentPaint();

        // Top, bottom, left and right bands plus two gaps (1258 to 1494 and 2347 to 2582) leave
        // three panels: 405 to 1258, 1494 to 2347 and 2582 to 3435, each 853 pixels wide.
        List<Rect> rects = new ArrayList<>();
        rects.add(new Rect(0, 0, 3840, 439));
        rects.add(new Rect(0, 1721, 3840, 2160));
        rects.add(new Rect(0, 439, 405, 1721));
        rects.add(new Rect(1258, 439, 1494, 1721));
        rects.add(new Rect(2347, 439, 2582, 1721));
        rects.add(new Rect(3435, 439, 3840, 1721));

        for (Rect r : rects)
            mCanvas.drawRect(r, p);

        if (origin != mBitmap) {
            origin.recycle();
        }
        return drawnImage;
    }

    /**
     * With SRC_OUT the output is source times (1 - destination alpha), and a fully transparent
     * source gives zero, so drawing a rect with this paint clears those pixels.
     */
    private Paint getTransparentPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.TRANSPARENT);

        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        p.setAntiAlias(true);
        return p;
    }

    /**
     * Rescales the zoom view's matrix from view pixels to a destination size, using only its scale
     * (entries 0 and 4) and translation (entries 2 and 5). Example: a 1000 px wide view, a
     * destination of 3840 gives scalex 3.84; view scale 0.5 and translate -100 become scale 1.92
     * and translate -384. Translation is posted after scaling so it is not scaled twice. Returns
     * null when mFirstImage is null.
     */
    private Matrix getCroppedMatrix(int destWidth, int destHeight) {
        Log.d(TAG, "getBitmapCropped");
        Matrix matrix = null;
        final FrameZoomImageView im = mFirstImage;
        if (im != null) {
            Matrix m = im.getM();
            // Imageview height and width.
            int width = im.getWidth();
            int height = im.getHeight();
            Log.d(TAG, "width - " + width + ", height - " + height);

            float scalex = destWidth / (float) width; // calculate scale
            float scaley = destHeight / (float) height; // calculate scale
            Log.d(TAG, "scale x - " + scalex + ", scale y - " + scaley);
            final float[] mval = new float[9];
            m.getValues(mval);
            for (float aMval : mval) {
                Log.d(TAG, "mval:" + aMval);
            }
            matrix = new Matrix();
            matrix.postScale(mval[0] * scalex, mval[4] * scaley);
            matrix.postTranslate(mval[2] * scalex, mval[5] * scaley);
        }
        return matrix;
    }

    /**
     * Asks Utils for a target size meeting the 4K minimum and loads the photo through Glide with
     * center crop, skipping the memory cache. The progress dialog shown here is hidden only on
     * success; a failed load is only logged.
     */
    private void loadBitmap() {
        showProgressDiaglog();
        Utils.ImageDimension imageDimension = Utils.getTargetImageDimenForMinimumResolution(mSelectedMedia.getPath()
                , FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K);
        int w = imageDimension.mWidth;
        int h = imageDimension.mHeight;

        SimpleTarget target = new SimpleTarget<Bitmap>(w, h) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                Log.d(TAG, "onBitmapLoaded w : " + bitmap.getWidth() + " , h : " + bitmap.getHeight());
                // Kept for getShadowboxMatteBitmap, which needs the real bitmap size to measure
                // the drawn area.
                referencW = bitmap.getWidth();
                referencH = bitmap.getHeight();

                hideProgressDiaglog();
                mBitmap = bitmap;
                // Shown before initView so the coach can force portrait before the layout is
                // chosen.
                showCropCoachScreen();
                initView();
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                Log.i(TAG, "Image not loaded successfully");
            }
        };

        Glide.with(SmartViewApplication.getInstance().getApplicationContext())
                .load(new File(mSelectedMedia.getPath()))
                .asBitmap()
                .centerCrop()
                .skipMemoryCache(true)
                .into((SimpleTarget<Bitmap>) target);
    }


    /**
     * Only index 0 maps to a view, the portrait photo; any other index gives null.
     */
    public FrameZoomImageView getImageView(int idx) {
        FrameZoomImageView fziv = null;
        switch (idx) {
            case 0:
                fziv = mFirstImage;
                break;
            default:
                fziv = null;
                break;
        }
        return fziv;
    }

    /**
     * Only index 0 is checked; other indexes report false.
     */
    public boolean isImageCropped(int idx) {
        Log.d(TAG, "isImageCropped: " + idx);
        boolean cropped;
        switch (idx) {
            case 0:
                cropped = isImageCroppedOrScrolled(mFirstImage);
                break;
            default:
                Log.d(TAG, "isImageCropped: none ");
                cropped = false;
        }
        return cropped;
    }

    /**
     * A zoomed view counts as cropped; otherwise a pan counts only if the view reports it was
     * touched.
     */
    private boolean isImageCroppedOrScrolled(FrameZoomImageView frameZoomImageView) {
        boolean cropped;
        if (frameZoomImageView.isZoomed()) {
            Log.d(TAG, "isImageCroppedOrScrolled: isZoomed");
            cropped = true;
        } else {
            cropped = frameZoomImageView.isTouched();
        }
        return cropped;
    }

    @Override
    public void onBackPressed() {
        if (!isInputBlocked()) {
            if (mMattePreviewLayout != null && mMattePreviewLayout.isShown()) {
                hidePreviewPage();
                stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteCropResponse);
                hideProgressDiaglog();
            } else if (mIsLandscapeDrawn) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                super.onBackPressed();
                sendResultToActivity(false);
            }
        }
    }

    private boolean isInputBlocked() {
        return mPurchaseTextLine1 != null && mPurchaseTextLine1.isShown() && mPurchaseTextLine1.getText()
                .equals(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                // Exit during a preview only stops it on the TV; the page itself closes when
                // "preview_stopped" arrives.
                case R.id.frametv_artwork_exit:
                    if (!isInputBlocked()) {
                        if (mMattePreviewLayout != null && mMattePreviewLayout.isShown()) {
                            stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteCropResponse);
                            hideProgressDiaglog();
                        } else {
                            sendResultToActivity(false);
                        }
                    }
                    break;
                case R.id.frametv_send_matte_change:
                    if (!isInputBlocked()) {
                        // Disabled to block repeated saves; onError is where it is turned back on.
                        findViewById(R.id.frametv_send_matte_change).setEnabled(false);
                        if (mMattePreviewLayout != null && mMattePreviewLayout.isShown()) {
                            stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteCropResponse);
                            hidePreviewPage();
                        }

                        Bitmap drawnImage;

                        // Checked in order by substring, so an id containing both "panoramic" and
                        // "shadowbox" is composed as panoramic.
                        if (mSelectedMatteId.contains("panoramic")) {
                            drawnImage = getPanoramicBitmap(mBitmap);
                            sendSaveRequest(drawnImage);

                        } else if (mSelectedMatteId.contains("triptych")) {
                            drawnImage = getTriptychBitmap(mBitmap);
                            sendSaveRequest(drawnImage);

                        } else if (mSelectedMatteId.contains("shadowbox")) {
                            drawnImage = getShadowboxMatteBitmap(mBitmap);
                            sendSaveRequest(drawnImage);

                        } else if (mSelectedMatteId.contains("modern")) {
                            drawnImage = getModernBitmap(mBitmap);
                            sendSaveRequest(drawnImage);

                        } else {
                            drawnImage = getOtherMatteBitmap(mBitmap);
                            sendSaveRequest(drawnImage);
                        }
                    }
                    break;

                // Composes the same way as a save, then shows the preparing page before the
                // request goes out, so the page is up before any reply arrives.
                case R.id.frametv_mattecrop_preview: {
                    Log.i(TAG, "R.id.frametv_mattecrop_preview:");
                    final Bitmap drawnImage;
                    if (mSelectedMatteId.contains("panoramic")) {
                        drawnImage = getPanoramicBitmap(mBitmap);
                    } else if (mSelectedMatteId.contains("triptych")) {
                        drawnImage = getTriptychBitmap(mBitmap);
                    } else if (mSelectedMatteId.contains("shadowbox")) {
                        drawnImage = getShadowboxMatteBitmap(mBitmap);
                    } else if (mSelectedMatteId.contains("modern")) {
                        drawnImage = getModernBitmap(mBitmap);
                    } else {
                        drawnImage = getOtherMatteBitmap(mBitmap);
                    }

                    showPreviewPreparing(drawnImage);
                    sendPreviewRequest(drawnImage);
                    break;
                }

                // Only asks the TV to stop; the page closes when "preview_stopped" arrives.
                case R.id.frametv_preview_cancel_button:
                    stopPreviewOnTV(Utils.getRandomUUID(), this.mFrameTvMatteCropResponse);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the saved message with a single OK, and starts the 8-second timer that closes the
     * screen if the user does nothing. OK cancels the timer and returns a refresh result.
     */
    private void showAlertDialog(String msg) {
        try {
            if (isProgressDiaglogShown()) {
                hideProgressDiaglog();
            }
            String neutralButtonName = getResources().getString(R.string.COM_SID_OK);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg).setPositiveButton(neutralButtonName, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mSavedCollageDialogTimer.cancel();
                    sendResultToActivity(true);
                }
            });
            mDialog = builder.create();
            mDialog.show();
            mDialog.setCanceledOnTouchOutside(false);
            // Back cancels the timer and finishes with a refresh result. The listener returns true
            // for every key, so the dialog consumes all key events.
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_BACK) {
                        mSavedCollageDialogTimer.cancel();
                        sendResultToActivity(true);
                        finish();
                        mDialog.dismiss();
                    }
                    return true;
                }
            });
            mSavedCollageDialogTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only way this screen reports back: result code REFRESH_MATTE_COMMAND with a boolean
     * extra telling the caller whether to reload its mattes, then finish.
     */
    private void sendResultToActivity(boolean isFreshNeeded) {
        Intent intent = new Intent();
        intent.putExtra(FrameTVMatteActivity.REFRESH_MATTE_KEY, isFreshNeeded);
        setResult(FrameTVMatteActivity.REFRESH_MATTE_COMMAND, intent);
        finish();
    }
}
