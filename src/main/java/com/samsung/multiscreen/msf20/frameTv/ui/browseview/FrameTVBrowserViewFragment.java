/*
 * Shows the Frame TV photos of one tab and category as a grid, or as a list in artwork mode, and
 * lets the user pick photos in a management mode to save them to the TV or delete them from it. A
 * long press from the adapter switches the header into management mode and allocates a static
 * per-position checkbox array. The confirmation callback reads that array to send a multi-save
 * through the activity or a delete request with a response handler. FrameTVContentsDataManager
 * supplies the lists and view type and, while the fragment is started, pushes updates back through
 * updateContentsLists. A static sending status lets a recreated view restore the save progress
 * bar.
 */
package com.samsung.multiscreen.msf20.frameTv.ui.browseview;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVBaseActivity;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentInterface;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.db.FrameToPhoneMapHelper;
import com.samsung.multiscreen.msf20.frameTv.ui.FrameTVAlert;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.fragments.FrameTVCollageBrowserCoachDialog;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements FrameTVContentInterface so the data manager can notify it, and handles clicks for the
 * back, back-to-Eden and collage icons in the header.
 */
public class FrameTVBrowserViewFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener,
        FrameTVContentInterface {

    private static final String TAG = "FrameTVBrowserViewFragment";

    private RecyclerView mRecyclerView;
    private FrameTVBrowserViewAdapter mFrameTVBrowserViewAdapter;

    private ImageView mBackButton;
    private ImageView mBackToEdenButton;
    private ImageView mCollageButton;

    private TextView600 mTitle;
    private TextView600 mTitleLongKey;
    private ImageView mHeaderDivider;

    private Spinner mCategorySpinner;
    private FrameTVCategorySpinnerAdapter mFrameTVCategorySpinnerAdapter;
    /**
     * Current category; replaced when the spinner selection changes and used to query lists, view
     * type and local media.
     */
    private String mCategoryName;

    private boolean retFromOnPause;

    /**
     * Three values for the multi-image send state, which is kept in mMutipleImageSendingStatus
     * below.
     */
    public static int MULTI_IMAGE_SENDING_STATUS_NOT_SENDING = 0;
    public static int MULTI_IMAGE_SENDING_STATUS_SENDING = 1;
    public static int MULTI_IMAGE_SENDING_STATUS_SENDING_DONE = 2;

    /**
     * Static, so the state outlives a destroyed view; onCreateView reads it to decide whether the
     * progress bar is shown again.
     */
    private static int mMutipleImageSendingStatus = MULTI_IMAGE_SENDING_STATUS_NOT_SENDING;
    private ProgressBar mSaveProgressBar;

    private ProgressDialog mMultiSaveProgressDialog;

    /**
     * Content list from the data manager for the current tab and category; it may be null, and the
     * delete path indexes it by checkbox position.
     */
    private List<FrameContentItem> mContentsLists;
    /**
     * View type from the data manager: 1 enables save, sending and collage, 2 turns the management
     * action into delete, and 3 makes the Eden icon finish the activity even in management mode.
     */
    private int mViewType;
    private int mTabPosition;
    private FrameToPhoneMapHelper mFrameToPhoneMapHelper;
    private final int MY_PHOTOS_NUM_OF_COL = 3;
    private boolean mPhotoManageMode = false;
    private int mTotalMediaCount;
    private int mSavedMediaCount;
    /**
     * Static, with one flag per adapter position; it is allocated on each long press and read by
     * getCheckData, the confirmation callback and updateSavedImageCompletionResult.
     */
    private static boolean[] mCheckerArray;

    protected String mMultiSaveProgressDialogContent = "";
    /**
     * Callback handed to the adapter, which reports long presses and taps on items in management
     * mode.
     */
    private NotifyLongKeyPress mNotifyLongKeyPress = new NotifyLongKeyPress() {
        @Override
        public void notifyLongKeyPress() {
            // While a view-type-1 send is running, the long press is ignored, so the current
            // selection survives; updateSavedImageCompletionResult later reads it to refresh the
            // sent items.
            if (mViewType == 1 && mMutipleImageSendingStatus == MULTI_IMAGE_SENDING_STATUS_SENDING) {

                Log.i(TAG, "Still sending images to TV");
            } else {
                Log.d(TAG, "notifyLongKeyPress");
                mPhotoManageMode = true;
                // A fresh array sized to the adapter's item count starts with every item
                // unchecked, which drops any selection from an earlier management session.
                mCheckerArray = new boolean[mFrameTVBrowserViewAdapter.getItemCount()];
                mBackButton.setImageResource(R.drawable.close_icon_square);
                mCollageButton.setVisibility(View.INVISIBLE);
                mHeaderDivider.setVisibility(View.INVISIBLE);
                mTitleLongKey.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.INVISIBLE);
                setBackToEdenButton();
                mFrameTVBrowserViewAdapter.setPhotoManagementMode(mPhotoManageMode);
                mFrameTVBrowserViewAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void notifyPhotoManagementPhotos(int position) {
            // In view type 1, unsupported items are never toggled; the user gets an alert that
            // closes itself after 3000 ms.
            if (mViewType == 1 && !mFrameTVBrowserViewAdapter.isMediaItemSupported(position)) {
                FrameTVAlert invalidImageAlert = new FrameTVAlert(getActivity(),
                        R.string.MAPP_SID_FRAMETV_THIS_IMAGE_SIZE_IS_NOT_SUPPORTED, null);
                invalidImageAlert.showPositiveButton(true).showNegativeButton(false)
                        .title(R.string.MAPP_SID_FRAMETV_UNABLE_TO_SAVE_THE_IMAGE_TO_THE_FRAME)
                        .timeout(3000L).show();
            } else {
                // Toggles the flag, so tapping position 4 twice gives true and then false. Only
                // this item's checkbox image is swapped, without rebinding the whole list.
                mCheckerArray[position] = !mCheckerArray[position];
                FrameTVBrowserViewAdapter.ViewHolder viewHolder = (FrameTVBrowserViewAdapter.ViewHolder) mRecyclerView
                        .findViewHolderForAdapterPosition(position);
                if (mCheckerArray[position]) {
                    viewHolder.mChecker.setImageResource(R.drawable.checkbox_on);
                } else {
                    viewHolder.mChecker.setImageResource(R.drawable.checkbox);
                }
                viewHolder.mChecker.invalidate();
            }
        }
    };

    /**
     * Stores the category and tab under the keys that onCreateView reads back; fragment arguments
     * are kept when the framework recreates the fragment.
     */
    public static FrameTVBrowserViewFragment getInstance(String categoryId, int tabPosition) {
        FrameTVBrowserViewFragment frameTVBrowserViewFragment = new FrameTVBrowserViewFragment();
        Bundle args = new Bundle();
        args.putString("category name key", categoryId);
        args.putInt("tab name key", tabPosition);
        frameTVBrowserViewFragment.setArguments(args);
        return frameTVBrowserViewFragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public FrameTVBrowserViewFragment() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the adapter with the view; onCreateView builds a new one bound to the new
        // RecyclerView.
        mFrameTVBrowserViewAdapter = null;
        Log.d(TAG, "onDestroyView");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        FrameTVBaseActivity frameActivity = (FrameTVBaseActivity) getActivity();
        Log.d(TAG, "isAppWentToBg" + FrameTVBaseActivity.isAppWentToBg);
        FrameTVBaseActivity frameActivityForBg = (FrameTVBaseActivity) getActivity();
        // isAppWentToBg is a static flag on the activity base class. When it is set, the local
        // photo map is rebuilt, the spinner is reselected and the adapter's category and view type
        // are reapplied. The flag is then cleared so later resumes skip this refresh.
        if (FrameTVBaseActivity.isAppWentToBg) {
            Log.d(TAG, "isAppWentToBg Refreshing the phone image list");
            FrameTVContentsDataManager.generateLocalPhotosMap();
            if (mFrameTVCategorySpinnerAdapter != null) {
                mCategorySpinner.setSelection(mFrameTVCategorySpinnerAdapter.getPosition(mCategoryName));
            }
            setFrameTVMyPhotosGridViewAdapter(mCategoryName);
            FrameTVBaseActivity frameActivityRefresh = (FrameTVBaseActivity) getActivity();
            FrameTVBaseActivity.isAppWentToBg = false;
        }
        // Each resume pushes the fragment's current list into the adapter and rebinds it.
        mFrameTVBrowserViewAdapter.updateFrameContentsLists(mContentsLists);
        mFrameTVBrowserViewAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keys must match the ones written by getInstance.
        mCategoryName = getArguments().getString("category name key");
        mTabPosition = getArguments().getInt("tab name key");
        View view = inflater.inflate(R.layout.activity_frametv_myphotos, container, false);

        boolean isArtWorkMode = FrameTVContentsDataManager.isArtworkCategory(mTabPosition, mCategoryName);

        Log.i(TAG, "Category : " + mCategoryName + ",  mTabPosition : " + mTabPosition + ", isArtWorkMode : " + isArtWorkMode);

        // The root view takes focus so it receives key events. Any key-down event then asks the
        // activity to close this fragment by its tag and consumes the event.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    ((FrameTVActivity) getActivity()).closeFragment("FrameTVMyPhotosGridViewFragmentTAG");
                    return true;
                }
                return false;
            }
        });

        mTitle = (TextView600) view.findViewById(R.id.frametv_my_photos);
        if (mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME)) {
            mTitle.setText(FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME);
        } else {
            mTitle.setText(getResources().getText(R.string.COM_MAPP_SID_MY_PHOTOS_KR_FRAMETV));
        }

        mTitleLongKey = (TextView600) view.findViewById(R.id.frametv_my_photos_longkey);
        // View type and content list are fetched once here; the spinner listener and
        // updateContentsLists refresh them later.
        mViewType = FrameTVContentsDataManager.getViewType(mTabPosition, mCategoryName);
        mContentsLists = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName);

        mBackButton = (ImageView) view.findViewById(R.id.back_button);
        mBackButton.setOnClickListener(this);

        mBackToEdenButton = (ImageView) view.findViewById(R.id.eden_tv_icon);
        mBackToEdenButton.setOnClickListener(this);

        mCollageButton = (ImageView) view.findViewById(R.id.collage_icon);
        mCollageButton.setOnClickListener(this);

        mSaveProgressBar = (ProgressBar) view.findViewById(R.id.frametv_save_progressbar);
        // Restores the progress bar if a view-type-1 send started before this view was created.
        // Otherwise hideSaveProgressBar is passed the current status, so the status stays
        // unchanged while the bar is hidden.
        if (mViewType == 1 && mMutipleImageSendingStatus == MULTI_IMAGE_SENDING_STATUS_SENDING) {
            showSaveProgressBar();
        } else {
            hideSaveProgressBar(mMutipleImageSendingStatus);
        }

        decideCollageButtonVisibility();

        mCategorySpinner = (Spinner) view.findViewById(R.id.frametv_category_spinner);
        // The category spinner appears only outside artwork mode; in artwork mode it is removed
        // from layout with GONE.
        if (!isArtWorkMode) {
            mCollageButton.setOnClickListener(this);
                // When Categories are displayed in Spinner, we don't need the "Recently Set" category
                ArrayList<String> categoryList = new ArrayList<String>();
                // Empty or null names and the "Recently Set" name are skipped; for example {"A",
                // "", null, RecentlySet} becomes {"A"}.
                String[] originalCategories = FrameTVContentsDataManager.getSinglePhotoViewCategories();
                for (String s : originalCategories) {
                    if (s != null && s.length() > 0 && !s.equals(FrameTVContentsDataManager.MY_GALLERY_RECENTLY_SET_CATEGORY_NAME))
                        categoryList.add(s);
                }
                String[] categories = new String[categoryList.size()];
                String[] categoryNames = categoryList.toArray(categories);

            mFrameTVCategorySpinnerAdapter = new FrameTVCategorySpinnerAdapter(getContext(), categoryNames, mCategoryName, mTabPosition);
            mCategorySpinner.setAdapter(mFrameTVCategorySpinnerAdapter);
            mCategorySpinner.setSelection(mFrameTVCategorySpinnerAdapter.getPosition(mCategoryName));

            mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter maps the position to a category name. The view type and name are
                    // refreshed, management mode is exited, the header icons are reset and the
                    // list is rebound before the selection is logged through the analytics
                    // manager.
                    String selectedCategory = mFrameTVCategorySpinnerAdapter.setSelectedPosition(position);
                    mViewType = FrameTVContentsDataManager.getViewType(mTabPosition, selectedCategory);
                    mCategoryName = selectedCategory;
                    goToGridViewMode();
                    setBackToEdenButton();
                    decideCollageButtonVisibility();
                    setFrameTVMyPhotosGridViewAdapter(selectedCategory);
                    SmartViewApplication.getInstance().getAnalyticsManager().sendClickEvent(31
                            , Utils.filterCategoryName(selectedCategory), null, null);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            mCategorySpinner.setVisibility(View.VISIBLE);
        } else {
            mCategorySpinner.setVisibility(View.GONE);
        }

        Log.i(TAG, "Category : " + mCategoryName + ",  mTabPosition : " + mTabPosition + ", viewType :" + mViewType);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_content_body);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        // Artwork mode uses a vertical list. Other categories use a three-column grid with spacing
        // from ItemDecoration.
        if (isArtWorkMode) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(BaseActivity.getActivity().getApplicationContext()));
        } else {
            mRecyclerView.setLayoutManager(new GridLayoutManager(BaseActivity.getActivity().getApplicationContext(), 3));
            mRecyclerView.addItemDecoration(new ItemDecoration());
        }
        mFrameTVBrowserViewAdapter = new FrameTVBrowserViewAdapter(mViewType, mNotifyLongKeyPress, mCategoryName, mTabPosition, (FrameTVActivity) getActivity());
        mRecyclerView.setAdapter(mFrameTVBrowserViewAdapter);

        mFrameToPhoneMapHelper = FrameToPhoneMapHelper.getInstance();
        mHeaderDivider = (ImageView) view.findViewById(R.id.frametv_divider);
        // The collage coach dialog is considered only for view type 1 with the collage feature on;
        // showCollageCoachScreen applies its own preference checks.
        if ((mViewType == 1) && (FrameTVConstants.COLLAGE_FEATURE_ENABLE)) {
            showCollageCoachScreen();
        }
        if (!FrameTVConstants.COLLAGE_FEATURE_ENABLE) {
            mCollageButton.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration runs from onStart to onStop, so data-manager updates reach
        // updateContentsLists only while the fragment is started.
        FrameTVContentsDataManager.registerContentsUploadSubscribtion(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        FrameTVContentsDataManager.UnregisterContentsUploadSubscribtion(this);
    }

    /**
     * Rebinds the existing adapter to a category by recomputing the view type for it, without
     * creating a new adapter.
     */
    private void setFrameTVMyPhotosGridViewAdapter(String categoryId) {
        mFrameTVBrowserViewAdapter.updateCategoryName(categoryId);
        mFrameTVBrowserViewAdapter.setViewType(FrameTVContentsDataManager.getViewType(mTabPosition, categoryId));
        mFrameTVBrowserViewAdapter.notifyDataSetChanged();
    }

    private void decideCollageButtonVisibility() {
        // The collage icon is visible only for view type 1, outside management mode and with the
        // feature on; INVISIBLE keeps its layout space.
        if (mViewType == 1 && !mPhotoManageMode && FrameTVConstants.COLLAGE_FEATURE_ENABLE) {
            mCollageButton.setVisibility(View.VISIBLE);
        } else {
            mCollageButton.setVisibility(View.INVISIBLE);
        }
    }

    private void showCollageCoachScreen() {
        Log.i(TAG, "showCollageCoachScreen");
        // Runs only when the preference allows the coach and the application has not yet shown it.
        // Any earlier coach dialog with the same tag is removed so only one is added.
        // commitAllowingStateLoss lets the commit go through even after state was saved.
        if (SmartViewApplication.getInstance().getSharedPreferences().getShowCollageBrowserCoach()
                && !SmartViewApplication.getInstance().hasShownCollageBrowserCoach()) {
            Log.i(TAG, "showCollageCoachScreen: showing");
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            Fragment prev = getChildFragmentManager().findFragmentByTag("collageBrowserCoach");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            DialogFragment newFragment = FrameTVCollageBrowserCoachDialog.newInstance();
            ft.add(newFragment, "collageBrowserCoach").commitAllowingStateLoss();
        }
        Log.i(TAG, "showCollageCoachScreen:  end");
    }

    /**
     * Leaves management mode and restores the header. mCheckerArray is left as is, so a pending
     * save can still use it after confirmation.
     */
    private void goToGridViewMode() {
        mPhotoManageMode = false;
        mBackButton.setImageResource(R.drawable.back_arrow);
        mTitleLongKey.setVisibility(View.INVISIBLE);
        mTitle.setVisibility(View.VISIBLE);
        if (FrameTVConstants.COLLAGE_FEATURE_ENABLE) {
            mCollageButton.setVisibility(View.VISIBLE);
        }
        mHeaderDivider.setVisibility(View.VISIBLE);
        mBackToEdenButton.setImageResource(R.drawable.back_to_tv_icon);
        // Final collage visibility is decided here, so the icon is hidden again for view types
        // other than 1.
        decideCollageButtonVisibility();
        mFrameTVBrowserViewAdapter.setPhotoManagementMode(mPhotoManageMode);
        mFrameTVBrowserViewAdapter.notifyDataSetChanged();
        getView().invalidate();
    }

    /**
     * Changes the icon only in management mode; other view types keep the current icon, and
     * goToGridViewMode restores the default one.
     */
    private void setBackToEdenButton() {
        if (mPhotoManageMode) {
            if (mViewType == 2) {
                mBackToEdenButton.setImageResource(R.drawable.frametv_delete_icon);
            } else if (mViewType == 1) {
                mBackToEdenButton.setImageResource(R.drawable.save_tv_icon);
            }
        }
    }

    /**
     * Static access to the current selection flags; it returns null before the first long press.
     */
    public static boolean[] getCheckData() {
        return mCheckerArray;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.eden_tv_icon: {
                // Outside management mode, or for view type 3, the activity finishes. Otherwise
                // the checked flags are counted, for example [true, false, true] gives 2, and a
                // confirmation is shown only when the count is above zero.
                if (!mPhotoManageMode || (mViewType == 3)) {
                    getActivity().finish();
                } else {
                    int count = 0;
                    for (boolean b : mCheckerArray) {
                        if (b) count++;
                    }
                    if (count > 0) {
                        showAlertDialog(count);
                    }
                }
                break;
            }

            case R.id.back_button: {
                // In management mode, back only leaves the mode; otherwise it closes the fragment
                // through the activity.
                if (mPhotoManageMode) {
                    goToGridViewMode();
                } else {
                    ((FrameTVActivity) getActivity()).closeFragment("FrameTVMyPhotosGridViewFragmentTAG");
                }
                break;
            }

            case R.id.collage_icon: {
                // Only view type 1 opens the collage screen. Request code 200 matches
                // onActivityResult, and the album extra is added only for a non-empty category
                // name.
                if (mViewType == 1) {
                    Intent intent = new Intent(getActivity(), FrameTVCollageActivity.class);
                    if (mCategoryName != null && mCategoryName.length() > FrameTVConstants.INT_ZERO) {
                        intent.putExtra("selected_album", mCategoryName);
                    }
                    getActivity().startActivityForResult(intent, 200);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Records a phone-path to TV-content-id mapping, but only in view type 1.
     */
    public void updateFramePhoneMapDB(String mediaPath, String contendId) {
        if (mViewType == 1) {
            mFrameToPhoneMapHelper.addImageMap(mediaPath, contendId);
        }
    }

    /**
     * Rebinds every checked position so the sent items show their new state, then resets the
     * status to not sending and brings back the Eden icon.
     */
    public void updateSavedImageCompletionResult() {
        if (mCheckerArray != null) {
            for (int i = 0; i < mCheckerArray.length; i++) {
                if (mCheckerArray[i]) {
                    mFrameTVBrowserViewAdapter.notifyItemChanged(i);
                }
            }
        }
        hideSaveProgressBar(MULTI_IMAGE_SENDING_STATUS_NOT_SENDING);
    }

    private void showSaveProgressBar() {
        if (mViewType == 1) {
            mSaveProgressBar.setVisibility(View.VISIBLE);
            mBackToEdenButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the shared status as well as hiding the bar; callers pass the status that should
     * follow.
     */
    public void hideSaveProgressBar(int newSendingStatus) {
        mMutipleImageSendingStatus = newSendingStatus;
        mSaveProgressBar.setVisibility(View.INVISIBLE);
        mBackToEdenButton.setVisibility(View.VISIBLE);
    }

    /**
     * View type 2 uses the delete title, message and button, and every other type uses the save
     * ones. A count above 1 is formatted into the plural message, so 3 yields the plural "images"
     * text with 3. The dialog times out after 8000 ms and reports the choice to
     * SaveDeleteConfirmationCb.
     */
    private void showAlertDialog(int numberItem) {
        String dialogMessage;
        int positiveBtnTxt;
        int dialogTitle;
        if (mViewType == 2) {
            dialogTitle = R.string.COM_SID_DELETE;
            if (numberItem > 1) {
                dialogMessage = String.format(getResources()
                        .getString(R.string.MAPP_SID_FRAMETV_MIX_IMAGES_WILL_BE_DELETED), numberItem);
            } else {
                dialogMessage = getResources().getString(R.string.MAPP_SID_FRAMETV_1_IMAGE_WILL_BE_DELETED);
            }

            positiveBtnTxt = R.string.COM_SID_DELETE;
        } else {
            dialogTitle = R.string.MAPP_SID_FRAMETV_SAVE_ON_THE_FRAME;
            if (numberItem > 1) {
                dialogMessage = String.format(getResources()
                        .getString(R.string.MAPP_SID_FRAMETV_MIX_IMAGES_WILL_BE_SAVED), numberItem);
            } else {
                dialogMessage = getResources().getString(R.string.MAPP_SID_FRAMETV_1_IMAGE_WILL_BE_SAVED);
            }

            positiveBtnTxt = R.string.COM_SID_SAVE;
        }
        FrameTVAlert confirmationDialog = new FrameTVAlert(getActivity(),
                -1, true, positiveBtnTxt, true, -1, new SaveDeleteConfirmationCb());
        confirmationDialog.title(dialogTitle).timeout(8000L).show(dialogMessage);
    }

    @Override
    public void updateContentsLists(final int type, final int tabPosition, final String categoryId, FrameTVResult result) {
        // Posted to the UI thread because the call may arrive from elsewhere; updates for other
        // tabs are ignored.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tabPosition == mTabPosition) {
                    // The list is always re-read for this fragment's own category, whatever
                    // categoryId the update names.
                    mContentsLists = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName);
                    // The fragment closes only when both the update and the current category are
                    // "photos on TV" and that list is now null or empty.
                    if ((categoryId != null) && mCategoryName.equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME) &&
                            categoryId.equals(FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME) &&
                            (mContentsLists == null || mContentsLists.isEmpty()) ) {
                        ((FrameTVActivity)getActivity()).closeFragment("FrameTVMyPhotosGridViewFragmentTAG");
                    } else {
                        // A null list in view type 1 means the updated list is not held here.
                        // After a finished send with a selection, the sent items are refreshed.
                        // Otherwise the adapter is rebound only when no send is running and the
                        // update names this category, ignoring case.
                        if ((mViewType == 1) && (mContentsLists == null)) {
                            if (mMutipleImageSendingStatus == MULTI_IMAGE_SENDING_STATUS_SENDING_DONE && mCheckerArray != null) {
                                updateSavedImageCompletionResult();
                            } else if (categoryId != null && mMutipleImageSendingStatus != MULTI_IMAGE_SENDING_STATUS_SENDING
                                    && categoryId.equalsIgnoreCase(mCategoryName)) {
                                    mFrameTVBrowserViewAdapter.notifyDataSetChanged();
                            }
                        } else {
                            mFrameTVBrowserViewAdapter.updateFrameContentsLists(mContentsLists);
                            mFrameTVBrowserViewAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: " + requestCode);
        // 200 is the collage request code. A returned saved-collage position opens the
        // single-photo view on the "photos on TV" category.
        if (requestCode == 200) {
            if (data != null && data.hasExtra("saved collage request key")) {
                int savedCollagePosition = data.getIntExtra("saved collage request key", 0);
                ((FrameTVActivity) getActivity()).launchFrameTVSinglePhotoViewActivity(
                        2,
                        savedCollagePosition,
                        FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME,
                        1);
            }
        }
    }

    /**
     * Handles the save or delete confirmation based on the current view type and mCheckerArray.
     */
    private class SaveDeleteConfirmationCb implements FrameTVAlert.FrameTVAlertResult {
        @Override
        public void onUserSelection(int userChoice) {
            Log.i(TAG, "onUserSelection " + userChoice);
            // -1 and 0 are treated as declining; any other value goes ahead.
            if (userChoice == -1 || userChoice == 0) {
                Log.i(TAG, "User response is not positive. Return");
            } else {
                if (mViewType == 2) {
                    // The list is loaded here if it is null, because checkbox positions are turned
                    // into content ids by indexing it. The positions must therefore match the list
                    // order the adapter shows.
                    if (mContentsLists == null) {
                        mContentsLists = FrameTVContentsDataManager.getContentItemList(mTabPosition, mCategoryName);
                    }
                    List<String> ids = new ArrayList<String>();
                    for (int i = 0; i < mCheckerArray.length; i++) {
                        if (mCheckerArray[i]) {
                            ids.add(mContentsLists.get(i).getContentId());
                        }
                    }
                    ((FrameTVBaseActivity) getActivity()).deleteImageListFromTV(
                            Utils.getRandomUUID(), ids, mFrameTvResponse);
                } else {
                    // Checked positions index the local media list of the current category; for
                    // flags [false, true, true], media 1 and 2 are sent.
                    List<Media> mediaList = FrameTVContentsDataManager.getmLocalPhotosMap(mCategoryName);
                    List<Media> saveCommandsLists = new ArrayList<>();
                    for (int i = 0; i < mCheckerArray.length; i++) {
                        if (mCheckerArray[i]) {
                            Media media = mediaList.get(i);
                            saveCommandsLists.add(media);
                        }
                    }
                    // Nothing is sent for an empty selection. Otherwise the status becomes
                    // sending, which blocks new long presses and lets onCreateView restore the
                    // bar.
                    if (!saveCommandsLists.isEmpty()) {
                        ((FrameTVActivity) getActivity()).fireMultipleSaveImageToTv(saveCommandsLists);
                        showSaveProgressBar();
                        mMutipleImageSendingStatus = MULTI_IMAGE_SENDING_STATUS_SENDING;
                    }
                }
                // The view returns to the grid in both cases, while the selection flags stay for
                // the completion refresh.
                goToGridViewMode();
                Log.i(TAG, "Total " + mTotalMediaCount + " items will be processed.");
            }
        }
    }

    /**
     * Receives the result of the multi-delete request sent from SaveDeleteConfirmationCb.
     */
    private FrameDataResponse mFrameTvResponse = new FrameDataResponse() {
        @Override
        public void onResponse(String requestId, final String eventName, final List<FrameContentItem> responseObjects) {

            Log.i(TAG, "onResponse Event name : " + eventName);

            // The response can arrive after the fragment is detached, when getActivity returns
            // null, so the update is dropped then.
            if((FrameTVBrowserViewFragment.this.getActivity()) == null){
                Log.e(TAG, "activity doesn't exist");
                return;
            }

            FrameTVBrowserViewFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // On a deletion event the activity's progress dialog is hidden, and each
                    // deleted content id is removed from the phone map.
                    if (eventName.equals("image_list_deleted")) {

                        ((FrameTVActivity) FrameTVBrowserViewFragment.this.getActivity()).hideProgressDiaglog();

                        for(FrameContentItem deletedItem:responseObjects) {

                            mFrameToPhoneMapHelper.removeDeletedImageMap(deletedItem.getContentId());
                        }
                    }
                    Log.i(TAG, "onResponse : " + responseObjects.size());
                }
            });
        }

        @Override
        public void onError(String requestId, String eventName, String message) {
            Log.e(TAG, "onError: For Multi Delete request. message - " + message);
            // The error is passed to the activity for display only while the fragment is attached.
            if ((FrameTVBrowserViewFragment.this.getActivity()) == null) {
                Log.e(TAG, "activity doesn't exist");
            } else {
                ((FrameTVActivity) FrameTVBrowserViewFragment.this.getActivity()).displayTVError(FrameTVBrowserViewFragment.this.getActivity(), requestId, eventName, message);
            }
        }
    };

    /**
     * Contract the adapter calls to start management mode and to toggle one item's selection.
     */
    protected interface NotifyLongKeyPress {
        public void notifyLongKeyPress();

        public void notifyPhotoManagementPhotos(int position);
    }

    /**
     * Adds right and bottom spacing from one dimension resource to every grid item, giving gaps
     * between columns and rows.
     */
    private static class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(
                Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = ResourceUtils.getDimension(R.dimen.dimen_2dp_w);
            outRect.bottom = ResourceUtils.getDimension(R.dimen.dimen_2dp_w);
        }
    }
}
