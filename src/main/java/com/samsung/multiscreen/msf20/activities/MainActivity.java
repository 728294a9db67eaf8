/*
 * Ties the TV connection's lifecycle to what this screen shows. onCreate registers the discovery
 * listener, the playlist's direct calls and two broadcast receivers and then starts discovery, and
 * onDestroy removes each of those registrations. Discovery, connection and data callbacks are
 * wrapped in runOnUiThread before they touch views. ON_DEVICE_CONNECTED, or a connection already
 * held at onCreate, leads to onTvConnected, which opens the frame TV art activity, asks for the
 * TV's apps (answered through showEdenGrid) or shows the phone's media. The showingRemoteFragment
 * flag is shared by the remote, the floating buttons and back handling, and the buttons show only
 * while it is false.
 */
package com.samsung.multiscreen.msf20.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.adapters.SettingsOptionsAdapter;
import com.samsung.multiscreen.msf20.fragments.CoachDialog;
import com.samsung.multiscreen.msf20.fragments.DPadTrackPadFragment;
import com.samsung.multiscreen.msf20.fragments.MiniPlayerFragment;
import com.samsung.multiscreen.msf20.fragments.NotificationDialogFragment;
import com.samsung.multiscreen.msf20.fragments.PinDialog;
import com.samsung.multiscreen.msf20.fragments.PrivacyPolicyWebViewFragment;
import com.samsung.multiscreen.msf20.fragments.RemoteFragment;
import com.samsung.multiscreen.msf20.fragments.SettingsDetailedFragment;
import com.samsung.multiscreen.msf20.fragments.Eden.EdenContentWrapperFragment;
import com.samsung.multiscreen.msf20.fragments.Media.CoachShown;
import com.samsung.multiscreen.msf20.fragments.Media.MediaMultimediaFragment;
import com.samsung.multiscreen.msf20.frameTv.FrameTVActivity;
import com.samsung.multiscreen.msf20.frameTv.data.FrameTVContentsDataManager;
import com.samsung.multiscreen.msf20.frameTv.data.IFrameStoreSupport;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionResponse;
import com.samsung.multiscreen.msf20.multimedia.queue.DirectCallMessage;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.cache.DiskCacheManager;
import com.samsung.multiscreen.msf20.multiscreen.connection.IConnectionManager;
import com.samsung.multiscreen.msf20.multiscreen.data.EdenDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.discovery.IDiscoveryManager;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenTile;
import com.samsung.multiscreen.msf20.multiscreen.providers.DMRProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.receivers.EdenNotificationReceiver;
import com.samsung.multiscreen.msf20.receivers.WifiReceiver;
import com.samsung.multiscreen.msf20.services.GCMIntentService;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.FabFactory;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.msf20.views.TextView400;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's home screen, which the splash hands on to. It starts discovery and shows the device
 * list; once a TV is connected it shows the TV's apps (or the phone's media for TVs without them),
 * with the remote, the mini player and the remote button over them. The other screens come back
 * here when they need a TV.
 */
