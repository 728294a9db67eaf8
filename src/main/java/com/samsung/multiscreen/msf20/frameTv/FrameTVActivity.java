/*
 * Runs the gallery screen for a frame-style TV. On creation it reloads the TV contents. If that
 * fails, it returns a reconnect result and finishes; otherwise it opens the phone-to-frame map
 * helper, builds the views, starts server data collection and asks the TV for its sign-in state.
 * Category and artist browse fragments appear in overlay layouts that back presses and
 * closeFragment hide, and TV broadcast events are passed to FrameTVContentsDataManager so its
 * cached lists stay in step. Photos are saved to the TV one at a time: fireMultipleSaveImageToTv
 * fills a queue, sendSaveCommands sends the item at its head, and mFrameTvResponse removes each
 * confirmed item and sends the next until the queue is empty, then broadcasts a message that
 * getSaveCompleteMessageText returns.
 */
package com.samsung.multiscreen.msf20.frameTv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.fragments.CoachDialog;
import com.samsung.multiscreen.msf20.fragments.Media.CoachShown;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.db.FrameToPhoneMapHelper;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.Content;
import com.samsung.multiscreen.msf20.frameTv.frameTVServer.responses.FrameServerPromotion;
import com.samsung.multiscreen.msf20.frameTv.ui.FrameTVAlert;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVImageLoader;
import com.samsung.multiscreen.msf20.frameTv.ui.browseview.FrameTVBrowserArtistFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.browseview.FrameTVBrowserViewFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.categoryview.FrameTVContentWrapperFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVArtWorkDetailViewActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.settingview.FrameTVSettingActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionActivity;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSSOLoginResponse;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.smartview.multimedia.model.Media;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The <code>FrameTVActivity</code> class is used to launch Frame-TV based gallery user interface
 */
public class FrameTVActivity extends FrameTVBaseActivity implements View.OnClickListener
{
    /**
     * Extra key that onActivityResult reads from a returning screen to name the screen that asked
     * to close; the name is mapped through mActivity2PageMapping for the analytics event.
     */
    public static final String INTENT_KEY_ORIGIN_ACTIVITY = "OriginActivity";
    /**
     * Extra key that startSubscriptionActivity uses to pass one of the SUBSCRIPTION_* launch types
     * to FrameSubscriptionActivity.
     */
    public static final String SUBSCRIPTION_LAUNCH_TYPE = "Subscription_Launch_Type";

    public static final int SUBSCRIPTION_DETAILS = 10;
    public static final int SUBSCRIPTION_CHECKOUT = 20;
    public static final int SUBSCRIPTION_SSO_LOGIN = 30;

    /**
     * FRAME_CHANNEL_RECONNECT_REQUEST and ENABLE_EDEN_REQUEST are result codes this activity sets
     * for its caller. GO_TO_EDEN_REQUEST is the request code for every activity started here, and
     * SHOW_SAVED_COLLAGE_REQUEST is handled in onActivityResult.
     */
    public static final int FRAME_CHANNEL_RECONNECT_REQUEST = 400;
    public static final int SHOW_SAVED_COLLAGE_REQUEST = 200;
    public static final int GO_TO_EDEN_REQUEST = 100;
    public static final int ENABLE_EDEN_REQUEST = 300;

    /**
     * Boolean extra set to true in every result this activity sets. On a GO_TO_EDEN_REQUEST result
     * it decides whether this activity closes as well.
     */
    public final static String EDEN_REQUEST_KEY = "eden request key";
    public final static String SAVED_COLLAGE_REQUEST_KEY = "saved collage request key";

    private static final String TAG = "FrameTVActivity";
    /**
     * Tag for the content wrapper fragment, so initView can find an instance the fragment manager
     * already holds after recreation instead of adding a second one.
     */
    private static final String TAG_FRAME_TV_CONTENTS = "frameTvContents";

    /**
     * These tags name the committed browse fragments, and callers also pass them to closeFragment
     * to say which overlay to hide.
     */
    public final static String FrameTVMyPhotosGridViewFragmentTAG = "FrameTVMyPhotosGridViewFragmentTAG";
    public final static String FrameTVBrowserArtistFragmentTAG = "FrameTVBrowserArtistFragmentTAG";

    private FrameTVContentWrapperFragment mFrameTVContentWrapperFragment;
    private FrameTVBrowserViewFragment mFrameTVBrowserViewFragment;
    private FrameTVBrowserArtistFragment mFrameTVBrowserArtistFragment;

    private ImageView mEdenTvButton;
    private ImageView mFrameSettingButton;

    private View mCategoryGridFragmentLayout;
    private View mArtistBrowseFragmentLayout;

    /**
     * Maps each save request's random UUID to the path of the Media sent with it, so an
     * image_added reply can be matched back to its queue entry.
     */
    private Map<String, String> mDevicePhotosUrlMap;
    /**
     * Items of the current batch not yet confirmed. The item sendSaveCommands reads from the queue
     * is the one in flight, and it is removed only when its reply arrives.
     */
    private Vector<Media> mSaveCommandsLists;

