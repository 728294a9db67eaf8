/*
 * Lets the user choose a matte style for one photo, preview it on the TV and save it there; the
 * photo is either a phone photo (mSelectedMedia) or an item already on the TV (mFrameContentItem).
 * initView reads the photo from the intent, then generateMatteImagesMap builds the list of matte
 * ids the photo qualifies for. A pager, a horizontal color list and a row of dots all index that
 * one list, kept in step through mSelectedMatte. previewSelectedImage either sends the photo or
 * content id to the TV, or first composes a 3840×2160 bitmap with transparent holes. Replies
 * arrive through mFrameTvMatteResponse and as broadcasts in getFrameTVBroadcastMessage, while
 * mPreviewPrepare blocks back, exit, next and save until the preview is under way. A successful
 * save shows a dialog that closes the screen after eight seconds and returns a refresh flag to the
 * caller.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentInterface;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.db.FrameToPhoneMapHelper;
import com.samsung.multiscreen.msf20.frameTv.ui.FrameTVAlert;
import com.samsung.multiscreen.msf20.frameTv.ui.TimedDialogHandler;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVMatteCreator;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageImageCropFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewAdapter;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener, through provideOnClickListener, for every button wired in initView
 * and for the color rows. It is also a content-upload subscriber between onCreate and onDestroy,
 * though its updateContentsLists only logs.
 */
public class FrameTVMatteActivity extends FrameTVBaseActivity implements View.OnClickListener, FrameTVContentInterface {

    private static final String TAG = "FrameTVMatteActivity";
    /**
     * Tag used by launchMatteColorSelector to find and remove an earlier selector fragment before
     * adding a new one.
     */
    private final String MATTE_COLOR_SELECTOR_FRAGMENT_TAG = "matte color selector fragment tag";
    private final String MATTE_CROP_SELECTOR_FRAGMENT_TAG = "matte crop selector fragment tag";
    /**
     * Pixel sizes of a selected and an unselected color tile, computed once when the class loads;
     * selectedColorPosition uses the selected width to centre the chosen tile.
     */
    public static int SELECTED_MATTE_COLOR_WIDTH = Utils.convertWidthPixelValue(R.dimen.dimen_134dp_w);
    public static int SELECTED_MATTE_COLOR_HEIGHT = Utils.getAdaptiveHeightValue(212);
    public static int UNSELECTED_MATTE_COLOR_WIDTH = Utils.convertWidthPixelValue(R.dimen.dimen_107dp_w);
    public static int UNSELECTED_MATTE_COLOR_HEIGHT = Utils.getAdaptiveHeightValue(192);

    /**
     * Serves both as the request code for the crop activity and as the result code this screen
     * returns in sendResultToOtherActivity.
     */
    public static int REFRESH_MATTE_COMMAND = 101;
    /**
     * Boolean extra that asks the calling screen to refresh; onActivityResult passes it on when
     * the crop activity sets it.
     */
    public static String REFRESH_MATTE_KEY = "REFRESH_MATTE_KEY";

