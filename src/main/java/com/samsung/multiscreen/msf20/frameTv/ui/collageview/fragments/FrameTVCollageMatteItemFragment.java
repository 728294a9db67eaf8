/*
 * Builds a small preview of a collage on a matte: two or three selected photos laid over a
 * generated matte drawable. onCreateView reads the matte name and media list from the arguments
 * and loads each photo with Glide. It then draws the matte and sizes the photo slots: tall slots
 * for triptych names, square slots for others, and the third slot hidden for two photos.
 * updateMatteColorAndMatteType re-reads the matte name from the matte-select fragment when it is
 * visible, otherwise from the color-select fragment, and redraws. Matte names take the form
 * "type_color" or a bare type, and a bare type is drawn in "polar".
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.SendBitmap;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.smartview.multimedia.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FrameTVCollageMatteItemFragment extends Fragment {

    private static final String TAG = FrameTVCollageMatteItemFragment.class.getSimpleName();
    private FrameTVCollageActivity mActivity;
    private ImageView mSelectedImageFirst;
    private ImageView mSelectedImageSecond;
    private RelativeLayout mFinalMatte;
    private ImageView mSelectedImageThird;
    /**
     * Only the first three entries get a slot; a list of exactly two hides the third view.
     */
    private ArrayList<Media> mSelectedImages;
    private FrameTVCollageMatteSelectFragment mFrameTVCollageMatteSelectFragment;
    private FrameTVCollageColorSelectFragment mFrameTVCollageColorSelectFragment;
    private SendBitmap mSendBitmap;

    private ImageView mMatteImage;
    private String mMatteName;
    private static final String SELECTED_IMAGE_KEY = "selected_image_key";

    private static final String MATTE_NAME_KEY = "matte_name_key";
    private Bitmap mFinalMatteBitmap;
    private List<SimpleTarget> targets = new ArrayList<>();

    /**
     * Stores the matte name and selected media in the arguments, which onCreateView reads back.
     */
    public static FrameTVCollageMatteItemFragment getInstance(String name, ArrayList<Media> selectedImages) {
        FrameTVCollageMatteItemFragment frameTVCollageMatteItemFragment = new FrameTVCollageMatteItemFragment();
        Bundle b = new Bundle();
        b.putString(MATTE_NAME_KEY, name);
        b.putParcelableArrayList(SELECTED_IMAGE_KEY, selectedImages);
        frameTVCollageMatteItemFragment.setArguments(b);
        return frameTVCollageMatteItemFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "getActivity " + getActivity().getClass().getSimpleName());
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Both casts in this method require the host to be FrameTVCollageActivity.
        mActivity = (FrameTVCollageActivity) getActivity();
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.frametv_collage_matte_item, container, false);
        // The sibling select fragments are read from the activity here and consulted later by
        // updateMatteColorAndMatteType.
        mFrameTVCollageMatteSelectFragment = ((FrameTVCollageActivity) getActivity()).getFrameTVCollageMatteSelectFragmentInstance();
        mFrameTVCollageColorSelectFragment = ((FrameTVCollageActivity) getActivity()).getmFrameTVCollageColorSelectFragmentInstance();

        Bundle bundle = getArguments();
        mSelectedImages = bundle.getParcelableArrayList(SELECTED_IMAGE_KEY);
        mMatteName = bundle.getString(MATTE_NAME_KEY);

        Log.d(TAG, "mMatteName: " + mMatteName);
        try {
            // The host activity doubles as the SendBitmap receiver.
            mSendBitmap = mActivity;
            Log.d(TAG, "mSendBitmap: " + mSendBitmap);
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.d(TAG, "Cant send bitmap for preview " + e.getMessage());
        }
        Log.d(TAG, "Matte type selected: " + mMatteName);


        mFinalMatte = (RelativeLayout) rootView.findViewById(R.id.collage_matte);
        mSelectedImageFirst = (ImageView) rootView.findViewById(R.id.photo_detail_collage1);
        mSelectedImageSecond = (ImageView) rootView.findViewById(R.id.photo_detail_collage2);
        mSelectedImageThird = (ImageView) rootView.findViewById(R.id.photo_detail_collage3);

        // Photo loading uses its own computed sizes, not the slot sizes set below.
        loadPhotos();

        mMatteImage = (ImageView) rootView.findViewById(R.id.frametv_matte);
        mMatteImage.setVisibility(View.VISIBLE);
        // First draw uses the matte name from the arguments.
        updateMatteImage();


        Log.d(TAG, "size: " + mSelectedImages.size());
        // Only a count of exactly two hides the third view; any other count takes the three-slot
        // layout.
        if (mSelectedImages.size() == 2) {
            mSelectedImageThird.setVisibility(View.GONE);
        } else {
            // Triptych slots are 80 by 122 dp at 41 dp from the top: 38 + 80 + 22 + 80 + 22 + 80
            // gives 322 dp across.
            if (mMatteName.startsWith("triptych")) {
                Log.d(TAG, "selected tryptych");
                RelativeLayout.LayoutParams img1 = (RelativeLayout.LayoutParams) mSelectedImageFirst.getLayoutParams();
                img1.width = Utils.getDpToPxNew(80);
                img1.height = Utils.getDpToPxNew(122);
                img1.setMargins(Utils.getDpToPxNew(38), Utils.getDpToPxNew(41), Utils.getDpToPxNew(22), 0);
                mSelectedImageFirst.setLayoutParams(img1);

                RelativeLayout.LayoutParams img2 = (RelativeLayout.LayoutParams) mSelectedImageSecond.getLayoutParams();
                img2.width = Utils.getDpToPxNew(80);
                img2.height = Utils.getDpToPxNew(122);
                img2.setMargins(0, Utils.getDpToPxNew(41), Utils.getDpToPxNew(22), 0);
                mSelectedImageSecond.setLayoutParams(img2);

                RelativeLayout.LayoutParams img3 = (RelativeLayout.LayoutParams) mSelectedImageThird.getLayoutParams();
                img3.width = Utils.getDpToPxNew(80);
                img3.height = Utils.getDpToPxNew(122);
                img3.setMargins(0, Utils.getDpToPxNew(41), 0, 0);
                mSelectedImageThird.setLayoutParams(img3);
            } else {
                // Non-triptych slots are 75 dp squares at 65 dp from the top: 40 + 75 + 29 + 75 +
                // 28 + 75 also gives 322 dp across.
                RelativeLayout.LayoutParams img1 = (RelativeLayout.LayoutParams) mSelectedImageFirst.getLayoutParams();
                img1.width = Utils.getDpToPxNew(75);
                img1.height = Utils.getDpToPxNew(75);
                img1.setMargins(Utils.getDpToPxNew(40), Utils.getDpToPxNew(65), Utils.getDpToPxNew(29), 0);
                mSelectedImageFirst.setLayoutParams(img1);

                RelativeLayout.LayoutParams img2 = (RelativeLayout.LayoutParams) mSelectedImageSecond.getLayoutParams();
                img2.width = Utils.getDpToPxNew(75);
                img2.height = Utils.getDpToPxNew(75);
                img2.setMargins(0, Utils.getDpToPxNew(65), Utils.getDpToPxNew(28), 0);
                mSelectedImageSecond.setLayoutParams(img2);

                RelativeLayout.LayoutParams img3 = (RelativeLayout.LayoutParams) mSelectedImageThird.getLayoutParams();
                img3.width = Utils.getDpToPxNew(75);
                img3.height = Utils.getDpToPxNew(75);
                img3.setMargins(0, Utils.getDpToPxNew(65), 0, 0);
                mSelectedImageThird.setLayoutParams(img3);
            }

            mSelectedImageThird.setVisibility(View.VISIBLE);
        }
        // Raising the photo views keeps them above the matte image in the layout's drawing order.
        mSelectedImageFirst.bringToFront();
        mSelectedImageSecond.bringToFront();
        mSelectedImageThird.bringToFront();

        return rootView;
    }

    /**
     * Recomputes mMatteName and redraws the matte, then raises the photos again so the matte does
     * not cover them.
     */
    public void updateMatteColorAndMatteType() {
        Log.d(TAG, "updateMatteColorAndMatteType");
        mMatteImage.setVisibility(View.VISIBLE);
        // Visibility of the matte-select fragment decides the source; otherwise the static color
        // getter supplies the name, which updateMatteImage parses by the same underscore rule.
        if (mFrameTVCollageMatteSelectFragment.isVisible()) {
            mMatteName = mFrameTVCollageMatteSelectFragment.getMatte();
        } else {
            String color = FrameTVCollageColorSelectFragment.getSelectedMatteColor();
            mMatteName = color;

        }
        Log.d(TAG, "updateMatteColorAndMatteType : mMattename" + mMatteName);
        updateMatteImage();

        // Requests a redraw with the new drawable.
        mMatteImage.invalidate();

        mSelectedImageFirst.bringToFront();
        mSelectedImageSecond.bringToFront();
        mSelectedImageThird.bringToFront();
    }

    private void updateMatteImage() {
        // Splits on underscores: "a_b" draws matte type "a" in color "b", and only the first two
        // parts are used. The color part must be a key of mMatteColorMap.
        if (mMatteName.contains("_")) {
            String color = mMatteName.split("\\_")[1];
            String matte = mMatteName.split("\\_")[0];
            Log.d(TAG, "updateMatteColorAndMatteType : color" + color);
            Log.d(TAG, "updateMatteColorAndMatteType : matte" + matte);
            mMatteImage.setImageDrawable(FrameTVMatteCreator.generateMatte(matte, FrameTVConstants.mMatteColorMap.get(color).intValue()));
        } else {
            // A name without an underscore is treated as a matte type drawn in the "polar" color.
            mMatteImage.setImageDrawable(FrameTVMatteCreator.generateMatte(mMatteName,FrameTVConstants.mMatteColorMap.get("polar").intValue()));
        }

    }

    private void loadPhotos() {
        Log.d(TAG, "loadPhotos"+mSelectedImages.size());

        try {
            // The index picks the slot; entries beyond index 2 match no case and are not loaded.
            for (int i = 0; i < mSelectedImages.size(); i++) {
                // The inner try lets one failing photo be logged without stopping the rest.
                try {
                int index = i;
                String mPath = mSelectedImages.get(i).getPath();
                Log.d(TAG, "loading "+mPath);
                // The decode size comes from the file at the path, bounded by 400 by 400, and is
                // passed to Glide as the override size.
                Utils.ImageDimension calculatedDimens = Utils.getTargetImageDimen(mPath, 400, 400);
                int calculatedTargetWidth = calculatedDimens.mWidth;
                int calculatedTargetHeight = calculatedDimens.mHeight;

                switch (index){
                    case 0:
                        setImageWithGlide(getContext(), mSelectedImages.get(i), mSelectedImageFirst, calculatedTargetWidth, calculatedTargetHeight);
                        break;

                    case 1:
                        setImageWithGlide(getContext(), mSelectedImages.get(i), mSelectedImageSecond, calculatedTargetWidth, calculatedTargetHeight);
                        break;

                    case 2:
                        setImageWithGlide(getContext(), mSelectedImages.get(i), mSelectedImageThird, calculatedTargetWidth, calculatedTargetHeight);
                        break;
                }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG,"Local Image Loading Exception : "+ e.getMessage());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG,"Local Image Loading Exception : "+ e.getMessage());
        }


    }

    private void setImageWithGlide(Context context, Media localMedia, final ImageView imageview, int width, int height) {
        // Loads straight from the file at the computed size, bypasses Glide's memory cache and
        // fits the image inside the view.
        Glide.with(context)
                .load(new File(localMedia.getPath()))
                .override(width, height)
                .skipMemoryCache(true)
                .fitCenter()
                .into(new ViewTarget<ImageView, GlideDrawable>(imageview) {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation glideAnimation) {
                        // Sets the current drawable of the loaded resource directly on the view.
                        imageview.setImageDrawable(resource.getCurrent());
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        imageview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                });

    }
}
