/*
 * Draws one preview page: the chosen artwork combined with a single named matte. getInstance
 * stores the matte name and the item's tab, category and position. onCreateView resolves the same
 * item the selector fragment does and draws it through updateMatteColor. The pager adapter calls
 * updateMatteColor again whenever the pager's data is refreshed.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.model.Media;

public class FrameTVMatteItemFragment extends Fragment {
    private static final String TAG = "FrameTVMatteItemFragment";
    private static final String MATTE_NAME_KEY = "matte_name_key";
    private ImageView mSelectedImage;
    private ImageView mMatteImage;
    private int mSelectedPosition;
    private String mMatteName;
    private Media mSelectedMedia;
    private FrameContentItem mFrameContentItem;

    public FrameTVMatteItemFragment() {

    }

    /**
     * The Bundle keys here must match those read in onCreateView. The tab and category keys use
     * the same strings as the selector fragment.
     */
    public static FrameTVMatteItemFragment getInstance(String matteName, int tabPostion, String categoryName, int selectedItem) {
        FrameTVMatteItemFragment frameTVMatteItemFragment = new FrameTVMatteItemFragment();
        Bundle bundle = new Bundle();
        bundle.putString(MATTE_NAME_KEY, matteName);
        bundle.putInt("tab_position", tabPostion);
        bundle.putString("category name key", categoryName);
        bundle.putInt("pos key", selectedItem);
        frameTVMatteItemFragment.setArguments(bundle);
        Log.d(TAG, "getInstance - selected position : " + selectedItem);
        return frameTVMatteItemFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.frametv_matte_select, container, false);
        Bundle bundle = getArguments();

        int tabPosition = bundle.getInt("tab_position");
        mSelectedPosition = bundle.getInt("pos key");
        String categoryName = bundle.getString("category name key");
        mMatteName = bundle.getString(MATTE_NAME_KEY);

        // This uses the same rule as the selector fragment: tab 1, excluding the three gallery
        // categories, reads a local Media. Everything else reads a FrameContentItem, and only one
        // of the two fields is set.
        if ((tabPosition == 1) &&
                (!categoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME)) &&
                (!categoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) &&
                (!categoryName.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME))) {
            mSelectedMedia = FrameTVContentsDataManager.getmLocalPhotosMap(categoryName).get(mSelectedPosition);
        } else {
            mFrameContentItem = FrameTVContentsDataManager.getContentItemList(tabPosition, categoryName).get(mSelectedPosition);
        }

        Log.d(TAG, "selected position : " + mSelectedPosition);
        mSelectedImage = (ImageView) rootView.findViewById(R.id.photo_detail_bottom);
        mMatteImage = (ImageView) rootView.findViewById(R.id.frametv_matte);
        updateMatteColor();

        return rootView;
    }

    /**
     * This needs the views found in onCreateView, so calling it before the view exists
     * dereferences null fields. The matte is stretched to the fixed portrait size.
     */
    public void updateMatteColor() {
        mMatteImage.setImageDrawable(FrameTVMatteCreator.getMatte(mMatteName));
        mMatteImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mMatteImage.getLayoutParams().width = FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH;
        mMatteImage.getLayoutParams().height = FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT;

        // For a shadowbox matte, the artwork is loaded at 90% of the frame size and placed above
        // the matte so it sits inside the box. The int cast truncates, so a 1000-pixel width gives
        // 900. For other mattes, the artwork fills the frame and the matte is placed on top, so
        // its border covers the artwork's edges.
        if (mMatteName.contains("shadowbox")) {
            FrameTVImageLoader.updateSelectedImage(mMatteName, mSelectedImage, mFrameContentItem, mSelectedMedia, (int) (FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH * 0.90f), (int) (FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT * 0.90f), false);
            mSelectedImage.bringToFront();
        } else {

            FrameTVImageLoader.updateSelectedImage(mMatteName, mSelectedImage, mFrameContentItem, mSelectedMedia, FrameTVConstants.PORTAIT_VIEW_IMAGE_WIDTH, FrameTVConstants.PORTAIT_VIEW_IMAGE_HEIGHT, false);
            mMatteImage.bringToFront();
            mSelectedImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        // Both views are invalidated so the new drawable, size and stacking order take effect
        // together.
        mMatteImage.invalidate();
        mSelectedImage.invalidate();
    }
}
