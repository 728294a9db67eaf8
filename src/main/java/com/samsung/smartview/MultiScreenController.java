/*
 * Keeps one shared controller that links the phone to a TV through the multiscreen library. It
 * builds the TV's service URI from its IP and model year, resolves the Service, creates the
 * application channel, and creates and connects the remote control channel. setService does
 * nothing until a setServiceUri variant has stored a URI, and initializeMSFRemoteControl does
 * nothing until setService has stored a Service. For 2016 models, initializeMSFRemoteControl
 * blocks on a Retrofit device-description request to pick the security mode; connect attempts are
 * scheduled with a bounded retry count. A nested handler probes a list of application ids over
 * HTTP and reports extra button support through a callback, while losing the tracked service
 * during search clears the service, URI and remote control.
 */
package com.samsung.smartview;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.samsung.multiscreen.Application;
import com.samsung.multiscreen.Channel;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Message;
import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Search;
import com.samsung.multiscreen.Service;
import com.samsung.smartview.api.DeviceDescriptionDevice;
import com.samsung.smartview.api.DeviceDescriptionResponse;
import com.samsung.smartview.api.RestService;
import com.samsung.smartview.remotecontrol.IRemoteChannelListener;
import com.samsung.smartview.service.twonky.TwonkyUtil;
import com.samsung.smartview.util.CompanionUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * @brief Manages the multiscreen service, the application channel and the remote control
 * channel to the TV. This implements singleton behavior.
 */
public class MultiScreenController {

    public static final String PM_DELIMITER_FOR_SAVING_POSITION = "$*?";

    private static final String CLASS_NAME = MultiScreenController.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(MultiScreenController.class
            .getName());
    /**
     * Passed together to createApplication in initializeApplication, so the application object
     * joins this channel of this application id on the service.
     */
    private static final String APP_ID = "org.volt.mycontents";
    private static final String CHANNEL_ID = "PartyMode";

    private RemoteControlChannelListener remoteControlChannelListener;
    private ChannelListener channelListener;
    private Application application;
    private Service service;
    private RemoteControl mRemoteControl;
    /**
     * Event name used both to listen for the TV's check message and to publish the reply that
     * carries the device name.
     */
    private static final String CHECK_CONNECT = "checkConnect";
    private String deviceName;
    private Context applicationContext;
    private Result<Service> serviceCallback;
    private String serviceUri;
    /**
     * The first scheduled connect runs at once; each later attempt waits DELAY_REMOTE_CONNECT, 10
     * 000 ms. After NUMBER_OF_CONNECT_ATTEMPTS, 5, scheduled attempts, connectMSFRemote stops
     * scheduling and drops the service instead.
     */
    private static final int FIRST_DELAY_REMOTE_CONNECT = 0;
    private static final int DELAY_REMOTE_CONNECT = 10 * 1000;
    private static final int NUMBER_OF_CONNECT_ATTEMPTS = 5;
    /**
     * Number of connect attempts scheduled since the last reset. initializeMSFRemoteControl resets
     * it to 0, and so does the loss of the tracked service.
     */
    private int iRemoteContentCallCount = 0;
    /**
     * Plain and secure ports, combined with the TV IP to build both serviceUri and the base URL of
     * the device description request. The model year decides which pair of port and scheme is
     * used.
     */
    private static final String PORT_NUMBER = "8001";
    private static final String HTTPS_PORT_NUMBER = "8002";
    private static final String PROTOCOL_NAME_LOWERCASE = "http";
    private static final String HTTPS_PROTOCOL_NAME_LOWERCASE = "https";
    private static final int PARTY_MODE_CONNECT_TIMEOUT = 5 * 1000;
    private static final int REMOTE_CONNECTION_TIMEOUT = 90 * 1000;
    private static final boolean SUPPORT_VOICE = true;
    private static final int DELAY_CALL_TO_SETSERVICE = 5 * 1000;
    private static final int FIRST_CHECK_PARTY_MODE_SUPPORT_TIMEOUT = 5;
    private static final int PROTOCOL_MAJOR_VERSION = 1;
    private static final int PROTOCOL_MINOR_VERSION = 1;
    private static final String HEADER_SLDEVICE_ID_VALUE = "12345";
    private static final String HEADER_SLDEVICE_ID_NAME = "SLDeviceID";
    private static final String HEADER_USER_AGENT_VALUE = "Android-Phone";
    private static final String HEADER_USER_AGENT_NAME = "User-Agent";
    private static final String PROTOCOL_NAME = "HTTP";
    /**
     * Application ids probed in array order by the extra button check, one HTTP request per id,
     * until one answers 200 or all four have been tried.
     */
    private static final String[] EXTRA_KEY_SERVICE_APP_ID = { "ExtraService",
             "3201411000404","3201506003502","3201503001633"};
    // Check if SmartHub is ON and TV supports EDEN in 2016 TVs
    private boolean isTVEdenEnabled;
    /**
     * Agreement flag as a string, as reported in the device description. It starts as "false"
     * through resetEdenData and is replaced by whatever the TV reports.
     */
    private String mSmartHubAgreement;
    private String mTVIPAddress;

    /**
     * Lazily created single instance returned by getInstance; every field below is shared through
     * it.
     */
    private static MultiScreenController instance;

