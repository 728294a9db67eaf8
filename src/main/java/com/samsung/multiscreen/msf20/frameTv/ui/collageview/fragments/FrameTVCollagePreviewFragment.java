/*
 * Shows the finished collage bitmap under its matte drawable while the TV previews it. The screen
 * first reads "preparing"; startCollageProgressTimer then switches to "previewing", shows Cancel
 * and runs a 30-second countdown. The countdown drains a bar from 100. When it finishes, or the
 * user cancels, the activity's previewStopped is called.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.TextView400;

/**
 * Preview Fragment
 */
public class FrameTVCollagePreviewFragment extends Fragment {
    private static final String TAG = FrameTVCollagePreviewFragment.class.getSimpleName();
    private static final String BITMAP_TAG = "bitmap";
    private static final String MATTE = "matte";
    private final int INIT_PROGRESS_BAR_VALUE = 100;
    private ProgressBar mProgressBar;
    private ProgressBar mCircleProgressbar;
    private TextView400 mPreviewLine1;
    private Bitmap finalCollageBitmap;
    private String matte;
    private Button mCancel;
    /**
     * Starts full at 100 and loses 3 on each tick.
     */
    private int mProgress = INIT_PROGRESS_BAR_VALUE;
    /**
     * A 30000 ms run with 910 ms ticks gives roughly 33 ticks, and 100 - 3 × 33 = 1, so the bar
     * reaches about zero near the end.
     */
    protected CountDownTimer mCollagePreviewTimer = new CountDownTimer(30000L,
            910L) {
        @Override
        public void onTick(long l) {
            try {
                // Floors the bar at zero: a value of 1 is shown as 0, drops to -3, and is clamped
                // again to 0 on the next tick.
                if (mProgress < 3) {
                    mProgress = 0;
                }
                Log.d(TAG, "... still previewing image on TV - progress : " + mProgress + ",  l " + l);
                // If the bar is not yet visible, the first tick reveals it and sets the
                // "previewing" text.
                if (mProgressBar != null && !mProgressBar.isShown()) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    if (mPreviewLine1 != null)
                        mPreviewLine1.setText(getResources().getText(R.string.MAPP_SID_FRAMETV_PREVIEWING_IMAGE_ON_THE_FRAME));
                }
                mProgressBar.setProgress(mProgress);
                mProgress -= 3;
            } catch (Exception e) {
                Log.e(TAG, "onTick: " + e.getMessage());
            }
        }

        @Override
        public void onFinish() {
            Log.d(TAG, "preview over on TV");
            mProgressBar.setVisibility(View.GONE);
            mProgressBar.setProgress(FrameTVConstants.INT_ZERO);
            mProgressBar.setProgress(mProgress);
            // The activity is told only while the fragment is still attached, because the timer
            // can outlive it.
            if (getActivity() != null) {
                ((FrameTVCollageActivity) getActivity()).previewStopped();
            }
        }
    };

    /**
     * The bitmap and matte name travel in the arguments Bundle and are read back in onCreateView.
     */
    public static FrameTVCollagePreviewFragment getInstance(Bitmap bitmap, String matte) {
        FrameTVCollagePreviewFragment frameTVCollagePreviewFragment = new
                FrameTVCollagePreviewFragment();
        Bundle args = new Bundle();
        args.putParcelable(BITMAP_TAG, bitmap);
        args.putString(MATTE, matte);
        frameTVCollagePreviewFragment.setArguments(args);
        return frameTVCollagePreviewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View v = inflater.inflate(R.layout.frametv_collage_preview, container, false);
        finalCollageBitmap = getArguments().getParcelable(BITMAP_TAG);
        matte = getArguments().getString(MATTE);
        Log.d(TAG, "matte selected for preview: " + matte);
        ImageView imageView = (ImageView) v.findViewById(R.id.preview);
        imageView.setImageBitmap(finalCollageBitmap);
        ImageView imageViewMatte = (ImageView) v.findViewById(R.id.preview_matte);
        // The matte overlay drawable is built from the matte name passed to getInstance.
        imageViewMatte.setImageDrawable(FrameTVMatteCreator.getMatte(matte));
        mProgressBar = (ProgressBar) v.findViewById(R.id.frametv_artwork_progress_bar);
        mCircleProgressbar = (ProgressBar) v.findViewById(R.id.frametv_matte_preview_progressbar);
        mPreviewLine1 = (TextView400) v.findViewById(R.id.preview_string_1);
        // isPreviewPreparing detects this exact text, so the preparing state lasts until
        // startCollageProgressTimer replaces it.
        mPreviewLine1.setText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT);

        mCancel = (Button) v.findViewById(R.id.frametv_collage_preview_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel does nothing while the preview is still being prepared.
                if (!isPreviewPreparing()) {
                    cancelCollageProgressTimer();
                    ((FrameTVCollageActivity) getActivity()).previewStopped();
                }
            }
        });
        // Stays hidden until startCollageProgressTimer shows it.
        mCancel.setVisibility(View.GONE);

        return v;
    }

    /**
     * The preparing state is recognised by comparing the visible label with the preparing string
     * resource.
     */
    public boolean isPreviewPreparing() {
        return (mPreviewLine1 != null && mPreviewLine1.isShown() &&
                mPreviewLine1.getText().equals(getActivity().getString(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT)));
    }

    /**
     * Stops the countdown and leaves the bar at its current value.
     */
    public void cancelCollageProgressTimer() {
        mCollagePreviewTimer.cancel();
        mProgressBar.setProgress(mProgress);
    }

    /**
     * Depends on the views from onCreateView: it hides the spinner, shows Cancel, sets the
     * previewing text and starts the countdown.
     */
    public void startCollageProgressTimer() {
        mCircleProgressbar.setVisibility(View.GONE);
        mCancel.setVisibility(View.VISIBLE);
        mPreviewLine1.setText(R.string.MAPP_SID_FRAMETV_PREVIEWING_IMAGE_ON_THE_FRAME);
        mCollagePreviewTimer.start();
    }
}
