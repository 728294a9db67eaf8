/*
 * Drives a step-by-step collage editor that turns two or three phone images into one picture for
 * the TV. The user moves forward with the next arrow from image selection through matte, matte
 * colour and crop screens; each new fragment is added while the previous one is hidden, and going
 * back removes the current fragment and shows the hidden one. mFragmentTab records the current
 * step and mPrevFragmentTab the step a preview was opened from. For a preview or a save,
 * loadBitmaps fetches one Glide bitmap per cell and can re-frame it with the crop view's matrix.
 * When the last bitmap arrives, the merge method for the matte draws every cell at fixed positions
 * on a 4K canvas and sends the result through previewCollageOnTV or saveCollageOnTV.
 * mFrameTvCollageResponse and getFrameTVBroadcastMessage handle the TV's answers by closing the
 * preview or by confirming the save and returning result 200.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageColorSelectFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageCropCoachDialog;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageImageCoachDialog;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageImageCropFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageImageSelectFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageMatteSelectFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollagePreviewFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.SendMatte;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * sendBitmap and sendMatte store values pushed in from outside: the bitmap the crop coach dialog
 * later shows, and a replacement for mCurrentMatte. The activity is also its own click listener
 * for the header buttons and the remote button.
 */
public class FrameTVCollageActivity extends FrameTVBaseActivity implements View.OnClickListener, SendBitmap, SendMatte {

    private static final String TAG = FrameTVCollageActivity.class.getSimpleName();
    /**
     * Optional intent extras read in onCreate. When they are absent the album stays empty and the
     * position stays FrameTVConstants.DEFAULT_INDEX_VALUE, and both values are passed to the image
     * select fragment.
     */
    public static final String SELECTED_ALBUM = "selected_album";
    protected ImageView mBack;
    public ImageView mNext;
    protected TextView400 mSave;
    protected TextView400 mCancel;
    private LinearLayout mFragment;

    /**
     * Images picked on the first screen, captured when the user leaves it.
     * createFrameTVCollageBitmap indexes this list directly, so when a preview or save starts it
     * must hold two entries for a mix matte and three for squares or triptych.
     */
    private List<Media> mSelectedImages;

    /**
     * Tags used only when each step's fragment is added to R.id.fragment_container; the fields
     * below keep direct references to the fragments.
     */
    private final static String FrameTVCollageMatteSelectFragmentTAG = "FrameTVCollageMatteSelectFragmentTAG";
    private final static String FrameTVCollageImageSelectFragmentTAG = "FrameTVCollageImageSelectFragmentTAG";
    private final static String FrameTVCollageImageCropFragmentTAG = "FrameTVCollageImageCropFragmentTAG";
    private final static String FrameTVCollageColorSelectFragmentTAG = "FrameTVCollageColorSelectFragmentTAG";
    private final static String FrameTVCollagePreviewFragmentTAG = "FrameTVCollagePreviewFragmentTAG";
    private FrameTVCollageMatteSelectFragment mFrameTVCollageMatteSelectFragment;
    private FrameTVCollageImageSelectFragment mFrameTVCollageImageSelectFragment;
    private FrameTVCollageImageCropFragment mFrameTVCollageImageCropFragment;
    private FrameTVCollageColorSelectFragment mFrameTVCollageColorSelectFragment;
    private FrameTVCollagePreviewFragment mFrameTVCollagePreviewFragment;
    private FrameTVCollageCropCoachDialog mFrameTVCollageCropCoachDialog;

    /**
     * mMatte holds the raw id from the matte or colour fragment. mCurrentMatte is the matte name
     * sent to the TV, and its prefix (mix, squares, triptych) selects cell sizes and merge layout.
     * It starts as mix_polar and is reset when leaving the image step: more than two images gives
     * squares_polar, otherwise mix_polar.
     */
    private String mMatte;
    private String mCurrentMatte = "mix_polar";
    private String mAlreadySelectedAlbum = "";
    /**
     * Current wizard step, one of the *_STATE constants below. mPrevFragmentTab holds the step a
     * preview was opened from and is set back to 0, COLLAGE_INIT_STATE, when the preview closes.
     */
    private int mFragmentTab = 0;
    private int mPrevFragmentTab = 0;
    private AlertDialog mDialog;
    /**
     * Set through sendBitmap and handed to the crop coach dialog; it stays null until sendBitmap
     * has been called.
     */
    private Bitmap mFinalBitmapForCoach;


    private PercentRelativeLayout mCollageTitle;
    /**
     * Set to true when the image coach dialog is added; nothing in this class sets it back to
     * false.
     */
    public boolean  isCoachShowing = false;

    /**
     * Content id the TV reports with image_added. Whether it is set decides if
     * sendResultToActivity adds the saved-collage extra.
     */
    public String mSavedCollageContentId;
    /**
     * Optional intent extra with the image position handed to the image select fragment.
     */
    public static final String SELECTED_IMAGE_POSITION = "selected_image_position";
    private int mAlreadySelectedImagePosition = FrameTVConstants.DEFAULT_INDEX_VALUE;

    /**
     * Cell bitmaps filled in by the Glide targets in loadBitmaps, by index 0, 1 and 2.
     * mSizeOfTarget counts the targets still to deliver, and the cells are merged only when it
     * reaches zero. targets keeps each pending SimpleTarget referenced until it reports success or
     * failure.
     */
    private Bitmap cellBitmap1, cellBitmap2, cellBitmap3;
    private int mSizeOfTarget;
    private List<SimpleTarget> targets = new ArrayList<>();
    /**
     * 192x108 thumbnail of the last merged collage; it is given to the preview fragment and
     * recycled in previewDone.
     */
    private Bitmap mPreviewBitmap;

    /**
     * Cell layout on the 4K canvas, in pixels. Squares uses three 782x782 cells at x 430, 1529 and
     * 2628, all at y 689. They span 430..1212, 1529..2311 and 2628..3410, with equal 317-pixel
     * gaps, over rows 689..1471.
     */
    public static final int SQUARES_SZ = 782;
    public static final int SQ_X_1 = 430;
    public static final int SQ_Y_1 = 689;
    public static final int SQ_X_2 = 1529;
    public static final int SQ_Y_2 = 689;
    public static final int SQ_X_3 = 2628;
    public static final int SQ_Y_3 = 689;

    /**
     * Triptych cells are 853 wide and 1282 tall. With the x positions below they cover 405..1258,
     * 1494..2347 and 2582..3435, over rows 439..1721.
     */
    public static final int TRYITCH_W = 853;
    public static final int TRYITCH_H = 1282;

    public static final int TR_X_1 = 405;
    public static final int TR_Y_1 = 439;
    public static final int TR_X_2 = 1494;
    public static final int TR_Y_2 = 439;
    public static final int TR_X_3 = 2582;
    public static final int TR_Y_3 =439;

    /**
     * Mix uses one portrait cell of 989x1391 and one wide cell of 1958x1391. Placed at x 369 and
     * 1513, both at y 385, they cover 369..1358 and 1513..3471, over rows 385..1776.
     */
    public static final int MIX_IMG_1_W = 989;
    public static final int MIX_IMG_1_H = 1391;
    public static final int MIX_IMG_2_W = 1958;
    public static final int MIX_IMG_2_H = 1391;

    public static final int MIX_X_1 = 369;
    public static final int MIX_Y_1 =385;
    public static final int MIX_X_2 = 1513;
    public static final int MIX_Y_2 = 385;