    /**
     * Set by setSecToken and handed to the remote control in secure mode for model years at or
     * after the DEVICE_2017_ORSAY ordinal. getSecuritytoken does not return this field; it reads
     * the token from the remote control instead.
     */
    private String securitytoken;
    /**
     * Outside listener that RemoteControlChannelListener forwards connect, disconnect, ready and
     * error events to. When it is null, those events are only logged.
     */
    private IRemoteChannelListener mRemoteChannelListener;
    private static boolean isListModified = false;

    private final String ITEM_INDEX = "index";
    private final String ITEM_URL = "url";
    private final String ITEM_ARTIST = "artist";
    private final String ITEM_TITLE = "title";
    private final String ITEM_MEDIA = "media";
    private final String LIST_ITEM = "listItems";
    private final String TYPE = "type";
    private final String PARTY_MODE_LIST = "PartyModeList";
    private final String FIRST_CLIENT = "FirstClient";
    private final String DEVICE_NAME = "devicename";

    /**
     * Starts with EDEN detection cleared, so isTVEdenEnabled reads false and the agreement flag
     * reads "false" until a check runs.
     */
    private MultiScreenController(){
        resetEdenData();
    }

    /**
     * Function to create singleton instance.
     */
    public static MultiScreenController getInstance(){

        // Created on the first call; later calls return the same object, so every caller shares
        // the service, channel and remote control fields.
        if (instance == null){
            instance = new MultiScreenController();
        }
        return instance;
    }

    public void resetEdenData() {

        // Called before each EDEN check, so the result from an earlier TV cannot carry over into
        // the next security mode decision.
        isTVEdenEnabled = false;
        mSmartHubAgreement = FALSE;
    }

    public RemoteControl getRemoteControl() {
        return mRemoteControl;
    }

    /**
     * Null until a setServiceUri variant runs, and null again after the search reports the tracked
     * service as lost.
     */
    public String getServiceUri() {
        logger.entering(CLASS_NAME, "getServiceUri serviceUri " + serviceUri);
        logger.exiting(CLASS_NAME, "getServiceUri");
        return serviceUri;
    }

    public String getHttpsTVURI() {
        return HTTPS_PROTOCOL_NAME_LOWERCASE + "://" + mTVIPAddress + ":" + HTTPS_PORT_NUMBER;
    }

    public String getTVURI() {
        return PROTOCOL_NAME_LOWERCASE + "://" + mTVIPAddress + ":" + PORT_NUMBER;
    }

    public void setServiceUri(TVINFO m_remoteInfo, String m_tvIPAddress, Context context) {
        this.applicationContext = context;
        mTVIPAddress = m_tvIPAddress;
        if (m_remoteInfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal()) {
            serviceUri = HTTPS_PROTOCOL_NAME_LOWERCASE + "://" + m_tvIPAddress + ":" + HTTPS_PORT_NUMBER + "/api/v2/";
        } else {
            serviceUri = PROTOCOL_NAME_LOWERCASE + "://" + m_tvIPAddress + ":" + PORT_NUMBER + "/api/v2/";
        }

        registerServiceListeners(applicationContext);
    }

    /*
    Sets the service URI for 2015 TVs, which are always reached over plain HTTP.
     */
    public void setServiceUri2015TV(String m_tvIPAddress, Context context){
        this.applicationContext = context;
        mTVIPAddress = m_tvIPAddress;
        serviceUri = "http://" + m_tvIPAddress + ":" + "8001/api/v2/";
    }


    /**
     * Creates a new Search for the context and attaches loss, found and stop listeners. Only the
     * loss listener changes controller state, and each call creates another Search with its own
     * listeners.
     */
    public void registerServiceListeners(Context context) {
        Search search = Service.search(context);
        search.setOnServiceLostListener(new Search.OnServiceLostListener() {

            @Override
            public void onLost(Service serviceLost) {
                final String ON_LOST_METHOD_NAME = "Search.OnServiceFoundListener";
                logger.entering(ON_LOST_METHOD_NAME, "onLost Service lost for " + serviceLost.toString());
                Uri serviceUrl = serviceLost.getUri();
                logger.warning("Lost Service uri: " + serviceUrl.toString() + " getServiceUri() " + getServiceUri());
                // Reacts only to the tracked TV. getServiceUri is tested for null first because
                // this very block sets it to null. On a match, the retry counter, remote control,
                // service and URI are all cleared, so setService does nothing until a new URI is
                // set.
                if (getServiceUri() != null && getServiceUri().equals(serviceUrl.toString())) {
                    iRemoteContentCallCount = 0;
                    if (mRemoteControl != null) {
                        // The remote control is told to disconnect before its reference is
                        // dropped, so its connection is closed rather than merely forgotten.
                        mRemoteControl.disconnect();
                    }
                    mRemoteControl = null;
                    service =null;
                    serviceUri = null;
                }
                logger.exiting(ON_LOST_METHOD_NAME, "onLost");
            }
        });

        search.setOnServiceFoundListener(new Search.OnServiceFoundListener() {

        @Override
        public void onFound(Service service) {
            final String ON_FOUND_METHOD_NAME = "Search.OnServiceFoundListener";
            logger.entering(ON_FOUND_METHOD_NAME, "onFound Service Found for " + service.toString());
            logger.exiting(ON_FOUND_METHOD_NAME, "onFound");
        }
    });

        search.setOnStopListener(new Search.OnStopListener()
    {
        @Override
        public void onStop()
        {
            final String ON_STOP_METHOD_NAME = "onStop";
            logger.entering(CLASS_NAME, ON_STOP_METHOD_NAME);
            logger.exiting(CLASS_NAME, ON_STOP_METHOD_NAME);
        }
    });
}

