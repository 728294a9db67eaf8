/*
 * Shows one photo or artwork at a time in a pager with a horizontal thumbnail strip, and lets the
 * user set it on the TV, preview it there, buy it, save or delete it, or open the collage, matte
 * and info screens. Intent extras read in initView choose the category, tab, view type and start
 * position; view types 2 and 3 draw from the content item list, and other types draw from the
 * device media list. selectedPosition is the shared path for every change of selection: it centres
 * the thumbnail, refreshes the details through updateCenterImage and records the new index. TV
 * commands go through inherited helpers and one of two response callbacks, whose events update the
 * check mark, the path-to-content map, the lists and the preview page on the UI thread.
 * Content-upload notifications arrive through updateContentsLists.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentInterface;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.db.FrameToPhoneMapHelper;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.Content;
import com.samsung.multiscreen.msf20.frameTv.ui.FrameTVAlert;
import com.samsung.multiscreen.msf20.frameTv.ui.FrameTVSinglePhotoInfoLayout;
import com.samsung.multiscreen.msf20.frameTv.ui.TimedDialogHandler;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVSinglePhotoInfoFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageCoachDialog;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte.FrameTVMatteActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionActivity;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.Button600;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Class provides view implementation of a single photo. In this are 
 * functionality related to single photo view are handled, e.g, pull down page , 
 * preview page etc.
 */
