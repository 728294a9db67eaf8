/*
 * Connects the app to TVs found by UPnP discovery and then drives remote keys, voice, app launches
 * and the frame channel over the links that result. Discovery runs on a background looper thread
 * and reports added and removed TVs to the discovery listener. connect and
 * backgroundConnectionOnAppForeGrnd start a ConnectionController connection whose outcome comes
 * back as ConnectionEvents to handleConnectionResponse. That handler either broadcasts events to
 * the registered ConnectionListeners or finishes or retries a background reconnect, bounded by a
 * retry count and a 40 second timeout. A successful connection builds a RemoteControlWrapper whose
 * channel callback stores the Client used for every ed.* publish, and frame requests go to the
 * shared FrameWrapper. Shared preferences keep the last TV's address, model, year, pairing info
 * and token, so a reconnect can run without a live discovery record.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.Gson;
import com.samsung.multiscreen.Channel;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Message;
import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.activities.BaseActivity;
import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.kpi.SmartViewConstants;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionDevice;
import com.samsung.multiscreen.msf20.models.DeviceDescriptionResponse;
import com.samsung.multiscreen.msf20.multimedia.sdk.MultiMediaWrapper;
import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Util;
import com.samsung.multiscreen.msf20.multiscreen.cache.DiskCacheManager;
import com.samsung.multiscreen.msf20.multiscreen.connection.ConnectionListener;
import com.samsung.multiscreen.msf20.multiscreen.connection.IConnectionManager;
import com.samsung.multiscreen.msf20.multiscreen.connection.PinParingListener;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceInfo;
import com.samsung.multiscreen.msf20.multiscreen.devices.DeviceManager;
import com.samsung.multiscreen.msf20.multiscreen.discovery.DiscoveryProviderListener;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenApp;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenInstalledApps;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenLauncherApps;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenResponse;
import com.samsung.multiscreen.msf20.multiscreen.eden.EdenTile;
import com.samsung.multiscreen.msf20.multiscreen.frame.FrameWrapper;
import com.samsung.multiscreen.msf20.multiscreen.frame.requests.FrameCommandTask;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameAPIVersionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSSOLoginResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionUserResponse;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.Event;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.KeyOperation;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RCKey;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RemoteControlEventHelper;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.RemoteControlPNames;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.VoiceDataProvider;
import com.samsung.multiscreen.msf20.multiscreen.search.SearchInfo;
import com.samsung.multiscreen.msf20.multiscreen.search.SearchResponse;
import com.samsung.multiscreen.msf20.multiscreen.services.DMRService;
import com.samsung.multiscreen.msf20.multiscreen.services.DeviceService;
import com.samsung.multiscreen.msf20.preferences.CompanionSharedPreferences;
import com.samsung.multiscreen.msf20.receivers.WifiReceiver;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.views.ResourceUtils;
import com.samsung.multiscreen.util.JSONUtil;
import com.samsung.smartview.DeviceDiscoveryEvents;
import com.samsung.smartview.IDeviceDiscoveryCallbacks;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.connection.ConnectionController;
import com.samsung.smartview.connection.ConnectionEvents;
import com.samsung.smartview.connection.IConnectionResponse;
import com.samsung.smartview.multimedia.TVResolutionOptions;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.remotecontrol.IRemoteChannelListener;
import com.samsung.smartview.remotecontrol.IRemoteEventListener;
import com.samsung.smartview.remotecontrol.RemoteControlWrapper;
import com.samsung.smartview.remotecontrol.RemoteEvents;
import com.samsung.smartview.service.pairing.PairingInfo;
import com.samsung.smartview.util.CompanionUtils;
import com.samsung.smartview.util.CompatibilityUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * This class represents a provider for UPNP (SSDP) devices.
 */
public class DMRProvider extends Provider<TVINFO> implements RemoteProvider, EdenProvider, FrameProvider, RemoteControlPNames {
    private static final String TAG = DMRProvider.class.getSimpleName();
    /**
     * Single shared instance, created on the first getInstance call. The constructor also assigns
     * it, and DMRDiscoveryListener passes it to the discovery listener as the reporting provider;
     * CheckDMRonTV reaches the provider through getInstance.
     */
    private static DMRProvider dmrProvider;
    /**
     * Milliseconds a background reconnect cycle may run before
     * mBackgroundConnectionTimeoutRunnable gives up and reports the TV as disconnected: 40000 ms
     * is 40 seconds, shared by every retry in the cycle.
     */
    private static final int BACKGROUND_CONNECTION_TIMEOUT = 40000;
    /**
     * Set true just before backgroundConnectionOnAppForeGrnd calls connectToTV and cleared only by
     * resetRetryVariables, after a background success or once retries are used up.
     */
    public boolean mIsBackgroundConnectionInProgress = false;
    /**
     * Passed to SmartViewShare in startSearch; it turns UPnP add and delete callbacks into
     * onDeviceFound and onLost calls on discoveryProviderListener.
     */
    private DMRDiscoveryListener dmrDiscoveryListener = new DMRDiscoveryListener();
    private SmartViewShare smartViewShare;
    /**
     * Guards startSearch so the discovery thread and the ConnectionController are created only
     * once per search; stopSearch clears it.
     */
    private boolean isSearching = false;
    /**
     * Assigned only by initFrameTV. Most frame methods check it for null and silently do nothing
     * until then, but connectFrameTV and getTVState use it directly and need initFrameTV to have
     * run.
     */
    private FrameWrapper frameWrapper;
    /**
     * Created in startSearch. connect, disconnect and backgroundConnectionOnAppForeGrnd call it
     * without a null check, so startSearch must run before any of them.
     */
    private ConnectionController connectionController;
    /**
     * Replaced by connectionSetup after each successful connection. sendMouseMove, sendMouseClick,
     * sendData, isTouchEnabled, isVoiceSupported and saveKey use it without a null check, so they
     * need a completed connection first.
     */
    private RemoteControlWrapper mRemoteControlWrapper;
    /**
     * Channel client handed over by channelListener.onConnect. Every ed.* request is published
     * through it and is skipped without any error while it is null or its channel is not
     * connected.
     */
    private Client client;
    /**
     * Screen listener that receives keyboard show, sync and hide events from mRemoteEventListener;
     * null when no screen has registered or after unRegisterRemoteTVListener.
     */
    private BaseActivity.IRemoteTVEvents mRemoteTVEventListener;
    /**
     * Pending icon callbacks keyed by icon path. requestIcon adds an entry and processIcon removes
     * it once the TV answers for that path; a second request for the same path replaces the first
     * callback, so only the latest caller is answered.
     */
    private Map<String, EdenProvider.EdenIconResponse> iconResponseMap = new HashMap<>();
    /**
     * Records whether the last connect call chose auto-connect; exposed through
     * isTVPrevioulyConnected.
     */
    private boolean mIsTVPreviouslyConnected = false;
    /**
     * One listener slot per request kind: a new request overwrites the previous listener, so
     * replies that arrive later go only to the most recent caller.
     */
    private EdenDataResponse edenAppsResponseListener;
    private EdenDataResponse installedAppsResponseListener;
    private EdenProvider.EdenContentListener edenContentListener;
    private EdenProvider.EdenBillingUpdateResponse billingUpdateResponseListener;
    /**
     * Created by connectionSetup once a device with DMR info has connected; mRemoteEventListener
     * starts and stops it, and channelListener.onError and stopVoice stop it.
     */
    private VoiceDataProvider voiceDataProvider;
    /**
     * Gate for voice: recording starts on VOICE_RECORDING and audio reaches the TV through
     * mVoiceListener only while this is true.
     */
    public boolean voiceClicked = false;

    /**
     * Retry bookkeeping for background reconnects: mRetryRequired allows retries, and
     * mRetryConnectionCount counts the attempts in the current cycle, raised before each
     * connectToTV call.
     */
    public boolean mRetryRequired = false;
    public int mRetryConnectionCount = 0;
    /**
     * retryConnection allows another attempt while the count is at most 2. With the count raised
     * before each attempt, a cycle makes at most three: counts 1, 2 and 3, the third failure
     * finding 3 greater than 2 and resetting.
     */
    public final int MAXIMUM_CONNECTION_COUNT = 2;
    /**
     * Future of the CheckDMRonTV task submitted by backgroundConnectionDone.
     */
    public Future<?> mDMRCheckRunnable;
    /**
     * Milliseconds checkArtMode sleeps after sending the power key, so 400 ms pass before the
     * caller publishes its launch request.
     */
    private final int WAIT_FOR_ART_MODE_DISABLE = 400;
    /**
     * Single thread, so CheckDMRonTV tasks run one at a time in submission order.
     */
    private ExecutorService mDMRExecutorService = Executors.newSingleThreadExecutor();
    AnalyticsManager analyticsManager;

    /**
     * Creates the provider on the first call and returns that same object on every later call.
     */
    public static DMRProvider getInstance() {
        if (dmrProvider == null) {
            dmrProvider = new DMRProvider();
        }
        return dmrProvider;
    }

    private DMRProvider() {
        dmrProvider = this;
        // The list starts empty; registerConnectionControllerListener fills it and both
        // broadcastEvent overloads walk it.
        connectionListeners = new ArrayList<>();

        // Fetched once here and used by launchEdenContent and launchEdenApp to report launches.
        analyticsManager = SmartViewApplication.getInstance().getAnalyticsManager();
    }