    /**
     * The callback is read when setService finishes, so it must be set before that answer arrives
     * to be notified.
     */
    public void setServiceCallback(Result<Service> callback) {
        logger.entering(CLASS_NAME, "setServiceCallback");
        serviceCallback = callback;
        logger.exiting(CLASS_NAME, "setServiceCallback");
    }

    /**
     * Clears only the Service reference. initializeApplication, initializeMSFRemoteControl and the
     * remote control retries all need it set.
     */
    public void resetService() {
        service = null;
    }

    public Service getService() {
        return service;
    }

    /**
     * Resolves the Service for serviceUri asynchronously, and does nothing when serviceUri is
     * null. Success runs onServiceSuccess; failure goes to serviceCallback if one was set. The
     * local serviceUri shadows the field and holds the same value.
     */
    public void setService() {
        logger.entering(CLASS_NAME, "setService");
        if (serviceUri != null) {
            String serviceUri = getServiceUri();
            Uri uri = Uri.parse(serviceUri);
            Service.getByURI(uri, new Result<Service>() {

                @Override
                public void onSuccess(Service ser) {
                    logger.entering(CLASS_NAME, "onSuccess");
                    onServiceSuccess(ser);
                }

                @Override
                public void onError(com.samsung.multiscreen.Error error) {
                    logger.entering(CLASS_NAME, "onError");
                    logger.warning("Error!! Service.getByURI" + error);
                    if (serviceCallback != null) {
                        serviceCallback.onError(error);
                    }
                }
            });
        }
        logger.exiting(CLASS_NAME, "setService");
    }

    /**
     * Order matters here. service and channelListener must be set before initializeApplication,
     * which reads both, and only then is serviceCallback told, so the caller already sees an
     * application object.
     */
    private void onServiceSuccess(Service ser) {
        logger.entering(CLASS_NAME, "onServiceSuccess");
        service = ser;
        channelListener = new ChannelListener();
        initializeApplication();
        if (serviceCallback != null) {
            serviceCallback.onSuccess(ser);
        }
        logger.exiting(CLASS_NAME, "onServiceSuccess");
    }

    public void setSecToken(String securitytoken) {
        this.securitytoken = securitytoken;
    }

    /**
     * Reads the token from the current remote control, so it requires mRemoteControl to be
     * non-null, which means initializeMSFRemoteControl must already have created one.
     */
    public String getSecuritytoken(){
        return mRemoteControl.getToken();
    }

    /**
     * Asks the TV for its device description through Retrofit. When the agreement flag equals
     * "true", it reads EDEN_available from the isSupport JSON string. The call is asynchronous,
     * and the latch is counted down on both response and failure, so the waiting caller resumes
     * either way.
     */
    private void checkIfTVIsEdenCompatible(TVINFO m_remoteInfo, final CountDownLatch latch) {
        logger.entering(CLASS_NAME, "checkIfTVIsEdenCompatible");
        String url;
        // Same model year rule as setServiceUri, but with no /api/v2/ path, because this is the
        // Retrofit base URL that getSmartHubFlag resolves against.
        if (m_remoteInfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal()) {
            url = HTTPS_PROTOCOL_NAME_LOWERCASE + "://" + m_remoteInfo.m_szIP + ":" + HTTPS_PORT_NUMBER;
        } else {
            url = PROTOCOL_NAME_LOWERCASE + "://" + m_remoteInfo.m_szIP + ":" + PORT_NUMBER;

        }

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RestService restService = retrofit.create(RestService.class);
        Callback<DeviceDescriptionResponse> callback = new Callback<DeviceDescriptionResponse>() {

            @Override
            public void onResponse(Call<DeviceDescriptionResponse> call,
                                   Response<DeviceDescriptionResponse> response) {
                final String ON_RESPONSE_METHOD_NAME = "Callback<DeviceDescriptionResponse>";
                logger.entering(ON_RESPONSE_METHOD_NAME, "onResponse");

                // A missing body or device leaves isTVEdenEnabled as the caller reset it, false,
                // and leaves the agreement flag at "false".
                if (response != null && response.body() != null) {
                    DeviceDescriptionDevice device = response.body().getDevice();
                    if (device != null) {
                        mSmartHubAgreement = response.body().getDevice().getSmartHubAgreement();

                        if (TRUE.equalsIgnoreCase(mSmartHubAgreement)) {
                            String smartHubAgreement = response.body().getIsSupport();
                            try {
                                // isSupport is itself JSON text. A parse error, or a missing
                                // EDEN_available key that makes getString throw, lands in the
                                // catch and sets false.
                                JSONObject jsonObject = new JSONObject(smartHubAgreement);
                                String isEdenEnabled = jsonObject.getString("EDEN_available");
                                if (isEdenEnabled.equalsIgnoreCase(TRUE)) {
                                    logger.fine("isTVEdenEnabled = true");
                                    isTVEdenEnabled = true;
                                } else {
                                    logger.fine( "isTVEdenEnabled = false");
                                    isTVEdenEnabled = false;
                                }
                            } catch (Exception e) {
                                isTVEdenEnabled = false;
                                logger.fine( "isTVEdenEnabled = false");
                                logger.warning("JSON Exception: " + e.getLocalizedMessage());
                            }
                        } else {
                            logger.fine( "isTVEdenEnabled = false");
                            isTVEdenEnabled = false;
                        }
                    }
                }
                // Reached after every branch, so the latch in initializeMSFRemoteControl is
                // released even when the body or device is missing.
                latch.countDown();

                logger.exiting(ON_RESPONSE_METHOD_NAME, "onResponse");
            }

            @Override
            public void onFailure(Call<DeviceDescriptionResponse> call, Throwable t) {
                final String ON_FAILURE = "Callback<DeviceDescriptionResponse>";
                logger.entering(ON_FAILURE, "onFailure");

                logger.warning("On Failure: TV didn't respond to the IP address");
                logger.warning("On Failure: " + t.getLocalizedMessage());

                isTVEdenEnabled = false;
                latch.countDown();
                logger.exiting(ON_FAILURE, "onFailure");
            }
        };

        // enqueue returns at once; the answer arrives later through the callback above.
        Call<DeviceDescriptionResponse> call = restService.getSmartHubFlag();

        call.enqueue(callback);
        logger.exiting(CLASS_NAME,"checkIfTVIsEdenCompatible");
    }

