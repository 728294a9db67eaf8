/*
 * Shows a full-screen, frameless coach dialog whose "got it" button records on the application
 * object that either the collage crop coach or the matte crop coach has been shown, depending on
 * the matte flag. An optional bitmap from the arguments fills a fixed-size image view. When the
 * matte flag is set and a matte id other than "none" was given, a matte drawable is layered with
 * that image. Shadowbox mattes keep the photo above the matte and may center-crop 4K media. Other
 * mattes put the matte on top and stretch the photo with FIT_XY, which onResume applies again.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.smartview.multimedia.model.Media;

/**
 * Coach dialog shown over the collage / matte crop screen, optionally
 * previewing the selected image with its matte.
 */
public class FrameTVCollageCropCoachDialog extends DialogFragment {
    /**
     * Argument keys for the optional preview bitmap and the matte flag written by newInstance.
     */
    private static final String IMAGE_KEY = "image";
    private static final String FEATURE_KEY = "feature";
    private ImageView mImageView;
    /**
     * Null, or "none" in any case, means no matte overlay; a "shadowbox" prefix selects the
     * photo-over-matte layering in onCreateView and onResume.
     */
    private String mMatteId;
    private String mMatte;
    /**
     * newInstance always stores this flag in the arguments, so onCreate overwrites any value set
     * earlier through setMatteFeatureFlag; only a call after onCreate sticks.
     */
    private boolean mIsMatteFeature = false;
    private Media mMedia;

    /**
     * The bitmap and the matte flag go into the arguments. The matte id and media live only in
     * fields set through the setters, so they must be set before the view is created and are not
     * restored from the arguments.
     */
    public static FrameTVCollageCropCoachDialog newInstance(Bitmap coachImage, boolean isMatteFeature) {
        FrameTVCollageCropCoachDialog f = new FrameTVCollageCropCoachDialog();

        Bundle args = new Bundle();
        // A null bitmap leaves the key absent, and onCreateView then skips sizing and filling the
        // image view.
        if (coachImage != null) {
            args.putParcelable(IMAGE_KEY, coachImage);
        }
        args.putBoolean(FEATURE_KEY, isMatteFeature);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The field's current value is only a fallback for when the arguments lack the key.
        mIsMatteFeature = getArguments().getBoolean(FEATURE_KEY, mIsMatteFeature);

        // No frame plus the plain full-screen theme lets the coach layout cover the whole window.
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);

    }

    /**
     * Takes effect only if called after onCreate, which otherwise resets the flag from the
     * arguments.
     */
    public void setMatteFeatureFlag(boolean isMatte) {
        mIsMatteFeature = isMatte;
    }

    public void setSelectedMatte(String matteId) {
        mMatteId = matteId;
    }

    public void setMediaInfo(Media m) {
        mMedia = m;
    }

    @Override
    public void onResume() {
        super.onResume();

        //for image coach to work we need to set FIT_XY scale
        if (mIsMatteFeature && mMatteId != null && !mMatteId.startsWith("shadowbox")) {
            // onResume runs after onCreateView has assigned mImageView, so this reapplies the
            // stretch for non-shadowbox mattes; shadowbox is excluded so a CENTER_CROP set for 4K
            // media stays.
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Locks the host activity to portrait while the coach is created.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View v = inflater.inflate(R.layout.activity_collage_crop_coach, null);

        Bitmap b = null;
        if (getArguments().containsKey(IMAGE_KEY)) {
            b = (Bitmap)getArguments().getParcelable(IMAGE_KEY);
        }

        View coachLayout =  v.findViewById(R.id.coach_layout);
        RelativeLayout.LayoutParams coachLayer = (RelativeLayout.LayoutParams) coachLayout.getLayoutParams();
        // The coach panel is sized 1400 by 1400 design units with 50-unit margins, each scaled for
        // the screen by the adaptive helpers.
        coachLayer.height = Utils.getAdaptiveHeightValue(1400);
        coachLayer.width = Utils.getAdaptiveWidthValue(1400);
        coachLayer.setMargins(Utils.getAdaptiveWidthValue(50), Utils.getAdaptiveHeightValue(50), Utils.getAdaptiveWidthValue(50), Utils.getAdaptiveHeightValue(50));
        coachLayout.setLayoutParams(coachLayer);

        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        v.findViewById(R.id.button_got_it).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The matte flag picks which "coach shown" flag is set, so the two coaches are
                // tracked apart.
                if (! mIsMatteFeature)  {
                    SmartViewApplication.getInstance().setHasShownCollageCropCoach(true);
                } else {
                    SmartViewApplication.getInstance().setHasShownMatteCropCoach(true);
                }

                dismiss();
            }
        });

        mImageView = (ImageView) v.findViewById(R.id.coach_image);
        if (b != null) {
            RelativeLayout.LayoutParams iParams = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
            iParams.height = Utils.getAdaptiveHeightValue(760);
            iParams.width = Utils.getAdaptiveHeightValue(1200);
            mImageView.setLayoutParams(iParams);
            mImageView.setImageBitmap(b);
        }

        Log.d("FrameTVCollageCropCoachDialog",  "mIsMatteFeature : " + mIsMatteFeature);
        ImageView matteView = (ImageView) v.findViewById(R.id.coach_image_matte);
        // Hidden by default; only the matte branch below makes it visible.
        matteView.setVisibility(View.GONE);
        if (mIsMatteFeature && mMatteId != null && !mMatteId.equalsIgnoreCase("none")) {
            // For shadowbox the photo stays above the matte, and media at or above both 4K
            // thresholds is center-cropped instead of using the default scale type.
            if (mMatteId.startsWith("shadowbox")) {
                // Without media info the 4K check is skipped and the scale type stays as it is.
                if (mMedia != null) {
                    // 4K images are center-cropped inside the shadowbox
                    Utils.ImageDimension realDimension = Utils.getTargetImageRealDimenWithRotation(mMedia.getPath());
                    boolean is4K = (realDimension.mHeight >= FrameTVConstants.HEIGHT_4K && realDimension.mWidth >= FrameTVConstants.WIDTH_4K);
                    if (is4K)
                        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                mImageView.bringToFront();
            } else {
                // For other mattes the matte is drawn over the photo, and FIT_XY stretches the
                // photo to the full view bounds.
                matteView.bringToFront();
                mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
            RelativeLayout.LayoutParams matteParams = (RelativeLayout.LayoutParams) matteView.getLayoutParams();
            matteParams.height = Utils.getAdaptiveHeightValue(850);
            matteParams.width = Utils.getAdaptiveHeightValue(1250);
            matteView.setLayoutParams(matteParams);
            matteView.setVisibility(View.VISIBLE);

            // Mutating before building a new drawable from the constant state gives this view its
            // own drawable instance rather than the one returned by getMatte.
            matteView.setImageDrawable(FrameTVMatteCreator.getMatte(mMatteId).mutate().getConstantState().newDrawable());
        }

        return v;
    }

}
