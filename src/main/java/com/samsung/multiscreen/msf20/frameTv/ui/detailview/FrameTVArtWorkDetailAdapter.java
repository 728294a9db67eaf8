/*
 * Publishes the content-item list, the media list and a tab index through static fields, and the
 * detail fragments read them back by page position through the static getters at the bottom.
 * Because these fields are static, the most recently constructed adapter decides what every page
 * shows. The image type picks the fragment class in getItem and picks which list getCount
 * measures. getItemPosition always returns POSITION_NONE, so after removeContentLists and a
 * data-set notification the pager rebuilds its pages against the shortened list.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

/**
 * ViewPager Adapter For Artwork Detail View, To Set Content Lists
 */

public class FrameTVArtWorkDetailAdapter extends FragmentStatePagerAdapter {

    /**
     * Shared by every fragment the adapter creates; getFrameContentItem and getSelectedMedia index
     * straight into these lists.
     */
    private static List<FrameContentItem> mContentsLists;
    private static List<Media> mMediaLists;
    private static int mTabIndex;
    private int mImageType;

    /**
     * init the adapter
     *
     * @param fm           fragment manager
     * @param contentsList content list
     * @param index        tab index
     * @param imageType    image type
     * @param mediaList    media list
     */
    public FrameTVArtWorkDetailAdapter(final FragmentManager fm, final List<FrameContentItem> contentsList,
                                       int index, int imageType, List<Media> mediaList) {
        super(fm);
        mContentsLists = contentsList;
        mTabIndex = index;
        mMediaLists = mediaList;
        mImageType = imageType;
    }

    /**
     * Type 3 gets the artwork detail page and every other type gets the single-photo page; both
     * receive the position and type as arguments rather than the item itself.
     */
    @Override
    public Fragment getItem(final int position) {
        return ((mImageType == 3)
                ? FrameTVArtWorkDetailFragment.getInstance(position, mImageType)
                : FrameTVSinglePhotoDetailFragment.getInstance(position, mImageType));
    }

    /**
     * Type 1 counts local media and any other type counts content items, matching
     * FrameTVSinglePhotoDetailFragment, which reads media only for type 1; an unset list counts as
     * zero pages.
     */
    @Override
    public int getCount() {
        int size = 0;
        if (mImageType == 1) {
            size = mMediaLists != null ? mMediaLists.size() : 0;
        } else
            size = mContentsLists != null ? mContentsLists.size() : 0;
        return size;
    }

    /**
     * Removes only the first item whose content id matches, then stops; nothing changes when no id
     * matches or the list is unset.
     */
    public void removeContentLists(String contentID) {
        if (mContentsLists != null) {
            int selectedItemPos = FrameTVConstants.DEFAULT_INDEX_VALUE;
            for (int i = FrameTVConstants.FIRST_INDEX_VALUE; i < mContentsLists.size(); i++) {
                String contentId = mContentsLists.get(i).getContentId();
                if (contentId.equals(contentID)) {
                    selectedItemPos = i;
                    mContentsLists.remove(mContentsLists.get(selectedItemPos));
                    break;
                }
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as gone so the pager recreates each page on refresh instead of
        // keeping fragments bound to stale positions.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Returns null only when no list was set; a position past the end throws
     * IndexOutOfBoundsException from List.get.
     */
    protected static FrameContentItem getFrameContentItem(int position) {
        return mContentsLists != null ? mContentsLists.get(position) : null;
    }

    protected static Media getSelectedMedia(int position) {
        return mMediaLists != null ? mMediaLists.get(position) : null;
    }

    protected static int getmTabIndex() {
        return mTabIndex;
    }

}
