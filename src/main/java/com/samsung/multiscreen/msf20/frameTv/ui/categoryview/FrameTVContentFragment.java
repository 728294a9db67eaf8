/*
 * Shows one tab of content lists in a RecyclerView and switches among loading, error, content and
 * subscription panels. onCreateView gets the tab's categories from the shared contents data
 * manager, builds the list adapter and registers the fragment, so the manager can push changes
 * through updateContentsLists until onDestroyView unregisters it. Updates for another tab are
 * dropped, and the rest run on the UI thread, either refreshing the subscription controls or
 * feeding new data to the adapter. The loading flag is static and shared by every instance, and
 * onResume reads it to decide whether to show the progress panel. setupView sets all four panels'
 * visibility at once from a single view type.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.categoryview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentBodyFragment;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentInterface;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionActivity;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.Button500;

import java.util.List;

/**
 * Implementing the content interface lets the data manager call updateContentsLists on each
 * registered fragment.
 */
public class FrameTVContentFragment extends Fragment implements FrameTVContentInterface {

    private final static String TAG = "FrameTVContentFragment";

    /**
     * The view types are distinct powers of two, but setupView matches them as separate switch
     * cases, so each call applies exactly one of them.
     */
    private static final int VIEW_TYPE_LOADING_CONTENT_PROGRESS  = 1;
    private static final int VIEW_TYPE_LOADING_CONTENT_ERROR     = 2;
    private static final int VIEW_TYPE_CONTENT_DISPLAY           = 4;
    private static final int VIEW_TYPE_SUBSCRIPTION_DISPLAY      = 8;

    /**
     * Stays -1 until setTabPosition runs. Tab 1 is the one that checks the gallery lists for its
     * empty-state text and skips store errors, and tab 2 is the only one that gets the
     * subscription controls.
     */
    private int mTabPosition = -1;

    private View mIndependentContentBody;
    /**
     * Static, so it is shared by all instances: any fragment's update clears it, even an update
     * meant for another tab, because updateContentsLists resets it before the tab filter.
     */
    private static boolean mIsLoading;
    private RecyclerView mRecyclerView;
    private FrameTVContentRecyclerViewAdapter mFrameTVContentRecyclerViewAdapter;
    private TextView mNoContentsMyCollection;
    private View mLoadingLayout;
    private View mLoadingErrorLayout;
    private Button mReloadButton;
    /**
     * These three stay null until addSubscriptionUI finds them. The button and the subscribed
     * layout are only looked up on tab 2.
     */
    private View mSubscriptionLayout = null;
    private Button mSubscribeButton = null;
    private RelativeLayout mSubscribedLayout = null;

    public FrameTVContentFragment() {
        //required default constructer for fagment class
    }

    /**
     * Must be called before onCreateView, because the position chooses the categories, the
     * adapter's data and whether subscription controls are built.
     */
    public void setTabPosition(int tabPosition) {
        Log.i(TAG, "setTabPosition");
        mTabPosition = tabPosition;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_content_body, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_content_body);
        mLoadingLayout = view.findViewById(R.id.frametv_server_data_loading_layout);
        mLoadingErrorLayout = view.findViewById(R.id.frametv_server_data_loading_error);

        // Overrides whatever position the pager set, so in this region every page built here shows
        // tab 1's content.
        if (FrameTVConstants.CHINA_COUNTRY_CODE) {
            //adjust tab position for china
            mTabPosition = FrameTVConstants.INT_ONE;
        }

        //if contents already loading skip
        String []categories = FrameTVContentsDataManager.getCategories(mTabPosition);

        // Loading is only assumed when categories are missing and the host is FrameTVActivity. Any
        // other host, or present categories, clears the shared flag.
        if ((categories == null) && (getActivity() instanceof FrameTVActivity)) {
            mIsLoading = true;
        } else {
            mIsLoading = false;
        }

        Log.i(TAG, "onCreateView: mIsLoading - " + mIsLoading);

        // The reload button lives inside the error layout, so it is looked up there and not in the
        // root view.
        mReloadButton = (Button500) mLoadingErrorLayout.findViewById(R.id.frametv_server_data_reload_button);

        //Create recycler view
        mFrameTVContentRecyclerViewAdapter = new FrameTVContentRecyclerViewAdapter(mTabPosition, (FrameTVActivity) getActivity(), categories);