    public static final int MATTE_STEP_1 = 1;
    public static final int MATTE_STEP_2 = 2;


    /**
     * Wizard steps in forward order. Next moves INIT to MATTE to COLOR to CROP, and showPreview
     * enters PREVIEW from MATTE, COLOR or CROP.
     */
    private final int COLLAGE_INIT_STATE = 0;
    private final int MATTE_SELECT_STATE = 1;
    private final int COLOR_SELECT_STATE = 2;
    private final int CROP_STATE = 3;
    private final int PREVIEW_STATE = 4;
    /**
     * Tag under which the crop coach dialog is added; it is also looked up so an earlier copy can
     * be removed first.
     */
    private final String FrameTVCollageCropCoachDialog_TAG = "collageCropCoach";


    /*
    Callback handling the TV's responses to the collage preview and save requests
     */
    FrameDataResponse mFrameTvCollageResponse = new FrameDataResponse() {

        // Receives the TV's answer to a preview, stop-preview or save request. All handling is
        // posted with runOnUiThread before it touches fragments, dialogs and timers, which Android
        // allows only on the UI thread.
        @Override
        public void onResponse(final String id, final String response, final List<FrameContentItem> frameContentItems) {
            FrameTVCollageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any response string other than the three cases below is ignored.
                    switch (response) {
                        // The TV is showing the preview. If the preview screen is still visible,
                        // its progress timer and the 30-second preview timer start. If the user
                        // has already left it, the phone asks the TV to stop so both sides agree
                        // again.
                        case "image_previewed":
                            if (isProgressDiaglogShown()) {
                                hideProgressDiaglog();
                            }
                            if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible()) {
                                mFrameTVCollagePreviewFragment.startCollageProgressTimer();
                                mPreviewTimer.start();
                            } else {
                                Log.e(TAG, "Mobile & TV are out of sync. Re-request cancel preview");
                                stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvCollageResponse);
                                mPreviewTimer.cancel();
                            }

                            break;

                        // The previous step is restored only if the preview screen is still up;
                        // the timer is cancelled in either case.
                        case "preview_stopped":
                            if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible()) {
                                previewDone();
                            }
                            mPreviewTimer.cancel();
                            break;

