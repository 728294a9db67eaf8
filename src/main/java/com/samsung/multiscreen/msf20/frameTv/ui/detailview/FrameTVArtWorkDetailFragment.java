/*
 * Shows one artwork page, reading the content item at its argument position from the adapter's
 * shared static list. drawImages sizes the matte and image views, using fixed portrait constants
 * in portrait and the display's pixel size in landscape, then starts the image load. It runs from
 * both onCreateView and onResume, so sizing is redone whenever the page comes back, for example
 * after a rotation. A tap opens the browse view or hands the click to the single-photo activity,
 * depending on the host.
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

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;

/**
 * FrameTV Artwork Detail Fragment, To show Full Picture
 */

public class FrameTVArtWorkDetailFragment extends Fragment {
    private ImageView imageView;
    private int mPosition;
    private int mViewType;
    private ImageView matteImage;

    /**
     * This method helps to set pos and view type
     *
     * @param position the position of the contents list
     * @param viewType image type
     * @return FrameTVArtWorkDetailFragment
     */
    public static FrameTVArtWorkDetailFragment getInstance(int position, int viewType) {
        FrameTVArtWorkDetailFragment frameTVArtWorkDetailFragment = new FrameTVArtWorkDetailFragment();

        // These keys must match the ones read in onCreateView; a mismatch silently yields the
        // default index.
        Bundle b = new Bundle();
        b.putInt("pos key", position);
        b.putInt("view type key", viewType);
        frameTVArtWorkDetailFragment.setArguments(b);

        return frameTVArtWorkDetailFragment;
    }

    /**
     * Set The layout for browse page
     */
    @Override
    public void onResume() {
        super.onResume();
        drawImages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.frametv_artwork_detail, container, false);

        Bundle b = getArguments();
        // Falls back to DEFAULT_INDEX_VALUE only when the key is absent, which cannot happen for
        // fragments built through getInstance.
        mPosition = b.getInt("pos key", FrameTVConstants.DEFAULT_INDEX_VALUE);
        mViewType = b.getInt("view type key", FrameTVConstants.DEFAULT_INDEX_VALUE);

        imageView = (ImageView) rootView.findViewById(R.id.photo_detail_bottom);
        matteImage = (ImageView) rootView.findViewById(R.id.photo_detail_matte);

        // Must follow the findViewById calls, since drawImages writes to both image views' layout
        // params.
        drawImages();

        imageView.setClickable(true);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dispatch depends on the host activity; under any other host the tap does
                // nothing.
                if (getActivity() instanceof FrameTVArtWorkDetailViewActivity) {
                    FrameTVArtWorkDetailViewActivity.launchArtworkBrowseView(mPosition);
                } else if (getActivity() instanceof FrameTVSinglePhotoViewActivity) {
                    ((FrameTVSinglePhotoViewActivity) (getActivity())).onClick(v);
                }
            }
        });
        return rootView;
    }

    private void drawImages() {
        // The position must lie inside the adapter's content list at draw time, because the list
        // is shared and can shrink through removeContentLists.
        FrameContentItem frameContentItem = FrameTVArtWorkDetailAdapter.getFrameContentItem(mPosition);

        String matteId = frameContentItem.getMatteID();
        matteImage.setScaleType(ImageView.ScaleType.FIT_XY);
        int width = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;
        int height = Utils.getRealDeviceWidthHeight().mHeight;

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // In landscape the full window size from the display metrics replaces the portrait size.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("TAG", "LandScape - Width : " + dm.widthPixels + ", Height : " + dm.heightPixels);
            width = dm.widthPixels;
            height = dm.heightPixels;
        }

        // A null matte id or one starting with "none" means the artwork is shown without a matte.
        if (matteId != null && !matteId.startsWith("none")) {
            matteImage.setImageDrawable(FrameTVMatteCreator.getMatte(matteId));
            matteImage.getLayoutParams().height = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;
            matteImage.getLayoutParams().width = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;

            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                matteImage.getLayoutParams().height = height;
                matteImage.getLayoutParams().width = width;
            }

            // The image starts at the matte's size so that the two views line up.
            imageView.getLayoutParams().height = matteImage.getLayoutParams().height;
            imageView.getLayoutParams().width = matteImage.getLayoutParams().width;

            // A shadowbox puts the image on top at 90% of the matte, e.g. a 1000x600 matte gives a
            // 900x540 image, cropped to fill; other mattes are drawn over a full-size image as a
            // frame.
            if (matteId.contains("shadowbox")) {
                imageView.getLayoutParams().height = (int) ((float) matteImage.getLayoutParams().height * 0.9f);
                imageView.getLayoutParams().width = (int) ((float) matteImage.getLayoutParams().width * 0.9f);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.bringToFront();
            } else {
                matteImage.bringToFront();
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } else {
            // The image takes the landscape size in landscape, and the matte stays hidden.
            imageView.getLayoutParams().width = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;
            imageView.getLayoutParams().height = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                imageView.getLayoutParams().height = height;
                imageView.getLayoutParams().width = width;
            }
            matteImage.setVisibility(View.GONE);
        }

        // Loading happens last so the loader sees the final layout size.
        FrameTVImageLoader.loadTVImages(frameContentItem, imageView);
    }
}