    /**
     * Matte ids the photo qualifies for, such as "none" or "modern_polar", in the order
     * generateMatteImagesMap adds them. Pager page i, color row i and dot i all stand for entry i.
     */
    private List<String> mAvailableMatteType;
    /**
     * Maps a matte type ("modern", "shadowbox", "panoramic", "triptych") to the ids added under
     * it; rebuilt on every call to generateMatteImagesMap.
     */
    private Map<String, List<String>> mMatteImageMap;
    private ViewPager mImageListsViewPager;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLinearLayoutManager;
    private FrameTVMattePagerAdapter mFrameTVMattePagerAdapter;
    private FrameTVSinglePhotoViewAdapter mFrameTVSinglePhotoViewAdapter;
    private Bitmap mBitmap;
    private Button mPreviewCancel;
    private Media mSelectedMedia;
    private List<ImageView> mEllipseList;
    /**
     * Id at the current pager page; getMatte uses it as the matte shape.
     */
    private String mSelectedMatteName;
    /**
     * Index into mAvailableMatteType that onClick and loadBitmap read; set from pager swipes and
     * from taps on a color row.
     */
    private int mSelectedMatte;
    /**
     * Tab the photo came from; together with mCategoryName it also decides the view type checked
     * throughout.
     */
    private int mTabPosition;
    private int mSelectedPosition;
    private int mSelectedMattePosition = FrameTVConstants.INT_ZERO;
    private int mPreviousSelectedMatte;
    private int mPreviousMattePosition = FrameTVConstants.INT_ZERO;
    private View mMatteContentLayout;
    private View mMattePreviewLayout;
    private View mMatteCropLayout;
    private View mMatteColorSelectorLayout;
    private ImageView mMattePreviewCenterImage;
    private ImageView mPreviewShadowBoxImage;
    private ProgressBar mPreviewProgressBar;
    /**
     * True from previewSelectedImage until a preview_started broadcast, onError or a failed bitmap
     * load clears it; while true, back, next, exit and save do nothing.
     */
    private boolean mPreviewPrepare;
    /**
     * Id last sent for preview. Save and crop use this id, not the current pager selection.
     */
    private String mPreviewMatteId;
    /**
     * Set when a preview was started from the color selector, so that hidePreviewPage reopens the
     * selector instead of leaving the plain matte page.
     */
    private boolean mIsPreviewByColorSelector;
    private TextView400 mPurchaseTextLine2;
    private ImageView mPreviewMatteView;
    private ImageView mNextArrow;
    private TextView mSaveButton;
    private FrameContentItem mFrameContentItem;
    private String mCategoryName;
    /**
     * The "color_type" extra, handed unchanged to every color selector fragment.
     */
    private String matteId;
    /**
     * Dialog shown after a save; mSavedCollageDialogTimer dismisses it.
     */
    private AlertDialog mDialog;
    /**
     * Created by launchMatteColorSelector, refreshed by hidePreviewPage and removed in
     * resetFields.
     */
    private FrameTVMatteColorSelectorFragment mFrameTVMatteColorSelectorFragment;
    private FrameTVCollageImageCropFragment mFrameTVCollageImageCropFragment;
    private String mNewSavedFrameContentItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frametv_matte_fragment);
        // The upload subscription is registered only when initView succeeds, so a screen with no
        // usable matte or an unsupported image never subscribes. onDestroy unregisters in every
        // case.
        FrameTVResult error = initView(getIntent());
        if (error != FrameTVResult.ERROR_NONE) {
            Log.e(TAG, "onCreate:initView failed : ret " + error);
        } else {
            FrameTVContentsDataManager.registerContentsUploadSubscribtion(this);
        }
    }

    @Override
    protected void onDestroy() {
        FrameTVContentsDataManager.UnregisterContentsUploadSubscribtion(this);
        super.onDestroy();
    }

    @Override
    protected View.OnClickListener provideOnClickListener() {
        return this;
    }

    @Override
    public void onBackPressed() {
        // While a preview request is pending, back is swallowed so the screen cannot leave
        // mid-request.
        if (!mPreviewPrepare) {
            // Back closes layers in order: first the preview page (also telling the TV to stop
            // previewing), then the color selector, and only then the screen itself.
            if (mPreviewMatteView != null && mPreviewMatteView.isShown()) {
                hidePreviewPage();
                stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteResponse);
                hideProgressDiaglog();
            } else if (mMatteColorSelectorLayout != null && mMatteColorSelectorLayout.isShown()) {
                hideMatteColorSelector();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void getFrameTVBroadcastMessage(String eventName, String status, String contentId, Intent intent) {
        // mIsPreviewBroadCastRxBlocked is set by the image_previewed and image_showed responses.
        // So a preview_started that follows this screen's own request takes the second branch, and
        // any other preview_started while the preview page is up closes the page.
        if (eventName.equalsIgnoreCase("preview_started") && !mIsPreviewBroadCastRxBlocked && mMattePreviewLayout.isShown()) {
            mPreviewPrepare = false;
            hidePreviewPage();
        } else if (eventName.equalsIgnoreCase("preview_started") && mIsPreviewBroadCastRxBlocked) {
            mPreviewPrepare = false;
            hideMatteContent();
            timer.start();
            mIsPreviewBroadCastRxBlocked = false;
        } else if (eventName.equals("image_selected")) {
            if ((intent.getBooleanExtra("is_shown", true))) {
                if (mMattePreviewLayout != null && mMattePreviewLayout.isShown() && !mPreviewPrepare) {
                    cancelProgressTimer();
                    hidePreviewPage();
                }
            }
        } else {
            // Other events, and preview_started when neither branch above applies, go to the base
            // class.
            super.getFrameTVBroadcastMessage(eventName, status, contentId, intent);
        }
    }

    private FrameTVResult initView(Intent intent) {
        // Stays ERROR_NONE unless generateMatteImagesMap fails or no matte qualifies.
        FrameTVResult error = FrameTVResult.ERROR_NONE;
        if (intent != null) {
            // Missing extras default to FIRST_INDEX_VALUE for the tab and position, and to null
            // for the category and color type.
            mTabPosition = intent.getIntExtra("tab_position", FrameTVConstants.FIRST_INDEX_VALUE);
            mSelectedPosition = intent.getIntExtra("pos key", FrameTVConstants.FIRST_INDEX_VALUE);
            mCategoryName = intent.getStringExtra("category name key");
            matteId = intent.getStringExtra("color_type");
        }
        Log.d(TAG, " page : " + mTabPosition + ", mSelectedPosition : " + mSelectedPosition + " , mCategoryName : " + mCategoryName);

        // Operations for full screen images both from TV and Local Storage
        if (mTabPosition == 1 && (
                !mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME) &&
                        !mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME) &&
                        !mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME))) {
            // From Local Storage
            mSelectedMedia = FrameTVContentsDataManager.getmLocalPhotosMap(mCategoryName).get(mSelectedPosition);
        } else {
            // Tabs other than 1, and the three named gallery categories on tab 1, read a TV
            // content item; otherwise a phone photo is read. Only one of mSelectedMedia and
            // mFrameContentItem is set, and later methods branch on which one is non-null.
            mFrameContentItem = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName).get(mSelectedPosition);
        }

        // The matte list must exist before the views, since the pager, dots and color list are all
        // sized from it.
        error = generateMatteImagesMap();
        if (FrameTVResult.ERROR_NONE == error) {

            /** Initialize all views */
            mFABRemote.setVisibility(View.GONE);
            // The remote button is hidden on this screen; the remote layout is still looked up for
            // the base class.
            mRemoteFragmentLayout = findViewById(R.id.remote_fragment);

            ImageView exit = (ImageView) findViewById(R.id.frametv_artwork_exit);
            exit.setOnClickListener(this);
            mSaveButton = (TextView) findViewById(R.id.frametv_send_matte_change);
            mSaveButton.setOnClickListener(this);
            // The save button stays hidden until startPreviewByColorSelector shows it for a matte
            // that needs no crop step.
            mSaveButton.setVisibility((View.GONE));

            mPreviewButton = (Button) findViewById(R.id.frametv_matte_preview);
            mPreviewButton.setOnClickListener(this);
            mPreviewProgressBar = (ProgressBar) findViewById(R.id.frametv_preview_progressbar);

            mMatteContentLayout = findViewById(R.id.frametv_matte_content_layout);
            mMattePreviewLayout = findViewById(R.id.frametv_artwork_purchase_layout);

            mMattePreviewCenterImage = (ImageView) findViewById(R.id.frametv_preview_image);
            mPreviewShadowBoxImage = (ImageView) findViewById(R.id.frametv_preview_shadowbox_image);
            mPurchaseTextLine1 = (TextView400) findViewById(R.id.frametv_purchase_text_line1);

            mPurchaseTextLine2 = (TextView400) findViewById(R.id.frametv_purchase_text_line2);
            LinearLayout ellipseLayout = (LinearLayout) findViewById(R.id.ellipse_layout);

            if (mAvailableMatteType != null && !mAvailableMatteType.isEmpty()) {

                // One dot per matte id, all drawn unselected here; with three ids, three dots are
                // added and updateMattePosition later lights dot 0.
                mEllipseList = new ArrayList<ImageView>();
                for (int i = 0; i < mAvailableMatteType.size(); i++) {
                    ImageView eView = new ImageView(getApplicationContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.height = ResourceUtils.getDimension(R.dimen.dimen_7dp_h);
                    lp.width = ResourceUtils.getDimension(R.dimen.dimen_7dp_w);
                    lp.setMargins(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, ResourceUtils.getDimension(R.dimen.dimen_6dp_w), FrameTVConstants.INT_ZERO);
                    eView.setLayoutParams(lp);
                    eView.setImageResource(R.drawable.frametv_ellipse_not_selected);
                    ellipseLayout.addView(eView);
                    mEllipseList.add(eView);
                }
                // The dot row is hidden, yet updateMattePosition still indexes mEllipseList, so
                // the list must match mAvailableMatteType in size.
                ellipseLayout.setVisibility(View.GONE);

                View numberView = findViewById(R.id.tab_label);
                numberView.setVisibility(View.GONE);
                // The tab label is shown only for view type 1 content.
                if (FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName) == 1) {
                    numberView.setVisibility(View.VISIBLE);
                }

                // The screen opens on the first id, because mSelectedMattePosition starts at zero.
                mSelectedMatteName = mAvailableMatteType.get(mSelectedMattePosition);
                mImageListsViewPager = (ViewPager) findViewById(R.id.frametv_center_image);
                // The pager adapter receives the tab, category and position so its pages can find
                // the same photo again.
                mFrameTVMattePagerAdapter = new FrameTVMattePagerAdapter(getSupportFragmentManager(), mAvailableMatteType,
                        mTabPosition, mCategoryName, mSelectedPosition);
                mImageListsViewPager.setAdapter(mFrameTVMattePagerAdapter);

                mProgressBar = (ProgressBar) findViewById(R.id.frametv_artwork_progress_bar);

                mImageListsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // A swipe keeps both index fields and the matte name in line with the
                        // page, then moves the dot and the color highlight to match.
                        mSelectedMattePosition = position;
                        mSelectedMatte = mSelectedMattePosition;
                        mSelectedMatteName = mAvailableMatteType.get(mSelectedMattePosition);
                        updateMattePosition();
                        selectedColorPosition();
                        // Redraws the pages so they follow the new selection.
                        mImageListsViewPager.getAdapter().notifyDataSetChanged();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                mNextArrow = (ImageView) findViewById(R.id.frametv_next_arrow);
                mNextArrow.setOnClickListener(this);

                mMatteColorSelectorLayout = findViewById(R.id.frametv_matte_color_fragment);
                mRecyclerView = (RecyclerView) findViewById(R.id.frametv_matte_color_recycler);
                mLinearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
                mRecyclerView.setLayoutManager(mLinearLayoutManager);
                mRecyclerView.setHasFixedSize(true);

                // Pass only shadowbox for color selection
                List<String> list = mMatteImageMap.get("shadowbox");
                // The color list is built from the same id list as the pager, so row i and page i
                // name the same matte.
                mFrameTVSinglePhotoViewAdapter = new FrameTVSinglePhotoViewAdapter(6, this, null, null,
                        mAvailableMatteType);
                mRecyclerView.setAdapter(mFrameTVSinglePhotoViewAdapter);

                // Initial sync: centres the color list on index 0 and lights the first dot.
                selectedColorPosition();
                updateMattePosition();

                mPreviewMatteView = (ImageView) findViewById(R.id.frametv_preview_matte);

                mPreviewCancel = (Button) findViewById(R.id.frametv_preview_cancel_button);
                mPreviewCancel.setOnClickListener(this);
                error = FrameTVResult.ERROR_NONE;
            } else {
                Log.i(TAG, "No valid Matte Types");
                // With no qualifying matte, the screen finishes and reports
                // ERROR_NO_AVAILABLE_MATTES, and onCreate then skips the subscription.
                finish();
                error = FrameTVResult.ERROR_NO_AVAILABLE_MATTES;
            }
        } else {
            Log.e(TAG, "generateMatteImagesMap failed : error : " + error);
        }
        return error;
    }

    @Override
    protected void resetFields() {
        // Drops the view, adapter and data references this screen holds once the base class
        // decides to reset.
        mCategoryName = null;
        mEllipseList = null;
        mImageListsViewPager = null;
        mRecyclerView = null;
        mMatteImageMap = null;
        mFrameTVMattePagerAdapter = null;
        mFrameTVSinglePhotoViewAdapter = null;
        mSelectedMatteName = null;
        mSelectedMedia = null;
        mFrameContentItem = null;
        mAvailableMatteType = null;

        mMatteContentLayout = null;
        mMattePreviewLayout = null;
        mMatteCropLayout = null;

        mPreviewProgressBar = null;

        if (mMattePreviewCenterImage != null) {
            // Glide.clear cancels any pending load into the view and releases its resource before
            // the reference is dropped.
            Glide.clear(mMattePreviewCenterImage);
            mMattePreviewCenterImage = null;
        }

        if (mPreviewShadowBoxImage != null) {
            Glide.clear(mPreviewShadowBoxImage);
            mPreviewShadowBoxImage = null;
        }

        mMatteColorSelectorLayout = null;
        mSaveButton = null;
        mNextArrow = null;
        mPreviewMatteId = null;
        mPreviewCancel = null;
        mPurchaseTextLine2 = null;
        if (mFrameTVMatteColorSelectorFragment != null) {
            // Removes the color selector fragment from the activity before forgetting it.
            removeFragment(this, mFrameTVMatteColorSelectorFragment);
            mFrameTVMatteColorSelectorFragment = null;
        }
        mLinearLayoutManager = null;
    }

    private void updateMattePosition() {
        // The old dot is cleared before the new one is lit, so when both indexes are equal the dot
        // ends up lit rather than cleared.
        mEllipseList.get(mPreviousMattePosition).setImageResource(R.drawable.frametv_ellipse_not_selected);
        mEllipseList.get(mSelectedMattePosition).setImageResource(R.drawable.frametv_ellipse_selected);
        mPreviousMattePosition = mSelectedMattePosition;
    }

    private void selectedColorPosition() {
        Log.d(TAG, "selectedColorPosition : " + mSelectedMatte);
        // The step-three label is made visible on every selection change.
        TextView600 stepThree = (TextView600) findViewById(R.id.frametv_matte_step_three);
        stepThree.setVisibility(View.VISIBLE);

        // Tells the color adapter which row to highlight.
        mFrameTVSinglePhotoViewAdapter.setItemPosition(mSelectedMatte);
        // get the width of devices screen in pixels
        DisplayMetrics displayMetrics = SmartViewApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics();

        // calculate the position (dead center) of our RecyclerView
        int middlePoint = (displayMetrics.widthPixels - SELECTED_MATTE_COLOR_WIDTH) / 2;

        // this will shift the center of the list to our calculated middlePoint
        mLinearLayoutManager.scrollToPositionWithOffset(mSelectedMatte, middlePoint);
        // The offset computed above puts the tile's left edge at (screen width minus selected tile
        // width) / 2. For example, a 1080 px screen and a 200 px tile give 440, so the tile spans
        // 440 to 640, centred on 540.
        mPreviousSelectedMatte = mSelectedMatte;
        // Redraws the rows so the new highlight and tile sizes show.
        mFrameTVSinglePhotoViewAdapter.notifyDataSetChanged();

    }

    /**
     * Records one qualifying matte id under its type. For example ("modern", "modern_polar") gives
     * {modern: [modern_polar]} and appends "modern_polar" to mAvailableMatteType.
     */
    private void addMatteListsOnMatteMap(String type, String matteId) {
        Log.d(TAG, "Added Matte type : " + type + " , matteId : " + matteId);
        // The list for a type is created on first use.
        if (mMatteImageMap.get(type) == null) {
            mMatteImageMap.put(type, new ArrayList<String>());
        }
        mMatteImageMap.get(type).add(matteId);
        // The contains check keeps the id list free of duplicates, even though a map list would
        // take a repeated id.
        if (!mAvailableMatteType.contains(matteId)) {
            mAvailableMatteType.add(matteId);
        }
    }

    /**
     * Builds mMatteImageMap and mAvailableMatteType for the chosen photo. It returns
     * ERROR_FRAME_UNKNOWN when no image location is known, ERROR_UNSUPPORTED_IMAGE after showing
     * an alert, and ERROR_NONE otherwise, even when no matte qualified.
     */
    private FrameTVResult generateMatteImagesMap() {
        FrameTVResult error;
        // The candidates are tried in this fixed order, so qualifying ids appear as panoramic,
        // shadowbox, modern, triptych, after an optional "none".
        List<String> mattesList = new ArrayList<String>();
        mattesList.add("panoramic_polar");
        mattesList.add("shadowbox_polar");
        mattesList.add("modern_polar");
        mattesList.add("triptych_polar");

        String url = null;
        // The location is the phone file path for local media, or the icon URL for a TV item.
        if (mSelectedMedia != null) {
            url = mSelectedMedia.getPath();
        } else if (mFrameContentItem != null) {
            url = mFrameContentItem.getIconUrl();
        }

        Log.d(TAG, "matteLists - " + mattesList + ", url - " + url +
                " mFrameContentItem - " + mFrameContentItem + ", mSelectedMedia - " + mSelectedMedia +
                ", mFrameContentItem - " + mFrameContentItem);
        if (mattesList == null || url == null) {
            Log.e(TAG, "MatteList is null");
            return FrameTVResult.ERROR_FRAME_UNKNOWN;
        }

        int viewType = FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName);
        // For view type 1, an image that fails isSupportedImage gets an alert with an 8000 ms
        // timeout that is set to finish the activity.
        if (viewType == 1 && !Utils.isSupportedImage(url)) {
            Log.d(TAG, "generateMatteImagesMap : Unsupported image");
            FrameTVAlert alert = new FrameTVAlert(this, R.string.MAPP_SID_FRAMETV_THIS_IMAGE_IS_TOO_SMALL_FOR_A_MATTE, null);
            alert.showNegativeButton(false).
                    showPositiveButton(true).title(R.string.MAPP_SID_FRAMETV_UNAVAILABLE).
                    finishActivity(true).
                    timeout(8000L);
            alert.show();
            
            error = FrameTVResult.ERROR_UNSUPPORTED_IMAGE;

        } else {

            // Fresh collections, so that a second call does not pile onto the first result.
            mMatteImageMap = new HashMap<String, List<String>>();
            mAvailableMatteType = new ArrayList<String>();

            // A phone photo, or a TV item whose matte id starts with "none" or contains "modern"
            // or "shadowbox", is tested against every candidate. A TV item with any other matte
            // keeps only its own type.
            if (mFrameContentItem == null || mFrameContentItem.getMatteID().startsWith("none") || mFrameContentItem.getMatteID().contains("modern") ||
                mFrameContentItem.getMatteID().contains("shadowbox")) {

                if (viewType == 1) {
                    // Uses the orientation-aware size first. When that returns the default width
                    // and height the size was not read, so BitmapFactory is tried instead.
                    Utils.ImageDimension dimension = Utils.getCameraPhotoOrientation(url);
                    int w1 = dimension.mWidth;
                    int h1 = dimension.mHeight;
                    if (w1 == Utils.DEFAULT_WIDTH && h1 == Utils.DEFAULT_HEIGHT) {
                        dimension = Utils.getImageDimensionWithBitmapFactory(url);
                        w1 = dimension.mWidth;
                        h1 = dimension.mHeight;
                    }
                    // "None" (no matte) is offered only when the photo covers 4K in both
                    // directions.
                    if (w1 >= FrameTVConstants.WIDTH_4K && h1 >= FrameTVConstants.HEIGHT_4K)
                        
                        mAvailableMatteType.add("none");
                } else {
                    // A TV item uses its reported size; for example 3840×2160 qualifies for "none"
                    // and 3000×2000 does not.
                    if (mFrameContentItem.getWidth() >= 3840L &&
                            mFrameContentItem.getHeight() >= 2160L)
                        mAvailableMatteType.add("none");
                }

                for (String matteId : mattesList) {
                    Log.d(TAG, "matteId : " + matteId);
                    // Shadowbox is always added. Modern needs isValidForMatte, and panoramic and
                    // triptych also need view type 1. For example, a TV item of view type other
                    // than 1 with matte "none" at 3840×2160 gets "none", "shadowbox_polar" and, if
                    // valid, "modern_polar".
                    if (matteId.contains("modern") && Utils.isValidForMatte(url, mFrameContentItem, "modern")) {
                        addMatteListsOnMatteMap("modern", matteId);
                        continue;
                    } else if (matteId.contains("shadowbox")) {
                        addMatteListsOnMatteMap("shadowbox", matteId);
                        continue;
                    } else if (matteId.contains("panoramic") && viewType == 1 &&
                            Utils.isValidForMatte(url, mFrameContentItem, "panoramic")) {
                        addMatteListsOnMatteMap("panoramic", matteId);
                        continue;
                    } else if (matteId.contains("triptych") && viewType == 1 &&
                            Utils.isValidForMatte(url, mFrameContentItem, "triptych")) {
                        addMatteListsOnMatteMap("triptych", matteId);
                        continue;
                    }
                }
            } else {
                // The type is the id text before the first underscore; for example "triptych_x"
                // gives type "triptych" and the single id "triptych_polar".
                String frameMattName = mFrameContentItem.getMatteID().split("_")[FrameTVConstants.FIRST_INDEX_VALUE];
                if (!mFrameContentItem.getMatteID().equals("none") ) {
                    addMatteListsOnMatteMap(frameMattName, frameMattName + "_polar");
                }
            }
            
            error = FrameTVResult.ERROR_NONE;
        }
        return error;
    }

    /**
     * Called with the color selector's choice. It records that id for later save or crop, hides
     * the selector and starts the preview.
     */
    protected void startPreviewByColorSelector(String selectedMatteName) {
        mPreviewMatteId = selectedMatteName;
        // Phone photos of view type 1 with a matte other than shadowbox go on to the crop step
        // through the next arrow; all others can be saved directly.
        if (FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName) == 1 &&
                !selectedMatteName.startsWith("shadowbox")) {
            mSaveButton.setVisibility(View.GONE);
            mNextArrow.setVisibility(View.VISIBLE);
        } else {
            mNextArrow.setVisibility(View.GONE);
            mSaveButton.setVisibility(View.VISIBLE);
        }
        mIsPreviewByColorSelector = true;
        mMatteColorSelectorLayout.setVisibility(View.GONE);
        previewSelectedImage(selectedMatteName);
    }

    /**
     * Saves the given matte id. TV items get a matte change request, phone photos are uploaded
     * with the matte, and if neither is set nothing is sent.
     */
    protected void sendMatteSaveRequest(String selectedMatteId) {
        if (mFrameContentItem != null) {
            mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_SAVING_TO_THE_FRAME_DOT);
            changeMatteId(Utils.getRandomUUID(), selectedMatteId, mFrameContentItem.getContentId(), mFrameTvMatteResponse);
        } else if (mSelectedMedia != null) {
            // A phone photo that fails isSupportedImage gets a timed error dialog (8000 ms)
            // instead of an upload.
            if (!Utils.isSupportedImage(mSelectedMedia.getPath())) {
                Log.d(TAG, "Image is too small for TV: min is 320 X 180");
                showErrorAlertDialog(getResources().getString(R.string.MAPP_SID_FRAMETV_UNABLE_TO_SAVE_THE_IMAGE_TO_THE_FRAME),
                        R.string.MAPP_SID_FRAMETV_THIS_IMAGE_SIZE_IS_NOT_SUPPORTED, 8000L);
            } else {
                saveImageToTV(Utils.getRandomUUID(), selectedMatteId, null, mSelectedMedia, mFrameTvMatteResponse);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "mMatteImageMap : " + mMatteImageMap + ", mSelectedMatteName : " + mSelectedMatteName);
        // match name with their respective ids
        String selectedMatteId = mAvailableMatteType.get(mSelectedMatte);
        Log.d(TAG, "selectedMatteId : " + selectedMatteId);

        switch (v.getId()) {

            case R.id.fab_remote: {
                setFabVisibility(false);
                showRemote(this.getClass().getSimpleName());
                break;
            }

            case R.id.frametv_single_view_selected: {

                // The color row's tag holds its index as a String.
                mSelectedMatte = Integer.valueOf((String) v.getTag());
                Log.d(TAG, "Get selected color : " + mSelectedMatte);
                // Moving the pager fires onPageSelected when the page changes, which also updates
                // the dots and name.
                mImageListsViewPager.setCurrentItem(mSelectedMatte);
                mImageListsViewPager.getAdapter().notifyDataSetChanged();
                selectedColorPosition();
                break;
            }


            case R.id.frametv_next_arrow: {
                Log.d(TAG, "onClick - R.id.frametv_next_arrow: mPreviewPrepare - " + mPreviewPrepare + ", mPreviewMatteView - " +
                        mPreviewMatteView + ", mMatteColorSelectorLayout - " + mMatteColorSelectorLayout);
                // Ignored while a preview request is pending. An open preview is closed and
                // stopped on the TV before the selector or crop step opens.
                if (!mPreviewPrepare) {
                    if (mMattePreviewLayout.isShown()) {
                        hidePreviewPage();
                        stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteResponse);
                        hideProgressDiaglog();
                    }
                    // The first tap opens the color selector and detaches this listener, so
                    // repeated taps do nothing. The listener comes back through
                    // hideMatteColorSelector, showCropFragment or exit.
                    if (mMatteColorSelectorLayout == null || (mMatteColorSelectorLayout != null && !mMatteColorSelectorLayout.isShown())) {
                        launchMatteColorSelector();
                        mNextArrow.setOnClickListener(null);
                        Log.d(TAG, "Disable Activity Next Button");
                    } else {
                        Log.d(TAG, "onClick: showCropFragment with " + mPreviewMatteId);
                        // With the selector already open, the arrow moves on to cropping with the
                        // previewed id.
                        showCropFragment(mPreviewMatteId);
                    }
                }
                break;
            }

            case R.id.frametv_matte_preview: {
                Log.d(TAG, "Selected Matte Id : " + selectedMatteId);
                // The preview button previews whatever page is current, and remembers that id for
                // save.
                mPreviewMatteId = selectedMatteId;
                previewSelectedImage(selectedMatteId);
                break;
            }
            case R.id.frametv_preview_cancel_button: {
                // Only the stop request is sent here; the page itself closes when the
                // preview_stopped response arrives.
                if (mMattePreviewLayout.isShown()) {
                    stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteResponse);
                    hideProgressDiaglog();
                }
                break;
            }

            case R.id.frametv_artwork_exit: {
                if (!mPreviewPrepare) {
                    // Exit reattaches the next arrow's listener, then closes an open preview or
                    // else finishes the screen.
                    mNextArrow.setOnClickListener(this);
                    Log.d(TAG, "Disable Activity Next Button");
                    if (mMattePreviewLayout.isShown()) {
                        hidePreviewPage();
                        stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteResponse);
                        hideProgressDiaglog();
                    } else {
                        finish();
                    }
                }
                break;
            }

            case R.id.frametv_send_matte_change: {
                if (!mPreviewPrepare) {
                    // Any open preview is stopped before saving, and the saved id is the last
                    // previewed one.
                    if (mMattePreviewLayout.isShown()) {
                        hidePreviewPage();
                        stopPreviewOnTV(Utils.getRandomUUID(), mFrameTvMatteResponse);
                    }
                    sendMatteSaveRequest(mPreviewMatteId);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Sets mPreviewPrepare and starts a preview for the given id along one of three routes: local
     * composition through loadBitmap, a content id already on the TV, or sending the phone photo
     * itself.
     */
    private void previewSelectedImage(String selectedMatteId) {
        mPreviewPrepare = true;
        // Panoramic, triptych and modern on view type 1 are composed on the phone from
        // mSelectedMedia, so this route needs a phone photo.
        if (FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName) == 1 &&
                (selectedMatteId.contains("triptych") || selectedMatteId.contains("panoramic") || selectedMatteId.contains("modern"))) {
            FrameTVImageLoader.loadPreviewDevicePhoto(mPreviewMatteView, mPreviewShadowBoxImage, mMattePreviewCenterImage, mSelectedMedia,
                    selectedMatteId);
            loadBitmap();
        } else {
            // The other routes show the preparing page at once; loadBitmap shows it only once its
            // bitmap is ready.
            showPreviewPreparing();
            if (mSelectedMedia != null) {
                FrameTVImageLoader.loadPreviewDevicePhoto(mPreviewMatteView, mPreviewShadowBoxImage, mMattePreviewCenterImage, mSelectedMedia,
                        selectedMatteId);
                FrameToPhoneMapHelper newHelper = FrameToPhoneMapHelper.getInstance();
                // A phone photo that already has TV content is shown by that content id instead of
                // being uploaded again.
                if (newHelper.containsImage(mSelectedMedia.getPath())) {
                    showImageOnTV(Utils.getRandomUUID(), selectedMatteId, newHelper.getContentId(), mFrameTvMatteResponse);
                } else if (!Utils.isSupportedImage(mSelectedMedia.getPath())) {
                    Log.d(TAG, "Image is too small for TV: min is 320 X 180");
                    showErrorAlertDialog("Can't Preview the Photo on TV", R.string.MAPP_SID_FRAMETV_THIS_IMAGE_SIZE_IS_NOT_SUPPORTED, 8000L);
                } else {
                    boolean isImageBiggerThan4K = false;
                    Utils.ImageDimension realDimension = Utils.getTargetImageRealDimenWithRotation(mSelectedMedia.getPath());
                    // Photos at least 3840×2160 go through loadBitmap, which scales them down to
                    // 4K before sending; for example 4032×3024 is scaled, while 1920×1080 is sent
                    // as it is.
                    if (realDimension.mHeight >= FrameTVConstants.HEIGHT_4K && realDimension.mWidth >= FrameTVConstants.WIDTH_4K) {
                        isImageBiggerThan4K = true;
                    }

                    if (isImageBiggerThan4K) {
                        loadBitmap();
                    } else {
                        previewImageOnTV(Utils.getRandomUUID(), selectedMatteId, mSelectedMedia, mFrameTvMatteResponse);
                    }
                }
            } else if (mFrameContentItem != null) {
                // TV items are previewed by their content id, since the image is already on the
                // TV.
                FrameTVImageLoader.loadPreviewTvContent(mPreviewMatteView, mPreviewShadowBoxImage, mMattePreviewCenterImage, mFrameContentItem,
                        selectedMatteId);
                showImageOnTV(Utils.getRandomUUID(), selectedMatteId, mFrameContentItem.getContentId(), mFrameTvMatteResponse);
            }
        }
    }

    /**
     * Despite its name, starts FrameTVMatteCropActivity for result with the matte id and photo.
     * Only phone photos can be cropped; otherwise a general error alert is shown.
     */
    public void showCropFragment(String matteId) {
        if (mSelectedMedia != null) {
            // Reattaches the next arrow's listener that the first arrow tap detached.
            mNextArrow.setOnClickListener(this);
            Log.d(TAG, "Enable Activity Next Button");
            Log.d(TAG, "showCropFragment: matteId - " + matteId + ", mSelectedMedia - " + mSelectedMedia + ", mFrameContentItem - " + mFrameContentItem);
            Intent intent = new Intent(getActivity(), FrameTVMatteCropActivity.class);
            intent.putExtra("MATTE_CROP_SELECTED_MATTE", matteId);
            intent.putExtra("MATTE_CROP_SELECTED_IMAGE", mSelectedMedia);
            startActivityForResult(intent, REFRESH_MATTE_COMMAND);
        } else {
            new FrameTVAlert(this, R.string.MAPP_SID_FRAMETV_THERE_WAS_A_SYSTEM_ERROR_AGAIN_LATER, null)
                    .showPositiveButton(true).title(R.string.FRAME_SID_ERROR_DIALOG_GENERAL_TITLE).show();
        }
    }

    private void launchMatteColorSelector() {

        // Any earlier selector fragment is removed, and the transaction goes on the back stack
        // before the new one replaces the container.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment matteFragment = getSupportFragmentManager().findFragmentByTag(MATTE_COLOR_SELECTOR_FRAGMENT_TAG);
        if (matteFragment != null) {
            ft.remove(matteFragment);
        }
        ft.addToBackStack(null);

        // The fragment is given the current matte id and the incoming color type.
        mFrameTVMatteColorSelectorFragment = FrameTVMatteColorSelectorFragment.getInstance(mTabPosition, mSelectedPosition, mCategoryName,
                mAvailableMatteType.get(mSelectedMatte), matteId);
        ft.replace(R.id.frametv_matte_color_fragment, mFrameTVMatteColorSelectorFragment, MATTE_COLOR_SELECTOR_FRAGMENT_TAG)
                .commitAllowingStateLoss();
        // The container is raised above the pager and shown; hideMatteColorSelector reverses only
        // the visibility.
        mMatteColorSelectorLayout.bringToFront();
        mMatteColorSelectorLayout.setVisibility(View.VISIBLE);
    }

    protected void hideMatteColorSelector() {
        mMatteColorSelectorLayout.setVisibility(View.GONE);
        // Reattaches the arrow listener detached when the selector was opened.
        mNextArrow.setOnClickListener(this);
    }

    protected Drawable getMatte() {
        Drawable matte;

        // The shape comes from mSelectedMatteName, and the color from mMatteColors at index
        // mSelectedMatte, looked up in mMatteColorMap.
        matte = FrameTVMatteCreator.generateMatte(mSelectedMatteName,
                                                  FrameTVConstants
                                                          .mMatteColorMap.get(FrameTVConstants.mMatteColors[mSelectedMatte]));
        return matte;

    }

    @Override
    protected void hidePreviewPage() {
        try {
            // Acts only when the preview page is visible, so repeated calls from responses and
            // broadcasts are harmless.
            if (mMattePreviewLayout.getVisibility() == View.VISIBLE) {
                // A preview started from the color selector returns to the selector, with the
                // arrow shown instead of save.
                if (mIsPreviewByColorSelector) {
                    mNextArrow.setVisibility(View.VISIBLE);
                    mSaveButton.setVisibility(View.GONE);
                    mFrameTVMatteColorSelectorFragment.refreshViewPager();
                    mMatteColorSelectorLayout.setVisibility(View.VISIBLE);
                    mMatteColorSelectorLayout.bringToFront();
                    mIsPreviewByColorSelector = false;
                }
                showMatteContent();
                mFrameTVMattePagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e(TAG, "hidePreviewPage: Exception - " + e.getMessage());
        }
    }

    private void finishActivity() {
        finish();
    }

    private void showMatteContent() {
        // Swaps the preview page back for the matte selection page and hides the cancel button.
        mMatteContentLayout.setVisibility(View.VISIBLE);
        mMattePreviewLayout.setVisibility(View.GONE);
        mPreviewCancel.setVisibility(View.GONE);
    }

    private void hideMatteContent() {
        // Called once the TV reports that this screen's preview has started: the spinner is hidden
        // and the preview and cancel buttons are shown so the user can stop it.
        mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
        if (FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName) == 3) {
            mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
        }
        mPreviewProgressBar.setVisibility(View.GONE);
        mPreviewButton.setVisibility(View.VISIBLE);
        mPreviewCancel.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the preview page in its waiting state, with a spinner and the second text line and
     * cancel button hidden.
     */
    private void showPreviewPreparing() {
        mMatteContentLayout.setVisibility(View.GONE);
        mMattePreviewLayout.setVisibility(View.VISIBLE);
        mPurchaseTextLine1.setText(getText(R.string.MAPP_SID_FRAMETV_PREPARING_PREVIEW_DOT));
        mPurchaseTextLine2.setVisibility(View.GONE);
        mPreviewProgressBar.setVisibility(View.VISIBLE);
        mPreviewCancel.setVisibility(View.GONE);
    }

    /**
     * Shows a dialog with an OK button and returns it, or returns null if building or showing it
     * threw.
     */
    private Dialog showErrorAlertDialog(String title, int message, long timeOut) {
        AlertDialog.Builder alertDialog = null;
        AlertDialog dialog = null;
        try {
            alertDialog = new AlertDialog.Builder(this.getActivity());
            alertDialog.setMessage(message).setPositiveButton(R.string.COM_SID_OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.setTitle(title);
            dialog = alertDialog.create();
            dialog.show();

            Button posBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // The OK button is centred through its LinearLayout parameters, so it must sit in a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) posBtn.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            posBtn.setLayoutParams(layoutParams);
            // With a positive timeout, a TimedDialogHandler closes the dialog after that many
            // milliseconds; dismissing it earlier cancels the handler.
            if (timeOut > 0) {
                Log.i(TAG, "Creating timed Dialog");
                final TimedDialogHandler timedDialogHandler = new TimedDialogHandler(dialog, timeOut);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        timedDialogHandler.cancel();
                    }
                });
                timedDialogHandler.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dialog = null;
        }
        return dialog;
    }

    @Override
    public void updateContentsLists(int type, int tabPosition, String categoryName, FrameTVResult errorCode) {
        // Upload updates are only logged here.
        Log.d(TAG, "updateContentsLists : " + type + ", tabPosition : " + tabPosition + "mNewSavedFrameContentItem : " + mNewSavedFrameContentItem);
    }

    /**
     * Eight-second countdown with one-second ticks, started by showAlertDialog; when it runs out
     * it closes the saved dialog and leaves the screen with a refresh result.
     */
    protected CountDownTimer mSavedCollageDialogTimer = new CountDownTimer(8000L, 1000L) {

        @Override
        public void onTick(long l) {

        }

        public void onFinish() {
            mDialog.dismiss();
            sendResultToOtherActivity(true);
        }
    };

    /**
     * Returns REFRESH_MATTE_COMMAND with the refresh flag to the caller and finishes.
     */
    private void sendResultToOtherActivity(boolean b) {
        Log.d(TAG, "sendResultToOtherActivity: b - " + b);
        Intent intent = new Intent();
        intent.putExtra(REFRESH_MATTE_KEY, b);
        setResult(REFRESH_MATTE_COMMAND, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: " + requestCode );
        super.onActivityResult(requestCode, resultCode, data);
        // When the crop activity asks for a refresh, the request is passed up and this screen
        // closes as well.
        if (requestCode == REFRESH_MATTE_COMMAND) {
            // Refresh Gallery
            if (data != null && data.getBooleanExtra(REFRESH_MATTE_KEY, false)) {
                sendResultToOtherActivity(true);
            }
        }
    }

    /**
     * Receives TV replies to preview, show, save and stop requests. onResponse moves its work onto
     * the UI thread before touching views.
     */
    private FrameDataResponse mFrameTvMatteResponse = new FrameDataResponse() {
        @Override
        public void onResponse(String id, final String response, final List<FrameContentItem> cList) {
            Log.d(TAG, "onResponse - matte : " + response);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (response) {
                        case "matte_changed":
                            hideProgressDiaglog();
                            // Update Content Item data with Matte ID information.
                            if (mFrameContentItem != null) {
                                // Copies the matte id the TV reports for the first returned item
                                // into the local item, then confirms the save.
                                mFrameContentItem.setMatteID(cList.get(FrameTVConstants.FIRST_INDEX_VALUE).getMatteID());
                                String message = getResources().getString(R.string.MAPP_SID_FRAMETV_THE_PHOTO_HAS_BEEN_SAVED_TO_THE_FRAME);
                                showAlertDialog(message);
                            }
                            break;
                        case "image_previewed":
                        case "image_showed":
                            // Marks the next preview_started broadcast as the result of this
                            // screen's own request.
                            mIsPreviewBroadCastRxBlocked = true;
                            break;
                        case "image_added":
                            Handler handler = new Handler();
                            // Update Thumbnail
                            FrameTVImageLoader.loadForceTVImages(cList.get(FrameTVConstants.FIRST_INDEX_VALUE));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isProgressDiaglogShown()) {
                                        hideProgressDiaglog();
                                    }
                                    String message = getResources().getString(R.string.MAPP_SID_FRAMETV_THE_PHOTO_HAS_BEEN_SAVED_TO_THE_FRAME);
                                    showAlertDialog(message);
                                }
                            }, 2000);
                            break;
                        case "preview_stopped":
                            // The stop confirmation closes the preview page only if the preview
                            // matte view is still on screen.
                            cancelProgressTimer();
                            if (mPreviewMatteView != null && mPreviewMatteView.isShown()) {
                                hidePreviewPage();
                                hideProgressDiaglog();
                            }
                            break;
                    }
                }
            });
        }

        @Override
        public void onError(String id, String method, final String errorDescription) {
            // Runs on the calling thread without runOnUiThread. It clears the pending flag, closes
            // the preview and progress dialog, and shows the TV error.
            mPreviewPrepare = false;
            hidePreviewPage();
            hideProgressDiaglog();
            displayTVError(BaseActivity.getActivity(), id, method, errorDescription);
        }
    };

    /**
     * Sends the composed 4K bitmap for preview under mPreviewMatteId, then recycles the loaded
     * source in mBitmap.
     */
    private void sendPreviewRequest(Bitmap bitmap) {
        previewCollageOnTV(Utils.getRandomUUID(), mPreviewMatteId, bitmap, mFrameTvMatteResponse);
        mBitmap.recycle();
        mBitmap = null;
    }

    private Paint getTransparentPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.TRANSPARENT);
        // With SRC_OUT and a transparent color, every pixel under a drawn shape ends up fully
        // transparent, so drawRect punches holes in the bitmap.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * Shows the progress dialog and loads the phone photo as a bitmap fitted within 3840×2160.
     * When it is ready, a 4K composite is built for the current matte and sent.
     */
    private void loadBitmap() {
        showProgressDiaglog();

        SimpleTarget simpleTarget = new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                Log.d(TAG, "onBitmapLoaded");
                hideProgressDiaglog();
                // The preparing page appears only once the bitmap is ready.
                showPreviewPreparing();
                mBitmap = bitmap;
                if (mBitmap == null) {
                    Log.e(TAG, " Bitmap is null");
                } else {
                    // The matte is read from the current selection when the load finishes, not
                    // from the id given to previewSelectedImage. None, modern and shadowbox are
                    // sent without holes.
                    String selectedMatteId = mAvailableMatteType.get(mSelectedMatte);
                    if (selectedMatteId.contains("panoramic")) {
                        sendPreviewRequest(getPanoramicBitmap(mBitmap));
                    } else if (selectedMatteId.contains("triptych")) {
                        sendPreviewRequest(getTriptychBitmap(mBitmap));
                    } else if (selectedMatteId.startsWith("modern") || selectedMatteId.startsWith("shadowbox")
                            || selectedMatteId.startsWith("none")) {
                        sendPreviewRequest(getModernMatteBitmap(mBitmap));
                    }
                    // The source is cleared only if no sending branch ran, since
                    // sendPreviewRequest already nulls it.
                    if (mBitmap != null) {
                        mBitmap.recycle();
                        mBitmap = null;
                    }
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                Log.i(TAG, "Image not loaded successfully");
                mPreviewPrepare = false;
                hidePreviewPage();
                hideProgressDiaglog();
            }
        };

        // fitCenter keeps the aspect ratio, so 4000×3000 loads as 2880×2160, which the compose
        // methods then stretch to the full 3840×2160. Skipping the memory cache keeps this bitmap,
        // which is recycled after sending, out of Glide's memory cache.
        Glide.with(SmartViewApplication.getInstance().getApplicationContext())
                .load(new File(mSelectedMedia.getPath())).asBitmap()
                .override(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K).fitCenter().skipMemoryCache(true)
                .into(simpleTarget);

    }

    /**
     * Draws the source scaled over the whole 3840×2160 frame with no holes, then recycles the
     * source.
     */
    private Bitmap getModernMatteBitmap(Bitmap origin) {
        // ARGB_4444 uses two bytes per pixel: 3840 × 2160 × 2 = 16,588,800 bytes, half the size of
        // ARGB_8888.
        Bitmap drawnImage = Bitmap.createBitmap(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K, Bitmap.Config.ARGB_4444);

        Canvas mCanvas = new Canvas(drawnImage);
        mCanvas.drawBitmap(origin, null,
                new Rect(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K), null);
        origin.recycle();
        return drawnImage;
    }

    /**
     * Clears everything outside one wide window, leaving the picture visible only inside it.
     */
    private Bitmap getPanoramicBitmap(Bitmap origin) {
        Bitmap drawnImage = Bitmap.createBitmap(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K, Bitmap.Config.ARGB_4444);

        Canvas mCanvas = new Canvas(drawnImage);
        Paint p = getTransparentPaint();
        mCanvas.drawBitmap(origin, null, new Rect(0, 0, FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K), null);
        List<Rect> rects = new ArrayList<>();
        // The four cleared bands (top 0–739, bottom 1422–2160, left 0–180, right 3660–3840) leave
        // a visible window from x 180 to 3660 and y 739 to 1422, i.e. 3480×683 pixels.
        rects.add(new Rect(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, 3840, 739));
        rects.add(new Rect(FrameTVConstants.INT_ZERO, 1422, 3840, 2160));
        rects.add(new Rect(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, 180, 2160));
        rects.add(new Rect(3660, FrameTVConstants.INT_ZERO, 3840, 2160));

        for (Rect r : rects) {
            mCanvas.drawRect(r, p);
        }
        return drawnImage;
    }

    /**
     * Clears a frame plus two gaps, leaving three side-by-side panels of the picture visible.
     */
    private Bitmap getTriptychBitmap(Bitmap origin) {
        Bitmap drawnImage = Bitmap.createBitmap(FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K, Bitmap.Config.ARGB_4444);

        Canvas mCanvas = new Canvas(drawnImage);
        Paint p = getTransparentPaint();
        mCanvas.drawBitmap(origin, null, new Rect(0, 0, FrameTVConstants.WIDTH_4K, FrameTVConstants.HEIGHT_4K), null);
        List<Rect> rects = new ArrayList<Rect>();
        // Top 0–439 and bottom 1721–2160 are cleared, plus columns 0–405, 1258–1494, 2347–2582 and
        // 3435–3840. This leaves three panels 853 wide (405–1258, 1494–2347, 2582–3435) and 1282
        // tall.
        rects.add(new Rect(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, 3840, 439));
        rects.add(new Rect(FrameTVConstants.INT_ZERO, 1721, 3840, 2160));
        rects.add(new Rect(FrameTVConstants.INT_ZERO, 439, 405, 1721));
        rects.add(new Rect(1258, 439, 1494, 1721));
        rects.add(new Rect(2347, 439, 2582, 1721));
        rects.add(new Rect(3435, 439, 3840, 1721));

        for (Rect r : rects) {
            mCanvas.drawRect(r, p);
        }
        return drawnImage;
    }

    /**
     * Shows the saved message. OK, back and the eight-second timer each cancel the timer if needed
     * and close the screen with a refresh result.
     */
    private void showAlertDialog(String message) {
        try {
            if (isProgressDiaglogShown()) {
                hideProgressDiaglog();
            }
            String btnText = getResources().getString(R.string.COM_SID_OK);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage(message)
                    .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mSavedCollageDialogTimer.cancel();
                            sendResultToOtherActivity(true);
                        }
                    });
            // create alert dialog
            mDialog = alertDialog.create();
            mDialog.show();
            // Touches outside cannot close it, so the timer or a key decides how the screen ends.
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Every key is consumed by returning true, and only back acts.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        mSavedCollageDialogTimer.cancel();
                        sendResultToOtherActivity(true);
                        finish();
                        mDialog.dismiss();
                    }
                    return true;
                }
            });
            // The timer starts after the dialog is shown; the OK and back paths cancel it so the
            // result is not sent twice.
            mSavedCollageDialogTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