public class FrameTVSinglePhotoViewActivity extends FrameTVBaseActivity implements
        android.view.View.OnClickListener, FrameTVContentInterface {

    private static final String TAG                       = "FrameTVSinglePhotoViewActivity";
    /**
     * Held so the response callbacks can pass the activity to displayTVError; resetFields clears
     * it.
     */
    private Activity            mActivity;
    /**
     * Fragment tag used when the full-screen artwork fragment replaces the contents of its
     * container.
     */
    private static final String FrameTVArtWorkFullScreenFragmentTAG = "FrameTVArtWorkFullScreenFragmentTAG";
    /**
     * Container of the full-screen artwork fragment. onBackPressed closes full screen by hiding
     * this view, not by removing the fragment.
     */
    private View                mFrameTVArtworkFullViewLayout;
    private FrameTVArtWorkFullScreenFragment mFrameTVArtWorkFullScreenFragment;
    
    /**
     * Root of the preview page. Several methods test whether it is shown to decide if a preview is
     * running on the TV, so its visibility stands for the preview state.
     */
    private View                mPurchaseLayout;
    /**
     * Bottom bar that the preview page hides and hidePreviewPage shows again.
     */
    private View                mActivityBottomView;
    /**
     * Device photos of the current category, or null when the data manager has none. View types
     * other than 2 and 3 index this list with mSelectedPosition.
     */
    private List<? extends Media>      mLocalMedia;
    private Button600               mSetButton;
    private String              mCategoryName;
    /**
     * Device photo at the selected position, kept in step by selectedPosition; the full-screen
     * view and isMatteAvailable read it.
     */
    private Media               mImageMedia;
    private TextView600           mCategoryTextView;
    private ImageView           mTopBarShadow;
    private ImageView           mHeaderDivider;
    private ImageView           mSetChecker;
    private ImageView           mMoreButton;
    private ImageView           mBackToEdenTV;
    private ImageView           mPreviewImage;
    private ImageView           mPreviewMatteView;
    private ImageView           mPreviewShadowBoxImage;
    /**
     * Same view as mPagerViewlayout, used only to hide and show the pager around the preview page.
     */
    private View                mCenterViewLayout;
    private TextView400           mPurchaseTextLine2;
    private ProgressBar         mPreviewProgressBar;
    /**
     * True from a tap on Preview until a preview_started broadcast or an error response clears it.
     * While true, back, the more menu, pull-down and the eden button are ignored, so the user
     * cannot leave mid-preparation.
     */
    private boolean             mPreviewPrepare;
    /**
     * Decides which list backs the screen: types 2 and 3 use mContentsLists, other types use
     * mLocalMedia.
     */
    private int                 mViewType                 = FrameTVConstants.FIRST_INDEX_VALUE;
    /**
     * Last device-photo index shown by updateCenterImage; the collage screen gets it only when it
     * differs from the default index.
     */
    private int                 mSelectedIndex            = FrameTVConstants.DEFAULT_INDEX_VALUE;
    private RecyclerView        mImageLists;
    /**
     * Content items of the current tab and category, or null. For the spotlight category it is a
     * view that skips the first entry of the data manager's list.
     */
    private List<FrameContentItem>     mContentsLists;
    private FrameTVSinglePhotoViewAdapter mImageListsAdapter;
    /**
     * Index into whichever list backs the screen. The pager, the thumbnail adapter, every TV
     * command and the matte and collage launches all read it, so it must stay inside the list's
     * bounds.
     */
    private int                 mSelectedPosition;
    private int                 mTabPosition;
    /**
     * Marker title passed to showAlertDialog; when the title equals it the dialog becomes the
     * delete confirmation with swapped button labels and order.
     */
    private String              DIALOG_TYPE_DELETE        = "delete";
    /**
     * Path of the device photo last sent for saving or preview. The response callbacks map this
     * path to the new content id, so it must be set before saveImageToTV is called.
     */
    private String              mImageUrl;
    private FrameToPhoneMapHelper mImageMapHelper;
    /**
     * Content item waiting to be set: the item returned after a device photo upload, or the item
     * already mapped to the photo. The set-dialog buttons prefer it over the list item and then
     * clear it.
     */
    private FrameContentItem      mSingleSetImage           = null;    
    private FrameTVArtWorkDetailAdapter mImageViewPagerAdapter;
    private ViewPager              mCenterViewPager;
    private FrameTVSinglePhotoInfoLayout mPagerViewlayout;
    private Button              mPreviewCancelBn;
    private DialogFragment      mCoachDialogFragment;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Index held before the last selection change, so its thumbnail can be redrawn as unselected.
     */
    private int                 mPreviousPosition;
    private LinearLayout        mSetPreviewButtonLayout;
    private View                mButtonLayerView;
    /**
     * Failure alert kept so onDestroy can dismiss it if the activity ends while it is showing.
     */
    private Dialog              mLaunchFailAlertDialog;

    /**
     * Detail strings filled by updateCenterImage and passed to the info fragment by
     * enableInfoData.
     */
    private String mPhotoTitle, mPhotoTime, mPhotoSize, mPhotoResolution;
    /**
     * Thumbnail size for the selected item, computed once when the class loads; selectedPosition
     * uses the width to centre the strip.
     */
    public static int           SELECTED_IMAGE_HEIGHT     = Utils
                                                                  .convertHeightPixelValue(R.dimen.dimen_67dp_h);
    /**
     * Records that full screen was open so onConfigurationChanged can reopen it after rebuilding
     * the layout.
     */
    private boolean             mIsFrameTVArtWorkFullScreenFragmentShown;
    public static int           SELECTED_IMAGE_WIDTH      = SELECTED_IMAGE_HEIGHT;
    public static int           UNSELECTED_IMAGE_HEIGHT   = Utils
                                                                  .convertHeightPixelValue(R.dimen.dimen_54dp_h);
    public static int           UNSELECTED_IMAGE_WIDTH    = UNSELECTED_IMAGE_HEIGHT;
    /**
     * Tag used to find, dismiss and replace the info fragment.
     */
    private static final String TAG_PHOTO_INFO_FRAGMENT   = "PhotoInfoFragment";
    private FrameTVSinglePhotoInfoFragment mPhotoInfoFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mActivity = this;
        // Portrait and landscape use different layouts; onConfigurationChanged repeats this choice
        // when the device rotates.
        int orientation = mActivity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.frametv_single_photoview);
        } else {
            setContentView(R.layout.frametv_single_photoview_landscape);
        }
        mFABRemote.setVisibility(View.GONE);
        // Lays content out under the status bar; setRemateButtonLayoutTopMargine later pushes the
        // remote buttons down by the status bar height to make room.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Subscribes to upload notifications that arrive in updateContentsLists; onDestroy
        // unsubscribes.
        FrameTVContentsDataManager.registerContentsUploadSubscribtion(this);
        // Start at the first item; initView then overwrites this with the position from the
        // launching intent.
        mSelectedPosition = FrameTVConstants.INT_ZERO;
        initView(getIntent(), orientation);

    }

    @Override
    protected View.OnClickListener provideOnClickListener() {
        return this;
    }

    @Override
    protected void getFrameTVBroadcastMessage(String event, String status,
                                              String contentId, Intent intent) {
        // The TV has started a preview that this screen did not block, and the preview page is up,
        // so preparation is over and the page is closed.
        if (event.equalsIgnoreCase("preview_started") && !mIsPreviewBroadCastRxBlocked
                && mPurchaseLayout.isShown()) {
            mPreviewPrepare = false;
            hidePreviewPage();
        } else if (event.equalsIgnoreCase("preview_started")
                && mIsPreviewBroadCastRxBlocked) {
            // The blocked flag comes from an image_showed or image_previewed response, so this
            // preview belongs to this screen and the page moves to its waiting state instead of
            // closing.
            mPreviewPrepare = false;

            if (FrameTVSinglePhotoViewActivity.this.getResources()
                    .getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape only the need is recorded; showPreviewPage forces portrait, and
                // initView shows the waiting page when it finds this flag after the rebuild.
                mPreviewScrenNeeded = true;

            } else {

                // Same waiting state as showPreviewPage(false): spinner hidden, second line and
                // cancel button shown, and the base class timer started.
                mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
                mPreviewProgressBar.setVisibility(View.GONE);
                mPurchaseTextLine2.setVisibility(View.VISIBLE);
                mPreviewCancelBn.setVisibility(View.VISIBLE);
                this.timer.start();
            }
            // One-shot: the next preview_started broadcast is treated as unblocked again.
            mIsPreviewBroadCastRxBlocked = false;
        } else if (event.equals("image_selected")) {
            // A missing is_shown extra counts as true, so only an explicit false keeps the preview
            // page open.
            boolean isShowCommand = intent.getBooleanExtra("is_shown", true);
            if (isShowCommand && mPurchaseLayout != null && mPurchaseLayout.isShown()
                    && !mPreviewPrepare) {
                cancelProgressTimer();
                hidePreviewPage();

            }
        } else {
            super.getFrameTVBroadcastMessage(event, status, contentId, intent);
        }

    }

    @Override
    public void onDestroy() {
        // Dismissed here because a dialog still showing when its activity is destroyed leaks its
        // window.
        if (mLaunchFailAlertDialog != null && mLaunchFailAlertDialog.isShowing()) {
            mLaunchFailAlertDialog.dismiss();
        }
        mLaunchFailAlertDialog = null;
        // Drops the fullscreen layout flag set in onCreate and keeps only the stable layout flag.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        FrameTVContentsDataManager.UnregisterContentsUploadSubscribtion(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // Rotation reaches this method instead of recreating the activity, so the layout is
        // inflated again and every view field is bound anew through initView.
        Log.i(TAG, "onConfigurationChanged");

        super.onConfigurationChanged(newConfig);
        boolean isDialogShown = false;
        // A visible set-image dialog is closed through the base class before its views are
        // replaced.
        if (mFrameTVBroadcastDialogFragment != null
                && mFrameTVBroadcastDialogFragment.isVisible()) {
            handleImageSetDialogDismissAction(true, false);
            isDialogShown = false;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.frametv_single_photoview_landscape);
            mFABRemote.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.frametv_single_photoview);
        }
        // A null intent makes initView keep the current position, view type, category and tab
        // instead of reading launch extras.
        initView(null, newConfig.orientation);

        // The full-screen fragment's container belongs to the old layout, so the fragment is
        // placed again in the new one.
        if (mIsFrameTVArtWorkFullScreenFragmentShown) {
            showFrameTVArtWorkFullScreenFragment();
        }
        if (isDialogShown && mViewType != 1) {
            showSetImageDialog(mContentsLists.get(mSelectedPosition));
        } else if (isDialogShown && mSingleSetImage != null) {
            showSetImageDialog(mSingleSetImage);
        }
    }

    private void initView(Intent intent, int orientation) {

        // Map between device photo paths and TV content ids, used to tell whether a photo is
        // already on the TV.
        this.mImageMapHelper = FrameToPhoneMapHelper.getInstance();
        // Intent is null when called after rotation or an activity result; the fields then keep
        // their current values.
        if (intent != null) {
            // Missing extras fall back to the default index, so the launcher must supply these
            // keys for the lists to be indexed correctly.
            mSelectedPosition = intent.getIntExtra("pos key",
                    FrameTVConstants.DEFAULT_INDEX_VALUE);
            mPreviousPosition = mSelectedPosition;
            mViewType = intent.getIntExtra("view type key",
                    FrameTVConstants.DEFAULT_INDEX_VALUE);
            mCategoryName = intent.getStringExtra("category name key");
            mTabPosition = intent.getIntExtra("tab_position",
                    FrameTVConstants.DEFAULT_INDEX_VALUE);
        }

        this.mRemoteFragmentLayout = findViewById(R.id.remote_fragment);
        this.mFrameTVArtworkFullViewLayout = findViewById(R.id.frametv_artwork_full_fragment);
        this.mPagerViewlayout = (FrameTVSinglePhotoInfoLayout) findViewById(R.id.frametv_view_pager_layout);

        Log.d(TAG, "Selected Position : " + mSelectedPosition + ", view Type : "
                + mViewType + ", category name : " + mCategoryName + ", " + " mTabPosition : "
                + mTabPosition);

        // Device photos are looked up by category name; a category with none yields null and the
        // content list path is used.
        this.mLocalMedia = FrameTVContentsDataManager.getmLocalPhotosMap(mCategoryName);
        if (null != mLocalMedia) {
            mImageMedia = mLocalMedia.get(mSelectedPosition);
        }
        // Spotlight drops its first entry. subList returns a view of the same list, so with five
        // items pager position 0 is original item 1 and the view holds four. A null or empty list
        // is kept as it is.
        if (mCategoryName.equalsIgnoreCase(FrameTVContentsDataManager.SPOTLIGHT_CATEGORY_NAME)) {
            List<FrameContentItem> spotlightList = FrameTVContentsDataManager.getContentItemList(
                    mTabPosition, mCategoryName);
            mContentsLists = (spotlightList == null || spotlightList.isEmpty()) ? spotlightList
                    : spotlightList.subList(1, spotlightList.size());
        } else {
            mContentsLists = FrameTVContentsDataManager.getContentItemList(mTabPosition,
                    mCategoryName);
        }
        // Nothing to show in either list: the alert finishes the activity, and the rest of the
        // setup is skipped.
        if (mContentsLists == null && mLocalMedia == null) {
            Log.e(TAG, "initView: No content to show. Launch failed.");
            launchFailedAlert();
            return;
        }

        // Must run before the orientation block below, because it is where mMoreButton gets bound.
        initPopupMenu();

        this.mCenterViewPager = (ViewPager) findViewById(R.id.landscape_view_pager);
        this.mCenterViewPager.setOnClickListener(this);
        this.mCenterViewLayout = findViewById(R.id.frametv_view_pager_layout);
        this.mButtonLayerView = findViewById(R.id.remote_button_layout);

        // set image viewpager data
        mImageViewPagerAdapter = new
                FrameTVArtWorkDetailAdapter(getSupportFragmentManager(), mContentsLists, mTabPosition, mViewType, (List) mLocalMedia);
        mCenterViewPager.setAdapter(mImageViewPagerAdapter);
        ViewCompat.setNestedScrollingEnabled(mCenterViewPager, false);
        // The page is set before the listener is added, so this jump fires no callback;
        // selectedPosition is called explicitly further down instead.
        this.mCenterViewPager.setCurrentItem(mSelectedPosition);

        this.mCenterViewPager
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int pos) {
                        // Every swipe funnels into selectedPosition, which refreshes the details
                        // and the thumbnail strip.
                        selectedPosition(pos);
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                });

        this.mSetButton = (Button600) findViewById(R.id.frametv_single_photo_set);
        mSetButton.setOnClickListener(this);
        // Default label; updateSetButtonText may switch it to Buy for content items.
        // mSelectedPosition must be a valid index into mContentsLists here.
        mSetButton.setText(R.string.COM_TV_SID_SET_EFL);
        if (mContentsLists != null) {
            updateSetButtonText(mContentsLists.get(mSelectedPosition).getContentId());
        }
        mPreviewButton = (Button) findViewById(R.id.frametv_single_photo_preview);
        mPreviewButton.setOnClickListener(this);

        mSetChecker = (ImageView) findViewById(R.id.frametv_set_checker);

        ImageView backButton = (ImageView) findViewById(R.id.remote_pull_down);
        backButton.setOnClickListener(this);

        mBackToEdenTV = (ImageView) findViewById(R.id.eden_tv_button);
        mBackToEdenTV.setOnClickListener(this);

        mProgressBar = (ProgressBar) findViewById(R.id.frametv_artwork_progress_bar);
        this.mCategoryTextView = (TextView600) findViewById(R.id.frametv_category_name);
        // The raw category name is filtered for display before being set as the title.
        String displayCatName = Utils.filterCategoryName(mCategoryName);
        setTitleCharacters(displayCatName, orientation);

        this.mImageLists = (RecyclerView) findViewById(R.id.landscape_recycler_view);

        // This horizontal layout manager is kept in a field because selectedPosition scrolls the
        // strip through it with a pixel offset.
        this.mLinearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.HORIZONTAL, false);
        this.mImageLists.setLayoutManager(mLinearLayoutManager);
        this.mImageListsAdapter = new FrameTVSinglePhotoViewAdapter(mViewType, this,
                mContentsLists, mCategoryName, null);

        // Tells the thumbnail adapter which row to draw as selected before it is attached.
        this.mImageListsAdapter.setItemPosition(mSelectedPosition);
        this.mImageLists.setAdapter(this.mImageListsAdapter);
        this.mImageLists.setHasFixedSize(true);
        this.mImageLists.setNestedScrollingEnabled(false);

        mHeaderDivider = (ImageView) findViewById(R.id.frametv_divider);
        mTopBarShadow = (ImageView) findViewById(R.id.top_bar_shadow);

        this.mSetPreviewButtonLayout = (LinearLayout) findViewById(R.id.framtv_set_preview_button_layout);
        // Portrait shows the header controls and the Set and Preview buttons; landscape hides them
        // all and leaves only the image and the strip.
        if (FrameTVSinglePhotoViewActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTopBarShadow.setVisibility(View.VISIBLE);
            mMoreButton.setVisibility(View.VISIBLE);
            mBackToEdenTV.setVisibility(View.VISIBLE);
            mHeaderDivider.setVisibility(View.VISIBLE);
            mSetButton.setVisibility(View.VISIBLE);
            mPreviewButton.setVisibility(View.VISIBLE);
            mSetPreviewButtonLayout.setVisibility(View.VISIBLE);

        } else {

            mTopBarShadow.setVisibility(View.GONE);
            mMoreButton.setVisibility(View.GONE);
            mBackToEdenTV.setVisibility(View.GONE);
            mHeaderDivider.setVisibility(View.GONE);
            mSetButton.setVisibility(View.GONE);
            mPreviewButton.setVisibility(View.GONE);
            mSetPreviewButtonLayout.setVisibility(View.GONE);
        }
        // Hidden again because the portrait branch above has just made the more button visible for
        // every view type.
        if (mViewType == 3 || mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)) {
            mMoreButton.setVisibility(View.GONE);
        }

        ((Button) findViewById(R.id.frametv_preview_cancel_button)).setOnClickListener(this);
        // Views of the preview page: image, matte and shadow box layers filled by the image loader
        // in showPreviewPage.
        this.mPreviewImage = (ImageView) findViewById(R.id.frametv_preview_image);
        this.mPreviewShadowBoxImage = (ImageView) findViewById(R.id.frametv_preview_shadowbox_image);
        this.mPurchaseTextLine1 = (TextView400) findViewById(R.id.frametv_purchase_text_line1);
        this.mPurchaseTextLine2 = (TextView400) findViewById(R.id.frametv_purchase_text_line2);
        this.mPurchaseTextLine2.setVisibility(View.GONE);
        this.mPreviewProgressBar = (ProgressBar) findViewById(R.id.frametv_preview_progressbar);
        this.mPreviewCancelBn = (Button) findViewById(R.id.frametv_preview_cancel_button);
        this.mPreviewCancelBn.setOnClickListener(this);

        this.mPurchaseLayout = findViewById(R.id.frametv_artwork_purchase_layout);
        this.mActivityBottomView = findViewById(R.id.frametv_single_photo_bottom_layout);

        this.mPreviewMatteView = (ImageView) findViewById(R.id.frametv_preview_matte);

        // Fills the details and centres the thumbnail for the start position; if that fails, the
        // alert finishes the activity and the rest of the setup is skipped.
        if (selectedPosition(mSelectedPosition) != FrameTVResult.ERROR_NONE) {
            Log.e(TAG, "initView: selectedPosition() failed.");
            launchFailedAlert();
            return;
        }
        // The layout draws under the status bar, so the remote button layer is pushed down by its
        // height.
        setRemateButtonLayoutTopMargine(Utils.getStatusBarHeight());
        // A preview started while in landscape is shown now, already in its waiting state.
        if (mPreviewScrenNeeded) {
            showPreviewPage(false);
        }
        
        // The coach screen is only shown in portrait; after a turn to landscape any open coach
        // dialog is dismissed.
        if (FrameTVSinglePhotoViewActivity.this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            showCoachScreen();
        } else {
            if (mCoachDialogFragment != null && mCoachDialogFragment.isVisible()) {
                mCoachDialogFragment.dismiss();
            }
        }
        // An info fragment that was open is rebuilt with the details of the current selection.
        if (mPhotoInfoFragment != null) {
           
            enableInfoData();
        }
    }

    @Override
    protected void resetFields() {
        mLocalMedia = null;
        mContentsLists = null;
        mCenterViewPager = null;
        mImageLists = null;
        mImageListsAdapter = null;
        mSetButton = null;
        mCategoryName = null;
        mImageMedia = null;
        mSetChecker = null;
        mMoreButton = null;
        mBackToEdenTV = null;
        mCategoryTextView = null;
        mHeaderDivider = null;
        mImageUrl = null;
        mTopBarShadow = null;
        mImageMapHelper = null;
        mFrameTVArtworkFullViewLayout = null;
        DIALOG_TYPE_DELETE = null;
        mPreviewProgressBar = null;
        if (mPreviewImage != null) {
            Glide.clear(mPreviewImage);
            mPreviewImage = null;
        }
        if (mPreviewMatteView != null) {
            Glide.clear(mPreviewMatteView);
            mPreviewMatteView = null;
        }
        if (mPreviewShadowBoxImage != null) {
            Glide.clear(mPreviewShadowBoxImage);
            mPreviewShadowBoxImage = null;
        }
        mPurchaseTextLine2 = null;
        mPurchaseLayout = null;
        mActivityBottomView = null;
        mButtonLayerView = null;
        mImageViewPagerAdapter = null;
        mPagerViewlayout = null;
        mPreviewCancelBn = null;
        mLinearLayoutManager = null;
        mSetPreviewButtonLayout = null;
        mPhotoTitle = null;
        mPhotoTime = null;
        mPhotoSize = null;
        mPhotoResolution = null;
        mCenterViewLayout = null;
        mActivity = null;
        if (mFrameTVArtWorkFullScreenFragment != null) {
            removeFragment(this, mFrameTVArtWorkFullScreenFragment);
            mFrameTVArtWorkFullScreenFragment = null;
        }
        FrameTVSinglePhotoInfoFragment fragment = (FrameTVSinglePhotoInfoFragment) getSupportFragmentManager().findFragmentByTag(
                TAG_PHOTO_INFO_FRAGMENT);
        if (fragment != null) {
            removeFragment(this, fragment);
        }
        mPhotoInfoFragment = null;
        Runtime.getRuntime().gc();
    }

    private void launchFailedAlert() {
        // Builds a failure alert with only a positive button that closes itself after 8000 ms and
        // finishes the activity; it is stored so onDestroy can dismiss it.
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.activity_frametv, null);
        FrameTVAlert alert = new FrameTVAlert(this
                , R.string.MAPP_SID_FRAMETV_THERE_IS_A_PROBLEM_WITH_THE_FILE, null);
        alert.showNegativeButton(false)
             .showPositiveButton(true).title(R.string.FRAME_SID_ERROR_DIALOG_GENERAL_TITLE)
             .timeout(8000L).finishActivity(true);
        mLaunchFailAlertDialog = alert.show();
    }

    private void showCoachScreen() {
        // The coach screen is only for view type 1, and only while the preference allows it and
        // the application has not yet recorded showing it.
        if (mViewType == 1) {
            Log.i(TAG, "showCoachScreen for collage and matte");
            Log.i(TAG, "getSharedPreferences " +
                    SmartViewApplication.getInstance().getSharedPreferences().getShowCollageCoach());
            Log.i(TAG, "hasShownCollageCoach " +
                    SmartViewApplication.getInstance().hasShownCollageCoach());
                
            if (SmartViewApplication.getInstance().getSharedPreferences().getShowCollageCoach()
                    && !SmartViewApplication.getInstance().hasShownCollageCoach()) {
                Log.d(TAG, "showCoachScreen for collage and matte: showing");
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                Fragment prev = getSupportFragmentManager().findFragmentByTag("collageCoach");

                // An earlier coach fragment is removed in the same transaction before adding it
                // again under the same tag, so only one is attached.
                if (prev != null && mCoachDialogFragment != null) {
                    Log.i(TAG, "prev - " + prev + ", mCoachDialogFragment - " + mCoachDialogFragment);
                    ft.remove(mCoachDialogFragment);
                }

                // The fragment is created once and reused across rotations.
                if (mCoachDialogFragment == null) {
                    mCoachDialogFragment = FrameTVCollageCoachDialog.newInstance(false);
                }

                Log.i(TAG, "mCoachDialogFragment - " + mCoachDialogFragment);
                // Commit allowing state loss, because this can run from onConfigurationChanged or
                // onActivityResult, when the state may already be saved.
                ft.add(mCoachDialogFragment, "collageCoach").commitAllowingStateLoss();            
            }
            Log.i(TAG, "showCoachScreen for collage and matte:  end");
        }
    }

    private void setTitleCharacters(String title, int orientation) {
        // For view type 3 the displayed name comes from the data manager, keyed by the title and
        // the tab.
        if (mViewType == 3) {
            title = FrameTVContentsDataManager.getCategoryName(title, mTabPosition);
        }

        String newTitle = title;

        mCategoryTextView.setText(title);
        // Measured with both sizes unspecified, which gives the text's natural size.
        mCategoryTextView.measure(0, 0); // Measure with unspecified size

        Log.i(TAG, "newTitle - " + newTitle);
        // Single line plus the selected state is what a marquee ellipsize needs to scroll a long
        // title.
        mCategoryTextView.setSingleLine(true);
        mCategoryTextView.setSelected(true);
    }

    private FrameTVResult updateCenterImage(final int position) {
        // Jumps without animation. If the pager is already on this page nothing fires; a thumbnail
        // tap that moves it fires onPageSelected, which runs selectedPosition for the same index.
        mCenterViewPager.setCurrentItem(position, false);
        TextView image_too_small_tv = (TextView) findViewById(R.id.frametv_image_too_small_tv);
        image_too_small_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.getOptimizedFontSizeInDP());
        // Both are reset on every call so a previous photo's too-small state does not carry over
        // to the next one.
        mSetPreviewButtonLayout.setVisibility(View.VISIBLE);
        image_too_small_tv.setVisibility(View.GONE);
        String contentId;
        // Content items: time and size keep empty labels, and the resolution comes from the item's
        // width and height.
        if (mViewType == 3 || mViewType == 2) {
            // An empty or null list, or a null item, is reported as a database error, which makes
            // initView show the failure alert.
            if (mContentsLists == null || mContentsLists.isEmpty()) {
                Log.e(TAG, "updateCenterImage: mContentsLists/selected item is null. Launch failed");
                return FrameTVResult.ERROR_FRAME_MOBILE_DB_ERROR;
            }
            FrameContentItem item = mContentsLists.get(position);
            if (item == null) {
                Log.e(TAG, "updateCenterImage: mContentsLists/selected item is null. Launch failed");
                return FrameTVResult.ERROR_FRAME_MOBILE_DB_ERROR;
            }
            contentId = item.getContentId();
            showSetCheckMark(contentId);
            mPhotoTitle = getString(R.string.COM_SID_TITLE) + ": " + contentId;
            mPhotoTime = getString(R.string.MAPP_SID_FRAMETV_TIME) + ": ";
            mPhotoSize = getString(R.string.COM_SID_SIZE_KR_SIZE) + ": ";
            mPhotoResolution = getString(R.string.COM_SID_RESOLUTION) + ": " + item.getWidth() +
                    " X " + item.getHeight();
            updateSetButtonText(contentId);
        } else {
            if (mLocalMedia == null) {
                Log.e(TAG, "updateCenterImage: mLocalMedia null. Launch failed");
                return FrameTVResult.ERROR_FRAME_MOBILE_DB_ERROR;
            }
            // The list is read without a bounds check, so position must already be a valid index
            // into mLocalMedia.
            Media media = mLocalMedia.get(position);
            mSelectedIndex = position;
            try {
                BitmapFactory.Options op = new BitmapFactory.Options();
                // Decodes only the header, so outWidth and outHeight are filled without allocating
                // the pixels.
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(media.getPath(), op);
                mPhotoTitle = getString(R.string.COM_SID_TITLE) + ": " + media.getName();
                DateFormat df1 = new SimpleDateFormat("EEEE, MMM dd, yyyy hh:mm aa",
                        getResources().getConfiguration().locale);
                Calendar c = Calendar.getInstance();
                // The media date string is parsed as epoch milliseconds; a non-numeric value
                // throws and lands in the catch below.
                c.setTimeInMillis(Long.valueOf(media.getDate()));
                String date = df1.format(c.getTime());
                mPhotoTime = date;
                // Bytes divided by one million and cut to four characters: 2,345,678 bytes gives
                // "2.345678" and then "2.34 MB". A size that is not an int throws
                // NumberFormatException, which the catch below logs.
                final String sFullSize = Float.toString
                        (Integer.valueOf(media.getSize()).intValue() / 1000000f);
                final String sSize = sFullSize.substring(0, Math.min(4, sFullSize.length()));
                mPhotoSize = getString(R.string.COM_SID_SIZE_KR_SIZE) + ": " + sSize + " MB";
                mPhotoResolution = getString(R.string.COM_SID_RESOLUTION)
                        + ": " + op.outWidth + " X " + op.outHeight;
                // getContentId() takes no argument, so it has to be read right after containsImage
                // for the same path.
                if (mImageMapHelper.containsImage(media.getPath())) {
                    contentId = mImageMapHelper.getContentId();
                    showSetCheckMark(contentId);
                } else {
                    showSetCheckMark(null);
                }
            } catch (Exception e) {
                Log.e(TAG, "Converter error");
                e.printStackTrace();
            }

            // Unsupported images hide the Set and Preview buttons and show the too-small label
            // instead.
            if (!Utils.isSupportedImage(media.getPath())) {
                Log.d(TAG, "Image is too small for TV: min is 320 X 180");
                mSetPreviewButtonLayout.setVisibility(View.INVISIBLE);
                image_too_small_tv.setVisibility(View.VISIBLE);
                
            }
        }
        return FrameTVResult.ERROR_NONE;
    }

    private void showSetCheckMark(String contentId) {
        // The check mark is shown only for the content id the data manager records as the latest
        // set image. While it is shown the Set button is not clickable; a null id hides it and
        // makes the button clickable.
        boolean show = false;
        boolean defaultClickable = false;
        if (contentId != null) {
            show = FrameTVContentsDataManager.getLastestSetImageValue().equals(contentId);
        }
        mSetChecker.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mSetButton.setClickable(!show ? true : defaultClickable);
    }

    private void updateSetButtonText(String contentId) {
        /*
         * Set button shows the set command, unless the artwork in tabs 2, 3
         * and 5 is neither purchased nor covered by a subscription.
         */
        if (mTabPosition == 2 || mTabPosition == 3 || mTabPosition == 5) {
            // Tabs 2, 3 and 5 show Buy when the item is neither in the purchased list nor covered
            // by a subscription.
            if (!isPurchased(contentId) && !FrameSubscriptionActivity.isSubscribed()) {
                mSetButton.setText(R.string.COM_SID_BUY);
            } else {
                mSetButton.setText(R.string.COM_TV_SID_SET_EFL);
            }
        } else {
            mSetButton.setText(R.string.COM_TV_SID_SET_EFL);
        }
    }

    private boolean isPurchased(String contendId) {
        // Linear scan of the purchased-artwork list of tab 1. A null list or a null id gives
        // false, and the first match ends the loop.
        List<FrameContentItem> purchasedLists = null;
        boolean purchased = false;
        purchasedLists = FrameTVContentsDataManager.getContentItemList(
                1,
                FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);

        if (purchasedLists != null) {
            for (FrameContentItem item : purchasedLists) {
                if (item.getContentId().equals(contendId)) {
                    purchased = true;
                    break;
                }
            }
        }

        return purchased;
    }

    private void enableInfoData() {
        // Any open info fragment is dismissed first, so only one is attached and it always shows
        // the current detail strings.
        FrameTVSinglePhotoInfoFragment fragment = (FrameTVSinglePhotoInfoFragment) getSupportFragmentManager().findFragmentByTag(
                TAG_PHOTO_INFO_FRAGMENT);
        if (fragment != null) {
            fragment.dismiss();
            mPhotoInfoFragment = null;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        mPhotoInfoFragment = FrameTVSinglePhotoInfoFragment.getInstance(
                mPhotoTitle, mPhotoTime, mPhotoSize, mPhotoResolution);
        // Committed allowing state loss because initView can run after the state has been saved.
        ft.add(mPhotoInfoFragment, TAG_PHOTO_INFO_FRAGMENT).commitAllowingStateLoss();
    }

    private int getCurrentHeight() {
        // Height of the default display in pixels, used to size the pager container.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    private FrameTVResult selectedPosition(int position) {
        // Before the views are bound, or after resetFields, this returns an error without touching
        // anything.
        if (this.mPagerViewlayout == null || this.mImageLists == null
                || this.mLinearLayoutManager == null) {
            return FrameTVResult.ERROR_FRAME_UNKNOWN;
        }
        this.mPagerViewlayout.getLayoutParams().height = getCurrentHeight();
        // Keeps mImageMedia in step with the page for device photos; the index is not checked
        // against the list size.
        if (null != mLocalMedia) {
            mImageMedia = mLocalMedia.get(position);
        }

        /**
         * Scroll the thumbnail list so that the selected image is centred.
         */
        this.mImageLists.scrollToPosition(position);
        Context context = SmartViewApplication.getInstance().getApplicationContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Offset that centres the selected thumbnail: with a 1080-pixel-wide screen and a
        // 200-pixel thumbnail, (1080 - 200) / 2 = 440, so the item spans 440 to 640.
        int middle = (displayMetrics.widthPixels - SELECTED_IMAGE_WIDTH) / 2;
        this.mLinearLayoutManager.scrollToPositionWithOffset(position, middle);

        // The selection is recorded only after the details were filled, so a failed update keeps
        // the old index.
        FrameTVResult result = updateCenterImage(position);
        if (result == FrameTVResult.ERROR_NONE) {
            setItemSelected(position);
        }
        return result;
    }

    private void setItemSelected(int position) {
        // Only the old and the new rows are rebound; when both indices are equal the same row is
        // notified twice.
        mPreviousPosition = mSelectedPosition;
        mSelectedPosition = position;
        mImageListsAdapter.setItemPosition(mSelectedPosition);
        mImageListsAdapter.notifyItemChanged(mPreviousPosition);
        mImageListsAdapter.notifyItemChanged(mSelectedPosition);
   }

    private void initPopupMenu() {
        this.mMoreButton = (ImageView) findViewById(R.id.more);
        // More button is hidden for view type 3 and the 'Recently Set' category; otherwise the
        // header divider opens the same menu as the button.
        if (mViewType == 3
                || mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)) {
            // More button is hidden for view type 3 and the 'Recently Set' category
            mMoreButton.setVisibility(View.GONE);
        } else {
            MoreMenuClickListener listener = new MoreMenuClickListener();
            mMoreButton.setOnClickListener(listener);
            findViewById(R.id.frametv_divider).setOnClickListener(listener);
        }
    }

    private class MoreMenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Taps are ignored while a preview is being prepared.
            if (!FrameTVSinglePhotoViewActivity.this.mPreviewPrepare) {
                PopupMenu popup = new PopupMenu(FrameTVSinglePhotoViewActivity.this, mMoreButton);
                MenuInflater inflater = popup.getMenuInflater();

                inflater.inflate(R.menu.frame_photo_actions, popup.getMenu());
                // Outside 'Photos on TV', delete is removed, and collage too when the feature flag
                // is off. Inside it, collage, save-to-TV and info are removed.
                if (!mCategoryName
                        .equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME)) {
                    popup.getMenu().removeItem(R.id.delete_menu);
                    if (!FrameTVConstants.COLLAGE_FEATURE_ENABLE) {
                        popup.getMenu().removeItem(R.id.collage_menu);
                    }
                } else {
                    popup.getMenu().removeItem(R.id.collage_menu);
                    popup.getMenu().removeItem(R.id.save_to_tv_menu);
                    popup.getMenu().removeItem(R.id.info_menu);
                }
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Menu ids go to handleClickEvent with a null view, so only cases that do
                        // not read the view may be reached from the menu.
                        FrameTVSinglePhotoViewActivity.this.handleClickEvent(item.getItemId(), null);
                        return true;
                    }
                });

                popup.show();
            }
        }

    }

    @Override
    public void onClick(View v) {
        handleClickEvent(v.getId(), v);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the fullscreen window flag so the status bar shows after returning to this
        // screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed is called");
        if (FrameTVSinglePhotoViewActivity.this.showingRemoteFragment) {
            hideRemote(true);
        } else if (!mPreviewPrepare) {
            if (mFrameTVArtworkFullViewLayout.isShown()) {
                mFrameTVArtworkFullViewLayout.setVisibility(View.GONE);
                mIsFrameTVArtWorkFullScreenFragmentShown = false;
            } else if (mFrameTVBroadcastDialogFragment != null
                    && mFrameTVBroadcastDialogFragment.isVisible()) {
                hideSetImageDialog();
            } else if (mPurchaseLayout != null && mPurchaseLayout.isShown()) {
                hidePreviewPage();
                stopPreviewOnTV(Utils.getRandomUUID(),
                                 mFrameTvResponse);
            } else {
                super.onBackPressed();
            }
        }
    }


    private void handleClickEvent(final int id, View v) {
        // Central dispatch for view clicks and menu ids. clickType stays at the default unless a
        // case sets it, and only then is an analytics event sent after the switch.
        int clickType = FrameTVConstants.DEFAULT_INDEX_VALUE;
        String valueOne = null;
        // Page name for analytics, looked up by this class's simple name in the base class
        // mapping.
        String valueTwo = mActivity2PageMapping.get(this.getClass().getSimpleName());
        String valueFour = null;
        switch (id) {
        case R.id.fab_remote:
            setFabVisibility(false);
            showRemote(this.getClass().getSimpleName());
            break;
        case R.id.frametv_single_view_selected:
            // The thumbnail's tag holds its position as a string, which is parsed here for the
            // centre image and the selection.
            updateCenterImage(Integer.valueOf((String) v.getTag()));
            setItemSelected(Integer.valueOf((String) v.getTag()));
            break;
        case R.id.landscape_view_pager:
        case R.id.photo_detail_bottom:
            showFrameTVArtWorkFullScreenFragment();
            break;
        case R.id.frametv_preview_cancel_button:
            stopPreviewOnTV(Utils.getRandomUUID(),
                             mFrameTvResponse);
            hideProgressDiaglog();
            break;
        case R.id.frametv_dialog_view_on_tv:
        case R.id.frametv_dialog_dismiss:
            // Both dialog buttons send the same set command and differ only in the is-shown flag.
            // The uploaded or mapped item in mSingleSetImage wins over the list item and is
            // cleared after use.
            boolean isShownOnTV = false;
            if (id == R.id.frametv_dialog_view_on_tv) {
                isShownOnTV = true;
            }
            if (mSingleSetImage != null) {
                selectImageToTVWrapper(
                        Utils.getRandomUUID(),
                        mSingleSetImage.getContentId(), isShownOnTV,
                        mFrameTvResponse);
                mLastSetContentId = mSingleSetImage.getContentId();
                mSingleSetImage = null;
            } else if (mContentsLists != null){
                selectImageToTVWrapper(
                        Utils.getRandomUUID(),
                        mContentsLists.get(mSelectedPosition).getContentId(),
                        isShownOnTV, mFrameTvResponse);
                mLastSetContentId = mContentsLists.get(mSelectedPosition)
                		.getContentId();
            } else {
            	Log.e( TAG, "Something wrong, both cases aren't applicable" );
            }
            hideSetImageDialog();
            break;
        case R.id.remote_pull_down:
            if (!mPreviewPrepare) {
                // With the preview page up, pull-down only stops the preview and stays; otherwise
                // the activity finishes with the eden request set to false.
                if (mPurchaseLayout.isShown()) {
                    stopPreviewOnTV(Utils.getRandomUUID(),
                                     mFrameTvResponse);
                    return;
                }
                sendResultToFrameTVActivity(false);
            }
            break;
        case R.id.eden_tv_button:
            if (!mPreviewPrepare) {
                // Stops any running preview through the data manager's own response object before
                // finishing with the eden request set to true.
                if (mPurchaseLayout != null && mPurchaseLayout.isShown()) {
                    stopPreviewOnTV(
                            Utils.getRandomUUID(),
                            FrameTVContentsDataManager.mDataManagerFrameDataResponse);
                }
                sendResultToFrameTVActivity(true);
            }
            break;
        case R.id.more:
            if (!mPreviewPrepare) {
                sendResultToFrameTVActivity(true);
            }
            break;
        case R.id.frametv_single_photo_set:
            // The button's label decides the path: Buy starts a store purchase for the current
            // content item and opens the remote.
            if (mSetButton.getText().equals(getString(R.string.COM_SID_BUY))) {
                purchaseContentInStore(Utils.getRandomUUID(),
                        mContentsLists.get(mSelectedPosition).getContentId(),
                        mFrameTvResponse);
                showRemote(null);
                hideProgressDiaglog();
                return;
            }
            // Content items are set by id; for analytics a Content item gives its title and id,
            // and other items give only the id.
            if (mViewType == 3 || mViewType == 2) {
                Log.d(TAG,
                        "Send Set command : "
                                + mContentsLists.get(mSelectedPosition).getContentId());
                selectImageToTVWrapper(
                        Utils.getRandomUUID(),
                        mContentsLists.get(mSelectedPosition).getContentId(),
                    false, mFrameTvResponse);
                FrameContentItem frameContent = mContentsLists.get(mSelectedPosition);
                if (frameContent instanceof Content) {
                    Content cont = (Content) frameContent;
                    valueOne = cont.title;
                    valueFour = cont.getContentId();
                } else {
                    valueOne = frameContent.getContentId();
                }
            } else {
                Media m = mLocalMedia.get(mSelectedPosition);
                mImageUrl = m.getPath();
                // A device photo is uploaded first when it is not mapped or its mapped item no
                // longer exists; mFrameTvSetResponseForDevicePhotos then sets it on the TV.
                if (!mImageMapHelper.containsImage(mImageUrl)
                        || mImageMapHelper.getFrameContentItem(mImageMapHelper.getContentId()) == null) {
                    // An unsupported photo shows an alert that closes after 8000 ms and returns
                    // before any analytics is sent.
                    if (!Utils.isSupportedImage(m.getPath())) {
                        Log.d(TAG, "Image is too small for TV: min is 320 X 180");
                        showAlertDialog(getResources().getString(
                                R.string.MAPP_SID_FRAMETV_UNABLE_TO_SAVE_THE_IMAGE_TO_THE_FRAME),
                                R.string.MAPP_SID_FRAMETV_THIS_IMAGE_SIZE_IS_NOT_SUPPORTED, false, null, null, 8000);
                        return;
                    }
                    saveImageToTV(Utils.getRandomUUID(),
                            null, null, m, mFrameTvSetResponseForDevicePhotos);
                    valueOne = m.getTitle();
                } else {
                    // An already mapped photo is set directly. The break leaves the switch before
                    // clickType is set, so no analytics event is sent for this path.
                    mSingleSetImage = mImageMapHelper.getFrameContentItem(mImageMapHelper
                            .getContentId());
                    selectImageToTVWrapper(Utils.getRandomUUID(), mSingleSetImage.getContentId(),
                            false, mFrameTvResponse);
                    break;
                }
            }
            clickType = 32;
            break;
        case R.id.frametv_single_photo_preview:
            // The page goes into preparation before the command is sent, so the UI is locked until
            // a preview_started broadcast or an error arrives.
            mPreviewPrepare = true;
            showPreviewPage(true);
            if (mViewType == 3 || mViewType == 2) {
                String cId = mContentsLists.get(mSelectedPosition).getContentId();
                String mId = mContentsLists.get(mSelectedPosition).getMatteID();
                Log.d(TAG, "Send show command : " + cId + "Matte :" + mId);
                showImageOnTV(Utils.getRandomUUID(), mId, cId, mFrameTvResponse);
                FrameContentItem frameContent = mContentsLists.get(mSelectedPosition);
                if (frameContent instanceof Content) {
                    Content cont = (Content) frameContent;
                    valueOne = cont.title;
                    valueFour = cont.getContentId();
                } else {
                    valueOne = frameContent.getContentId();
                }
            } else {
                Media m = mLocalMedia.get(mSelectedPosition);
                Log.d(TAG, "Send Preview command : ");
                mImageUrl = m.getPath();
                // A mapped device photo is shown by its content id with the "shadowbox_antique"
                // matte; an unmapped one is sent as a file through previewImageOnTV.
                if (this.mImageMapHelper.containsImage(mImageUrl)) {
                    showImageOnTV(Utils.getRandomUUID(),
                            "shadowbox_antique",
                            mImageMapHelper.getContentId(), mFrameTvResponse);
                } else {
                    if (!Utils.isSupportedImage(m.getPath())) {
                        Log.d(TAG, "Image is too small for TV: min is 320 X 180");
                        showAlertDialog(getResources().getString(
                                R.string.
                                MAPP_SID_FRAMETV__RESOLUTION_TOO_LOW_TO_PREVIEW_OR_SET_AS_THE_FRAME_IMAGE),
                                R.string.MAPP_SID_FRAMETV_THIS_IMAGE_SIZE_IS_NOT_SUPPORTED, false, null, null,
                                8000);
                        return;
                    }
                    previewImageOnTV(Utils.getRandomUUID(),
                            null, m, mFrameTvResponse);
                }
                valueOne = m.getTitle();
            }
            clickType = 33;
            break;
        case R.id.delete_menu:
            // Only asks for confirmation; the delete command is sent from the dialog's Delete
            // button.
            showAlertDialog(DIALOG_TYPE_DELETE,
                    R.string.MAPP_SID_FRAMETV_1_IMAGE_WILL_BE_DELETED, true, null, null, 0);
            clickType = 30;
            valueOne = "delete_menu";
            break;
        case R.id.save_to_tv_menu:
            final Media m = mLocalMedia.get(mSelectedPosition);
            Log.d(TAG, "Selected position : " + mSelectedPosition);
            mImageUrl = m.getPath();
            Log.d(TAG, "Save to TV : " + m.getName());
            Log.d(TAG, "mImageUrl : " + mImageUrl);
            // An already saved photo gets a duplicate dialog carrying the existing content id, and
            // its OK button saves again with that id.
            if (this.mImageMapHelper.containsImage(mImageUrl)) {
                showAlertDialog(ResourceUtils.getString(R.string.MAPP_SID_FRAMETV_DUPLICATES_FOUND),
                        R.string.MAPP_SID_FRAMETV_PHOTO_ALREADY_SAVED_TV_EXISTING,true,
                        this.mImageMapHelper.getContentId(),m, 0);
            } else {
                if (!Utils.isSupportedImage(m.getPath())) {
                    Log.d(TAG, "Image is too small for TV: min is 320 X 180");
                    showAlertDialog(
                            getResources().getString(R.string.MAPP_SID_FRAMETV_UNABLE_TO_SAVE_THE_IMAGE_TO_THE_FRAME),
                            R.string.MAPP_SID_FRAMETV_THIS_IMAGE_SIZE_IS_NOT_SUPPORTED,
                            false, null, null, 8000);
                    return;
                }
                // Uses mFrameTvResponse, whose image_added branch confirms the save and maps the
                // photo's path to the new id.
                this.saveImageToTV(Utils.getRandomUUID(),
                        null, null, m,
                        mFrameTvResponse);
                clickType = 30;
                valueOne = "save_to_tv_menu";
            }
            break;
        case R.id.info_menu:
            enableInfoData();
            clickType = 30;
            valueOne = "info_menu";
            break;
        case R.id.collage_menu:
            // Request code 200 is matched in onActivityResult to switch to a saved collage.
            Intent i = new Intent(this, FrameTVCollageActivity.class);
            if (mSelectedIndex != FrameTVConstants.DEFAULT_INDEX_VALUE) {
                Log.d(TAG, "selected :" + mSelectedIndex);
                i.putExtra("selected_image_position", mSelectedIndex);
            }
            i.putExtra("selected_album", mCategoryName);
            startActivityForResult(i, 200);
            clickType = 30;
            valueOne = "collage_menu";
            break;
        case R.id.matte_menu:
            launchFrameTVMatteActivity();
            clickType = 30;
            valueOne = "matte_menu";
            break;
        default:
            break;
        }

        // Sends analytics only when a case set clickType; the category name is sent as the last
        // value.
        if (clickType != FrameTVConstants.DEFAULT_INDEX_VALUE) {
            Log.d(TAG, "handleClickEvent: clickType - " + clickType + ", valueOne - "
                    + valueOne + ", valueFour - " + mCategoryName);
            AnalyticsManager.getInstance().sendClickEvent(clickType,
                    valueOne, valueTwo, valueFour, mCategoryName);
        }

    }

  

    private void showFrameTVArtWorkFullScreenFragment() {

        Log.i(TAG, "showFrameTVArtWorkFullScreenFragment()");

        // A new fragment replaces whatever the container held. The setters run after the commit is
        // scheduled, and both may be called when both lists exist.
        mFrameTVArtWorkFullScreenFragment = FrameTVArtWorkFullScreenFragment.getInstance();
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.frametv_artwork_full_fragment, mFrameTVArtWorkFullScreenFragment,
                        FrameTVArtWorkFullScreenFragmentTAG).commitAllowingStateLoss();

        if (mContentsLists != null) {
            mFrameTVArtWorkFullScreenFragment.setFrameContentItem(mContentsLists
                    .get(mSelectedPosition));
        }
        if (mImageMedia != null) {
            mFrameTVArtWorkFullScreenFragment.setMediaItem(mImageMedia);
        }
        mFrameTVArtworkFullViewLayout.setVisibility(View.VISIBLE);
        // Brought to the front so it covers the pager and the strip; the flag lets rotation reopen
        // it.
        mFrameTVArtworkFullViewLayout.bringToFront();
        mFABRemote.setVisibility(View.GONE);
        mIsFrameTVArtWorkFullScreenFragmentShown = true;
    }

    @Override
    public void updateContentsLists(int type, int tabPosition, final String categoryId, FrameTVResult result) {
        // Sanity check
        if (categoryId == null) {
            Log.e(TAG, "updateContentsLists: not intended for this instance.");
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (tabPosition == mTabPosition && categoryId.equals(mCategoryName)) {
                    Log.d(TAG, "mSelected Position : " + mSelectedPosition + ", categoryId : "
                            + categoryId + " , mCategoryName : " + mCategoryName);
                    // A type 101 notice for the 'Recently Set' category moves the selection to the
                    // first item.
                    if (type == 101
                            && categoryId
                                    .equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)
                            &&
                            mCategoryName
                                    .equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME)) {
                        mSelectedPosition = FrameTVConstants.FIRST_INDEX_VALUE;
                    }
                    // A type 102 notice moves the selection up by one, so position 3 becomes 4.
                    if (type == 102) {
                        mSelectedPosition = mSelectedPosition + FrameTVConstants.INT_ONE;
                    }
                    // The list is fetched again and, for spotlight, trimmed of its first entry as
                    // in initView.
                    List<FrameContentItem> refreshedList = FrameTVContentsDataManager.getContentItemList(
                            mTabPosition, mCategoryName);
                    // The spotlight list is shown without its first entry, as in initView.
                    if (refreshedList != null && !refreshedList.isEmpty() && mCategoryName
                            .equalsIgnoreCase(FrameTVContentsDataManager.SPOTLIGHT_CATEGORY_NAME)) {
                        refreshedList = refreshedList.subList(1, refreshedList.size());
                    }
                    mContentsLists = refreshedList;
                    // Keep the selection inside the bounds of the refreshed list
                    if (mContentsLists != null && mSelectedPosition >= mContentsLists.size()) {
                        mSelectedPosition = mContentsLists.size() - FrameTVConstants.INT_ONE;
                    }
                    mImageViewPagerAdapter.notifyDataSetChanged();
                    // The thumbnail adapter is handed the new list reference before it is redrawn.
                    mImageListsAdapter.updateContentsLists(mContentsLists);
                    mImageListsAdapter.notifyDataSetChanged();
                    // With no items left the screen returns its result and closes; otherwise the
                    // selection is refreshed.
                    if (mViewType != 1 &&
                            (mContentsLists == null || mContentsLists.isEmpty())) {
                        // Nothing left to show, so return to the caller.
                        Log.i(TAG, "Content Lists would be empty");
                        sendResultToFrameTVActivity(false);
                    } else {
                        selectedPosition(mSelectedPosition);
                    }
                }
            }
        });
    }

    private void showAlertDialog(final String title, int message, final boolean showCancel,
            final String cId, final Media m, long timeout) {

        try {
            String realtitle = title;
            String netralButtonName = getResources().getString(R.string.COM_SID_OK);
            String negativeButtonName = getResources().getString(R.string.COM_SID_CANCEL);
            if (title.equals(DIALOG_TYPE_DELETE)) {
                netralButtonName = getResources().getString(R.string.COM_SID_CANCEL);
                negativeButtonName = getResources().getString(R.string.COM_SID_DELETE);
                realtitle = null;
            }
            if (title.equals("")) {
                realtitle = null;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(netralButtonName,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // With a cancel button and a non-delete title this is the duplicate
                            // dialog: OK checks the image again and saves it with the existing id.
                            // Without a cancel button the tap just dismisses.
                            if (showCancel) {
                                Log.d(TAG, "ok pressed");
                                if (!title.equals(DIALOG_TYPE_DELETE)) {
                                    if (!Utils.isSupportedImage(m.getPath())) {
                                        Log.d(TAG, "Image is too small for TV: min is 320 X 180");
                                        showAlertDialog(
                                                getResources()
                                                        .getString(
                                                                R.string.MAPP_SID_FRAMETV_UNABLE_TO_SAVE_THE_IMAGE_TO_THE_FRAME),
                                                R.string.MAPP_SID_FRAMETV_THIS_IMAGE_SIZE_IS_NOT_SUPPORTED,
                                                false, null, null, 8000);
                                    } else {
                                        saveImageToTV(Utils.getRandomUUID(),
                                                null, cId, m,
                                                mFrameTvResponse);
                                    }
                                }
                            } else {
                                dialog.dismiss();
                            }
                        }

                    });

            if (showCancel) {
                builder.setNegativeButton(negativeButtonName,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Log.d(TAG, "cancel pressed");
                                // The delete command is sent only for view type 2, using the
                                // content id at the current selection.
                                if (title.equals(DIALOG_TYPE_DELETE) && mViewType == 2) {
                                    Log.d(TAG, "Send Delete command : "
                                            + mContentsLists.get(mSelectedPosition).getContentId());
                                    FrameTVSinglePhotoViewActivity.this.deleteImageFromTV(Utils.getRandomUUID(), mContentsLists
                                            .get(mSelectedPosition).getContentId(),
                                                 mFrameTvResponse);
                                }
                                dialog.dismiss();
                            }
                        });
            }

            LayoutInflater inflater = getLayoutInflater();
            // The title and the message go into a custom title view, because the builder's own
            // message is not used.
            if (realtitle != null) {
                View view = inflater.inflate(R.layout.custom_dialog_view, null);
                TextView dialogTitle = (TextView) view.findViewById(R.id.dialog_title);
                dialogTitle.setText(realtitle);
                dialogTitle.setSelected(true);
                builder.setCustomTitle(view);

                TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_message);
                dialogMessage.setText(message);
                dialogMessage.setTypeface(ResourceUtils.getRobotoRegularTypeFace());
            } else {
                View view = inflater.inflate(R.layout.custom_dialog_view_wotitle, null);
                builder.setCustomTitle(view);
                TextView dialogMessage = (TextView) view.findViewById(R.id.dialog_message_wotitle);
                dialogMessage.setText(message);
                dialogMessage.setTypeface(ResourceUtils.getRobotoRegularTypeFace());
            }

            AlertDialog dialog = builder.create();
            dialog.show();

            Log.i(TAG, "Remove & Change button Order");
            // The negative button goes to the start and the neutral button to the end of the
            // button bar.
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            LinearLayout.LayoutParams neg = (LinearLayout.LayoutParams) negativeButton
                    .getLayoutParams();
            neg.gravity = Gravity.START;
            negativeButton.setLayoutParams(neg);

            Button neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            LinearLayout.LayoutParams neu = (LinearLayout.LayoutParams) neutralButton
                    .getLayoutParams();
            neu.gravity = Gravity.END;
            neutralButton.setLayoutParams(neu);

            // For delete, both buttons are removed and added again after the remaining children,
            // so the neutral button comes before Delete; the loop only logs the children and
            // leaves i at the child count.
            if (title.equals(DIALOG_TYPE_DELETE)) {
                LinearLayout linearLayout = (LinearLayout) negativeButton.getParent();
                linearLayout.removeView(neutralButton);
                linearLayout.removeView(negativeButton);

                int i = 0;
                for (i = 0; i < linearLayout.getChildCount(); i++) {
                    Log.i(TAG, "Child @ " + i + " is " + linearLayout.getChildAt(i));
                }
                linearLayout.addView(neutralButton, i);
                linearLayout.addView(negativeButton, i + 1);
                linearLayout.invalidate();

            }
            // The timer is cancelled when the dialog is dismissed in any way, through
            // TimedDialogDismissListener.
            if (timeout  > 0){
                TimedDialogHandler timedDialogHandler = new TimedDialogHandler(dialog, timeout);
                dialog.setOnDismissListener(new TimedDialogDismissListener(timedDialogHandler));
                timedDialogHandler.start();
            }
        } catch (Exception e) {
            // Any exception while building or adjusting the dialog is only printed.
            e.printStackTrace();
        }
    }

    private void sendResultToFrameTVActivity(boolean isEdenRequest) {
        // Returns result code 100 with the eden flag and this class's simple name, then closes the
        // activity.
        Intent intent = new Intent();
        intent.putExtra("eden request key", isEdenRequest);
        intent.putExtra("OriginActivity", this.getClass().getSimpleName());
        setResult(100, intent);
        finish();

    }

    /**
     * Static so it holds only the handler and not the activity; it stops the timed handler when
     * the dialog goes away.
     */
    private static class TimedDialogDismissListener implements DialogInterface.OnDismissListener {
        private final TimedDialogHandler mTimedDialogHandler;
        public TimedDialogDismissListener(final TimedDialogHandler timedDialogHandler) {
            mTimedDialogHandler = timedDialogHandler;
        }
        @Override
        public void onDismiss(DialogInterface dialog) {
            mTimedDialogHandler.cancel();
        }
    }

    @Override
    protected void showSetImageDialog(FrameContentItem contentId) {
        // Tags the item with the "photo" category before the base class shows the dialog; this
        // changes the item that was passed in.
        contentId.setCategoryId("photo");
        super.showSetImageDialog(contentId);
    }

    private void launchFrameTVMatteActivity() {
        FrameTVDataManager.getInstance().getMatteList();

        // Without a usable matte an alert that closes after 8000 ms is shown; with no matte list
        // from the TV only a log line is written.
        if (!isMatteAvailable()) {
            showAlertDialog(getResources().getString(R.string.MAPP_SID_FRAMETV_UNAVAILABLE),
                    R.string.MAPP_SID_FRAMETV_THIS_IMAGE_IS_TOO_SMALL_FOR_A_MATTE, false, null, null, 8000);
        } else if (FrameTVDataManager.getInstance().getMatteList() != null) {
            // "none" is sent when there is no content item, as for device photos.
            String matteId = "none";
            if (mContentsLists != null) {
                FrameContentItem item = mContentsLists.get(mSelectedPosition);
                if (item != null) {
                    matteId = item.getMatteID();
                }
            }

            Log.i(TAG, "launchFrameTVMatteFragment");

            Intent intent = new Intent(this, FrameTVMatteActivity.class);
            // These keys match those initView reads, so the matte screen receives the same
            // category, position and tab.
            intent.putExtra("category name key", mCategoryName);
            intent.putExtra("pos key", mSelectedPosition);
            intent.putExtra("tab_position", mTabPosition);
            intent.putExtra("color_type", matteId);
            startActivityForResult(intent, FrameTVMatteActivity.REFRESH_MATTE_COMMAND, null);
        } else {
            Log.i(TAG, "TV doesn't support any Matte type");
        }
    }

    private boolean isMatteAvailable() {
        boolean result = true;
        // View type 3, as reported by the data manager, always allows mattes. Other types need a
        // path or an icon URL, view type 1 also needs a supported image, and at least one of four
        // matte families must accept it.
        if (FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName) != 3) {
            String url = null;
            FrameContentItem item = null;
            if (mImageMedia != null) {
                url = mImageMedia.getPath();
            } else if (mContentsLists != null) {
                item = mContentsLists.get(mSelectedPosition);
                url = item.getIconUrl();
            }
            if (url == null) {
                result = false;
            } else {
                boolean isSupportedAspectRatio = true;
                if (mViewType == 1 && !Utils.isSupportedImage(url)) {
                    isSupportedAspectRatio = false;
                }
                result = isSupportedAspectRatio &&
                    (Utils.isValidForMatte(url, item, "modern") ||
                     Utils.isValidForMatte(url, item, "shadowbox") ||
                     Utils.isValidForMatte(url, item, "panoramic") ||
                     Utils.isValidForMatte(url, item, "triptych"));
            }
        }
        return result;
    }

    private void showPreviewPage(boolean isPreviewPreparing) {
        Log.i(TAG, "showPreviewPage()3");
        // Locks portrait while the preview page is up; hidePreviewPage unlocks the orientation
        // again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The preview layers come from the content item for view types 2 and 3, and from the
        // device photo otherwise.
        if (mViewType == 3 || mViewType == 2) {

            FrameTVImageLoader.loadPreviewTvContent(mPreviewMatteView, mPreviewShadowBoxImage,
                    mPreviewImage,
                    mContentsLists
                            .get(mSelectedPosition), null);
        } else {
            FrameTVImageLoader.loadPreviewDevicePhoto(mPreviewMatteView,
                                                     mPreviewShadowBoxImage,
                                                     mPreviewImage,
                                                     mLocalMedia.get(mSelectedPosition),
                                                     null);
        }

        mActivityBottomView.setVisibility(View.GONE);
        mCenterViewLayout.setVisibility(View.GONE);
        mPurchaseLayout.setVisibility(View.VISIBLE);
        mFABRemote.setVisibility(View.VISIBLE);

        // false means the TV has already started: text, cancel button and timer are shown, and the
        // pending flag is cleared. true shows only the spinner while the command is in flight.
        if (!isPreviewPreparing) {
           
            mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
            mPreviewProgressBar.setVisibility(View.GONE);
            mPurchaseTextLine2.setVisibility(View.VISIBLE);
            mPreviewCancelBn.setVisibility(View.VISIBLE);
            this.timer.start();
            mPreviewScrenNeeded = false;

        } else {
            mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
            mPurchaseTextLine2.setVisibility(View.GONE);
            mPreviewCancelBn.setVisibility(View.GONE);
            mPreviewProgressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void hidePreviewPage() {
        try {
            // Does nothing unless the preview page is visible; it then cancels the timer, unlocks
            // the orientation and restores the normal views.
            if (mPurchaseLayout.getVisibility() == View.VISIBLE) {

                cancelProgressTimer();
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                Log.i(TAG, "hidePreviewPage() : type - " + mViewType);
                mPurchaseLayout.setVisibility(View.GONE);
                mFABRemote.setVisibility(View.GONE);
                mActivityBottomView.setVisibility(View.VISIBLE);
                mCenterViewLayout.setVisibility(View.VISIBLE);
                // The pager is refreshed so its pages draw again after being hidden.
                mImageViewPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Exceptions, such as views already cleared by resetFields, are logged and ignored.
            Log.e(TAG, "hidePreviewPage: Exception - " + e.getMessage());
        }
    }

    private void setRemateButtonLayoutTopMargine(int topMargin) {
        // The button layer's parent is expected to be a RelativeLayout; only the top margin is
        // set, the other sides get the no-margin constant.
        RelativeLayout.LayoutParams bParams = (RelativeLayout.LayoutParams) mButtonLayerView
                .getLayoutParams();

        bParams.setMargins(FrameTVConstants.NO_PADDING_OR_MARGIN, topMargin,
                FrameTVConstants.NO_PADDING_OR_MARGIN, FrameTVConstants.NO_PADDING_OR_MARGIN);
        mButtonLayerView.setLayoutParams(bParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int orientation = FrameTVSinglePhotoViewActivity.this.getResources().getConfiguration().orientation;
        // A saved collage switches the screen to the 'Photos on TV' category with view type 2 at
        // the returned index and rebuilds it; the thumbnails are refreshed either way.
        if (requestCode == 200) {
            if (data != null && data.hasExtra("saved collage request key")) {
                mSelectedPosition = data.getIntExtra("saved collage request key", 0);
                mCategoryName =
                        FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME;
                mViewType = 2;
                initView(null, orientation);
            }
            mImageListsAdapter.notifyDataSetChanged();
         } else if ((requestCode == FrameTVMatteActivity.REFRESH_MATTE_COMMAND) &&
                (data != null) && (data
                .getBooleanExtra(FrameTVMatteActivity.REFRESH_MATTE_KEY, false))) {

            // A refreshed matte moves other view types to 'Photos on TV' at the first item, while
            // view type 2 keeps its position.
            if (mViewType != 2) {
                mSelectedPosition = FrameTVConstants.FIRST_INDEX_VALUE;
                mCategoryName = FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME;
                mViewType = 2;
            }

            initView(null, orientation);
            mImageListsAdapter.notifyDataSetChanged();
            // Clears the latest set value and the check mark after a matte change.
            showSetCheckMark(" ");
            FrameTVContentsDataManager.setLastestSetImageValue("");
        }
    }

    public void resetInfoFragment() {
        // Clearing the reference stops initView from rebuilding the info fragment after a
        // rotation.
        mPhotoInfoFragment = null;
    }
    
    @Override
    protected void hideRemote(boolean animation) {
        // Above API level 23 the base class hides the remote; below that this method does it
        // itself.
        if (Build.VERSION.SDK_INT > 23) {
            super.hideRemote(animation);
        } else {
            Log.d(TAG, "hideRemote is called");

            this.showingRemoteFragment = false;
            // A hide requested while a remote animation is running returns early;
            // showingRemoteFragment is already false by then.
            if (animation && this.isRemoteAnimationOn()) {
                return;
            }
            Animation slide_down = AnimationUtils.loadAnimation(this.getApplicationContext(),
                    R.anim.slide_down);
            // The animated path hides the layout and shows the FAB when the slide ends; the other
            // path does both at once.
            if (animation) {
                slide_down.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        setRemoteAnimationOn(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setRemoteAnimationOn(false);
                        mRemoteFragmentLayout.setVisibility(View.GONE);
                        setFabVisibility(true);
                    }
                });
                this.mRemoteFragmentLayout.startAnimation(slide_down);
            } else {
                this.mRemoteFragmentLayout.setVisibility(View.GONE);
                setFabVisibility(true);
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
    }
   /**
    * Used only by the Set button's upload of a device photo. The first returned item is read
    * before any check, so an empty list throws here.
    */
   private FrameDataResponse mFrameTvSetResponseForDevicePhotos = new FrameDataResponse() {

        @Override
        public void onResponse(String requestId, final String evenName,
                List<FrameContentItem> frameContentItems) {

            hideProgressDiaglog();
            final FrameContentItem item = frameContentItems.get(FrameTVConstants.FIRST_INDEX_VALUE);
            Log.d(TAG, "mFrameTvSetResponseForDevicePhotos : onResponse : "
                    + item.toString() + ", eventName :" + evenName);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {                   
                    switch (evenName) {
                        // After the upload the new item is kept as mSingleSetImage, set on the TV,
                        // and its id is mapped to the path in mImageUrl so later taps skip the
                        // upload.
                        case "image_added":
                            if (item != null) {
                                mSingleSetImage = item;
                                selectImageToTVWrapper(
                                                Utils.getRandomUUID(),
                                               item.getContentId(), false, mFrameTvResponse);
                                if (mImageMapHelper.addImageMap(mImageUrl, item.getContentId())) {
                                    Log.d(TAG, "mFrameTvSetResponseForDevicePhotos : image added to map");
                                } else {
                                    Log.d(TAG, "mFrameTvSetResponseForDevicePhotos : problem adding image");
                                }
                            }
                            break;
                        case "image_selected":
                            // Records the set id, which showSetCheckMark compares against.
                            FrameTVContentsDataManager.setLastestSetImageValue(frameContentItems.get(
                                    FrameTVConstants.FIRST_INDEX_VALUE).getContentId());
                            break;
                            default:
                                break;
                    }
                }
            });

        }

        @Override
        public void onError(String requestId, String evenName, String errorMessage) {
            // Errors close the progress dialog and are shown through the base class.
            hideProgressDiaglog();
            displayTVError(mActivity, requestId, evenName, errorMessage );
            Log.i(TAG, "mFrameTvSetResponseForDevicePhotos : onError : " + errorMessage);
        }

    };
   
   /**
    * Set by a preview_started broadcast in landscape; initView then shows the preview page and
    * showPreviewPage clears it.
    */
   private boolean mPreviewScrenNeeded = false;
   /**
    * Shared callback for select, show, preview, save, delete and stop commands. Each event is
    * handled on the UI thread.
    */
   private FrameDataResponse mFrameTvResponse = new FrameDataResponse() {


       @Override
       public void onResponse(String requestId, final String eventName, final List<FrameContentItem> frameContentItems) {
           hideProgressDiaglog();           
           Log.d(TAG, "mFrameTvResponse : onResponse : " + frameContentItems.get(0).toString()
                   + ", Status bar height : " + Utils.getStatusBarHeight() + ", evenName :" + eventName);
           runOnUiThread(new Runnable() {

               @Override
               public void run() {
                   switch (eventName) {
                       case "image_showed":   
                       case "image_previewed":
                           // Marks the next preview_started broadcast as belonging to this screen,
                           // so it moves the page to the waiting state.
                           mIsPreviewBroadCastRxBlocked = true;
                          break;
                       case "image_added":
                           // Confirms the save, then maps the path in mImageUrl to the new content
                           // id when an item came back.
                           showAlertDialog("",
                                   R.string.MAPP_SID_FRAMETV_THE_PHOTO_HAS_BEEN_SAVED_TO_THE_FRAME,
                                   false, null, null, 8000);
                           if (frameContentItems.size() > 0 && mImageMapHelper != null) {
                               FrameContentItem item = frameContentItems.get(
                                       FrameTVConstants.FIRST_INDEX_VALUE);
                               mImageMapHelper.addImageMap(mImageUrl, item.getContentId());
                           }
                           break;
                       case "image_deleted":
                           FrameContentItem fc = frameContentItems.get(
                                   FrameTVConstants.FIRST_INDEX_VALUE);
                           Log.d(TAG, "size of : " + mContentsLists.size() + ", mSelectedPosition : " + mSelectedPosition);
                           // Clamps the selection before the deleted item is removed from the
                           // adapter and the map.
                           if(mSelectedPosition >= mContentsLists.size() ) {
                               mSelectedPosition = mContentsLists.size() - 1;
                           }
                           if (fc != null) {
                               Log.d(TAG, "deleted item content id:" + fc.getContentId());
                               mImageMapHelper.removeDeletedImageMap(fc.getContentId());
                               mImageViewPagerAdapter.removeContentLists(fc.getContentId());
                               mImageViewPagerAdapter.notifyDataSetChanged();
                               // The thumbnails below show the same list.
                               mImageListsAdapter.notifyDataSetChanged();
                           }
                           // With the list empty, the activity returned by
                           // BaseActivity.getActivity() is finished; otherwise the selection is
                           // refreshed.
                           if (mContentsLists.isEmpty()) {
                               BaseActivity.getActivity().finish();
                           } else {
                               Log.d(TAG, "After] size of : " + mContentsLists.size() + ", mSelectedPosition : " + mSelectedPosition);
                               selectedPosition(mSelectedPosition);
                               mImageViewPagerAdapter.notifyDataSetChanged();                             
                           }
                           break;
                       case "preview_stopped":
                           hidePreviewPage();
                           break;
                       case "image_selected":
                           // Stores the set id and refreshes the current position so the check
                           // mark and the Set button state follow it.
                           FrameTVContentsDataManager.setLastestSetImageValue(frameContentItems.get(
                                   FrameTVConstants.FIRST_INDEX_VALUE).getContentId());
                           selectedPosition(mSelectedPosition);
                           break;
                            default:
                               break;
                   }
               }
           });
       }

       @Override
       public void onError(String requestId, final String eventName, String errorMessage) {
           hideProgressDiaglog();
           // A "Preview Not Started" error, or any error while preparing, ends preparation and
           // closes the preview page before the error is shown.
           if (errorMessage.equalsIgnoreCase("Preview Not Started")
                   || mPreviewPrepare) {
               mPreviewPrepare = false;
               hidePreviewPage();
           }
           displayTVError(mActivity, requestId, eventName, errorMessage);
       }
   };
}
