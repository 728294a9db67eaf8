/*
 * Shows one photo page, reading either local media (view type 1) or a content item from the
 * adapter's shared static lists at the page's argument position. drawImages chooses the layout:
 * with no matte the image is centred and fills its parent; with a matte, the matte is sized to
 * portrait constants or to the landscape window size. For a regular matte the image takes the
 * matte's size under it; for a shadowbox the image sits on top, and updateSelectedImage sizes it.
 * drawImages runs both at view creation and on every resume, so the layout is rebuilt each time.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.smartview.multimedia.model.Media;

public class FrameTVSinglePhotoDetailFragment extends Fragment {
    /**
     * Tag for this class's log lines.
     */
    private final String TAG = FrameTVSinglePhotoDetailFragment.class.getSimpleName();
    private ImageView imageView;
    private int mPosition;
    private int mViewType;
    private ImageView matteImage;

    /**
     * This method helps to set pos and view type
     *
     * @param position the position of the contents list
     * @param viewType image type
     * @return FrameTVSinglePhotoDetailFragment
     */
    public static FrameTVSinglePhotoDetailFragment getInstance(int position, int viewType) {
        FrameTVSinglePhotoDetailFragment frameTVSinglePhotoDetailFragment = new FrameTVSinglePhotoDetailFragment();

        // Keys must match the ones read back in onCreateView.
        Bundle b = new Bundle();
        b.putInt("pos key", position);
        b.putInt("view type key", viewType);
        frameTVSinglePhotoDetailFragment.setArguments(b);

        return frameTVSinglePhotoDetailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.frametv_photo_detail, container, false);

        Bundle b = getArguments();
        mPosition = b.getInt("pos key", FrameTVConstants.DEFAULT_INDEX_VALUE);
        mViewType = b.getInt("view type key", FrameTVConstants.DEFAULT_INDEX_VALUE);

        imageView = (ImageView) rootView.findViewById(R.id.photo_detail_bottom);
        matteImage = (ImageView) rootView.findViewById(R.id.photo_detail_matte);

        // The cast requires the host to be FrameTVSinglePhotoViewActivity; any other host makes a
        // tap throw ClassCastException.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((FrameTVSinglePhotoViewActivity) getActivity()).onClick(v);
            }
        });
        // Runs only after both image views are found, since drawImages changes their layout
        // params.
        drawImages();
        return rootView;
    }

    /**
     * Set The layout for browse page
     */
    @Override
    public void onResume() {
        super.onResume();
        drawImages();
    }

    private void drawImages() {

        // Fresh match-parent params, used only in the paths without a matte, so sizes from an
        // earlier matte draw are discarded there.
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // Type 1 means local media, matching the adapter, which counts the media list for type 1.
        if (mViewType == 1) {
            Media m = FrameTVArtWorkDetailAdapter.getSelectedMedia(mPosition);
            if (null == m) {
                Log.e(TAG, "drawImages: media is null");
            } else {
                matteImage.setVisibility(View.GONE);
                imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                imageView.setLayoutParams(imageLayoutParams);
                Utils.getCameraPhotoOrientation(m.getPath());
                FrameTVImageLoader.loadLocalCenterImage(m, imageView);
            }
        } else {
            // Returns null when the content list was never set; in that case nothing is drawn.
            FrameContentItem frameContentItem = FrameTVArtWorkDetailAdapter.getFrameContentItem(mPosition);
            if (frameContentItem != null) {
                String matteId = frameContentItem.getMatteID();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) matteImage.getLayoutParams();

                // A null matte id, or one starting with "none", goes to the no-matte branch at the
                // bottom.
                if (matteId != null && !matteId.startsWith("none")) {
                    matteImage.setImageDrawable(FrameTVMatteCreator.getMatte(matteId));
                    matteImage.getLayoutParams().height = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;
                    matteImage.getLayoutParams().width = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;
                    ((RelativeLayout.LayoutParams) matteImage.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
                    matteImage.setScaleType(ImageView.ScaleType.FIT_XY);

                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // In landscape the matte fills the whole window instead of the portrait
                    // constants.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Log.d("TAG", "LandScape - Width : " + dm.widthPixels + ", Height : " + dm.heightPixels);
                        matteImage.getLayoutParams().width = dm.widthPixels;
                        matteImage.getLayoutParams().height = dm.heightPixels;
                    }

                    // A shadowbox gives the image 90% of the matte box (the portrait constants, or
                    // the landscape window), and updateSelectedImage then trims that box to the
                    // item's aspect ratio.
                    if (matteId.contains("shadowbox")) {
                        imageView.getLayoutParams().height = (int) ((float) FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT * 0.9f);
                        imageView.getLayoutParams().width = (int) ((float) FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH * 0.9f);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            imageView.getLayoutParams().height = (int) ((float) matteImage.getLayoutParams().height * 0.9f);
                            imageView.getLayoutParams().width = (int) ((float) matteImage.getLayoutParams().width * 0.9f);
                        }
                        // Passing null media routes updateSelectedImage into its content-item
                        // branch, which also starts the load.
                        updateSelectedImage(matteId, imageView, frameContentItem, null,
                                imageView.getLayoutParams().width,
                                imageView.getLayoutParams().height);
                        // For a shadowbox the photo sits above the matte; in the other branch the
                        // matte is raised over a same-size image so it frames it.
                        imageView.bringToFront();
                    } else {

                        imageView.getLayoutParams().height = matteImage.getLayoutParams().height;
                        imageView.getLayoutParams().width = matteImage.getLayoutParams().width;
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        matteImage.bringToFront();
                        FrameTVImageLoader.loadTVImages(frameContentItem, imageView);
                    }
                } else {
                    // Without a matte, the matte view is hidden and the image is centred at full
                    // parent size.
                    matteImage.setVisibility(View.GONE);
                    imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imageView.setLayoutParams(imageLayoutParams);
                    FrameTVImageLoader.loadTVImages(frameContentItem, imageView);
                }
            }
        }
    }

    /**
     * Takes the redline box, reduces its height by one margin value, and for ids starting with
     * "shadowbox" puts that margin above and below. It then shrinks one side to the source's
     * aspect ratio. E.g. box 900x540 with margin 10 gives 900x530; a 3000x4000 item is tall, so
     * the width becomes 530*0.75 = 397, which is below 900 and replaces it. A 4000x3000 item gives
     * a height of 900*0.75 = 675, which is not below 530, so the height stays 530.
     */
    protected void updateSelectedImage(String mSelectedMatteName, ImageView image, FrameContentItem fItem, Media m, int redlineWidth, int redlineHeigth) {
        RelativeLayout.LayoutParams matteImgParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
        matteImgParams.width = redlineWidth;
        // The margin comes from a dimension resource converted to pixels for this screen's height.
        int topNBottomMargin = Utils.convertHeightPixelValue(R.dimen.dimen_7dp_h);
        matteImgParams.height = redlineHeigth - topNBottomMargin;

        Log.d(TAG, "selected matte : " + mSelectedMatteName);
        if (mSelectedMatteName.startsWith("shadowbox")) {
            matteImgParams.setMargins(FrameTVConstants.INT_ZERO, topNBottomMargin, FrameTVConstants.INT_ZERO, topNBottomMargin);
        } else {
            matteImgParams.setMargins(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
        }

        if (fItem != null) {
            Log.d(TAG, "File Width : " + fItem.getWidth() + " File Height : " + fItem.getHeight());
            // Square and tall items fit by height and trim the width; wide items fit by width and
            // trim the height. Each side is only ever reduced, never enlarged.
            if (fItem.getHeight() >= fItem.getWidth()) {
                float ratio = ((float) fItem.getWidth() / (float) fItem.getHeight());
                int width = (int) ((float) matteImgParams.height * ratio);
                if (matteImgParams.width > width) {
                    matteImgParams.width = width;
                }
            } else {
                float ratio = ((float) fItem.getHeight() / (float) fItem.getWidth());
                int height = (int) ((float) matteImgParams.width * ratio);
                if (matteImgParams.height > height) {
                    matteImgParams.height = height;
                }
            }
            image.setLayoutParams(matteImgParams);
            FrameTVImageLoader.loadTVImages(fItem, image);
        } else if (null != m) {
            // Media sizes come from the file with rotation applied. A tall photo in a shadowbox
            // gets its width from the height; any other photo gets its height from the width,
            // capped at the portrait height, and a shadowbox cuts that cap by a further 10%.
            Utils.ImageDimension tDimension = Utils.getTargetImageDimenWithRotation(m.getPath());
            if (mSelectedMatteName.startsWith("shadowbox") && tDimension.mHeight > tDimension.mWidth) {
                float ratio = ((float) tDimension.mWidth / (float) tDimension.mHeight);
                matteImgParams.width = (int) ((float) matteImgParams.height * ratio);
            } else {
                float hWratio = (float) tDimension.mHeight / (float) tDimension.mWidth;
                matteImgParams.height = (int) ((float) matteImgParams.width * hWratio);
                if (matteImgParams.height > FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT) {
                    matteImgParams.height = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;
                    if (mSelectedMatteName.startsWith("shadowbox")) {
                        matteImgParams.height = (int) (matteImgParams.height * 0.9f);
                    }
                }
            }
            Log.d(TAG, "updateSelectedImage : media w : " + matteImgParams.width + ", h : " + matteImgParams.height);
            image.setLayoutParams(matteImgParams);
            // Picasso loads the photo at exactly the computed size.
            FrameTVImageLoader.setImageWithPicasso(image.getContext(), image, matteImgParams.width, matteImgParams.height, m);
            Log.d(TAG, "showing Media");
        } else {
            // With neither an item nor media, the params are resized but no image is loaded.
            Log.d(TAG, "Woops both are null");
        }
    }
}