    /**
     * Method to initialize the remoteControl channel.
     */
    public boolean initializeMSFRemoteControl(Result<Client> callBack,
                                              RemoteControl.OnRemoteControlListener onRemoteControlListener, TVINFO m_remoteInfo) {
        // Builds a fresh remote control from the current service, wires the listeners, picks the
        // security mode by model year and schedules the first connect. Returns true only when a
        // remote control was created and a connect scheduled. It returns false with no callback
        // when service is null, and false after callBack.onError(null) when the service offers no
        // remote control.
        final String INITIALIZE_MSFREMOTE_METHOD = "initializeMSFRemoteControl";
        logger.entering(CLASS_NAME, INITIALIZE_MSFREMOTE_METHOD);
        // Clearing the old control and the counter first means a failed init leaves no stale
        // control, and the new connect starts at attempt 0 with no delay.
        mRemoteControl = null;
        iRemoteContentCallCount = 0;
        boolean bStatus = false;
        if(service != null) {
            mRemoteControl = service.createRemoteControl();
            if (mRemoteControl == null) {
                logger.warning("remote control feature is not supported");
                callBack.onError(null);
            } else {
                remoteControlChannelListener = new RemoteControlChannelListener();
                if (remoteControlChannelListener != null) {
                    mRemoteControl.setOnConnectListener(remoteControlChannelListener);
                    mRemoteControl.setOnDisconnectListener(remoteControlChannelListener);
                    mRemoteControl.setOnClientConnectListener(remoteControlChannelListener);
                    mRemoteControl.setOnClientDisconnectListener(remoteControlChannelListener);
                    mRemoteControl.setOnReadyListener(remoteControlChannelListener);
                    mRemoteControl.setOnErrorListener(remoteControlChannelListener);
                }
                // set security mode for TVs
                if (m_remoteInfo.m_nModelYear >= CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY.ordinal()) {
                    //for 2017 we will have the security key
                    mRemoteControl.setSecurityMode(true, securitytoken);
                } else if ((m_remoteInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY.ordinal()) ||
                        (m_remoteInfo.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN.ordinal())) {
                    // For 2016 models the EDEN check decides secure mode. The latch makes this
                    // thread wait for the asynchronous answer; await has no timeout, so it waits
                    // until onResponse or onFailure runs. If the check throws before enqueuing,
                    // the latch is released at once and EDEN stays false from the reset.
                    CountDownLatch latch = new CountDownLatch(1);
                    try {
                            // Just in case, reset the mSmartHubAgreement
                            resetEdenData();
                            // Check if edn is enabled in the TV
                            checkIfTVIsEdenCompatible(m_remoteInfo, latch);
                    } catch (Exception e) {
                        latch.countDown();
                        logger.warning("Exception in checkIfTVIsEdenCompatible");
                        e.printStackTrace();
                    }

                    // An interrupt ends the wait early. isTVEdenEnabled then holds whatever was
                    // set so far, which is false after the reset unless the answer already
                    // arrived.
                    try {
                        logger.fine("Before latch.await()");
                        latch.await();
                        logger.fine("After latch.await()");
                    } catch (InterruptedException e) {
                        logger.warning("InterruptedException in latch.await");
                        e.printStackTrace();
                    }

                    if (isTVEdenEnabled)
                        mRemoteControl.setSecurityMode(true, "");
                    else
                        mRemoteControl.setSecurityMode(false, "");
                }
                // Models older than 2016 match neither branch, so setSecurityMode is not called
                // and the remote control keeps the mode it was created with.
                mRemoteControl.setDebug(true);
                mRemoteControl.setOnRemoteControlListener(onRemoteControlListener);
                logger.fine("mRemoteControl isSecurityMode: " + mRemoteControl.isSecurityMode());
                // iRemoteContentCallCount was reset to 0 above, so this first attempt is scheduled
                // with no delay.
                this.connectMSFRemote(callBack);
                bStatus = true;
            }
        }
        logger.exiting(CLASS_NAME,INITIALIZE_MSFREMOTE_METHOD);
        return bStatus;
    }

