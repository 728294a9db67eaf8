/*
 * Shows the two or three chosen photos inside the selected matte so the user can pan and zoom each
 * one before preview, using one view tree that holds both a portrait set and a landscape set of
 * slots, switched by visibility. The media list and matte id arrive as fragment arguments, the
 * matte id prefix decides how many slots there are and what size each photo is requested at, and
 * Glide puts each decoded bitmap into both the portrait view and the landscape view of its slot.
 * Orientation changes come in through changeOrientation and end in setUpPortraitView or
 * setUpLandscapeView, which show one set, hide the other and hand each slot's view to its twin
 * through setZoom. The host activity's progress dialog covers the photo loads and the first
 * landscape reveal. The host must be a FrameTVCollageActivity, because several calls cast
 * getActivity() to that type.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageBitmap;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameZoomImageView;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrameTVCollageImageCropFragment extends Fragment {
    private static final String TAG = FrameTVCollageImageCropFragment.class.getSimpleName();
    /**
     * Bundle keys that getInstance writes and initView reads back, so the two methods must use the
     * same keys.
     */
    private static final String SELECTED_IMAGES = "selected_images";
    private static final String SELECTED_MATTE = "selected_matte";
    /**
     * Stays true until the first delayed landscape reveal has run. onCreateView and onStop set it
     * back to true, so the next landscape switch after either of them waits behind the progress
     * dialog again.
     */
    private boolean mIsFirstLandscapeDrawing;
    private Drawable mMatte;
    /**
     * onCreateView assigns this from mMatte, so both fields point to the same Drawable and the
     * mutate calls in either orientation act on that one object.
     */
    private Drawable mMatteLand;
    private RelativeLayout mFirstImageLayout, mSecondImageLayout, mThirdImageLayout;
    /**
     * Portrait image views; index 0, 1 and 2 match the order of mSelectedImages and the cases in
     * getImageView and isImageCropped.
     */
    private FrameZoomImageView mFirstImage, mSecondImage, mThirdImage;
    private ArrayList<Media> mSelectedImages;
    private String mSelectedMatteId;
    private RelativeLayout mFinalCollage, mFinalCollageShell;
    private PercentRelativeLayout mFinalCollageShellLand, mFinalCollageLand;
    private PercentRelativeLayout mTabLabel;
    private TextView400 mCropTitle;
    private ImageView mRotateButton;
    private ImageView mCollapseButton;
    private ImageView mMatteImage;
    private ImageView mMatteImageLand;
    /**
     * Set when the landscape shell is revealed. setUpPortraitView reads it to decide whether to
     * copy zoom back from the landscape views, then clears it, so a portrait setup that follows
     * another portrait setup skips the copy.
     */
    private boolean isLandscapeLaunched;
    private Button preview;
    private RelativeLayout mFirstImageLayoutLand, mSecondImageLayoutLand, mThirdImageLayoutLand;
    /**
     * Landscape twins of the portrait image views; each receives the same bitmap as its portrait
     * partner in loadPhotos.
     */
    private FrameZoomImageView mFirstImageLand, mSecondImageLand, mThirdImageLand;

    private final int IMAGE_SIZE_ONE = 1;
    private final int IMAGE_SIZE_TWO = 2;
    private final int IMAGE_SIZE_THREE = 3;
    /**
     * Glide targets whose load has not finished. Each target is added before its load starts and
     * removed on success or failure, so an empty list after a success means every photo has
     * arrived. The list also keeps a reference to each target while it waits.
     */
    private List<SimpleTarget> targets = new ArrayList<SimpleTarget>();
    private FrameTVBaseActivity mActivity;
    /**
     * Created when the field is initialised, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private final Handler mLandscapeHandler = new Handler();
    /**
     * The pending first landscape reveal, kept so that a repeated landscape setup or a switch back
     * to portrait can cancel it before it runs.
     */
    private Runnable mFirstLandscapeRunnable;

    private static final int LAND_SQ_IMG = Utils.getAdaptiveWidthValue(577);
    private static final int LAND_TR_IMG_W = Utils.getAdaptiveWidthValue(615);
    private static final int LAND_TR_IMG_H = Utils.getAdaptiveHeightValue(860);
    // Landscape constants
    private static final int LAND_SQ_IMG_T = 455;
    private static final int LAND_SQ_IMG1_L = 279;
    private static final int LAND_SQ_IMG23_L = 208;
    private static final int LAND_TR_IMG_T = 291;
    private static final int LAND_TR_IMG1_L = 279;
    private static final int LAND_TR_IMG23_L = 160;


    /**
     * Builds the fragment and stores the media list and matte id in its arguments. Fragment
     * arguments are kept when the system recreates the fragment, so initView reads them from there
     * rather than from constructor fields.
     */
    public static FrameTVCollageImageCropFragment getInstance(ArrayList<Media> mediaList, String selectedMatte) {
        Log.d(TAG, "selected matte: " + selectedMatte);
        FrameTVCollageImageCropFragment mf = new FrameTVCollageImageCropFragment();
        Bundle b = new Bundle();
        b.putParcelableArrayList(SELECTED_IMAGES, mediaList);
        b.putString(SELECTED_MATTE, selectedMatte);
        mf.setArguments(b);
        return mf;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Marks the next landscape switch as a first drawing, so after the fragment comes back it
        // is again revealed behind the progress dialog.
        mIsFirstLandscapeDrawing = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mActivity has to be set before initView, because loadPhotos, called from there, uses it
        // in the Glide callbacks.
        mActivity = (FrameTVBaseActivity) getActivity();
        // Requests portrait every time the view is created. The configuration check below still
        // reads the current orientation, which can be landscape until that request takes effect.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mIsFirstLandscapeDrawing = true;
        View v = inflater.inflate(R.layout.frametv_collage_crop, container, false);
        initView(v);
        // Must follow initView, which is where mSelectedMatteId is read from the arguments.
        mMatte = FrameTVMatteCreator.getMatte(mSelectedMatteId);
        mMatteLand = mMatte;
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setUpLandscapeView();
        } else {
            setUpPortraitView();
        }
        return v;
    }

    private void initView(View v) {
        // The list is taken as given. createFrameTVCollageBitmap later indexes it by the matte
        // prefix, so it must hold at least two items for "mix" and three for "squares" or
        // "triptych".
        mSelectedImages = getArguments().getParcelableArrayList(SELECTED_IMAGES);
        mSelectedMatteId = getArguments().getString(SELECTED_MATTE);

        mFinalCollageShell = ((RelativeLayout) v.findViewById(R.id.frametv_crop_shell));
        mFinalCollage = ((RelativeLayout) v.findViewById(R.id.frametv_crop_main_view));
        mTabLabel = ((PercentRelativeLayout) v.findViewById(R.id.tab_label));
        mCropTitle = ((TextView400) v.findViewById(R.id.frametv_crop_fixed_string));
        mRotateButton = (ImageView) v.findViewById(R.id.rotate);
        // The rotate and collapse buttons only request an orientation. The layout switch happens
        // later, when the activity passes the new orientation to changeOrientation.
        mRotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        mCollapseButton = (ImageView) v.findViewById(R.id.collapse);
        mCollapseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        mFirstImageLayout = (RelativeLayout) v.findViewById(R.id.photo_collage1);
        mSecondImageLayout = (RelativeLayout) v.findViewById(R.id.photo_collage2);
        mThirdImageLayout = (RelativeLayout) v.findViewById(R.id.photo_collage3);

        //Land controls initialisation

        mFinalCollageShellLand = (PercentRelativeLayout) v.findViewById(R.id.frametv_crop_shell_land);
        mFinalCollageLand = (PercentRelativeLayout) v.findViewById(R.id.frametv_crop_main_view_land);
        mFirstImageLayoutLand = (RelativeLayout) v.findViewById(R.id.photo_collage1_land);
        mSecondImageLayoutLand = (RelativeLayout) v.findViewById(R.id.photo_collage2_land);
        mThirdImageLayoutLand = (RelativeLayout) v.findViewById(R.id.photo_collage3_land);


        mFirstImage = (FrameZoomImageView) v.findViewById(R.id.photo_detail_collage1);
        mSecondImage = (FrameZoomImageView) v.findViewById(R.id.photo_detail_collage2);
        mThirdImage = (FrameZoomImageView) v.findViewById(R.id.photo_detail_collage3);
        mMatteImage = (ImageView) v.findViewById(R.id.frametv_crop_matte);

        mFirstImageLand = (FrameZoomImageView) v.findViewById(R.id.photo_detail_collage1_land);
        mSecondImageLand = (FrameZoomImageView) v.findViewById(R.id.photo_detail_collage2_land);
        mThirdImageLand = (FrameZoomImageView) v.findViewById(R.id.photo_detail_collage3_land);
        mMatteImageLand = (ImageView) v.findViewById(R.id.frametv_crop_matte_land);

        // Runs after every image view is found, because the load callbacks write bitmaps straight
        // into the portrait and landscape views.
        loadPhotos();
        preview = (Button) v.findViewById(R.id.frametv_collage_preview);
        // The cast means the preview button only works when the host activity is a
        // FrameTVCollageActivity.
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FrameTVCollageActivity) getActivity()).showPreview();
            }
        });
    }

    /**
     * Gets called by the fragment from activity on Configuration 'onConfigurationChanged' change.
     * */
    public void changeOrientation(int orientation) {
        Log.d(TAG, "onConfigurationChanged : changeOrientation + " + orientation);
        // Any value other than landscape, including undefined, takes the portrait branch.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setUpLandscapeView();
        } else {
            setUpPortraitView();
        }
    }

    private void setUpLandscapeView() {
        Log.d(TAG, "Orientation: landscape");
        // The slot layout is chosen by list size here, while createFrameTVCollageBitmap chooses
        // photo sizes by matte prefix. With two images only the "mix" sizes line up with the
        // two-slot layout below.
        if (mSelectedImages.size() == 2) {
            drawTowImagesLandscape();
            mFirstImageLand.setZoom(mFirstImage);
            mSecondImageLand.setZoom(mSecondImage);
        } else {
            mThirdImageLayoutLand.setVisibility(View.VISIBLE);
            Log.d(TAG, "mSelectedMatteId " + mSelectedMatteId);
            // Any three-image matte whose id does not start with "triptych" gets the square slots.
            if (mSelectedMatteId.startsWith("triptych")) {
                mainViewTrLandscape();
            } else {
                mainViewSqLandscape();
            }
            // Each landscape view receives its portrait twin through setZoom, the mirror of the
            // calls in setUpPortraitView.
            mFirstImageLand.setZoom(mFirstImage);
            mSecondImageLand.setZoom(mSecondImage);
            mThirdImageLand.setZoom(mThirdImage);
        }
        // Portrait-only controls are hidden at once. The landscape shell itself is shown only in
        // viewLandScapeView, either now or after the delay below.
        mFinalCollageShell.setVisibility(View.GONE);
        mMatteImage.setVisibility(View.GONE);
        mRotateButton.setVisibility(View.GONE);
        preview.setVisibility(View.GONE);
        mTabLabel.setVisibility(View.GONE);
        mCropTitle.setVisibility(View.GONE);
        // On the first drawing the landscape shell stays hidden for 500 ms behind the progress
        // dialog. Any earlier pending reveal is removed first, so two quick landscape calls leave
        // only one runnable queued.
        if (mIsFirstLandscapeDrawing) {
            mActivity.showProgressDiaglog();
            if (mFirstLandscapeRunnable != null) {
                mLandscapeHandler.removeCallbacks(mFirstLandscapeRunnable);
            }
            mFirstLandscapeRunnable = new Runnable() {
                @Override
                public void run() {
                    // Clearing the field first tells setUpPortraitView that nothing is pending, so
                    // it will not hide the dialog a second time.
                    mFirstLandscapeRunnable = null;
                    mActivity.hideProgressDiaglog();
                    viewLandScapeView();
                    mIsFirstLandscapeDrawing = false;
                }
            };
            mLandscapeHandler.postDelayed(mFirstLandscapeRunnable, 500);
        } else {
            // Later switches show the landscape shell straight away, with no dialog.
            viewLandScapeView();
        }
    }

    private void viewLandScapeView() {
        // Tells the next setUpPortraitView to copy zoom back from the landscape views.
        isLandscapeLaunched = true;
        mFinalCollageShellLand.setVisibility(View.VISIBLE);
        // Drawable.mutate gives the drawable its own state instead of sharing it with other
        // drawables loaded from the same resource. Because mMatte is the same object, this also
        // covers the portrait matte.
        mMatteLand.mutate();
        mMatteImageLand.setVisibility(View.VISIBLE);
        mMatteImageLand.setImageDrawable(mMatteLand);
        mMatteImageLand.invalidateDrawable(mMatteLand);
        mCollapseButton.setVisibility(View.VISIBLE);
        // Landscape runs full screen; setUpPortraitView clears the same window flag.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void drawTowImagesLandscape() {

        // Sizes and margins use the same TV-space numbers that createFrameTVCollageBitmap requests
        // for "mix" photos. For example, the first slot spans 369 to 1358 across and 385 to 1776
        // down, and the second starts at 1513, leaving a 155-unit gap, and ends at 3471.
        PercentRelativeLayout.LayoutParams p1 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(989), Utils.getAdaptiveHeightValueAgainstTVDimension(1391));
        p1.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(369), Utils.getAdaptiveHeightValueAgainstTVDimension(385), 0, 0);
        p1.addRule(PercentRelativeLayout.ALIGN_PARENT_START);
        mFirstImageLayoutLand.setLayoutParams(p1);
        PercentRelativeLayout.LayoutParams p2 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(1958), Utils.getAdaptiveHeightValueAgainstTVDimension(1391));
        p2.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(1513), Utils.getAdaptiveHeightValueAgainstTVDimension(385), 0, 0);
        mSecondImageLayoutLand.setLayoutParams(p2);
        // With two photos the third landscape slot is hidden. setUpLandscapeView shows it again
        // for three photos.
        mThirdImageLayoutLand.setVisibility(View.GONE);
    }

    private void mainViewSqLandscape() {
        Log.d(TAG, "mainViewSqLandscape");
        // Three 782-square slots at left 430, 1529 and 2628. Each ends at 1212, 2311 and 3410, so
        // the gaps are a steady 317 units, and all three share a top margin of 689.
        PercentRelativeLayout.LayoutParams p1 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(782), Utils.getAdaptiveHeightValueAgainstTVDimension(782));
        p1.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(430), Utils.getAdaptiveHeightValueAgainstTVDimension(689), 0, 0);
        p1.addRule(PercentRelativeLayout.ALIGN_PARENT_START);
        mFirstImageLayoutLand.setLayoutParams(p1);
        PercentRelativeLayout.LayoutParams p2 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(782), Utils.getAdaptiveHeightValueAgainstTVDimension(782));
        p2.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(1529), Utils.getAdaptiveHeightValueAgainstTVDimension(689), 0, 0);
        mSecondImageLayoutLand.setLayoutParams(p2);
        PercentRelativeLayout.LayoutParams p3 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(782), Utils.getAdaptiveHeightValueAgainstTVDimension(782));
        p3.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(2628), Utils.getAdaptiveHeightValueAgainstTVDimension(689), 0, 0);
        mThirdImageLayoutLand.setLayoutParams(p3);
    }

    private void mainViewTrLandscape() {

        // Three 853 by 1282 slots at left 405, 1494 and 2582, ending at 1258, 2347 and 3435, so
        // the gaps are 236 and 235 units. Sizes match the "triptych" photo request.
        PercentRelativeLayout.LayoutParams p1 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(853), Utils.getAdaptiveHeightValueAgainstTVDimension(1282));
        p1.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(405), Utils.getAdaptiveHeightValueAgainstTVDimension(439), 0, 0);
        p1.addRule(PercentRelativeLayout.ALIGN_PARENT_START);
        mFirstImageLayoutLand.setLayoutParams(p1);
        PercentRelativeLayout.LayoutParams p2 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(853), Utils.getAdaptiveHeightValueAgainstTVDimension(1282));
        p2.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(1494), Utils.getAdaptiveHeightValueAgainstTVDimension(439), 0, 0);
        mSecondImageLayoutLand.setLayoutParams(p2);
        PercentRelativeLayout.LayoutParams p3 = new PercentRelativeLayout.LayoutParams(Utils.getAdaptiveWidthValueAgainstTVDimension(853), Utils.getAdaptiveHeightValueAgainstTVDimension(1282));
        p3.setMargins(Utils.getAdaptiveWidthValueAgainstTVDimension(2582), Utils.getAdaptiveHeightValueAgainstTVDimension(439), 0, 0);
        mThirdImageLayoutLand.setLayoutParams(p3);
    }

    private void setUpPortraitView() {
        Log.d(TAG, "Orientation: portrait");
        // A pending first landscape reveal is cancelled and its progress dialog hidden here.
        // Without this, a quick rotate and collapse would reveal the landscape shell over the
        // portrait screen after 500 ms.
        if (mFirstLandscapeRunnable != null) {
            mLandscapeHandler.removeCallbacks(mFirstLandscapeRunnable);
            mFirstLandscapeRunnable = null;
            mActivity.hideProgressDiaglog();
        }
        // The two-image portrait case keeps the slot sizes from the layout file and only hides the
        // third slot.
        if (mSelectedImages.size() == 2) {
            mThirdImageLayout.setVisibility(View.GONE);
            // Zoom is copied back only when landscape was actually revealed. If the reveal was
            // cancelled above, the portrait views keep their own state.
            if (isLandscapeLaunched) {
                mFirstImage.setZoom(mFirstImageLand);
                mSecondImage.setZoom(mSecondImageLand);
            }
        } else {

            Log.d(TAG, "Orientation: portrait : " + mSelectedMatteId);
            mThirdImageLayout.setVisibility(View.VISIBLE);
            if (mSelectedMatteId.startsWith("triptych")) {
                mainViewTrPortrait();
            } else {
                mainViewSqPortrait();
            }
            if (isLandscapeLaunched) {
                mFirstImage.setZoom(mFirstImageLand);
                mSecondImage.setZoom(mSecondImageLand);
                mThirdImage.setZoom(mThirdImageLand);
            }
        }
        // Cleared so a later portrait setup, with no landscape in between, does not copy stale
        // zoom from the landscape views.
        isLandscapeLaunched = false;
        mMatteImageLand.setVisibility(View.GONE);
        mFinalCollageShell.setVisibility(View.VISIBLE);
        mMatteImage.setVisibility(View.VISIBLE);
        mMatte.mutate();
        mMatteImage.setImageDrawable(mMatte);
        mMatteImage.invalidateDrawable(mMatte);
        mFinalCollageShellLand.setVisibility(View.GONE);
        // Gives the portrait shell a stable system UI layout while the full-screen flag is cleared
        // below.
        mFinalCollageShell.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        mCollapseButton.setVisibility(View.GONE);
        mRotateButton.setVisibility(View.VISIBLE);
        preview.setVisibility(View.VISIBLE);
        mTabLabel.setVisibility(View.VISIBLE);
        mCropTitle.setVisibility(View.VISIBLE);
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void mainViewSqPortrait() {
        // These methods edit the existing RelativeLayout params from the layout file, so any rules
        // set there are kept. Adding left margin, widths and right margins gives 40 + 75 + 29 + 75
        // + 28 + 75 = 322 dp across.
        RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) mFirstImageLayout.getLayoutParams();
        p1.width = Utils.getDpToPxNew(75);
        p1.height = Utils.getDpToPxNew(75);
        p1.setMargins(Utils.getDpToPxNew(40), Utils.getDpToPxNew(65), Utils.getDpToPxNew(29), 0);
        mFirstImageLayout.setLayoutParams(p1);
        RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) mSecondImageLayout.getLayoutParams();
        p2.width = Utils.getDpToPxNew(75);
        p2.height = Utils.getDpToPxNew(75);
        p2.setMargins(0, Utils.getDpToPxNew(65), Utils.getDpToPxNew(28), 0);
        mSecondImageLayout.setLayoutParams(p2);
        RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) mThirdImageLayout.getLayoutParams();
        p3.width = Utils.getDpToPxNew(75);
        p3.height = Utils.getDpToPxNew(75);
        p3.setMargins(0, Utils.getDpToPxNew(65), 0, 0);
        mThirdImageLayout.setLayoutParams(p3);
    }

    private void mainViewTrPortrait() {
        RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) mFirstImageLayout.getLayoutParams();
        // Taller 80 by 122 dp slots for the triptych matte. The horizontal total is 38 + 80 + 22 +
        // 80 + 22 + 80 = 322 dp, the same as the square preset.
        p1.width = Utils.getDpToPxNew(80);
        p1.height = Utils.getDpToPxNew(122);
        p1.setMargins(Utils.getDpToPxNew(38), Utils.getDpToPxNew(41), Utils.getDpToPxNew(22), 0);
        mFirstImageLayout.setLayoutParams(p1);
        RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) mSecondImageLayout.getLayoutParams();
        p2.width = Utils.getDpToPxNew(80);
        p2.height = Utils.getDpToPxNew(122);
        p2.setMargins(0, Utils.getDpToPxNew(41), Utils.getDpToPxNew(22), 0);
        mSecondImageLayout.setLayoutParams(p2);
        RelativeLayout.LayoutParams p3 = (RelativeLayout.LayoutParams) mThirdImageLayout.getLayoutParams();
        p3.width = Utils.getDpToPxNew(80);
        p3.height = Utils.getDpToPxNew(122);
        p3.setMargins(0, Utils.getDpToPxNew(41), 0, 0);
        mThirdImageLayout.setLayoutParams(p3);
    }

    private void loadPhotos() {
        ((FrameTVCollageActivity) getActivity()).showProgressDiaglog();
        // Called outside the try, so a matte prefix that needs more photos than the list holds
        // throws from get rather than reaching the alert below. Any other prefix gives an empty
        // list and starts no loads.
        final List<FrameTVCollageBitmap> bitmaps = createFrameTVCollageBitmap();
        Log.d(TAG, "loadPhotos");
        try {
            for (int i = 0; i < bitmaps.size(); i++) {
                final int k = i;
                final FrameTVCollageBitmap b = bitmaps.get(k);
                String path = b.getPath();
                Log.d(TAG, "loading " + path);
                Log.d(TAG, "image size requested for matte:" + b.getWidth() + "x" + b.getHeight());
                // The request size for the matte slot is turned into a decode size by Utils for
                // this file path, and that size is used both for the target and for Glide's
                // override.
                Utils.ImageDimension imageDimension = Utils.getTargetImageDimenForMinimumResolution(path,b.getWidth(),b.getHeight());
                final int w = imageDimension.mWidth;
                final int h = imageDimension.mHeight;
                Log.d(TAG, "target - w : " + imageDimension.mWidth + ", h : " + imageDimension.mHeight);
                // k and b are final copies, so each anonymous target keeps its own slot index
                // after the loop variable moves on.
                SimpleTarget target = new SimpleTarget<Bitmap>(w, h) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        Log.d(TAG, "Loaded: target" + k);
                        Log.d(TAG, "image loaded successfully");
                        Log.d(TAG, "loaded image size: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                        // The same bitmap object goes into both the portrait and landscape view of
                        // the slot. Indexes outside 0 to 2 are ignored.
                        switch (k) {
                            case 0:
                                mFirstImage.setImageBitmap(bitmap);
                                mFirstImageLand.setImageBitmap(bitmap);
                                break;
                            case 1:
                                mSecondImage.setImageBitmap(bitmap);
                                mSecondImageLand.setImageBitmap(bitmap);
                                break;
                            case 2:
                                mThirdImage.setImageBitmap(bitmap);
                                mThirdImageLand.setImageBitmap(bitmap);
                                break;
                        }
                        // Only a successful load can close the dialog through the empty check. A
                        // failure closes it directly in onLoadFailed.
                        targets.remove(this);
                        Log.d(TAG, "targets left to load" + targets.size());
                        if (targets.size() == 0) {
                            Log.d(TAG, "finished loading all");
                            if (mActivity.isProgressDiaglogShown()) {
                                mActivity.hideProgressDiaglog();
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // One failed photo hides the dialog and shows the error alert while other
                        // loads may still be running. Their later successes still remove their own
                        // targets.
                        Log.i("loadBitmaps", "Image not loaded successfully");
                        if (((FrameTVCollageActivity) getActivity()).isProgressDiaglogShown())
                            ((FrameTVCollageActivity) getActivity()).hideProgressDiaglog();
                        targets.remove(this);
                        String message;
                        message = getResources().getString(R.string.MAPP_SID_FRAMETV_THERE_WAS_A_SYSTEM_ERROR_AGAIN_LATER);
                        ((FrameTVCollageActivity) getActivity()).showAlertDialog(message);
                    }
                };
                targets.add(target);
                // skipMemoryCache(true) keeps these full-size bitmaps out of Glide's memory cache,
                // and override makes Glide decode to the w by h computed above.
                Glide.with(getActivity()).load(new File(path)).asBitmap().skipMemoryCache(true).override(w, h).into(target);
            }
        } catch (Exception e) {
            // Reached when setting up a target or starting a load throws. It hides the dialog and
            // shows the same system-error alert as a failed load.
            Log.e(TAG, "Local Image Loading Exception : " + e.getMessage());
            if (((FrameTVCollageActivity) getActivity()).isProgressDiaglogShown()) {
                ((FrameTVCollageActivity) getActivity()).hideProgressDiaglog();
            }
            targets.remove(this);
            String message;
            message = getResources().getString(R.string.MAPP_SID_FRAMETV_THERE_WAS_A_SYSTEM_ERROR_AGAIN_LATER);
            ((FrameTVCollageActivity) getActivity()).showAlertDialog(message);
        }
    }

    /**
     * Returns the portrait view for slot 0, 1 or 2 and null for any other index.
     */
    public FrameZoomImageView getImageView(int idx) {
        FrameZoomImageView iv = null;
        switch (idx) {
            case 0:
                iv = mFirstImage;
                break;
            case 1:
                iv = mSecondImage;
                break;
            case 2:
                iv = mThirdImage;
                break;
        }
        return iv;
    }

    /**
     * Any index outside 0 to 2 reports false.
     */
    public boolean isImageCropped(int idx) {
        Log.d(TAG, "isImageCropped: " + idx);
        boolean isChanged = false;
        switch (idx) {
            case 0:
                isChanged = isImageCroppedOrScrolled(mFirstImage);
                break;
            case 1:
                isChanged = isImageCroppedOrScrolled(mSecondImage);
                break;
            case 2:
                isChanged = isImageCroppedOrScrolled(mThirdImage);
                break;
            default:
                Log.d(TAG, "isImageCropped: none ");
        }
        return isChanged;
    }

    /**
     * A slot counts as changed if its view reports a zoom, or otherwise if it reports having been
     * touched.
     */
    private boolean isImageCroppedOrScrolled(FrameZoomImageView frameZoomImageView) {
        if (frameZoomImageView.isZoomed()) {
            Log.d(TAG, "isImageCroppedOrScrolled: isZoomed");
            return true;
        } else {
            return frameZoomImageView.isTouched();
        }
    }

    /**
     * The matte prefix sets both the photo count and the size requested for each photo: "mix" asks
     * for 989 by 1391 and 1958 by 1391, "squares" for three 782 by 782, and "triptych" for three
     * 853 by 1282. These are the same numbers used for the landscape slots. Prefixes are checked
     * in that order, and any other prefix returns an empty list.
     */
    private List<FrameTVCollageBitmap> createFrameTVCollageBitmap() {
        Log.d(TAG, "createFrameTVCollageBitmap" + mSelectedMatteId);
        List<FrameTVCollageBitmap> bitmaps = new ArrayList<FrameTVCollageBitmap>();
        if (mSelectedMatteId.startsWith("mix")) {
            FrameTVCollageBitmap b1 = new FrameTVCollageBitmap(mSelectedImages.get(0)
                    .getPath(), 989, 1391);
            bitmaps.add(b1);
            FrameTVCollageBitmap b2 = new FrameTVCollageBitmap(mSelectedImages.get(1)
                    .getPath(), 1958, 1391);
            bitmaps.add(b2);
        } else if (mSelectedMatteId.startsWith("squares")) {
            FrameTVCollageBitmap b1 = new FrameTVCollageBitmap(mSelectedImages.get(0)
                    .getPath(), 782, 782);
            bitmaps.add(b1);
            FrameTVCollageBitmap b2 = new FrameTVCollageBitmap(mSelectedImages.get(1)
                    .getPath(), 782, 782);
            bitmaps.add(b2);
            FrameTVCollageBitmap b3 = new FrameTVCollageBitmap(mSelectedImages.get(2)
                    .getPath(), 782, 782);
            bitmaps.add(b3);
        } else if (mSelectedMatteId.startsWith("triptych")) {
            FrameTVCollageBitmap b1 = new FrameTVCollageBitmap(mSelectedImages.get(0)
                    .getPath(), 853, 1282);
            bitmaps.add(b1);
            FrameTVCollageBitmap b2 = new FrameTVCollageBitmap(mSelectedImages.get(1)
                    .getPath(), 853, 1282);
            bitmaps.add(b2);
            FrameTVCollageBitmap b3 = new FrameTVCollageBitmap(mSelectedImages.get(2)
                    .getPath(), 853, 1282);
            bitmaps.add(b3);
        }
        return bitmaps;
    }
}
