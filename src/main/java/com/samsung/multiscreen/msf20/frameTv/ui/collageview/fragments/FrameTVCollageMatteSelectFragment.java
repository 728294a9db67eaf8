/*
 * Lets the user pick a collage layout ("squares" or "triptych" for three images, "mix" otherwise)
 * through two linked views: a swipeable ViewPager preview and a horizontal RecyclerView of layout
 * rows. A tap on a row or a swipe of the pager updates the shared indexes mSelectedMatte and
 * mSelectedMattePosition. updateMatteName then derives the layout name and pushes it, with a
 * "_polar" suffix, to the host activity through SendMatte. selectedMattePosition moves the row
 * highlight. The preview button hands control to the activity's showPreview.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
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
import android.widget.LinearLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters.FrameTVCollageMattePagerAdapter;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters.FrameTVMatteSelectAdapter;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Select Matte Fragment
 */
public class FrameTVCollageMatteSelectFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = FrameTVCollageMatteSelectFragment.class.getSimpleName();
    private static final String SELECTED_IMAGES = "selected_images";
    /**
     * Static, so one map is shared by every instance; generateMatteImagesMap replaces it on each
     * onCreateView. It is keyed by layout type, and each value is a 10-slot array indexed by the
     * color's position in FrameTVConstants.mMatteColors.
     */
    private static Map<String, String[]> mMatteImageMap;
    /**
     * Index of the chosen layout, used both as a RecyclerView row and as a ViewPager page.
     */
    private int mSelectedMatte = FrameTVConstants.INT_ZERO;
    /**
     * Starts at 1, so the first selectedMattePosition call clears row 1 before it highlights row
     * 0.
     */
    private int mPreviousSelectedMatte = 1;
    private String mSelectedMatteName = "squares";
    /**
     * Drives the layout name in updateMatteName and which indicator dot is lit.
     */
    private int mSelectedMattePosition = FrameTVConstants.INT_ZERO;
    private int mPreviousMattePosition = FrameTVConstants.INT_ZERO;
    private ViewPager mCollageMatteViewPager;
    private ArrayList<Media> mSelectedImages;
    private FrameTVCollageMattePagerAdapter mFrameTVCollageMattePagerAdapter;
    private RecyclerView mRecyclerView;
    private FrameTVMatteSelectAdapter mFrameTVMatteSelectAdapter;
    private List<ImageView> mEllipseList;
    private Bitmap mFinalPreviewBitmap;
    private SendMatte mSendMatte;
    private Button preview;

    /**
     * The images travel in the arguments Bundle so they survive fragment recreation; onCreateView
     * reads them back under SELECTED_IMAGES.
     */
    public static FrameTVCollageMatteSelectFragment getInstance(ArrayList<Media> selectedImages) {
        FrameTVCollageMatteSelectFragment frameTVCollageMatteSelectFragment = new FrameTVCollageMatteSelectFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(SELECTED_IMAGES, selectedImages);
        frameTVCollageMatteSelectFragment.setArguments(args);
        return frameTVCollageMatteSelectFragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the current layout is resent so the activity matches
        // what this screen displays.
        if (!hidden) {
            mSendMatte.sendMatte(mSelectedMatteName + "_polar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.frametv_collage_select_matte, container, false);
        mSelectedImages = getArguments().getParcelableArrayList(SELECTED_IMAGES);

        for (Media m : mSelectedImages) {
            Log.d(TAG, "selected Image path: " + m.getPath());
        }
        try {
            // The host activity receives every layout name that updateMatteName produces.
            mSendMatte = (FrameTVCollageActivity) getActivity();
        } catch (ClassCastException e) {
            e.printStackTrace();
            Log.d(TAG, "Cant send matte for preview " + e.getMessage());
        }
        LinearLayout ellipseLayout = (LinearLayout) view.findViewById(R.id.ellipse_layout);
        preview = (Button) view.findViewById(R.id.frametv_collage_preview);
        preview.setOnClickListener(this);
        mEllipseList = new ArrayList<ImageView>();
        // Runs before the pager adapter is built, because the adapter is given mSelectedMatteName.
        updateMatteName();
        // Only three images offer two layouts, so one 7dp dot with a 6dp right margin is made per
        // layout; the dots are then hidden at once by the GONE below.
        if (mSelectedImages.size() == 3) {
            for (int i = 0; i < 2; i++) {
                ImageView eView = new ImageView(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lp.height = ResourceUtils
                        .getDimension(R.dimen.dimen_7dp_h);
                lp.width = ResourceUtils
                        .getDimension(R.dimen.dimen_7dp_w);
                lp.setMargins(0, 0,
                        ResourceUtils
                                .getDimension(R.dimen.dimen_6dp_w),
                        0);
                eView.setLayoutParams(lp);
                eView.setImageResource(R.drawable.frametv_ellipse_not_selected);
                ellipseLayout.addView(eView);
                mEllipseList.add(eView);
            }
        }
        ellipseLayout.setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.frametv_matte_type_recycler);
        generateMatteImagesMap();
        mCollageMatteViewPager = (ViewPager) view.findViewById(R.id.frametv_center_image);
        mFrameTVCollageMattePagerAdapter = new FrameTVCollageMattePagerAdapter(getActivity().getSupportFragmentManager(),
                mSelectedImages, 1, mSelectedMatteName);
        mCollageMatteViewPager.setAdapter(mFrameTVCollageMattePagerAdapter);
        mCollageMatteViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "position : " + position);
                Log.d(TAG, "count of mattes" + mFrameTVCollageMattePagerAdapter.getCount());
                updateMattePosition();
                mSelectedMattePosition = position;
                mSelectedMatte = position;
                updateMatteName();
                mCollageMatteViewPager.getAdapter().notifyDataSetChanged();
                selectedMattePosition();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setHasFixedSize(true);
        mFrameTVMatteSelectAdapter = new FrameTVMatteSelectAdapter(getContext(), this, getMatteList());
        mRecyclerView.setAdapter(mFrameTVMatteSelectAdapter);
        // Initial state: the first row is highlighted and the dot state is recorded before the
        // view is returned.
        mSelectedMattePosition = FrameTVConstants.FIRST_INDEX_VALUE;
        mFrameTVMatteSelectAdapter.setItemPosition(FrameTVConstants.FIRST_INDEX_VALUE);
        selectedMattePosition();
        updateMattePosition();

        return view;
    }

    /**
     * Creates the 10-slot array for a type on first use; idx must lie between 0 and 9, and a later
     * id with the same type and color overwrites the earlier one.
     */
    private void addMatteListsOnMatteMap(String type, String matteId, int idx) {
        if (mMatteImageMap.get(type) == null) {
            mMatteImageMap.put(type, new String[10]);
        }
        mMatteImageMap.get(type)[idx] = matteId;
    }

    /**
     * Keeps only valid ids that start with a collage type; for example "squares_X" gives color
     * "X", and if "X" sits at index 2 of mMatteColors the id is stored at map["squares"][2].
     */
    private void generateMatteImagesMap() {
        Log.d(TAG, "generateMatteImagesMap:");

        List<String> matteLists = new ArrayList<>();
        List<String> matteListsCollage = new ArrayList<>();

        matteLists.addAll(FrameTVConstants.mValidMatteId);
        for (String m : matteLists) {
            if (m.startsWith("mix") ||
                    m.startsWith("squares") ||
                    m.startsWith("triptych")) {
                matteListsCollage.add(m);
            }
        }

        mMatteImageMap = new HashMap<>();
        for (String matteId : matteListsCollage) {
            // Takes the text after the first underscore as the color; an id with no underscore
            // would throw ArrayIndexOutOfBoundsException here.
            String color = matteId.split("\\_")[1];
            Log.d(TAG, "color: "+color);
            int idx = Arrays.asList(FrameTVConstants.mMatteColors).indexOf(color);
            // A color missing from mMatteColors yields -1, and that id is skipped.
            if (idx > -1) {
                // The type is tested in the order triptych, mix, squares, so the first substring
                // that matches decides the bucket.
                if (matteId.contains("triptych")){
                    addMatteListsOnMatteMap("triptych", matteId, idx);
                    Log.d(TAG, "adding" + matteId + " at " + idx);
                } else if (matteId.contains("mix")){
                    addMatteListsOnMatteMap("mix", matteId, idx);
                    Log.d(TAG, "adding" + matteId + " at " + idx);
                } else if (matteId.contains("squares")) {
                    Log.d(TAG, "adding" + matteId + " at " + idx);
                    addMatteListsOnMatteMap("squares", matteId, idx);
                }
            }
        }
    }


    /**
     * Relights the dots only in the three-image case, where both positions must be 0 or 1 to index
     * the two-element mEllipseList; the previous position is always recorded.
     */
    private void updateMattePosition() {
        if (mSelectedImages.size() == 3) {
            Log.d(TAG, "mEllipseList.size: " + mEllipseList.size());
            mEllipseList.get(mPreviousMattePosition).setImageResource(R.drawable.frametv_ellipse_not_selected);
            mEllipseList.get(mSelectedMattePosition).setImageResource(R.drawable.frametv_ellipse_selected);
        }
        mPreviousMattePosition = mSelectedMattePosition;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frametv_single_view_selected:
                // Each row's tag holds its index as a String, e.g. "1" gives 1, the triptych row
                // for three images.
                mSelectedMatte = Integer.valueOf((String) v.getTag());
                Log.d(TAG, "Get selected Matte : " + mSelectedMatte);
                mCollageMatteViewPager.getAdapter().notifyDataSetChanged();
                updateMattePosition();
                mSelectedMattePosition = mSelectedMatte;
                updateMatteName();
                mCollageMatteViewPager.getAdapter().notifyDataSetChanged();
                // Moves the pager to the tapped layout so the preview and the list stay in step.
                mCollageMatteViewPager.setCurrentItem(mSelectedMatte);
                selectedMattePosition();
                break;

            case R.id.frametv_collage_preview:
                Log.d(TAG, "preview clicked");

                ((FrameTVCollageActivity) getActivity()).showPreview();
                break;
            default:
                break;
        }

    }

    /**
     * @return String image name of selected matte
     */
    public String getMatte() {
        Log.d(TAG, "Selected Matte name : " + mSelectedMatteName);
        return mSelectedMatteName;
    }

    /**
     * The previous row is read and cleared before mPreviousSelectedMatte is overwritten; reversing
     * the steps would clear the new row. findViewHolderForAdapterPosition returns null for a row
     * that is not laid out, and that null is passed on to the adapter.
     */
    private void selectedMattePosition() {

        Log.d(TAG, "selectedMattePosition : " + mSelectedMatte);
        mFrameTVMatteSelectAdapter.setItemPosition(mSelectedMatte);
        mRecyclerView.scrollToPosition(mSelectedMatte);
        mFrameTVMatteSelectAdapter.setItemUnselected(
                (FrameTVMatteSelectAdapter.ViewHolder) mRecyclerView.findViewHolderForAdapterPosition(mPreviousSelectedMatte),
                mPreviousSelectedMatte);
        mPreviousSelectedMatte = mSelectedMatte;
        Log.d(TAG, "previous selectedMattePosition : " + mPreviousSelectedMatte);
        mFrameTVMatteSelectAdapter.setItemSelected(
                (FrameTVMatteSelectAdapter.ViewHolder) (mRecyclerView.findViewHolderForAdapterPosition(mSelectedMatte)),
                mSelectedMatte);
    }

    /**
     * Example: three images at position 0 send "squares_polar", at any other position
     * "triptych_polar"; any other image count sends "mix_polar".
     */
    private void updateMatteName() {
        if (mSelectedImages.size() == 3) {
            if (mSelectedMattePosition == 0) {
                mSelectedMatteName = "squares";
            } else {
                mSelectedMatteName = "triptych";
            }
        } else {
            mSelectedMatteName = "mix";
        }
        mSendMatte.sendMatte(mSelectedMatteName + "_polar");
    }

    /**
     * Row order matches the positions in updateMatteName: row 0 is "squares" and row 1 is
     * "triptych" for three images, and a single "mix" row for two.
     */
    private List<String> getMatteList() {
        List<String> matteList = new ArrayList<String>();
        if (mSelectedImages.size() == 2) {
            matteList.add("mix");
        } else {
            matteList.add("squares");
            matteList.add("triptych");
        }
        return matteList;
    }

    public ArrayList<Media> getSelectedImages() {
        return mSelectedImages;
    }

    /**
     * Returns the same value as getMatte, without logging.
     */
    public String getSelectedMatteId() {
        return mSelectedMatteName;
    }

    /**
     * Resets to the first layout, resends its name and scrolls the list to the start;
     * mSelectedMatte and the pager page are left unchanged.
     */
    public void initializeMatte() {
        mSelectedMattePosition = 0;
        updateMatteName();
        mRecyclerView.scrollToPosition(0);
    }
}