public class MainActivity extends BaseActivity implements EdenProvider.EdenContentListener,
        NotificationDialogFragment.NotificationDialogListener, View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Tag of the single fragment in main_content; showContent replaces by it, so one content
     * fragment sits there at a time.
     */
    private static final String TAG_CONTENT = "content";
    /**
     * Used both to add the coach dialog and to find it again in hideCoachScreen.
     */
    private static final String TAG_COACH = "coach";
    /**
     * Used both to add a notification popup and to find it again in onNotificationDialogResponse
     * when a response closes it.
     */
    private static final String TAG_NOTIFICATION = "notification";
    /**
     * Request code that onActivityResult matches to recognise the art section's return.
     */
    private static final int FRAME_TV_REQUEST = 1;

    /**
     * Steps of the floating button above the screen's bottom: 0 above the mini remote, 2 above
     * the audio mini player (MiniPlayerFragment sets it).
     */
    public int mFloatingButtonPosition = 0;

    /**
     * Container that showRemote and hideRemote slide in and out; its postDelayed also times the
     * switch to full screen.
     */
    private View remoteFragmentLayout;
    /**
     * Written by onContentLaunched and onAppLaunched, read back by returnMiniPlayerMainText.
     */
    private TextView400 miniPlayerMainText;
    /**
     * Written by onContentLaunched and onAppLaunched, read back by returnMiniPlayerAppName.
     */
    private TextView400 miniPlayerContentName;
    /**
     * The three buttons are made in getFabInfo; until then they are null, which setFabVisibility
     * allows for.
     */
    private FloatingActionButton mFABRemote;
    private FloatingActionButton mFABSearch;
    private FloatingActionButton mFABSettings;
    /**
     * Created on the first connection and reused for every later one; handleDirectCall relies on
     * it existing.
     */
    private MiniPlayerFragment miniPlayerFragment;
    /**
     * Registered with the local broadcast manager in onCreate and unregistered with the same
     * manager in onDestroy.
     */
    private EdenNotificationReceiver notificationReceiver;
    /**
     * The last PIN dialog, kept so that its connection-controller listener can be removed when a
     * new dialog replaces it.
     */
    private PinDialog pinDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SmartViewApplication app = SmartViewApplication.getInstance();
        // Set first: BaseActivity.onCreate sends every screen created before this one here.
        app.mIsMainActivityCreated = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        remoteFragmentLayout = findViewById(R.id.remote_fragment);
        miniPlayerMainText = (TextView400) findViewById(R.id.mini_player_main_text);
        miniPlayerContentName = (TextView400) findViewById(R.id.mini_player_content_name);
        // All three parts of the collapsed mini player lead to onClick, which opens the remote.
        findViewById(R.id.mini_player_text_ll).setOnClickListener(this);
        findViewById(R.id.mini_player_show_up_button_ll).setOnClickListener(this);
        findViewById(R.id.mini_player_show_up_button).setOnClickListener(this);
        generateFabs();

        // The discovery thread initializes the playlist, so it must exist before discovery starts.
        app.instantiateMultiMediaPlaylist(this);
        // createProviderList appends, so the providers are listed once per process.
        if (app.getProviderList().isEmpty()) {
            // The flag records whether coarse location is granted at this moment; because of the
            // isEmpty guard, a permission granted later does not rebuild the list in this process.
            app.createProviderList(Util.isPermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION));
        }
        // The listener is set before startDiscovery, so updates from the very start of discovery
        // reach onDiscoveryUpdate.
        discoveryManager.setDiscoveryEventListener(this);
        discoveryManager.startDiscovery();

        // Lets the playlist call handleDirectCall; undone in onDestroy.
        app.getMultiMediaPlaylist().registerForDirectCalls(this);

        // Pushed notifications are stored and posted by this receiver while the app runs, and pop up here.
        notificationReceiver = new EdenNotificationReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                super.onReceive(context, intent);
                // The notification's extras become the popup's arguments. commitAllowingStateLoss
                // lets the popup be added even after the activity has saved its state, where a
                // plain commit would throw.
                NotificationDialogFragment popup = new NotificationDialogFragment();
                popup.setArguments(intent.getExtras());
                getSupportFragmentManager().beginTransaction().add(popup, TAG_NOTIFICATION).commitAllowingStateLoss();
            }
        };
        // The application context is used both here and in onDestroy, so the same
        // LocalBroadcastManager instance is asked to unregister.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(notificationReceiver,
                new IntentFilter(GCMIntentService.NOTIFICATION_EVENT));
        // billingResultReceiver is a field initialised when the activity is constructed, so it
        // already exists here; being a global receiver, it is unregistered first in onDestroy.
        registerReceiver(billingResultReceiver, new IntentFilter(BillingActivity.ACTION_BILLING_CHECKOUT_RESULT));

        // When the device manager already holds a connection, the TV's screen is built at once
        // instead of waiting for ON_DEVICE_CONNECTED.
        if (deviceManager.isConnected()) {
            onTvConnected(deviceManager.getConnectedDevice());
        } else {
            showDeviceSelectScreen(this);
        }
    }

    /**
     * Reached from the splash, from screens sent here before this one existed, from a pushed
     * notification and after a restart. Without a connected TV the device list comes up.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then return this intent rather than the one that first started the
        // activity.
        setIntent(intent);
        // deviceSelectScreenShown keeps the device list from being shown a second time on top of
        // itself.
        if (!deviceManager.isConnected() && !deviceSelectScreenShown) {
            showDeviceSelectScreen(this);
        }
    }

    /**
     * The TV asks for a card to be registered for a purchase: its page opens.
     */
    private final EdenProvider.EdenBillingUpdateResponse billingUpdate = new EdenProvider.EdenBillingUpdateResponse() {
        @Override
        public void onResponse(String authUrl, String successUrl) {
            // Both URLs go to BillingActivity unchanged; the outcome comes back as an
            // ACTION_BILLING_CHECKOUT_RESULT broadcast to billingResultReceiver.
            startActivity(new Intent(MainActivity.this, BillingActivity.class)
                    .putExtra(BillingActivity.KEY_AUTH_URL, authUrl)
                    .putExtra(BillingActivity.KEY_SUCCESS_URL, successUrl));
        }

        @Override
        public void onError(Error error) {
            // Errors are only logged; the user sees nothing.
            Log.d(TAG, "billing update: " + error);
        }
    };

    /**
     * The card registration's result goes back to the TV.
     */
    private final BroadcastReceiver billingResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The result and description extras pass straight through; getStringExtra yields null
            // for whichever the broadcast lacks.
            edenDataManager.sendBillingCheckoutResult(MainActivity.this,
                    intent.getStringExtra(BillingActivity.KEY_RESULT), intent.getStringExtra(BillingActivity.KEY_DESCRIPTION));
        }
    };

    @Override
    protected void onDestroy() {
        // Every registration made in onCreate is removed here, each with the context or manager
        // that made it; a global receiver left registered would leak the activity.
        unregisterReceiver(billingResultReceiver);
        SmartViewApplication app = SmartViewApplication.getInstance();
        // Cleared so that the flag set at the top of onCreate no longer reports this screen once
        // it is gone.
        app.mIsMainActivityCreated = false;
        discoveryManager.removeDiscoveryEventListener(this);
        app.getMultiMediaPlaylist().deRegisterForDirectCalls(this);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(notificationReceiver);
        // super runs last, after this screen's own cleanup.
        super.onDestroy();
    }

    @Override
    public void onDiscoveryUpdate(IDiscoveryManager.DiscoveryEvent discoveryEvent, Device device) {
        // Discovery reports on its own threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getView() is null before the fragment's view is made or after it is torn down,
                // and an update arriving then is simply dropped.
                if (deviceSelectFragment != null && deviceSelectFragment.getView() != null) {
                    deviceSelectFragment.notifyChangeInFoundDevicesList();
                }
            }
        });
    }

    @Override
    public void onConnectionEvent(final Device device, final IConnectionManager.ConnectionEvent connectionEvent) {
        Log.d(TAG, "onConnectionEvent " + connectionEvent);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // device and connectionEvent are final captures read on the UI thread, possibly
                // after this method has returned.
                switch (connectionEvent) {
                    case ON_DEVICE_CONNECTED:
                        onTvConnected(device);
                        break;
                    case ON_CHANNEL_CONNECTED:
                        // The TV's app channel is up: its apps and search details can be asked for.
                        if (deviceManager.isConnected() && !DMRProvider.getInstance().isConnectedToFrameTv()) {
                            edenDataManager.requestEdenData(MainActivity.this);
                            DMRProvider.getInstance().requestSearchInfo();
                            DMRProvider.getInstance().requestBillingCheckoutUpdate(billingUpdate);
                        }
                        break;
                    case ON_PAIRING_REQUIRED:
                        // The connecting progress gives way to the PIN dialog.
                        hideProgressDiaglog();
                        showPinDialog(device);
                        break;
                    case ON_CONNECT_FAIL:
                    case ON_CONNECT_FAIL_DENY:
                        // Both failures end alike: the progress is hidden and a long toast names
                        // the device, while the device list stays as it was.
                        hideProgressDiaglog();
                        Toast.makeText(MainActivity.this,
                                Util.formatMessageWithDevice(R.string.MAPP_SID_UNABLE_TO_CONNECT_TO_TV, device),
                                Toast.LENGTH_LONG).show();
                        break;
                    // Any other event needs nothing from this screen.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The connected TV's screen: the art section for a frame TV; otherwise its apps, which arrive
     * once its app channel is up (2016 and later), or the phone's media for older TVs.
     */
    private void onTvConnected(Device device) {
        hideProgressDiaglog();
        hideDeviceSelectScreen();
        setIRemoteToGetTVEvents();
        SmartViewApplication.getInstance().setConnectedTVInfo();
        // setFabVisibility also checks showingRemoteFragment, so the buttons stay hidden if the
        // remote is already up.
        setFabVisibility(true);
        // The mini player takes the media wrapper on its creation: the discovery thread has made it by now.
        if (miniPlayerFragment == null) {
            // Only the first connection creates it, and reconnections keep the existing fragment.
            miniPlayerFragment = MiniPlayerFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mini_player_music, miniPlayerFragment, "MiniPlayerFragment").commitAllowingStateLoss();
        }
        if (DMRProvider.getInstance().isConnectedToFrameTv()) {
            // The art section needs its art-app channel up.
            DMRProvider.getInstance().openFrameTV(device, new Result<Client>() {
                @Override
                public void onSuccess(Client client) {
                    // The store's sign-in starts, and the TV's country decides whether the art
                    // section has its store tab before the section comes up.
                    showProgressDiaglog();
                    FrameTVContentsDataManager.initServerAuth();
                    // The country code is read from the device manager at the moment the art
                    // channel has opened.
                    FrameTVDataManager.getInstance().checkArtStoreAvailability(
                            SmartViewApplication.getInstance().getDeviceManager().getConnectedTvCountryCode(),
                            new IFrameStoreSupport() {
                                @Override
                                public void onResponse() {
                                    // Activity.runOnUiThread runs at once on the UI thread and
                                    // otherwise posts, so the dialog and startActivityForResult
                                    // always happen on the UI thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideProgressDiaglog();
                                            FrameTVContentsDataManager.generateLocalPhotosMap();
                                            // Started for a result with FRAME_TV_REQUEST, so
                                            // onActivityResult can tell when the art section asks
                                            // for the TV's apps.
                                            startActivityForResult(new Intent(MainActivity.this,
                                                    FrameTVActivity.class), FRAME_TV_REQUEST);
                                        }
                                    });
                                }
                            });
                }

                @Override
                public void onError(com.samsung.multiscreen.Error error) {
                    // showProgressDiaglog is only reached in onSuccess, so no progress for the art
                    // section is up on this path; the error is handed on unchanged.
                    frameConnectListener.onError(error);
                }
            });
        } else {
            // Precondition: a TV that is not a frame TV has DMRProvider device info whose service
            // object is a TVINFO, which is what is2016orNewerTv reads.
            TVINFO tvinfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
            // Newer TVs ask for their apps, and the grid appears when showEdenGrid is called with
            // them; older TVs show the phone's media at once.
            if (Util.is2016orNewerTv(tvinfo)) {
                edenDataManager.requestEdenData(this);
            } else {
                showContent(new MediaMultimediaFragment());
            }
        }
    }

    /**
     * The TV asks for the PIN it shows; the dialog hears the pairing results.
     */
    private void showPinDialog(Device device) {
        // The old dialog's listener is removed first, so only the newest dialog hears pairing
        // results.
        if (pinDialog != null) {
            DMRProvider.getInstance().unRegisterConnectionControllerListener(pinDialog);
        }
        pinDialog = PinDialog.newInstance(device);
        DMRProvider.getInstance().registerConnectionControllerListener(pinDialog);
        pinDialog.show(getFragmentManager(), "PinDialog");
    }

    /**
     * The TV went away: back to the device list.
     */
    @Override
    public void onDeviceDisconnect() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The remote goes without animation. setFabVisibility(false) follows because
                // hideRemote would show the buttons again if isConnected still reported true.
                hideRemote(false);
                setFabVisibility(false);
                // The check keeps a second device list from opening over the first.
                if (!deviceSelectScreenShown) {
                    showDeviceSelectScreen(MainActivity.this);
                }
            }
        });
    }

    /**
     * The phone's Wi-Fi went off. This screen stays, showing the device list, and offers the
     * settings to turn it on again.
     */
    @Override
    public void handleWifiConnectionLost() {
        // The disconnect path is reused: the remote closes, the buttons hide and the device list
        // comes up.
        onDeviceDisconnect();
        // The popup opens only if alertDialog is null or not showing, so repeated losses do not
        // stack popups.
        if (alertDialog == null || !alertDialog.isShowing()) {
            showWifiBluetoothDisabledPopup();
        }
    }

    @Override
    public void wifiStateChanged(String state, String name) {
        // The device list hears every Wi-Fi change, whichever state it is.
        if (deviceSelectFragment != null) {
            deviceSelectFragment.onWifiStateChanged(state, name);
        }
        // Once Wi-Fi is connected again, the dialog held in alertDialog is dismissed if it is
        // still showing.
        if (WifiReceiver.CONNECTED.equals(state) && alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The art section closes with its result when the user asks for the TV's apps, or when it
        // lost its channel to the TV.
        if (requestCode == FRAME_TV_REQUEST && data != null
                && data.getBooleanExtra(FrameTVActivity.EDEN_REQUEST_KEY, false)) {
            // resultCode is only logged. The EDEN_REQUEST_KEY extra alone decides, and a missing
            // extra counts as false.
            Log.d(TAG, "onActivityResult from the art section: " + resultCode);
            edenDataManager.requestEdenData(this);
        }
    }

    @Override
    public void onClick(View view) {
        // The remote button and the three parts of the mini player text bar all open the remote;
        // showRemote does nothing without a connection.
        switch (view.getId()) {
            case R.id.fab_remote:
            case R.id.mini_player_text_ll:
            case R.id.mini_player_show_up_button_ll:
            case R.id.mini_player_show_up_button:
                showRemote(true);
                break;
            case R.id.fab_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.fab_settings:
                showSettings();
                break;
            default:
                break;
        }
    }

    /**
     * The app's settings, each opening its page over this screen (back closes it): the notifications, the
     * remote's d-pad or track pad, the privacy policy, the terms and the open source licences.
     */
    private void showSettings() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.COM_SID_SETTINGS)
                .setAdapter(new SettingsOptionsAdapter(this, getResources().getStringArray(R.array.settings_options)),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                // Row 0 opens its own activity. Rows 1 and 2 have their own
                                // fragments, and every other row is a SettingsDetailedFragment
                                // given its row index; row 3, for example, becomes
                                // SettingsDetailedFragment.newInstance(3).
                                if (position == 0) {
                                    startActivity(new Intent(MainActivity.this, EdenNotificationActivity.class));
                                    return;
                                }
                                android.app.Fragment page = position == 1 ? DPadTrackPadFragment.newInstance()
                                        : position == 2 ? PrivacyPolicyWebViewFragment.newInstance()
                                        : SettingsDetailedFragment.newInstance(position);
                                // Added over android.R.id.content in the platform fragment manager
                                // with a back stack entry, which is what onBackPressed pops.
                                getFragmentManager().beginTransaction().add(android.R.id.content, page)
                                        .addToBackStack(null).commit();
                            }
                        })
                .show();
    }

    @Override
    public void onBackPressed() {
        // When the remote is up, back slides it down before anything else is considered.
        if (showingRemoteFragment) {
            hideRemote(true);
        } else if (!getFragmentManager().popBackStackImmediate()) {
            // A settings page over this screen closes first.
            super.onBackPressed();
        }
    }

    @Override
    public void handleDirectCall(DirectCallMessage event) {
        // Called by the multimedia playlist after registerForDirectCalls in onCreate, and switches
        // the mini player between its TV and audio forms.
        switch (event) {
            case SHOW_TV_REMOTE:
                miniPlayerFragment.showTVMiniPlayer();
                break;
            case SHOW_MINI_PLAYER_REMOTE:
                miniPlayerFragment.showAudioMiniPlayerByDirectCall();
                break;
            default:
                break;
        }
    }

    /**
     * Slides the remote up over the screen, made afresh for the connected TV.
     */
    public void showRemote(boolean withAnimation) {
        // Without a connection nothing changes, so clicks on the mini player are ignored while no
        // TV is connected.
        if (!deviceManager.isConnected()) {
            return;
        }
        // Set before setFabVisibility so the buttons hide; the delayed runnable and onBackPressed
        // both read it.
        showingRemoteFragment = true;
        setFabVisibility(false);
        // Each call replaces any old RemoteFragment with a new one built for the TV connected now.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.remote_fragment, RemoteFragment.newInstance(), "RemoteFragment")
                .commitAllowingStateLoss();
        remoteFragmentLayout.setVisibility(View.VISIBLE);
        // Raises the container above its sibling views, so it covers the content and the mini
        // player.
        remoteFragmentLayout.bringToFront();
        if (withAnimation) {
            Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
            remoteFragmentLayout.startAnimation(slideUp);
        }
        // Full screen once the remote covers the screen.
        remoteFragmentLayout.postDelayed(new Runnable() {
            // The delay is the slide-up time minus 50 ms, so with a 300 ms animation full screen
            // starts at 250 ms, just before the slide ends; without animation it is posted with no
            // delay.
            @Override
            public void run() {
                // Checked again because hideRemote may have run during the delay, and full screen
                // must then stay off.
                if (showingRemoteFragment) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        }, withAnimation ? getResources().getInteger(R.integer.slide_up_animation_time) - 50 : 0);
    }

    private void hideRemote(boolean withAnimation) {
        // Cleared first so that setFabVisibility at the end may show the buttons again.
        showingRemoteFragment = false;
        // Undoes the full screen that showRemote's delayed runnable set.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (withAnimation) {
            Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
            remoteFragmentLayout.startAnimation(slideDown);
        }
        remoteFragmentLayout.setVisibility(View.GONE);
        // The buttons return only while a TV is still connected.
        setFabVisibility(deviceManager.isConnected());
    }

    /**
     * Called by EdenDataManager when the TV's apps have arrived.
     */
    public void showEdenGrid(final EdenDataManager edenDataManager) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The connection is read again when the runnable runs, and a TV lost in the
                // meantime skips the grid.
                Device device = deviceManager.getConnectedDevice();
                if (device == null) {
                    return;
                }
                showContent(EdenContentWrapperFragment.newInstance(edenDataManager,
                        device.getProvider(EdenProvider.class)));
                // The coach goes over the grid only after the grid's fragment is in place.
                showCoachScreen();
            }
        });
    }

    private void showContent(Fragment fragment) {
        // Callbacks such as showEdenGrid can arrive after onDestroy, when a transaction on this
        // activity's fragment manager would fail.
        if (!isDestroyed()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_content, fragment, TAG_CONTENT).commitAllowingStateLoss();
        }
    }

    public EdenDataManager getEdenDataManager() {
        return edenDataManager;
    }

    /**
     * The TV-apps coach shows once, unless the user turned coaching off.
     */
    private void showCoachScreen() {
        // The coach shows only when the preference allows it and neither BOTH_COACH nor EDEN_COACH
        // is recorded. Once shown, EDEN_COACH is stored, so the same check turns it down the next
        // time.
        CoachShown shown = SmartViewApplication.getInstance().hasShownCoach();
        if (SmartViewApplication.getInstance().getSharedPreferences().getShowCoach()
                && shown != CoachShown.BOTH_COACH && shown != CoachShown.EDEN_COACH) {
            DialogFragment coach = CoachDialog.newInstance(CoachShown.EDEN_COACH);
            getSupportFragmentManager().beginTransaction().add(coach, TAG_COACH).commitAllowingStateLoss();
            SmartViewApplication.getInstance().setHasShownCoach(CoachShown.EDEN_COACH);
        }
    }

    /**
     * The device list keeps the coach out of its way.
     */
    public void hideCoachScreen() {
        Fragment coach = getSupportFragmentManager().findFragmentByTag(TAG_COACH);
        // instanceof is false for null, so when no coach is showing nothing happens;
        // dismissAllowingStateLoss works even after state is saved.
        if (coach instanceof DialogFragment) {
            ((DialogFragment) coach).dismissAllowingStateLoss();
        }
    }

    /**
     * A TV whose description says its remote service is off can't be used from the phone.
     */
    public boolean isUnsupportedTV(Device device) {
        // Devices without a DMRProvider are never judged unsupported.
        if (!device.hasProvider(DMRProvider.class)) {
            return false;
        }
        TVINFO tvinfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
        // The description is looked up in the disk cache by the TV's m_P2PMAC, and a missing
        // description or support field counts as supported.
        DeviceDescriptionResponse description = DiskCacheManager.getInstance().getDeviceDescriptionResult(tvinfo.m_P2PMAC);
        if (description == null || description.getIsSupport() == null) {
            return false;
        }
        try {
            // With {"remote_available":"false"} or "FALSE", optString gives that text and the
            // result is true. A missing key gives an empty string and false, and text that is not
            // JSON is caught below and also gives false.
            return "false".equalsIgnoreCase(new JSONObject(description.getIsSupport()).optString("remote_available"));
        } catch (Exception e) {
            Log.d(TAG, "isUnsupportedTV: unreadable description " + e.getMessage());
            return false;
        }
    }

    public void showUnsupportedDialog(Device device) {
        // OK has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(Util.formatMessageWithDevice(R.string.MAPP_SID_TV_NOT_SUPPORTED, device))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The progress shown while the app connects to the device.
     */
    public void showProgressDialog(Device device) {
        // The device's name is put into mProgressDialogContent before showProgressDiaglog, so the
        // dialog names the TV being connected to.
        mProgressDialogContent = Util.formatMessageWithDevice(R.string.MAPP_SID_CONNECTING_TO_TV, device);
        showProgressDiaglog();
    }

    public String returnMiniPlayerMainText() {
        // Returns whatever onContentLaunched or onAppLaunched last set, or the layout's text
        // before either has run.
        return miniPlayerMainText.getText().toString();
    }

    public String returnMiniPlayerAppName() {
        return miniPlayerContentName.getText().toString();
    }

    /**
     * Places the floating button mFloatingButtonPosition steps above the bottom.
     */
    public void showFloatingButtonPosition() {
        // With position 2 and dimen_60dp_h at 180 px, the bottom margin is 360 px; position 0 puts
        // the button at the bottom.
        setFabBottomMargin(mFloatingButtonPosition * getResources().getDimensionPixelSize(R.dimen.dimen_60dp_h));
    }

    private void setFabVisibility(boolean visible) {
        for (FloatingActionButton fab : new FloatingActionButton[]{mFABRemote, mFABSearch, mFABSettings}) {
            if (fab != null) {
                // A button shows only when asked for and while the remote is down; buttons not yet
                // made are skipped.
                fab.setVisibility(visible && !showingRemoteFragment ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected List<FabFactory.FabInfo> getFabInfo() {
        List<FabFactory.FabInfo> fabInfoList = new ArrayList<>();
        // Each button is kept in a field so setFabVisibility can reach it; the ids match the cases
        // in onClick.
        mFABRemote = new FloatingActionButton(this);
        fabInfoList.add(new FabFactory.FabInfo(R.id.fab_remote, R.drawable.fab_remote_control, mFABRemote));
        mFABSearch = new FloatingActionButton(this);
        fabInfoList.add(new FabFactory.FabInfo(R.id.fab_search, R.drawable.fab_search, mFABSearch));
        mFABSettings = new FloatingActionButton(this);
        fabInfoList.add(new FabFactory.FabInfo(R.id.fab_settings, R.drawable.fab_settings, mFABSettings));
        return fabInfoList;
    }

    @Override
    protected View.OnClickListener getOnClickListener() {
        return this;
    }

    /**
     * updateType is not looked at, so any update asks for all of the TV's apps again.
     */
    @Override
    public void onEdenDataUpdate(String updateType) {
        // The TV's apps changed: ask for them again.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                edenDataManager.requestEdenData(MainActivity.this);
            }
        });
    }

    @Override
    public void onContentLaunched(final EdenTile tile) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The launched tile's title and app name fill the mini player before the remote
                // comes up.
                miniPlayerMainText.setText(tile.getTitle());
                miniPlayerContentName.setText(tile.getAppName());
                showLaunchRemote();
            }
        });
    }

    @Override
    public void onAppLaunched(final String appName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For an app launch, the remote's label takes the main line and the app's name the
                // second line.
                miniPlayerMainText.setText(ResourceUtils.getText(R.string.COM_TV_REMOTE));
                miniPlayerContentName.setText(appName);
                showLaunchRemote();
            }
        });
    }

    /**
     * What the TV launched is worked with the remote.
     */
    private void showLaunchRemote() {
        // Prevents replacing the remote and replaying its slide when it is already up.
        if (!showingRemoteFragment) {
            showRemote(true);
        }
    }

    /**
     * A pushed notification's popup: "watch now" plays its content on the TV.
     */
    @Override
    public void onNotificationDialogResponse(NotificationDialogFragment.Response type,
                                             GCMIntentService.EdenNotification notification) {
        // WATCH_NOW without a connection only closes the popup.
        if (type == NotificationDialogFragment.Response.WATCH_NOW && deviceManager.isConnected()) {
            // The notification's title, app id, app name and URI become the tile that the
            // connected TV's EdenProvider launches.
            EdenTile tile = new EdenTile();
            tile.setTitle(notification.contentTitle);
            tile.setDeepLinkAppId(notification.appID);
            tile.setAppName(notification.appMetaName);
            tile.setActionPlayUrl(notification.appURI);
            deviceManager.getConnectedDevice().getProvider(EdenProvider.class).launchEdenContent(tile, false);
        }
        // Any response other than DISMISS closes the popup from here, and DISMISS leaves it alone.
        if (type != NotificationDialogFragment.Response.DISMISS) {
            Fragment popup = getSupportFragmentManager().findFragmentByTag(TAG_NOTIFICATION);
            if (popup instanceof DialogFragment) {
                ((DialogFragment) popup).dismissAllowingStateLoss();
            }
        }
    }
}
