/*
 * Base activity that ties each screen to the shared device, connection and discovery managers and
 * keeps the TV link consistent as the app moves between foreground and background. onPause starts
 * a 2-second timer. If no activity has resumed by then, the timer records the Wi-Fi name,
 * disconnects and starts a foreground service; onResume stops that timer and, when that disconnect
 * happened, reconnects on a single-thread executor if the Wi-Fi name is unchanged. A static list
 * of live activities lets callbacks reach the most recently created one, and a per-activity local
 * broadcast receiver applies Frame TV events such as image selection, art mode and standby. The
 * class also turns hardware volume keys into TV commands, opens a text input screen when the TV
 * asks for a keyboard, and manages the progress, power-off, device-select and image-set dialogs.
 */
package com.samsung.multiscreen.msf20.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.fragments.DeviceSelectFragment;
import com.samsung.multiscreen.msf20.fragments.RemoteFragment;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResult;
import com.samsung.multiscreen.msf20.frameTv.FrameTVResultHandler;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.db.FrameToPhoneMapHelper;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVDialogFragment;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.kpi.SmartViewConstants;
import com.samsung.multiscreen.msf20.multimedia.EdenForegroundService;
import com.samsung.multiscreen.msf20.multimedia.queue.DirectCallMessage;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.connection.BaseConnectionManager;
import com.samsung.multiscreen.msf20.multiscreen.connection.ConnectionListener;
import com.samsung.multiscreen.msf20.multiscreen.connection.IConnectionManager;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.discovery.DiscoveryEventListener;
import com.samsung.multiscreen.msf20.multiscreen.discovery.DiscoveryManager;
import com.samsung.multiscreen.msf20.multiscreen.discovery.IDiscoveryManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameContentItem;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.providers.BTProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.RemoteProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.CommandInfo;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.Event;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.KeyOperation;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RCKey;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RemoteControlEventHelper;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.multiscreen.msf20.views.FabFactory;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView600;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.remotecontrol.RemoteEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseActivity extends AppCompatActivity implements ConnectionListener, DiscoveryEventListener, FrameTVResultHandler.FrameTVResultListener {
    protected final int DELAY_AFTER_START_BLESCAN = 10;
    /**
     * Set by the background timer task once the app has stayed out of the foreground past the
     * transition window, and cleared by stopActivityTransitionTimer. It is static so the activity
     * that resumes next sees it even when a different activity paused.
     */
    public static boolean wasInBackground;
    /**
     * True from the moment this class launches TextInputActivity until a HIDE_KEYBOARD event hides
     * the keypad. While true, keyboard events are forwarded to textInput instead of starting
     * another text input activity.
     */
    protected static AtomicBoolean mTextInputActivity = new AtomicBoolean(false);
    /**
     * Static handle used to push keypad show, hide and text sync calls. Every use checks for null,
     * because it may not be set yet right after the text input activity is launched.
     */
    protected static TextInputActivity.ITextInput textInput;
    /**
     * Content id of the last image this app set on the Frame. The broadcast receiver skips an
     * image_selected event carrying this id, so the phone does not react to its own change. It is
     * static, so every activity shares it.
     */
    protected static String mLastSetContentId = "";
    private static String TAG = "BaseActivity";
    /**
     * Live activities, newest first. addActivity inserts at index 0 and getActivity reads index 0,
     * so callbacks run against the most recently created activity that has not been destroyed.
     */
    private static List<BaseActivity> mActivitiesList = new ArrayList<>();
    static final int REQUEST_CODE_SETTINGS = 100;
    static final int REQUEST_CODE_LOCATION_PERMISSION = 101;
    /**
     * Milliseconds between detecting a long volume-key press and sending its PRESS command.
     */
    private static final int SEND_EVENT_DELAY = 250;
    /**
     * Number of empty Wi-Fi name results tolerated before reconnection is abandoned; mHandler
     * shows the trace.
     */
    private static final int WIFI_CONNECTION_CHECK_MAX_LIMIT = 5;
    private static final int SSID_CHECK_DELAY = 1 * 1000;
    /**
     * In seconds; multiplied by 1000 when posting the standby fallback in
     * handleDisconnectionFromTV.
     */
    private static final long POWER_DOWN_TIMEOUT = 32;
    private static final int MESSAGE_SSID_CHECK = 110;
    private static final int DELAY_IN_SYNC_IME = 200;
    /**
     * Intent extra flag put on the MainActivity launch from onCreate when MainActivity has not
     * been created yet.
     */
    public static String LAUNCH_MAIN_ACTIVITY_CONNECT_TV = "LAUNCH_MAIN_ACTIVITY_CONNECT_TV";

    /**
     * When true, hideSetImageDialog leaves the window's fullscreen flag in place.
     */
    public boolean showingRemoteFragment = false;
    protected boolean isSavedInstance;
    protected AlertDialog alertDialog;
    protected boolean isDisconnected;
    protected DeviceSelectFragment deviceSelectFragment;
    protected BroadcastReceiver mFrameTVBroadcastReceiver;
    protected FrameTVDialogFragment mFrameTVBroadcastDialogFragment;
    protected boolean mIsFrameUIShown;
    protected DeviceManager deviceManager = SmartViewApplication.getInstance().getDeviceManager();
    protected BaseConnectionManager connectionManager = SmartViewApplication.getInstance().getConnectionManager();
    protected DiscoveryManager discoveryManager = SmartViewApplication.getInstance().getDiscoveryManager();
    protected AnalyticsManager analyticsManager = SmartViewApplication.getInstance().getAnalyticsManager();
    protected EdenDataManager edenDataManager = SmartViewApplication.getInstance().getEdenDataManager();
    protected final String DIALOG_BROAD_CAST_TAG = "broadcast_dialog";
    protected boolean mIsForeground = false;
    /**
     * Text shown in the progress dialog. setProgressDialogContent reads it and hideProgressDiaglog
     * resets it to empty.
     */
    protected String mProgressDialogContent = "";
    protected boolean deviceSelectScreenShown = true;
    public ProgressDialog mProgressDialog;
    /**
     * Pending result of the last ConnectionTask submitted. cancelConnectionTask cancels it before
     * each new submit and again on destroy.
     */
    public Future<?> mConnectionRunnable;
    /**
     * Single-thread executor, so reconnection tasks submitted by this activity run one after
     * another rather than in parallel.
     */
    private ExecutorService mConnectionService = Executors.newSingleThreadExecutor();
    /**
     * Non-null only while an image-set dialog is waiting for the user or for its 8-second timeout.
     * handleImageSetDialogDismissAction treats null as "already handled".
     */
    private ImageSetDialogDismissHandler mImageSetDialogDismissHandler;
    /**
     * Counts Wi-Fi name checks after resuming. onResume sets it to 1 and mHandler increments it on
     * each empty result.
     */
    private int wifiConnectionCheckCount = 0;
    private Handler mTextInputActivityHandler;
    /**
     * Window in milliseconds during which another activity may resume before the app is treated as
     * backgrounded. A switch between two of the app's own screens fits inside it.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;
    private TimerTask mActivityTransitionTimerTask;
    /**
     * Lock taken by onResume while it sets the foreground flag and by the transition timer task
     * while it reads the flag and disconnects. The task's check and its disconnect therefore run
     * as one step relative to that write.
     */
    private Object mSyncConnectionAndDisconnection = new Object();
    private String lastConnectedSSID;
    private Timer mActivityTransitionTimer;

    /**
     * Enabled by SHOW_KEYBOARD for default input and disabled for password input. SYNC_KEYBOARD
     * events are dropped while it is false, so password text is never synced.
     */
    private boolean syncTextEnabled = false;
    /**
     * Delayed PRESS for a long volume-key press, removed from mHandler on key up. Both volume keys
     * share this one field.
     */
    private Runnable mRunnable;
    /**
     * True until a long press is detected. While false, non-long-press volume events send nothing,
     * so key repeats after the delayed PRESS add no extra commands; key up sets it back to true.
     */
    private boolean singleEventSend = true;
    private boolean remoteAnimationOn = false;

    /**
     * Extra key on the TextInputActivity intent, with value "password" or "default".
     */
    public final String INPUT_TYPE = "InputType";

    /**
     * Safety timer for the progress dialog. It is started each time the dialog is shown and
     * cancelled when the dialog is hidden; after 30 seconds onFinish hides the dialog. onTick is
     * empty, so only the final callback matters.
     */
    public CountDownTimer mProgressTimer = new CountDownTimer(30000, 910) {
        @Override
        public void onTick(final long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Any exception from dismissing is printed and swallowed, so the timer callback cannot
            // crash the app.
            try {
                hideProgressDiaglog();
                Log.d(TAG, "preview over on TV");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Listener handed to DMRProvider by setIRemoteToGetTVEvents. It turns TV keyboard requests
     * into either a TextInputActivity launch or calls on the shared textInput.
     */
    private IRemoteTVEvents mRemoteTVEvents = new IRemoteTVEvents() {
        @Override
        public void onEventOccurred(final RemoteEvents remoteEvents, final Object data, final RemoteControl.InputType inputType) {
            Log.v(TAG, "onEventOccurred ENTRY " + remoteEvents);
            switch (remoteEvents) {
                case SHOW_KEYBOARD: {
                    // A new input screen is launched only when an app activity is visible and no
                    // input screen is already open. Otherwise the existing screen, if any, is told
                    // to show the keypad and sync empty text.
                    if (SmartViewApplication.isActivityVisible() && !mTextInputActivity.get()) {
                        Log.d(TAG, "SHOW_KEYBOARD");
                        Intent intent = new Intent(getApplicationContext(), TextInputActivity.class);
                        if (inputType == RemoteControl.InputType.Password) {
                            intent.putExtra(INPUT_TYPE, "password");
                        } else {
                            intent.putExtra(INPUT_TYPE, "default");
                        }
                        startActivity(intent);
                        Log.d(TAG, "SHOW_KEYBOARD start activity");
                        mTextInputActivity.set(true);
                    } else {
                        Log.d(TAG, "SHOW_KEYBOARD Show keyboard already done or " + "Application is in background");
                        if (textInput != null) {
                            textInput.showInputKeyPad(inputType);
                            textInput.textInputSync(null, inputType);
                        }
                    }

                    // This runs after both branches above, so the input type of the latest
                    // SHOW_KEYBOARD decides whether later SYNC_KEYBOARD text is forwarded.
                    if (inputType == RemoteControl.InputType.Password) {
                        Log.d(TAG, " SHOW_KEYBOARD " + RemoteControl.InputType.Password);
                        syncTextEnabled = false;
                    } else {
                        Log.d(TAG, "  SHOW_KEYBOARD " + RemoteControl.InputType.Default);
                        syncTextEnabled = true;
                    }
                    break;
                }

                case SYNC_KEYBOARD:
                    if (syncTextEnabled) {
                        // The work is moved to the UI thread of the newest live activity, because
                        // it starts an activity and touches input views.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (SmartViewApplication.isActivityVisible() && !mTextInputActivity.get()) {
                                    Log.d(TAG, "SYNC_KEYBOARD");
                                    Intent intent = new Intent(getApplicationContext(), TextInputActivity.class);
                                    startActivity(intent);
                                    Log.d(TAG, "SYNC_KEYBOARD start activity ");
                                    mTextInputActivity.set(true);
                                    // The new activity needs time to set textInput, so the keypad
                                    // and text sync are applied 200 ms later. If textInput is
                                    // still null then, this sync is dropped.
                                    mTextInputActivityHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (textInput != null) {
                                                Log.d(TAG, "SYNC_KEYBOARD ");
                                                textInput.showInputKeyPad(inputType);
                                                textInput.textInputSync(data, inputType);
                                            }
                                        }
                                    }, DELAY_IN_SYNC_IME);
                                } else {
                                    Log.d(TAG, "SYNC_KEYBOARD activity started ");
                                    if (textInput != null) {
                                        textInput.showInputKeyPad(inputType);
                                        textInput.textInputSync(data, inputType);
                                    } else {
                                        // The input activity was launched but has not published
                                        // textInput yet, so the sync is retried once after 200 ms.
                                        Log.d(TAG, "SYNC_KEYBOARD activity started but wait for Text view to show ");
                                        mTextInputActivityHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (textInput != null) {
                                                    textInput.showInputKeyPad(inputType);
                                                    textInput.textInputSync(data, inputType);
                                                }
                                            }
                                        }, DELAY_IN_SYNC_IME);
                                    }
                                }
                            }
                        });
                    }
                    break;
                case HIDE_KEYBOARD:
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mTextInputActivity is cleared only when there is an input screen to
                            // hide; if textInput is null the flag stays true.
                            if (textInput != null) {
                                textInput.hideRcKeypad();
                                mTextInputActivity.set(false);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Handles the delayed Wi-Fi name checks started by onResume. Trace: onResume sets the count to
     * 1 and posts. Each empty name increments the count and reposts while the count is at most 5,
     * so checks run at about 1, 2, 3, 4 and 5 seconds. The fifth empty result (count 6) reports
     * the device as disconnected.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_SSID_CHECK:
                    String currentSSID = Util.getWifiName();
                    Log.i(TAG, "prev SSID : "
                            + lastConnectedSSID + " | " + "current SSID : " + currentSSID);
                    if (currentSSID == null || currentSSID.isEmpty()) {
                        wifiConnectionCheckCount++;
                        if (wifiConnectionCheckCount <= WIFI_CONNECTION_CHECK_MAX_LIMIT) {
                            mHandler.sendEmptyMessageDelayed(MESSAGE_SSID_CHECK, SSID_CHECK_DELAY);
                        } else {
                            DMRProvider.getInstance().onDeviceDisconnected();
                        }
                    } else {
                        // lastConnectedSSID was loaded from preferences in onResume before the
                        // first message was posted. A matching name reconnects; a different
                        // network gives up.
                        if (lastConnectedSSID.equals(currentSSID)) {
                            //Same SSID so reconnect
                            cancelConnectionTask();
                            // Any earlier reconnection task is cancelled first, so only one is in
                            // flight from this activity.
                            mConnectionRunnable = mConnectionService.submit(new ConnectionTask());
                        } else {
                            DMRProvider.getInstance().onDeviceDisconnected();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Connect callback. On success it finishes the newest live activity and starts MainActivity
     * fresh; on error it reports the device as disconnected.
     */
    public final Result<Client> frameConnectListener = new Result<Client>() {
        @Override
        public void onSuccess(Client client) {
            Log.i(TAG, "frameConnectListener :reconnectFrameTV : connection success");
            BaseActivity.getActivity().finish();
            Intent mIntent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(mIntent);
        }

        @Override
        public void onError(com.samsung.multiscreen.Error error) {
            Log.i(TAG, "frameConnectListener :reconnectFrameTV : connection error" + error.getMessage());
            DMRProvider.getInstance().onDeviceDisconnected();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screens other than MainActivity cannot start on their own. If MainActivity has not been
        // created, it is launched with the connect flag and this activity finishes. finish() does
        // not return early, so the registrations below still run and onDestroy undoes them.
        if (!SmartViewApplication.getInstance().mIsMainActivityCreated) {
            Log.i(TAG, "mIsMainActivityCreated: " + SmartViewApplication.getInstance().mIsMainActivityCreated);
            Log.i(TAG, "finish current activity");
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(LAUNCH_MAIN_ACTIVITY_CONNECT_TV, true);
            startActivity(intent);
            finish();
        }
        // From here this activity is index 0 of the static list, and getActivity returns it until
        // a newer one is created or this one is destroyed.
        addActivity(this);
        SmartViewApplication.getInstance().getWifiReceiver().addActivity(this);
        mFrameTVBroadcastReceiver = new FrameTVBroadcastReceiver(this);
        Log.i(TAG, "OnCreate: Registering BCRs this - " + this + ", mFrameTVBroadcastReceiver - " + mFrameTVBroadcastReceiver);
        // Each activity registers its own receiver, so a single frame_tv_broadcast_event is
        // processed once per live activity. The receiver is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mFrameTVBroadcastReceiver, new IntentFilter("frame_tv_broadcast_event"));

        if (this instanceof FrameTVResultHandler.FrameTVResultListener) {
            Log.i(TAG, "This activity is a FrameTVResultListener. Make sure BroadcastReceiver is setup.");
            FrameTVResultHandler.registerReceiver(getApplicationContext());
        }

        // Created here, on the main thread, so it binds to the main looper; SYNC_KEYBOARD posts
        // its delayed retries on it.
        mTextInputActivityHandler = new Handler();

    }

    /**
     * Hook called after the receiver's switch for every named event. The base version reacts only
     * to image_deleted, dropping the stored mapping for the deleted content id when that extra is
     * present.
     */
    protected void getFrameTVBroadcastMessage(String eventName, String status, String contentId, Intent intent) {

        if (eventName.equalsIgnoreCase("image_deleted")) {

            String cId = intent.getStringExtra("content_id");
            if (cId != null) {
                FrameToPhoneMapHelper.getInstance().removeDeletedImageMap(cId);
            }
        }
    }

    /**
     * Restores the non-fullscreen window unless the remote fragment is showing, then dismisses the
     * dialog. Does nothing when no dialog was ever created.
     */
    protected void hideSetImageDialog() {
        if (mFrameTVBroadcastDialogFragment != null) {
            Log.d(TAG, "hideSetImageDialog");
            if (!showingRemoteFragment) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            mFrameTVBroadcastDialogFragment.dismiss();
        }
    }

    protected void showSetImageDialog(FrameContentItem frameContentItem) {
        try {
            Log.d(TAG, "showSetImageDialog - " + this.getClass().getSimpleName() + " , contentId : " + frameContentItem.getContentId());

            // While a dialog is visible nothing happens, so repeated events do not stack dialogs.
            if (mFrameTVBroadcastDialogFragment == null || !mFrameTVBroadcastDialogFragment.isVisible()) {
                // A previous dialog still waiting on its timer is resolved first; that sends its
                // pending selection to the TV before the new dialog takes over.
                if (mImageSetDialogDismissHandler != null) {
                    handleImageSetDialogDismissAction(false, false);
                }
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // The old fragment is dismissed and removed in the same transaction that adds the
                // new one.
                if (mFrameTVBroadcastDialogFragment != null) {
                    mFrameTVBroadcastDialogFragment.dismiss();
                    fragmentTransaction.remove(mFrameTVBroadcastDialogFragment);
                }

                mFrameTVBroadcastDialogFragment = FrameTVDialogFragment.getInstance(getString(R.string.MAPP_SID_FRAMETV_FRAME), getString(R.string.MAPP_SID_FRAMETV_IMAGE_IS_SET_ON_THE_FRAME));
                mFrameTVBroadcastDialogFragment.setFrameContentItem(frameContentItem);
                mFrameTVBroadcastDialogFragment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean showImage = false;
                        if (view.getId() == R.id.frametv_dialog_view_on_tv) {
                            showImage = true;
                        }
                        handleImageSetDialogDismissAction(true, showImage);
                    }
                });
                // commitAllowingStateLoss lets the dialog be added even after the activity's state
                // has been saved, where a plain commit would throw.
                fragmentTransaction.add(mFrameTVBroadcastDialogFragment, DIALOG_BROAD_CAST_TAG).commitAllowingStateLoss();
                // 8000 ms. If the user presses no button in time, onTimeout confirms the selection
                // with showImage false.
                mImageSetDialogDismissHandler = new ImageSetDialogDismissHandler(8000);
                mImageSetDialogDismissHandler.start();
            }
        } catch (Exception e) {
            Log.i(TAG, "Don't need to show this dialog");
        }
    }

    /**
     * Resolves the image-set dialog once. Whichever comes first of a button click, the timeout,
     * onPause or a newer dialog sends the selection and clears the handler; later calls find it
     * null and only log. stopDismiss is only logged.
     */
    protected synchronized void handleImageSetDialogDismissAction(boolean stopDismiss, boolean showImage) {
        Log.i(TAG, "handleImageSetDialogDismissAction: userAction - " + stopDismiss + ", showImage - " + showImage);
        if (mImageSetDialogDismissHandler != null) {

            // The pending timeout is removed on every path. On the timeout path the runnable has
            // already run, so removing it has no effect.
            mImageSetDialogDismissHandler.cancel();
            // Sends the dialog's content id to the TV. showImage is true only when the view-on-TV
            // button was pressed.
            mImageSetDialogDismissHandler.sendSelectImageToTV(Utils.getRandomUUID(), mFrameTVBroadcastDialogFragment.getFrameContentItem().getContentId(), showImage, null);

            // Dismisses the dialog and the progress spinner; hideSetImageDialog then also restores
            // the window flags.
            mFrameTVBroadcastDialogFragment.dismiss();
            this.hideProgressDiaglog();
            hideSetImageDialog();
            // Cleared last; a null handler marks the dialog as handled.
            mImageSetDialogDismissHandler = null;
        } else {
            Log.i(TAG, "Popup removed");
        }
    }

    /**
     * Looks up the item in the loaded content list first, then in the gallery (0) and store (2) categories.
     */
    protected FrameContentItem getFrameContentItem(String contenId) {
        // First pass searches the currently loaded content list.
        List<FrameContentItem> list = FrameTVDataManager.getInstance().getContentItemList();
        if (list != null && !list.isEmpty()) {
            for (FrameContentItem item : list) {
                if (item.getContentId().equals(contenId)) {
                    return item;
                }
            }
        }

        // If the gallery category list is null, the method returns null right away, before the
        // store is searched.
        String[] categories = FrameTVContentsDataManager.getCategories(0);
        if (categories == null) {
            Log.i(TAG, "Samsung Gallery Category List is null");
            return null;
        }
        for (String category : categories) {
            list = FrameTVContentsDataManager.getContentItemList(0, category);
            if (list == null) {
                continue;
            }
            for (FrameContentItem item : list) {
                if (item.getContentId().equals(contenId)) {
                    return item;
                }
            }
        }

        // Same search over the store categories. A null item list for one category is skipped, but
        // a null category array ends the search.
        categories = FrameTVContentsDataManager.getCategories(2);
        if (categories == null) {
            Log.i(TAG, "Store categori list is null");
            return null;
        }
        for (String category : categories) {
            list = FrameTVContentsDataManager.getContentItemList(2, category);
            if (list == null) {
                continue;
            }
            for (FrameContentItem item : list) {
                if (item.getContentId().equals(contenId)) {
                    return item;
                }
            }
        }

        // Null when the id is found nowhere; callers must check for it.
        return null;
    }

    /**
     * Shows the spinner dialog, creating it on first use. The content view is set only after
     * show(), so the first-time path shows the dialog, then sets the layout, then fills the text.
     * A reused dialog is filled first and shown after. Both paths restart the 30-second timer.
     */
    public void showProgressDiaglog() {
        try {
            if (mProgressDialog == null || !mProgressDialog.isShowing()) {
                if (mProgressDialog == null) {
                    // Back press closes the dialog even though it is not cancelable, and first
                    // unblocks the reloading of TV contents.
                    mProgressDialog = new ProgressDialog(this) {
                        @Override
                        public void onBackPressed() {
                            FrameTVContentsDataManager.setReloadTVContentsBlocked(false);
                            mProgressDialog.dismiss();
                        }
                    };

                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    mProgressTimer.start();
                    mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    mProgressDialog.setContentView(R.layout.frametv_progress_dialog_spinner);
                    setProgressDialogContent();
                } else {
                    setProgressDialogContent();
                    mProgressDialog.show();
                    mProgressTimer.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires mProgressDialog to already hold the frametv spinner layout, since its views are
     * looked up by id. Empty text gives a transparent panel; any text gives an opaque white one,
     * because color int -1 is 0xFFFFFFFF.
     */
    private void setProgressDialogContent() {
        Log.e(TAG, "setProgressDialogContent : " + mProgressDialogContent);
        TextView600 content_text = (TextView600) mProgressDialog.findViewById(R.id.frametv_loading_text);
        content_text.setText(mProgressDialogContent);
        LinearLayout ll = (LinearLayout) mProgressDialog.findViewById(R.id.frametv_loading_layout);
        ll.setBackgroundColor(Color.TRANSPARENT);
        if (!mProgressDialogContent.equals("")) {
            ll.setBackgroundColor(-1);
        }
        if (mProgressDialogContent.equals(getString(R.string.MAPP_SID_FRAMETV_DELETING_FROM_THE_FRAME))
                || mProgressDialogContent.equals(getString(R.string.MAPP_SID_FRAMETV_SAVING_TO_THE_FRAME_DOT))) {
            ll.setBackgroundColor(-1);
            content_text.setPadding(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
        } else {
            content_text.setPadding(FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO, FrameTVConstants.INT_ZERO);
        }
    }

    /**
     * Acts only while the dialog is showing. Dismissing also nulls the dialog, so the next show
     * builds a fresh one, and clears the text so it does not carry into the next use.
     */
    public synchronized void hideProgressDiaglog() {
        Log.d(TAG, "hideProgressDiaglog");
        if (this != null && mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressTimer.cancel();
            mProgressDialog.dismiss();
            mProgressDialog = null;
            mProgressDialogContent = "";
        }
    }

    public boolean isProgressDiaglogShown() {
        if (mProgressDialog == null) {
            return false;
        } else {
            return mProgressDialog.isShowing();
        }
    }

    /**
     * Clears the last-set id, shows the setting-image spinner, then asks the TV to select the
     * image. ImageSetDialogDismissHandler.sendSelectImageToTV sets the id again right after this
     * returns.
     */
    protected void selectImageToTVWrapper(String sessionId, String contentId, boolean showImage, FrameDataResponse frameResponse) {
        mLastSetContentId = "";
        mProgressDialogContent = getString(R.string.MAPP_SID_FRAMETV_SETTING_IMAGE_ON_THE_FRAME_KR_ART);
        showProgressDiaglog();
        DMRProvider.getInstance().selectImageToTV(sessionId, contentId, showImage, frameResponse);
    }

    /**
     * Finishes this activity only while the app is in the foreground. In the background the call
     * is ignored and the activity stays.
     */
    public void handleWifiConnectionLost() {
        Log.d(TAG, "Fground2Bground handleWifiConnectionLost");
        if (((SmartViewApplication) getApplication()).mIsAppForeGround) {
            finish();
        } else {
            Log.d(TAG, "Fground2Bground Don't process handleWifiConnectionLost becoz mIsAppForeGround false");
        }
    }

    /**
     * Finishes when the application requests the disconnection popup or when the app is in the
     * foreground.
     */
    public void onDeviceDisconnect() {

        if (SmartViewApplication.getInstance().showDisconnectionPopUp || ((SmartViewApplication) getApplication()).mIsAppForeGround) {
            finish();
        } else {
            Log.d(TAG, "Fground2Bground mIsAppForeGround is Off onDeviceDisconnect return ");
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy: this - " + this);
        // Undoes onCreate's registrations and cancels pending SSID checks and reconnection, so
        // none of them runs against a destroyed activity.
        removeActivity(this);
        hideProgressDiaglog();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mFrameTVBroadcastReceiver);
        mHandler.removeMessages(MESSAGE_SSID_CHECK);
        cancelConnectionTask();
        super.onDestroy();
        SmartViewApplication.getInstance().getWifiReceiver().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "BaseActivity OnResume()");
        // Set under the same lock the transition timer task takes, so a task already checking the
        // flag finishes before this write lands.
        synchronized (mSyncConnectionAndDisconnection) {
            SmartViewApplication.getInstance().mIsAppForeGround = true;
        }
        // wasInBackground means the 2-second timer fired while no activity was in the foreground,
        // so the TV was disconnected and the foreground service was started.
        if (wasInBackground) {
            Log.i(TAG, "BaseActivity OnResume() came from background and so connect again");
            KpiService.getInstance().startLogSendTimer();
            stopForegroundService();

            // A reconnect already running in the background is left to finish.
            if (DMRProvider.getInstance().mIsBackgroundConnectionInProgress) {
                // Do nothing as connection is in progress in Background.

            } else if (((SmartViewApplication) getApplication()).mDisconnected_AppBackGround) {
                // The TV was disconnected by disconnectTaskInBG, so the Wi-Fi name stored then is
                // compared with the current one.
                Log.i(TAG, "foreground onResume disconnected in ap backgrnd , try reconnection");
                CompanionSharedPreferences preferences = SmartViewApplication.getInstance()
                        .getSharedPreferences();
                lastConnectedSSID = preferences.getLastConnectedSSID();
                String currentSSID = Util.getWifiName();
                Log.i(TAG, "Fground2Bground prev SSID : " + lastConnectedSSID + " | " + "current SSID : " + currentSSID);
                // No Wi-Fi name yet, so the retry loop in mHandler starts with the count at 1.
                if (currentSSID == null || currentSSID.isEmpty()) {
                    Log.i(TAG, "Fground2Bground currentSSID == null || currentSSID.isEmpty()");
                    wifiConnectionCheckCount = 1;
                    mHandler.sendEmptyMessageDelayed(MESSAGE_SSID_CHECK, SSID_CHECK_DELAY);
                } else {
                    if (lastConnectedSSID.equals(currentSSID)) {
                        //Same SSID so reconnect
                        cancelConnectionTask();
                        // Reconnection runs on the executor, off the main thread.
                        mConnectionRunnable = mConnectionService.submit(new ConnectionTask());
                    } else {
                        // On a different network no reconnect is tried, and the device is reported
                        // as disconnected.
                        DMRProvider.getInstance().onDeviceDisconnected();
                    }
                }
            }

        } else {
            Log.i(TAG, "onResume Fground2Bground wasInBackground " + wasInBackground);
        }

        // Cancels the background timer started by the last onPause and clears wasInBackground,
        // whether or not the timer fired.
        stopActivityTransitionTimer();
        SmartViewApplication.activityResumed();

        mIsForeground = true;
        // Only the foreground activity subscribes for Frame TV results.
        setFrameTVResultListeners(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "BaseActivity OnPause()");
        // A pending image-set dialog is resolved now, sending its selection, rather than left to
        // time out while paused.
        handleImageSetDialogDismissAction(false, false);
        SmartViewApplication.activityPaused();
        // Releases any remote keys still held, so the TV does not keep them pressed.
        clearHeldPresses();
        mIsForeground = false;
        setFrameTVResultListeners(false);

        // Cleared here. If another activity of the app resumes within 2 seconds, its onResume sets
        // the flag back and the timer task does nothing. Example: pausing A and resuming B 300 ms
        // later keeps the connection.
        SmartViewApplication.getInstance().mIsAppForeGround = false;
        Device connectedDevice = deviceManager.getConnectedDevice();
        if (null != connectedDevice) {
            // The timer starts only when a TV is connected; with nothing connected there is
            // nothing to disconnect.
            startActivityTransitionTimer();
        } else {
            Log.i(TAG, "onPause connectedDevice is null, do not startActivityTransitionTimer");
        }

    }

    /**
     * Runs on the Timer's thread. It stores the current Wi-Fi name for the check in onResume,
     * stops the share service and disconnects. mDisconnected_AppBackGround makes this happen once
     * per background stay; showDeviceSelectScreen resets it.
     */
    void disconnectTaskInBG() {
        // The KPI log timer is stopped even when no device is connected; onResume restarts it
        // after a background stay.
        KpiService.getInstance().stopLogSendTimer();
        Device connectedDevice = deviceManager.getConnectedDevice();
        if (connectedDevice != null) {
            Log.i(TAG, "BaseActivity OnPause() connecteddevice is not null");
            if (!SmartViewApplication.getInstance().mDisconnected_AppBackGround) {

                Log.i(TAG, "BaseActivity OnPause() disconnecting devcie");
                String ssid = Util.getWifiName();
                CompanionSharedPreferences preferences = SmartViewApplication.getInstance().getSharedPreferences();
                preferences.setLastConnectedSSID(ssid);
                Log.i(TAG, "storing in preferences SSID : " + ssid);

                SmartViewShare.getInstance().stopSmartViewService();
                DMRProvider.getInstance().disconnect();
                SmartViewApplication.getInstance().mDisconnected_AppBackGround = true;
            }
            Log.i(TAG, "disconnectTaskInBG mDisconnected_AppBackGround : " + SmartViewApplication.getInstance().mDisconnected_AppBackGround);
        } else {
            Log.i(TAG, "BaseActivity OnPause() connecteddevice is  null");
            // Do nothing as there is no device connected. App is just minimized.
        }
        Log.i(TAG, "disconnectTaskInBG mDisconnected_AppBackGround : " + SmartViewApplication.getInstance().mDisconnected_AppBackGround);
    }

    /**
     * Starts the tracking of App transition to background of this Activity
     */
    public void startActivityTransitionTimer() {
        Log.i(TAG, "startActivityTransitionTimer ENTRY");
        // A new Timer is made on each pause; onResume cancels it through
        // stopActivityTransitionTimer.
        mActivityTransitionTimer = new Timer();
        mActivityTransitionTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The flag is checked under the lock, so onResume cannot flip it between this
                // check and the disconnect.
                synchronized (mSyncConnectionAndDisconnection) {
                    if (!SmartViewApplication.getInstance().mIsAppForeGround) {
                        wasInBackground = true;

                        Log.i(TAG, "App set to BG and so disconnect");
                        disconnectTaskInBG();
                        // The notification keeps the app running for the reconnect and brings it back.
                        startForegroundService();
                    }
                }
            }
        };
        mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
        Log.i(TAG, "startActivityTransitionTimer EXIT");
    }

    /**
     * Stops the tracking of App transition to come to foreground of this Activity
     */
    public void stopActivityTransitionTimer() {
        // Both the task and the Timer are cancelled; cancelling the Timer also ends its thread.
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }
        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }
        // Cleared even if the timer fired. onResume reads it before calling this, so its reconnect
        // branch runs once per background stay.
        wasInBackground = false;
    }

    /**
     * Activities that have expressed their intention to be registered by implementing FrameTVResultListener will be
     * registered when they are in the foreground. And when they are in the background, they will be unregistered from
     * receiving results.
     */
    private void setFrameTVResultListeners(boolean activate) {
        if (this instanceof FrameTVResultHandler.FrameTVResultListener) {
            Log.i(TAG, "setFrameTVResultListeners " + activate + " for " + this);
            if (activate) {
                FrameTVResultHandler.subscribeForResults(this, this);
            } else {
                FrameTVResultHandler.subscribeForResults(null, null);
            }
        }
    }

    /**
     * Sends a RELEASE for each key code RemoteFragment reports as held, re-checking the connected
     * device and its remote provider for every key.
     */
    private void clearHeldPresses() {
        KeyOperation op = KeyOperation.RELEASE;
        for (Integer keyCode : RemoteFragment.getHeldPresses()) {
            if (deviceManager.getConnectedDevice() != null && deviceManager.getConnectedDevice().getProvider(RemoteProvider.class) != null) {
                deviceManager.getConnectedDevice().getProvider(RemoteProvider.class).sendRemoteCommand(RemoteControlEventHelper.createSendRemoteKeyEvent(keyCode.intValue(), op, false));
            }
        }
    }

    /**
     * Empty here; subclasses can override it to react to Wi-Fi state changes.
     */
    public void wifiStateChanged(String state, String name) {
    }

    /**
     * Precondition: a device must be connected, because getConnectedDevice() is dereferenced
     * without a check. Only devices with a DMR provider get the keyboard listener.
     */
    protected void setIRemoteToGetTVEvents() {
        if (deviceManager.getConnectedDevice().hasProvider(DMRProvider.class)) {
            deviceManager.getConnectedDevice().getProvider(DMRProvider.class).setRemoteTVListener(mRemoteTVEvents);
        }
    }

    /**
     * Volume keys are always consumed (flag stays true) and turned into TV volume commands, so the
     * phone's own volume does not change. All other keys go to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        boolean flag = true;
        final int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Trace for a short press: DOWN is not a long press and singleEventSend is true, so PRESS
        // is sent; UP sends RELEASE. For a long press, the event flagged as long press schedules a
        // PRESS 250 ms later and sets singleEventSend false. Later repeats then send nothing until
        // UP, which sends RELEASE.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN && event.isLongPress()) {
                    sendLongPressEventWithDelay(event, RCKey.KEY_VOLUP.toString());
                }
                // Key up cancels a PRESS still waiting out its 250 ms delay and re-enables single
                // sends, which lets the check below send RELEASE.
                if (action == KeyEvent.ACTION_UP) {
                    mHandler.removeCallbacks(mRunnable);
                    singleEventSend = true;
                }
                if (!event.isLongPress() && singleEventSend) {
                    String keyVolUp = RCKey.KEY_VOLUP.toString();
                    sendRemoteKeyEvent(event, keyVolUp);
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN && event.isLongPress()) {
                    sendLongPressEventWithDelay(event, RCKey.KEY_VOLDOWN.toString());
                }
                if (action == KeyEvent.ACTION_UP) {
                    mHandler.removeCallbacks(mRunnable);
                    singleEventSend = true;
                }
                if (!event.isLongPress() && singleEventSend) {
                    String keyVolDown = RCKey.KEY_VOLDOWN.toString();
                    sendRemoteKeyEvent(event, keyVolDown);
                }
                break;
            default:
                flag = super.dispatchKeyEvent(event);
                break;
        }
        return flag;
    }

    /**
     * Asks the user before powering off. The Frame text is used when connected to a Frame whose
     * model year, parsed from a string, is 2017 or later. On OK the key for id is sent with the
     * given operation, and the phone then treats the TV as disconnected whether or not the send
     * happened.
     */
    public void showPowerOffPopup(final Device device, final KeyOperation keyOperation, final int id) {
        String msg;
        boolean isConnectedToFrameTv = DMRProvider.getInstance().isConnectedToFrameTv();
        if (isConnectedToFrameTv && Integer.parseInt(device.getModelYear()) >= 2017) {
            msg = ResourceUtils.getString(R.string.MAPP_SID_FRAMETV_TURN_OFF_THE_FRAME);
        } else {
            msg = ResourceUtils.getString(R.string.MAPP_SID_TURN_OFF_TV_DEVICE_DISCONNECTED);
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                RCKey key = CommandInfo.getKeyById(id);
                if (deviceManager.isConnected() && deviceManager.getConnectedDevice().hasProvider(RemoteProvider.class)) {
                    Event event = RemoteControlEventHelper.createSendRemoteKeyEvent(key.toString(), keyOperation, false);
                    deviceManager.getConnectedDevice().getProvider(RemoteProvider.class).sendRemoteCommand(event);
                    Log.d(TAG, "Attempting to send " + event.toString());

                    // Usage is logged only on PRESS, so a press and release pair counts once. The
                    // KPI log has the form btn=<key>;t=<time>.
                    if (keyOperation == KeyOperation.PRESS) {
                        analyticsManager.sendRemoteUsageEvent(key.toString());
                        KpiService kpiService = KpiService.getInstance();
                        StringBuffer log = new StringBuffer();
                        log.append("btn=" + key.toString() + ";");
                        log.append("t=" + kpiService.getCurrentDateTime());
                        kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_REMOTE_USAGE.id, SmartViewConstants.KPI_EVENT.EVENT_REMOTE_USAGE.name, log.toString());
                    }
                }
                dialogInterface.dismiss();
                // Runs after dismiss, even when nothing was sent because the TV was no longer
                // connected.
                handleDisconnectionFromTV(device);
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create();
        if (!isFinishing()) {
            dialog.show();
        }
        // The views are looked up after show(), when the dialog content exists, and each is
        // null-checked before styling.
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setTextSize(16);
            messageView.setAlpha(0.54f);

        }
        // The title view has no public id, so it is found by the platform's internal name
        // alertTitle.
        int textViewId = getResources().getIdentifier("alertTitle", "id", "android");
        TextView textView = (TextView) dialog.findViewById(textViewId);
        if (textView != null) {
            textView.setTextSize(20);
            textView.setAlpha(0.87f);
        }
        // The cancel flags are set last, so the user must press OK or Cancel.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Marks the TV as powering down. After 32 seconds it moves the TV to standby if nothing else
     * changed its state, then passes it to onDiscoveryUpdate as found. Meanwhile the phone drops
     * the connection, closes its other screens and returns to device selection.
     */
    private void handleDisconnectionFromTV(final Device device) {
        device.setState(Device.DeviceState.POWERING_DOWN);
        // Posted on a Handler for the calling thread's looper; POWER_DOWN_TIMEOUT is in seconds,
        // so the delay is 32000 ms.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (device.getState() == Device.DeviceState.POWERING_DOWN) {
                    Log.i(TAG, "poweroff handler WoWConnect setState to STANDBY name " + device.getName());
                    device.setState(Device.DeviceState.STANDBY);
                }
                onDiscoveryUpdate(IDiscoveryManager.DiscoveryEvent.ON_DEVICE_FOUND, device);
            }
        }, POWER_DOWN_TIMEOUT * 1000);

        List<BaseActivity> list = SmartViewApplication.getInstance().getWifiReceiver().getList();
        // Cleared before the loop below, so screens finishing through handleWifiConnectionLost
        // already see no connected device.
        deviceManager.setConnectedDevice(null);

        // Records on the application that the power-off came from a screen other than
        // MainActivity.
        if (!(this.getActivity() instanceof MainActivity)) {
            Log.d(TAG, "showPowerOffPopup:onOk:setPowerOffFromDifferentActivity(true)");
            SmartViewApplication.getInstance().setPowerOffFromDifferentActivity(true);
        }

        // Every non-Main screen registered with the Wi-Fi receiver is asked to finish, which
        // happens only while the app is in the foreground (see handleWifiConnectionLost).
        for (BaseActivity activity : list) {
            if (!(activity instanceof MainActivity)) {
                activity.handleWifiConnectionLost();
            }
        }

        this.showDeviceSelectScreen(this.getActivity());
    }


    /**
     * Resets the disconnect flags, clears the device list, restarts discovery on a worker thread
     * and adds the device-select dialog fragment.
     */
    public void showDeviceSelectScreen(Activity activity) {
        Log.d(TAG, "showDeviceSelectScreen");
        isDisconnected = false;
        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
        deviceManager.clearDeviceList();
        // BLE scanning, discovery refresh and device validation run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BTProvider.getInstance().startBLEScanning();
                SmartViewShare.getInstance().refreshDiscovery();
                discoveryManager.validateFoundDevices();
            }
        }).start();

        final android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        // An existing fragment found by tag is reused; a newly created one gets this activity as
        // its connection listener.
        deviceSelectFragment = (DeviceSelectFragment) getFragmentManager().findFragmentByTag("deviceSelectFragment");
        if (deviceSelectFragment == null) {
            deviceSelectFragment = DeviceSelectFragment.newInstance();
            deviceSelectFragment.setConnectionListener(this);
        }

        // The fragment is added 10 ms later, after pending transactions are executed, so isAdded
        // sees a fragment added by an earlier call. Two quick calls therefore do not add it twice.
        // The add is skipped if the activity has been destroyed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFragmentManager().executePendingTransactions();
                if (!isDestroyed() && deviceSelectFragment != null && !deviceSelectFragment.isAdded()) {
                    deviceSelectScreenShown = true;
                    ft.add(deviceSelectFragment, "deviceSelectFragment").commitAllowingStateLoss();
                }
            }
        }, 10);
    }

    /**
     * Reverses showDeviceSelectScreen: dismisses the fragment, stops device validation and BLE
     * scanning, and removes devices found over BLE.
     */
    protected void hideDeviceSelectScreen() {
        Log.d(TAG, "hideDeviceSelectScreen");
        deviceSelectFragment = (DeviceSelectFragment) getFragmentManager().findFragmentByTag("deviceSelectFragment");
        if (deviceSelectFragment != null) {
            deviceSelectFragment.dismissAllowingStateLoss();
            deviceSelectFragment = null;
        }

        deviceSelectScreenShown = false;
        discoveryManager.stopValidateDeviceSchedular();
        BTProvider.getInstance().stopBLEScanning();
        BTProvider.getInstance().removeBLEDevices();
    }


    /**
     * Settings is opened for a result with REQUEST_CODE_SETTINGS, so the outcome comes back to
     * this activity's onActivityResult. The dialog cannot be cancelled with back.
     */
    void showWifiBluetoothDisabledPopup() {
        alertDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.MAPP_SID_WIFI_OFF_TURN_ON_WIRELESS_NETWORK)
                .setPositiveButton(R.string.COM_SID_SETTINGS, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        startActivityForResult(new Intent()
                                .setAction(Settings.ACTION_SETTINGS), REQUEST_CODE_SETTINGS);
                    }
                })
                .show();
        alertDialog.setCancelable(false);
    }

    /**
     * Replaces mRunnable with a delayed send. The event passed in is the long-press DOWN, so the
     * delayed call sends PRESS.
     */
    private void sendLongPressEventWithDelay(final KeyEvent event, final String keyVolUp) {
        singleEventSend = false;
        mRunnable = new Runnable() {
            @Override
            public void run() {
                sendRemoteKeyEvent(event, keyVolUp);
            }
        };
        mHandler.postDelayed(mRunnable, SEND_EVENT_DELAY);
    }

    /**
     * Only DOWN and UP map to PRESS and RELEASE. Any other action, or no connected device with a
     * remote provider, sends nothing.
     */
    private void sendRemoteKeyEvent(KeyEvent event, String keyVolUp) {
        String key;
        if (deviceManager.isConnected() && deviceManager.getConnectedDevice().hasProvider(RemoteProvider.class)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                key = keyVolUp;
                Log.d(TAG, "PRESS : " + key);
                deviceManager.getConnectedDevice().getProvider(RemoteProvider.class).sendRemoteCommand(RemoteControlEventHelper.createSendRemoteKeyEvent(key, KeyOperation.PRESS, false));
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                key = keyVolUp;
                Log.d(TAG, "RELEASE : " + key);
                deviceManager.getConnectedDevice().getProvider(RemoteProvider.class).sendRemoteCommand(RemoteControlEventHelper.createSendRemoteKeyEvent(key, KeyOperation.RELEASE, false));
            }
        }
    }

    public boolean isRemoteAnimationOn() {
        return remoteAnimationOn;
    }

    public void setRemoteAnimationOn(final boolean flag) {
        remoteAnimationOn = flag;
    }

    @Override
    public void onConnectionEvent(Device device, IConnectionManager.ConnectionEvent connectionEvent) {
        /* Should be overrided in children classes */
    }

    /**
     * Returns details for creating an fab's.
     * Should be overridden in children classes.
     *
     * @return fabs to create
     */
    protected List<FabFactory.FabInfo> getFabInfo() {
        return null;
    }

    /**
     * Returns onClick listener of fabs
     * Should be overridden in children classes.
     *
     * @return 'onClick' listener of fabs
     */
    protected View.OnClickListener getOnClickListener() {
        return null;
    }

    /**
     * Generate  floating  action buttons
     */
    protected void generateFabs() {
        FabFactory.createFloatingActionButtons(getFabInfo(), getOnClickListener(), this);
    }

    /**
     * Applies the margin as bottom padding of the fab list layout, and only logs when this screen
     * has no such view.
     */
    public void setFabBottomMargin(int margin) {
        Log.d(TAG, "setFabBottomMargin - margin : " + margin);
        View fabView = findViewById(R.id.fab_lists_layout);
        if (fabView == null) {
            Log.d(TAG, "fabView is null");
        } else {
            fabView.setPadding(0, 0, 0, margin + 0);
            fabView.invalidate();
        }
    }

    @Override
    public void handleFrameResult(Context context, FrameTVResult result, Intent intent) {
        Log.i(TAG, "handleFrameResult: result - " + result);
        result.setUIAction(0);
    }

    @Override
    public void onDiscoveryUpdate(IDiscoveryManager.DiscoveryEvent discoveryEvent, Device device) {
        switch (discoveryEvent) {
            default:
                return;
        }
    }

    /**
     * Default for direct call messages only logs.
     */
    public void handleDirectCall(DirectCallMessage event) {
        Log.v(TAG, "handleDirectCall ENTRY");
        Log.d(TAG, "No implementation");
        Log.v(TAG, "handleDirectCall EXIT");
    }

    private static void addActivity(BaseActivity activity) {
        Log.d(TAG, "addActivity: " + activity);
        // Inserted at the front, so the newest activity is index 0.
        mActivitiesList.add(0, activity);
        Log.d(TAG, "addActivity: size(mActivitiesList) - " + mActivitiesList.size());
    }

    private static void removeActivity(BaseActivity activity) {
        Log.d(TAG, "removeActivity: " + activity);
        // Glide's memory cache is cleared each time an activity is removed.
        Glide.get(activity).clearMemory();
        mActivitiesList.remove(activity);
        Log.d(TAG, "removeActivity: size(mActivitiesList) - " + mActivitiesList.size());
    }

    /**
     * Returns the newest live BaseActivity, or null when the list is empty, because get(0) then
     * throws and the exception is caught.
     */
    public static Activity getActivity() {
        Activity activity;
        try {
            Log.d(TAG, "getActivity: size(mActivitiesList) - " + mActivitiesList.size());
            activity = mActivitiesList.get(0);
        } catch (Exception e) {
            Log.e(TAG, "getActivity: Exception - " + e.getMessage());
            activity = null;
        }
        return activity;
    }

    /**
     * cancel(true) interrupts the task if it is running, and the field is nulled so the next
     * submit starts fresh.
     */
    private void cancelConnectionTask() {
        Log.i(TAG, "cancelConnectionTask ENTRY");
        if (mConnectionRunnable != null) {
            Log.i(TAG, "cancelConnectionTask mConnectionRunnable!=null");
            mConnectionRunnable.cancel(true);
            mConnectionRunnable = null;
        }
        Log.i(TAG, "cancelConnectionTask EXIT");

    }

    /**
     * Starts the service only when it is not already running, per isForegroundServiceRunning. The
     * transition timer task calls it once the app is judged to be in the background.
     */
    public void startForegroundService() {
        Log.d(TAG, "startForegroundService ENTRY");
        boolean isRunning = isForegroundServiceRunning(EdenForegroundService.class);
        if (!isRunning) {
            Log.d(TAG, "ForegroundService is not running so start it");
            Intent serviceIntent = new Intent(this, EdenForegroundService.class);
            startService(serviceIntent);
        }
    }

    /**
     * Called from onResume after a background stay; it stops the service only if it is running.
     */
    public void stopForegroundService() {
        Log.d(TAG, "stopForegroundService ENTRY");
        boolean isRunning = isForegroundServiceRunning(EdenForegroundService.class);
        if (isRunning) {
            Log.d(TAG, "ForegroundService is running so stop it");
            Intent serviceIntent = new Intent(this, EdenForegroundService.class);
            stopService(serviceIntent);
        }
    }

    /**
     * Matches the class name against the services reported by ActivityManager.getRunningServices.
     */
    private boolean isForegroundServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean isServiceRunning = false;

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                isServiceRunning = true;
                break;
            }
        }
        return isServiceRunning;
    }

    /**
     * Per-activity receiver for Frame TV events sent on the local broadcast
     * frame_tv_broadcast_event. mParent identifies the owning activity, so some events are handled
     * only by MainActivity.
     */
    class FrameTVBroadcastReceiver extends BroadcastReceiver {

        private final BaseActivity mParent;

        FrameTVBroadcastReceiver(BaseActivity context) {
            mParent = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String eventName = intent.getStringExtra("event");
            String statusName = intent.getStringExtra("status");
            String contentId = intent.getStringExtra("content_id");
            boolean isShown = intent.getBooleanExtra("is_shown", false);
            // getFrameContentItem runs for this log line on every broadcast, searching the content
            // lists.
            Log.d(TAG, "mFrameTVBroadcastReceiver" + " event name : " + eventName + ", contentId : " + contentId + ", mLastSetContentId : " + mLastSetContentId + ", selected Item : " + getFrameContentItem(contentId) + ", isShown : " + isShown);
            Log.d(TAG, "FrameTVBroadcastReceiver.onReceive: mParent - " + mParent);

            // Broadcasts without an event name are ignored entirely, including the hook at the
            // end.
            if (eventName == null) {
                Log.i(TAG, "Wrong Broadcast format");
            } else {
                switch (eventName) {
                    case "matte_changed":
                        Log.v(TAG, "mFrameTVBroadcastReceiver: handling Matte changed");
                        // The matte update is passed on as a single-item list with only the
                        // content id and matte id set.
                        FrameContentItem fc = new FrameContentItem();
                        fc.setContentId(intent.getStringExtra("content_id"));
                        fc.setMatteID(intent.getStringExtra("matte_id"));
                        List<FrameContentItem> frameContentItems = new ArrayList<>();
                        frameContentItems.add(fc);
                        FrameTVContentsDataManager.setContentMatteMap(frameContentItems);
                        break;

                    case "go_to_standby":
                        // Takes the same path as confirming power-off, without the dialog.
                        if (deviceManager.getConnectedDevice() != null) {
                            handleDisconnectionFromTV(deviceManager.getConnectedDevice());
                        }
                        break;

                    case "art_mode_changed":
                        Log.i(TAG, "Value: " + statusName);
                        // Any status other than on, compared case-insensitively, turns art mode
                        // off.
                        if (statusName.equalsIgnoreCase("on")) {
                            FrameTVDataManager.setFrameArtMode(1);
                        } else {
                            FrameTVDataManager.setFrameArtMode(0);
                        }
                        break;

                    case "image_selected":
                        // The latest image id is recorded for every image_selected event,
                        // including ones echoed from this phone.
                        FrameTVContentsDataManager.setLastestSetImageValue(contentId);
                        // Only react to images that were not the last one set from this phone
                        if (!mLastSetContentId.equals(contentId)) {
                            FrameContentItem selectedItem = getFrameContentItem(contentId);
                            // The image is reapplied only when the item is known locally, this
                            // activity is in the foreground and a portrait resolution is
                            // available. Setting mLastSetContentId first means the TV's
                            // confirmation of this same id is skipped.
                            if (selectedItem != null && mIsForeground && Utils.getPortraitDeviceResolution() != null) {
                                mLastSetContentId = contentId;
                                DMRProvider.getInstance().selectImageToTV(Utils.getRandomUUID(), contentId, true, null);
                            }
                        }
                        break;

                    case "sso_login_status_changed": {
                        // Every live activity receives the broadcast, but only MainActivity's
                        // receiver applies it, so the update is applied once.
                        if (mParent instanceof MainActivity) {
                            Boolean is_logged_in = intent.getBooleanExtra("is_logged_in", false);
                            Log.d(TAG, "mFrameTVBroadcastReceiver:sso_login_status_event" + " : sso_login_status_event, is_logged_in - " + is_logged_in);
                            FrameTVDataManager.getInstance().setUserLoggedInOnTV(is_logged_in);
                        }
                        break;
                    }
                    case "subscription_changed":
                        if (mParent instanceof MainActivity) {
                            String isSubscribedExtra = intent.getStringExtra("is_subscribed");
                            if (isSubscribedExtra == null) {
                                Log.e(TAG, "mFrameTVBroadcastReceiver:onReceive : No is_Subcribed in subs_changed_event");
                            } else {
                                // Only the literal Yes, compared case-insensitively, counts as
                                // subscribed; subscription data is reset either way.
                                boolean isSubscribed = (isSubscribedExtra.equalsIgnoreCase("Yes"));
                                Log.d(TAG, "mFrameTVBroadcastReceiver:onReceive" + " : subs_changed_event : isSubscribed : " + isSubscribed);
                                Log.d(TAG, "mFrameTVBroadcastReceiver:subs_changed_event : resetting Subscription Data");
                                FrameTVDataManager.getInstance().resetSubscriptionData();
                            }

                        }
                        break;
                    default:
                        break;
                }
                // Runs for every named event after the switch, including ones the switch ignores.
                getFrameTVBroadcastMessage(eventName, statusName, contentId, intent);
            }
        }
    }

    /**
     * Reconnect step submitted to mConnectionService from onResume and from mHandler.
     */
    class ConnectionTask implements Runnable {
        @Override
        public void run() {
            DMRProvider.getInstance().backgroundConnectionOnAppForeGrnd();
        }
    }

    /**
     * Callback through which DMRProvider delivers TV keyboard events; mRemoteTVEvents implements
     * it.
     */
    public interface IRemoteTVEvents {
        public void onEventOccurred(final RemoteEvents remoteEvents, final Object data, final RemoteControl.InputType inputType);
    }

    /**
     * ImageSetDialogDismissHandler runs a timer based handler for the dialog that is set with an "Image set"
     * Message on the Frame
     * This handler gets instantiated to run the timer when the user selects an image to be set on the TV. If the
     * TV comes back with a success event, we know an image to be set on TV with Success popup - So the handler is
     * instantiated at that moment and is cancelled ONLY if user presses any of the confirmation button, or if
     * the 8 seconds timer goes off and a default confirm is made to set the TV
     */
    private class ImageSetDialogDismissHandler extends Handler {
        private long mDelay;
        private Runnable mRunnable;

        /**
         * Handler() with no arguments binds to the constructing thread's looper, and
         * showSetImageDialog creates it, so the timeout runs on that thread.
         */
        public ImageSetDialogDismissHandler(long delay) {
            mDelay = delay;
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "ImageSetDialogDismissHandler:run");
                    onTimeout();
                }
            };
        }

        /**
         * The timeout resolves the dialog as if no button was pressed: the selection is sent with
         * showImage false.
         */
        public void onTimeout() {
            // Upon timeout, select on TV
            Log.i(TAG, "onTimeout:");
            handleImageSetDialogDismissAction(false, false);
        }

        public void start() {
            postDelayed(mRunnable, mDelay);
            Log.i(TAG, "start delay - " + mDelay);
        }

        /**
         * mRunnable is nulled after removal, so this handler cannot be started again and a new one
         * is made per dialog.
         */
        public void cancel() {
            removeCallbacks(mRunnable);
            mRunnable = null;
            Log.i(TAG, "cancel");
        }

        /**
         * Calls the activity's wrapper, which clears mLastSetContentId, then sets it to the
         * dialog's content id, so the receiver skips the TV's image_selected echo for it. Requires
         * mFrameTVBroadcastDialogFragment to still hold its item.
         */
        private void sendSelectImageToTV(String sessionId, String contentId, boolean showImage, FrameDataResponse frameResponse) {
            selectImageToTVWrapper(sessionId, contentId, showImage, frameResponse);
            //Update last set image
            mLastSetContentId = mFrameTVBroadcastDialogFragment.getFrameContentItem().getContentId();
        }
    }
}