    /**
     * Schedules one connect attempt on a new single-thread scheduler and counts it. For example,
     * calls 1 to 5 are scheduled with delays of 0, 10 000, 10 000, 10 000 and 10 000 ms, while a
     * sixth call schedules nothing and clears service. The outcome reaches the caller through
     * callBack from the remote control.
     */
    public void connectMSFRemote(final Result<Client> callBack) {
        final String CONNECT_MSF_REMOTE_METHOD = "connectMSFRemote";
        logger.entering(CLASS_NAME, CONNECT_MSF_REMOTE_METHOD);
        if (iRemoteContentCallCount < NUMBER_OF_CONNECT_ATTEMPTS) {
            ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.schedule(new Runnable() {

                public void run() {
                    final Map<String, String> attributes = new HashMap<String, String>();
                    // The device name is Base64 encoded. Base64.DEFAULT wraps its output with
                    // newlines, so these are stripped to keep the attribute on one line.
                    attributes.put("name", Base64.encodeToString(TwonkyUtil.getDeviceName(false).getBytes(), Base64.DEFAULT).replaceAll("\n", ""));
                    // Copied to a local, so a concurrent onLost that sets mRemoteControl to null
                    // cannot change it between the null check and connect. A null control reports
                    // onError(null).
                    RemoteControl remoteControl = mRemoteControl;
                    if (remoteControl == null) {
                        callBack.onError(null);
                        return;
                    }
                    // Defaults to 30 000 ms; setConnectionTimeout changes it for every attempt
                    // that runs afterwards.
                    remoteControl.setConnectionTimeout(mConnectionTimeout);
                    remoteControl.connect(attributes, callBack);
                }
            }, (iRemoteContentCallCount == 0) ? FIRST_DELAY_REMOTE_CONNECT : DELAY_REMOTE_CONNECT,
                    TimeUnit.MILLISECONDS);
            // shutdown only refuses new tasks. By the ScheduledThreadPoolExecutor default, the
            // task already scheduled still runs after its delay, and then the thread ends.
            scheduledExecutorService.shutdown();
            iRemoteContentCallCount++;
        } else {
            // Giving up clears service, so initializeMSFRemoteControl and initializeApplication do
            // nothing until setService succeeds again.
            resetService();
            logger.warning("iRemoteContentCallCount attempts exceeded " + iRemoteContentCallCount);
        }
        logger.exiting(CLASS_NAME, CONNECT_MSF_REMOTE_METHOD);
    }

    private volatile boolean partyModeSupport = false;
    private final String PARTYMODE_ENABLE = "partymode_enable";
    private final String RUNNING = "running";
    /**
     * Compared case-insensitively with the strings the TV returns in the EDEN check.
     */
    private final String FALSE = "false";
    private final String TRUE = "true";
    private boolean isPlayerStarted = false;

    private int mConnectionTimeout = 30 *1000;
    public void setConnectionTimeout(int connectionTimeout) {
        mConnectionTimeout = connectionTimeout;
    }

    /**
     * Creates the application object for APP_ID on CHANNEL_ID and registers its handlers, but does
     * not connect. It needs channelListener set first, as onServiceSuccess does, and a null
     * service leaves application unchanged.
     */
    public void initializeApplication() {
        if (service != null) {
            application = service.createApplication(APP_ID, CHANNEL_ID);
            //Check connect to get device details
            application.addOnMessageListener(CHECK_CONNECT, new Channel.OnMessageListener() {
                @Override
                public void onMessage(Message arg0) {
                    final String ON_MESSAGE_METHOD_NAME = "onMessage";
                    // Each checkConnect message is answered by publishing checkConnect with a JSON
                    // body holding the device name. For example, name N gives {"devicename":"N"}.
                    // The null check on application covers a disconnectApplication that ran in
                    // between.
                    deviceName =  SmartViewShare.getInstance().getDeviceName();
                    logger.info("Message Received " + arg0.getEvent());
                    JSONObject json = new JSONObject();
                    try{
                        json.put(DEVICE_NAME, deviceName);
                        if (application != null) {
                            logger.info(ON_MESSAGE_METHOD_NAME + " Send Event: " + CHECK_CONNECT + " " + DEVICE_NAME + " " + deviceName);
                            application.publish(CHECK_CONNECT, json.toString());
                        }
                    } catch (JSONException e) {
                        logger.info(": " + ON_MESSAGE_METHOD_NAME + " JSONException "+ e);
                    } catch (Exception e) {
                        logger.info(": " + ON_MESSAGE_METHOD_NAME + " Exception "+ e);
                    }
                }
            });
            application.setOnConnectListener(channelListener);
            application.setOnDisconnectListener(channelListener);
            application.setOnClientConnectListener(channelListener);
            application.setOnClientDisconnectListener(channelListener);
            application.setOnReadyListener(channelListener);
            application.setOnErrorListener(channelListener);
        }
    }

    private boolean connectingApp = false;
    private boolean isSendToTvButtonClicked = false;
    private boolean backPressActionPerformed = false;