    @Override
    public void startSearch(DiscoveryProviderListener searchListener) {
        // Replaced on every call, even when a search is already running, so later discovery events
        // reach only the newest listener.
        discoveryProviderListener = searchListener;

        Log.d(TAG, "DMR startDiscovery");
        if (!isSearching) {
            smartViewShare = SmartViewShare.getInstance();
            // Initialization runs on its own thread with a prepared Looper; Looper.loop then
            // blocks this thread and serves its message queue until that looper is quit.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    Log.d(TAG, "startSearch call initializeSmartViewShare in background thread");
                    // Registers dmrDiscoveryListener, which is where UPnP add and delete events
                    // start flowing into this provider.
                    smartViewShare.initializeSmartViewShare(SmartViewApplication.getInstance(), "Samsung Mobile", dmrDiscoveryListener, true);
                    // The media wrapper and playlist are set up on the same thread only after
                    // SmartViewShare has been initialized.
                    SmartViewApplication.getInstance().instantiateMultiMediaWrapper();
                    SmartViewApplication.getInstance().getMultiMediaPlaylist().init();
                    Looper.loop();
                }
            }).start();
            // Set as soon as the thread starts, before its initialization finishes, so a second
            // startSearch during startup does not start another thread.
            isSearching = true;
            Log.d(TAG, "Thread name: " + Thread.currentThread().getName());
            // A new ConnectionController is made each time a search starts; later connects use
            // whichever was made last.
            connectionController = new ConnectionController();
        }
    }

    @Override
    public void stopSearch(DiscoveryProviderListener searchListener) {
        // Deinitializes only when a search is running; a second stop does nothing, and
        // connectionController is kept.
        if (isSearching) {
            isSearching = false;
            SmartViewShare.getInstance().deInitializeSmartViewShare();
        }
    }

    @Override
    public Device createDevice(TVINFO TVINFO) {
        // Wraps the discovered TVINFO in a DMRService and a DeviceInfo keyed by its P2P MAC.
        DMRService dmrService = new DMRService(TVINFO);
        DeviceInfo deviceInfo = new DeviceInfo(dmrService, getP2PMacFromDevice(TVINFO));
        Device device = new Device(this, deviceInfo);
        // The description fetch is asynchronous and the Device is returned before it finishes, so
        // supportsFrameTV may find no cached description for a TV found moments ago.
        fetchDeviceDescription(TVINFO);
        return device;
    }

    private void fetchDeviceDescription(final TVINFO TVINFO) {
        // The description is read over https on port 8002, while the frame channel later uses http
        // on port 8001 at the same address.
        final String uri = "https://" + TVINFO.m_szIP + ":8002/api/v2/";
        // Two asynchronous steps: resolve the Service at the URI, then ask that Service for its
        // device info; the response is built only when both succeed.
        Service.getByURI(Uri.parse(uri), new Result<Service>() {
            @Override
            public void onSuccess(final Service myService) {
                myService.getDeviceInfo(new Result<com.samsung.multiscreen.Device>() {
                    @Override
                    public void onSuccess(com.samsung.multiscreen.Device device) {
                        DeviceDescriptionResponse deviceDescriptionResponse = new DeviceDescriptionResponse();
                        DeviceDescriptionDevice deviceDescriptionDevice = new DeviceDescriptionDevice(device);
                        deviceDescriptionResponse.setSupport(myService.getIsSupport().toString());
                        deviceDescriptionResponse.setDevice(deviceDescriptionDevice);
                        deviceDescriptionResponse.setId(myService.getId().toString());
                        deviceDescriptionResponse.setName(myService.getName().toString());
                        deviceDescriptionResponse.setVersion(myService.getVersion().toString());
                        deviceDescriptionResponse.setUri(myService.getUri().toString());
                        deviceDescriptionResponse.setType(myService.getType().toString());
                        // Cached under the TV's P2P MAC; supportsFrameTV and isConnectedToFrame
                        // read this entry to decide frame support.
                        DiskCacheManager.getInstance().addDeviceDescription(TVINFO.m_P2PMAC, deviceDescriptionResponse);
                    }

                    @Override
                    public void onError(com.samsung.multiscreen.Error error) {
                        // Failures are only logged and leave no cache entry, so frame support
                        // later reads as false for this TV.
                        Log.d(TAG, "fetchDeviceDescription 1 onError " + error);
                    }
                });
            }

            @Override
            public void onError(com.samsung.multiscreen.Error error) {
                Log.d(TAG, "fetchDeviceDescription 2 onError " + error);
            }
        });
    }

    @Override
    public String getP2PMacFromDevice(TVINFO device) {
        return device.m_P2PMAC;
    }

    @Override
    public String getIPAddressFromDevice(TVINFO device) {
        return device.m_szIP;
    }

    public void backgroundConnectionOnAppForeGrnd() {
        Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd ENTRY");
        // Reconnects to the device DeviceManager still holds; onDeviceDisconnected keeps it there
        // while the app is in the background without a popup.
        Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();
        // The timeout is armed only when no future exists, so retries within one cycle share one
        // 40 second limit instead of each getting their own.
        if (mBackgroundConnectionScheduledFuture == null) {
            mBackgroundConnectionTimeout = false;
            mBackgroundConnectionScheduledFuture = mBackgroundConnectionTimeoutScheduler.schedule(mBackgroundConnectionTimeoutRunnable, BACKGROUND_CONNECTION_TIMEOUT, TimeUnit.MILLISECONDS);
        }
        // Stays false when there is no connected device or its DeviceInfo has no service; the
        // block at the end then reports a disconnect.
        boolean tryingConnection = false;
        if (connectedDevice != null) {
            DeviceInfo deviceInfo = connectedDevice.getDeviceInfo(DMRProvider.class);
            if (deviceInfo != null) {
                DeviceService deviceService = deviceInfo.getDeviceService();
                if (deviceService != null) {
                    Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd tryingConnection " + tryingConnection);
                    tryingConnection = true;
                    TVINFO tvinfo = (TVINFO) deviceService.getService();
                    int year = Util.getYear(tvinfo);
                    // 2014 and 2015 TVs reconnect by auto-connect with the last saved pairing
                    // info.
                    if (year == 2015 || year == 2014) {
                        Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd year == 2015 || year == 2014");
                        connectionController.setAutoConnect(true);
                        CompanionSharedPreferences preference = SmartViewApplication.getInstance().getSharedPreferences();
                        PairingInfo pairingInfo = preference.getLastPairingInfo();
                        connectionController.setPairingInfo(pairingInfo);
                    }

                    Log.i(TAG, "Fground2Bground before connectToTV");
                    // The count is raised before connecting, so the first attempt of a cycle runs
                    // with count 1.
                    mRetryRequired = true;
                    mRetryConnectionCount++;
                    mIsBackgroundConnectionInProgress = true;
                    // 2017 and newer TVs present the token saved for this P2P MAC when the earlier
                    // connection succeeded.
                    if (Util.is2017orNewerTv(tvinfo)) {
                        connectionController.setToken(getKey(tvinfo.m_P2PMAC));
                    }
                    // connectToTV reports back through the IConnectionResponse given to initialize
                    // in connect, which hands the result to handleConnectionResponse.
                    connectionController.connectToTV();
                    // The frame channel is reopened right away without waiting for the remote
                    // result; reconnectFrameTV does its own asynchronous service lookup.
                    if (isConnectedToFrame(tvinfo.m_P2PMAC)) {
                        reconnectFrameTV(deviceInfo);
                    }
                } else {
                    Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd deviceService == null");
                }
            } else {
                // Without DMR info the connection is rebuilt from stored preferences, and
                // backgroundConnectionDone later rebuilds the TVINFO from the same values.
                Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd deviceInfo == null connect again with deviceYear saved");
                tryingConnection = true;
                CompanionSharedPreferences preference = SmartViewApplication.getInstance().getSharedPreferences();
                String deviceYear = preference.getDeviceYear();
                Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd string deviceYear " + deviceYear);
                // Integer.parseInt throws NumberFormatException if the stored year is null or not
                // a number, which would end this method early.
                int year = Integer.parseInt(deviceYear);
                // Here the stored year is compared with ordinals of
                // CompanionUtils.DEVICE_MODEL_YEAR, whereas the branch above compares Util.getYear
                // with calendar years.
                if (year == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_TIZEN.ordinal() || year == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2015_ORSAY.ordinal() || year == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2014.ordinal()) {
                    Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd year == 2015 || year == 2014");
                    connectionController.setAutoConnect(true);
                    PairingInfo pairingInfo = preference.getLastPairingInfo();
                    connectionController.setPairingInfo(pairingInfo);
                }
                mRetryRequired = true;
                mRetryConnectionCount++;
                mIsBackgroundConnectionInProgress = true;
                Log.i(TAG, "Fground2Bground before connectToTV");
                connectionController.connectToTV();
                // Frame support is looked up by the stored P2P MAC and the URL is built from the
                // stored IP on port 8001.
                if (isConnectedToFrame(preference.getLastConnectedP2PMAC())) {
                    String ipAddr = preference.getDeviceIp();
                    String url = "http://" + ipAddr + ":8001/api/v2/";
                    reconnectFrameTV(url);
                }
                Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd connectToTV called");
            }
        } else {
            Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd connectedDevice == null");
        }
        // With nothing to reconnect, showDisconnectionPopUp is set first so onDeviceDisconnected
        // takes its branch that clears the connected device and ends the retry state.
        if (!tryingConnection) {
            Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd calling onDeviceDisconnected tryingConnection " + tryingConnection);
            SmartViewApplication.getInstance().showDisconnectionPopUp = true;
            onDeviceDisconnected();
        }
        Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd EXIT");
    }

    @Override
    public void connect(final Device device) {
        // Devices that do not carry this provider are ignored without any event.
        if (device.hasProvider(this.getClass())) {
            final TVINFO tvinfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
            boolean autoConnect = false;
            PairingInfo pairingInfo = null;

            CompanionSharedPreferences preference = SmartViewApplication.getInstance().getSharedPreferences();

            // Frame commands still queued from an earlier connection are discarded before
            // connecting.
            if (frameWrapper != null && frameWrapper.getFrameCommandTaskQueue() != null) {
                frameWrapper.getFrameCommandTaskQueue().clear();
            }

            // Choice of connection mode: a stored paired UDN equal to the TV's m_szMAC gives
            // auto-connect with the saved pairing info; otherwise a model other than
            // FOURTEENFIFTEEN whose m_szMAC equals the last connected UDN gives auto-connect
            // without pairing info; everything else connects fresh and may need a PIN.
            if (isPreviouslyPairedTV(tvinfo)) {
                autoConnect = true;
                pairingInfo = preference.getLastPairingInfo();
                Log.i(TAG, "Auto-connecting to 14 and 15 tv");
            } else if (!Util.getModel(tvinfo).equals(Util.TV_MODEL.FOURTEENFIFTEEN)) {
                if (isPreviouslyConnectedTV(tvinfo)) {
                    autoConnect = true;
                    Log.i(TAG, "Auto-connecting to 11-13 or 16 TV");
                } else {
                    Log.i(TAG, "Fresh connection to 11-13 or 16 TV");
                }
            } else {
                Log.i(TAG, "Fresh connection to 14 or 15 TV");
            }
            mIsTVPreviouslyConnected = autoConnect;
            // Every event from this connection, including later ones such as pairing prompts and
            // disconnects, goes to handleConnectionResponse together with this device.
            boolean result = connectionController.initialize(tvinfo, autoConnect, pairingInfo, new IConnectionResponse() {

                @Override
                public void onComplete(Object... objects) {
                    handleConnectionResponse(device, objects);
                }
            });
            // Clearing the background flags sends this connection's results to the foreground
            // branches of handleConnectionResponse. Cancelling and dropping the timeout future means
            // backgroundConnectionOnAppForeGrnd will schedule a fresh 40 s timeout next time.
            SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
            if (mBackgroundConnectionScheduledFuture != null) {
                mBackgroundConnectionScheduledFuture.cancel(true);
            }
            mBackgroundConnectionScheduledFuture = null;
            mBackgroundConnectionTimeout = false;
            // The connection is started only when initialize succeeded; otherwise the failure is
            // only logged and no event is broadcast.
            if (result) {
                // 2017 and newer TVs present the token stored for their P2P MAC.
                if (Util.is2017orNewerTv(tvinfo)) {
                    connectionController.setToken(getKey(tvinfo.m_P2PMAC));
                }
                // Foreground connects set a timeout of 0 before connecting; background reconnects
                // leave the controller's timeout unchanged.
                connectionController.setConnectionTimeout(0);
                connectionController.connectToTV();
            } else {
                Log.w(TAG, "connectionController initialize failed");
            }
        }
    }

    @Override
    public void connectRemote(Device device) {
        // Remote and full connections take the same path.
        connect(device);
    }

    public void disconnect() {
        connectionController.disconnect();
    }

    public void onDeviceDisconnected() {
        Log.i(TAG, "Fground2Bground onDeviceDisconnected ENTRY");
        Log.i(TAG, "Fground2Bground showDisconnectionPopUp " + SmartViewApplication.getInstance().showDisconnectionPopUp);
        Log.i(TAG, "Fground2Bground mIsAppForeGround " + SmartViewApplication.getInstance().mIsAppForeGround);
        // The connected device is cleared only when a popup is wanted or the app is in the
        // foreground; in the background without a popup it stays recorded so
        // backgroundConnectionOnAppForeGrnd can reconnect to it.
        if (SmartViewApplication.getInstance().showDisconnectionPopUp || SmartViewApplication.getInstance().mIsAppForeGround) {
            DeviceManager.getInstance().setConnectedDevice(null);
            // Marking the timeout makes handleConnectionResponse ignore late success and failure
            // events until connect clears the flag.
            mBackgroundConnectionTimeout = true;
            mRetryRequired = false;
        } else {
            Log.d(TAG, "BackForeground setConnectedDevice not set to null mIsScreenON false");
        }

        SmartViewApplication.getInstance().getWifiReceiver();
        // Every registered activity is told about the disconnect in either branch.
        List<BaseActivity> list = WifiReceiver.getList();

        for (BaseActivity activity : list) {
            activity.onDeviceDisconnect();
        }

        Log.i(TAG, "Fground2Bground onDeviceDisconnected EXIT");
    }

    private void processSearchInfo(Message message) {
        Log.d(TAG, JSONUtil.toJSONString((Map) message.getData()));
        final String searchDataAsJSONString = JSONUtil.toJSONString((Map) message.getData());
        Gson gson = new Gson();
        // Gson parses a JSON string rebuilt from the message's map, so the data must be a Map or
        // the cast throws.
        SearchResponse searchResponse = gson.fromJson(searchDataAsJSONString, SearchResponse.class);

        if (searchResponse != null) {
            SearchInfo searchInfo = searchResponse.getSearchinfo();
            searchResponse.setSearchinfo(searchInfo);
            // Stored app-wide, where other screens can read the latest search info.
            SmartViewApplication.getInstance().setSearchInfo(searchInfo);
        }
    }


    private void processEdenLauncherApps(Message message) {
        if (message != null) {
            if (message.getData() != null) {
                // Data whose string form is empty is dropped without any callback to the listener.
                if (message.getData().toString().length() > 0) {

                    final String launcherDataAsJSONString = JSONUtil.toJSONString((Map) message.getData());
                    Gson gson = new Gson();
                    EdenLauncherApps edenLauncherApps = gson.fromJson(launcherDataAsJSONString, EdenLauncherApps.class);
                    EdenResponse edenResponse = new EdenResponse();
                    edenResponse.setData(edenLauncherApps);
                    edenResponse.setEvent(message.getEvent());

                    // More than two apps are required: a reply with 0, 1 or 2 apps, or one that
                    // failed to parse into apps, goes to onError as a bad response.
                    if (edenResponse != null && edenLauncherApps != null && edenLauncherApps.getApps() != null && edenLauncherApps.getApps().size() > 2) {
                        if (edenAppsResponseListener != null) {
                            edenAppsResponseListener.onResponse(edenResponse);
                        }
                    } else {
                        if (edenAppsResponseListener != null) {
                            edenAppsResponseListener.onError(new Error("Bad response"));
                        }
                    }
                }
            }
        }
    }

    private void processInstalledApps(Message message) {
        try {
            if (message != null) {
                if (message.getData() != null) {
                    if (message.getData() != "") {
                        // Unlike the launcher apps, installed apps need no minimum count; any
                        // parse or cast failure lands in the catch below and is reported as
                        // onError.
                        final String installedAppDataAsJSONString = JSONUtil.toJSONString((Map) message.getData());
                        Gson gson = new Gson();
                        EdenInstalledApps edenInstalledApps = gson.fromJson(installedAppDataAsJSONString, EdenInstalledApps.class);
                        EdenResponse edenResponse = new EdenResponse();
                        edenResponse.setData(edenInstalledApps);
                        edenResponse.setEvent(message.getEvent());

                        if (edenResponse != null) {
                            if (installedAppsResponseListener != null) {
                                installedAppsResponseListener.onResponse(edenResponse);
                            }
                        } else {
                            if (installedAppsResponseListener != null) {
                                installedAppsResponseListener.onError(new Error("Bad response"));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Error in processInstalledApps");
            if (installedAppsResponseListener != null) {
                installedAppsResponseListener.onError(new Error("Bad response"));
            }
        }
    }

    private void processIcon(Message message) {
        if (message != null) {
            if (message.getData() != null) {
                try {
                    // The reply carries the base64 image and the iconPath it answers, which is
                    // used to find the pending callback.
                    Map<String, Object> data = JSONUtil.toJSONObjectMap(message.getData());
                    String base64stringData = null;
                    String iconPathEncoded = null;

                    if (data != null) {
                        base64stringData = (String) data.get("imageBase64");
                        iconPathEncoded = (String) data.get("iconPath");
                    }

                    // If the reply has no iconPath the lookup uses a null key, which normally
                    // finds no callback, so the image is dropped.
                    EdenProvider.EdenIconResponse edenIconResponse = iconResponseMap.get(iconPathEncoded);

                    if (base64stringData != null) {
                        // A string that does not decode to a bitmap is reported through onError.
                        Bitmap bitmap = DiskCacheManager.convertBase64StringToBitmap(base64stringData);
                        if (bitmap != null) {
                            if (edenIconResponse != null) {
                                edenIconResponse.onResponse(bitmap);
                                iconResponseMap.remove(iconPathEncoded);
                            }
                        } else {
                            if (edenIconResponse != null) {
                                edenIconResponse.onError(new Error("Failed to get bitmap from Eden"));
                                iconResponseMap.remove(iconPathEncoded);
                            }
                        }
                    } else {
                        // When the TV sends no image data, a placeholder drawable is delivered as
                        // a successful response.
                        if (edenIconResponse != null) {
                            if (base64stringData != null) {
                                edenIconResponse.onError(new Error("Failed to get bitmap from Eden"));
                            } else {
                                Log.d(TAG, "Placeholder placed");
                                edenIconResponse.onResponse(BitmapFactory.decodeResource(ResourceUtils.getResources(), R.drawable.photo_list_placeholder));
                            }
                            // Each answered callback is removed, so a later reply for the same
                            // path is not delivered to it again.
                            iconResponseMap.remove(iconPathEncoded);
                        }
                    }
                } catch (Exception e) {
                    // On a parse or cast failure the callback stays in iconResponseMap without an
                    // answer.
                    e.printStackTrace();
                    Log.d(TAG, "Failed to processIcon");
                }
            }
        }
    }

    private void processDataUpdate(Message message) {
        if (edenContentListener != null) {
            // Messages without an update_type are ignored; the value is cast to String before it
            // reaches the listener.
            if (((Map) message.getData()).get("update_type") != null) {
                String updateType = (String) ((Map) message.getData()).get("update_type");
                edenContentListener.onEdenDataUpdate(updateType);
            }
        }
    }

    @Override
    public void setEdenContentListener(EdenProvider.EdenContentListener edenContentListener) {
        this.edenContentListener = edenContentListener;
    }

    @Override
    public void requestEdenApps(EdenProvider.EdenDataResponse edenAppsResponseListener) {
        // The listener is stored even when no request can be sent, so it waits for a reply that
        // only a later connected request produces.
        this.edenAppsResponseListener = edenAppsResponseListener;

        if (client != null) {
            if (client.getChannel().isConnected()) {
                // The request carries an empty map and is addressed to the host;
                // processEdenLauncherApps handles the reply.
                client.getChannel().publish("ed.edenApp.get", new HashMap<String, Object>(), "host");
            }

        }
    }

    @Override
    public void requestInstalledApps(EdenProvider.EdenDataResponse responseForMyApps) {
        this.installedAppsResponseListener = responseForMyApps;

        if (client != null) {
            if (client.getChannel().isConnected()) {
                // processInstalledApps handles the reply once it arrives through
                // onMessageListener.
                client.getChannel().publish("ed.installedApp.get", new HashMap<String, Object>(), "host");
            }

        }
    }

    @Override
    public void requestBillingCheckoutUpdate(EdenProvider.EdenBillingUpdateResponse responseBillingUpdate) {
        // Only registers the listener; billing updates arrive unrequested as ed.billing.update
        // messages and are handled in onMessageListener.
        this.billingUpdateResponseListener = responseBillingUpdate;
    }

    @Override
    public void sendBillingCheckoutResult(String result_code, String description) {
        if (client != null) {
            if (client.getChannel().isConnected()) {
                JSONObject paramData = new JSONObject();
                try {
                    JSONObject paramData_ResultDetails = new JSONObject();
                    paramData_ResultDetails.put("Action", "CreditCardRegistration");
                    // result_code must not be null. ErrorCode is added only for 10002 and 10003:
                    // result "10002" with description "x" sends Result "10002" and ResultDetails
                    // with Action, ErrorCode "10002" and Description "x", while result "0" sends
                    // no ErrorCode.
                    if (result_code.equals("10002") || result_code.equals("10003")) {
                        paramData_ResultDetails.put("ErrorCode", result_code);
                    }
                    paramData_ResultDetails.put("Description", description);

                    paramData.put("Result", result_code);
                    paramData.put("ResultDetails", paramData_ResultDetails);
                } catch (JSONException e) {
                }
                Log.d(TAG, "paramData : " + paramData);
                client.getChannel().publish("ed.billing.result", paramData, "host");
            }
        }
    }

    @Override
    public void requestIcon(String iconPath, EdenProvider.EdenIconResponse iconResponse) {
        // The callback is stored before the connection check, so when disconnected it stays in the
        // map until a reply for the same path arrives.
        iconResponseMap.put(iconPath, iconResponse);

        if (client != null) {
            if (client.getChannel().isConnected()) {
                JSONObject params = new JSONObject();

                try {
                    // processIcon matches the reply to this callback by the same iconPath value.
                    params.put("iconPath", iconPath);
                } catch (JSONException e) {
                }

                client.getChannel().publish("ed.apps.icon", params, "host");
            }
        }
    }

    @Override
    public void requestSearchInfo() {
        if (client != null) {
            if (client.getChannel().isConnected()) {
                // The reply is routed to processSearchInfo through onMessageListener.
                client.getChannel().publish("ed.searchInfo.get", new HashMap<String, Object>(), "host");
            }
        }
    }

    @Override
    public void sendPinCode(String pinCode) {
        if (connectionController != null) {
            // Hands the PIN the user typed to the controller; the pairing outcome comes back as a
            // ConnectionEvents value in handleConnectionResponse.
            connectionController.setPinCode(pinCode);
        }
    }

    public void cancelPinPairing() {
        if (connectionController != null) {
            // Cancellation is reported back through handleConnectionResponse, which in the
            // foreground broadcasts ON_PAIRING_CANCELLED.
            connectionController.cancelConnectionProcess();
        }
    }

    @Override
    public void sendRemoteCommand(Event keyEvent) {
        int id = keyEvent.getBundle().getInt(KEY_ID_ENTITY);
        // The operation string must not be null. Matching ignores case and anything unrecognised
        // stays Click: "press" gives Press, "release" gives Release, "hold" gives Click.
        String keyOperation = keyEvent.getBundle().getString(KEY_OPERATION_ENTITY);
        RemoteControl.KeyOperation operation = RemoteControl.KeyOperation.Click;
        if (keyOperation.equalsIgnoreCase("Press")) {
            operation = RemoteControl.KeyOperation.Press;
        } else if (keyOperation.equalsIgnoreCase("Release")) {
            operation = RemoteControl.KeyOperation.Release;
        } else if (keyOperation.equalsIgnoreCase("Click")) {
            operation = RemoteControl.KeyOperation.Click;
        }
        // Without a wrapper, that is before any successful connection, the key is dropped
        // silently.
        if (mRemoteControlWrapper != null) {
            Log.d(TAG, "sendRemoteCommand Event: " + keyEvent.toString() + keyEvent.getBundle().toString());
            mRemoteControlWrapper.sendRemoteCommand(id, operation.toString());

        }
    }

    public boolean isSyncSupported(String key) {
        boolean flag = false;
        if (mRemoteControlWrapper != null) {
            // Returns false when no connection has built a wrapper yet.
            flag = mRemoteControlWrapper.isSyncSupported(key);
        }
        Log.d(TAG, "isSyncSupported " + flag);
        return flag;
    }

    @Override
    public void sendMouseMove(int x, int y) {
        Log.d(TAG, "sendMouseMove " + x + " " + y);
        // Needs a completed connection; with no wrapper this call throws a NullPointerException.
        mRemoteControlWrapper.sendMouseMove(x, y);
    }

    @Override
    public void sendMouseClick(RemoteControl.ClickType clickType) {
        Log.d(TAG, "sendMouseClick " + clickType);
        mRemoteControlWrapper.sendMouseClick(clickType);
    }

    @Override
    public boolean isTouchEnabled() {
        Log.d(TAG, "isTouchEnabled");
        // The wrapper must exist; a wrapper without a RemoteControl reports touch as unavailable.
        RemoteControl remoteControl = mRemoteControlWrapper.getRemoteControl();
        boolean isTouchEnabled = false;
        if (remoteControl != null) {
            Log.d(TAG, "Touch Enabled");
            isTouchEnabled = remoteControl.isTouchEnabled();
        } else {
            Log.d(TAG, "Touch Disabled");
            isTouchEnabled = false;
        }

        return isTouchEnabled;
    }

    @Override
    public boolean isVoiceSupported() {
        Log.d(TAG, "isVoiceSupported");
        // The wrapper must exist; a wrapper without a RemoteControl reports voice as unsupported.
        RemoteControl remoteControl = mRemoteControlWrapper.getRemoteControl();
        boolean isVoiceSupported = false;
        if (remoteControl != null) {
            Log.d(TAG, "Voice Supported");
            isVoiceSupported = remoteControl.isVoiceSupported();
        } else {
            Log.d(TAG, "Voice Not Supported");
            isVoiceSupported = false;
        }
        return isVoiceSupported;
    }

    @Override
    public void sendData(String payload) {
        // Needs a completed connection, since the wrapper is used without a null check.
        mRemoteControlWrapper.sendData(payload);
    }

    private boolean connectionSetup(Device device) {
        // The old wrapper is deinitialized before a new one is built, so only one wrapper is
        // registered at a time.
        if (mRemoteControlWrapper != null) {
            mRemoteControlWrapper.deinitialize();
        }
        mRemoteControlWrapper = new RemoteControlWrapper();
        // mRemoteEventListener receives keyboard, voice and disconnect events from the new
        // wrapper.
        boolean result = mRemoteControlWrapper.initialize(mRemoteEventListener);
        if (!result) {
            Log.i(TAG, "RemoteControlWrapper initialize failed");
        } else {
            if (device != null && device.getDeviceInfo(DMRProvider.class) != null && device.getDeviceInfo(DMRProvider.class).getDeviceService() != null && device.getDeviceInfo(DMRProvider.class).getDeviceService().getService() != null) {
                TVINFO tvinfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
                // The channel listener is attached only for SIXTEEN and SEVENTEEN models, so
                // client, and with it every ed.* feature, is available only for those TVs.
                if (Util.getModel(tvinfo) == Util.TV_MODEL.SIXTEEN || Util.getModel(tvinfo) == Util.TV_MODEL.SEVENTEEN) {
                    mRemoteControlWrapper.setRemoteChannelListener(channelListener);
                }
                // Made only when initialize succeeded and the device has full DMR info; otherwise
                // the previous provider, or null, remains.
                voiceDataProvider = new VoiceDataProvider(mVoiceListener);
            }
        }
        return result;
    }


    private boolean retryConnection() {
        boolean returnValue = false;
        // Example: after the first background attempt fails, the count is 1, so
        // backgroundConnectionOnAppForeGrnd runs again; once the count is 3, or retries are off,
        // the state is reset and false tells the caller to report a disconnect.
        if (mRetryRequired && mRetryConnectionCount <= MAXIMUM_CONNECTION_COUNT) {
            backgroundConnectionOnAppForeGrnd();
            returnValue = true;
        } else {
            resetRetryVariables();
        }
        return returnValue;
    }

    private void resetRetryVariables() {
        // Cancelling the timeout keeps mBackgroundConnectionTimeoutRunnable from reporting a
        // disconnect after the connection has been settled.
        if (mBackgroundConnectionScheduledFuture != null) {
            boolean cancel = false;
            cancel = mBackgroundConnectionScheduledFuture.cancel(true);
            mBackgroundConnectionScheduledFuture = null;
            Log.i(TAG, "Fground2Bground resetRetryVariables mBackgroundConnectionScheduledFuture.cancel return " + cancel);
        }
        mRetryConnectionCount = 0;
        mRetryRequired = false;
        mIsBackgroundConnectionInProgress = false;
        // Also clears the popup request, so a later disconnect in the background keeps the device
        // unless the app is in the foreground.
        SmartViewApplication.getInstance().showDisconnectionPopUp = false;
    }

    private void backgroundConnectionDone(Device device, Object objects) {
        Log.i(TAG, "Fground2Bground backgroundConnectionDone ENTRY");
        // A device that reached here without DMR info gets one built from stored preferences.
        if (device.getDeviceInfo(DMRProvider.class) == null) {
            Log.i(TAG, "Fground2Bground getDeviceInfo tvinfo is null");
            TVINFO tvinfo = createDeviceTvInfo();
            DMRService dmrService = new DMRService(tvinfo);
            device.setDeviceInfo(dmrProvider, new DeviceInfo(dmrService, tvinfo.m_P2PMAC));
        }
        // A DeviceInfo without a service gets a DMRService rebuilt from the same stored values.
        if (device.getDeviceInfo(DMRProvider.class).getDeviceService() == null) {
            Log.i(TAG, "Fground2Bground building tvinfo");
            TVINFO tvinfo = createDeviceTvInfo();
            DMRService dmrService = new DMRService(tvinfo);
            device.getDeviceInfo(DMRProvider.class).setDeviceService(dmrService);
        }
        TVINFO tvInfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
        setConnectedDevice(device);

        // Checks in the background that the TV's media renderer shows up again; if it does not
        // within the wait, the TV is reported as disconnected.
        mDMRCheckRunnable = mDMRExecutorService.submit(new CheckDMRonTV(tvInfo));
        // Pairing info is saved only for 2014 and 2015 TVs; callers pass it only on PIN success,
        // and a null keeps the stored pairing info.
        if (Util.getYear(tvInfo) == 2014 || Util.getYear(tvInfo) == 2015) {
            saveConnectedTVInfo(device, (PairingInfo) objects);
        } else {
            saveConnectedTVInfo(device, null);
        }
        // Unlike the foreground path, a background reconnect broadcasts no ON_DEVICE_CONNECTED
        // event to the listeners.
        boolean setupResult = connectionSetup(device);
        if (!setupResult) {
            Log.i(TAG, "Fground2Bground backgroundConnectionDone connectionSetup failed");
        }
        Log.i(TAG, "Fground2Bground backgroundConnectionDone EXIT");
    }

    /**
     * Points casting at the device's TV, records its model name and year with the checks that
     * depend on them, and makes it the connected device. The device must hold DMR service info.
     */
    public void setConnectedDevice(Device device) {
        TVINFO tvInfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
        MultiMediaWrapper multiMediaWrapper = MultiMediaWrapper.getInstance();
        // The media wrapper takes its options from the TV info and is set to the FHD resolution
        // option on every connect.
        multiMediaWrapper.setTwonkyOption(tvInfo);
        multiMediaWrapper.setTVResolution(TVResolutionOptions.FHD_RESOLUTION);

        device.setModelName(tvInfo.m_szModelName);
        device.setModelYear(String.valueOf(Util.getYear(tvInfo)));
        device.checkIsTVGamePadCompatible();
        device.checkIfVoiceIsSupported();
        DeviceManager.getInstance().setConnectedDevice(device);
    }

    private TVINFO createDeviceTvInfo() {
        // Rebuilds a TV record from preferences only; fields not stored there keep their default
        // values.
        CompanionSharedPreferences preference = SmartViewApplication.getInstance().getSharedPreferences();
        TVINFO tvinfo = new TVINFO();
        tvinfo.m_szName = preference.getDeviceName();
        tvinfo.m_szModelName = preference.getDeviceModel();
        tvinfo.m_szIP = preference.getDeviceIp();
        tvinfo.m_P2PMAC = preference.getLastConnectedP2PMAC();
        // Integer.parseInt throws NumberFormatException if no numeric year has been stored.
        tvinfo.m_nModelYear = Integer.parseInt(preference.getDeviceYear());
        Log.i(TAG, "Fground2Bground tvinfo.m_szModelName " + tvinfo.m_szModelName);
        Log.i(TAG, "Fground2Bground tvinfo.m_nModelYear " + tvinfo.m_nModelYear);
        return tvinfo;
    }

    //connection listener and event handling
    private void handleConnectionResponse(Device device, Object... objects) {
        // objects[0] is always the event; some events add a value in objects[1]: the PairingInfo
        // on PIN success, the attempt count on INCORRECT_PIN_SHOW_PIN_CODE_SCREEN.
        ConnectionEvents resp = (ConnectionEvents) objects[0];
        Log.i(TAG, "handleConnectionResponse resp " + resp.name());
        // Most cases follow one pattern: after a background timeout the event is ignored, during a
        // background reconnect it completes or retries that reconnect, and otherwise it is
        // broadcast to the listeners.
        switch (resp) {
            case APPCORE_MSG_TV_CONNECT_SUCCESS:
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground APPCORE_MSG_TV_CONNECT_SUCCESS mBackgroundConnectionTimeout: " + mBackgroundConnectionTimeout + " ignore connection success");
                } else if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    // Retry state is reset before backgroundConnectionDone so the pending timeout
                    // cannot fire during setup.
                    SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                    resetRetryVariables();
                    Log.i(TAG, "Fground2Bground APPCORE_MSG_TV_CONNECT_SUCCESS return set mDisconnected_ScreenOff to false");
                    backgroundConnectionDone(device, null);

                } else {
                    // A null pairing info keeps the stored one; the connected event is broadcast
                    // even when connectionSetup failed.
                    saveConnectedTVInfo(device, null);
                    boolean setupResult = connectionSetup(device);
                    if (!setupResult) {
                        Log.w(TAG, "connectionSetup failed");
                    }
                    broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_DEVICE_CONNECTED);
                }
                break;

            case MSF_TV_CONNECT_SUCCESS:
                Log.i(TAG, "Fground2Bground MSF_TV_CONNECT_SUCCESS");
                // The WoW details in BTProvider are reset on every MSF success and on the MSF
                // failure events below, before any state check.
                BTProvider.getInstance().resetTVDetailsWoWParameter();
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground mBackgroundConnectionTimeout: " + mBackgroundConnectionTimeout + " ignore connection success");
                } else if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                    resetRetryVariables();
                    Log.i(TAG, "Fground2Bground MSF_TV_CONNECT_SUCCESS return set mDisconnected_ScreenOff to false");
                    backgroundConnectionDone(device, null);

                } else {
                    saveConnectedTVInfo(device, null);
                    boolean setupResult = connectionSetup(device);
                    if (!setupResult) {
                        Log.w(TAG, "connectionSetup failed");
                    }
                    TVINFO tvinfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
                    // The token is saved only after connectionSetup, because saveKey reads it from
                    // the new wrapper's RemoteControl; the background path saves no token.
                    if (Util.is2017orNewerTv(tvinfo)) {
                        saveKey(tvinfo.m_P2PMAC);
                    }
                    broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_DEVICE_CONNECTED);
                }
                break;

            case PIN_PAINRING_SUCCESS:
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground PIN_PAINRING_SUCCESS mBackgroundConnectionTimeout: " + mBackgroundConnectionTimeout + " ignore connection success");
                } else if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                    resetRetryVariables();
                    Log.i(TAG, "Fground2Bground PIN_PAINRING_SUCCESS return set mDisconnected_ScreenOff to false");
                    backgroundConnectionDone(device, objects[1]);

                } else {
                    // Listeners receive ON_PAIRING_SUCCESS first and ON_DEVICE_CONNECTED after
                    // setup, in that order.
                    broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_SUCCESS);
                    Log.d(TAG, "handleConnectionResponse:: PIN_PAIRING_SUCCESS");
                    // The pairing info from the controller is stored so the next connect to this
                    // TV can auto-connect with it.
                    saveConnectedTVInfo(device, (PairingInfo) objects[1]);
                    boolean setupResult = connectionSetup(device);
                    if (!setupResult) {
                        Log.w(TAG, "connectionSetup failed");
                    }
                    broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_DEVICE_CONNECTED);
                }
                break;

            case PIN_PAIRING_TIMEOUT:
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground PIN_PAIRING_TIMEOUT return");
                } else if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    // A failed background attempt retries; once retries are exhausted the
                    // background flag is dropped and the disconnect is reported.
                    boolean retried = retryConnection();
                    if (!retried) {
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }
                } else {
                    broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_TIMEOUT);
                }
                break;
            case PIN_PAIRING_CANCELED:
                // This case has no timeout check; after the timeout runnable has cleared the
                // background flag, a cancel is broadcast like a foreground one.
                if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    boolean retried = retryConnection();
                    if (!retried) {
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }
                } else {
                    broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_CANCELLED);
                }
                break;

            case PIN_PAIRING_MAX_TRY_COUNT:
                // These pairing outcomes are broadcast whatever the background state.
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_FAIL_MAX_TRY);
                break;
            case PIN_PAIRING_TRY_AGAIN:
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_INCORRECT_PIN);
                break;
            case INCORRECT_PIN_SHOW_PIN_CODE_SCREEN:
                // The attempt count goes only to listeners that implement PinParingListener, and
                // no device is passed.
                broadcastEvent(IConnectionManager.ConnectionEvent.ON_PAIRING_INCORRECT_PIN, (int) objects[1]);
                break;
            case PIN_PAIRING_UNKNOWN_ERROR:
            case PIN_PAIRING_UNAVAILABLE:
            case PIN_PAIRING_SERVER_NOTSTARTED:
            case PIN_PAIRING_UNKNOWN:
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground PIN_PAIRING_UNKNOWN return");
                } else if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    boolean retried = retryConnection();
                    if (!retried) {
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }
                } else {
                    // Unknown and unavailable pairing errors reach foreground listeners as
                    // ON_PAIRING_INCORRECT_PIN.
                    broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_INCORRECT_PIN);
                }
                break;
            case PIN_PAIRING_RUNNING_ERROR:
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground PIN_PAIRING_RUNNING_ERROR return");
                } else if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    boolean retried = retryConnection();
                    if (!retried) {
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }
                } else {
                    // A pairing already in progress reaches foreground listeners as
                    // ON_PAIRING_OTHER_DEVICE.
                    broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_OTHER_DEVICE);
                }
                break;
            case APPCORE_MSG_AUTH_AUTOCONNECT_TIMEOUT:
            case PIN_PAIRING_AUTOCONNECT_NOT_SUCCESS:
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground PIN_PAIRING_AUTOCONNECT_NOT_SUCCESS return");
                } else if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    boolean retried = retryConnection();
                    if (!retried) {
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }
                } else {
                    // The stored pairing info is cleared before listeners learn that auto-connect
                    // failed.
                    clearLastPairInfo();
                    broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PIN_PAIRING_AUTOCONNECT_NOT_SUCCESS);
                }
                break;
            case APPCORE_MSG_AUTH_DENY:
            case APPCORE_MSG_AUTH_FAIL:
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground APPCORE_MSG_AUTH_DENY return");
                } else if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    boolean retried = retryConnection();
                    if (!retried) {
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }
                } else {
                    // Denied and failed authentication both reach foreground listeners as
                    // ON_CONNECT_FAIL_DENY.
                    broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_CONNECT_FAIL_DENY);
                }
                break;
            case MSF_REMOTECONTROL_ACCESS_DENIED_ERROR:
            case MSF_REMOTECONTROL_TIMEOUT_ERROR:
            case MSF_REMOTECONTROL_AUTOCONNECT_TIMEOUT:
                BTProvider.getInstance().resetTVDetailsWoWParameter();
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground MSF_REMOTECONTROL_AUTOCONNECT_TIMEOUT return");
                } else if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    boolean retried = retryConnection();
                    if (!retried) {
                        Log.i(TAG, "Fground2Bground MSF_REMOTECONTROL_AUTOCONNECT_TIMEOUT Don't retryConnection, calling onDeviceDisconnected");
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }

                } else

                {
                    // Remote control denial and both timeouts reach foreground listeners as
                    // ON_CONNECT_FAIL_DENY.
                    broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_CONNECT_FAIL_DENY);
                }
                break;
            case MSF_REMOTECONTROL_NOT_AVAILABLE:
            case MSF_SERVICE_NOT_AVAILABLE:
            case MSF_REMOTECONTROL_UNKNOWN_ERROR:
                BTProvider.getInstance().resetTVDetailsWoWParameter();
                if (mBackgroundConnectionTimeout) {
                    Log.i(TAG, "Fground2Bground MSF_REMOTECONTROL_UNKNOWN_ERROR return");
                } else if (SmartViewApplication.getInstance().mDisconnected_AppBackGround) {
                    boolean retried = retryConnection();
                    if (!retried) {
                        Log.i(TAG, "Fground2Bground MSF_REMOTECONTROL_UNKNOWN_ERROR Don't retryConnection, calling onDeviceDisconnected");
                        SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
                        onDeviceDisconnected();
                    }
                } else

                {
                    Log.i(TAG, "WoWConnect in MSF_REMOTECONTROL_NOT_AVAILABLE Sending ON_CONNECT_FAIL");
                    // Unavailable services and unknown remote errors reach foreground listeners as
                    // ON_CONNECT_FAIL.
                    broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_CONNECT_FAIL);
                }
                break;
            case APPCORE_MSG_TV_DISCONNECT:
                // A TV disconnect is handled the same way in every state.
                onDeviceDisconnected();
                break;
            case SHOW_PIN_CODE_SCREEN:
                // Control then falls into the default case, which only breaks.
                broadcastEvent(device, IConnectionManager.ConnectionEvent.ON_PAIRING_REQUIRED);

            default:
                break;
        }
    }

    private void saveKey(String id) {
        CompanionSharedPreferences preference = SmartViewApplication.getInstance().getSharedPreferences();
        // Stores the token of the current RemoteControl under the given id; connect and
        // backgroundConnectionOnAppForeGrnd read it back through getKey.
        preference.saveTVToken(id, mRemoteControlWrapper.getRemoteControl().getToken());
    }

    public RemoteControlWrapper getmRemoteControlWrapper() {
        return mRemoteControlWrapper;
    }

    private String getKey(String id) {
        CompanionSharedPreferences preference = SmartViewApplication.getInstance().getSharedPreferences();
        // Returns the token stored for this P2P MAC by saveKey.
        return preference.getTVToken(id);
    }

    public void setRemoteTVListener(BaseActivity.IRemoteTVEvents tvMPWrappings) {
        this.mRemoteTVEventListener = tvMPWrappings;
    }

    public void unRegisterRemoteTVListener() {
        this.mRemoteTVEventListener = null;
    }

    /**
     * Polls the media wrapper until the given TV's renderer is found or about 10 seconds pass, and
     * reports a disconnect if it is never found.
     */
    private static class CheckDMRonTV implements Runnable {
        private static final int MAXIMUM_DMR_WAIT_TIME = 10000;
        private static final int DMR_WAIT_TIME_INTERVAL = 2000;
        private TVINFO tvInfo;
        private int mDMRWaitTimeElapsed;

        CheckDMRonTV(TVINFO tvInfo) {
            this.tvInfo = tvInfo;
            mDMRWaitTimeElapsed = 0;
        }

        @Override
        public void run() {
            Log.i(TAG, "mDMRFoundCheck ENTRY TV IP " + tvInfo.m_szIP);
            mDMRWaitTimeElapsed = 0;
            MultiMediaWrapper multiMediaWrapper = MultiMediaWrapper.getInstance();
            // A rescan is requested before the first check so the renderer list is refreshed.
            multiMediaWrapper.DMRReScan();
            boolean isDMRFound = false;
            // Trace: checks at 0, 2000, 4000, 6000, 8000 and 10000 ms elapsed, that is six checks
            // with five 2 second sleeps; after the sixth failed check the elapsed time is no
            // longer below 10000, so the loop breaks.
            while (!isDMRFound) {
                if (multiMediaWrapper.isDMRFound(tvInfo)) {
                    isDMRFound = true;
                    continue;
                }
                try {
                    if (mDMRWaitTimeElapsed < MAXIMUM_DMR_WAIT_TIME) {
                        Thread.sleep(DMR_WAIT_TIME_INTERVAL);
                        mDMRWaitTimeElapsed += DMR_WAIT_TIME_INTERVAL;
                        Log.i(TAG, "mDMRFoundCheck mDMRWaitTimeElapsed " + mDMRWaitTimeElapsed);
                    } else {
                        break;
                    }
                } catch (InterruptedException e) {
                    // An interrupted sleep adds no time to the elapsed total, so the loop goes on
                    // checking.
                    e.printStackTrace();
                }
            }
            if (isDMRFound) {
                Log.i(TAG, "mDMRFoundCheck DMR found");
            } else {
                Log.i(TAG, "mDMRFoundCheck DMR Not found");
                // Called on the executor thread, not the main thread, once the renderer was not
                // found within the wait.
                DMRProvider.getInstance().onDeviceDisconnected();
            }
            Log.i(TAG, "mDMRFoundCheck EXIT");
        }
    }

    private void saveConnectedTVInfo(Device device, PairingInfo pairingInfo) {
        CompanionSharedPreferences preference = SmartViewApplication.getInstance().getSharedPreferences();
        if (device != null) {
            if (device.getDeviceInfo(DMRProvider.class) != null) {
                TVINFO tvinfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
                // These values let createDeviceTvInfo and backgroundConnectionOnAppForeGrnd
                // rebuild the connection without a discovery record.
                preference.setDeviceIp(tvinfo.m_szIP);
                preference.setDeviceModel(tvinfo.m_szModelName);
                preference.setDeviceName(tvinfo.m_szName);
                // m_szMAC is stored as the last connected UDN, which isPreviouslyConnectedTV
                // compares on the next connect.
                preference.setLastConnectedUdn(tvinfo.m_szMAC);
                // The year is stored as a decimal string and parsed back with Integer.parseInt
                // when reconnecting.
                preference.setDeviceYear(Integer.toString(tvinfo.m_nModelYear));

                String p2pMAC = "";
                // The device id from BTProvider is preferred when the device also carries that
                // provider; otherwise the DMR id is used.
                DeviceInfo deviceInfo = device.getDeviceInfo(BTProvider.class);
                if (deviceInfo != null) {
                    p2pMAC = deviceInfo.getDeviceId();
                } else {
                    p2pMAC = device.getDeviceInfo(DMRProvider.class).getDeviceId();
                }
                Log.i(TAG, "saveConnectedTVInfo p2pMAC " + p2pMAC);
                preference.setLastConnectedP2PMAC(p2pMAC);

                // A null pairing info keeps the previously stored one.
                if (pairingInfo != null) {
                    preference.setLastPairingInfo(pairingInfo);
                }
            }
        }
    }

    public void clearLastPairInfo() {
        CompanionSharedPreferences preference = SmartViewApplication.getInstance().getSharedPreferences();
        preference.setLastPairingInfo(null);
    }

    private boolean isPreviouslyPairedTV(TVINFO tvInfo) {
        boolean isPreviouslyPairedTV = false;
        CompanionSharedPreferences preference = SmartViewApplication.getInstance().getSharedPreferences();
        Log.d(TAG, "isPreviouslyPairedTV : " + preference.getLastPairedUdn());
        // A stored paired UDN of null counts as not paired; otherwise it must equal the TV's
        // m_szMAC exactly.
        if (preference.getLastPairedUdn() != null && preference.getLastPairedUdn().equals(tvInfo.m_szMAC)) {
            isPreviouslyPairedTV = true;
        }
        return isPreviouslyPairedTV;
    }

    private boolean isPreviouslyConnectedTV(TVINFO tvInfo) {
        boolean isPreviouslyConnectedTV = false;
        CompanionSharedPreferences preference = SmartViewApplication.getInstance().getSharedPreferences();
        Log.d(TAG, "isPreviouslyConnectedTV : " + preference.getLastConnectedUdn());
        // saveConnectedTVInfo writes the value compared here, so any TV this class has connected
        // to before matches.
        if (preference.getLastConnectedUdn() != null && preference.getLastConnectedUdn().equals(tvInfo.m_szMAC)) {
            isPreviouslyConnectedTV = true;
        }
        return isPreviouslyConnectedTV;
    }

    //connection listener
    private List<ConnectionListener> connectionListeners;

    @Override
    public void registerConnectionControllerListener(ConnectionListener connectionListener) {
        // Duplicates are skipped, so each listener receives each event only once.
        if (!connectionListeners.contains(connectionListener)) {
            connectionListeners.add(connectionListener);
        }
    }

    @Override
    public void unRegisterConnectionControllerListener(ConnectionListener connectionListener) {
        connectionListeners.remove(connectionListener);
    }

    public void checkArtMode() {
        Log.d(TAG, "checkArtMode ");
        // Only an art mode status of "on", in any case, triggers the power key; null or other
        // values skip both the key and the sleep.
        if (FrameTVDataManager.getArtModeStatus() != null && FrameTVDataManager.getArtModeStatus().equalsIgnoreCase("on")) {
            KeyOperation keyOperation = KeyOperation.CLICK;
            RCKey key = RCKey.KEY_POWER;
            // The key goes through the connected device's RemoteProvider, which leads to
            // sendRemoteCommand here for this provider.
            if (SmartViewApplication.getInstance().getDeviceManager().isConnected()) {
                if (SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().hasProvider(RemoteProvider.class)) {
                    Event keyEvent = RemoteControlEventHelper.createSendRemoteKeyEvent(key.toString(), keyOperation, false);
                    SmartViewApplication.getInstance().getDeviceManager().getConnectedDevice().getProvider(RemoteProvider.class).sendRemoteCommand(keyEvent);
                    Log.d(TAG, " art_mode_status_value Attempting to send " + keyEvent.toString() + ":" + key.toString());
                }
            }
            try {
                // Blocks the calling thread for 400 ms even when no key could be sent because no
                // device was connected.
                Thread.sleep(WAIT_FOR_ART_MODE_DISABLE);
            } catch (InterruptedException e) {
                Log.d(TAG, "art_mode_status_value e " + e);
                e.printStackTrace();
            }
        }
    }

    @Override
    public void launchEdenContent(EdenTile tile, Boolean isFromSearch) {

        Log.d(TAG, "launchEdenContent " + tile);

        // The art mode check runs before the connection check, so the power key and wait can
        // happen even when nothing is published afterwards.
        checkArtMode();

        String appId = tile.getDeepLinkAppId();
        // Concatenation turns a null play URL into the string "null", which is then sent as
        // metaTag.
        String contentId = "" + tile.getActionPlayUrl();
        String appName = "webapp";
        boolean isNotSelectedFromSearch = false;
        // Three known app ids map to fixed deep link names; every other id keeps "webapp".
        switch (appId) {
            case "111299001912":
                appName = "youtube";
                break;
            case "11101200001":
                appName = "netflix";
                break;
            case "3201512006785":
                appName = "amazon";
                break;
        }

        if (client != null) {
            if (client.getChannel().isConnected()) {
                JSONObject params = new JSONObject();

                try {
                    // This switch matches the lowercased app id, unlike the exact match above.
                    switch (appId.toLowerCase()) {
                        case "org.volt.games":
                            // Game launches use the tile's app id, not the deep link id, and do
                            // not count toward the search flag.
                            params.put("appId", tile.getAppId());
                            params.put("deepLink", appName);
                            params.put("checkUpdate", "false");
                            params.put("action_type", "DEEP_LINK");
                            params.put("isGame", "P");
                            break;

                        case "org.tizen.browser":
                            // Browser launches are native, with the tile's app id sent as metaTag
                            // and no deep link.
                            params.put("appId", appId);
                            params.put("action_type", "NATIVE_LAUNCH");
                            params.put("metaTag", tile.getAppId());
                            break;

                        default:
                            // A tile marked EXTRA_APP_LAUNCH with an extra app id launches that
                            // app instead of the deep link app.
                            if (tile.getExtraAppId() != null && tile.getActionType().equals("EXTRA_APP_LAUNCH")) {
                                params.put("appId", tile.getExtraAppId());

                            } else {
                                params.put("appId", appId);

                            }
                            params.put("deepLink", appName);
                            params.put("checkUpdate", "false");
                            params.put("metaTag", contentId);
                            params.put("action_type", "DEEP_LINK");
                            // isFromSearch is unboxed here, so a null value throws.
                            if (isFromSearch) params.put("isSearch", "true");
                            // Set for every default-branch launch whatever isFromSearch is, and
                            // passed to analytics below.
                            isNotSelectedFromSearch = true;
                            break;
                    }

                } catch (JSONException e) {
                }

                // The launch log, analytics, listener call and media stop run only after a publish
                // on a connected channel.
                client.getChannel().publish("ed.apps.launch", params, "host");

                KpiService kpiService = KpiService.getInstance();
                StringBuffer temp = new StringBuffer();
                temp.append("app=" + appId + ";");
                temp.append("t=" + kpiService.getCurrentDateTime());
                kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_TV_CONTENT_LAUNCH.id, SmartViewConstants.KPI_EVENT.EVENT_TV_CONTENT_LAUNCH.name, temp.toString());
                analyticsManager.sendContentLaunchEvent(appId, tile.getAppName(), contentId, tile.getTitle(), isNotSelectedFromSearch);

                if (edenContentListener != null) {
                    edenContentListener.onContentLaunched(tile);
                }
                MultiMediaWrapper.getInstance().stopItem(null);
            }
        }
    }

    @Override
    public void launchEdenApp(EdenApp edenApp) {
        Log.d(TAG, "launchEdenApp " + edenApp);
        checkArtMode();
        if (client != null) {
            if (client.getChannel().isConnected()) {
                JSONObject params = new JSONObject();

                try {
                    params.put("appId", edenApp.getAppId());


                    // launchType
                    if (edenApp.getAppType() == null) {
                        return;
                    }
                    // "web_app", "2" and any unknown type launch as DEEP_LINK; "volt_app" and "4"
                    // launch natively.
                    switch (edenApp.getAppType()) {
                        case "web_app":
                        case "2":
                            params.put("action_type", "DEEP_LINK");
                            break;
                        case "volt_app":
                        case "4":
                            params.put("action_type", "NATIVE_LAUNCH");
                            break;
                        default:
                            params.put("action_type", "DEEP_LINK");
                            break;
                    }
                } catch (JSONException e) {
                }

                client.getChannel().publish("ed.apps.launch", params, "host");
                MultiMediaWrapper.getInstance().stopItem(null);
                // notify to container if listener registered exist
                if (edenApp != null && edenApp.getAppName() != null) {
                    if (edenContentListener != null) {
                        edenContentListener.onAppLaunched(edenApp.getAppName());
                    }
                    KpiService kpiService = KpiService.getInstance();
                    StringBuffer temp = new StringBuffer();
                    temp.append("app=" + edenApp.getAppId() + ";");
                    temp.append("t=" + kpiService.getCurrentDateTime());
                    kpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_TV_APP_LAUNCH.id, SmartViewConstants.KPI_EVENT.EVENT_TV_APP_LAUNCH.name, temp.toString());
                    analyticsManager.sendAppLaunchEvent(edenApp.getAppName());
                }
            }
        }
    }

    @Override
    public void tuneMVPD(EdenTile eachTile) {
        if (client != null) {
            if (client.getChannel().isConnected()) {
                JSONObject params = new JSONObject();
                try {
                    // The tile's play URL is sent as actionUrl; unlike the launch methods, no art
                    // mode check runs first.
                    params.put("actionUrl", eachTile.getActionPlayUrl());
                    Log.i(TAG, "MVPD channel tune: " + eachTile.getActionPlayUrl());

                } catch (JSONException e) {
                }

                client.getChannel().publish("ed.mvpd.tune", params, "host");

                if (edenContentListener != null) {
                    edenContentListener.onContentLaunched(eachTile);
                }
            }
        }
    }

    /**
     * Attached only for SIXTEEN and SEVENTEEN TVs by connectionSetup; it supplies client and
     * reports channel loss as a disconnect.
     */
    IRemoteChannelListener channelListener = new IRemoteChannelListener() {

        @Override
        public void onDisconnect(Client disconnectedClient) {
            Log.d(TAG, "IRemoteChannelListener: onDisconnect");
            onDeviceDisconnected();
        }

        @Override
        public void onConnect(Client connectedClient) {
            Log.d(TAG, "Fground2Bground IRemoteChannelListener: onConnect ENTRY");
            // Each new client gets its own message listeners; replies for all six events go to
            // onMessageListener.
            client = connectedClient;
            client.getChannel().addOnMessageListener("ed.edenApp.get", onMessageListener);
            client.getChannel().addOnMessageListener("ed.apps.icon", onMessageListener);
            client.getChannel().addOnMessageListener("ed.installedApp.get", onMessageListener);
            client.getChannel().addOnMessageListener("ed.edenTV.update", onMessageListener);
            client.getChannel().addOnMessageListener("ed.searchInfo.get", onMessageListener);
            client.getChannel().addOnMessageListener("ed.billing.update", onMessageListener);

            // Listeners receive ON_CHANNEL_CONNECTED with a null device.
            broadcastEvent(null, IConnectionManager.ConnectionEvent.ON_CHANNEL_CONNECTED);
            Log.d(TAG, "Fground2Bground IRemoteChannelListener: onConnect EXIT");
        }

        @Override
        public void onError(com.samsung.multiscreen.Error error) {
            Log.d(TAG, "IRemoteChannelListener:  onError");
            // A channel error only stops voice capture; the connection state is left unchanged.
            voiceDataProvider.stop();
        }

        @Override
        public void onReady() {
            Log.e(TAG, "onReady");
        }

        @Override
        public void onClientDisconnect(Client disconnectedClient) {
            Log.d(TAG, "IRemoteChannelListener: onClientDisconnect");

        }

        @Override
        public void onClientConnect(Client connectedClient) {
            Log.d(TAG, "IRemoteChannelListener: onClientConnect");

        }
    };

    Channel.OnMessageListener onMessageListener = new Channel.OnMessageListener() {
        @Override
        public void onMessage(Message message) {
            // Dispatches replies by event name; ed.apps.launch is never registered in onConnect
            // and is ignored if it arrives.
            switch (message.getEvent()) {
                case "ed.edenApp.get":
                    processEdenLauncherApps(message);
                    break;
                case "ed.installedApp.get":
                    processInstalledApps(message);
                    break;
                case "ed.apps.icon":
                    processIcon(message);
                    break;
                case "ed.apps.launch":
                    break;
                case "ed.edenTV.update":
                    processDataUpdate(message);
                    break;
                case "ed.billing.update":
                    Log.d(TAG, "ed.billing.update");
                    Log.d(TAG, message.getData() + "");

                    // An empty billing update is ignored; otherwise the auth and success URLs are
                    // read and handed to the billing listener.
                    if (message.getData() == null || message.getData() == "") {
                        return;
                    }
                    // Missing URLs stay null and the listener is still called with them.
                    Map<String, Object> data = JSONUtil.toJSONObjectMap(message.getData());

                    String authUrl = null;
                    String successUrl = null;

                    if (data != null) {
                        authUrl = (String) data.get("authURL");
                        successUrl = (String) data.get("successURL");
                    }

                    Log.d(TAG, "authURL : " + authUrl);
                    Log.d(TAG, "successUrl : " + successUrl);
                    if (billingUpdateResponseListener != null) {
                        billingUpdateResponseListener.onResponse(authUrl, successUrl);
                    }

                    break;
                case "ed.searchInfo.get":
                    processSearchInfo(message);
                    break;
                default:
                    break;
            }
        }
    };

    private IVoiceListener mVoiceListener = new IVoiceListener() {
        @Override
        public void sendVoice(byte[] voiceData) {
            Log.i(TAG, "sendvoice voiceClicked " + voiceClicked);
            if (voiceClicked) {
                // Audio captured by VoiceDataProvider reaches the TV only while voiceClicked is
                // set.
                mRemoteControlWrapper.sendVoice(voiceData);
            }
        }
    };

    /**
     * Callback through which VoiceDataProvider hands captured audio to this provider.
     */
    public interface IVoiceListener {
        void sendVoice(byte[] voiceData);
    }

    private class DMRDiscoveryListener implements IDeviceDiscoveryCallbacks {
        @Override
        public void onDeviceDiscoveryReceiver(DeviceDiscoveryEvents devicediscoveryEvent, TVINFO tvinfo) {
            switch (devicediscoveryEvent) {
                case APPCORE_MSG_UPNP_DEVICE_ADDED: {
                    // discoveryProviderListener comes from the latest startSearch call.
                    discoveryProviderListener.onDeviceFound(dmrProvider, tvinfo);
                    break;
                }

                case APPCORE_MSG_UPNP_DEVICE_DELETED: {
                    discoveryProviderListener.onLost(dmrProvider, tvinfo);
                    break;
                }

                default: {
                    break;
                }
            }
        }
    }

    private void broadcastEvent(Device device, IConnectionManager.ConnectionEvent connectionEvent) {
        Log.d(TAG, "broadcastEvent: " + connectionEvent.name());
        // Listeners are called in registration order on the thread that raised the event.
        for (int i = 0; i < connectionListeners.size(); i++) {
            connectionListeners.get(i).onConnectionEvent(device, connectionEvent);
        }
    }

    private void broadcastEvent(IConnectionManager.ConnectionEvent connectionEvent, int incorrectPinAttempts) {
        Log.d(TAG, "broadcastEvent: " + connectionEvent.name());
        for (int i = 0; i < connectionListeners.size(); i++) {
            ConnectionListener connectionListener = connectionListeners.get(i);
            // Only PinParingListener instances are told the number of incorrect attempts; other
            // listeners get nothing.
            if (connectionListener instanceof PinParingListener) {
                PinParingListener pinParingListener = (PinParingListener) connectionListener;
                pinParingListener.onIncorrectPin(incorrectPinAttempts);
            }
        }
    }

    private void reconnectFrameTV(DeviceInfo deviceInfo) {
        String ipAddr = deviceInfo.getDeviceService().getIPAddress();
        // The frame channel uses http on port 8001 at the TV's current address.
        String url = "http://" + ipAddr + ":8001/api/v2/";
        reconnectFrameTV(url);
    }

    private void reconnectFrameTV(String uri) {
        final String finalUri = uri;
        Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd :reconnectFrameTV : final uri:" + uri);
        Service.getByURI(Uri.parse(finalUri), new Result<Service>() {

            @Override
            public void onError(com.samsung.multiscreen.Error error) {
                Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd :reconnectFrameTV : Service connection Error: " + error.toString());
            }

            @Override
            public void onSuccess(Service service) {
                Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd :reconnectFrameTV : Service connection Success");
                // A reconnect needs a current BaseActivity to supply its frameConnectListener;
                // without one the frame channel stays closed.
                if (BaseActivity.getActivity() != null) {
                    // An already connected frame channel is left as is, so repeated reconnects do
                    // not open a second one.
                    if (!FrameWrapper.getInstance().isConnected()) {
                        Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd :reconnectFrameTV : channel not connected");
                        initFrameTV(((BaseActivity) BaseActivity.getActivity()).frameConnectListener);
                        connectFrameTV(service);
                    } else {
                        Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd :reconnectFrameTV : channel already connected");
                    }
                } else {
                    Log.i(TAG, "Fground2Bground backgroundConnectionOnAppForeGrnd :reconnectFrameTV : no activity");
                }
            }
        });
    }

    /**
     * Opens the frame channel of a TV just connected (a fresh connect; reconnectFrameTV reopens it
     * after a background reconnect). The listener hears when the channel is up or failed.
     */
    public void openFrameTV(Device device, final com.samsung.multiscreen.Result<Client> frameClientConnectListener) {
        String url = "http://" + device.getDeviceInfo(DMRProvider.class).getDeviceService().getIPAddress() + ":8001/api/v2/";
        // initFrameTV runs before the lookup so frameWrapper exists when connectFrameTV uses it; a
        // lookup failure goes straight to the caller's listener.
        initFrameTV(frameClientConnectListener);
        Service.getByURI(Uri.parse(url), new Result<Service>() {
            @Override
            public void onSuccess(Service service) {
                connectFrameTV(service);
            }

            @Override
            public void onError(com.samsung.multiscreen.Error error) {
                frameClientConnectListener.onError(error);
            }
        });
    }

    @Override
    public void initFrameTV(com.samsung.multiscreen.Result<Client> frameClientConnectListener) {
        // Must run before connectFrameTV and getTVState, which use frameWrapper without a null
        // check.
        frameWrapper = FrameWrapper.getInstance();
        frameWrapper.initFrameWrapper(frameClientConnectListener);
    }

    public boolean isTVPrevioulyConnected() {
        return mIsTVPreviouslyConnected;
    }

    @Override
    public void connectFrameTV(Service TvService) {
        // Passes the resolved service to the wrapper; success or failure is reported to the
        // listener given to initFrameTV.
        frameWrapper.connect(TvService);
    }

    @Override
    public void getSSOLoginStatus(String requestId, FrameSSOLoginResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.getSSOLoginStatus(requestId, responseListener);
        }
    }

    @Override
    public void getAPIVersion(String requestId, FrameAPIVersionResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.getAPIVersion(requestId, responseListener);
        }
    }

    @Override
    public void fetchContentItemsList(String requestId, final String categoryId, final FrameDataResponse responseListener) throws FrameWrapper.UninitializedFrameTVException {
        if (frameWrapper != null) {
            Log.d(TAG, "isFrameWrapper Connected: " + frameWrapper.isConnected());
        } else {
            Log.d(TAG, "frameWrapper is null");
        }
        // Unlike its neighbours, this request throws when the frame channel is missing or not
        // connected instead of doing nothing.
        if (frameWrapper == null || !frameWrapper.isConnected()) {
            throw new FrameWrapper.UninitializedFrameTVException("FrameTV not connected!!!");
        }
        frameWrapper.fetchFrameTVContentList(requestId, categoryId, responseListener);
    }

    @Override
    public void getCurrentArtWork(String requestId, final FrameDataResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.getCurrentArtWork(requestId, responseListener);
        }
    }

    @Override
    public void fetchFrameThumbnail(String requestId, String contentId, EdenProvider.EdenIconResponse edenIconResponse) {
        Log.d(TAG, "fetchFrameThumbnail");
        if (frameWrapper != null) {
            frameWrapper.fetchThumbnail(requestId, contentId, edenIconResponse);
        }
    }

    @Override
    public void saveImageToTV(String request_id, String matteId, String contentId, Media media, final FrameDataResponse responseListener) {
        // Image uploads are queued as tasks instead of being sent at once; addTaskToTaskQueue
        // drops the task when there is no wrapper or the queue is full.
        FrameCommandTask task = new FrameCommandTask("send_image");
        task.saveImageToTV(request_id, matteId, contentId, media, responseListener);
        addTaskToTaskQueue(task);
    }

    @Override
    public void saveCollageOnTV(String request_id, String matteId, Bitmap collageBitmap, final FrameDataResponse responseListener) {
        // Collage uploads go through the same bounded task queue as single images.
        FrameCommandTask task = new FrameCommandTask("send_image_collage");
        task.saveCollageOnTV(request_id, matteId, collageBitmap, responseListener);
        addTaskToTaskQueue(task);
    }


    @Override
    public void selectImageToTV(String requestId, String contentId, boolean showImmediately, FrameDataResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.selectImageToTV(requestId, showImmediately, contentId, responseListener);
        }
    }


    @Override
    public void previewImageOnTV(String request_id, String matteId, Media media, final FrameDataResponse responseListener) {
        // Previews are queued like uploads and dropped without a response when the queue has no
        // room.
        FrameCommandTask task = new FrameCommandTask("preview_image");
        task.previewImageOnTV(request_id, matteId, media, responseListener);
        addTaskToTaskQueue(task);
    }

    @Override
    public void previewCollageOnTV(String requestId, String matteId, Bitmap collageBitmap, FrameDataResponse responseListener) {
        FrameCommandTask task = new FrameCommandTask("preview_image_collage");
        task.previewCollageOnTV(requestId, matteId, collageBitmap, responseListener);
        addTaskToTaskQueue(task);
    }

    @Override
    public void deleteImageFromTV(String requestId, final String contentId, final FrameDataResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.deleteImageFromTV(requestId, contentId, responseListener);
        }
    }

    @Override
    public void deleteImageListFromTV(String requestId, final List<String> content_ids, final FrameDataResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.deleteImageListFromTV(requestId, content_ids, responseListener);
        }
    }

    @Override
    public void changeMatteId(String requestId, String matteId, String contentId, final FrameDataResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.changeMatteId(requestId, matteId, contentId, responseListener);
        }
    }

    @Override
    public void showImageOnTV(String requestId, String matteId, String contentId, final FrameDataResponse responseListener) {

        if (frameWrapper != null) {
            frameWrapper.showImageOnTV(requestId, matteId, contentId, responseListener);
        }
    }

    @Override
    public void stopPreviewOnTV(String requestId, final FrameDataResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.stopPreview(requestId, responseListener);
        }
    }

    @Override
    public void purchaseContentInStore(String requestId, String contentId, FrameDataResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.purchasedContent(requestId, contentId, responseListener);
        }
    }

    @Override
    public void fetchPurchasedContentList(String requestId, FrameDataResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.getPurchasedContentList(requestId, responseListener);
        }
    }

    @Override
    public void fetchMatteList(String requestId, FrameDataResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.getMatteList(requestId, responseListener);
        }
    }

    /**
     * True only when a device is connected, carries this provider and supportsFrameTV accepts its
     * cached description.
     */
    public boolean isConnectedToFrameTv() {
        boolean connected = false;
        String FrameTVName = "frame";
        if (FrameTVName.equalsIgnoreCase("frame")) {
            DeviceManager deviceMgr = DeviceManager.getInstance();
            if (deviceMgr == null) {
                Log.e(TAG, "isConnectedToFrameTv : DeviceManager null");
            } else {
                Device connectedDevice = deviceMgr.getConnectedDevice();
                if (connectedDevice == null) {
                    Log.e(TAG, "isConnectedToFrameTv : connectedDevice null");
                } else if (connectedDevice.hasProvider(DMRProvider.class)) {
                    connected = supportsFrameTV(connectedDevice);
                }
            }
        }
        return connected;
    }


    public void disconnectFrameChannel() {
        Log.d(TAG, "disconnectFrameChannel");
        if (frameWrapper != null) {
            frameWrapper.closeCurrentChannel();
        }
    }

    @Override
    public boolean supportsFrameTV(Device device) {
        boolean connected = false;
        String FRAMETV_SUPPORT_KEY = "FrameTVSupport";

        TVINFO tvInfo = (TVINFO) device.getDeviceInfo(DMRProvider.class).getDeviceService().getService();
        DeviceDescriptionResponse response = DiskCacheManager.getInstance().getDeviceDescriptionResult(tvInfo.m_P2PMAC);

        if (!CompatibilityUtils.isTablet()) {
            try {
                String isSupport = response.getIsSupport();
                JSONObject jsonObject = new JSONObject(isSupport);
                if (jsonObject.getString(FRAMETV_SUPPORT_KEY).equalsIgnoreCase("true")) {
                    connected = true;
                }

            } catch (Exception e) {
                Log.d(TAG, "Some exception while parsing the Response");
            }
        }
        return connected;
    }

    /**
     * Same test as supportsFrameTV, but keyed by a stored P2P MAC and parsed with json-simple, so
     * it works when the device has no DMR info.
     */
    private boolean isConnectedToFrame(String lastP2PMAC) {
        boolean connected = false;
        String FrameTVName = "frame";
        String FRAMETV_SUPPORT_KEY = "FrameTVSupport";
        if (FrameTVName.equalsIgnoreCase("frame")) {
            DeviceDescriptionResponse response = DiskCacheManager.getInstance().getDeviceDescriptionResult(lastP2PMAC);
            if (!CompatibilityUtils.isTablet()) {
                try {
                    Log.d(TAG, "isConnectedToFrame TV system Info : " + response.getIsSupport());

                    JSONParser jsonParser = new JSONParser();
                    org.json.simple.JSONObject jsonObject = (org.json.simple.JSONObject) jsonParser.parse(response.getIsSupport());
                    // A missing key gives Boolean.valueOf(null), which is false; a non-string
                    // value throws ClassCastException, caught below as false.
                    connected = (Boolean.valueOf((String) jsonObject.get(FRAMETV_SUPPORT_KEY)));

                } catch (Exception e) {
                    Log.e(TAG, "isConnectedToFrame: " + e.getMessage());
                    connected = false;
                }

            }
        }
        return connected;
    }


    @Override
    public FrameProvider.FrameTVState getTVState(Device device) {
        // Needs initFrameTV to have run; the device argument is not used to pick the state.
        return frameWrapper.getFrameTVState();
    }

    @Override
    public void fetchContentMatteList(String requestId, String mContentId, FrameDataResponse responseListener) {

        if (frameWrapper != null) {
            frameWrapper.fetchContentMatteList(requestId, mContentId, responseListener);
        }
    }

    public void stopVoice() {
        Log.d(TAG, "Stop Voice");
        // Needs connectionSetup to have created the voice provider.
        voiceDataProvider.stop();
    }


    /**
     * This and the settings and subscription requests below forward unchanged to frameWrapper and
     * are dropped without any callback while it is null.
     */
    @Override
    public void fetchArtModeStatus(String requestId, FrameSettingResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.fetchArtModeStatus(requestId, responseListener);
        }
    }

    @Override
    public void setArtModeStatus(String requestId, String artModeStatus, FrameSettingResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.setArtModeStatus(requestId, artModeStatus, responseListener);
        }
    }


    @Override
    public void fetchBtSpeakerSetting(String requestId, FrameSettingResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.fetchBtSpeakerSetting(requestId, responseListener);
        }
    }

    @Override
    public void setBtSpeakerSetting(String requestId, String btSpeakerValue, FrameSettingResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.setBtSpeakerSetting(requestId, btSpeakerValue, responseListener);
        }
    }

    @Override
    public void fetchBrightness(String requestId, FrameSettingResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.fetchBrightness(requestId, responseListener);
        }
    }

    @Override
    public void setBrightness(String requestId, String brightness, FrameSettingResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.setBrightness(requestId, brightness, responseListener);
        }
    }

    @Override
    public void fetchBrightnessSensorSetting(String requestId, FrameSettingResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.fetchBrightnessSensorSetting(requestId, responseListener);
        }
    }

    @Override
    public void setBrightnessSensorSetting(String requestId, String sensorValue, FrameSettingResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.setBrightnessSensorSetting(requestId, sensorValue, responseListener);
        }
    }

    @Override
    public void fetchColorTemperature(String requestId, FrameSettingResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.fetchColorTemperature(requestId, responseListener);
        }
    }

    @Override
    public void setColorTemperature(String requestId, String colorTemperatureValue, FrameSettingResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.setColorTemperature(requestId, colorTemperatureValue, responseListener);
        }
    }

    @Override
    public void fetchMotionSensorTimer(String requestId, FrameSettingResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.fetchMotionSensorTimer(requestId, responseListener);
        }
    }

    @Override
    public void setMotionSensorTimer(String requestId, String motionSensorValue, FrameSettingResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.setMotionSensorTimer(requestId, motionSensorValue, responseListener);
        }
    }

    @Override
    public void fetchMotionSensitivity(String requestId, FrameSettingResponse responseListener) {
        Log.d(TAG, "fetchMotionSensitivity");
        if (frameWrapper != null) {
            frameWrapper.fetchMotionSensitivity(requestId, responseListener);
        }
    }

    @Override
    public void setMotionSensitivity(String requestId, String sensitivity, FrameSettingResponse responseListener) {
        Log.d(TAG, "setMotionSensitivity");
        if (frameWrapper != null) {
            frameWrapper.setMotionSensitivity(requestId, sensitivity, responseListener);
        }
    }

    @Override
    public void fetchSubscriptionUserDetails(String requestId, FrameSubscriptionUserResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.fetchSubscriptionUserDetails(requestId, responseListener);
        }
    }

    @Override
    public void fetchSubscriptionList(String requestId, FrameSubscriptionResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.fetchSubscriptionList(requestId, responseListener);
        }
    }

    @Override
    public void subscribe(String requestId, String productId, FrameSubscriptionResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.subscribe(requestId, productId, responseListener);
        }
    }

    @Override
    public void unsubscribe(String requestId, FrameSubscriptionResponse responseListener) {
        if (frameWrapper != null) {
            frameWrapper.unsubscribe(requestId, responseListener);
        }
    }

    /**
     * Timeout future for the current background cycle; null means none is pending, which lets
     * backgroundConnectionOnAppForeGrnd arm a new one.
     */
    private ScheduledFuture<?> mBackgroundConnectionScheduledFuture;
    /**
     * Once set, handleConnectionResponse ignores success and failure events; connect clears it.
     */
    private boolean mBackgroundConnectionTimeout;
    /**
     * One scheduler thread runs the timeout runnable, away from the threads that report connection
     * events.
     */
    private final ScheduledExecutorService mBackgroundConnectionTimeoutScheduler = Executors.newSingleThreadScheduledExecutor();
    private Runnable mBackgroundConnectionTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // After 40 seconds the cycle is abandoned: late events are ignored, the background
            // flag is dropped and a popup is forced so onDeviceDisconnected clears the device.
            mBackgroundConnectionTimeout = true;
            Log.i(TAG, "Fground2Bground mBackgroundConnectionTimeoutRunnable mBackgroundConnectionTimeout " + mBackgroundConnectionTimeout);
            SmartViewApplication.getInstance().mDisconnected_AppBackGround = false;
            SmartViewApplication.getInstance().showDisconnectionPopUp = true;
            onDeviceDisconnected();
        }
    };

    private final IRemoteEventListener mRemoteEventListener = new IRemoteEventListener() {
        @Override
        public void onRemoteEvent(RemoteEvents remoteEvent, Object data, com.samsung.multiscreen.RemoteControl.InputType inputType) {
            Log.v(TAG, "mRemoteEventListener onRemoteEvent ENTRY remoteEvent " + remoteEvent + " InputType " + inputType);
            // Keyboard events go to the registered screen, a disconnect is reported, and voice
            // events start or stop capture.
            switch (remoteEvent) {
                case SHOW_KEYBOARD:
                case SYNC_KEYBOARD:
                case HIDE_KEYBOARD:
                    if (mRemoteTVEventListener != null) {
                        mRemoteTVEventListener.onEventOccurred(remoteEvent, data, inputType);
                    }
                    break;
                case DISCONNECT:
                    onDeviceDisconnected();
                    break;

                case VOICE_PROCESSING:
                    Log.i(TAG, "VOICE_PROCESSING voiceClicked " + voiceClicked);
                    // The TV has the audio and is processing it, so capture stops.
                    voiceDataProvider.stop();
                    break;
                case VOICE_INACTIVE:
                    Log.i(TAG, "VOICE_INACTIVE");
                    break;
                case VOICE_RECORDING:
                    Log.i(TAG, "VOICE_RECORDING voiceClicked " + voiceClicked);
                    // Recording starts only when the user has pressed the voice button.
                    if (voiceClicked)
                        voiceDataProvider.start();
                    break;
                case VOICE_HIDE:
                    Log.i(TAG, "VOICE_HIDE voiceClicked " + voiceClicked);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Adds the task only while the queue has room; otherwise it is dropped and its listener is
     * never called.
     */
    private void addTaskToTaskQueue(FrameCommandTask task) {
        //add this task if there is capacity
        if (frameWrapper != null && frameWrapper.getFrameCommandTaskQueue().remainingCapacity() > 0)
            frameWrapper.getFrameCommandTaskQueue().add(task);
    }


}
