/*
 * Supplies the full-size gallery pages, one MediaCastingGallerySingleItemFragment per item in
 * localMedia. Each page receives its Media under "media" and its index under "position" in the
 * arguments bundle, and the shared click listener is set directly on the fragment.
 */
package com.samsung.multiscreen.msf20.adapters.Media;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.samsung.multiscreen.msf20.fragments.Media.MediaCastingGallerySingleItemFragment;
import com.samsung.smartview.multimedia.model.Media;

import java.util.List;

public class MediaGalleryViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<? extends Media> localMedia;
    MediaGalleryViewPagerOnClickListener listener;


    public MediaGalleryViewPagerAdapter(FragmentManager fm, List<? extends Media> localMedia, MediaGalleryViewPagerOnClickListener listener) {
        super(fm);
        this.localMedia = localMedia;
        this.listener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        // putParcelable requires each Media to be Parcelable; the list index doubles as the page
        // index.
        args.putParcelable("media", localMedia.get(position));
        args.putInt("position", position);
        MediaCastingGallerySingleItemFragment fragment = new MediaCastingGallerySingleItemFragment();
        fragment.setArguments(args);
        fragment.setOnClickListener(listener);
        return fragment;
    }

    @Override
    public int getCount() {
        return localMedia.size();
    }

}
