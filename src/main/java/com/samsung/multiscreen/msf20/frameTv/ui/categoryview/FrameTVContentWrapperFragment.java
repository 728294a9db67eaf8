/*
 * Shows the Frame TV content screen: a ViewPager of content pages under a TabLayout whose tabs are
 * given hand-built views with their own sizes, margins and colours. onCreateView inflates the
 * layout, connects the pager adapter to the tabs, builds each tab's view in createTabs, then
 * applies the initial selected and unselected styles before listening for tab changes. Tab widths
 * and the tab height are computed on first use and cached in fields by their getters. Selecting
 * the tab at position 2 may open a free-trial dialog or a sign-in prompt, each shown only once
 * because a shared-preference flag records it.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.categoryview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.fragments.ClearableFragment;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionDialog;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.AnimationHelper;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;

public class FrameTVContentWrapperFragment extends Fragment implements ClearableFragment {

    private final String TAG = "FrameTVContentWrapperFragment";

    private TabLayout mTabLayout;
    private View mFrameTabLayout;
    private ViewPager mViewPagerBody;
    private final int UNSELECTED_FRAME_TAB_WIDTH = ResourceUtils.getDimension(R.dimen.dimen_100dp_w);
    /**
     * Tab positions used by the switch in getTabWidth; FRAMETV_TAB_SIZE limits which reselected
     * tabs get their selected style reapplied.
     */
    final private int TAB_FRAME_COLLECTION_LOCATION = 0;
    private final int TAB_MY_GALLERY_LOCATION = 1;
    private final int FRAMETV_TAB_SIZE = 3;
    /**
     * Extra height added to the tab strip and to a selected tab, so a selected tab stands taller
     * than unselected ones; the back strip gets half of it.
     */
    private final int TAB_BOTTOM_PADDING = ResourceUtils.getDimension(R.dimen.dimen_8dp_h);

    private final int TAB_LEFT_PADDING = ResourceUtils.getDimension(R.dimen.dimen_10dp_w);

    /**
     * Cached sizes in pixels, where zero means not computed yet; a getter that computes zero will
     * compute again on its next call.
     */
    private int mFrameCollectionTabWidth = FrameTVConstants.INT_ZERO;
    private int mMyGalleryTabWidth = FrameTVConstants.INT_ZERO;
    private int mStoreTabWidth = FrameTVConstants.INT_ZERO;
    private int mUnselectedTabHeight = FrameTVConstants.INT_ZERO;
    /**
     * Margins in base units, passed through Utils.getAdaptiveWidthValue before every use; the left
     * and store-right values put space at the outer edges of the tab row.
     */
    private int mTabMarginLeft = 30;
    private int mTabMarginRight = 0;
    private int mTabMarginStoreRight = 30;

    private boolean hasShownSSOLoginDialog = false;

    /**
     * Text sizes in pixels, scaled once when the fragment is built; the unselected size also
     * serves as the per-character width guess in getTabWidthSize and getTwoTabWidthSize.
     */
    private int mSelectedTextSizeInPx = Utils.getAdaptiveWidthValue(51);
    private int mUnselectedTextSizeInPx = Utils.getAdaptiveWidthValue(39);

    /**
     * Creates the fragment with no arguments bundle; everything it needs is read from singletons
     * and resources.
     */
    public static FrameTVContentWrapperFragment getInstance() {
        FrameTVContentWrapperFragment frameTVContentWrapperFragment = new FrameTVContentWrapperFragment();
        return frameTVContentWrapperFragment;
    }

    /**
     * Shows FrameSubscriptionDialog once: after a successful show the preference flag is set, so
     * later calls do nothing. Without subscription data it returns before touching the flag, so a
     * later call can still show it. Any fragment already tagged "subscription" is removed in the
     * same transaction so two dialogs never stack, and commitAllowingStateLoss lets the commit go
     * through even after the activity has saved its state.
     */
    public void showFreeTrialPopupIfNeeded() {
        if (!FrameTVDataManager.getInstance().isSubscriptionDataAvailable()) {
            Log.e(TAG, "showFreeTrialPopupIfNeeded : Subscription Data unavailable");
            return;
        }
        CompanionSharedPreferences prefs = SmartViewApplication.getInstance().getSharedPreferences();
        boolean hasShown = prefs.getShowSubscriptionFreeTrial();
        if (!hasShown) {

            // Needs the fragment to be attached, since getActivity supplies the fragment manager.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("subscription");

            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            DialogFragment newFragment = FrameSubscriptionDialog.newInstance();
            ft.add(newFragment, "subscription").commitAllowingStateLoss();
            prefs.setShowSubscriptionFreeTrial(true);
        }
    }

    /**
     * Builds a two-button sign-in prompt. Login dismisses it and asks the host activity to start
     * the subscription flow, which requires the host to be a FrameTVActivity; Skip only dismisses.
     */
    private void showSSOLoginAlertDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getActivity());
        Resources res = getActivity().getApplicationContext().getResources();
        String title = res.getString(R.string.MAPP_SID_FRAMETV_SIGN_IN_REQUIRED);
        String desc = res.getString(R.string.MAPP_SID_FRAMETV_TO_PROCEED_WITH_YOUR_SUBSCRIPTION_AND_PURCHASE_SIGN_IN_TO_YOUR_SAMSUNG_ACCOUNT_ON_THE_FRAME);
        String skip = res.getString(R.string.COM_SID_SKIP);
        String login = res.getString(R.string.COM_SID_LOGIN);
        builder.setTitle(title);
        builder.setMessage(desc);
        builder.setPositiveButton(login, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((FrameTVActivity) getActivity()).startSubscriptionActivity(30);
            }

        });
        builder.setNegativeButton(skip, new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frametv_fragment_content_wrapper, container, false);
        mViewPagerBody = (ViewPager) view.findViewById(R.id.view_pager);
        // The adapter gets the activity's fragment manager, so its page fragments are managed at
        // activity level.
        FrameTVContentBodyAdapter frameTVContentBodyAdapter = new FrameTVContentBodyAdapter(getActivity().getSupportFragmentManager());
        mViewPagerBody.setAdapter(frameTVContentBodyAdapter);

        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // setupWithViewPager creates one tab per adapter page, so the tab count that createTabs
        // loops over comes from the adapter; the custom views must be built after this call.
        mTabLayout.setupWithViewPager(mViewPagerBody);
        mViewPagerBody.clearFocus();

        // The strip is made tall enough for a selected tab, which grows to the unselected height
        // plus the bottom padding.
        mTabLayout.getLayoutParams().height = getUnselectedTabHeight() + TAB_BOTTOM_PADDING;
        mFrameTabLayout = view.findViewById(R.id.frametv_tab_layout);
        mFrameTabLayout.getLayoutParams().height = getUnselectedTabHeight() + TAB_BOTTOM_PADDING;

        ImageView backStrip = (ImageView) view.findViewById(R.id.frametv_tab_back_image);
        // The back strip is half a padding shorter than the tab strip.
        backStrip.getLayoutParams().height = getUnselectedTabHeight() + TAB_BOTTOM_PADDING / 2;

        // Iterate over all tabs and set the custom view
        createTabs(mTabLayout);

        // Initial styling relies on createTabs having given every tab a RelativeLayout view. In
        // the CHINA_COUNTRY_CODE mode only tab 0 is styled; otherwise tabs 0 and 1 are styled, and
        // tab 2 as well when the store tab is enabled.
        if (FrameTVConstants.CHINA_COUNTRY_CODE) {
            setTabSelected(mTabLayout.getTabAt(0));
        } else {
            setTabSelected(mTabLayout.getTabAt(0));
            setTabUnselected(mTabLayout.getTabAt(1));

            if (FrameTVConstants.STORE_TAB_ENABLE) {
                setTabUnselected(mTabLayout.getTabAt(2));
            }
        }

        // The handler styles the tab and also moves the pager to the tab's position itself.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabSelected(tab);
                try {
                    mViewPagerBody.setCurrentItem(tab.getPosition());
                    // Position 2 is the store tab. A user signed in on the TV who is not
                    // subscribed and has a free trial available gets the trial dialog; a user not
                    // signed in gets the sign-in prompt once, guarded by its own preference flag.
                    if (tab.getPosition() == 2) {
                        if (FrameTVDataManager.getInstance().isUserLoggedInOnTV()) {
                            if (!FrameSubscriptionActivity.isSubscribed() && FrameSubscriptionActivity.isFreeTrialAvailable()) {

                                showFreeTrialPopupIfNeeded();
                            }
                        } else {
                            CompanionSharedPreferences prefs = SmartViewApplication.getInstance().getSharedPreferences();

                            if (prefs != null && !prefs.getHasShownSSOLoginPopup()) {
                                showSSOLoginAlertDialog();
                                prefs.setHasShownSSOLoginPopup(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("ContentWrapperFragment", "Something went wrong");
                    e.printStackTrace();
                    mViewPagerBody.setCurrentItem(0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabUnselected(tab);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab at position 0, 1 or 2 reapplies the selected style.
                if (tab.getPosition() < FRAMETV_TAB_SIZE) {
                    setTabSelected(tab);
                }
            }
        });

        return view;
    }

    /**
     * Gives each tab a RelativeLayout whose child 0 is an ImageView and child 1 a TextView400.
     * setTabSelected and setTabUnselected read the children by these indexes, so the order of
     * addView below must not change.
     */
    private void createTabs(final TabLayout tabLayout) {
        final Context context = getContext();
        for (int position = 0; position < tabLayout.getTabCount(); position++) {
            // Generate custom layout for tabItem
            final RelativeLayout relativeLayout = new RelativeLayout(context);
            int width = getTabWidth(position);
            int marginLeft = Utils.getAdaptiveWidthValue(mTabMarginLeft);
            int marginRight = Utils.getAdaptiveWidthValue(mTabMarginRight);
            Log.d(TAG, " marginLeft : " + marginLeft + ",  marginRight : " + marginRight);

            // Margin rules: in the CHINA_COUNTRY_CODE mode the strip fills its parent, is padded
            // on each side by a quarter of tab 1's width, and every tab matches its parent with no
            // margins. With the store tab enabled, tab 0 keeps the left margin, tab 1 has no left
            // margin and tab 2 gets the store right margin. With two tabs, tab 0 has only a left
            // margin and tab 1 only a right one.
            if (FrameTVConstants.CHINA_COUNTRY_CODE) {
                tabLayout.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                tabLayout.setPadding(getTabWidth(1) / 4, 0, getTabWidth(1) / 4, 0);
                width = LinearLayout.LayoutParams.MATCH_PARENT;
                marginLeft = FrameTVConstants.INT_ZERO;
                marginRight = FrameTVConstants.INT_ZERO;
            } else if (FrameTVConstants.STORE_TAB_ENABLE) {
                if (position == 1) {
                    marginLeft = 0;
                } else if (position == 2) {
                    marginLeft = 0;
                    marginRight = Utils.getAdaptiveWidthValue(mTabMarginStoreRight);
                }
            } else {
                if (position == 0) {
                    marginLeft = Utils.getAdaptiveWidthValue(mTabMarginLeft);
                    marginRight = FrameTVConstants.INT_ZERO;
                } else if (position == 1) {
                    marginLeft = FrameTVConstants.INT_ZERO;
                    marginRight = Utils.getAdaptiveWidthValue(mTabMarginLeft);
                }
            }
            int height = getUnselectedTabHeight();
            relativeLayout.setLayoutParams(new FrameLayout.LayoutParams(width,
                    height));
            relativeLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.COLOR_0D0E0D));

            // The ImageView carries the tab's size and margins and is the view the shimmer
            // animation runs on when the tab is selected.
            ImageView view = new ImageView(context);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(width, height);
            params.setMargins(marginLeft, FrameTVConstants.INT_ZERO, marginRight, 0);
            view.setLayoutParams(params);

            TextView400 textView400 = new TextView400(context);
            RelativeLayout.LayoutParams rparams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            textView400.setLayoutParams(rparams);
            textView400.setGravity(Gravity.CENTER);

            view.setBackgroundColor(Color.BLACK);
            textView400.setTextColor(getResources().getColor(R.color.COLOR_808080));
            // In the CHINA_COUNTRY_CODE mode every tab shows the same label; otherwise the label
            // follows the position, and any position from 2 up shows the store label.
            if (FrameTVConstants.CHINA_COUNTRY_CODE) {
                textView400.setText(R.string.COM_TV_SID_FRAMETV_MY_COLLECTION);
            } else if (position == 0) {
                textView400.setText(R.string.COM_TV_SID_FRAMETV_SAMSUNG_CONNECTION);
            } else if (position == 1) {
                textView400.setText(R.string.COM_TV_SID_FRAMETV_MY_COLLECTION);
            } else {
                textView400.setText(R.string.COM_TV_SID_FRAMETV_APP_STORE);
            }

            relativeLayout.addView(view);
            relativeLayout.addView(textView400);
            tabLayout.getTabAt(position).setCustomView(relativeLayout);
        }
    }

    /**
     * Applies the selected look using the same margin rules as createTabs, with zero margins in
     * the CHINA_COUNTRY_CODE mode. The tab grows by TAB_BOTTOM_PADDING and turns black, its text
     * turns white at the larger size, and a shimmer animation starts on the image.
     */
    private void setTabSelected(TabLayout.Tab tab) {
        int idx = tab.getPosition();
        int marginLeft = Utils.getAdaptiveWidthValue(mTabMarginLeft);
        int marginRight = Utils.getAdaptiveWidthValue(mTabMarginRight);
        if (FrameTVConstants.CHINA_COUNTRY_CODE) {
            marginLeft = Utils.getAdaptiveWidthValue(0);
            marginRight = Utils.getAdaptiveWidthValue(0);
        } else if (FrameTVConstants.STORE_TAB_ENABLE) {
            if (idx == 1) {
                marginLeft = 0;
            } else if (idx == 2) {
                marginLeft = 0;
                marginRight = Utils.getAdaptiveWidthValue(mTabMarginStoreRight);
            }
        } else {
            if (idx == 0) {
                marginLeft = Utils.getAdaptiveWidthValue(mTabMarginLeft);
                marginRight = FrameTVConstants.INT_ZERO;
            } else if (idx == 1) {
                marginLeft = FrameTVConstants.INT_ZERO;
                marginRight = Utils.getAdaptiveWidthValue(mTabMarginLeft);
            }
        }

        RelativeLayout view = (RelativeLayout) tab.getCustomView();
        // Change the layout params to expand width for selected tab
        LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        parentParams.height = getUnselectedTabHeight() + TAB_BOTTOM_PADDING;
        if (FrameTVConstants.CHINA_COUNTRY_CODE) {
            // In the CHINA_COUNTRY_CODE mode the selected tab spans the screen width less both
            // scaled margins; for example, a 1080 px screen with scaled margins of 30 and 0 gives
            // 1050.
            parentParams.width = Utils.getSetNotificationWidthAndHeight().mWidth - Utils.getAdaptiveWidthValue(mTabMarginLeft) - Utils.getAdaptiveWidthValue(mTabMarginRight);
        } else {
            parentParams.width = getTabWidth(idx);
        }
        parentParams.setMargins(marginLeft, 0, marginRight, 0);
        view.setBackgroundColor(Color.BLACK);
        view.setLayoutParams(parentParams);
        view.setGravity(Gravity.CENTER);
        // setElevation only exists from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(0);
        }

        ImageView imageView = (ImageView) view.getChildAt(0);
        imageView.setBackgroundColor(Color.BLACK);
        ((TextView400) view.getChildAt(1)).setTextColor(Color.WHITE);
        ((TextView400) view.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mSelectedTextSizeInPx);
        ((TextView400) view.getChildAt(1)).setGravity(Gravity.CENTER);

        AnimationHelper.startScaleShimmerAnimation(imageView, null);

    }

    /**
     * Restores the unselected look: base height, cached width, grey text at the smaller size and
     * no text padding. There is no CHINA_COUNTRY_CODE branch here, so margins follow the store or
     * two-tab rules in every mode.
     */
    private void setTabUnselected(TabLayout.Tab tab) {
        int idx = tab.getPosition();
        int marginLeft = Utils.getAdaptiveWidthValue(mTabMarginLeft);
        int marginRight = Utils.getAdaptiveWidthValue(mTabMarginRight);
        if (FrameTVConstants.STORE_TAB_ENABLE) {
            if (idx == 1) {
                marginLeft = 0;
            } else if (idx == 2) {
                marginLeft = 0;
                marginRight = Utils.getAdaptiveWidthValue(mTabMarginStoreRight);
            }
        } else {
            if (idx == 0) {
                marginLeft = Utils.getAdaptiveWidthValue(mTabMarginLeft);
                marginRight = FrameTVConstants.INT_ZERO;
            } else if (idx == 1) {
                marginLeft = FrameTVConstants.INT_ZERO;
                marginRight = Utils.getAdaptiveWidthValue(mTabMarginLeft);
            }
        }
        RelativeLayout view = (RelativeLayout) tab.getCustomView();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        params.height = getUnselectedTabHeight();
        params.width = getTabWidth(idx);
        params.setMargins(marginLeft, 0, marginRight, 0);
        view.setLayoutParams(params);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setElevation(0);
        }
        view.getChildAt(0).setBackgroundColor(Color.BLACK);
        ((TextView400) view.getChildAt(1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, mUnselectedTextSizeInPx);
        ((TextView400) view.getChildAt(1)).setTextColor(getResources().getColor(R.color.COLOR_808080));
        ((TextView400) view.getChildAt(1)).setPadding(0, 0, 0, 0);

    }

    @Override
    public void clearFragment() {
        // Detaches the adapter and drops the pager reference so the pages are no longer held
        // through this fragment.
        mViewPagerBody.setAdapter(null);
        mViewPagerBody = null;

    }

    /**
     * Maps a tab position to its cached width; any position outside 0 to 2 gives 0.
     */
    private int getTabWidth(int tabIndex) {
        int tabWidth = FrameTVConstants.INT_ZERO;
        switch (tabIndex) {
            case TAB_FRAME_COLLECTION_LOCATION:
                tabWidth = getFrameCollectionTabWidth();
                break;
            case TAB_MY_GALLERY_LOCATION:
                tabWidth = getMyGalleryTabWidth();
                break;
            case 2:
                tabWidth = getStoreTabWidth();
                break;
            default:
                break;
        }
        return tabWidth;
    }

    /**
     * The width is the larger of one third of the screen width less the scaled margins and a rough
     * text width of characters times the unselected text size. For example, 1080 px with margins
     * 30 and 0 gives 350, while a 12-character title at 39 px gives 468, so 468 is returned.
     */
    private int getTabWidthSize(String title) {
        int cellWidth =0;
        cellWidth = (Utils.getSetNotificationWidthAndHeight().mWidth - Utils.getAdaptiveWidthValue(mTabMarginLeft) - Utils.getAdaptiveWidthValue(mTabMarginRight)) / 3;
        int textWidth = title.length() * mUnselectedTextSizeInPx;
        cellWidth = cellWidth > textWidth ? cellWidth : textWidth;
        return cellWidth;
    }

    /**
     * Same rule as getTabWidthSize but splits the width in half. With the same numbers, (1080 -
     * 30) / 2 = 525 beats 468, so 525 is returned.
     */
    private int getTwoTabWidthSize(String title) {
        int cellWidth =0;
        cellWidth = (Utils.getSetNotificationWidthAndHeight().mWidth - Utils.getAdaptiveWidthValue(mTabMarginLeft) - Utils.getAdaptiveWidthValue(mTabMarginRight)) / 2;
        int textWidth = title.length() * mUnselectedTextSizeInPx;
        cellWidth = cellWidth > textWidth ? cellWidth : textWidth;
        return cellWidth;
    }

    /**
     * Uses the three-way split when the store tab is enabled and the two-way split otherwise, then
     * caches the result.
     */
    private int getFrameCollectionTabWidth() {
        if (mFrameCollectionTabWidth != FrameTVConstants.INT_ZERO) {
            return mFrameCollectionTabWidth;
        } else {
            if (FrameTVConstants.STORE_TAB_ENABLE) {
                mFrameCollectionTabWidth = getTabWidthSize(getString(R.string.COM_TV_SID_FRAMETV_SAMSUNG_CONNECTION));
            } else {
                mFrameCollectionTabWidth = getTwoTabWidthSize(getString(R.string.COM_TV_SID_FRAMETV_SAMSUNG_CONNECTION));
            }
            Log.d(TAG, "mFrameCollectionTabWidth : " + mFrameCollectionTabWidth);
            return mFrameCollectionTabWidth;
        }
    }

    /**
     * Same computation as getFrameCollectionTabWidth, using the My Collection label.
     */
    private int getMyGalleryTabWidth() {
        if (mMyGalleryTabWidth != FrameTVConstants.INT_ZERO) {
            return mMyGalleryTabWidth;
        } else {
            if (FrameTVConstants.STORE_TAB_ENABLE) {
                mMyGalleryTabWidth = getTabWidthSize(getString(R.string.COM_TV_SID_FRAMETV_MY_COLLECTION));
            } else {
                mMyGalleryTabWidth = getTwoTabWidthSize(getString(R.string.COM_TV_SID_FRAMETV_MY_COLLECTION));
            }
            Log.d(TAG, "mMyGalleryTabWidth : " + mMyGalleryTabWidth);
            return mMyGalleryTabWidth;
        }
    }

    /**
     * Converts a dimension resource through Utils.convertHeightPixelValue once and caches the
     * result. Every tab height and strip height in this class is based on it.
     */
    private int getUnselectedTabHeight() {
        if (mUnselectedTabHeight != FrameTVConstants.INT_ZERO) {
            return mUnselectedTabHeight;
        } else {
            mUnselectedTabHeight = Utils.convertHeightPixelValue(R.dimen.dimen_45dp_h);
            Log.d(TAG, "mUnselectedTabHeight : " + mUnselectedTabHeight);
            return mUnselectedTabHeight;
        }
    }

    /**
     * Always uses the three-way split, because a store tab exists only in the three-tab layout.
     */
    private int getStoreTabWidth() {
        if (mStoreTabWidth != FrameTVConstants.INT_ZERO) {
            return mStoreTabWidth;
        } else {
            mStoreTabWidth = getTabWidthSize(getString(R.string.COM_TV_SID_FRAMETV_APP_STORE));
            Log.d(TAG, "mStoreTabWidth : " + mStoreTabWidth);
            return mStoreTabWidth;
        }
    }

}
