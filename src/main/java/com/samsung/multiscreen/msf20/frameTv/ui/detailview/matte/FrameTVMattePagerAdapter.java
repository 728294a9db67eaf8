/*
 * Supplies the selector's ViewPager with one FrameTVMatteItemFragment per matte name, all showing
 * the same item identified by tab, category and position. An empty name list still yields a single
 * "none" page. getItemPosition redraws live pages when the data set changes, then returns the
 * default result, so pages are refreshed in place instead of being recreated.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.utils.Log;

import java.util.List;

public class FrameTVMattePagerAdapter extends FragmentStatePagerAdapter {
    private final String TAG = FrameTVMattePagerAdapter.class.getSimpleName();
    private List<String> mMatteNameLists;
    private int mNumberOfItems;
    private int mPageIndex;
    private String mCategoryName;
    private int mSelctedItem;

    public FrameTVMattePagerAdapter(FragmentManager fm, List<String> matteNameLists, int pageIndex, String categoryName, int selectedItem) {
        super(fm);
        this.mMatteNameLists = matteNameLists;
        Log.d(TAG, "FrameTVMattePagerAdapter number : " + mNumberOfItems);
        mPageIndex = pageIndex;
        mCategoryName = categoryName;
        mSelctedItem = selectedItem;
    }

    @Override
    public Fragment getItem(int position) {
        String matteName = "none";
        // A null or empty list falls back to "none", which matches the single page getCount
        // reports for an empty list.
        if (mMatteNameLists != null && !mMatteNameLists.isEmpty()) {
            matteName = mMatteNameLists.get(position);
        }
        return FrameTVMatteItemFragment.getInstance(matteName, mPageIndex, mCategoryName, mSelctedItem);
    }

    @Override
    public int getItemPosition(Object object) {
        // The live fragment is repainted as a side effect, before returning the base result.
        if (object instanceof FrameTVMatteItemFragment) {
            ((FrameTVMatteItemFragment) object).updateMatteColor();
        }
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        // Zero names still count as one page, so the pager shows the "none" preview instead of
        // being blank.
        return mMatteNameLists.size() == FrameTVConstants.INT_ZERO ? FrameTVConstants.INT_ONE : mMatteNameLists.size();
    }

}
