/*
 * Shows a row of tabs above a ViewPager. Tabs for the data manager's apps come first, followed by
 * tabs with local photo, video and music tiles. Each tab's view is built by hand. The selected
 * tile is drawn larger and raised, and reselecting an app tab launches that app on the connected
 * device. newInstance stores the shared managers and the app count in static fields, so it must
 * run before onCreateView. onResume, clearFragment and resetFragment rebuild the pager adapter
 * when the permission or the data changes.
 */
package com.samsung.multiscreen.msf20.fragments.Eden;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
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
import com.samsung.multiscreen.msf20.activities.MainActivity;
import com.samsung.multiscreen.msf20.adapters.eden.EdenContentBodyAdapter;
import com.samsung.multiscreen.msf20.fragments.ClearableFragment;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.presentation.IconLoader;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.AnimationHelper;
import com.samsung.multiscreen.msf20.views.EdenTileImageView;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;

/**
 * This fragment displays list of Content Partner Apps.
 * <p>
 * It receives data from<br>
 * <ul>
 * <li>{@link EdenDataManager}</li>
 * <li>{@link EdenProvider}</li>
 * </ul>
 * and shows them as tabs with a view pager.<br>
 * <br>
 * Major components are as follows:
 * <ul>
 * <li>{@link EdenDataManager}</li>
 * <li>{@link EdenProvider} </li>
 * <li>{@link EdenContentBodyAdapter} </li>
 * <li>{@link EdenContentBodyFragment} </li>
 * </ul>
 * <br>
 */
public class EdenContentWrapperFragment extends Fragment implements ClearableFragment {

