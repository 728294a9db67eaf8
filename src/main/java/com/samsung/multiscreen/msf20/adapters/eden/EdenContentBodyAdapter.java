/*
 * Supplies the pages of a view pager: one page per app from EdenDataManager's list, in list order,
 * followed by three fixed media pages for images, videos and music. The page count comes from
 * EdenContentWrapperFragment.app_count rather than from the list itself, so app_count must not
 * exceed the list size or getItem will index past its end.
 */
package com.samsung.multiscreen.msf20.adapters.eden;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pv.util.Log;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentBodyFragment;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentWrapperFragment;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenMyAppsFragment;
import com.samsung.multiscreen.msf20.fragments.Media.MediaMyMusicFragment;
import com.samsung.multiscreen.msf20.fragments.Media.MediaMyPhotosFragment;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.smartview.multimedia.model.util.MediaType;

public class EdenContentBodyAdapter extends FragmentStatePagerAdapter {
    private static final String APP_PACKAGE = "org.volt.apps";
    private static final String TAG = EdenContentBodyAdapter.class.getSimpleName();
    private EdenDataManager edenDataManager;
    private EdenProvider edenProvider;

    public EdenContentBodyAdapter(FragmentManager fm, EdenDataManager edenDataManager, EdenProvider edenProvider) {
        super(fm);
        Log.i(TAG, "Constructor");
        this.edenDataManager = edenDataManager;
        this.edenProvider = edenProvider;
    }

    /**
     * Maps a page index to a new fragment. With app_count of 4, indexes 0 to 3 are apps, 4 shows
     * images, 5 shows videos and any higher index shows music. An app whose id equals APP_PACKAGE,
     * ignoring case, gets the my-apps page instead of its own content page.
     */
    @Override
    public Fragment getItem(int i) {
        Log.i(TAG, "getItem " + i);
        if (i < EdenContentWrapperFragment.app_count) {
            EdenApp app = edenDataManager.getEdenApps().get(i);
            if (app.getAppId().equalsIgnoreCase(APP_PACKAGE)) {
                return EdenMyAppsFragment.getInstance(edenDataManager, edenProvider);
            } else {
                return EdenContentBodyFragment.getInstance(edenDataManager, edenProvider, app);
            }
        } else if (i == EdenContentWrapperFragment.app_count) {
            return MediaMyPhotosFragment.getInstance(MediaType.IMAGE);
        } else if (i == EdenContentWrapperFragment.app_count + 1) {
            return MediaMyPhotosFragment.getInstance(MediaType.VIDEO);
        } else {
            return MediaMyMusicFragment.getInstance();
        }
    }

    @Override
    public int getCount() {
        return EdenContentWrapperFragment.app_count + 3;
    }

    /**
     * Returning null hands the pager no saved page state, so restoreState receives nothing to
     * restore the pages from.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }
}
