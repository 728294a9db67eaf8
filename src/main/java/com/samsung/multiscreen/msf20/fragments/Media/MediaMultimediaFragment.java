/*
 * Hosts a ViewPager of media categories linked to a TabLayout whose tabs are custom image tiles
 * with labels. onCreateView records whether storage read permission is granted. onViewCreated
 * builds the pager adapter, links and decorates the tabs, marks the first tab selected and shows
 * the activity's mini player button. If permission is granted later, onResume replaces the adapter
 * so the pages are rebuilt on the same page index. Selecting a tab enlarges its tile and plays a
 * shimmer, and unselecting shrinks its container back.
 */
package com.samsung.multiscreen.msf20.fragments.Media;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.adapters.Media.MediaContentPagerAdapter;
import com.samsung.multiscreen.msf20.fragments.ClearableFragment;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.views.AnimationHelper;
import com.samsung.multiscreen.msf20.views.EdenTileImageView;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;

public class MediaMultimediaFragment extends Fragment implements ClearableFragment {

    /**
     * Tab heights in pixels, resolved once when the class loads; tabs use the smaller height until
     * selected.
     */
    private static final int UNSELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_41dp_h);

    private static final int SELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_50dp_h);

    private MediaContentPagerAdapter pagerAdapter;

    private ViewPager viewPager;
    /**
     * Permission state at view creation; only a change from denied to granted triggers the adapter
     * rebuild in onResume, after which the flag stays true.
     */
    private boolean isStoragePermissionAllowed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_multimedia, container, false);

        isStoragePermissionAllowed = Util.isPermissionGranted(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onViewCreated, so viewPager is already set when this runs.
        if (!isStoragePermissionAllowed && Util.isPermissionGranted(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            isStoragePermissionAllowed = true;
            int index = viewPager.getCurrentItem();
            // setAdapter starts the pager from its first page, so the index saved above is
            // restored afterwards.
            pagerAdapter = new MediaContentPagerAdapter(getFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        pagerAdapter = new MediaContentPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // setupWithViewPager fills the TabLayout from the adapter, so createTabs must run after it
        // to find tabs to decorate.
        tabLayout.setupWithViewPager(viewPager);
        createTabs(tabLayout);
        // The first tab starts selected to match the pager's first page. The mini player button is
        // looked up in the activity, so the host layout must contain it.
        setTabSelected(tabLayout.getTabAt(0));
        getActivity().findViewById(R.id.mini_player_play_pause).setVisibility(View.VISIBLE);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabSelected(tab);
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabUnselected(tab);
            }

            // Reselecting the current tab changes nothing.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Gives each tab a RelativeLayout holding a tile image with a centred white label over it.
     * Index 0 gets photos, 1 gets videos and every later index gets music, so the adapter's page
     * order must match.
     */
    private void createTabs(TabLayout tabLayout) {
        Context context = getContext();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(MATCH_PARENT, UNSELECTED_IMAGE_HEIGHT));
            EdenTileImageView imageView = new EdenTileImageView(context, false, true);
            imageView.setImageBitmap(null);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            TextView400 textView400 = new TextView400(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
            textView400.setLayoutParams(params);
            textView400.setGravity(Gravity.CENTER);
            if (i == 0) {
                textView400.setText(ResourceUtils.getString(R.string.MAPP_SID_MY_PHOTOS));
                textView400.setTextColor(Color.WHITE);
                imageView.setImageResource(R.drawable.my_photos);
            } else if (i == 1) {
                imageView.setImageResource(R.drawable.my_videos);
                textView400.setText(ResourceUtils.getString(R.string.MAPP_SID_EDEN_MY_VIDEOS));
                textView400.setTextColor(Color.WHITE);
            } else {
                textView400.setText(ResourceUtils.getString(R.string.COM_HTS_SID_MY_MUSIC));
                textView400.setTextColor(Color.WHITE);
                imageView.setImageResource(R.drawable.my_music);
            }

            relativeLayout.addView(imageView);
            relativeLayout.addView(textView400);

            tabLayout.getTabAt(i).setCustomView(relativeLayout);
        }
    }

    /**
     * Raises the tab container and its tile to the selected height, centres the tile and starts
     * the shimmer. The cast expects the custom view's parent to be a LinearLayout, and child 0
     * must be the tile that createTabs added first.
     */
    private void setTabSelected(TabLayout.Tab tab) {
        RelativeLayout view = (RelativeLayout) tab.getCustomView();
        LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        parentParams.height = SELECTED_IMAGE_HEIGHT;
        view.setLayoutParams(parentParams);
        EdenTileImageView imageView = (EdenTileImageView) view.getChildAt(0);
        imageView.setSelectShadow(false);
        RelativeLayout.LayoutParams childParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        childParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        childParams.height = SELECTED_IMAGE_HEIGHT;
        imageView.setLayoutParams(childParams);

        AnimationHelper.startScaleShimmerAnimation(imageView, null);
    }

    /**
     * Only the container shrinks back; the tile keeps the height and centring rule set on
     * selection, and its shadow stays off.
     */
    private void setTabUnselected(TabLayout.Tab tab) {
        RelativeLayout view = (RelativeLayout) tab.getCustomView();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = UNSELECTED_IMAGE_HEIGHT;
        view.setLayoutParams(params);
        EdenTileImageView imageView = (EdenTileImageView) view.getChildAt(0);
        imageView.setSelectShadow(false);
    }

    /**
     * Removes the pager's child views when the host clears this fragment; a null pager means
     * onViewCreated never ran, so nothing is done.
     */
    @Override
    public void clearFragment() {
        if(viewPager != null) {
            viewPager.removeAllViews();
        }
    }
}