    /**
     *  Listener for the application channel
     */
    public class ChannelListener implements Channel.OnConnectListener,
    Channel.OnDisconnectListener, Channel.OnClientConnectListener,
    Channel.OnClientDisconnectListener, Channel.OnErrorListener , Channel.OnReadyListener{

        /**
         * Application channel events are only logged; none of these handlers changes controller
         * state.
         */
        @Override
        public void onError(com.samsung.multiscreen.Error error) {
            logger.entering(CLASS_NAME, "ChannelListener::onError" + error.getMessage());
            logger.info("ChannelListener in on error" + error.getMessage());
        }

        @Override
        public void onClientDisconnect(Client client) {
            logger.entering(CLASS_NAME, "ChannelListener::onClientDisconnect" + client.toString());
            if (client.isHost()) {
                logger.info("in ChannelListener on client disconnect and client is host");
            } else {
                logger.info("in ChannelListener on client disconnect and client is not host");
            }
        }

        @Override
        public void onClientConnect(Client client) {
            logger.entering(CLASS_NAME, "ChannelListener::onClientConnect");
        }

        @Override
        public void onDisconnect(Client client) {
            logger.entering(CLASS_NAME, "ChannelListener::onDisconnect");
        }

        @Override
        public void onConnect(Client client) {
            logger.entering(CLASS_NAME, "ChannelListener::onConnect");
        }

        @Override
        public void onReady() {
            logger.entering(CLASS_NAME, "ChannelListener::onReady");
        }
    }

    /**
     * Clears application only when it is connected. An application object that is not connected is
     * kept until initializeApplication replaces it.
     */
    public void disconnectApplication(){
        if (application != null && application.isConnected()){
            application.disconnect();
            application = null;
        }
    }

    /**
     *  Listener for remote control channel
     */
    public class RemoteControlChannelListener implements Channel.OnConnectListener,
    Channel.OnDisconnectListener, Channel.OnClientConnectListener,
    Channel.OnClientDisconnectListener, Channel.OnErrorListener,Channel.OnReadyListener{

       /**
        * Connect, disconnect, ready and error are forwarded to mRemoteChannelListener, which is
        * read at event time, so a listener set later still receives later events. Client connect
        * and disconnect are only logged.
        */
       @Override
        public void onError(com.samsung.multiscreen.Error error) {
            logger.entering("RemoteControlChannelListener", "onError" + error.getMessage());
            logger.warning("RemoteControlChannelListener::onError" + error.getMessage());
            if(mRemoteChannelListener != null) {
               mRemoteChannelListener.onError(error);
           } else {
                logger.warning("mRemoteChannelListener is null");
           }
            logger.exiting("RemoteControlChannelListener", "onError");
       }

        @Override
        public void onClientDisconnect(Client client) {
            logger.entering("RemoteControlChannelListener", "onClientDisconnect" + client.toString());
            if (client.isHost()) {
                logger.warning("Client is host");
            } else {
                logger.warning("Client is not host");
            }
            logger.exiting("RemoteControlChannelListener", "onClientDisconnect");
        }
        @Override
        public void onClientConnect(Client client) {
            logger.entering("RemoteControlChannelListener", "onClientConnect");
            logger.exiting("RemoteControlChannelListener", "onClientConnect");
        }

        @Override
        public void onDisconnect(Client client) {
            logger.entering("RemoteControlChannelListener", "onDisconnect");
            logger.warning("RemoteControlChannelListener onDisconnect");
            if(mRemoteChannelListener != null) {
                mRemoteChannelListener.onDisconnect(client);
            } else {
                logger.warning("mRemoteChannelListener is null");
            }
            logger.exiting("RemoteControlChannelListener", "onDisconnect");
        }

        @Override
        public void onConnect(Client client) {
            logger.entering("RemoteControlChannelListener", "onConnect");
            if(mRemoteChannelListener != null) {
               mRemoteChannelListener.onConnect(client);
           } else {
               logger.warning("mRemoteChannelListener is null");
           }
            logger.exiting("RemoteControlChannelListener", "onConnect");
       }

        @Override
        public void onReady() {
            logger.entering("RemoteControlChannelListener", "onReady");
            if(mRemoteChannelListener != null) {
               mRemoteChannelListener.onReady();
           } else {
               logger.warning("mRemoteChannelListener is null");
           }
            logger.exiting("RemoteControlChannelListener", "onReady");
       }
    }

    /**
     * Can be set before or after the remote control exists, because forwarding reads this field on
     * each event.
     */
    public void setRemoteControlChannelListener(IRemoteChannelListener remoteChannelListener) {
       mRemoteChannelListener = remoteChannelListener;
    }

    private boolean isExtraButtonSupport = false;

    public void setExtraButtonSupport(boolean isSupport) {
        // The entry log shows the old value, because it is built before the assignment.
        logger.entering(CLASS_NAME, "setExtraButtonSupport isExtraButtonSupport: " + isExtraButtonSupport);
        isExtraButtonSupport = isSupport;
        logger.exiting(CLASS_NAME, "setExtraButtonSupport");
    }

    public boolean getExtraButtonSupport() {
        logger.entering(CLASS_NAME, "getExtraButtonSupport isExtraButtonSupport: " + isExtraButtonSupport);
        return isExtraButtonSupport;
    }

    /**
     * Function to send voice data to the TV
     */
    public void sendVoice(byte[] Payload){
        // Requires initializeMSFRemoteControl to have created a remote control; until then,
        // mRemoteControl is null here.
        mRemoteControl.sendVoice(Payload);
    }

    /**
     * Function to know whether the connected TV supports voice or not.
     */
    public boolean isVoiceSupported(){

        // Answers false when no remote control exists, instead of calling into a null reference.
        return ((mRemoteControl != null) ? (mRemoteControl.isVoiceSupported()): false);
    }

    /**
     * Function to know whether the smart hub agreement is agreed in EDEN TV or not.
     */
    public String getSmartHubAgreement() {
        return mSmartHubAgreement;
    }