                        // The save succeeded. Only the first content item is read, so the list
                        // must not be empty. Its id is kept for the activity result, the item is
                        // passed to FrameTVImageLoader.loadForceTVImages, and the success dialog
                        // appears 2000 ms later.
                        case "image_added":
                            mSavedCollageContentId = frameContentItems.get(0).getContentId();
                            Log.d(TAG, "savedCollageContentId:" + mSavedCollageContentId);
                            FrameTVImageLoader.loadForceTVImages(frameContentItems.get(0));
                            Handler h = new Handler();
                            h.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    String successMsg = getResources()
                                            .getString(R.string.MAPP_SID_FRAMETV_THE_PHOTO_HAS_BEEN_SAVED_TO_THE_FRAME);
                                    showAlertDialog(successMsg);
                                }
                            }, 2000);
                            break;
                    }
                }
            });
        }

        // A failed request closes an open preview, shows the TV error, hides the progress dialog
        // and re-enables the save button so another save can be tried.
        @Override
        public void onError(final String requestId, final String eventName, final String error) {
            Log.d(TAG, "error saving collage on TV"+error);
            FrameTVCollageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible()) {
                        previewDone();
                    }
                    displayTVError(BaseActivity.getActivity(), requestId, eventName, error);
                    if (isProgressDiaglogShown()) {
                        hideProgressDiaglog();
                    }
                    mSave.setEnabled(true);
                }
            });
        }

    };

    /**
     * Runs for 30 s in 1 s ticks once the TV confirms a preview, and closes the preview screen
     * through previewDone when it finishes. Every path that ends the preview early cancels it.
     */
    protected CountDownTimer mPreviewTimer = new CountDownTimer(30000L, 1000) {
        public void onTick(long l) {
            // Elapsed share as a whole percent plus 7, capped at 100. With l = 15000 ms left it is
            // 15000*100/30000 = 50, then 57. With l = 1000 it is 96, then 103, clamped to 100. The
            // value is only logged.
            int progress = (int) ((30000L - l) * 100 / 30000L);
            progress += 7;
            if (progress > 100) {
                progress = 100;
            }

            Log.d(TAG, "... still previewing image on TV - progress : " + progress + ",  l " + l);

        }

        public void onFinish() {
            Log.d(TAG, "preview over on TV");
            previewDone();
        }
    };

    /**
     * Started by showAlertDialog. If OK is not pressed within 8 s, it dismisses the dialog and
     * returns result 200. Because showAlertDialog also shows loading errors, the activity also
     * closes 8 s after an error message.
     */
    protected CountDownTimer mSavedCollageDialogTimer = new CountDownTimer(8000, 1000) {
        public void onTick(long l) {

        }

        public void onFinish() {
            Log.d(TAG, "saved collage go back");

            mDialog.dismiss();
            sendResultToActivity();
        }
    };



    /**
     * Reads the optional album and position extras and wires the header buttons. It starts in
     * COLLAGE_INIT_STATE with only Cancel visible and the image select fragment added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frametv_collage);
        mRemoteFragmentLayout = findViewById(R.id.remote_fragment);

        if(getIntent().hasExtra(SELECTED_ALBUM)){
            mAlreadySelectedAlbum = getIntent().getStringExtra(SELECTED_ALBUM);
        }
        if(getIntent().hasExtra(SELECTED_IMAGE_POSITION)){
            mAlreadySelectedImagePosition = getIntent().getIntExtra(SELECTED_IMAGE_POSITION, FrameTVConstants.DEFAULT_INDEX_VALUE);
        }

        Log.d(TAG, "alreadySelected" + mAlreadySelectedAlbum);

        mCollageTitle = (PercentRelativeLayout) findViewById(R.id.frametv_collage);
        mFragment = (LinearLayout) findViewById(R.id.fragment_container);
        mBack = (ImageView) findViewById(R.id.frametv_collage_back);
        mBack.setOnClickListener(FrameTVCollageActivity.this);
        mNext = (ImageView) findViewById(R.id.frametv_collage_next);
        mNext.setOnClickListener(FrameTVCollageActivity.this);
        mSave = (TextView400) findViewById(R.id.frametv_collage_save);
        mSave.setOnClickListener(FrameTVCollageActivity.this);
        mCancel = (TextView400) findViewById(R.id.frametv_collage_cancel);
        mCancel.setOnClickListener(FrameTVCollageActivity.this);

        // Header for the first step: cancel is the only navigation control and the remote button
        // is hidden.
        mFABRemote.setVisibility(View.GONE);
        mCancel.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.GONE);
        mNext.setVisibility(View.GONE);

        // show image select fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This fragment is later hidden rather than removed when moving forward, so it keeps its
        // selection for the way back.
        mFrameTVCollageImageSelectFragment = FrameTVCollageImageSelectFragment.getInstance(mAlreadySelectedAlbum, mAlreadySelectedImagePosition);
        fragmentTransaction.add(R.id.fragment_container, mFrameTVCollageImageSelectFragment, FrameTVCollageImageSelectFragmentTAG);
        fragmentTransaction.commit();

    }
    /**
     * Base-class cleanup hook. It drops view references, removes every step fragment still held,
     * recycles the cell, coach and preview bitmaps, and nulls the remaining state. The bitmap
     * fields are recycled but not set to null.
     */
    @Override
    protected void resetFields() {
        mSave = null;
        mCancel = null;
        mNext = null;
        mBack = null;

        if(mFrameTVCollageImageSelectFragment!= null) {
            removeFragment(this, mFrameTVCollageImageSelectFragment);
            mFrameTVCollageImageSelectFragment = null;
        }
        if(mFrameTVCollageMatteSelectFragment != null) {
            removeFragment(this, mFrameTVCollageMatteSelectFragment);
            mFrameTVCollageMatteSelectFragment = null;
        }
        if(mFrameTVCollageImageCropFragment != null) {
            removeFragment(this, mFrameTVCollageImageCropFragment);
            mFrameTVCollageImageCropFragment = null;
        }
        if(mFrameTVCollagePreviewFragment != null) {
            removeFragment(this, mFrameTVCollagePreviewFragment);
            mFrameTVCollagePreviewFragment = null;
        }
        if(mFrameTVCollageColorSelectFragment != null) {
            removeFragment(this, mFrameTVCollageColorSelectFragment);
            mFrameTVCollageColorSelectFragment = null;
        }

        if(cellBitmap1 != null) {
            cellBitmap1.recycle();
        }
        if(cellBitmap2 != null) {
            cellBitmap2.recycle();
        }
        if(cellBitmap3 != null) {
            cellBitmap3.recycle();
        }
        if(mFinalBitmapForCoach != null) {
            mFinalBitmapForCoach.recycle();
        }
        if(mPreviewBitmap != null) {
            mPreviewBitmap.recycle();
        }
        
        mSelectedImages= null;
        mMatte= null;
        mAlreadySelectedAlbum= null;
        mDialog= null;
        mSavedCollageContentId= null;
        mCollageTitle= null;
        mFragment= null;
        targets= null;
    }


    @Override
    protected View.OnClickListener provideOnClickListener() {
        return this;
    }

    /**
     * Handles TV broadcasts before the base class does. preview_started opens the preview only
     * while mIsPreviewBroadCastRxBlocked is set, then clears the flag, so a repeat goes to super.
     * preview_stopped closes the preview only when mTVCommandHolder is null, and otherwise also
     * reaches super. image_selected closes a visible preview when is_shown is true, which is also
     * the default when the extra is missing.
     */
    @Override
    protected void getFrameTVBroadcastMessage(String event, String state, String contentId,
                                              Intent data) {
        if (event.equalsIgnoreCase("preview_started") && mIsPreviewBroadCastRxBlocked) {
            showPreview();
            mIsPreviewBroadCastRxBlocked = false;
        } else if (mTVCommandHolder == null && event.equals("preview_stopped")) {
            mPreviewTimer.cancel();
            previewDone();
        } else if (event.equals("image_selected")) {
            boolean isShown = data.getBooleanExtra("is_shown", true);
            if (isShown && (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible())) {
                mPreviewTimer.cancel();
                previewDone();
            }
        } else {
            super.getFrameTVBroadcastMessage(event, state, contentId, data);
        }
    }

    /**
     * Single click handler for the header. Back, next and save are ignored while the preview
     * fragment reports it is preparing. If the preview is visible, each first closes it locally
     * and asks the TV to stop it.
     */
    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction;
        switch (v.getId()) {
            case R.id.fab_remote:
                setFabVisibility(false);
                showRemote(getClass().getSimpleName());
                break;
            case R.id.frametv_collage_back:

                Log.d(TAG, "back arrow pressed");
                if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isPreviewPreparing()) {
                    // preview is loading. so the backPress is disabled
                    break;
                }
                // previewDone has already moved mFragmentTab back to the step the preview came
                // from, so the switch below then steps back once more from that step.
                if(mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible()) {
                    previewDone();
                    stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvCollageResponse);
                }
                switch (mFragmentTab) {
                    // Back to image selection. The matte choice is reset with initializeMatte and
                    // the matte fragment is removed, so the next forward step builds a new one.
                    // The image select fragment, which was only hidden, is shown again.
                    case MATTE_SELECT_STATE:
                        mFragmentTab = COLLAGE_INIT_STATE;
                        mCancel.setVisibility(View.VISIBLE);
                        mBack.setVisibility(View.GONE);
                        mFABRemote.setVisibility(View.GONE);

                        mFrameTVCollageMatteSelectFragment.initializeMatte();

                        fragmentTransaction = fragmentManager.beginTransaction();
                        changeFragmentOrder(fragmentTransaction, mFrameTVCollageMatteSelectFragment, mFrameTVCollageImageSelectFragment);
                        fragmentTransaction.commit();
                        break;

                    case COLOR_SELECT_STATE:
                        // The colour fragment is removed and mMatte is re-read from the matte
                        // fragment, which still exists, so it again holds the matte id rather than
                        // a colour.
                        mFragmentTab = MATTE_SELECT_STATE;

                        fragmentTransaction = fragmentManager.beginTransaction();
                        changeFragmentOrder(fragmentTransaction, mFrameTVCollageColorSelectFragment, mFrameTVCollageMatteSelectFragment);
                        fragmentTransaction.commit();

                        mMatte = mFrameTVCollageMatteSelectFragment.getSelectedMatteId();
                        break;

                    case CROP_STATE:
                        // Leaving the crop step swaps save back to next, as on the colour step.
                        mFragmentTab = COLOR_SELECT_STATE;
                        mSave.setVisibility(View.GONE);
                        mNext.setVisibility(View.VISIBLE);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        changeFragmentOrder(fragmentTransaction, mFrameTVCollageImageCropFragment, mFrameTVCollageColorSelectFragment);
                        fragmentTransaction.commit();
                        break;

                    case PREVIEW_STATE:
                        // Only asks the TV to stop. The screen is restored when the
                        // preview_stopped answer reaches mFrameTvCollageResponse, which calls
                        // previewDone if the preview is still visible.
                        previewStopped();
                        break;

                    case COLLAGE_INIT_STATE:
                    default:
                        break;
                }
                break;


            // Cancel follows exactly the same rules as the hardware back key.
            case R.id.frametv_collage_cancel:
                onBackPressed();
                break;

            case R.id.frametv_collage_save:
                if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isPreviewPreparing()) {
                    // preview is loading. So a click on save is disabled here
                    break;
                }
                // A visible preview is closed and stopped on the TV first. Either way, sendSave
                // merges the current cells and sends them to the TV to be saved.
                if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible()) {
                    previewDone();
                    stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvCollageResponse);
                    sendSave();
                } else {
                    sendSave();
                }

                break;
            case R.id.frametv_collage_next:
                    Log.d(TAG, "next arrow pressed");
                    if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isPreviewPreparing()) {
                        // preview is loading. So a click on next is disabled here
                        break;
                    }
                    if(mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible()) {
                        previewDone();
                        stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvCollageResponse);
                    }
                    // A null selection keeps the wizard on the first step with only a log line.
                    // Otherwise the default matte follows the image count: three images give
                    // squares_polar, whose three cells createFrameTVCollageBitmap later fills, and
                    // two give mix_polar.
                    if (mFragmentTab == COLLAGE_INIT_STATE) {

                        mFABRemote.setVisibility(View.GONE);
                        mSelectedImages = mFrameTVCollageImageSelectFragment.getSelectedImages();
                        if (mSelectedImages != null) {
                            mCancel.setVisibility(View.GONE);
                            mBack.setVisibility(View.VISIBLE);
                            mFragmentTab = MATTE_SELECT_STATE;
                            if(mSelectedImages.size() > 2) {
                                mCurrentMatte = "squares_polar";
                            } else {
                                mCurrentMatte = "mix_polar";
                            }

                            fragmentTransaction = fragmentManager.beginTransaction();
                            // The image select fragment is hidden, not removed, so back can show
                            // it again with its selection intact.
                            fragmentTransaction.hide(mFrameTVCollageImageSelectFragment);
                            mFrameTVCollageMatteSelectFragment = FrameTVCollageMatteSelectFragment
                                    .getInstance((ArrayList<Media>) mSelectedImages);
                            fragmentTransaction.add(R.id.fragment_container, mFrameTVCollageMatteSelectFragment,
                                    FrameTVCollageMatteSelectFragmentTAG);
                            fragmentTransaction.commit();

                        } else {
                            Log.d(TAG, "No images selected");
                        }
                    } else if (mFragmentTab == MATTE_SELECT_STATE) {
                        mFragmentTab = COLOR_SELECT_STATE;

                        // The full matte name is the fragment's id with _polar appended, so an id
                        // starting with squares still selects the squares layout by prefix.
                        mMatte = mFrameTVCollageMatteSelectFragment.getSelectedMatteId();
                        mCurrentMatte = mMatte + "_polar";

                        Log.d(TAG, "matte" + mMatte);

                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.hide(mFrameTVCollageMatteSelectFragment);
                        mFrameTVCollageColorSelectFragment = FrameTVCollageColorSelectFragment
                                .getInstance((ArrayList<Media>)( ArrayList<?>)mSelectedImages, mMatte);
                        fragmentTransaction.add(R.id.fragment_container, mFrameTVCollageColorSelectFragment,
                                FrameTVCollageColorSelectFragmentTAG);

                        fragmentTransaction.commit();

                        } else if (mFragmentTab == COLOR_SELECT_STATE) {

                        // Crop is the last step. The coach dialog is scheduled first and save
                        // replaces next. mMatte and mCurrentMatte both become the colour
                        // fragment's selected matte colour, which the crop fragment and later the
                        // TV receive.
                        mFragmentTab = CROP_STATE;

                        // show coach screen for image crop screen

                        showCropCoachScreen();

                        mNext.setVisibility(View.GONE);
                        mSave.setVisibility(View.VISIBLE);

                        mMatte = mFrameTVCollageColorSelectFragment.getSelectedMatteColor();
                        mCurrentMatte=  mMatte;
                        Log.d(TAG, "matte" + mMatte);

                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.hide(mFrameTVCollageColorSelectFragment);
                        mFrameTVCollageImageCropFragment = FrameTVCollageImageCropFragment
                                .getInstance((ArrayList<Media>)( ArrayList<?>)mSelectedImages, mMatte);
                        fragmentTransaction.add(R.id.fragment_container, mFrameTVCollageImageCropFragment,
                                FrameTVCollageImageCropFragmentTAG);
                        fragmentTransaction.commit();

                    }
                break;

            default:
                break;
        }
    }

    /**
     * Expose the matte and colour fragments to other callers; each is null until its step has
     * first been reached.
     */
    public FrameTVCollageMatteSelectFragment getFrameTVCollageMatteSelectFragmentInstance() {
        return mFrameTVCollageMatteSelectFragment;
    }

    public FrameTVCollageColorSelectFragment getmFrameTVCollageColorSelectFragmentInstance() {
        return mFrameTVCollageColorSelectFragment;
    }


    /**
     * Handles a configuration change. An open broadcast dialog is dismissed through
     * handleImageSetDialogDismissAction before super runs. Landscape hides the title bar and gives
     * the fragment area weight 100. Portrait requests portrait orientation, shows the title and
     * sets weight 91.68. Height is set to 0 so only the weight sizes the area.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if(mFrameTVBroadcastDialogFragment != null && mFrameTVBroadcastDialogFragment.isVisible()) {
            handleImageSetDialogDismissAction(true, false);
        }
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCollageTitle.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFragment.getLayoutParams();
            lp.height = 0;
            lp.weight = 100;
            mFragment.setLayoutParams(lp);
            mFragment.requestLayout();

        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mCollageTitle.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFragment.getLayoutParams();
            lp.height = 0;
            lp.weight = 91.68f;
            mFragment.setLayoutParams(lp);
            mFragment.requestLayout();
        }


        // The crop fragment, once created, is told the new orientation.
        if(mFrameTVCollageImageCropFragment != null) {
            mFrameTVCollageImageCropFragment.changeOrientation(newConfig.orientation);
        }
    }

    /**
     * Asks the TV to end the preview and hides any progress dialog. The local screen stays as it
     * is until the TV answers.
     */
    public void previewStopped() {
        Log.d(TAG, "Stopping preview");
        stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvCollageResponse);
        if (isProgressDiaglogShown()) {
            hideProgressDiaglog();
        }
    }

    /**
     * Closes the preview screen locally. It cancels the preview fragment's progress timer, removes
     * that fragment and shows the fragment of the step stored in mPrevFragmentTab, making it
     * current again, then resets mPrevFragmentTab to 0. It does not contact the TV; callers pair
     * it with stopPreviewOnTV where needed.
     */
    protected void previewDone() {
        Log.i(TAG, "previewDone");

        // With no preview fragment the first call throws; the catch logs it and skips the restore,
        // but the thumbnail below is still recycled.
        try {
            mFrameTVCollagePreviewFragment.cancelCollageProgressTimer();
            FragmentManager fragmentManager = getSupportFragmentManager();

            if (mPrevFragmentTab == CROP_STATE) {
                mFragmentTab = CROP_STATE;
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                changeFragmentOrder(fragmentTransaction, mFrameTVCollagePreviewFragment,mFrameTVCollageImageCropFragment);
                fragmentTransaction.commit();
            } else if (mPrevFragmentTab == COLOR_SELECT_STATE) {
                mFragmentTab = COLOR_SELECT_STATE;
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                changeFragmentOrder(fragmentTransaction, mFrameTVCollagePreviewFragment,mFrameTVCollageColorSelectFragment);
                fragmentTransaction.commit();

            } else if (mPrevFragmentTab == MATTE_SELECT_STATE) {
                // Only this branch resets the header buttons, putting next back and hiding save.
                mFragmentTab = MATTE_SELECT_STATE;

                mNext.setVisibility(View.VISIBLE);
                mSave.setVisibility(View.GONE);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                changeFragmentOrder(fragmentTransaction, mFrameTVCollagePreviewFragment,mFrameTVCollageMatteSelectFragment);
                fragmentTransaction.commit();
            }
            mPrevFragmentTab = 0;
        } catch (Exception e) {
            Log.e(TAG, "previewDone: " + e.getMessage());
        }
        if(mPreviewBitmap != null) {
            mPreviewBitmap.recycle();
        }
    }

    /**
     * Called here for the preview_started broadcast. From the matte, colour or crop step it
     * records that step in mPrevFragmentTab before loading, because loadBitmaps reads it to decide
     * whether to apply crops and previewCollageImage reads it to pick the fragment to hide. From
     * any other step nothing is loaded, and the progress dialog is hidden in every case.
     */
    public void showPreview() {
        Log.d(TAG, "preview clicked mFragmentTab - " + mFragmentTab);
        if (mFragmentTab == CROP_STATE) {
            mPrevFragmentTab = CROP_STATE;
            mFragmentTab = PREVIEW_STATE;
            loadBitmaps(createFrameTVCollageBitmap(), false);

        } else if (mFragmentTab == COLOR_SELECT_STATE) {
            mPrevFragmentTab = COLOR_SELECT_STATE;
            mFragmentTab = PREVIEW_STATE;
            loadBitmaps(createFrameTVCollageBitmap(), false);

        } else if (mFragmentTab == MATTE_SELECT_STATE) {
            mPrevFragmentTab = MATTE_SELECT_STATE;
            mFragmentTab = PREVIEW_STATE;
            loadBitmaps(createFrameTVCollageBitmap(), false);

        }
        if (isProgressDiaglogShown()) {
            hideProgressDiaglog();
        }
    }

    /**
     * Starts a save. It builds the cell list for mCurrentMatte and loads with isImageSave true, so
     * cropped cells are re-framed and the merged image goes to saveCollageOnTV. The list is built
     * before loadBitmaps' try block, so mSelectedImages must already hold enough images for the
     * matte.
     */
    public void sendSave() {
        Log.d(TAG, "send clicked ");

        loadBitmaps(createFrameTVCollageBitmap(), true);
    }

    /**
     * Shows a merged collage on both the phone and the TV. The phone gets a 192x108 (16:9)
     * thumbnail scaled without filtering; a null input keeps the previous thumbnail. The step
     * fragment named by mPrevFragmentTab is hidden, a new preview fragment is added with the
     * thumbnail and matte name, and the full-size bitmap goes to the TV.
     */
    private void previewCollageImage(Bitmap b) {
        if(b != null) {
            mPreviewBitmap = Bitmap.createScaledBitmap(b, 192, 108, false);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (mPrevFragmentTab == CROP_STATE) {
            fragmentTransaction.hide(mFrameTVCollageImageCropFragment);

        } else if (mPrevFragmentTab == COLOR_SELECT_STATE) {

            fragmentTransaction.hide(mFrameTVCollageColorSelectFragment);

        } else if (mPrevFragmentTab == MATTE_SELECT_STATE) {

            fragmentTransaction.hide(mFrameTVCollageMatteSelectFragment);

        }
        mFrameTVCollagePreviewFragment = FrameTVCollagePreviewFragment
                .getInstance(mPreviewBitmap, mCurrentMatte);
        fragmentTransaction.add(R.id.fragment_container, mFrameTVCollagePreviewFragment,
                FrameTVCollagePreviewFragmentTAG);
        fragmentTransaction.commit();

        Log.d(TAG, "Previewing with matte: " + mCurrentMatte);
        previewCollageOnTV(Utils.getRandomUUID(), mCurrentMatte, b, mFrameTvCollageResponse);

    }



    /**
     * Routes a released back key to onBackPressed and consumes it; other keys go to the base
     * class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent objEvent) {
        boolean toReturn;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                toReturn = true;
                break;
            default:
                toReturn = super.onKeyUp(keyCode, objEvent);
                break;
        }
        return toReturn;
    }

    /**
     * Back is handled in this order: ignored while the preview is preparing; in landscape it only
     * requests portrait, so a second press is needed to step back; a visible preview is closed and
     * stopped on the TV; a shown remote is hidden. Otherwise the wizard steps back one screen, and
     * on the first step the activity finishes.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed()");
        if (mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isPreviewPreparing()) {
            // preview is loading which means a back press is disabled until this is done. So do nothing
        }
        else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if(mFrameTVCollagePreviewFragment != null && mFrameTVCollagePreviewFragment.isVisible()) {
                Log.i(TAG, "Preview is on. Closing preview.");
                previewDone();
                stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvCollageResponse);
            } else {
                if (showingRemoteFragment) {
                    hideRemote(true);
                } else {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction;
                    switch (mFragmentTab) {
                        // Reached when the state is still PREVIEW_STATE but the preview fragment
                        // is not visible; the fragment of the step the preview came from is shown
                        // again.
                        case PREVIEW_STATE:
                            if (mPrevFragmentTab == CROP_STATE) {
                                mFragmentTab = CROP_STATE;
                                mPrevFragmentTab = COLOR_SELECT_STATE;
                                fragmentTransaction = fragmentManager.beginTransaction();
                                changeFragmentOrder(fragmentTransaction,mFrameTVCollagePreviewFragment , mFrameTVCollageImageCropFragment);
                                fragmentTransaction.commit();
                            } else if (mPrevFragmentTab == COLOR_SELECT_STATE) {
                                mFragmentTab = COLOR_SELECT_STATE;
                                mPrevFragmentTab = MATTE_SELECT_STATE;
                                mNext.setVisibility(View.VISIBLE);
                                mSave.setVisibility(View.GONE);
                                fragmentTransaction = fragmentManager.beginTransaction();
                                changeFragmentOrder(fragmentTransaction,mFrameTVCollagePreviewFragment , mFrameTVCollageColorSelectFragment);
                                fragmentTransaction.commit();
                            } else if (mPrevFragmentTab == MATTE_SELECT_STATE) {
                                mFragmentTab = MATTE_SELECT_STATE;
                                mPrevFragmentTab = COLLAGE_INIT_STATE;
                                mNext.setVisibility(View.VISIBLE);
                                mSave.setVisibility(View.GONE);
                                fragmentTransaction = fragmentManager.beginTransaction();
                                changeFragmentOrder(fragmentTransaction,mFrameTVCollagePreviewFragment , mFrameTVCollageMatteSelectFragment);
                                fragmentTransaction.commit();
                            }
                            mPrevFragmentTab = 0;
                            break;
                        case CROP_STATE:
                            mFragmentTab = COLOR_SELECT_STATE;
                            mSave.setVisibility(View.GONE);
                            mNext.setVisibility(View.VISIBLE);
                            fragmentTransaction = fragmentManager.beginTransaction();
                            changeFragmentOrder(fragmentTransaction,mFrameTVCollageImageCropFragment , mFrameTVCollageColorSelectFragment);
                            fragmentTransaction.commit();
                            break;

                        case COLOR_SELECT_STATE:
                            mFragmentTab = MATTE_SELECT_STATE;

                            fragmentTransaction = fragmentManager.beginTransaction();

                            changeFragmentOrder(fragmentTransaction,mFrameTVCollageColorSelectFragment , mFrameTVCollageMatteSelectFragment);
                            fragmentTransaction.commit();

                            break;

                        // Unlike the back arrow, this path makes the remote button visible again
                        // and does not call initializeMatte.
                        case MATTE_SELECT_STATE:
                            mFragmentTab = COLLAGE_INIT_STATE;
                            mCancel.setVisibility(View.VISIBLE);
                            mBack.setVisibility(View.GONE);

                            mFABRemote.setVisibility(View.VISIBLE);

                            fragmentTransaction = fragmentManager.beginTransaction();
                            changeFragmentOrder(fragmentTransaction,mFrameTVCollageMatteSelectFragment , mFrameTVCollageImageSelectFragment);
                            fragmentTransaction.commit();
                            break;

                        // Back from the first step ends the activity, both through super and
                        // through finish.
                        case COLLAGE_INIT_STATE:
                            super.onBackPressed();
                            finish();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Queues on ft a remove of the leaving fragment and a show of the returning one, skipping
     * either when null; the caller commits. The returning fragment is one that was hidden when the
     * wizard moved forward.
     */
    private void changeFragmentOrder(FragmentTransaction ft, Fragment removedFragment, Fragment shownFragment) {
        if (removedFragment != null) {
            ft.remove(removedFragment);
        }
        if (shownFragment != null) {
            ft.show(shownFragment);
        }
    }

    /**
     * Stores the bitmap later handed to the crop coach dialog, replacing any earlier one without
     * recycling it.
     */
    @Override
    public void sendBitmap(Bitmap bitmap) {
        mFinalBitmapForCoach = bitmap;
    }

    /**
     * Overrides mCurrentMatte with a matte name pushed in from outside. The next preview or save
     * uses it for cell sizes, layout and the TV request.
     */
    @Override
    public void sendMatte(String matte) {
        Log.d(TAG, "matte received");
        mCurrentMatte = matte;
    }

    /**
     * Shows a one-button message dialog used for both the save confirmation and loading errors. OK
     * cancels the auto-close timer and returns result 200. Back does the same and also finishes.
     * Outside taps are ignored, and the key listener returns true, so every key is consumed while
     * the dialog is open. Exceptions while building it are only printed.
     */
    public void showAlertDialog(String message) {
        try {
            if (isProgressDiaglogShown())
                hideProgressDiaglog();
            String buttonMessage = getResources().getString(R.string.COM_SID_OK);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).setPositiveButton(buttonMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    mSavedCollageDialogTimer.cancel();
                    sendResultToActivity();
                }
            });
            mDialog = builder.create();
            mDialog.show();
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        sendResultToActivity();
                        mSavedCollageDialogTimer.cancel();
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

    /*
    Shows the collage image coach dialog if it is enabled and has not been shown yet
     */
    public void showCoachScreen() {
        // Needs both the user preference to be on and the application's shown flag to be unset. An
        // existing dialog under the collageImageCoach tag is removed in the same transaction, so
        // only one copy is added. commitAllowingStateLoss lets the commit go through even after
        // the activity state has been saved.
        if (SmartViewApplication.getInstance().getSharedPreferences().getShowCollageImageCoach() && !SmartViewApplication.getInstance().hasShownCollageImageCoach()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag("collageImageCoach");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            DialogFragment newFragment = FrameTVCollageImageCoachDialog.newInstance();
            ft.add(newFragment, "collageImageCoach").commitAllowingStateLoss();
            isCoachShowing = true;
        }
    }

    /*
    Dialog to instruct user on how to crop and position photos
     */
    public void showCropCoachScreen() {
        // Runs only while the application reports the crop coach has not been shown. The dialog is
        // added 500 ms later, after onClick has gone on to commit the crop fragment transaction.
        // It receives mFinalBitmapForCoach, which may still be null, and the matte feature flag is
        // turned off.
        if (!SmartViewApplication.getInstance().hasShownCollageCropCoach()) {
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    Fragment prev = getSupportFragmentManager().findFragmentByTag(FrameTVCollageCropCoachDialog_TAG);
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);
                    mFrameTVCollageCropCoachDialog = FrameTVCollageCropCoachDialog.newInstance(mFinalBitmapForCoach, false);
                    mFrameTVCollageCropCoachDialog.setMatteFeatureFlag(false);
                    ft.add(mFrameTVCollageCropCoachDialog, FrameTVCollageCropCoachDialog_TAG).commitAllowingStateLoss();}

                }, 500);

        }
    }

    /**
     * Finishes with result code 200. The extra "saved collage request key" with value 0 is added
     * only when the TV has reported a saved content id, so the caller can tell a saved collage
     * from a closed editor.
     */
    private void sendResultToActivity() {
        Log.d(TAG, "sendResultToActivity : 200");

        Intent intent = new Intent();
        if(mSavedCollageContentId != null) {
            intent.putExtra("saved collage request key", 0);
        }
        FrameTVCollageActivity.this.setResult(200, intent);
        finish();
    }
    /*
    Builds the list of selected image paths with the cell size each one needs for the current matte
    (two images for mix, three for squares and triptych)
     */
    private List<FrameTVCollageBitmap> createFrameTVCollageBitmap() {
        Log.d(TAG, "createFrameTVCollageBitmap"+mCurrentMatte);

        List<FrameTVCollageBitmap> collageBitmaps = new ArrayList<>();
        // Only the prefix of the matte name matters, and image i always goes to cell i: for mix,
        // image 0 gets the 989x1391 cell and image 1 the 1958x1391 cell. A name matching no prefix
        // returns an empty list, and loadBitmaps then loads and merges nothing.
        if (mCurrentMatte.startsWith("mix")) {
            FrameTVCollageBitmap b1 = new FrameTVCollageBitmap(mSelectedImages.get(0).getPath(), MIX_IMG_1_W, MIX_IMG_1_H);
            collageBitmaps.add(b1);
            FrameTVCollageBitmap b2 = new FrameTVCollageBitmap(mSelectedImages.get(1).getPath(), MIX_IMG_2_W, MIX_IMG_2_H);
            collageBitmaps.add(b2);
        } else if (mCurrentMatte.startsWith("squares")) {
            FrameTVCollageBitmap b1 = new FrameTVCollageBitmap(mSelectedImages.get(0).getPath(), SQUARES_SZ, SQUARES_SZ);
            collageBitmaps.add(b1);
            FrameTVCollageBitmap b2 = new FrameTVCollageBitmap(mSelectedImages.get(1).getPath(), SQUARES_SZ, SQUARES_SZ);
            collageBitmaps.add(b2);
            FrameTVCollageBitmap b3 = new FrameTVCollageBitmap(mSelectedImages.get(2).getPath(), SQUARES_SZ, SQUARES_SZ);
            collageBitmaps.add(b3);

        } else if (mCurrentMatte.startsWith("triptych")) {
            FrameTVCollageBitmap b1 = new FrameTVCollageBitmap(mSelectedImages.get(0).getPath(), TRYITCH_W, TRYITCH_H);
            collageBitmaps.add(b1);
            FrameTVCollageBitmap b2 = new FrameTVCollageBitmap(mSelectedImages.get(1).getPath(), TRYITCH_W, TRYITCH_H);
            collageBitmaps.add(b2);
            FrameTVCollageBitmap b3 = new FrameTVCollageBitmap(mSelectedImages.get(2).getPath(), TRYITCH_W, TRYITCH_H);
            collageBitmaps.add(b3);
        }

        return collageBitmaps;
    }

    /*
    Draws the three images at the squares cell positions on a 3840x2160 canvas,
    then previews or saves the result
     */
    public void getSquaresBitmap(Bitmap b1, Bitmap b2, Bitmap b3, boolean toSend) {
        // The canvas uses ARGB_4444, two bytes per pixel, half the memory of ARGB_8888 at lower
        // colour depth. Cells are drawn unscaled from their top-left positions, so a bitmap larger
        // than its cell spills past it. The inputs are recycled right after drawing and must not
        // be used again.
        Bitmap drawnImage = Bitmap.createBitmap(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K, Bitmap.Config.ARGB_4444);

        Canvas mCanvas = new Canvas(drawnImage);
        mCanvas.drawBitmap(b1, (float) SQ_X_1, (float) SQ_Y_1, null);
        mCanvas.drawBitmap(b2, (float) SQ_X_2, (float) SQ_Y_2, null);
        mCanvas.drawBitmap(b3, (float) SQ_X_3, (float) SQ_Y_3, null);

        b1.recycle();
        b2.recycle();
        b3.recycle();
        // toSend chooses the output: false previews on phone and TV; true sets the progress text
        // and saves on the TV under the current matte name.
        if (!toSend) {
            previewCollageImage(drawnImage);
        } else {
            mProgressDialogContent =getString(R.string.MAPP_SID_FRAMETV_SAVING_TO_THE_FRAME_DOT);
            saveCollageOnTV(Utils.getRandomUUID(), mCurrentMatte, drawnImage, mFrameTvCollageResponse);

        }

    }

    /**
     * Same steps as getSquaresBitmap with the three 853x1282 triptych cells at y 439: draw,
     * recycle the inputs, then preview or save.
     */
    public void getTriptychBitmap(Bitmap b1, Bitmap b2, Bitmap b3, boolean toSend) {
        Bitmap drawnImage = Bitmap.createBitmap(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K, Bitmap.Config.ARGB_4444);

        Canvas mCanvas = new Canvas(drawnImage);
        mCanvas.drawBitmap(b1, (float)TR_X_1, (float)TR_Y_1, null);
        mCanvas.drawBitmap(b2, (float)TR_X_2, (float)TR_Y_2, null);
        mCanvas.drawBitmap(b3, (float)TR_X_3, (float)TR_Y_3,null);


        b1.recycle();
        b2.recycle();
        b3.recycle();
        if (!toSend) {
            previewCollageImage(drawnImage);
        } else {
            mProgressDialogContent =getString(R.string.MAPP_SID_FRAMETV_SAVING_TO_THE_FRAME_DOT);
            saveCollageOnTV(Utils.getRandomUUID(), mCurrentMatte, drawnImage, mFrameTvCollageResponse);
        }
    }

    /*
    Draws the two images at the mix cell positions on a 3840x2160 canvas,
    then previews or saves the result
     */
    public void getMixBitmap(Bitmap b1, Bitmap b2, boolean toSend) {
        // Same 4444 canvas, recycle-after-draw and preview-or-save choice as the squares merge,
        // with two cells sharing y 385.
        Bitmap drawnImage = Bitmap.createBitmap(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K, Bitmap.Config.ARGB_4444);

        Canvas mCanvas = new Canvas(drawnImage);
        Log.d(TAG, "canvas "+mCanvas.getWidth()+"x"+mCanvas.getHeight());
        mCanvas.drawBitmap(b1, (float)MIX_X_1, (float)MIX_Y_1, null);
        mCanvas.drawBitmap(b2, (float)MIX_X_2, (float)MIX_Y_2, null);
        Log.d(TAG, "mMatte: " + mMatte);
        b1.recycle();
        b2.recycle();
        if (!toSend) {
            previewCollageImage(drawnImage);
        } else {
            mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_SAVING_TO_THE_FRAME_DOT);
            saveCollageOnTV(Utils.getRandomUUID(), mCurrentMatte, drawnImage, mFrameTvCollageResponse);
        }

    }

    /*
    Loads a bitmap for each collage cell (cropped where the user cropped it) and, once all are loaded,
    merges them with the method for the chosen matte - triptych, squares or mix
     */
    private void loadBitmaps(List<FrameTVCollageBitmap> bitmaps, boolean isImageSave) {
        Log.d(TAG, "loadBitmaps");
        try {
            // mSizeOfTarget is reset to the cell count before any request starts. Each success
            // decrements it, and the success that brings it to zero triggers the merge. Glide
            // delivers asynchronously and in any order, so each target remembers its index and
            // writes its own cellBitmap field.
            mSizeOfTarget = bitmaps.size();
            for (int i = 0; i < bitmaps.size(); i++) {
                final int index = i;
                FrameTVCollageBitmap b = bitmaps.get(i);
                String path = b.getPath();
                Log.d(TAG, "Loaded: target - loading " + path + ", size of bitmaps : " + bitmaps.size());

                int w = b.getWidth();
                int h = b.getHeight();
                // A cell is re-framed only for a save or for a preview opened from the crop step,
                // and only if the crop fragment reports that cell as cropped. Its request size
                // then comes from Utils.getTargetImageDimenForMinimumResolution for the file and
                // cell size. The outer test short-circuits, so matte and colour previews never
                // consult mFrameTVCollageImageCropFragment, which is created on entering the crop
                // step.
                if (isImageSave || mPrevFragmentTab == CROP_STATE) {
                    if (mFrameTVCollageImageCropFragment.isImageCropped(i)) {
                        Utils.ImageDimension imageDimension = Utils.getTargetImageDimenForMinimumResolution(
                                path, b.getWidth(), b.getHeight());
                        w = imageDimension.mWidth;
                        h = imageDimension.mHeight;

                    }
                }
                // Target sized w x h; the override call below requests the same size.
                SimpleTarget target = new SimpleTarget<Bitmap>(w, h) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        Log.d(TAG, "image size loaded: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                        Log.d(TAG, "Loaded: target - " + index + " size of targets - " + targets.size());
                        mSizeOfTarget--;
                        // The cell index picks the field: 0 fills cellBitmap1, 1 fills
                        // cellBitmap2, 2 fills cellBitmap3, and mix uses only the first two. A
                        // cropped cell is replaced by getBitmapCropped's cell-sized result, which
                        // recycles the loaded bitmap.
                        if (mCurrentMatte.startsWith("mix")) {
                            switch (index) {
                                case 0:
                                    Log.d(TAG, "mPrevFragmentTab: " + mPrevFragmentTab);
                                    if ((isImageSave || mPrevFragmentTab == CROP_STATE) && mFrameTVCollageImageCropFragment.isImageCropped(index)) {
                                        Log.d(TAG, "getting cropped bitmap:" + "b" + index + 1);
                                        cellBitmap1 = getBitmapCropped(bitmap, index, mCurrentMatte);
                                    } else {
                                        cellBitmap1 = bitmap;
                                    }
                                    break;
                                case 1:
                                    if ((isImageSave || mPrevFragmentTab == CROP_STATE) && mFrameTVCollageImageCropFragment.isImageCropped(index)) {
                                        Log.d(TAG, "getting cropped bitmap:" + "b" + index + 1);
                                        cellBitmap2 = getBitmapCropped(bitmap, index, mCurrentMatte);
                                    } else {
                                        cellBitmap2 = bitmap;
                                    }
                                    break;

                            }
                        } else if (mCurrentMatte.startsWith("squares") ||
                                mCurrentMatte.startsWith("triptych")) {
                            switch (index) {
                                case 0:
                                    if ((isImageSave || mPrevFragmentTab == CROP_STATE) && mFrameTVCollageImageCropFragment.isImageCropped(index)) {
                                        Log.d(TAG, "getting cropped bitmap:" + "b" + index + 1);
                                        cellBitmap1 = getBitmapCropped(bitmap, index, mCurrentMatte);
                                    } else {
                                        cellBitmap1 = bitmap;
                                    }
                                    break;
                                case 1:
                                    if ((isImageSave || mPrevFragmentTab == CROP_STATE) && mFrameTVCollageImageCropFragment.isImageCropped(index)) {
                                        Log.d(TAG, "getting cropped bitmap:" + "b" + index + 1);
                                        cellBitmap2 = getBitmapCropped(bitmap, index, mCurrentMatte);
                                    } else {
                                        cellBitmap2 = bitmap;
                                    }
                                    break;

                                case 2:
                                    if ((isImageSave || mPrevFragmentTab == CROP_STATE) && mFrameTVCollageImageCropFragment.isImageCropped(index)) {
                                        Log.d(TAG, "getting cropped bitmap:" + "b" + index + 1);
                                        cellBitmap3 = getBitmapCropped(bitmap, index, mCurrentMatte);
                                    } else {
                                        cellBitmap3 = bitmap;
                                    }
                                    break;
                            }
                        }
                        // The finished target is dropped from targets; completion is decided by
                        // mSizeOfTarget, not by targets.size().
                        targets.remove(this);
                        Log.i(TAG, "targets left to load - " + targets.size() + " , mSizeOfTarget - " + mSizeOfTarget);

                        // Example: a squares save issues three requests. The counter goes 3, 2, 1,
                        // 0 as they land, and the third arrival calls getSquaresBitmap with all
                        // three cells.
                        if (mSizeOfTarget == 0) {
                            Log.d(TAG, "Done Loading. mCurrentMatte - " + mCurrentMatte);
                            if (mCurrentMatte.startsWith("mix")) {
                                getMixBitmap(cellBitmap1, cellBitmap2, isImageSave);
                            } else if (mCurrentMatte.startsWith("squares")) {
                                getSquaresBitmap(cellBitmap1, cellBitmap2, cellBitmap3, isImageSave);

                            } else if (mCurrentMatte.startsWith("triptych")) {
                                getTriptychBitmap(cellBitmap1, cellBitmap2, cellBitmap3, isImageSave);
                            }
                        }
                    }

                    // A failed cell hides the current activity's progress dialog and shows the
                    // error dialog. It does not decrement mSizeOfTarget, so the counter never
                    // reaches zero for this request and no merge runs.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        Log.i("loadBitmaps", "Image not loaded successfully");
                        if (((FrameTVCollageActivity)BaseActivity.getActivity()).isProgressDiaglogShown()) {
                            ((FrameTVCollageActivity)BaseActivity.getActivity()).hideProgressDiaglog();
                        }

                        targets.remove(this);

                        String errorMessage = getResources().getString(R.string.MAPP_SID_FRAMETV_THERE_WAS_A_SYSTEM_ERROR_AGAIN_LATER);
                        showAlertDialog(errorMessage);

                    }
                };
                targets.add(target);
                // This condition is the negation of the re-framing test. Cells that are not
                // re-framed are centre-cropped by Glide to exactly w x h. Re-framed cells are only
                // resized, which keeps the whole image for the crop matrix. skipMemoryCache(true)
                // bypasses Glide's memory cache, so each request decodes from the file.
                if ((!isImageSave && mPrevFragmentTab != CROP_STATE) || !mFrameTVCollageImageCropFragment.isImageCropped(i)) {
                    Log.d(TAG, "loading for matte or color preview");

                    Log.d(TAG, "image size requested for matte:" + w + "x" + h);
                    Glide.with(this).load(new File(b.getPath()))
                            .asBitmap()
                            .centerCrop()
                            .skipMemoryCache(true)
                            .override(w, h)
                            .into(target);

                } else {
                    Log.d(TAG, "loading for crop preview or save");

                    Log.d(TAG, "image size requested for cropping:" + w + "x" + h);
                    Glide.with(this).load(new File(b.getPath()))
                            .asBitmap()
                            .skipMemoryCache(true)
                            .override(w, h)

                            .into(target);
                }
            }

        } catch (Exception e) {
            // An exception during setup, such as an absent crop fragment, shows the generic error
            // dialog.
            e.printStackTrace();
            Log.e("loadBitmaps", "Local Image Loading Exception : " + e.getMessage());
            String errorMessage = getResources().getString(R.string.MAPP_SID_FRAMETV_THERE_WAS_A_SYSTEM_ERROR_AGAIN_LATER);
            showAlertDialog(errorMessage);

        }
    }

    /*
    This applies the crop view's scaling and translation to the bitmap, depending on the matte style
    and cell position, to prepare it for merging. Essentially, it gets the cropped bitmap.
     */
    private Bitmap getBitmapCropped(Bitmap bmp, int num, String matte) {
        Log.d(TAG, "getBitmapCropped");
        // Returns null when the crop fragment has no view for this cell. Otherwise the result is
        // destWidth x destHeight and bmp is recycled.
        FrameZoomImageView im = mFrameTVCollageImageCropFragment.getImageView(num);

        Bitmap bitmap;
        if (im != null) {
            Matrix m = im.getM();
            int width = im.getWidth();
            int height = im.getHeight();
            float scalex;
            float scaley;
            int destWidth;
            int destHeight;
            // The scale factors map the crop view's size onto the cell size. For a squares cell
            // shown in a 500-pixel-wide view, scalex = 782 / 500 = 1.564. Mix uses the portrait
            // cell for index 0 and the wide cell otherwise, and any matte that is neither mix nor
            // squares gets triptych sizes.
            if (matte.startsWith("mix")) {
                if (num == 0) {
                    scalex = ((float) MIX_IMG_1_W / width);
                    scaley = ((float) MIX_IMG_1_H / height);
                    destWidth = MIX_IMG_1_W;
                    destHeight = MIX_IMG_1_H;
                } else {
                    scalex = ((float) MIX_IMG_2_W / width);
                    scaley = ((float) MIX_IMG_2_H / height);
                    destWidth = MIX_IMG_2_W;
                    destHeight = MIX_IMG_2_H;
                }
            } else if (matte.startsWith("squares")) {
                scalex = ((float) SQUARES_SZ / width);
                scaley = ((float) SQUARES_SZ / height);
                destWidth = SQUARES_SZ;
                destHeight = SQUARES_SZ;
            } else {
                scalex = ((float) TRYITCH_W / width);
                scaley = ((float) TRYITCH_H / height);
                destWidth = TRYITCH_W;
                destHeight = TRYITCH_H;
            }
            Log.d(TAG, "scale x" + scalex);
            Log.d(TAG, "scale y" + scaley);
            // setFilterBitmap(true) enables bilinear filtering for the scaled draw onto the cell.
            Paint p = new Paint();
            p.setFilterBitmap(true);


            // Android keeps the 3x3 matrix row-major: entries 0 and 4 are the x and y scale, and
            // entries 2 and 5 are the x and y translation. Skew and perspective entries are not
            // carried over.
            float[] mval = new float[9];
            m.getValues(mval);
            for (float aMval : mval) {
                Log.d(TAG, "mval:" + aMval);
            }

            // Scale Matrix accordingly and use the scale value of original Matrix and scale it accordingly.
            Matrix m1 = new Matrix();
            // The view's transform is re-expressed in cell pixels by multiplying both scale and
            // offset by the view-to-cell factor. For example, a view scale of 0.8 and an offset of
            // -50 with scalex 1.564 give a cell scale of 1.2512 and an offset of -78.2.
            m1.postScale(mval[0] * scalex, mval[4] * scaley);
            m1.postTranslate(mval[2] * scalex, mval[5] * scaley);

            bitmap = Bitmap.createBitmap(destWidth, destHeight, Bitmap.Config.ARGB_4444);
            Canvas tmp = new Canvas(bitmap);
            tmp.drawBitmap(bmp, m1, p);
            bmp.recycle();

            Log.d(TAG, "dest x" + bitmap.getWidth());
            Log.d(TAG, "dest y" + bitmap.getHeight());
        } else
            bitmap = null;

        return bitmap;
    }

}