    /**
     * Resolved once, when the class is initialized; the selected sizes are larger than the
     * unselected ones, so a chosen tile grows in place.
     */
    public static final int UNSELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_47dp_h);
    public static final int UNSELECTED_IMAGE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_75dp_w);
    public static final int SELECTED_IMAGE_HEIGHT = ResourceUtils.getDimension(R.dimen.dimen_53dp_h);
    public static final int SELECTED_IMAGE_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_89dp_w);
    public static final int SELECTED_IMAGE_PADDING = ResourceUtils.getDimension(R.dimen.dimen_8dp_w);
    /**
     * Static boundary between app tabs and local media tabs, shared by every instance; it is set
     * by newInstance and resetFragment and read by createTabs and showHidePlayPauseFromMiniRemote.
     */
    public static int app_count;
    ViewPager viewPagerBody;
    private static final String TAG = EdenContentWrapperFragment.class.getSimpleName();
    EdenContentBodyAdapter edenContentBodyAdapter;
    DeviceManager deviceManager;
    TabLayout tabLayout;
    /**
     * Static, so the most recent newInstance call decides the managers every instance of this
     * fragment uses.
     */
    private static EdenProvider edenProvider;
    private static EdenDataManager edenDataManager;
    /**
     * Records whether the read-storage permission was missing when the view was created, so
     * onResume can tell when it has just been granted.
     */
    private boolean isStoragePermissionGranted;

    private static IconLoader iconHelper;


    public EdenContentWrapperFragment() {
    }

    /**
     * The managers are kept in static fields rather than in fragment arguments; edendatamanager
     * must be non-null because its app list is sized here.
     */
    public static EdenContentWrapperFragment newInstance(EdenDataManager edendatamanager, EdenProvider edenprovider) {



        EdenContentWrapperFragment edenContentWrapperFragment;

        edenContentWrapperFragment = new EdenContentWrapperFragment();

        edenDataManager = edendatamanager;
        edenProvider = edenprovider;


        app_count = edendatamanager.getEdenApps().size();
        return edenContentWrapperFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        deviceManager = DeviceManager.getInstance();
        isStoragePermissionGranted = true;
        if(!Util.isPermissionGranted(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            isStoragePermissionGranted = false;
        }


        iconHelper = IconLoader.getInstance(getContext(), edenProvider);

        View view = inflater.inflate(R.layout.fragment_content_wrapper, container, false);

        // View Pager
        viewPagerBody = (ViewPager) view.findViewById(R.id.view_pager);
        // Built with the activity's fragment manager, so the body pages belong to the activity
        // rather than to this fragment's child manager.
        edenContentBodyAdapter = new EdenContentBodyAdapter(getActivity().getSupportFragmentManager(), edenDataManager, edenProvider);
        viewPagerBody.setAdapter(edenContentBodyAdapter);

        // Tab Layout which handles view pager as well
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // Tabs are created from the adapter's pages here, so createTabs must come after this call
        // to find them.
        tabLayout.setupWithViewPager(viewPagerBody);

        createTabs(tabLayout);

        // The first tab is styled by hand because the listener is attached only afterwards and
        // gets no event for a tab that is already selected.
        setTabSelected(tabLayout.getTabAt(0));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabSelected(tab);

                // If moving the pager fails, it falls back to the first page instead of letting
                // the exception escape the tab callback.
                try {
                    viewPagerBody.setCurrentItem(tab.getPosition());
                } catch (Exception e) {
                    Log.i("ContentWrapperFragment", "Something went wrong");
                    e.printStackTrace();
                    viewPagerBody.setCurrentItem(0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Only app tabs react to a reselect; positions past the app list are media tabs
                // and are ignored.
                if (tab.getPosition() < edenDataManager.getEdenApps().size()) {
                    EdenApp edenApp = edenDataManager.getEdenApps().get(tab.getPosition());
                    // The app is launched only when a device is connected and reports a
                    // RemoteProvider.
                    if (deviceManager != null && deviceManager.isConnected() && deviceManager.getConnectedDevice().hasProvider(RemoteProvider.class)) {
                        deviceManager.getConnectedDevice().getProvider(EdenProvider.class).launchEdenApp(edenApp);
                    }
                    setTabSelected(tab);
                    // Any lock value other than the exact string "false", null included, opens the
                    // remote; the cast requires the host activity to be MainActivity.
                    if (!"false".equals(edenApp.getIsLock())) {
                        ((MainActivity) getActivity()).showRemote(true);
                    }
                }
            }
        });

        return view;
    }

    public void onResume() {
        super.onResume();
        // Acts only on the change from denied at view creation to granted now, so the adapter is
        // rebuilt at most once per grant.
        if(!isStoragePermissionGranted && Util.isPermissionGranted(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            isStoragePermissionGranted = true;
            // refresh the adapter
            int index = viewPagerBody.getCurrentItem();
            edenContentBodyAdapter = new EdenContentBodyAdapter(getActivity().getSupportFragmentManager(), edenDataManager, edenProvider);
            viewPagerBody.setAdapter(edenContentBodyAdapter);
            setTabSelected(tabLayout.getTabAt(index));
            viewPagerBody.setCurrentItem(index);

        }
    }

    /**
     * Each tab gets a RelativeLayout holding the image at child 0 and the text at child 1, and
     * setTabSelected and setTabUnselected depend on that order. With app_count 4, tabs 0 to 3 show
     * app icons, tab 4 photos, tab 5 videos, and any later tab music.
     */
    private void createTabs(TabLayout tabLayout) {
        Context context = getContext();

        for (int position = 0; position < tabLayout.getTabCount(); position++) {
            RelativeLayout parent = new RelativeLayout(context);
            parent.setLayoutParams(new FrameLayout.LayoutParams(UNSELECTED_IMAGE_WIDTH, UNSELECTED_IMAGE_HEIGHT));

            EdenTileImageView imageView = new EdenTileImageView(context, false, true);
            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(UNSELECTED_IMAGE_WIDTH, UNSELECTED_IMAGE_HEIGHT);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(imgParams);

            TextView400 textView = new TextView400(context);
            // -1 is MATCH_PARENT in both directions, so the label covers the whole tile and the
            // centered gravity places it in the middle.
            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(-1, -1);
            textView.setLayoutParams(textParams);
            textView.setGravity(Gravity.CENTER);

            if(position < app_count) {
                setImageView(imageView, position);
            }
            else if(position == app_count) {
                imageView.setImageResource(R.drawable.my_photos);
                textView.setText(ResourceUtils.getString(R.string.MAPP_SID_MY_PHOTOS));
                textView.setTextColor(Color.WHITE);
            }
            else if(position == app_count + 1) {
                imageView.setImageResource(R.drawable.my_videos);
                textView.setText(ResourceUtils.getString(R.string.MAPP_SID_EDEN_MY_VIDEOS));
                textView.setTextColor(Color.WHITE);
            }
            else {
                imageView.setImageResource(R.drawable.my_music);
                textView.setText(ResourceUtils.getString(R.string.COM_HTS_SID_MY_MUSIC));
                textView.setTextColor(Color.WHITE);
            }

            parent.addView(imageView);
            parent.addView(textView);

            // getTabAt cannot return null here, since the position stays below getTabCount.
            tabLayout.getTabAt(position).setCustomView(parent);
        }
    }


    /**
     * Position must be below the app list size, which createTabs ensures by calling this only
     * while position is below app_count.
     */
    private void setImageView(EdenTileImageView imageView, int position) {
        EdenApp edenApp = edenDataManager.getEdenApps().get(position);

        iconHelper.loadImage(edenApp, imageView, true);
    }


    /**
     * Grows the tab container to the selected height and to the selected width plus padding, so
     * the centered image has room on both sides. It raises the container to elevation 5 on
     * Lollipop and later, turns on the image shadow, enlarges and centers the image, and starts
     * the shimmer. It also updates the mini player's play/pause button for this tab.
     */
    private void setTabSelected(TabLayout.Tab tab) {
        Log.i(TAG, "setTabSelected");
        showHidePlayPauseFromMiniRemote(tab);
        RelativeLayout relativeLayout = (RelativeLayout) tab.getCustomView();
        LinearLayout.LayoutParams relativeLayoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        relativeLayoutParams.height = SELECTED_IMAGE_HEIGHT;
        relativeLayoutParams.width = SELECTED_IMAGE_WIDTH + SELECTED_IMAGE_PADDING;
        relativeLayout.setLayoutParams(relativeLayoutParams);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            relativeLayout.setElevation(5);
        }
        EdenTileImageView imageView = (EdenTileImageView) relativeLayout.getChildAt(0);

        imageView.setSelectShadow(true);
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imgParams.height = EdenContentWrapperFragment.SELECTED_IMAGE_HEIGHT;
        imgParams.width = EdenContentWrapperFragment.SELECTED_IMAGE_WIDTH;
        imageView.setLayoutParams(imgParams);
        AnimationHelper.startScaleShimmerAnimation(imageView, null);

    }

    /**
     * Shrinks the container back to the unselected size, drops its elevation to 0 and turns off
     * the image shadow.
     */
    private void setTabUnselected(TabLayout.Tab tab) {
        RelativeLayout relativeLayout = (RelativeLayout) tab.getCustomView();
        LinearLayout.LayoutParams relativeLayoutParams = (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
        relativeLayoutParams.height = UNSELECTED_IMAGE_HEIGHT;
        relativeLayoutParams.width = UNSELECTED_IMAGE_WIDTH;
        relativeLayout.setLayoutParams(relativeLayoutParams);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            relativeLayout.setElevation(0);
        }
        EdenTileImageView imageView = (EdenTileImageView) relativeLayout.getChildAt(0);
        imageView.setSelectShadow(false);
    }

    @Override
    public void clearFragment() {
        if (viewPagerBody != null) {
            edenContentBodyAdapter = new EdenContentBodyAdapter(getActivity().getSupportFragmentManager(), edenDataManager, edenProvider);
            viewPagerBody.removeAllViews();
            viewPagerBody.setAdapter(edenContentBodyAdapter);
        }
    }

    /**
     * If the static data manager is gone, it is taken from MainActivity. app_count is then
     * refreshed from the current app list before the new adapter is set.
     */
    public void resetFragment() {
        if (viewPagerBody != null) {

            if (edenDataManager == null) {
                edenDataManager = ((MainActivity) getActivity()).getEdenDataManager();
            }
            edenContentBodyAdapter = new EdenContentBodyAdapter(getActivity().getSupportFragmentManager(), edenDataManager, edenProvider);

            app_count = edenDataManager.getEdenApps().size();
            viewPagerBody.removeAllViews();
            viewPagerBody.setAdapter(edenContentBodyAdapter);
        }
    }

    /**
     * The play/pause button is visible only on the tab at index app_count, which createTabs gives
     * the photos tile; with app_count 4, only tab 4 shows it.
     */
    private void showHidePlayPauseFromMiniRemote(TabLayout.Tab tab) {
        if (tab.getPosition() == app_count) {
            getActivity().findViewById(R.id.mini_player_play_pause).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.mini_player_play_pause).setVisibility(View.GONE);
        }
    }
}