    /**
     * @brief Function to get whether EDEN is enabled on the TV
     */
    public boolean isTVEdenEnabled() {
        return isTVEdenEnabled;
    }

    /**
     * Replaced on every checkExtraButtonSupport call and cleared by cancelCheckExtraButtonSupport.
     */
    private CheckExtraButtonRequestHandler checkExtraButtonRequestHandler;

    /**
     * Probes the service's applications endpoint for each id in EXTRA_KEY_SERVICE_APP_ID in turn,
     * waiting up to 5 seconds per request, and reports isExtraButtonSupport to the callback after
     * every submitted attempt. The first attempt runs on the caller's thread and each later one on
     * a new thread. A 200 answer, an interrupt or a cancellation ends probing and shuts the pool
     * down.
     */
    private class CheckExtraButtonRequestHandler{
        private static final int CHECK_REMOTE_EXTRA_SUPPORT_NUMBER_OF_THREADS = 2;
        /**
         * Pool that runs the blocking HTTP requests, so the probing thread can bound each one with
         * Future.get.
         */
        ScheduledExecutorService remoteExtraButton = Executors
                .newScheduledThreadPool(CHECK_REMOTE_EXTRA_SUPPORT_NUMBER_OF_THREADS);
        private Future<HttpResponse> remoteExtraButtonTask = null;
        private final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
        private static final int RESPONSE_WAIT_TIME = 5;
        /**
         * Next id to probe. checkExtraButtonTaskExecute resets it to 0, and
         * executeRemoteExtraButtonSupport advances it when it builds the request, so each new task
         * probes the next id even after a timeout.
         */
        private int extraKeyCheckAppIdIndex;
        private Context context;
        private IExtraButtonSupport mExtraButtonSupport;

        private  final Logger logger = Logger.getLogger(CheckExtraButtonRequestHandler.class
                .getName());

