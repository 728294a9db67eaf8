/*
 * Shows one artwork from a category list, or a product web page for the accessories category. The
 * user can page through the neighbouring items, set the artwork on the TV, preview it, buy it or
 * change its matte. initView reads the list, position, tab and category from the launching intent,
 * binds the views and sets up a ViewPager whose page changes call updateSelectedImage, which
 * redraws the seven-dot position indicator, the labels and the buttons. Button clicks send TV
 * requests whose replies all come back through the mFrameTvResponse listener, while TV broadcasts
 * arrive in getFrameTVBroadcastMessage. A preview runs in order: click, image_showed reply, a
 * 30-second wait timer, then the preview_started broadcast, with mPreviewPrepare and the inherited
 * broadcast-blocking flag recording the step reached.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.Content;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerAccessory;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte.FrameTVMatteActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionActivity;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;

import java.util.ArrayList;
import java.util.List;

public class FrameTVArtWorkDetailViewActivity extends FrameTVBaseActivity implements View.OnClickListener {

    private final String DIALOG_TAG = "dialog";
    private static final String TAG = "FrameTVArtWorkDetailViewActivity";
    private TextView400 mDetail, mTitle, mArtist;
    private Button mArtworkMatte, mArtworkSet;
    private LinearLayout mLayout;
    private View mDetailViewContentLayout;
    private ImageView mPreviewImage, mPreviewMatteView;
    private ProgressBar mPreviewProgressBar;
    private ImageView mPreviewShadowBoxImage;
    private TextView400 mPurchaseTextLine2;
    private Button mPreviewCancelButton;
    private View mArtworkDetailPreviewLayout;
    private ImageView mSetChecker;
    private View mPurchaseLayout;

    private List<FrameContentItem> mContentsLists;
    /**
     * These are static, so their values outlive an instance and are shared with the static
     * launchArtworkBrowseView; each initView overwrites them from its intent.
     */
    private static int mViewType = FrameTVConstants.FIRST_INDEX_VALUE, mTabPosition;
    private static String mCategoryName;
    private FrameTVArtWorkDetailAdapter mImageListsAdapter;
    private ViewPager mImageListsViewPager;
    private List<ImageView> mEllipseList;
    private WebView mAccessaryDetailWebView;
    /**
     * True from a preview click until a preview_started broadcast or an error arrives. While it is
     * set, the back key and the exit and back_to_eden buttons do nothing, and onError treats any
     * error as a failed preview.
     */
    private boolean mPreviewPrepare;
    /**
     * Built in onCreate with a 30-second span. It is started on the image_showed reply and
     * cancelled by any preview_started broadcast, so its onFinish runs only when the TV never
     * reports that the preview started.
     */
    private CountDownTimerPreviewRequest countDownTimerPreviewRequest;
    /**
     * Base artist text size in dp; getArtistTextSizeValue multiplies it by a capped scale factor
     * before the adaptive width conversion.
     */
    private int ARTIST_TEXT_VALUE_IN_DP_IN_1440_GUI = 30;
    /**
     * Number of indicator dots built in initView; handleEcillipseVisibility addresses dots 0 to 6
     * by fixed index, so this count and those indexes must agree.
     */
    private int ELLIPSE_SIZE = 7;
    private int mPreviousPosition;
    /**
     * Index into mContentsLists of the page shown. For the spotlight category in tab 2 the list
     * lacks its first item, so this index is one less than the item's place in the full category
     * list.
     */
    private int mSelectedPosition;
    /**
     * The one reply listener passed to the set, preview, buy and stop requests made here; the
     * preview timer's onFinish also calls its onError with a made-up timeout error.
     */
    private FrameDataResponse mFrameTvResponse = new FrameDataResponse() {
        @Override
        public void onResponse(String id, String response, List<FrameContentItem> frameContentItems) {
            // Replies can arrive after the activity is destroyed; returning here keeps the code
            // from touching views that resetFields has released.
            if (isActivityDestoryed()) {
                Log.i(TAG, "FrameTVArtWorkDetailViewActivity is destroyed");
                return;
            }
            // The progress dialog is hidden on the calling thread, while the view changes below
            // are posted to the UI thread.
            hideProgressDiaglog();
            Log.d(TAG, "Response : " + response);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (response) {
                        case "image_selected":
                            // The id of the first item in the reply is stored as the latest set
                            // image, and showSetCheckMark then compares against that stored value,
                            // so the check mark appears and the Set button is disabled for this
                            // item.
                            String contentId = frameContentItems.get(FrameTVConstants.FIRST_INDEX_VALUE).getContentId();
                            FrameTVContentsDataManager.setLastestSetImageValue(contentId);
                            showSetCheckMark(contentId);
                            break;
                        case "image_showed":
                            // Raising the flag makes the next preview_started broadcast take the
                            // "now previewing" branch in getFrameTVBroadcastMessage; if that
                            // broadcast never comes, the timer calls onError after 30 seconds.
                            mIsPreviewBroadCastRxBlocked = true;
                            countDownTimerPreviewRequest.start();
                            break;
                        // When the TV reports that the preview stopped, the preview page is closed
                        // and the inherited progress timer is cancelled, bringing back the detail
                        // layout.
                        case "preview_stopped":
                            hidePreviewPage();
                            cancelProgressTimer();
                            break;
                    }
                }
            });
        }

        @Override
        public void onError(String id, String response, String errorMsg) {
            // A preview failure reported by the TV, or any error while mPreviewPrepare is set
            // (including the timer's made-up timeout), clears the preparing state and returns to
            // the detail view before the error is shown.
            if (errorMsg.equalsIgnoreCase("Preview Not Started") || mPreviewPrepare) {
                mPreviewPrepare = false;
                hidePreviewPage();
            }
            hideProgressDiaglog();
            Log.i(TAG, "onError : " + response);
            displayTVError(BaseActivity.getActivity(), id, response, errorMsg);
            // A failed buy request brings back the detail layout that the Buy click swapped out
            // for the checkout page.
            if (response.equalsIgnoreCase("buy_content")) {
                if (mDetailViewContentLayout != null) {
                    mDetailViewContentLayout.setVisibility(View.VISIBLE);
                }
                if (mPurchaseLayout != null) {
                    mPurchaseLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frametv_artwork_detail_activity);
        initView(getIntent());
        // The timer is built after initView; it is first needed only when an image_showed reply
        // arrives, and that reply follows a preview click.
        countDownTimerPreviewRequest = new CountDownTimerPreviewRequest(30 * 1000, 1000);
    }

    /**
     * Hands this activity to the base class as its click listener; onClick also handles ids that
     * initView never binds, such as fab_remote and the set-image dialog buttons.
     */
    @Override
    protected View.OnClickListener provideOnClickListener() {
        return this;
    }

    /**
     * Handles TV broadcast events through an else-if chain in this order: checkout finished;
     * preview_started when not blocked while the purchase page is shown (the page is closed);
     * preview_started after this screen's own image_showed reply; image_selected; otherwise the
     * base handler. A preview_started that matches neither preview branch falls through to the
     * base class.
     */
    @Override
    protected void getFrameTVBroadcastMessage(String event, String status, String contentId, Intent intent) {
        Log.d(TAG, "getFrameTVBroadcastMessage: Event:" + event + " Status: " + status + " ContentId: " + contentId);
        // Any preview_started, whichever branch below then handles it, stops the 30-second wait so
        // that its timeout cannot fire.
        if (event.equalsIgnoreCase("preview_started")) {
            countDownTimerPreviewRequest.cancel();
        }
        if (event.equalsIgnoreCase("buy_checkout_finished")) {
            if (status.equalsIgnoreCase("success")) {
                // Only a successful checkout of the item now shown, in tab 2, turns Buy into Set
                // and shows the matte button. Whatever the status, the checkout page is then
                // swapped back for the detail layout.
                if (contentId.equalsIgnoreCase(mContentsLists.get(mSelectedPosition).getContentId())) {
                    if (mTabPosition == 2) {
                        mArtworkSet.setText(R.string.COM_TV_SID_SET_EFL);
                        mArtworkMatte.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (mDetailViewContentLayout != null) {
                mDetailViewContentLayout.setVisibility(View.VISIBLE);
            }
            if (mPurchaseLayout != null) {
                mPurchaseLayout.setVisibility(View.GONE);
            }
        } else if (event.equalsIgnoreCase("preview_started")
                && !mIsPreviewBroadCastRxBlocked && mPurchaseLayout.isShown()) {
            mPreviewPrepare = false;
            hidePreviewPage();
        } else if (event.equalsIgnoreCase("preview_started") && mIsPreviewBroadCastRxBlocked) {
            Log.d(TAG, "getFrameTVBroadcastMessage: Preview started and mIsPreviewBroadCastRxBlocked");
            mPreviewPrepare = false;
            // This branch follows this screen's own image_showed reply. The text changes from
            // preparing to previewing, the cancel button replaces the preview spinner, and the
            // inherited progress bar and timer start. The flag is cleared so that later
            // preview_started broadcasts take the other branches.
            mPurchaseTextLine1.setText(R.string.MAPP_SID_FRAMETV_PREVIEWING_IMAGE_ON_THE_FRAME);
            mPreviewCancelButton.setVisibility(View.VISIBLE);
            mPreviewProgressBar.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.bringToFront();
            timer.start();
            mIsPreviewBroadCastRxBlocked = false;
        } else if (event.equals("image_selected")) {
            Log.d(TAG, "getFrameTVBroadcastMessage : image_selected");
            // is_shown is read with a default of true, so a missing extra counts as shown. The
            // open preview page is closed only when no preview is still being prepared.
            boolean isShown = intent.getBooleanExtra("is_shown", true);
            Log.d(TAG, "getFrameTVBroadcastMessage : isshown: " + intent.getBooleanExtra("is_shown", false));
            if (isShown) {
                Log.d(TAG, "getFrameTVBroadcastMessage : isShown : true");
                if (mPurchaseLayout != null) {
                    if (mPurchaseLayout.isShown() && !mPreviewPrepare) {
                        cancelProgressTimer();
                        hidePreviewPage();
                    }
                }
            }
            Log.d(TAG, "getFrameTVBroadcastMessage : isShown : done");
        } else {
            super.getFrameTVBroadcastMessage(event, status, contentId, intent);
        }
    }

    /**
     * Shortens a category title for the one-line header. A null string, or one under 40
     * characters, is returned unchanged. A longer one keeps the substring from
     * FrameTVConstants.FIRST_INDEX_VALUE up to index 39 and gets "..." appended, so a 39-character
     * name passes through while a 40-character name is cut.
     */
    private String setTitleCharacters(String str) {
        String newStr = str;
        if (str != null && str.length() >= 40) {
            newStr = str.substring(FrameTVConstants.FIRST_INDEX_VALUE, 39);
            newStr += "...";
        }
        return newStr;
    }

    /**
     * densityDpi is the screen density in dots per inch, so for a value of 3 or more the scale is
     * set to 3.0, and 30 * 3 = 90 goes to Utils.getAdaptiveWidthValue; only a value under 3 would
     * be used as read.
     */
    private int getArtistTextSizeValue() {
        float scale = SmartViewApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        if (scale < 3.0F) {
            scale = SmartViewApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().densityDpi;
        } else {
            scale = 3.0F;
        }
        return Utils.getAdaptiveWidthValue((int) (ARTIST_TEXT_VALUE_IN_DP_IN_1440_GUI * scale));
    }

    // Wraps the title onto several lines so that each line fits into the available width
    private String trimTitleCharaters(int textSizeValue, int displayWidth, String title) {
        int sizeInPx;
        int stringPosition = 0;
        String str = "";
        // Width is estimated as the character count times textSizeValue, counting every character
        // as one text-size unit wide, whatever its glyph.
        sizeInPx = title.length() * textSizeValue;
        Log.d(TAG, "numTitleSizeInPx : " + sizeInPx + " , availableWidth : " + displayWidth);
        // Words are added greedily while the estimated width of the line so far stays strictly
        // below displayWidth. With textSizeValue 90 and displayWidth 1440, "The Starry" is 10
        // characters, and 900 < 1440, so it is kept. "The Starry Night" is 16 characters, and 1440
        // is not below 1440, so the line falls back to "The Starry " and the loop stops.
        if (sizeInPx > displayWidth) {
            String title_sptr[] = title.split(" ");
            String finalStr = "";
            for (String str1 : title_sptr) {
                str += str1;
                Log.d(TAG, "newTitle : " + str + " , name : " + str1 + ", size : " + (str.length() * textSizeValue));
                if ((str.length() * textSizeValue) < displayWidth) {
                    // stringPosition counts how far into title the kept words reach, adding
                    // FrameTVConstants.INT_ONE plus each word's length; the recursive call below
                    // restarts from that point.
                    stringPosition += FrameTVConstants.INT_ONE + str1.length();
                    str += " ";
                    finalStr = str;
                } else {
                    str = finalStr;
                    break;
                }
            }
            if (stringPosition == 0) {
                // Not even the first word fits, so the title cannot be wrapped any further
                return title;
            }
            // The kept line gets a newline, and the rest of the title, cut at stringPosition, is
            // wrapped by a recursive call, so a long title becomes several lines. Recursion ends
            // when the remainder fits, or when its first word alone does not fit.
            str += "\n";
            sizeInPx = title.length();
            title = title.substring(stringPosition, sizeInPx);
            str += trimTitleCharaters(textSizeValue, displayWidth, title);
        } else {
            str = title;
        }
        return str;

    }

    /**
     * Picks the accessory web link for the connected TV's screen size. The third and fourth
     * characters of the model name are read as the size, so a name such as "AB65XYZ" gives "65",
     * which selects item_deeplink65. Returns null when the item or the model name is missing.
     */
    private String getAccessoriesURL(FrameServerAccessory item) {
        String url = null;
        if (item == null) {
            Log.e(TAG, "getAccessoriesURL: Invalid params");
            return url;
        }
        String tv_model_name = deviceManager.getConnectedTVModelName();
        if (tv_model_name == null || tv_model_name.isEmpty()) {
            Log.e(TAG, "getAccessoriesURL: getConnectedTvMode failed");
            return url;
        }
        Log.i(TAG, "getAccessoriesURL : TV Model Name : " + tv_model_name);
        String tvModel = tv_model_name.substring(2, 4);
        Log.i(TAG, "getAccessoriesURL : TV Size : " + tvModel);
        if (tvModel.equalsIgnoreCase("65")) {
            url = item.item_deeplink65;
        } else if (tvModel.equalsIgnoreCase("55")) {
            url = item.item_deeplink55;
        }
        // A size matching neither branch, such as "43", leaves url null here, so the 55 link is
        // used; if that is null or empty too, the generic item_deeplink is the last choice.
        if (url == null || url.isEmpty()) {
            Log.i(TAG, "getAccessoriesURL : Defaulting to 55 url");
            url = item.item_deeplink55;
        }
        if (url == null || url.isEmpty()) {
            Log.i(TAG, "getAccessoriesURL : Server not setup with 55/65 deeplink. Use base deeplink, if available");
            url = item.item_deeplink;
        }
        return url;
    }

    private void initView(Intent intent) {
        // These intent extras set the starting state; launchArtworkBrowseView and
        // launchFrameTVMatteActivity write the same keys when they start other screens.
        mSelectedPosition = intent.getIntExtra("pos key", FrameTVConstants.DEFAULT_INDEX_VALUE);
        mPreviousPosition = mSelectedPosition;
        mViewType = intent.getIntExtra("view type key", FrameTVConstants.DEFAULT_INDEX_VALUE);
        mCategoryName = intent.getStringExtra("category name key");
        mTabPosition = intent.getIntExtra("tab_position", FrameTVConstants.DEFAULT_INDEX_VALUE);
        Log.d(TAG, "Selected Position : " + mSelectedPosition + ", view Type : " + mViewType + ", category name : " + mCategoryName + ",  mTabPosition : " + mTabPosition);

        if ((mTabPosition == 2)
                && (mCategoryName.equals(FrameTVContentsDataManager.SPOTLIGHT_CATEGORY_NAME))) {
            // The spotlight list is shown without its first item
            List<FrameContentItem> spotlightList = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName);
            // subList is a view backed by the data manager's list, and every index into it is one
            // lower than in the full list; launchFrameTVMatteActivity adds the one back.
            mContentsLists = spotlightList.subList(1, spotlightList.size());
        } else {
            mContentsLists = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName);
        }

        // When the data manager has no list for this tab and category, no views are bound and the
        // screen stays as inflated.
        if (mContentsLists != null) {
            String mCategorytitle = Utils.filterCategoryName(FrameTVContentsDataManager.getCategoryName(mCategoryName, mTabPosition));
            TextView600 mCategoryTV = (TextView600) findViewById(R.id.frametv_category_name);
            mCategorytitle = setTitleCharacters(mCategorytitle);
            mCategoryTV.setText(mCategorytitle);
            mCategoryTV.setSingleLine(true);
            mCategoryTV.setSelected(true);
            mAccessaryDetailWebView = (WebView) findViewById(R.id.frametv_accessary_dettail);
            mLayout = (LinearLayout) findViewById(R.id.frametv_single_photoview_layout);

            // Accessories in tab 2 show a web page instead of the artwork pager. None of the
            // preview, set or pager views are bound in this branch, so those fields stay null.
            if ((mTabPosition == 2)
                    && (mCategoryName.equals(FrameTVContentsDataManager.ACCESSORIES_CATEGORY_NAME))) {
                mLayout.setVisibility(View.GONE);
                mAccessaryDetailWebView.setVisibility(View.VISIBLE);
                FrameContentItem item = mContentsLists.get(mSelectedPosition);
                if (item instanceof FrameServerAccessory) {
                    String url = getAccessoriesURL((FrameServerAccessory) item);
                    if (url != null && !url.isEmpty()) {
                        mAccessaryDetailWebView.loadUrl(url);
                    } else {
                        Log.e(TAG, "getAccessoriesURL failed");
                    }
                }
            } else {
                mAccessaryDetailWebView.setVisibility(View.GONE);
                mFABRemote.setVisibility(View.VISIBLE);
                mRemoteFragmentLayout = findViewById(R.id.remote_fragment);
                mPreviewProgressBar = (ProgressBar) findViewById(R.id.frametv_preview_progressbar);
                mPreviewCancelButton = (Button) findViewById(R.id.frametv_preview_cancel_button);
                mPreviewCancelButton.setOnClickListener(this);
                mPreviewButton = (Button) findViewById(R.id.frametv_artwork_preview);
                mPreviewButton.setOnClickListener(this);
                mPreviewButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.getOptimizedFontSizeInDP());
                mPreviewImage = (ImageView) findViewById(R.id.frametv_preview_image);
                mPreviewShadowBoxImage = (ImageView) findViewById(R.id.frametv_preview_shadowbox_image);
                mPurchaseTextLine1 = (TextView400) findViewById(R.id.frametv_purchase_text_line1);
                mPurchaseTextLine2 = (TextView400) findViewById(R.id.frametv_purchase_text_line2);
                mPreviewMatteView = (ImageView) findViewById(R.id.frametv_preview_matte);
                mSetChecker = (ImageView) findViewById(R.id.frametv_set_checker);
                mDetailViewContentLayout = findViewById(R.id.frametv_artwork_detail_content_layout);
                mPurchaseLayout = findViewById(R.id.frametv_artwork_purchase_layout);
                mArtworkDetailPreviewLayout = findViewById(R.id.frametv_artwork_detail_preview_layout);
                mArtworkSet = (Button) findViewById(R.id.COM_TV_SID_SET_EFL);
                mArtworkSet.setOnClickListener(this);
                mArtworkSet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.getOptimizedFontSizeInDP());
                mArtworkMatte = (Button) findViewById(R.id.frametv_artwork_matte);
                mArtworkMatte.setOnClickListener(this);
                mArtworkMatte.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Utils.getOptimizedFontSizeInDP());
                (findViewById(R.id.frametv_artwork_exit)).setOnClickListener(this);
                (findViewById(R.id.frametv_back_to_eden)).setOnClickListener(this);
                mArtist = (TextView400) findViewById(R.id.frametv_artist);
                mArtist.setTextSize(TypedValue.COMPLEX_UNIT_PX, getArtistTextSizeValue());

                mTitle = (TextView400) findViewById(R.id.frametv_title);
                mDetail = (TextView400) findViewById(R.id.frametv_artwork_detail);
                LinearLayout ellipseLayout = (LinearLayout) findViewById(R.id.ellipses);

                // Builds the seven indicator dots in order, each with a right margin, vertically
                // centred and starting with the smallest unselected drawable.
                // handleEcillipseVisibility later resizes and hides them by index, with index 3
                // standing for the current page.
                mEllipseList = new ArrayList<>();
                for (int i = 0; i < ELLIPSE_SIZE; i++) {
                    ImageView eView = new ImageView(this);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.setMargins(0, 0, ResourceUtils.getDimension(R.dimen.dimen_6dp_w), 0);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    eView.setLayoutParams(lp);
                    eView.setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                    ellipseLayout.addView(eView);
                    mEllipseList.add(eView);
                }

                mProgressBar = (ProgressBar) findViewById(R.id.frametv_artwork_progress_bar);
                mImageListsViewPager = (ViewPager) findViewById(R.id.frametv_center_image);
                // The adapter gets the same list object, so ViewPager page indexes match
                // mContentsLists indexes and mSelectedPosition.
                mImageListsAdapter = new FrameTVArtWorkDetailAdapter(getSupportFragmentManager(),
                        mContentsLists, mTabPosition, 3, null);
                mImageListsViewPager.setAdapter(mImageListsAdapter);
                // setCurrentItem runs before the page listener is added, so the explicit
                // updateSelectedImage call below draws the first state.
                mImageListsViewPager.setCurrentItem(mSelectedPosition);
                mImageListsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Each swipe updates the shared index that onClick and the broadcast
                        // handler read, then redraws the labels, buttons and dots.
                        mSelectedPosition = position;
                        updateSelectedImage();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                updateSelectedImage();
            }
        }
    }

    /**
     * Drops the view and list references, and cancels and releases any Glide load on the three
     * preview image views.
     */
    @Override
    protected void resetFields() {
        mEllipseList = null;
        mImageListsViewPager = null;
        mImageListsAdapter = null;
        mContentsLists = null;
        mDetail = null;
        mTitle = null;
        mArtist = null;
        mLayout = null;
        mSetChecker = null;
        mDetailViewContentLayout = null;
        mPurchaseLayout = null;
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
        mPreviewCancelButton = null;
        mArtworkSet = null;
        mArtworkMatte = null;
        mArtworkDetailPreviewLayout = null;
        mAccessaryDetailWebView = null;
    }

    /**
     * Shows the check mark and disables the Set button only when the given id equals the id stored
     * as the latest set image; a null id always hides the mark. Both views must be bound, so in
     * the accessory web page mode nothing changes.
     */
    private void showSetCheckMark(String lastestSetContentId) {
        boolean isItemSet = false;
        if (lastestSetContentId != null) {
            String contentId = FrameTVContentsDataManager.getLastestSetImageValue();
            if (contentId.equals(lastestSetContentId)) {
                isItemSet = true;
            }
        }
        if (mSetChecker != null && mArtworkSet != null) {
            mSetChecker.setVisibility(isItemSet ? View.VISIBLE : View.INVISIBLE);
            mArtworkSet.setClickable(!isItemSet);
        }

    }

    /**
     * Scans the purchased-artwork category of tab 1 for the id; a missing list counts as not
     * purchased.
     */
    private boolean isPurchased(String contentId) {
        boolean isPurchased = false;
        List<FrameContentItem> purchasedLists = FrameTVContentsDataManager.getContentItemList(
                1,
                FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);
        if (purchasedLists != null) {
            for (FrameContentItem item : purchasedLists) {
                if (item.getContentId().equals(contentId)) {
                    isPurchased = true;
                    break;
                }
            }
        }
        return isPurchased;
    }

    /**
     * Back is ignored while a preview is being prepared. Otherwise each press closes one layer, in
     * this order: the remote panel, the set-image dialog, the preview or checkout page (also
     * telling the TV to stop the preview), and only then the activity itself.
     */
    @Override
    public void onBackPressed() {
        if (mPreviewPrepare) {
            return;
        }
        if (showingRemoteFragment) {
            hideRemote(true);
        } else if (mFrameTVBroadcastDialogFragment != null && mFrameTVBroadcastDialogFragment.isVisible()) {
            hideSetImageDialog();
        } else if (mPurchaseLayout != null && mPurchaseLayout.isShown()) {
            hidePreviewPage();
            stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvResponse);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // clickType keeps its default unless a set, preview or matte click changes it to 61, 62 or
        // 63; the analytics block after the switch sends an event only for those values.
        int clickType = FrameTVConstants.DEFAULT_INDEX_VALUE;
        String currentPage = mActivity2PageMapping.get(this.getClass().getSimpleName());
        // The item is read before the switch so that every case acts on the page currently shown;
        // this needs mContentsLists to be non-null and mSelectedPosition in range.
        FrameContentItem artworkDetail = mContentsLists.get(mSelectedPosition);
        switch (v.getId()) {
            case R.id.fab_remote:
                this.setFabVisibility(false);
                this.showRemote(this.getClass().getSimpleName());
                break;
            case R.id.frametv_artwork_exit:
                // While the page shows a preview or a preparing message, exit stops the preview on
                // the TV and leaves the activity open; the inner break leaves the switch before
                // onBackPressed runs. Otherwise exit behaves like the back key.
                if (!mPreviewPrepare) {
                    if (mPurchaseLayout.isShown()) {
                        String previewing = getResources().getString(R.string.MAPP_SID_FRAMETV_PREVIEWING_IMAGE_ON_THE_FRAME);
                        String preparing_preview = getResources().getString(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT);
                        String displayed_text = mPurchaseTextLine1.getText().toString();
                        if (displayed_text.equalsIgnoreCase(previewing)
                                || displayed_text.equalsIgnoreCase(preparing_preview)) {
                            stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvResponse);
                            break;
                        }
                    }
                    onBackPressed();
                }
                break;
            case R.id.frametv_back_to_eden:
                if (!mPreviewPrepare) {
                    if (mPurchaseLayout.isShown()) {
                        // This stop request uses the data manager's listener rather than
                        // mFrameTvResponse, because sendGoToEdenRequest finishes this activity
                        // right after.
                        stopPreviewOnTV(Utils.getRandomUUID(), FrameTVContentsDataManager.mDataManagerFrameDataResponse);
                    }
                    sendGoToEdenRequest(true);
                }
                break;
            case R.id.COM_TV_SID_SET_EFL:
                // The button's label decides the action. "Buy", set by updateSelectedImage for
                // items the user does not own, swaps in the checkout page, starts checkout on the
                // TV and shows the remote. Any other label sets the image on the TV.
                if (mArtworkSet.getText().equals(getText(R.string.COM_SID_BUY))) {
                    mDetailViewContentLayout.setVisibility(View.GONE);
                    mPurchaseLayout.setVisibility(View.VISIBLE);
                    mPreviewCancelButton.setVisibility(View.GONE);
                    mPreviewProgressBar.setVisibility(View.GONE);
                    FrameTVImageLoader.loadPreviewTvContent(mPreviewMatteView, mPreviewShadowBoxImage,
                            mPreviewImage, artworkDetail, null);
                    mPurchaseTextLine1.setText(getResources().getText(R.string.MAPP_SID_FRAMETV_COMPLETE_THE_CHECKOUT_PROCESS_ON_THE_FRAME));
                    mPurchaseTextLine2.setVisibility(View.VISIBLE);
                    purchaseContentInStore(Utils.getRandomUUID(), artworkDetail.getContentId(), mFrameTvResponse);
                    showRemote(null);
                    hideProgressDiaglog();
                } else {
                    selectImageToTVWrapper(Utils.getRandomUUID(), ((Content) artworkDetail).id, false, mFrameTvResponse);
                    // The check mark compares against the stored latest id, which the
                    // image_selected reply updates, so at this point it still reflects the value
                    // from before this request.
                    showSetCheckMark(artworkDetail.getContentId());
                    mPreviewCancelButton.setVisibility(View.VISIBLE);
                    clickType = 61;
                }
                break;
            case R.id.frametv_artwork_preview:
                // Starts a preview. mPreviewPrepare stays set until preview_started, an error or
                // the timeout arrives, and the page shows a preparing message with its own spinner
                // while showImageOnTV is pending.
                mPreviewPrepare = true;
                showPurchaseLayout();
                mPurchaseTextLine1.setText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT);
                mPurchaseTextLine2.setText("");
                FrameTVImageLoader.loadPreviewTvContent(mPreviewMatteView, mPreviewShadowBoxImage,
                        mPreviewImage, mContentsLists.get(mSelectedPosition), null);
                mPreviewProgressBar.setVisibility(View.VISIBLE);
                showImageOnTV(Utils.getRandomUUID(), artworkDetail.getMatteID(),
                        ((Content) artworkDetail).id, mFrameTvResponse);
                clickType = 62;
                break;
            case R.id.frametv_artwork_matte:
                launchFrameTVMatteActivity();
                clickType = 63;
                break;
            case R.id.frametv_dialog_view_on_tv:
            case R.id.frametv_dialog_dismiss:
                boolean isShownOnTv = false;
                // Both dialog buttons set the image, but only "view on TV" asks the TV to show it
                // at once; the id is also kept in the inherited mLastSetContentId.
                if (v.getId() == R.id.frametv_dialog_view_on_tv)
                    isShownOnTv = true;
                selectImageToTVWrapper(Utils.getRandomUUID(), ((Content) artworkDetail).id, isShownOnTv,
                        mFrameTvResponse);
                mLastSetContentId = ((Content) artworkDetail).id;
                hideSetImageDialog();
                break;
            case R.id.frametv_preview_cancel_button:
                stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvResponse);
                break;
            default:
                break;
        }

        // Analytics are sent only for set, preview and matte clicks in the purchased-artwork
        // category of tab 1; matte clicks report the position where the others report the category
        // name.
        if (clickType != FrameTVConstants.DEFAULT_INDEX_VALUE && mTabPosition == 1 && mCategoryName.equalsIgnoreCase(
                FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
            Content cont = (Content) artworkDetail;
            if (v.getId() == R.id.frametv_artwork_matte) {
                Log.d(TAG, "onClick: sendClickEvent clickType - " + clickType + ", title - " + cont.title + ", contentId - " + cont.getContentId() + ", picIndex - " + mSelectedPosition);
                AnalyticsManager.getInstance().sendClickEvent(clickType, cont.title, currentPage, cont.getContentId(), String.valueOf(mSelectedPosition));
            } else {
                Log.d(TAG, "onClick: sendClickEvent clickType - " + clickType + ", title - " + cont.title + ", contentId - " + cont.getContentId() + ", catId - " + mCategoryName);
                AnalyticsManager.getInstance().sendClickEvent(clickType, cont.title, currentPage, cont.getContentId(), mCategoryName);
            }
        }
    }

    /**
     * Swaps the detail area for the preview and checkout page, keeping the cancel button hidden
     * until the TV confirms the preview.
     */
    private void showPurchaseLayout() {
        mDetailViewContentLayout.setVisibility(View.GONE);
        mPurchaseLayout.setVisibility(View.VISIBLE);
        mPreviewCancelButton.setVisibility(View.GONE);
    }

    /**
     * Returns result code 100 with the eden flag and finishes. A screen that receives this under
     * request code 100, as onActivityResult here does, finishes with the same result, so stacked
     * screens close one after another.
     */
    private void sendGoToEdenRequest(boolean val) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("eden request key", val);
        returnIntent.putExtra("OriginActivity", this.getClass().getSimpleName());
        setResult(100, returnIntent);
        finish();
    }

    /**
     * Returns from the preview or checkout page to the details only when that page is visible. The
     * progress timer is cancelled outside tab 2 when the cancel button is showing, and the adapter
     * is refreshed so the pages redraw. Exceptions inside the try block are logged and swallowed.
     */
    @Override
    protected void hidePreviewPage() {
        Log.d(TAG, "hidePreviewPage: mPurchaseLayout visibility - " + mPurchaseLayout.getVisibility() + ", mDetailViewContentLayout visibility - " + mDetailViewContentLayout.getVisibility());
        try {
            if (mPurchaseLayout.getVisibility() == View.VISIBLE) {
                if (mTabPosition != 2 && mPreviewCancelButton.isShown()) {
                    cancelProgressTimer();
                }
                mDetailViewContentLayout.setVisibility(View.VISIBLE);
                mPurchaseLayout.setVisibility(View.GONE);
                mImageListsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, "hidePreviewPage: Exception - " + e.getMessage());
        }

    }

    /**
     * Marks the item's category id as "artwork" before the base class shows the set-image dialog,
     * whose buttons come back to onClick.
     */
    @Override
    protected void showSetImageDialog(FrameContentItem selectedArtWorkDetail) {
        selectedArtWorkDetail.setCategoryId("artwork");
        super.showSetImageDialog(selectedArtWorkDetail);
    }

    /**
     * Does nothing when the TV reports no matte list. The result comes back to onActivityResult
     * under REFRESH_MATTE_COMMAND, where a refresh flag redraws the pages.
     */
    private void launchFrameTVMatteActivity() {
        if (FrameTVDataManager.getInstance().getMatteList() == null) {
            Log.i(TAG, "TV doesn't support any Matte type");
            return;
        }
        Log.d(TAG, "launchFrameTVMatteFragment");
        Intent matteIntent = new Intent(this, FrameTVMatteActivity.class);
        matteIntent.putExtra("category name key", mCategoryName);
        // For spotlight in tab 2 the position is shifted up by one to undo the first-item trim in
        // initView, so the matte screen indexes the full category list.
        if ((mTabPosition == 2)
                && (mCategoryName.equals(FrameTVContentsDataManager.SPOTLIGHT_CATEGORY_NAME))) {
            matteIntent.putExtra("pos key", mSelectedPosition + 1);
        } else {
            matteIntent.putExtra("pos key", mSelectedPosition);
        }
        matteIntent.putExtra("tab_position", mTabPosition);
        startActivityForResult(matteIntent, FrameTVMatteActivity.REFRESH_MATTE_COMMAND, null);
    }

    /**
     * Draws the seven-dot indicator around the current page. Dot 3 is always the large selected
     * dot, and dots 2 and 4, 1 and 5, and 0 and 6 shrink outward, each standing for the item that
     * many places before or after. All dots are first made visible, and each case hides the dots
     * with no item behind them.
     */
    private void handleEcillipseVisibility() {

        mEllipseList.get(0).setVisibility(View.VISIBLE);
        mEllipseList.get(1).setVisibility(View.VISIBLE);
        mEllipseList.get(2).setVisibility(View.VISIBLE);
        mEllipseList.get(3).setVisibility(View.VISIBLE);
        mEllipseList.get(4).setVisibility(View.VISIBLE);
        mEllipseList.get(5).setVisibility(View.VISIBLE);
        mEllipseList.get(6).setVisibility(View.VISIBLE);
        // Lists shorter than seven items get one case per size and selected position; an empty
        // list matches no case and leaves all seven dots visible.
        if (mContentsLists.size() < ELLIPSE_SIZE) {
            switch (mContentsLists.size()) {
                case 1: {
                    mEllipseList.get(0).setVisibility(View.INVISIBLE);
                    mEllipseList.get(1).setVisibility(View.INVISIBLE);
                    mEllipseList.get(2).setVisibility(View.INVISIBLE);
                    mEllipseList.get(4).setVisibility(View.INVISIBLE);
                    mEllipseList.get(5).setVisibility(View.INVISIBLE);
                    mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                    break;
                }

                case 2: {
                    mEllipseList.get(0).setVisibility(View.INVISIBLE);
                    mEllipseList.get(1).setVisibility(View.INVISIBLE);
                    mEllipseList.get(5).setVisibility(View.INVISIBLE);
                    mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    if (mSelectedPosition == 0) {
                        mEllipseList.get(2).setVisibility(View.INVISIBLE);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                    } else {
                        // mSelectedPosition = 1
                        mEllipseList.get(4).setVisibility(View.INVISIBLE);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                    }
                    break;
                }

                case 3: {
                    mEllipseList.get(0).setVisibility(View.INVISIBLE);
                    mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    if (mSelectedPosition == 0) {
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setVisibility(View.INVISIBLE);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                    } else if (mSelectedPosition == 1) {
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                    } else {
                        //mSelectedPosition = 2
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setVisibility(View.INVISIBLE);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                    }
                    break;
                }

                case 4: {
                    if (mSelectedPosition == 0) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setVisibility(View.INVISIBLE);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                    } else if (mSelectedPosition == 1) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    } else if (mSelectedPosition == 2) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    } else {
                        //mSelectedPosition=3
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                        mEllipseList.get(4).setVisibility(View.INVISIBLE);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                    }
                    break;
                }

                case 5: {
                    if (mSelectedPosition == 0) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setVisibility(View.INVISIBLE);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                    } else if (mSelectedPosition == 1) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                    } else if (mSelectedPosition == 2) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    } else if (mSelectedPosition == 3) {
                        mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    } else {
                        mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setVisibility(View.INVISIBLE);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    }
                    break;
                }

                case 6: {
                    if (mSelectedPosition == 0) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setVisibility(View.INVISIBLE);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                    } else if (mSelectedPosition == 1) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setVisibility(View.INVISIBLE);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                    } else if (mSelectedPosition == 2) {
                        mEllipseList.get(0).setVisibility(View.INVISIBLE);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                    } else if (mSelectedPosition == 3) {
                        mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    } else if (mSelectedPosition == 4) {
                        mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);

                    } else {
                        mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                        mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                        mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                        mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                        mEllipseList.get(4).setVisibility(View.INVISIBLE);
                        mEllipseList.get(5).setVisibility(View.INVISIBLE);
                        mEllipseList.get(6).setVisibility(View.INVISIBLE);
                    }
                    break;
                }
            }
        } else {
            Log.d(TAG, "mSelectedPosition: " + mSelectedPosition);
            Log.d(TAG, "mContentsLists.size(): " + mContentsLists.size());
            // With seven or more items, all seven dots show when at least three items lie on each
            // side, such as positions 3 to 6 in a list of 10. The last, second-to-last and
            // third-to-last positions hide three, two and one dots on the right. Positions 0, 1
            // and 2 hide three, two and one dots on the left.
            if (mSelectedPosition >= 3 && mSelectedPosition <= mContentsLists.size() - 4) {
                for (int j = 0; j < ELLIPSE_SIZE; j++) {
                    switch (j) {
                        case 0:
                        case 6:
                            mEllipseList.get(j).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                            break;

                        case 1:
                        case 5:
                            mEllipseList.get(j).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                            break;
                        case 2:
                        case 4:
                            mEllipseList.get(j).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                            break;
                        case 3:
                            mEllipseList.get(j).setImageResource(R.drawable.frametv_ellipse_23_selected);
                            break;
                    }
                }
            } else if (mSelectedPosition == mContentsLists.size() - 1) {
                mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                mEllipseList.get(4).setVisibility(View.INVISIBLE);
                mEllipseList.get(5).setVisibility(View.INVISIBLE);
                mEllipseList.get(6).setVisibility(View.INVISIBLE);
            } else if (mSelectedPosition == mContentsLists.size() - 2) {
                mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                mEllipseList.get(5).setVisibility(View.INVISIBLE);
                mEllipseList.get(6).setVisibility(View.INVISIBLE);
            } else if (mSelectedPosition == mContentsLists.size() - 3) {
                mEllipseList.get(0).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                mEllipseList.get(6).setVisibility(View.INVISIBLE);
            } else {
                if (mSelectedPosition == 2) {
                    mEllipseList.get(0).setVisibility(View.INVISIBLE);
                    mEllipseList.get(1).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                    mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                    mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                    mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                    mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                    mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                } else if (mSelectedPosition == 1) {
                    mEllipseList.get(0).setVisibility(View.INVISIBLE);
                    mEllipseList.get(1).setVisibility(View.INVISIBLE);
                    mEllipseList.get(2).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                    mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                    mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                    mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                    mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                } else if (mSelectedPosition == 0) {
                    mEllipseList.get(0).setVisibility(View.INVISIBLE);
                    mEllipseList.get(1).setVisibility(View.INVISIBLE);
                    mEllipseList.get(2).setVisibility(View.INVISIBLE);
                    mEllipseList.get(3).setImageResource(R.drawable.frametv_ellipse_23_selected);
                    mEllipseList.get(4).setImageResource(R.drawable.frametv_ellipse_19_not_selected);
                    mEllipseList.get(5).setImageResource(R.drawable.frametv_ellipse_13_not_selected);
                    mEllipseList.get(6).setImageResource(R.drawable.frametv_ellipse_8_not_selected);
                }
            }
        }
    }

    /**
     * Redraws the indicator and the text and buttons for mSelectedPosition. Artwork items refresh
     * the set check mark, fill artist, title and description, and show the preview area. Accessory
     * items show only the title with a Buy label.
     */
    private void updateSelectedImage() {
        handleEcillipseVisibility();
        if (!mCategoryName.equals(FrameTVContentsDataManager.ACCESSORIES_CATEGORY_NAME)) {
            Content content = (Content) mContentsLists.get(mSelectedPosition);
            showSetCheckMark(content.getContentId());
            // In tabs 2, 3 and 5, an item that is neither purchased nor covered by a subscription
            // gets the Buy label, a hidden matte button and a visible preview button; all other
            // items get the Set label and the matte button.
            if ((mTabPosition == 2
                    || mTabPosition == 3
                    || mTabPosition == 5) && !(isPurchased(content.getContentId()) || FrameSubscriptionActivity.isSubscribed())) {
                mArtworkMatte.setVisibility(View.GONE);
                mArtworkSet.setText(R.string.COM_SID_BUY);
                mPreviewButton.setVisibility(View.VISIBLE);
            } else {
                mArtworkSet.setText(R.string.COM_TV_SID_SET_EFL);
                mArtworkMatte.setVisibility(View.VISIBLE);
            }
            Log.d(TAG, "updateSelectedImage : title : " + content.title);

            // The whole screen width in pixels is the wrap limit for the artist name, and the
            // description gets two trailing newlines.
            int availableWidth = SmartViewApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
            mArtist.setText(trimTitleCharaters(getArtistTextSizeValue(), availableWidth, content.artist_name));
            mTitle.setText(content.title);
            mDetail.setText(content.image_description + "\n\n");
            mPreviousPosition = mSelectedPosition;
            mArtworkDetailPreviewLayout.setVisibility(View.VISIBLE);
            mImageListsAdapter.notifyDataSetChanged();
        } else {
            mPreviewButton.setVisibility(View.GONE);
            // The accessory's content id is cleared to an empty string, its title is shown under a
            // Buy label, and the preview area is hidden.
            FrameServerAccessory content = (FrameServerAccessory) mContentsLists.get(mSelectedPosition);
            content.setContentId("");
            mArtworkSet.setText(R.string.COM_SID_BUY);
            mTitle.setText(content.item_title);
            mPreviousPosition = mSelectedPosition;
            mArtworkDetailPreviewLayout.setVisibility(View.GONE);
            mImageListsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns its pixel size, or
     * INT_ZERO when the platform has no such resource.
     */
    private int getStatusBarHeight() {
        int result = FrameTVConstants.INT_ZERO;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > FrameTVConstants.INT_ZERO) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Because it is static, it reads the category, view type and tab that the last initView left
     * in the static fields. It starts the single-photo screen from getActivity() with request code
     * 100, the code onActivityResult checks for the eden flag.
     */
    protected static void launchArtworkBrowseView(int position) {
        Intent intent = new Intent(getActivity(), FrameTVSinglePhotoViewActivity.class);
        intent.putExtra("category name key", mCategoryName);
        intent.putExtra("view type key", mViewType);
        intent.putExtra("pos key", position);
        intent.putExtra("tab_position", mTabPosition);
        getActivity().startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A child screen returning the eden flag under request code 100 makes this screen return
        // the same result and finish too.
        if (requestCode == 100 && data != null && data.getBooleanExtra("eden request key", false)) {
            sendGoToEdenRequest(true);
        } else if (requestCode == FrameTVMatteActivity.REFRESH_MATTE_COMMAND && data != null) {
            boolean refreshMatte = data.getBooleanExtra(FrameTVMatteActivity.REFRESH_MATTE_KEY, false);
            // After a matte change the pages are redrawn and the set state is reset.
            // showSetCheckMark(" ") hides the check mark unless the stored id is exactly " ", and
            // the stored latest id is then cleared to an empty string.
            if (refreshMatte) {
                mImageListsAdapter.notifyDataSetChanged();
                showSetCheckMark(" ");
                FrameTVContentsDataManager.setLastestSetImageValue("");
            }
        }
    }

    /**
     * A one-shot wait for the preview_started broadcast; its ticks do nothing.
     */
    private class CountDownTimerPreviewRequest extends CountDownTimer {

        public CountDownTimerPreviewRequest(long millisInFuture,
                                            long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        /**
         * Reaching the end means the broadcast never came. The made-up onError with response
         * "Request Timeout Error" hides the preview page when mPreviewPrepare is still set, then
         * shows the error through displayTVError.
         */
        @Override
        public void onFinish() {
            Log.d(TAG, "no preview_started broadcast from TV");
            if (mFrameTvResponse != null) {
                Log.e(TAG, "Call onError callback on " + String.valueOf(mFrameTvResponse));
                mFrameTvResponse.onError("", "Request Timeout Error",
                        "Response not received from TV");
            }
        }
    }

}
