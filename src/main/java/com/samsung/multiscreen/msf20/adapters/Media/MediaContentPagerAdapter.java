/*
 * Supplies the three media tabs to a view pager: position 0 shows photos and position 1 shows
 * videos, both from MediaMyPhotosFragment with a different MediaType, while position 2 shows
 * music. The pager asks getItem only when it needs a new fragment for a page, and getCount limits
 * pages to positions 0 through 2.
 */
package com.samsung.multiscreen.msf20.adapters.Media;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.multiscreen.msf20.fragments.Media.MediaMyMusicFragment;
import com.samsung.multiscreen.msf20.fragments.Media.MediaMyPhotosFragment;
import com.samsung.smartview.multimedia.model.util.MediaType;

/**
 * The contents fragment pager adapter.
 */

public class MediaContentPagerAdapter extends FragmentStatePagerAdapter {

    public MediaContentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // show photo fragment
                fragment = MediaMyPhotosFragment.getInstance(MediaType.IMAGE);
                break;

            case 1:
                // show video fragment
                fragment = MediaMyPhotosFragment.getInstance(MediaType.VIDEO);

                break;
            case 2:
                // show music fragment
                fragment = MediaMyMusicFragment.getInstance();
                break;
        }
        // A position outside 0 to 2 leaves the result null; getCount keeps the pager from asking
        // for one.
        return fragment;

    }

    @Override
    public int getCount() {
        return 3;
    }

}