        /**
         * Builds serviceUri + "applications/" + next id; for example, serviceUri S at index 1
         * gives S + "applications/" + the second id. It sends a GET with HTTP/1.1 forced and the
         * two fixed headers, and returns the raw response for the caller to inspect.
         */
        private HttpResponse executeRemoteExtraButtonSupport() throws IOException {

            final String EXECUTE_REMOTE_EXTRABUTTON = "executeRemoteExtraButtonSupport";
            logger.entering(CLASS_NAME, EXECUTE_REMOTE_EXTRABUTTON);

            String executeRequestUrl = getServiceUri() + "applications/" + EXTRA_KEY_SERVICE_APP_ID[extraKeyCheckAppIdIndex++];
            logger.config("executeRemoteExtraButtonSupport requestUrl " + executeRequestUrl);

            HttpClient httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            ProtocolVersion requiredProtocolVersion = new ProtocolVersion(
                    PROTOCOL_NAME,
                    PROTOCOL_MAJOR_VERSION, PROTOCOL_MINOR_VERSION);
            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
                    requiredProtocolVersion);
            HttpGet httpRequestGet = new HttpGet(executeRequestUrl);
            httpRequestGet.addHeader(HEADER_SLDEVICE_ID_NAME,
                    HEADER_SLDEVICE_ID_VALUE);
            httpRequestGet.addHeader(HEADER_USER_AGENT_NAME,
                    HEADER_USER_AGENT_VALUE);
            final String EXECUTE_REMOTE_EXTRABUTTON_EXECUTE = "HTTPResponse " + EXECUTE_REMOTE_EXTRABUTTON +" execute Request";
            logger.info(EXECUTE_REMOTE_EXTRABUTTON_EXECUTE);
            // Blocking call on a pool thread; an IOException propagates to the Future and surfaces
            // in get.
            return httpClient.execute(httpRequestGet);

        }
        /**
         * Starts the next probe on a fresh thread, so the finished probe's thread returns instead
         * of nesting another probe. Once the index has passed the last id, it shuts the pool down;
         * for example, after the fourth id the index is 4, equal to the length.
         */
        private void checkRemoteExtraButtonTaskWithNextAppId() {

            final String CHECK_REMOTE_EXTRA_BUTTON_TASK_NEXT_APPID = "checkRemoteExtraButtonTaskWithNextAppId";
            logger.entering(CLASS_NAME, CHECK_REMOTE_EXTRA_BUTTON_TASK_NEXT_APPID);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (extraKeyCheckAppIdIndex <= (EXTRA_KEY_SERVICE_APP_ID.length - 1)) {
                        checkRemoteExtraButtonTask(5);
                    } else {
                        remoteExtraButton.shutdown();
                    }
                }
            }).start();

            logger.exiting(CLASS_NAME, CHECK_REMOTE_EXTRA_BUTTON_TASK_NEXT_APPID);
        }

        private void checkRemoteExtraButtonTask(final int responseWaitTime) {

            final String CHECK_REMOTE_EXTRA_BUTTON_TASK = "checkRemoteExtraButtonTask";
            logger.entering(CLASS_NAME, CHECK_REMOTE_EXTRA_BUTTON_TASK + " with timeout " + responseWaitTime);
            // Stays true for 404, 500, other codes, timeouts and other errors, so all of these
            // move on to the next id. Only 200, an interrupt or a cancellation set it false.
            boolean isExecuteRemoteExtraSupportAgain = true;
            try {
                remoteExtraButtonTask = remoteExtraButton.submit(new Callable<HttpResponse>() {
                    @Override
                    public HttpResponse call() throws Exception {
                        return executeRemoteExtraButtonSupport();
                    }
                });
            } catch (RejectedExecutionException e) {
                // A pool that is already shut down, for example by cancelExtraButtonRequest,
                // rejects the task; the method then returns without notifying the callback.
                logger.logp(Level.WARNING, CLASS_NAME, CHECK_REMOTE_EXTRA_BUTTON_TASK + " ", "RejectedExecutionException");
                return;
            }
            try {

                // Waits at most responseWaitTime seconds, while the request runs on its pool
                // thread.
                HttpResponse extraButtonHttpResponse = remoteExtraButtonTask.get(responseWaitTime, TIME_UNIT);

                int statusCode = extraButtonHttpResponse.getStatusLine().getStatusCode();
                logger.info("extra button task status code " + statusCode);
                switch (statusCode) {
                case HttpStatus.SC_OK:
                    // A 200 answer sets support to true and stops probing, so later ids are not
                    // tried.
                    isExtraButtonSupport = true;
                    isExecuteRemoteExtraSupportAgain = false;
                    logger.info("HTTPResponse is SC_OK");
                    // consumeContent reads the rest of the body so the connection's resources are
                    // released.
                    extraButtonHttpResponse.getEntity().consumeContent();
                    break;
                case HttpStatus.SC_NOT_FOUND:
                    // A 404 is logged and then falls into the 500 case, which also consumes the
                    // body; both lead on to the next id.
                    logger.warning("HTTPResponse is SC_NOT_FOUND");
                    // falls through
                case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                    logger.warning("HTTPResponse is SC_INTERNAL_SERVER_ERROR");
                    extraButtonHttpResponse.getEntity().consumeContent();
                    break;

                default:
                    break;

                }

            } catch (HttpHostConnectException e) {
                logger.logp(Level.WARNING, CLASS_NAME, CHECK_REMOTE_EXTRA_BUTTON_TASK + " ", e.getMessage(), e);
            } catch (InterruptedException e) {
                isExecuteRemoteExtraSupportAgain = false;
                logger.logp(Level.WARNING, CLASS_NAME, CHECK_REMOTE_EXTRA_BUTTON_TASK + " ", e.getMessage(), e);
            } catch (CancellationException e) {
                isExecuteRemoteExtraSupportAgain = false;
                logger.logp(Level.WARNING, CLASS_NAME, CHECK_REMOTE_EXTRA_BUTTON_TASK + " ", "CancellationException");

            } catch (TimeoutException e) {
                // On timeout, the still-running request is cancelled with an interrupt before the
                // next id is tried.
                remoteExtraButtonTask.cancel(true);
                logger.logp(Level.WARNING, CLASS_NAME, CHECK_REMOTE_EXTRA_BUTTON_TASK + " ", e.getMessage(), e);
            } catch (Exception e) {
                remoteExtraButtonTask.cancel(true);
                logger.logp(Level.WARNING, CLASS_NAME, CHECK_REMOTE_EXTRA_BUTTON_TASK + " ", e.getMessage(), e);
            } finally {
                // Runs after every submitted attempt, so the callback can be called several times,
                // with false each time until an id answers 200.
                logger.config("checkRemoteExtraButtonTask isExtraButtonSupport " + isExtraButtonSupport);
                mExtraButtonSupport.extraButtonSupport(isExtraButtonSupport);
            }
            // Continuing goes through checkRemoteExtraButtonTaskWithNextAppId; stopping shuts the
            // pool so no further task can be submitted.
            if (isExecuteRemoteExtraSupportAgain) {
                checkRemoteExtraButtonTaskWithNextAppId();
            } else {
                remoteExtraButton.shutdown();
            }
        }

        /**
         * Stores the callback, restarts at the first id and runs the first probe synchronously, so
         * the caller blocks for up to RESPONSE_WAIT_TIME, 5 seconds.
         */
        public void checkExtraButtonTaskExecute(final Context context, IExtraButtonSupport extraButtonSupport) {

            this.context = context;
            mExtraButtonSupport = extraButtonSupport;
            extraKeyCheckAppIdIndex = 0;
            checkRemoteExtraButtonTask(RESPONSE_WAIT_TIME);
        }

        public void cancelExtraButtonRequest() {
            // After shutdown, later submissions throw RejectedExecutionException, which ends the
            // chain. cancel(true) interrupts a request in flight, and a get still waiting on it
            // sees a CancellationException and stops.
            remoteExtraButton.shutdown();
            if(remoteExtraButtonTask != null)
                remoteExtraButtonTask.cancel(true);
        }
    }

    public void checkExtraButtonSupport(Context context, IExtraButtonSupport extraButtonSupport) {
        // The flag is reset before probing so the callback starts from false. Each call builds a
        // new handler with its own pool, and the field then refers only to that handler.
        isExtraButtonSupport = false;
        checkExtraButtonRequestHandler = new CheckExtraButtonRequestHandler();
        checkExtraButtonRequestHandler.checkExtraButtonTaskExecute(context, extraButtonSupport);
    }

    public void cancelCheckExtraButtonSupport() {
        // The null check allows calling this when no check was started. The field is then cleared,
        // so a second call does nothing.
        if(checkExtraButtonRequestHandler != null)
            checkExtraButtonRequestHandler.cancelExtraButtonRequest();
        checkExtraButtonRequestHandler = null;
    }

}
