/*
 * Base class for the Frame TV screens: an abstract activity that implements FrameProvider by
 * forwarding each request to the DMRProvider singleton, most of them after showing the shared
 * progress dialog. Preview and show requests are held in mTVCommandHolder, and a stop-preview
 * command is sent first. The pending command is sent again when the stop reply reports "Preview
 * Not Started" or a "preview_stopped" broadcast arrives. A 30 second CountDownTimer drives the
 * preview progress bar, and two subscription callbacks store user and plan data in
 * FrameTVDataManager and then broadcast a UI update. The class also manages the slide-up remote
 * panel, the remote FAB, and static focus and back-press flags that all Frame screens share.
 */
package com.samsung.multiscreen.msf20.frameTv;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.fragments.RemoteFragment;
import com.samsung.multiscreen.msf20.frameTv.ui.FrameTVAlert;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.collageview.FrameTVCollageActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVArtWorkDetailViewActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.matte.FrameTVMatteActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.settingview.FrameTVSettingActivity;
import com.samsung.multiscreen.msf20.frameTv.ui.subscription.FrameSubscriptionActivity;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscription;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameSubscriptionUser;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameWrapper;
import com.samsung.multiscreen.msf20.multiscreen.frame.requests.FrameCommandTask;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameAPIVersionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSSOLoginResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionUserResponse;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.FrameProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.FabFactory;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.samsung.smartview.multimedia.model.Media;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FrameTVBaseActivity extends BaseActivity implements FrameProvider {

    /**
     * Analytics page names for each Frame screen; showRemote passes them to AnalyticsManager.
     */
    public final static String FRAME_SCREEN_HOME = "FrameHome";
    public final static String FRAME_SCREEN_COLLAGE = "FrameCollage";
    public final static String FRAME_SCREEN_ARTWORK_DETAIL = "FrameArtworkDetails";
    public final static String FRAME_SCREEN_SINGLE_PHOTO = "FrameSinglePhoto";
    public final static String FRAME_SCREEN_MATTE = "FrameMatte";
    public final static String FRAME_SCREEN_SETTINGS = "FrameSettings";
    public final static String FRAME_SCREEN_SUBSCRIPTION = "FrameSubscription";

    /**
     * Maps an activity's simple class name to its analytics page name. A class missing from the
     * map gives a null page in showRemote.
     */
    public static Map<String, String> mActivity2PageMapping = new HashMap<>();

    static {
        mActivity2PageMapping.put(FrameTVActivity.class.getSimpleName(), FRAME_SCREEN_HOME);
        mActivity2PageMapping.put(FrameTVCollageActivity.class.getSimpleName(), FRAME_SCREEN_COLLAGE);
        mActivity2PageMapping.put(FrameTVArtWorkDetailViewActivity.class.getSimpleName(), FRAME_SCREEN_ARTWORK_DETAIL);
        mActivity2PageMapping.put(FrameTVSinglePhotoViewActivity.class.getSimpleName(), FRAME_SCREEN_SINGLE_PHOTO);
        mActivity2PageMapping.put(FrameTVMatteActivity.class.getSimpleName(), FRAME_SCREEN_MATTE);
        mActivity2PageMapping.put(FrameTVSettingActivity.class.getSimpleName(), FRAME_SCREEN_SETTINGS);
        mActivity2PageMapping.put(FrameSubscriptionActivity.class.getSimpleName(), FRAME_SCREEN_SUBSCRIPTION);
    }

    private static final String TAG = "FrameTVBaseActivity";

    private static final String UNABLE_TO_SAVE_PHOTO = "unable to save";
    /**
     * These flags are static, so every Frame activity shares them. onWindowFocusChanged and
     * onBackPressed write them, and onStop reads them.
     */
    public static boolean isWindowFocused = false;
    /**
     * isBackPressed marks a focus loss caused by the back key; isAppWentToBg is set in onStop when
     * the window had no focus.
     */
    public static boolean isBackPressed = false, isAppWentToBg = false;
    protected FloatingActionButton mFABRemote;
    protected View mRemoteFragmentLayout;
    protected RelativeLayout mRemote;
    protected TextView400 mPurchaseTextLine1;
    protected ProgressBar mProgressBar;

    // Counts down the 30 second preview on the TV and drives the progress bar
    protected CountDownTimer timer = new CountDownTimer(30000, 910) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The clamp runs before the value is shown. After mProgress passes below 3 it keeps
            // going negative, but every later tick is still shown as 0.
            if (mProgress < 3) {
                mProgress = 0;
            }
            Log.i(TAG, "... still previewing image on TV - progress : " + mProgress + ",  l " + millisUntilFinished);
            // The first tick that finds the bar hidden sets the "previewing" text and makes the
            // bar visible. Later ticks only update the progress.
            if (mProgressBar != null && !mProgressBar.isShown()) {
                if (mPurchaseTextLine1 != null) {
                    mPurchaseTextLine1.setText(R.string.MAPP_SID_FRAMETV_PREVIEWING_IMAGE_ON_THE_FRAME);
                }
                mProgressBar.setVisibility(View.VISIBLE);
            }
            mProgressBar.setProgress(mProgress);
            mProgress = mProgress - 3;
        }

        @Override
        public void onFinish() {
            // Resets the bar, hides the preview page, restores mProgress to 100 and lets preview
            // broadcasts through again. Any exception is logged, so a torn-down view cannot crash
            // the timer thread callback.
            try {
                Log.d(TAG, "preview over on TV");
                mProgressBar.setVisibility(View.GONE);
                mProgressBar.setProgress(FrameTVConstants.INT_ZERO);
                hidePreviewPage();
                mProgress = INIT_PROGRESS_BAR_VALUE;
                mIsPreviewBroadCastRxBlocked = false;
                mProgressBar.setProgress(mProgress);
            } catch (Exception e) {
                Log.e(TAG, "CountDownTimer.onFinish: Exception - " + e.getMessage());
            }
        }
    };

    protected Button mPreviewButton;
    /**
     * Set to false when the timer finishes or is cancelled.
     */
    protected boolean mIsPreviewBroadCastRxBlocked = false;

    // variable used for keeping track of Request Task
    protected FrameCommandTask mTVCommandHolder;

    private final int INIT_PROGRESS_BAR_VALUE = 100;
    /**
     * Current progress bar value; it counts down from INIT_PROGRESS_BAR_VALUE in steps of 3 while
     * the timer runs.
     */
    private int mProgress = INIT_PROGRESS_BAR_VALUE;

    /**
     * Receives the replies to the stop-preview commands sent before a preview or show. onResponse
     * ignores success; the pending command is resent either here or from the "preview_stopped"
     * broadcast.
     */
    protected FrameDataResponse mFrameTVActitityResponse = new FrameDataResponse() {

        @Override
        public void onResponse(String requestId, final String eventName, final List<FrameContentItem> contentList) {

        }

        @Override
        public void onError(String requestId, final String eventName, final String error) {
            switch (eventName) {
                case "stop_preview":
                    // "Preview Not Started" means there is no preview to wait for, so the held
                    // command is sent right away. Any other stop_preview error drops the command
                    // without sending it.
                    if (error.equals("Preview Not Started")) {
                        resendTVCommand();
                    } else {
                        mTVCommandHolder = null;
                    }
                    break;
                case "exception":
                    // An exception or a timeout is reported to the held command's own callback, so
                    // the screen that made the request sees the failure. The command is then
                    // dropped.
                    mTVCommandHolder.mFrameBaseResponse.onError(requestId, eventName, error);
                    mTVCommandHolder = null;
                    break;
                case "Request Timeout Error":
                    mTVCommandHolder.mFrameBaseResponse.onError(requestId, eventName, error);
                    mTVCommandHolder = null;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the reply to fetchSubscriptionUserDetails started by refreshSubscriptionData. The
     * user is stored only when the event is "subscription_user_details" and the status is "Ok"
     * (case ignored); any other reply is logged and dropped.
     */
    final FrameSubscriptionUserResponse mFrameTVBaseActivityUserSubsCb = new FrameSubscriptionUserResponse() {
        @Override
        public void onResponse(String requestId, final String eventName, final FrameSubscriptionUser userSubs, final String status) {
            Log.d(TAG, "FrameTVBaseActivityUserSubsCb:  Event : " + eventName + " Status : " + status);
            // A null event, user or status is rejected before the string compares, which would
            // otherwise throw.
            if (eventName == null || userSubs == null || status == null) {
                Log.e(TAG, "FrameTVBaseActivityUserSubsCb:onResponse - Invalid params");
                return;
            }

            boolean event_user_details = eventName.equalsIgnoreCase("subscription_user_details");
            boolean status_ok = status.equalsIgnoreCase("Ok");

            if (!event_user_details) {
                Log.e(TAG, "FrameTVBaseActivityUserSubsCb:onResponse Unexpected Callback");
                return;
            }

            if (!status_ok) {
                Log.e(TAG, "FrameTVBaseActivityUserSubsCb : Status Not okay");
                return;
            }

            Log.d(TAG, "FrameTVBaseActivityUserSubsCb : " + userSubs.toString());
            FrameTVDataManager.getInstance().setFrameSubscriptionUser(userSubs);

            // The broadcast is still skipped inside the method unless FrameTVDataManager reports
            // its subscription data as available.
            sendUpdateSubscriptionUIBroadcastIfNeeded(true);
        }

        @Override
        public void onError(String requestId, final String eventName, final String msg) {
            Log.e(TAG, "FrameTVBaseActivityUserSubsCb:onError - Event : " + eventName + " Msg " + msg);
            if (eventName == null || msg == null) {
                Log.e(TAG, "FrameTVBaseActivityUserSubsCb:onError: event or msg null");
                return;
            }
            // Error replies use the request name "get_subscription_user_details", while success
            // replies use "subscription_user_details".
            boolean event_user_subs_details = eventName.equalsIgnoreCase("get_subscription_user_details");

            if (!event_user_subs_details) {
                Log.e(TAG, "FrameTvBaseActivitySubsListCb:onError: Unexpected event error");
                return;
            }

            // Only an SSO-login error clears the stored subscription data; other errors leave it
            // as it was.
            boolean sso_login_error = msg.equalsIgnoreCase("SSO Login Required");

            if (sso_login_error) {
                Log.d(TAG, "FrameTvBaseActivitySubsListCb:onError: sso login error, resetting subscription data");
                FrameTVDataManager.getInstance().resetSubscriptionData();
            }
        }
    };

    /**
     * Handles the reply to fetchSubscriptionList, in the same way as the user callback: the event
     * and status are checked, the list is stored in FrameTVDataManager, and the UI update is
     * broadcast.
     */
    final FrameSubscriptionResponse mFrameTvBaseActivitySubsListCb = new FrameSubscriptionResponse() {
        @Override
        public void onResponse(String requestId, final String eventName, final List<FrameSubscription> subs, String status) {
            Log.d(TAG, "FrameTvBaseActivitySubsListCb:  Event : " + eventName + " Status : " + status);
            if (eventName == null || subs == null) {
                Log.e(TAG, "FrameTvBaseActivitySubsListCb : Invalid Params");
                return;
            }

            boolean event_subs_list = eventName.equalsIgnoreCase("subscription_list");
            boolean status_ok = status.equalsIgnoreCase("Ok");

            if (!event_subs_list) {
                Log.e(TAG, "FrameTvBaseActivitySubsListCb:onResponse Unexpected Callback");
                return;
            }
            if (!status_ok) {
                Log.e(TAG, "FrameTvBaseActivitySubsListCb : Status Not okay");
                return;
            }

            Log.d(TAG, "FrameTvBaseActivitySubsListCb : " + subs.toString());
            FrameTVDataManager.getInstance().setFrameSubscriptions(subs);

            sendUpdateSubscriptionUIBroadcastIfNeeded(true);
        }

        @Override
        public void onError(String requestId, final String eventName, final String msg) {
            Log.e(TAG, "FrameTvBaseActivitySubsListCb:onError  event : " + eventName + " Msg : " + msg);
            if (eventName == null || msg == null) {
                Log.e(TAG, "FrameTvBaseActivitySubsListCb:onError: event or msg null");
                return;
            }
            // Error replies use the request name "get_subscription_list", while success replies
            // use "subscription_list".
            boolean event_subs_list = eventName.equalsIgnoreCase("get_subscription_list");

            if (!event_subs_list) {
                Log.e(TAG, "FrameTvBaseActivitySubsListCb:onError: Unexpected event error");
                return;
            }
            boolean sso_login_error = msg.equalsIgnoreCase("SSO Login Required");

            if (sso_login_error) {
                Log.d(TAG, "FrameTvBaseActivitySubsListCb:onError: sso login error, resetting subscription data");
                FrameTVDataManager.getInstance().resetSubscriptionData();
            }
        }
    };
    /**
     * Set to this activity in onCreate; isActivityDestoryed reads it, and it is null until
     * onCreate runs.
     */
    private FrameTVBaseActivity mFrameTVBaseActivity;

    /**
     * Uses commitAllowingStateLoss, so the removal does not throw if it runs after the activity
     * has saved its state.
     */
    protected static void removeFragment(BaseActivity baseActivity, Fragment fragment) {
        Log.d(TAG, "removeFragment: activity - " + baseActivity + ", fragment - " + fragment);
        baseActivity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: this - " + this);
        super.onCreate(savedInstanceState);
        mFrameTVBaseActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The FABs are generated after every layout inflation, so the FAB views exist as soon as the
     * content is set.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        generateFabs();
    }

    /**
     * Hook for subclasses to release their own references; onDestroy calls it after the timer is
     * cancelled.
     */
    protected abstract void resetFields();

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: this - " + this);
        Log.i(TAG, "mProgress - " + mProgress);
        // The timer is cancelled first so that no tick or finish callback touches views after the
        // subclass has reset its fields.
        timer.cancel();
        resetFields();
        mFABRemote = null;
        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.i(TAG, "onTrimMemory: level - " + level);
        // On these three memory levels Glide's in-memory image cache is cleared. Other levels only
        // get the superclass handling.
        switch (level) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                Glide.get(this).clearMemory();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Recorded before anything else so that onWindowFocusChanged can tell this focus loss
        // apart from a real move to the background.
        isBackPressed = true;
        // Back first closes the visible remote panel, then the progress dialog; only when neither
        // is showing does it leave the screen.
        if ((mRemoteFragmentLayout != null) && (mRemoteFragmentLayout.isShown())) {
            hideRemote(true);
        } else if (isProgressDiaglogShown()) {
            hideProgressDiaglog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows the remote panel in place of the FAB. currentActivity is the caller's simple class
     * name; it is looked up in mActivity2PageMapping for the analytics click event, and null skips
     * the event.
     */
    public void showRemote(String currentActivity) {
        setFabVisibility(false);
        // Set before the delayed fullscreen task runs; hideRemote clears it, which stops that task
        // from going fullscreen if the panel was closed in the meantime.
        showingRemoteFragment = true;
        Animation slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        mRemoteFragmentLayout.setVisibility(View.VISIBLE);
        if (null != mRemote) {
            mRemote.setVisibility(View.VISIBLE);
        }

        mRemoteFragmentLayout.startAnimation(slideUpAnimation);
        addRemoteFragment();
        slideUpAnimation.setAnimationListener(new RemoteSlideupAnimationListener());

        // Brought to front so that the panel draws above the rest of the screen's views.
        mRemoteFragmentLayout.bringToFront();

        // Go fullscreen shortly before the slide-up animation ends
        mRemoteFragmentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (showingRemoteFragment) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }, getResources().getInteger(R.integer.slide_up_animation_time) - 50);
        if (currentActivity != null) {
            AnalyticsManager.getInstance().sendClickEvent(1, mActivity2PageMapping.get(currentActivity), null, null);
        }
    }

    /**
     * Hides the remote panel, with or without the slide-down animation, and returns the FAB. An
     * animated hide while a remote animation is already running does nothing, so the slide-down is
     * not started twice.
     */
    protected void hideRemote(boolean withAnimation) {
        Log.d(TAG, "hideRemote is called");
        showingRemoteFragment = false;
        if (withAnimation && isRemoteAnimationOn()) {
            // do nothing, do not start animation again
        } else {
            Animation slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            if (withAnimation) {
                mRemoteFragmentLayout.setAnimation(slideDownAnimation);
                slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The animation flag is on from start to end, which is what the guard at
                        // the top of this method checks.
                        setRemoteAnimationOn(true);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setRemoteAnimationOn(false);
                        // The panel is hidden and the FAB restored only when the animation ends,
                        // so the FAB does not appear over the sliding panel.
                        mRemoteFragmentLayout.setVisibility(View.GONE);
                        setFabVisibility(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            } else {
                mRemoteFragmentLayout.setVisibility(View.GONE);
                setFabVisibility(true);
            }

            // Fullscreen is cleared at once in both branches, not after the animation.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        }
    }

    /**
     * Stops the preview countdown early and puts the bar back in its idle state: hidden, at 100,
     * and with preview broadcasts unblocked.
     */
    protected void cancelProgressTimer() {
        Log.d(TAG, "cancelProgressTimer");
        timer.cancel();
        mIsPreviewBroadCastRxBlocked = false;
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
            mProgress = INIT_PROGRESS_BAR_VALUE;
            mProgressBar.setProgress(mProgress);
        }
    }

    protected void setFabVisibility(boolean visibility) {
        if (null != mFABRemote) {
            // 0 is View.VISIBLE, so true shows the FAB and false removes it from layout.
            int visibilityValue = 0;
            if (!visibility) {
                visibilityValue = View.GONE;
            }
            mFABRemote.setVisibility(visibilityValue);
        }
    }

    @Override
    protected List<FabFactory.FabInfo> getFabInfo() {
        List<FabFactory.FabInfo> fabInfoList = new ArrayList<>();

        // The remote FAB is created here, so mFABRemote is only non-null after the FABs have been
        // built; setFabVisibility checks for null.
        mFABRemote = new FloatingActionButton(this);

        fabInfoList.add(new FabFactory.FabInfo(R.id.fab_remote, R.drawable.gamepad_icon_remote, mFABRemote));

        return fabInfoList;
    }

    protected abstract View.OnClickListener provideOnClickListener();

    @Override
    protected View.OnClickListener getOnClickListener() {
        // Each subclass supplies its own click handling through provideOnClickListener.
        return provideOnClickListener();
    }

    @Override
    protected void getFrameTVBroadcastMessage(String event, String status, String serviceID, Intent intent) {

        Log.d(TAG, "getFrameTVBroadcastMessage : " + "" + event + ",  status : " + status);

        // The order matters. "preview_stopped" with a command waiting sends that command. The same
        // event with nothing waiting, or art mode turning off, closes the preview page and resets
        // the timer.
        if ((mTVCommandHolder != null) && (event.equals("preview_stopped"))) {
            Log.e(TAG, "getFrameTVBroadcastMessage: Before resendTVCommand");
            resendTVCommand();
        } else if ((event.equals("art_mode_changed") && status.equals("off")) || event.equals("preview_stopped")) {
            Log.e(TAG, "getFrameTVBroadcastMessage: else if case");
            hidePreviewPage();
            cancelProgressTimer();
        } else if (event.equalsIgnoreCase("art_app_crashed")) {
            Log.d(TAG, "getFrameTVBroadcastMessage: Art App Crashed. Close activity");
            // The art app on the TV crashed, so this screen closes itself.
            finish();
        } else if (event.equalsIgnoreCase("multiple images save completion event")) {
            // The save-complete alert is shown only while this screen is in the foreground, with
            // an 8000 ms timeout.
            if (mIsForeground) {
                FrameTVAlert saveCompleteMessage = new FrameTVAlert(getActivity(), -1, true, -1, 8000, null);
                saveCompleteMessage.show(FrameTVActivity.getSaveCompleteMessageText());
            }
        }
    }


    private void addRemoteFragment() {
        // We should not have to commit transaction after setting the state of activity when it dies from framework
        if (isDestroyed()) {
            return;
        }

        // replace puts a fresh RemoteFragment into the remote_fragment container, so repeated
        // calls do not stack copies; the state-loss commit lets it run after the state is saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.remote_fragment, RemoteFragment.newInstance(), "RemoteFragment")
                .commitAllowingStateLoss();
    }

    /**
     * Sends the held command to DMRProvider with its stored arguments, based on its request type,
     * then drops it so it is sent at most once. An unknown type is dropped without being sent.
     */
    private void resendTVCommand() {
        if (FrameTVBaseActivity.this != null) {
            if (mTVCommandHolder != null) {
                switch (mTVCommandHolder.mRequstType) {
                    case "preview_image":
                        DMRProvider.getInstance().previewImageOnTV(mTVCommandHolder.mUuid, mTVCommandHolder.mMatteId, mTVCommandHolder.mMedia, (FrameDataResponse) mTVCommandHolder.mFrameBaseResponse);
                        break;
                    case "show_image":
                        DMRProvider.getInstance().showImageOnTV(mTVCommandHolder.mUuid, mTVCommandHolder.mMatteId, mTVCommandHolder.mContentId, (FrameDataResponse) mTVCommandHolder.mFrameBaseResponse);
                        break;
                    case "preview_image_collage":
                        DMRProvider.getInstance().previewCollageOnTV(mTVCommandHolder.mUuid, mTVCommandHolder.mMatteId, mTVCommandHolder.mBitmap, (FrameDataResponse) mTVCommandHolder.mFrameBaseResponse);
                        break;
                }
                mTVCommandHolder = null;
            }
        }

    }

    /**
     * Empty hook called when a preview ends; subclasses that show a preview page override it.
     */
    protected void hidePreviewPage() {
    }

    /**
     * These FrameProvider members are no-ops here. supportsFrameTV always returns false and
     * getTVState returns null.
     */
    @Override
    public void initFrameTV(Result<Client> connectListener) {

    }

    @Override
    public void connectFrameTV(Service service) {

    }

    @Override
    public boolean supportsFrameTV(Device device) {
        return false;
    }

    @Override
    public FrameTVState getTVState(Device device) {
        return null;
    }

    /**
     * Fetches and other reads show the progress dialog before the request is sent. The reply
     * callback belongs to the caller.
     */
    @Override
    public void getSSOLoginStatus(String requestID, FrameSSOLoginResponse mFrameSSOLoginResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().getSSOLoginStatus(requestID, mFrameSSOLoginResponse);
    }

    @Override
    public void getAPIVersion(String requestID, FrameAPIVersionResponse mFrameAPIVersionResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().getAPIVersion(requestID, mFrameAPIVersionResponse);
    }

    @Override
    public void fetchContentItemsList(String requestID, String category, FrameDataResponse mFrameDataResponse) throws FrameWrapper.UninitializedFrameTVException {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchContentItemsList(requestID, category, mFrameDataResponse);
    }

    @Override
    public void getCurrentArtWork(String requestID, FrameDataResponse mFrameDataResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().getCurrentArtWork(requestID, mFrameDataResponse);

    }

    @Override
    public void fetchFrameThumbnail(String requestID, String thumbNailUrl, EdenProvider.EdenIconResponse mFrameIconResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchFrameThumbnail(requestID, thumbNailUrl, mFrameIconResponse);
    }

    @Override
    public void saveImageToTV(String requestID, String matteID, String cId, Media media, FrameDataResponse mFrameDataResponse) {
        // The message is stored in mProgressDialogContent before showProgressDiaglog is called, in
        // the same order as in the select and delete calls below.
        mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_SAVING_TO_THE_FRAME_DOT);
        showProgressDiaglog();
        Log.d(TAG, "saveImageToTV : matte id " + matteID);
        DMRProvider.getInstance().saveImageToTV(requestID, matteID, cId, media, mFrameDataResponse);
    }

    @Override
    public void selectImageToTV(String requestID, String cId, boolean show, FrameDataResponse mFrameDataResponse) {
        mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_SETTING_IMAGE_ON_THE_FRAME_KR_ART);
        showProgressDiaglog();
        DMRProvider.getInstance().selectImageToTV(requestID, cId, show, mFrameDataResponse);
    }

    /**
     * The preview is not sent yet. It is held in mTVCommandHolder, and a stop-preview with a new
     * random id goes out first; the held preview is sent once that stop completes or reports there
     * was nothing to stop.
     */
    @Override
    public void previewImageOnTV(String requestID, String matteID, Media media, FrameDataResponse mFrameDataResponse) {
        mTVCommandHolder = new FrameCommandTask("preview_image");
        mTVCommandHolder.previewImageOnTV(requestID, matteID, media, mFrameDataResponse);
        DMRProvider.getInstance().stopPreviewOnTV(Utils.getRandomUUID(), mFrameTVActitityResponse);
    }

    /**
     * Same two-step flow as previewImageOnTV, but the held command carries the collage bitmap.
     */
    @Override
    public void previewCollageOnTV(String requestID, String matteID, Bitmap collageImageBitmap, FrameDataResponse mFrameDataResponse) {
        mTVCommandHolder = new FrameCommandTask("preview_image_collage");
        mTVCommandHolder.previewCollageOnTV(requestID, matteID, collageImageBitmap, mFrameDataResponse);
        DMRProvider.getInstance().stopPreviewOnTV(Utils.getRandomUUID(), mFrameTVActitityResponse);
    }

    @Override
    public void deleteImageFromTV(String requestID, String cId, FrameDataResponse mFrameDataResponse) {
        mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_DELETING_FROM_THE_FRAME);
        showProgressDiaglog();
        DMRProvider.getInstance().deleteImageFromTV(requestID, cId, mFrameDataResponse);
    }

    @Override
    public void deleteImageListFromTV(String requestID, List<String> contentIdList, FrameDataResponse mFrameDataResponse) {
        mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_DELETING_FROM_THE_FRAME);
        showProgressDiaglog();
        DMRProvider.getInstance().deleteImageListFromTV(requestID, contentIdList, mFrameDataResponse);
    }

    @Override
    public void changeMatteId(String requestID, String categoryId, String cId, FrameDataResponse mFrameDataResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().changeMatteId(requestID, categoryId, cId, mFrameDataResponse);
    }

    /**
     * Showing an image also stops any running preview first and sends the held command afterwards.
     */
    @Override
    public void showImageOnTV(String requestID, String matteId, String cId, FrameDataResponse mFrameDataResponse) {
        mTVCommandHolder = new FrameCommandTask("show_image");
        mTVCommandHolder.showImageOnTV(requestID, matteId, cId, mFrameDataResponse);
        DMRProvider.getInstance().stopPreviewOnTV(Utils.getRandomUUID(), mFrameTVActitityResponse);
    }

    /**
     * A direct stop request from a caller: it bypasses mTVCommandHolder and uses the caller's
     * callback.
     */
    @Override
    public void stopPreviewOnTV(String requestID, FrameDataResponse mFrameDataResponse) {
        DMRProvider.getInstance().stopPreviewOnTV(requestID, mFrameDataResponse);
    }

    @Override
    public void purchaseContentInStore(String requestID, String cID, FrameDataResponse mFrameDataResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().purchaseContentInStore(requestID, cID, mFrameDataResponse);
    }

    @Override
    public void fetchMatteList(String requestID, FrameDataResponse mFrameDataResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchMatteList(requestID, mFrameDataResponse);
    }

    @Override
    public void fetchPurchasedContentList(String requestID, FrameDataResponse mFrameDataResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchPurchasedContentList(requestID, mFrameDataResponse);

    }

    @Override
    public void saveCollageOnTV(String requestID, String matteId, Bitmap collageImageBitmap, FrameDataResponse mFrameDataResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().saveCollageOnTV(requestID, matteId, collageImageBitmap, mFrameDataResponse);
    }

    /**
     * The subscription fetches show no progress dialog, so refreshSubscriptionData can run in the
     * background.
     */
    @Override
    public void fetchSubscriptionUserDetails(String requestID, FrameSubscriptionUserResponse mFrameSubscriptionUserResponse) {
        DMRProvider.getInstance().fetchSubscriptionUserDetails(requestID, mFrameSubscriptionUserResponse);
    }

    @Override
    public void fetchSubscriptionList(String requestID, FrameSubscriptionResponse mFrameSubscriptionListResponse) {
        DMRProvider.getInstance().fetchSubscriptionList(requestID, mFrameSubscriptionListResponse);
    }

    @Override
    public void subscribe(String requestID, String categoryID, FrameSubscriptionResponse mFrameSubscriptionResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().subscribe(requestID, categoryID, mFrameSubscriptionResponse);
    }

    @Override
    public void unsubscribe(String requestID, FrameSubscriptionResponse mFrameSubscriptionResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().unsubscribe(requestID, mFrameSubscriptionResponse);
    }

    @Override
    public void fetchArtModeStatus(String requestID, FrameSettingResponse mFrameSettingResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchArtModeStatus(requestID, mFrameSettingResponse);
    }

    @Override
    public void setArtModeStatus(String requestID, String status, FrameSettingResponse mFrameSettingResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().setArtModeStatus(requestID, status, mFrameSettingResponse);
    }

    @Override
    public void fetchBtSpeakerSetting(String requestID, FrameSettingResponse mFrameSettingResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchBtSpeakerSetting(requestID, mFrameSettingResponse);
    }

    /**
     * Setting writes, and fetchMotionSensitivity, send without showing the progress dialog.
     */
    @Override
    public void setBtSpeakerSetting(String requestID, String status, FrameSettingResponse mFrameSettingResponse) {
        DMRProvider.getInstance().setBtSpeakerSetting(requestID, status, mFrameSettingResponse);
    }

    @Override
    public void fetchBrightness(String requestID, FrameSettingResponse mFrameSettingResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchBrightness(requestID, mFrameSettingResponse);
    }

    @Override
    public void setBrightness(String requestID, String value, FrameSettingResponse mFrameSettingResponse) {
        DMRProvider.getInstance().setBrightness(requestID, value, mFrameSettingResponse);
    }

    @Override
    public void fetchColorTemperature(String requestID, FrameSettingResponse mFrameSettingResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchColorTemperature(requestID, mFrameSettingResponse);
    }

    @Override
    public void setColorTemperature(String requestID, String status, FrameSettingResponse mFrameSettingResponse) {
        DMRProvider.getInstance().setColorTemperature(requestID, status, mFrameSettingResponse);
    }

    @Override
    public void fetchMotionSensorTimer(String requestID, FrameSettingResponse mFrameSettingResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchMotionSensorTimer(requestID, mFrameSettingResponse);
    }

    @Override
    public void setMotionSensorTimer(String requestID, String value, FrameSettingResponse mFrameSettingResponse) {
        DMRProvider.getInstance().setMotionSensorTimer(requestID, value, mFrameSettingResponse);
    }

    @Override
    public void fetchMotionSensitivity(String requestID, FrameSettingResponse mFrameSettingResponse) {
        DMRProvider.getInstance().fetchMotionSensitivity(requestID, mFrameSettingResponse);
    }

    @Override
    public void setMotionSensitivity(String requestID, final String value, FrameSettingResponse mFrameSettingResponse) {
        DMRProvider.getInstance().setMotionSensitivity(requestID, value, mFrameSettingResponse);
    }

    @Override
    public void fetchContentMatteList(String requestID, String cId, FrameDataResponse mFrameDataResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchContentMatteList(requestID, cId, mFrameDataResponse);
    }

    @Override
    public void fetchBrightnessSensorSetting(String requestID, FrameSettingResponse mFrameSettingResponse) {
        showProgressDiaglog();
        DMRProvider.getInstance().fetchBrightnessSensorSetting(requestID, mFrameSettingResponse);
    }

    @Override
    public void setBrightnessSensorSetting(String requestID, String value, FrameSettingResponse mFrameSettingResponse) {
        DMRProvider.getInstance().setBrightnessSensorSetting(requestID, value, mFrameSettingResponse);
    }

    /**
     * Maps a Frame TV error to an alert on the UI thread. The error text is checked first; if it
     * matches none of its cases, the event name is checked. The method returns ERROR_NONE at once,
     * before the alert is built.
     */
    public FrameTVResult displayTVError(Activity activity, String requestID, String eventName, String error) {

        FrameTVResult mTVResult = FrameTVResult.ERROR_NONE;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                int messageId = -1;
                long duration = 0;
                int titleId = -1;
                boolean showDialog = false;

                // For example, "DB error" and "Insufficient Space" both give the storage-full
                // title and message with duration 0. "Preview Not Started" shows a dialog with
                // title and message both -1.
                switch (error) {
                    case "DB error":
                    case "Insufficient Space":
                        titleId = R.string.MAPP_SID_FRAMETV_INSUFFICIENT_STORAGE;
                        messageId = R.string.MAPP_SID_FRAMETV_NOT_ENOUGH_STORAGE_SPACE_ON_THE_FRAME_DELETE_SOME_IMAGES_AND_TRY_AGAIN;
                        duration = 0;
                        showDialog = true;
                        break;
                    case "Preview Not Started":
                        showDialog = true;

                        break;

                    case "Temporarily Unavailable":
                        titleId = -1;
                        messageId = R.string.MAPP_SID_FRAMETV_TEMPORARILY_UNAVAILABLE;
                        duration = 0;
                        showDialog = true;
                        break;
                }
                if (!showDialog) {
                    // check for the events
                    switch (eventName) {

                        case "framewrapper_request_failure":
                        case "exception":
                            titleId = R.string.FRAME_SID_ERROR_DIALOG_GENERAL_TITLE;
                            messageId = R.string.MAPP_SID_FRAMETV_THERE_WAS_A_SYSTEM_ERROR_AGAIN_LATER;
                            duration = 8000;
                            showDialog = true;
                            break;

                        case "Request Timeout Error": {
                            if ((requestID != null) && (requestID.equalsIgnoreCase("send_image"))) {
                                titleId = R.string.MAPP_SID_FRAMETV_FAILED_TO_SAVE_THE_PHOTO_TO_THE_FRAME;
                            } else {
                                titleId = R.string.FRAME_SID_ERROR_DIALOG_GENERAL_TITLE;
                            }
                            messageId = R.string.MAPP_SID_FRAMETV_WIFI_CONNECTION_LOST_CONNECT;
                            duration = 8000;
                            showDialog = true;
                            break;
                        }
                    }
                }

                if (showDialog) {
                    showErrorAlertDialog(activity, titleId, messageId, duration);
                } else if ((eventName != null) && (!eventName.isEmpty())) {
                    Log.d(TAG, "displayTVError: Unhandled error - " + error + ", eventName - " + eventName);
                    if (eventName.equalsIgnoreCase("send_image")) {
                        FrameTVAlert errorMessage = new FrameTVAlert(activity, -1, null);
                        String message = getString(R.string.MAPP_SID_FRAMETV_FAILED_TO_SAVE_THE_PHOTO_TO_THE_FRAME) + " " + getString(R.string.COM_TV_SID_LOGIN_PLEASE_TRY_AGAIN_LATER);
                        errorMessage
                                .showPositiveButton(true)
                                .title(R.string.MAPP_SID_FRAMETV_FAILED_TO_SAVE_THE_PHOTO_TO_THE_FRAME)
                                .timeout(8000)
                                .show(message);
                    }
                }
            }
        });
        Log.i(TAG, "mFrameTvResponse : " + "onError - " + error + ", eventName - " + eventName);
        return mTVResult;
    }

    /**
     * Builds a FrameTVAlert with a positive button, the given title and message ids, and the given
     * timeout.
     */
    private void showErrorAlertDialog(Activity activity, int titleId, int messageId, long duration) {
        new FrameTVAlert(activity, messageId, null)
                .showPositiveButton(true)
                .title(titleId)
                .timeout(duration)
                .show();
    }


    /*
     * Requests the subscription user details and the subscription list; the callbacks
     * store the results in FrameTVDataManager and reset the data when an SSO login is required.
     */
    protected void refreshSubscriptionData() {
        fetchSubscriptionUserDetails(Utils.getRandomUUID(), mFrameTVBaseActivityUserSubsCb);
        fetchSubscriptionList(Utils.getRandomUUID(), mFrameTvBaseActivitySubsListCb);
    }

    /**
     * The isSubscribed value is sent as the "status" extra of a local "update_subscription_ui"
     * broadcast. Nothing is sent, and the hook is not called, until FrameTVDataManager has
     * subscription data.
     */
    protected void sendUpdateSubscriptionUIBroadcastIfNeeded(boolean isSubscribed) {
        if (!FrameTVDataManager.getInstance().isSubscriptionDataAvailable()) {
            return;
        }

        Log.d(TAG, "Broadcasting Update Subscription UI Broadcast");
        Intent i = new Intent("update_subscription_ui");
        i.putExtra("event", "update_subscription_ui_event");
        i.putExtra("status", isSubscribed);
        // The application context is used for LocalBroadcastManager so the broadcast does not
        // depend on this activity.
        LocalBroadcastManager.getInstance(SmartViewApplication.getInstance().getApplicationContext()).sendBroadcast(i);

        // The hook runs after the broadcast so that this screen refreshes too.
        updateStoreSubscriptionUI();
    }

    // Update based on subscription status
    protected void updateStoreSubscriptionUI() {

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop ");
        // Stopping while the window has no focus is taken as the app going to the background. A
        // back-press focus loss has already set isWindowFocused back to true.
        if (!isWindowFocused) {
            isAppWentToBg = true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        isWindowFocused = hasFocus;

        // A focus loss right after a back press is treated as still focused, and the flag is
        // cleared, so the next onStop does not count as the app going to the background.
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    protected boolean isActivityDestoryed() {
        // True before onCreate has stored this activity, and while the activity is finishing or
        // destroyed.
        return mFrameTVBaseActivity == null || mFrameTVBaseActivity.isFinishing() || mFrameTVBaseActivity.isDestroyed();
    }

    /**
     * Static, so it holds no reference to the activity. Every callback is empty; showRemote
     * attaches it to the slide-up animation.
     */
    private static class RemoteSlideupAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