        mRecyclerView.setNestedScrollingEnabled(true);
        mRecyclerView.addItemDecoration(new EdenContentBodyFragment.ItemDecoration());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mFrameTVContentRecyclerViewAdapter);

        //Initialise for no purchase
        mNoContentsMyCollection = (TextView) view.findViewById(R.id.frametv_no_mycollection_photos);
        mNoContentsMyCollection.setVisibility(View.GONE);

        // Runs after the region override, so the subscription controls are built for the final tab
        // position.
        addSubscriptionUI(view);

        mIndependentContentBody = view;

        //Register this fragment for upload and purchase update
        FrameTVContentsDataManager.registerContentsUploadSubscribtion(this);

        return mIndependentContentBody;
    }

    @Override
    public void updateContentsLists(final int type, final int tabPosition, final String category, final FrameTVResult result) {
        Log.i(TAG, "updateContentsLists: result - " + result + ", tabPosition: " + tabPosition + ", mTabPosition: " + mTabPosition);
        mIsLoading = false;

        // All tabs share one registration list, so each fragment drops updates meant for other
        // positions.
        if (mTabPosition != tabPosition) {
            Log.d(TAG, "updateContentsLists : ignore update");
            return;
        }

        //Ensuring UI updation happens from main thread
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Type 200 arriving for tab 2 only refreshes the subscription controls and leaves
                // the panels as they are.
                if ((type == 200) && (tabPosition == 2)) {
                    Log.i(TAG, "UPDATE_STORE_SUBSCRIPTION_UI in updateContentsLists");
                    refreshSubscriptionButton();
                } else {
                    // The content panel is shown first, so a store error handled just below can
                    // replace it with the error panel.
                    setupView(VIEW_TYPE_CONTENT_DISPLAY);

                    // Store errors are ignored on tab 1. For example, tab 0 receiving a store
                    // error shows the error panel, while tab 1 receiving the same result falls to
                    // the else branch, where the non-success result skips the data update and the
                    // content panel stays.
                    if ((mTabPosition != 1) && (result != FrameTVResult.ERROR_NONE) && (FrameTVResult.isStoreError(result))) {
                        showStoreError(result);
                    } else {
                        //update the items on the ui if data is available
                        if (tabPosition == mTabPosition && result == FrameTVResult.ERROR_NONE) {
                            mFrameTVContentRecyclerViewAdapter.updateFrameContentsMap(type, category);
                            mFrameTVContentRecyclerViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Each call installs a new click listener, replacing the previous one on the reload button.
     */
    public void showStoreError(FrameTVResult result) {

        Log.e(TAG, "showStoreError - Error occurred: " + result);

        if (mLoadingErrorLayout != null) {
            Log.i(TAG, "showStoreError - mLoadingErrorLayout is not null");
            setupView(VIEW_TYPE_LOADING_CONTENT_ERROR);
            mReloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Reload server data when categories are not yet available
                    String []categories = FrameTVContentsDataManager.getCategories(mTabPosition);

                    if ((categories == null) && (getActivity() instanceof FrameTVActivity)) {
                        mIsLoading = true;
                        Log.i(TAG, "reloadButton:onClick - " + mIsLoading + ", calling initSeverDataCollection()");
                        // The progress panel stays up until the next updateContentsLists call
                        // switches back to content display.
                        FrameTVContentsDataManager.reloadServerDataCollection();
                        setupView(VIEW_TYPE_LOADING_CONTENT_PROGRESS);
                    } else {
                        setupView(VIEW_TYPE_CONTENT_DISPLAY);
                    }
                }
            });
        } else {
            Log.i(TAG, "showStoreError - mLoadingErrorLayout is null");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: this - " + this);

        // Unregistering here, and not in onDestroy, matches the registration in onCreateView, so a
        // fragment without a view gets no UI callbacks.
        FrameTVContentsDataManager.UnregisterContentsUploadSubscribtion(this);
    }

    private void addSubscriptionUI(View inflatedView) {
        mSubscriptionLayout = inflatedView.findViewById(R.id.subscription_store_layout);
        // Without the subscription layout, no subscription controls are wired and the method
        // returns early.
        if (mSubscriptionLayout == null) {
            Log.e(TAG, "addSubscriptionUI: mSubscriptionLayout null");
            return;
        }

        // Hidden by default. Only refreshSubscriptionButton or setupView make it visible, and only
        // for tab 2.
        mSubscriptionLayout.setVisibility(View.GONE);

        if (mTabPosition == 2) {
            mSubscribeButton = (Button) inflatedView.findViewById(R.id.store_subscribe_button);
            mSubscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int nextActivity;
                    // The TV login state decides which of two codes is passed to the activity when
                    // subscription starts. Only the logged-in path sends the analytics click
                    // event.
                    if (FrameTVDataManager.getInstance().isUserLoggedInOnTV()) {
                        Log.d(TAG, "SubscribeButton:onClick - User logged In. Launch subs_details");
                        nextActivity = 10;
                        //analytics
                        AnalyticsManager.getInstance().sendClickEvent(90, null, null, null);
                    } else {
                        Log.d(TAG, "SubscribeButton:onClick - User not logged In. Launch sso_login");
                        nextActivity = 30;
                    }
                    ((FrameTVActivity) getActivity()).startSubscriptionActivity(nextActivity);
                }
            });

            mSubscribedLayout = (RelativeLayout) inflatedView.findViewById(R.id.store_subscribed_layout);
            View manageSubscriptionView = inflatedView.findViewById(R.id.manage_subs_layout);
            manageSubscriptionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((FrameTVActivity) getActivity()).startSubscriptionActivity(10);
                }
            });
            // Sets the controls' initial state right away, without waiting for a subscription
            // update.
            refreshSubscriptionButton();
        }
    }

    /**
     * Called during setup and from updateContentsLists. It does nothing on tabs other than 2.
     * Logged in and subscribed shows the manage layout. Logged in but not subscribed shows the
     * subscribe button with free-trial or renewal text. Not logged in shows the button with
     * sign-in text.
     */
    public void refreshSubscriptionButton() {
        if (mTabPosition == 2) {
            mSubscriptionLayout.setVisibility(View.VISIBLE);
            FrameTVDataManager frameTvDataManager = FrameTVDataManager.getInstance();
            if (frameTvDataManager.isUserLoggedInOnTV()) {
                if (FrameSubscriptionActivity.isSubscribed()) {
                    //Show manage subs layout
                    mSubscribeButton.setVisibility(View.GONE);
                    mSubscribedLayout.setVisibility(View.VISIBLE);
                } else {
                    //Show subscribe button
                    mSubscribeButton.setVisibility(View.VISIBLE);
                    mSubscribedLayout.setVisibility(View.GONE);
                }

                // set subscribe button text
                boolean isSubscribed = FrameSubscriptionActivity.isSubscribed();
                boolean isFreeTrialAvailable = FrameSubscriptionActivity.isFreeTrialAvailable();
                if (!isSubscribed) {
                    if (isFreeTrialAvailable) {
                        // Free Trial is available and not subscribed. Show "Start Your Free Trial" button
                        mSubscribeButton.setText(R.string.COM_TV_SID_FRAMETV_START_YOUR_FREE_TRIAL_UPPER);
                    } else {
                        // Free Trial is not available and not subscribed. Show "Membership Renewal" button
                        mSubscribeButton.setText(R.string.MAPP_SID_FRAMETV_RENEW_MY_MEMBERSHIP);
                    }
                }

            } else {
                mSubscribedLayout.setVisibility(View.GONE);
                mSubscribeButton.setVisibility(View.VISIBLE);
                mSubscribeButton.setText(R.string.MAPP_SID_FRAMETV_MEMBERSHIP_SIGN_IN_TO_SAMSUNG_ACCOUNT);
            }
        }
    }

    /**
     * Runs only for tab 1. It checks four lists from the data manager and treats null the same as
     * empty.
     */
    private void updateNoPhotosText() {
        if (mTabPosition == 1) {
            boolean hasDevicePhotos = false;
            boolean hasPurchaseArtworks = false;
            boolean hasPhotosOnTV = false;
            boolean hasRecentlySet = false;

            List<String> devicePhotosList = FrameTVContentsDataManager.getDevicePhotosCategoryNames();

            if (devicePhotosList == null) {
                Log.d(TAG, "UpdateNoText: devicePhotosList is null");
            } else if (devicePhotosList.isEmpty()) {
                Log.d(TAG, "UpdateNoText: devicePhotosList is empty");
            } else {
                Log.d(TAG, "UpdateNoText: hasDevicePhotos");
                hasDevicePhotos = true;
            }

            List<FrameContentItem> purchaseArtworkList = FrameTVContentsDataManager.getContentItemList(1, FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);

            if (purchaseArtworkList == null) {
                Log.d(TAG, "UpdateNoText: purchaseArtwork List is null");
            } else if (purchaseArtworkList.isEmpty()) {
                Log.d(TAG, "UpdateNoText: purchaseArtwork is empty");
            } else {
                Log.d(TAG, "UpdateNoText: hasPurchaseArtworks");
                hasPurchaseArtworks = true;
            }

            List<FrameContentItem> photosOnTVList = FrameTVContentsDataManager.getContentItemList(1, FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME);

            if (photosOnTVList == null) {
                Log.d(TAG, "UpdateNoText: PhotosOnTV List is null");
            } else if (photosOnTVList.isEmpty()) {
                Log.d(TAG, "UpdateNoText: PhotosOnTV is empty");
            } else {
                Log.d(TAG, "UpdateNoText: hasPhotosOnTV");
                hasPhotosOnTV = true;
            }

            List<FrameContentItem> recentlySetList = FrameTVContentsDataManager.getContentItemList(1, FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME);

            if (recentlySetList == null) {
                Log.d(TAG, "UpdateNoText: RecentlySet List is null");
            } else if (recentlySetList.isEmpty()) {
                Log.d(TAG, "UpdateNoText: RecentlySet is empty");
            } else {
                Log.d(TAG, "UpdateNoText: hasRecentlySet");
                hasRecentlySet = true;
            }

            // One non-empty list is enough to hide the message. For example, if device photos are
            // empty but the purchased list holds one item, the text is cleared and hidden. The
            // message shows only when all four lists are null or empty.
            if ( hasDevicePhotos || hasPurchaseArtworks || hasPhotosOnTV || hasRecentlySet) {
                mNoContentsMyCollection.setText("");
                mNoContentsMyCollection.setVisibility(View.GONE);
            }else {
                mNoContentsMyCollection.setVisibility(View.VISIBLE);
                mNoContentsMyCollection.setText(R.string.MAPP_SID_FRAMETV_PURCHASE_ARTWORK_AND_ADD_YOUR_PHOTOS_TO_PERSONALIZE_THE_FRAME_EXPERIENCE);
            }
        }
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume mIsLoading - " + mIsLoading);
        super.onResume();

        // Recomputed on every resume, so the empty-state message reflects the lists as they are
        // when the fragment returns.
        updateNoPhotosText();

        // Tab 1 never shows the progress panel here, even while the shared loading flag is set.
        if ((mTabPosition != 1) && (mIsLoading)) {
            setupView(VIEW_TYPE_LOADING_CONTENT_PROGRESS);
        }

        FrameTVBaseActivity activity = (FrameTVBaseActivity) getActivity();
        Log.d(TAG,"isAppWentToBg" + FrameTVBaseActivity.isAppWentToBg);

        activity = (FrameTVBaseActivity) getActivity();
        // A static flag on the base activity. When it is set, the local photo map is rebuilt and
        // the adapter refreshed, and the flag is then reset so this happens once per return.
        if (FrameTVBaseActivity.isAppWentToBg) {
            Log.d(TAG, "isAppWentToBg Refreshing the phone image list");
            FrameTVContentsDataManager.generateLocalPhotosMap();

            mFrameTVContentRecyclerViewAdapter.notifyDataSetChanged();
            mFrameTVContentRecyclerViewAdapter.updateFrameContentsMap();

            activity = (FrameTVBaseActivity) getActivity();
            FrameTVBaseActivity.isAppWentToBg = false;
        }
    }

    /**
     * Every visibility starts as GONE, so an unknown type hides all four panels.
     */
    private void setupView(int type) {
        int progressVisibility  = View.GONE;
        int errorMessageVisibility = View.GONE;
        int recyclerViewVisibility = View.GONE;
        int subscriptionVisibility = View.GONE;

        Log.i(TAG, "SetupView : type : " + type + " mTabposition : " + mTabPosition);
        switch (type) {
            case VIEW_TYPE_LOADING_CONTENT_PROGRESS:
                progressVisibility     = View.VISIBLE;
                errorMessageVisibility = View.GONE;
                // While loading, the recycler stays visible under the progress panel. Only the
                // error type hides the recycler.
                recyclerViewVisibility = View.VISIBLE;
                subscriptionVisibility = View.GONE;
                break;

            case VIEW_TYPE_LOADING_CONTENT_ERROR:
                progressVisibility     = View.GONE;
                errorMessageVisibility = View.VISIBLE;
                recyclerViewVisibility = View.GONE;
                subscriptionVisibility = View.GONE;
                break;

            case VIEW_TYPE_CONTENT_DISPLAY:
                progressVisibility     = View.GONE;
                errorMessageVisibility = View.GONE;
                recyclerViewVisibility = View.VISIBLE;
                // Content display shows the subscription panel only on tab 2, and it also hides
                // the no-photos text. For example, type 4 on tab 2 leaves both the recycler and
                // the subscription panel visible.
                subscriptionVisibility = (mTabPosition == 2) ? View.VISIBLE : View.GONE;
                mNoContentsMyCollection.setVisibility(View.GONE);
                break;

            case VIEW_TYPE_SUBSCRIPTION_DISPLAY:
                progressVisibility     = View.GONE;
                errorMessageVisibility = View.GONE;
                recyclerViewVisibility = View.VISIBLE;
                subscriptionVisibility = View.VISIBLE;
                break;

            default:
                break;
        }

        Log.i(TAG,"progressVisibility-errorMessageVisibility-recyclerViewVisibility-subscriptionVisibility:"
                + progressVisibility +"-"+ errorMessageVisibility + "-" + recyclerViewVisibility + "-" + subscriptionVisibility);
        // All four panels are applied together, so each call fully replaces the visibility set by
        // the previous one.
        mLoadingLayout.setVisibility(progressVisibility);
        mLoadingErrorLayout.setVisibility(errorMessageVisibility);
        mRecyclerView.setVisibility(recyclerViewVisibility);
        mSubscriptionLayout.setVisibility(subscriptionVisibility);
    }

}
