/*
 * Shows a matte color picker for one selected artwork: a ViewPager of per-color previews above a
 * horizontal RecyclerView strip of color swatches, and keeps the two in step. onCreateView reads
 * the launch arguments, resolves the selected item as either a local Media or a FrameContentItem,
 * builds the color list from the matte name's prefix, and positions both views on the requested
 * color. Swipes update the selection through the page listener, and swatch taps go through
 * onClick. onClick also passes the current matte id to the host activity to close, save, crop or
 * preview. The host must be a FrameTVMatteActivity, because onClick casts getActivity() to it.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewAdapter;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.List;

public class FrameTVMatteColorSelectorFragment extends Fragment implements View.OnClickListener {
    private static final String SELECTED_MATTE_KEY = "selected matte key";
    private static String TAG = FrameTVMatteColorSelectorFragment.class.getSimpleName();
    private int mSelectedMattePosition = FrameTVConstants.INT_ZERO;
    private int mPreviousMattePosition = FrameTVConstants.INT_ZERO;
    private List<String> mAvailableColors;
    private ViewPager mImageListsViewPager = null;
    private int mSelectedPosition;
    private int mSelectedColor;
    private int mPreviousSelectedColor;
    private RecyclerView mRecyclerView;
    private int mTabPosition;
    private String mCategoryName;
    private String mSelectedMatteName;
    private Media mSelectedMedia;
    private FrameContentItem mFrameContentItem;
    private LinearLayoutManager mLinearLayoutManager;
    private List<ImageView> mEllipseList;
    private FrameTVSinglePhotoViewAdapter mFrameTVSinglePhotoViewAdapter;
    private FrameTVMattePagerAdapter mFrameTVMattePagerAdapter;

    public FrameTVMatteColorSelectorFragment() {

    }

    /**
     * Packs the launch values into the argument Bundle under the same string keys that
     * onCreateView reads back, so the keys must match exactly in both places. matteColor must be a
     * full entry of the color list built in onCreateView (prefix, underscore, color) for it to be
     * preselected.
     */
    public static FrameTVMatteColorSelectorFragment getInstance(int tabPostion, int selectedImagePosition, String categoryName, String selectedMatteName, String matteColor) {
        FrameTVMatteColorSelectorFragment frameTVMatteColorSelectorFragment = new FrameTVMatteColorSelectorFragment();
        Log.d(TAG, "getInstance: tabPostion - "+tabPostion+", selectedImagePosition - "+selectedImagePosition+", categoryName - "+categoryName+", selectedMatteName - "+selectedMatteName);
        Bundle bundle = new Bundle();
        bundle.putInt("tab_position", tabPostion);
        bundle.putInt("pos key", selectedImagePosition);
        bundle.putString("category name key", categoryName);
        bundle.putString(SELECTED_MATTE_KEY, selectedMatteName);
        bundle.putString("color_type", matteColor);
        frameTVMatteColorSelectorFragment.setArguments(bundle);
        return frameTVMatteColorSelectorFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.frametv_matte_fragment, container, false);
        Bundle arg = getArguments();
        mTabPosition = arg.getInt("tab_position");
        mSelectedPosition = arg.getInt("pos key");
        mCategoryName = arg.getString("category name key");
        mSelectedMatteName = arg.getString(SELECTED_MATTE_KEY);
        String matteColor = arg.getString("color_type");
        ImageView nextArrow = (ImageView) rootView.findViewById(R.id.frametv_next_arrow);
        // On tab 1, categories other than the three gallery categories come from the local photos
        // map and give a Media. Every other case gives a FrameContentItem, so exactly one of
        // mSelectedMedia and mFrameContentItem is set. mSelectedPosition must be a valid index
        // into whichever list is read.
        if ((mTabPosition == 1) &&
                (!mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME)) &&
                (!mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) &&
                (!mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME))) {
            mSelectedMedia = FrameTVContentsDataManager.getmLocalPhotosMap(mCategoryName).get(mSelectedPosition);
        } else {
            mFrameContentItem = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName).get(mSelectedPosition);
        }
        ImageView closeView = (ImageView) rootView.findViewById(R.id.frametv_artwork_exit);
        closeView.setOnClickListener(this);

        TextView saveView = (TextView) rootView.findViewById(R.id.frametv_send_matte_change);
        Button previewButton = (Button) rootView.findViewById(R.id.frametv_matte_preview);
        previewButton.setOnClickListener(this);

        int type = FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName);

        // View type 1 leads to a crop step, so it shows the next arrow instead of the save button.
        // Any other type saves directly.
        if (type == 1) {
            nextArrow.setVisibility(View.VISIBLE);
            nextArrow.setOnClickListener(this);
            saveView.setVisibility(View.GONE);
        } else {
            saveView.setVisibility(View.VISIBLE);
            saveView.setOnClickListener(this);
            nextArrow.setVisibility(View.GONE);
        }

        // Each available color is the part of the matte name at FIRST_INDEX_VALUE, joined by an
        // underscore with one entry of mMatteColors, so the list has one entry per color. For
        // "none" the list stays empty.
        String[] mNames = mSelectedMatteName.split("_");
        mAvailableColors = new ArrayList<>();
        if (!mSelectedMatteName.equals("none")) {
            for (int i = FrameTVConstants.INT_ZERO; i < FrameTVConstants.mMatteColors.length; i++) {
                mAvailableColors.add(mNames[FrameTVConstants.FIRST_INDEX_VALUE] + "_" + FrameTVConstants.mMatteColors[i]);
            }
        }

        int index = mAvailableColors.indexOf(matteColor);
        // A color not found in the list, which includes every color when the list is empty, falls
        // back to index FIRST_INDEX_VALUE. This keeps later get() and setCurrentItem() calls
        // within range.
        if (index == FrameTVConstants.DEFAULT_INDEX_VALUE) {
            //If for some reason the matteColor  is not in the list, select the first value to avoid
            // FC
            index = FrameTVConstants.FIRST_INDEX_VALUE;
        }
        mSelectedColor = index;
        mImageListsViewPager = (ViewPager) rootView.findViewById(R.id.frametv_center_image);
        // The pager adapter receives the same mAvailableColors list as the swatch strip, so page
        // positions and swatch positions are the same indices. With an empty list the adapter
        // still shows one "none" page.
        mFrameTVMattePagerAdapter =
                new FrameTVMattePagerAdapter(getChildFragmentManager(), mAvailableColors,
                        mTabPosition, mCategoryName, mSelectedPosition);
        mImageListsViewPager.setAdapter(mFrameTVMattePagerAdapter);

        // The jump runs before the listener below is added, so this first positioning does not
        // trigger onPageSelected. The strip is synced separately further down.
        mImageListsViewPager.setCurrentItem(mSelectedColor, false);
        //Keep the selected color in sync when the user swipes
        mImageListsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A swipe moves the selection: both position fields and the matte name follow the
                // new page, and the swatch strip re-centers on it. notifyDataSetChanged makes the
                // adapter's getItemPosition redraw each live page.
                mSelectedMattePosition = position;
                mSelectedColor = mSelectedMattePosition;
                mSelectedMatteName = mAvailableColors.get(mSelectedMattePosition);
                updateMattePosition();
                selectedColorPosition();
                mImageListsViewPager.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

        });

        List<String> matteNames = new ArrayList<String>();
        matteNames.add(mSelectedMatteName);

        mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.frametv_matte_color_recycler);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // This fragment is passed as the click listener and shares the same color list. onClick
        // expects swatch views whose tag holds their index as a decimal string.
        mFrameTVSinglePhotoViewAdapter = new FrameTVSinglePhotoViewAdapter(4, this, null, null, mAvailableColors);
        mRecyclerView.setAdapter(mFrameTVSinglePhotoViewAdapter);

        View numberView = rootView.findViewById(R.id.tab_label);
        numberView.setVisibility(View.GONE);
        // In the type 1 flow a three-step indicator appears, with step two at full opacity and
        // step one dimmed to mark the current step.
        if (FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName) == 1) {
            numberView.setVisibility(View.VISIBLE);
            TextView600 num_1 = (TextView600) rootView.findViewById(R.id.frametv_matte_step_one);
            num_1.setAlpha(0.3f);
            TextView600 num_2 = (TextView600) rootView.findViewById(R.id.frametv_matte_step_two);
            num_2.setAlpha(1.0f);
            TextView600 num_3 = (TextView600) rootView.findViewById(R.id.frametv_matte_step_three);
            num_3.setVisibility(View.VISIBLE);
        }

        // This must run after both the swatch adapter and the layout manager are created, because
        // selectedColorPosition uses both to highlight and center mSelectedColor.
        selectedColorPosition();
        updateMattePosition();

        TextView400 colorText = (TextView400) rootView.findViewById(R.id.frametv_matte_fixed_string);
        colorText.setText(R.string.COM_IDS_COLOR);
        if (mSelectedMatteName.equals("none")) {
            colorText.setVisibility(View.INVISIBLE);
        } else {
            colorText.setVisibility(View.VISIBLE);
        }

        mRecyclerView.setVisibility(View.VISIBLE);

        // The swatch strip is hidden only when there is no matte and the item is not a local
        // Media.
        if (mSelectedMatteName.equals("none") && (mSelectedMedia == null)) {
            mRecyclerView.setVisibility(View.GONE);
        }
        return rootView;
    }

    private void updateMattePosition() {
        mPreviousMattePosition = mSelectedMattePosition;
    }

    /**
     * The adapter's getItemPosition calls updateMatteColor on every live page, so existing
     * previews are redrawn in place rather than recreated.
     */
    public void refreshViewPager() {
        mFrameTVMattePagerAdapter.notifyDataSetChanged();
    }

    /**
     * Highlights swatch mSelectedColor and scrolls the strip so that swatch is centered. The
     * offset is half of the screen width minus the swatch width. For a 1080-pixel screen and a
     * width constant of 200, (1080 - 200) / 2 = 440, so the swatch's left edge lands 440 px in and
     * its center at 540. Centering assumes each swatch is SELECTED_MATTE_COLOR_WIDTH wide.
     */
    private void selectedColorPosition() {
        Log.i(TAG, "selectedColorPosition : " + mSelectedColor);
        mFrameTVSinglePhotoViewAdapter.setItemPosition(mSelectedColor);
        int width = SmartViewApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        int posOffset = (width - FrameTVMatteActivity.SELECTED_MATTE_COLOR_WIDTH) / 2;
        mLinearLayoutManager.scrollToPositionWithOffset(mSelectedColor, posOffset);
        mPreviousSelectedColor = mSelectedColor;
        mFrameTVSinglePhotoViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // matteId is read from mSelectedColor before the switch runs. It stays "none" when no
        // matte is chosen, which also avoids indexing into the empty color list.
        String matteId = "none";
        if (!mSelectedMatteName.equals("none")) {
            matteId = mAvailableColors.get(mSelectedColor);
        }
        Log.d(TAG, "onClick: v.getId() - "+v.getId()+", matteId - "+matteId);
        switch (v.getId()) {
            case R.id.frametv_single_view_selected:
                // The swatch tag is parsed back to an index. setCurrentItem smooth-scrolls the
                // pager, and if the page changes, the page listener also runs and updates the
                // matte name. A tag that is not an integer string throws NumberFormatException.
                mSelectedColor = Integer.valueOf((String) v.getTag()).intValue();
                mImageListsViewPager.setCurrentItem(mSelectedColor);
                selectedColorPosition();
                break;
            case R.id.frametv_artwork_exit:
                // Each remaining case forwards to the host activity. Save, crop and preview all
                // receive the matteId computed above.
                FrameTVMatteActivity phoneFrameTVMatteActivity = (FrameTVMatteActivity) getActivity();
                phoneFrameTVMatteActivity.hideMatteColorSelector();
                break;
            case R.id.frametv_send_matte_change:
                FrameTVMatteActivity phoneFrameTVMatteActivity1 = (FrameTVMatteActivity) getActivity();
                phoneFrameTVMatteActivity1.sendMatteSaveRequest(matteId);
                break;
            case R.id.frametv_next_arrow:
                FrameTVMatteActivity phoneFrameTVMatteActivity2 = (FrameTVMatteActivity) getActivity();
                phoneFrameTVMatteActivity2.showCropFragment(matteId);
                break;
            case R.id.frametv_matte_preview:
                FrameTVMatteActivity phoneFrameTVMatteActivity3 = (FrameTVMatteActivity) getActivity();
                phoneFrameTVMatteActivity3.startPreviewByColorSelector(matteId);
                break;
        }
    }
}