    /**
     * Content id of the last store purchase whose details were requested, so a repeated
     * image_added event for the same id does not request the details again.
     */
    private String mPreviousPurchasedArtworkContentId = "";
    /**
     * Count of confirmed saves in the current batch, reset by fireMultipleSaveImageToTv; it picks
     * the singular or plural completion message.
     */
    private int mSavedMediaCount;
    private int mTotalMediaCount;
    /**
     * Static so the static getter can return it without an activity reference. It keeps the last
     * batch's message until another batch finishes or fails.
     */
    private static String mSaveCompleteMessageText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        FrameTVResult reloadResult = FrameTVResult.ERROR_NONE;

        // The data manager is cleared and reinitialized before reloadTVContents runs. Any result
        // other than ERROR_NONE ends the activity before any view is set up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frametv);

        FrameTVContentsDataManager.clearmFrameTVContentInterfaceLists();
        FrameTVContentsDataManager.initFrameContentItem();
        reloadResult = FrameTVContentsDataManager.reloadTVContents();
        if (reloadResult != FrameTVResult.ERROR_NONE)
        {
            Log.e(TAG, "Failed to reloadTVContents. Error: " + reloadResult.getMessage() + ", Error Code: " + reloadResult.getCode());
            // The caller receives FRAME_CHANNEL_RECONNECT_REQUEST with EDEN_REQUEST_KEY set to
            // true. On this path initView never runs, so the view and fragment fields stay null.
            Intent intent = new Intent();
            intent.putExtra(EDEN_REQUEST_KEY, true);
            setResult(FRAME_CHANNEL_RECONNECT_REQUEST, intent);
            finish();
        } else
        {
            // The map helper, views, server data and sign-in query are set up only after a
            // successful reload.
            FrameToPhoneMapHelper.getInstance().openFramToPhoneMapHelper();
            initView();
            // The store's categories load, and the TV says whether its user is signed in and
            // what membership they have.
            FrameTVContentsDataManager.initSeverDataCollection();
            // Each query gets a fresh random UUID as its request id, and the reply goes to
            // mSSOLoginResponse.
            getSSOLoginStatus(Utils.getRandomUUID(), mSSOLoginResponse);
            refreshSubscriptionData();
        }
    }

    /**
     * Keeps the TV's sign-in state for the store tab and the membership screen.
     */
    private final FrameSSOLoginResponse mSSOLoginResponse = new FrameSSOLoginResponse() {
        // A successful reply stores the sign-in flag in the FrameTVDataManager singleton, and an
        // error leaves the stored flag as it was. Both paths dismiss the progress dialog through
        // hideProgressOnUiThread, so the dialog is touched on the UI thread whatever thread
        // delivers the reply.
        @Override
        public void onResponse(String id, boolean isSSOLoggedInStatus) {
            Log.d(TAG, "mSSOLoginResponse : is_logged_in - " + isSSOLoggedInStatus);
            FrameTVDataManager.getInstance().setUserLoggedInOnTV(isSSOLoggedInStatus);
            hideProgressOnUiThread();
        }

        @Override
        public void onError(String id, String error, String errorCode) {
            Log.e(TAG, "mSSOLoginResponse : error - " + error + ", code - " + errorCode);
            hideProgressOnUiThread();
        }
    };

    /**
     * Posts the dismissal to the UI thread, because the reply callbacks above may run on another
     * thread.
     */
    private void hideProgressOnUiThread() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDiaglog();
            }
        });
    }

    @Override
    public void onDestroy()
    {
        // Before teardown, puts the browse fragment's save progress bar into the not-sending state
        // so it is not left showing for an unfinished batch.
        if (mFrameTVBrowserViewFragment != null)
            mFrameTVBrowserViewFragment.hideSaveProgressBar(FrameTVBrowserViewFragment.MULTI_IMAGE_SENDING_STATUS_NOT_SENDING);

        super.onDestroy();
    }

	/**
	 * Delegates to the data manager. getFrameTVBroadcastMessage also calls it directly when the TV
	 * reports a sign-out.
	 */
	@Override
    protected void updateStoreSubscriptionUI() {
        Log.d(TAG, "updateStoreSubscriptionUI");
		FrameTVContentsDataManager.updateStoreSubscriptionUI();
	}

    /**
     * Drops the view references and removes each of the three fragments that is set; the wrapper
     * also gets clearFragment before it is removed.
     */
    @Override
    protected void resetFields()
    {
        // Reset members in code order.
        mEdenTvButton = null;
        mFrameSettingButton = null;

        mCategoryGridFragmentLayout = null;
        mArtistBrowseFragmentLayout = null;

        getSupportFragmentManager();

        if (mFrameTVContentWrapperFragment != null)
        {
            mFrameTVContentWrapperFragment.clearFragment();
            removeFragment(this, mFrameTVContentWrapperFragment);
            mFrameTVContentWrapperFragment = null;
        }

        if (mFrameTVBrowserViewFragment != null)
        {
            removeFragment(this, mFrameTVBrowserViewFragment);
            mFrameTVBrowserViewFragment = null;
        }

        if (mFrameTVBrowserArtistFragment != null)
        {
            removeFragment(this, mFrameTVBrowserArtistFragment);
            mFrameTVBrowserArtistFragment = null;
        }

    }

    /**
     * Back is handled in order: the remote first, then the artist overlay, then leaving. The
     * category grid overlay is not checked here, so with only that overlay showing, back takes the
     * last branch.
     */
    @Override
    public void onBackPressed()
    {
	    if (showingRemoteFragment)
	    {
		    hideRemote(true);
	    }
	    else if (mArtistBrowseFragmentLayout.isShown()) {
            hideFragmentLayout(mArtistBrowseFragmentLayout);
        }
        else
	    {
			// The result is set before super.onBackPressed finishes the activity, so the caller
			// receives ENABLE_EDEN_REQUEST.
			sendResultToMainActivity();
			super.onBackPressed();
	    }
    }

    @Override
    protected void getFrameTVBroadcastMessage(String eventName, String status, String contentId, Intent i) {
        try {
            // cId comes from the "content_id" extra, while contentId is the parameter. The
            // image_added store path and image_deleted use cId; the other branches use contentId.
            String cId = i.getStringExtra("content_id");

            boolean sso_login_status_event = eventName.equalsIgnoreCase("sso_login_status_changed");
            boolean subs_changed_event = eventName.equalsIgnoreCase("subscription_changed");

            if (eventName.equalsIgnoreCase("image_added")) {
                String categoryId = i.getStringExtra("category_id");

                Log.d(TAG, "getFrameTVBroadcastMessage : cId : " + cId + " , categoryId : " + categoryId);

                // Store purchase: needs the store tab enabled, a category id containing "STORE-",
                // and a content id different from the last one requested. The details are then
                // fetched into the purchased-artwork category through the store callback.
                if (FrameTVConstants.STORE_TAB_ENABLE && categoryId.contains("STORE-")
                        && (!cId.equalsIgnoreCase(mPreviousPurchasedArtworkContentId))) {
                    List<String> cLists = new ArrayList<String>();
                    cLists.add(cId);
                    FrameTVContentsDataManager.mFrameStoreProvider.GetContentDetails(3,
                            FrameTVContentsDataManager.MY_GALLERY_PURCHASED_ARTWORK_CATEGORY_NAME, cLists,
                            FrameTVContentsDataManager.mFrameStoreCallbackIf);
                    mPreviousPurchasedArtworkContentId = cId;
                } else if (categoryId.contains("MY-C0002")) {
                    List<FrameContentItem> items = FrameTVDataManager.getInstance().getContentItemList();
                    FrameContentItem fItem = new FrameContentItem(contentId, categoryId, i.getStringExtra("matte_id"), i.getLongExtra("width", 0),
                            i.getLongExtra("height", 0));

                    boolean isExisted = false;
                    for (FrameContentItem cItem : items) {
                        if (cItem.getContentId().equals(contentId) && cItem.getCategoryId().equals(categoryId)) {
                            isExisted = true;
                            break;
                        }
                    }
                    if (!isExisted) {
                        items.add(fItem);
                        FrameTVImageLoader.loadForceTVImages(fItem);
                        // The Handler uses the current thread's looper. Two seconds after the
                        // forced image load starts, ReloadTVImagesRunnable adds the item to the
                        // photos-on-TV list.
                        Handler h = new Handler();
                        h.postDelayed(new ReloadTVImagesRunnable(fItem), 2000);
                    }
                    return;
                }

            }
            else if (eventName.equalsIgnoreCase("image_deleted")) {
                if (cId != null) {
                    FrameTVContentsDataManager.deletePhotosOnTV(cId);
                }
            }
            else if (sso_login_status_event) {
                // A sign-out updates the store subscription UI at once. For either value, TV
                // contents are reloaded 3000 ms later.
                Boolean is_logged_in = i.getBooleanExtra("is_logged_in", false);

                if (is_logged_in == null) {
                    Log.e(TAG, "getFrameTVBroadcastMessage:sso_login_status_event : No is_logged_in sso_login_status_event");

                } else {
                    if (!is_logged_in) {
                        updateStoreSubscriptionUI();
                    }

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            FrameTVContentsDataManager.reloadTVContents();
                        }
                    }, 3000);
                }


            }
            else if (subs_changed_event) {

                // The value "Yes" in any case means subscribed, but it is only logged;
                // refreshSubscriptionData runs for any value and is skipped only when the extra is
                // missing.
                String isSubcribedExtra = i.getStringExtra("is_subscribed");

                if (isSubcribedExtra == null) {
                    Log.e(TAG, "getFrameTVBroadcastMessage:onReceive : No is_Subcribed in subs_changed_event");
                } else {
                    boolean isSubscribed = isSubcribedExtra.equalsIgnoreCase("Yes");
                    Log.d(TAG, "getFrameTVBroadcastMessage:onReceive : subs_changed_event : isSubscribed : " + isSubscribed);

                    refreshSubscriptionData();
                }

            } else if (eventName.equalsIgnoreCase("image_selected")) {
                // image_selected adds the id to the recently set photos; recently_set_updated
                // removes the ids listed in the content_ids extra.
                if (contentId != null) {
                    FrameTVContentsDataManager.addRecentlySetPhotos(contentId);
                }
            } else if (eventName.equalsIgnoreCase("recently_set_updated")) {
                ArrayList<String> deletedContent = i.getStringArrayListExtra("content_ids");
                if (deletedContent != null) {
                    FrameTVContentsDataManager.deleteRecentlySetPhotos(deletedContent);
                }
            }
            else if (eventName.equalsIgnoreCase("matte_changed")) {
                // The matte is updated only when both the content id and the matte id are present.
                String matteId = i.getStringExtra("matte_id");
                if (contentId != null && matteId != null) {
                    FrameTVContentsDataManager.updateMatte(contentId, matteId);
                }

            } else {
                super.getFrameTVBroadcastMessage(eventName, status, contentId,i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View.OnClickListener provideOnClickListener()
    {
        return this;
    }

	@Override
	protected void onResume()
	{
		super.onResume();
		isSavedInstance = false;

		// The notice appears only while the preference flag is set and the country code equals
		// "CN", ignoring case. showNotification clears the flag, so later resumes skip it.
		if ( SmartViewApplication.getInstance().getSharedPreferences().getShowFrameNotification()
				&& "CN".equalsIgnoreCase(FrameTVDataManager.getInstance().getCountryCode())
				)
		{
			showNotification();
		}

	}

	private void showNotification()
	{
		 String message = getResources().getString(R.string.MAPP_SID_FRAME_MIX_ADVISED_SUPPORT_SAMSUNG_COLLECTION_SMARTVIEW_MSG);
		 // Fills the message's format arguments with the first month name from the default
		 // locale's DateFormatSymbols and two fixed values.
		 message = String.format(message, new DateFormatSymbols().getMonths()[0], "1", "2019");
		 AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		 View dialogView = getLayoutInflater().inflate(R.layout.notification_frame_layout, null);
		 dialogBuilder.setView(dialogView);
		 TextView notificationText = (TextView) dialogView.findViewById(R.id.notification_text);
		 notificationText.setText(message);
		 final AlertDialog alertDialog = dialogBuilder.create();
		 alertDialog.show();

		 // The OK button is the only way to close the dialog, because setCancelable(false) below
		 // blocks the back button and touches outside it.
		 TextView okButton = (TextView) dialogView.findViewById(R.id.ok_button);
		 okButton.setOnClickListener(new View.OnClickListener()
		 {
			 @Override
				 public void onClick(View view) {
				 alertDialog.dismiss();
			 }
		 });
		 alertDialog.setCancelable(false);

		 // The flag is cleared as soon as the dialog is shown, not when it is dismissed.
		 SmartViewApplication.getInstance().getSharedPreferences().setShowFrameNotification(false);
	}

    /**
     * Initialize views and listeners
     */
    private void initView()
    {
        Utils.setSetNotificationWidthAndHeight();

        // The remote button starts visible because every overlay below starts hidden.
        mFABRemote.setVisibility(View.VISIBLE);

        mEdenTvButton = (ImageView)findViewById(R.id.eden_tv_icon);
        mEdenTvButton.setOnClickListener(this);
        mFrameSettingButton = (ImageView)findViewById(R.id.setting_icon);
        mFrameSettingButton.setOnClickListener(this);

        // Set Remote Fragment
        mRemoteFragmentLayout = findViewById(R.id.remote_fragment);
        mRemote = (RelativeLayout) mRemoteFragmentLayout.findViewById(R.id.rc_remote_layout);

        mCategoryGridFragmentLayout = findViewById(R.id.frametv_category_grid_fragment);
        mArtistBrowseFragmentLayout = findViewById(R.id.frametv_artist_browse_fragment);

        // Every overlay starts GONE; showFragmentLayout reveals an overlay and hideFragmentLayout
        // hides it again.
        mRemoteFragmentLayout.setVisibility(View.GONE);
        mCategoryGridFragmentLayout.setVisibility(View.GONE);
        mArtistBrowseFragmentLayout.setVisibility(View.GONE);

        // After a configuration change the fragment manager may still hold the wrapper under
        // TAG_FRAME_TV_CONTENTS. Reusing it avoids stacking a second copy in edenhome_layout.
        mFrameTVContentWrapperFragment = (FrameTVContentWrapperFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_FRAME_TV_CONTENTS);

        if( mFrameTVContentWrapperFragment == null )
        {
            // Set Default View
            mFrameTVContentWrapperFragment = FrameTVContentWrapperFragment.getInstance();
            // commitAllowingStateLoss does not throw if the activity state has already been saved,
            // but the change can then be lost on restore.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.edenhome_layout, mFrameTVContentWrapperFragment, TAG_FRAME_TV_CONTENTS)
                    .commitAllowingStateLoss();
        }
        else
        {
            // Detaching and reattaching the existing wrapper makes it rebuild its view inside the
            // layout just inflated by setContentView.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.detach(mFrameTVContentWrapperFragment)
                    .attach(mFrameTVContentWrapperFragment)
                    .commitAllowingStateLoss();
        }
        showCoachScreen();
    }

    /**
     * Does nothing unless the wrapper fragment is found and visible. For the six listed server
     * errors it sets the result's UI action to 0, and it leaves any other result unchanged.
     */
    @Override
    public void handleFrameResult(Context context, FrameTVResult result, Intent intent)
    {
        Log.i(TAG, "handleFrameResult: result - " + result);
        FrameTVContentWrapperFragment fragment;
        fragment = (FrameTVContentWrapperFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_FRAME_TV_CONTENTS);
        boolean visible = fragment != null && fragment.isVisible();
        if (!visible)
            return;
        switch (result)
        {

                case ERROR_FRAME_SERVER_NOT_CONNECTED:
                case ERROR_FRAME_SERVER_TIMEOUT:
                case ERROR_FRAME_SERVER_AUTH_FAILED:
                case ERROR_FRAME_SERVER_ACCESS_DENIED:
                case ERROR_FRAME_SERVER_NO_CONTENT:
                case ERROR_FRAME_OTHER_SYSTEM_FAILURE:

                    result.setUIAction(0);
                    break;
        }
    }

    /**
     * Finishes without calling sendResultToMainActivity, so no ENABLE_EDEN_REQUEST result is set
     * on a disconnect.
     */
    @Override
    public void onDeviceDisconnect()
    {
        Log.d(TAG, "Fground2Bground onDeviceDisconnect ENTRY");
        finish();
        Log.d(TAG, "Fground2Bground onDeviceDisconnect EXIT");
    }

    @Override
    public void onClick(View v)
    {
        // clickType keeps DEFAULT_INDEX_VALUE for the remote button, so no analytics event is sent
        // for it. Settings sends 2 and the TV icon sends 3, each with this class's simple name as
        // the page.
        int clickType = FrameTVConstants.DEFAULT_INDEX_VALUE;
        String currentPage = getClass().getSimpleName();

        switch (v.getId())
        {
            case R.id.fab_remote:
                // The remote button is hidden while the remote is open; hideFragmentLayout brings
                // it back once no tracked overlay is showing.
                setFabVisibility(false);
                showRemote(getClass().getSimpleName());
                break;
            case R.id.setting_icon:
                Intent i = new Intent(this, FrameTVSettingActivity.class);
                startActivityForResult(i, GO_TO_EDEN_REQUEST);
                clickType = 2;
                break;
            case R.id.eden_tv_icon:
                // The result is set before finish so the caller sees ENABLE_EDEN_REQUEST.
                sendResultToMainActivity();
                finish();
                clickType = 3;
                break;
        }

        if( clickType != FrameTVConstants.DEFAULT_INDEX_VALUE )
        {
            AnalyticsManager.getInstance().sendClickEvent(clickType, currentPage, null, null);
        }
    }

    /**
     * While the remote is showing, only the remote is hidden, whatever tag is passed, and the
     * named overlay stays open. For the grid tag, the browse fragment's upload subscription is
     * removed before its layout is hidden.
     */
    public void closeFragment(String fragmentTag)
    {
        Log.d(TAG, "closeFragment is called by " + fragmentTag);
        if (showingRemoteFragment)
        {
            hideRemote(true);
        }
        else if (fragmentTag.equals(FrameTVMyPhotosGridViewFragmentTAG))
        {
            FrameTVContentsDataManager.UnregisterContentsUploadSubscribtion(mFrameTVBrowserViewFragment);
            hideFragmentLayout(mCategoryGridFragmentLayout);
        }
        else if (fragmentTag.equals(FrameTVBrowserArtistFragmentTAG)) {
            hideFragmentLayout(mArtistBrowseFragmentLayout);
        }
    }

    /**
     * Only the category grid and the remote layouts are checked. hideFragmentLayout shows the
     * remote button again when neither of them is shown, whatever the artist overlay's state.
     */
    private boolean isFragmentActive()
    {
        return mCategoryGridFragmentLayout.isShown() || mRemoteFragmentLayout.isShown();
    }

    /**
     * Launch the MyPhotosGridViewFragment view fragment
     *@param categoryName, name of category.
     *@param tabPosition, position of Tab.
    */
    public void launchFrameTVMyPhotosGridViewFragment(String categoryName, int tabPosition)
    {
        Log.d(TAG, "launchFrameTVMyPhotosGridViewFragment : Selected position : " + tabPosition);
        // The artist category goes to the artist fragment, which takes only the tab position; any
        // other category goes to the browse fragment. Each launch replaces the fragment in its
        // container and brings that container to the front.
        if (!categoryName.equals(FrameTVContentsDataManager.ARTIST_CATEGORY_NAME)) {
            mFrameTVBrowserViewFragment = FrameTVBrowserViewFragment.getInstance(categoryName, tabPosition);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frametv_category_grid_fragment, mFrameTVBrowserViewFragment, FrameTVMyPhotosGridViewFragmentTAG)
                    .commitAllowingStateLoss();
            showFragmentLayout(mCategoryGridFragmentLayout);
        } else {
            mFrameTVBrowserArtistFragment = FrameTVBrowserArtistFragment.getInstance(tabPosition);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frametv_artist_browse_fragment, mFrameTVBrowserArtistFragment, FrameTVBrowserArtistFragmentTAG)
                    .commitAllowingStateLoss();
            showFragmentLayout(mArtistBrowseFragmentLayout);
        }
    }

    /**
     * Launch the SinglePhotoView view activity
     *@param viewType, View type.
     *@param selectedPostion, position of grid cell
     *@param categoryName, Name of Category
     *@param tabPosition, position of tab,
    */
    public void launchFrameTVSinglePhotoViewActivity(final int viewType,
                                                     int selectedPostion, String categoryName, int tabPosition)
    {
	    // A spotlight position selects the promotion at INT_ONE plus the position. The link type
	    // picks the target: "content" uses link_info as the category with tab 5, "category" uses
	    // link_info with the tab unchanged, and "artist" maps link_info through getStoreArtistId
	    // with tab 3. Any other type keeps the spotlight category. In every case the selection
	    // resets to FIRST_INDEX_VALUE.
	    if (categoryName.equalsIgnoreCase(FrameTVContentsDataManager.SPOTLIGHT_CATEGORY_NAME)) {
			FrameServerPromotion promotion = FrameTVContentsDataManager.getFrameServerPromotionData(FrameTVConstants.INT_ONE + selectedPostion);
			String promotionType = promotion.link_type;
			if ("content".equalsIgnoreCase(promotionType)) {
				categoryName = promotion.link_info;
				tabPosition = 5;
			} else if ("category".equalsIgnoreCase(promotionType)) {
				categoryName = promotion.link_info;
			} else if ("artist".equalsIgnoreCase(promotionType)) {
                    categoryName = FrameTVContentsDataManager.getStoreArtistId(promotion.link_info);
                    tabPosition = 3;
			}
		    selectedPostion = FrameTVConstants.FIRST_INDEX_VALUE;
        }
        List<FrameContentItem> requestContentList = FrameTVContentsDataManager.getContentItemList(tabPosition, categoryName);
	    // The error alert, which closes after 8000 ms, appears only for view types other than 1
	    // when the list or the selected item is null. View type 1 always goes on to launch.
	    if (viewType != 1 && (requestContentList == null
					|| requestContentList.get(selectedPostion) == null)) {
            FrameTVAlert alert = new FrameTVAlert(this, R.string.MAPP_SID_FRAMETV_THERE_IS_A_PROBLEM_WITH_THE_FILE,
                    null);
            alert.showNegativeButton(false).showPositiveButton(true)
                    .title(R.string.FRAME_SID_ERROR_DIALOG_GENERAL_TITLE).timeout(8000L);
            alert.show();
        } else {
            Intent intent;

            // View type 3 opens the artwork detail screen; every other type opens the single photo
            // screen.
            if (viewType == 3) {
                intent = new Intent(this, FrameTVArtWorkDetailViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				int selectedArtistItemPosition = FrameTVConstants.DEFAULT_INDEX_VALUE;

				// For the artist category, tab 2 maps to artist tab 3 and any other tab to 4. The
				// selected item's artist_id gives that artist's list, which is searched for the
				// same content id. For example, with tab 2 and the item found at index 1, the
				// extras are tab 3, the artist_id as category and position 1. If the item is not
				// found, the else branch overwrites the category and tab extras with the original
				// values.
				if (categoryName.equals(FrameTVContentsDataManager.ARTIST_CATEGORY_NAME))
				{
					int artistTabPosition = 4;
					if (tabPosition == 2)
					{
						artistTabPosition = 3;
					}
					intent.putExtra("tab_position", artistTabPosition);
					String[] categories = FrameTVContentsDataManager.getCategories(artistTabPosition);

					if( categories != null )
					{
						Content fItem = (Content)FrameTVContentsDataManager.getContentItemList(tabPosition, categoryName ).get(selectedPostion);
						List<FrameContentItem> artistContentLists = FrameTVContentsDataManager.getContentItemList(artistTabPosition, fItem.artist_id);

						if( artistContentLists != null )
						{
							intent.putExtra("category name key", fItem.artist_id);

							for (int i = 0; i < artistContentLists.size(); i++) {
								if (artistContentLists.get(i).getContentId().equals(fItem.getContentId()))
								{
									selectedArtistItemPosition = i;
									break;
								}
							}
						}
					}
				}
				if( selectedArtistItemPosition != FrameTVConstants.DEFAULT_INDEX_VALUE )
				{
					intent.putExtra("pos key", selectedArtistItemPosition);
				}
				else
				{
					intent.putExtra("category name key", categoryName);
					intent.putExtra("pos key", selectedPostion);
					intent.putExtra("tab_position", tabPosition);
				}
            } else {
                Log.d(TAG, "launching FrameTVSinglePhotoViewActivity");
                intent = new Intent(this, FrameTVSinglePhotoViewActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("category name key", categoryName);
                intent.putExtra("pos key", selectedPostion);
                intent.putExtra("tab_position", tabPosition);
            }

            // Both screens receive the view type, so they can tell which path opened them.
            intent.putExtra("view type key", viewType);

            // Uses GO_TO_EDEN_REQUEST, so the opened screen can return EDEN_REQUEST_KEY and make
            // this activity close too.
            startActivityForResult(intent, GO_TO_EDEN_REQUEST);
        }
    }

    /**
     * bringToFront makes the overlay draw above its sibling layouts.
     */
    private void showFragmentLayout(View v)
    {
        v.setVisibility(View.VISIBLE);
        v.bringToFront();
    }

    private void hideFragmentLayout(View v)
    {
        Log.d(TAG, "hideFragmentLayout");
        v.setVisibility(View.GONE);
        if( !isFragmentActive() )
        {
            // Show FAB only if there is no fragment shown
            setFabVisibility(true);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        Log.d(TAG, "onActivityResult: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // A returning screen that set EDEN_REQUEST_KEY causes an analytics click 3 for its page,
        // then this activity sets its own result and finishes. The request is thus passed on to
        // this activity's caller.
        if (requestCode == GO_TO_EDEN_REQUEST)
        {
            if (data != null && data.getBooleanExtra(EDEN_REQUEST_KEY, false))
            {
                String originActivity = data.getStringExtra(INTENT_KEY_ORIGIN_ACTIVITY);
                if (originActivity != null)
                {
                    SmartViewApplication.getInstance().getAnalyticsManager().sendClickEvent(3, mActivity2PageMapping.get(originActivity), null, null);
                }
                sendResultToMainActivity();
                finish();
            }
        }
        else if (requestCode == SHOW_SAVED_COLLAGE_REQUEST)
        {
            // A collage result opens the single photo view with type 2 on the photos-on-TV
            // category, tab 1, at the returned position (FIRST_INDEX_VALUE if the extra has no
            // int).
            if (data == null || !data.hasExtra(SAVED_COLLAGE_REQUEST_KEY))
                return;

            Log.d(TAG, "SHOW_SAVED_COLLAGE_REQUEST");
            int savedCollagePosition = data.getIntExtra(SAVED_COLLAGE_REQUEST_KEY, FrameTVConstants.FIRST_INDEX_VALUE);
            launchFrameTVSinglePhotoViewActivity(2,
                    savedCollagePosition, FrameTVContentsDataManager.MY_GALLERY_PHOTOS_ON_TV_CATEGORY_NAME, 1);
        }
    }

    /**
     * Sets ENABLE_EDEN_REQUEST with EDEN_REQUEST_KEY true, then clears the data manager's content
     * lists. Used on the back, TV icon and forwarded-close exit paths.
     */
    private void sendResultToMainActivity()
    {
        Intent intent = new Intent();
        intent.putExtra(EDEN_REQUEST_KEY, true);
        setResult(ENABLE_EDEN_REQUEST, intent);
	    FrameTVContentsDataManager.clearmFrameTVContentInterfaceLists();
    }

    /**
     * A static nested class holds only the item and no reference to the activity while the delayed
     * post is pending.
     */
    private static class ReloadTVImagesRunnable implements Runnable {
        private final FrameContentItem fItem;

        public ReloadTVImagesRunnable(FrameContentItem fItem) {
            this.fItem = fItem;
        }

        @Override
        public void run() {
            FrameTVContentsDataManager.addPhotosOnTV(fItem);
        }
    }

    /**
     * One callback serves every save request of a batch. Both paths unblock TV content reloads
     * once the batch ends, whether by failure or because the queue is empty.
     */
    private FrameDataResponse mFrameTvResponse = new FrameDataResponse()
    {
        @Override
        public void onError(String id, String event, String errorDetail)
        {
	    FrameTVContentsDataManager.setReloadTVContentsBlocked(false);

            Log.d(TAG,	"mFrameTvResponse.onError: Multi Save case failure");
            if (mSaveCommandsLists == null || mSaveCommandsLists.isEmpty())
            {
                Log.e(TAG,	"mFrameTvResponse.onError: mSaveCommandsLists is null or mSaveCommandsLists isEmpty");
                return;
            }
	            BaseActivity.getActivity().runOnUiThread(new Runnable()
	            {
	                @Override
	                public void run()
	                {
		                if (mFrameTVBrowserViewFragment != null) {
			                mFrameTVBrowserViewFragment.updateSavedImageCompletionResult();
		                }
		                // The failure count is the number of items still queued, including the
		                // failed one. For example, with 5 queued and 2 confirmed, a failure on the
		                // third reports 3.
		                mSaveCompleteMessageText = String.format(FrameTVActivity.this.getString(R.string.MAPP_SID_FRAMETV_MIX_FAILED_TO_SAVE_IMAGES_TO_THE_FRAME_PLEASE_TRY_AGAIN),
				                mSaveCommandsLists.size());
	                    Log.e(TAG,	"mFrameTvResponse.onError: Error msg - " + mSaveCompleteMessageText);
		                broadcastShowMultiSaveResult();
	                }
	            });
        }

        // A local broadcast of "frame_tv_broadcast_event" with the completion event name.
        // Receivers read the text through getSaveCompleteMessageText.
        private void broadcastShowMultiSaveResult() {
            Intent i = new Intent("frame_tv_broadcast_event");
            i.putExtra("event", "multiple images save completion event");
            LocalBroadcastManager.getInstance(SmartViewApplication.getInstance().getApplicationContext()).sendBroadcast(i);
        }

        @Override
        public void onResponse(String requestId, final String eventName,
		final List<FrameContentItem> responseObjects)
        {
            /*
             * Note: This callback will be executed on the worker thread, hence run on UI thread to perform UI specific tasks
             */
            FrameTVActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Only image_added replies are handled. The request id gives back the saved
                    // path, and the first returned item's content id is written to the phone map
                    // DB for that path. The matching Media then leaves the queue and the saved
                    // count goes up.
                    if (eventName.equals("image_added"))
                    {
                        String mediaPath;

                        Log.i(TAG, "mNumSaveImageCommands : " + mSaveCommandsLists.size()
                                + " number of commands : " + mDevicePhotosUrlMap.size());

                        mediaPath = mDevicePhotosUrlMap.get(requestId);
                        if (mFrameTVBrowserViewFragment != null) {
                            mFrameTVBrowserViewFragment.updateFramePhoneMapDB(mediaPath, responseObjects.get(FrameTVConstants.INT_ZERO).getContentId());
                        }
                        checkRemainingCommands(mediaPath);
                        mSavedMediaCount++;

                        // If items remain, the progress timer is restarted around sending the next
                        // one, so each item gets a full timeout. Otherwise the progress bar is set
                        // to done and the completion message is built.
                        if (!mSaveCommandsLists.isEmpty())
                        {
                            mProgressTimer.cancel();
                            sendSaveCommands();
                            mProgressTimer.start();
                        }
                        else
                        {
			    FrameTVContentsDataManager.setReloadTVContentsBlocked(false);
			    if (mFrameTVBrowserViewFragment != null) {
				mFrameTVBrowserViewFragment.hideSaveProgressBar(FrameTVBrowserViewFragment.MULTI_IMAGE_SENDING_STATUS_SENDING_DONE);
			    }

			    // A count above INT_ONE uses the plural string formatted with the count; otherwise
			    // the single-photo string is used.
			    if(mSavedMediaCount > FrameTVConstants.INT_ONE) {
			        mSaveCompleteMessageText = String.format(FrameTVActivity.this.getString(R.string.MAPP_SID_FRAMETV_MIX_PHOTOS_HAVE_BEEN_SAVED_TO_THE_FRAME),
	                                mSavedMediaCount);
			    } else {
			        mSaveCompleteMessageText = FrameTVActivity.this.getString(R.string.MAPP_SID_FRAMETV_1_PHOTO_HAS_BEEN_SAVED_TO_THE_FRAME);
			    }

			    broadcastShowMultiSaveResult();
                        }
                    }
                }
            });
        }

        // Removes the first queued Media whose path equals mediaPath. The break is required
        // because removing inside a for-each and then iterating again throws
        // ConcurrentModificationException. A null path matches nothing, and if two items share a
        // path only the first is removed.
        private void checkRemainingCommands(String mediaPath)
        {
            for (Media media : mSaveCommandsLists)
            {
                if (media.getPath().equals(mediaPath))
                {
                    mSaveCommandsLists.remove(media);
                    break;
                }
            }
        }
    };

    /**
     * The coach dialog shows only while the preference allows it and the application's record is
     * neither BOTH_COACH nor FRAME_COACH. Afterwards FRAME_COACH is recorded, so later calls skip
     * it.
     */
    public void showCoachScreen() {

	Log.d(TAG, SmartViewApplication.getInstance().getSharedPreferences().getShowCoach() + " " + SmartViewApplication.getInstance().hasShownCoach());

	if ( SmartViewApplication.getInstance().getSharedPreferences().getShowCoach()
		&& SmartViewApplication.getInstance().hasShownCoach() != CoachShown.BOTH_COACH
		&& SmartViewApplication.getInstance().hasShownCoach() != CoachShown.FRAME_COACH)
	{
	    // Create and show the dialog.
	    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
	    // An earlier "coach" dialog is removed in the same transaction, so only one is attached.
	    // Adding to the back stack lets back pop the dialog.
	    Fragment prev = getSupportFragmentManager().findFragmentByTag("coach");

	    if (prev != null)
		ft.remove(prev);

	    ft.addToBackStack(null);

	    DialogFragment newFragment = CoachDialog.newInstance(CoachShown.FRAME_COACH);
	    ft.add(newFragment, "coach").commitAllowingStateLoss();

	    SmartViewApplication.getInstance().setHasShownCoach(CoachShown.FRAME_COACH);
	}
    }

    /**
     * launchtype is expected to be one of the SUBSCRIPTION_* values. GO_TO_EDEN_REQUEST lets the
     * subscription screen ask this activity to close.
     */
    public void startSubscriptionActivity(final int launchtype) {
        Intent intent = new Intent(this, FrameSubscriptionActivity.class);
        intent.putExtra(SUBSCRIPTION_LAUNCH_TYPE, launchtype);
        startActivityForResult(intent, GO_TO_EDEN_REQUEST);
    }

    /**
     * Each batch gets a new UUID map, and the queue is reused but cleared. TV content reloads stay
     * blocked until the batch finishes or fails. Callers must pass at least one item, because
     * sendSaveCommands reads from the queue without an emptiness check.
     */
    public void fireMultipleSaveImageToTv(List<Media> saveCommandLists)
    {
        mDevicePhotosUrlMap = new HashMap<String, String>();
        if (mSaveCommandsLists == null)
        {
            mSaveCommandsLists = new Vector<Media>();
        }
        else
        {
            mSaveCommandsLists.clear();
        }

        mSaveCommandsLists.addAll(saveCommandLists);

        FrameTVContentsDataManager.setReloadTVContentsBlocked(true);

        mTotalMediaCount = mSaveCommandsLists.size();
        mSavedMediaCount = 0;

        sendSaveCommands();
    }

    /**
     * Sends only one item per call; onResponse sends the next after each confirmation. The item
     * stays queued until its reply, and its fresh UUID is recorded so the reply can be matched to
     * its path.
     */
    private void sendSaveCommands()
    {
        String uuid;

        uuid = Utils.getRandomUUID();
        final Media m = mSaveCommandsLists.get(FrameTVConstants.FIRST_INDEX_VALUE);
        DMRProvider.getInstance().saveImageToTV(uuid, null, null, m, mFrameTvResponse);
        Log.i(TAG, " Send Added commands : " + uuid);

        mDevicePhotosUrlMap.put(uuid, m.getPath());
    }

    /**
     * Returns the last completion or failure text, or null before any batch has ended.
     */
    public static String getSaveCompleteMessageText() {
        return mSaveCompleteMessageText;
    }
}
