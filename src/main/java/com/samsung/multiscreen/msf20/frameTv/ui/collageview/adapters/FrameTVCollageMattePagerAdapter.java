package com.samsung.multiscreen.msf20.frameTv.ui.collageview.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageMatteItemFragment;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * An Adapter which holds collage matte fragments
 */
public class FrameTVCollageMattePagerAdapter extends FragmentStatePagerAdapter {
    private final String TAG = FrameTVCollageMattePagerAdapter.class.getSimpleName();
    private int mStep;
    private ArrayList<Media> mSelectedImages;
    private List<String> mMatteNameLists;
    private List<String> mMatteColorNameLists;

    /**
     * Constructor for initializing Selected images and Step(Type of matte) variable
     *
     * @param fm             : Fragment manager handle
     * @param mSelectedItems : Selected Images to display over fragment
     * @param Step           : Step : Represents wheather its a matte type title fragment or matte color fragment. 1 for matte type fragment
     * @param mTitle         : Initial matte type for fetching the corresponding respective colors
     */
    public FrameTVCollageMattePagerAdapter(FragmentManager fm, ArrayList<Media> mSelectedItems, int Step, String mTitle) {
        // Only one list is built, depending on Step; the other stays null, so getItem and getCount
        // must branch on the same mStep.
        super(fm);
        mStep = Step;
        // mSelectedItems must be non-null because its size is read even when Step is not 1.
        if (Step == 1) {
            createMatteNameList(mSelectedItems.size());
        } else {
            createMatteColorNameList(mTitle);
        }
        mSelectedImages = mSelectedItems;
        Log.d(TAG, " selected Images: " + mSelectedItems.size());
    }


    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        try {
            // One page per name in the active list; every page gets the same selected images.
            fragment = (mStep == 1) ? (FrameTVCollageMatteItemFragment.getInstance(mMatteNameLists.get(position), mSelectedImages)) :
                    (FrameTVCollageMatteItemFragment.getInstance(mMatteColorNameLists.get(position), mSelectedImages));
        } catch (ExceptionInInitializerError eie) {
            Log.d(TAG, "getItem: " + eie.getMessage());
            Log.d(TAG, "getItem: " + eie.getCause().getMessage());
            eie.getCause().printStackTrace();
            // A blank Fragment fills the page so the pager still has an item at this position.
            fragment = new Fragment();
        }

        return fragment;

    }

    @Override
    public int getItemPosition(Object object) {
        // Refreshes the existing matte fragment in place as a side effect, then returns the base
        // result so the fragment is kept rather than recreated.
        if (object instanceof FrameTVCollageMatteItemFragment) {
            ((FrameTVCollageMatteItemFragment) object).updateMatteColorAndMatteType();
        }
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return (mStep == 1) ? mMatteNameLists.size() : mMatteColorNameLists.size();

    }

    /**
     * Creates a list of matte type on the basis of Image count Selected by user
     *
     * @param mCount : Selected images count by user
     */
    private void createMatteNameList(int mCount) {
        mMatteNameLists = new ArrayList<>();
        // Exactly three images offer two layouts; any other count, e.g. 2, gives only "mix".
        if (mCount == 3) {
            mMatteNameLists.add("squares");
            mMatteNameLists.add("triptych");
        } else {
            mMatteNameLists.add("mix");
        }

        Log.d(TAG, "matte names: " + mMatteNameLists.size());
    }

    /**
     * Creates a list of matte colors/Tint on the basis of matte type
     *
     * @param mTitle : Type of matte
     */
    private void createMatteColorNameList(String mTitle) {
        mMatteColorNameLists = new ArrayList<>();
        // Titles are matched by prefix. A title matching none of the three leaves the list empty
        // and the pager with no pages; a null title throws.
        if (mTitle.startsWith("squares")) {
            mMatteColorNameLists.addAll(FrameTVConstants.mSquareMatteColors);
        } else if (mTitle.startsWith("mix")) {
            mMatteColorNameLists.addAll(FrameTVConstants.mMixedMatteColors);
        } else if (mTitle.startsWith("triptych")) {
            mMatteColorNameLists.addAll(FrameTVConstants.mTriptychMatteColors);
        }

        Log.d(TAG, "color names: " + mMatteColorNameLists.size());
    }
}
