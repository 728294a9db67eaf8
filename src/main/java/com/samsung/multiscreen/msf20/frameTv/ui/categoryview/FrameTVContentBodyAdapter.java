/*
 * Supplies the pager's tab pages: each page is a new content fragment told its tab position, and
 * the count shrinks below the three-tab maximum when the region flag or the disabled store-tab
 * flag removes tabs.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.categoryview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;

public class FrameTVContentBodyAdapter extends FragmentStatePagerAdapter {
    private final int NUM_FRAMETV_TABS = 3;

    public FrameTVContentBodyAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be set before the pager attaches the fragment, because the fragment
        // reads it in onCreateView to choose its categories.
        FrameTVContentFragment frameTvContentFragment = new FrameTVContentFragment();
        frameTvContentFragment.setTabPosition(position);

        return frameTvContentFragment;
    }

    @Override
    public int getCount() {
        // The region check comes first, so when it is set the store-tab flag is not consulted and
        // the two reductions never add up.
        if (FrameTVConstants.CHINA_COUNTRY_CODE) {
            return (NUM_FRAMETV_TABS - FrameTVConstants.INT_TWO);
        } else if (!FrameTVConstants.STORE_TAB_ENABLE) {
            return (NUM_FRAMETV_TABS - FrameTVConstants.INT_ONE);
        } else {
            return NUM_FRAMETV_TABS;
        }
    }
}
