/*
 * Connects to an art application on the TV over a multiscreen Channel, sends JSON requests on it,
 * and routes the TV's replies and notifications back into the app. Each public request method
 * first stores its callback in mIdResponseMap under the caller's request id (thumbnails use
 * thumbnailRequestMap under the content id), then publishes a JSON message through one of the
 * private send helpers. Incoming messages reach messageListener, which switches on the "event"
 * field and hands the message to a parser running on its own new thread. Replies that carry an
 * "id" go to the stored callback; messages without one are broadcast locally as
 * "frame_tv_broadcast_event" intents. initFrameWrapper must run before connect, and connect before
 * any request, since the send helpers publish on the channel directly.
 */
package com.samsung.multiscreen.msf20.multiscreen.frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pv.util.ThreadUtils;
import com.samsung.multiscreen.Channel;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Message;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;
import com.samsung.multiscreen.msf20.SmartViewApplication;
import com.samsung.multiscreen.msf20.frameTv.ui.accessories.FrameTVConstants;
import com.samsung.multiscreen.msf20.multiscreen.data.FrameTVDataManager;
import com.samsung.multiscreen.msf20.multiscreen.frame.requests.FrameCommandRunnable;
import com.samsung.multiscreen.msf20.multiscreen.frame.requests.FrameCommandTask;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameAPIVersionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameBaseResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameDataResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSSOLoginResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSettingsResponseData;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionResponse;
import com.samsung.multiscreen.msf20.multiscreen.frame.responses.FrameSubscriptionUserResponse;
import com.samsung.multiscreen.msf20.multiscreen.providers.EdenProvider;
import com.samsung.multiscreen.msf20.multiscreen.providers.FrameProvider;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.multiscreen.msf20.utils.Utils;
import com.samsung.smartview.multimedia.model.Media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Kept as a single process-wide instance through getInstance. The request thread is created in the
 * constructor but started only in initFrameWrapper.
 */
public class FrameWrapper {
    /**
     * Event value put into the broadcast by
     * ChannelClientDisconnectListener.sendArtAppCrashedEvent; receivers compare it with the EVENT
     * extra of frame_tv_broadcast_event.
     */
    public static final String ART_APP_CRASHED = "art_app_crashed";
    /**
     * handleErrorResponse picks this text for code "-1" and the next for code "-4"; callers
     * receive it as the third argument of onError.
     */
    public static final String FRAMERRR_SYSTEM_FAILURE = "System Failure";
    public static final String FRAMERRR_FILE_NOT_FOUND = "File not found";
    /**
     * Chosen by handleErrorResponse for error code "-12".
     */
    public static final String CHECKOUT_IN_PROGRESS_ERROR_MSG = "Checkout in progress";
    /**
     * Channel URI passed to Service.createChannel in connect; it names the TV-side application the
     * channel is opened to.
     */
    static final String FRAME_CHANNEL_ID = "com.samsung.art-app";
    static final String TAG = FrameWrapper.class.getSimpleName();
    /**
     * JSON key that holds the request name in every outgoing message and in the request_data
     * echoed back by error replies.
     */
    static final String REQUEST = "request";
    /**
     * Event name under which every request is published on the channel.
     */
    static final String ART_APP_REQUEST = "art_app_request";
    /**
     * Used only as a log prefix for outgoing JSON text.
     */
    static final String D2D_MESSAGE_REQUEST_KEY = "d2d_service_message_request";
    /**
     * Event name under which connect registers messageListener; it also prefixes the log line for
     * each incoming message.
     */
    static final String D2D_MESSAGE_LISTENER_KEY = "d2d_service_message";
    /**
     * Guard timers keyed by request id. The map is static, so all instances share it, and the put
     * and remove helpers synchronize on the map itself.
     */
    private static final Map<String, CountDownTimerFrameRequest> mRequestTimeoutTimersMap = new HashMap<String, CountDownTimerFrameRequest>();
    /**
     * Set once by getInstance; getExistingInstance returns it without creating it.
     */
    private static FrameWrapper mFrameWrapper;

    // Frame Command Requests Names
    public static final String  API_VERSION_REQUEST = "get_api_version",
            SSO_LOGIN_STATUS_REQUEST = "get_sso_login_status",
            CONTENT_LIST_REQUEST="get_content_list",
            PURCHASED_CONTENT_LIST_REQUEST="get_purchased_content_list";
    /**
     * Request names go into the REQUEST field. CAT_ID, M_ID, C_ID and CONTENTS_IDS are field keys
     * used both in outgoing JSON and as broadcast extra names.
     */
    public static final String MATTE_LIST_REQUEST = "get_matte_list",CAT_ID = "category_id";
    public static final String IMAGE_SELECT_REQUEST = "select_image",DELETE_LIST_REQUEST = "delete_image_list";
    public static final String CHANGE_MATTE_REQUEST = "change_matte",M_ID = "matte_id",CONTENTS_IDS = "content_ids";
    public static final String THUMBNAIL_REQUEST = "get_thumbnail", C_ID = "content_id";
    public static final String THUMBNAIL_LIST_REQUEST = "get_thumbnail_list";
    public static final String GET_CONTENT_MATTE_LIST = "get_content_matte_list";
    public static final String IMAGE_DELETE_REQUEST = "delete_image", IMAGE_SEND_REQUEST = "send_image";
    public static final String IMAGE_PREVIEW_REQUEST = "preview_image",PURCHASE_CONTENT_REQUEST="buy_content";
    public static final String SHOW_IMAGE_REQUEST = "show_image", STOP_PREVIEW_REQUEST = "stop_preview";
    public static final String IMAGE_SEND_REQUEST_COLLAGE = "send_image_collage", IMAGE_PREVIEW_REQUEST_COLLAGE = "preview_image_collage";
    public static final String GET_CURRENT_ARTWORK_REQUEST = "get_current_artwork";
    public static final String SET_ARTMODE_REQUEST = "set_artmode_status";
    public static final String GET_ARTMODE_REQUEST = "get_artmode_status";
    public static final String SET_BTSPEAKER_SETTING_REQUEST = "set_btspeaker_setting";
    public static final String GET_BTSPEAKER_SETTING_REQUEST = "get_btspeaker_setting";
    public static final String SET_BRIGHTNESS_REQUEST = "set_brightness";
    public static final String GET_BRIGHTNESS_REQUEST = "get_brightness";
    public static final String SET_BRIGHTNESS_SENSOR_SETTING_REQUEST = "set_brightness_sensor_setting";
    public static final String GET_BRIGHTNESS_SENSOR_SETTING_REQUEST = "get_brightness_sensor_setting";
    public static final String SET_COLOR_TEMP_REQUEST = "set_color_temperature";
    public static final String GET_COLOR_TEMP_REQUEST = "get_color_temperature";
    public static final String SET_MOTION_SENSOR_TIMER_REQUEST = "set_motion_timer";
    public static final String GET_MOTION_SENSOR_TIMER_REQUEST = "get_motion_timer";
    public static final String SET_MOTION_SENSITIVITY_REQUEST = "set_motion_sensitivity";
    public static final String GET_MOTION_SENSITIVITY_REQUEST = "get_motion_sensitivity";
    public static final String SUBSCRIBE_REQUEST = "subscribe";
    public static final String UNSUBSCRIBE_REQUEST = "unsubscribe";
    public static final String GET_SUBSCRIPTION_lIST_REQUEST = "get_subscription_list";
    public static final String GET_SUBSCRIPTION_USER_DETAILS_REQUEST = "get_subscription_user_details";

    // Frame Command Response Event Names
    public static final String EVENT = "event";

    /**
     * These texts are mapped from codes "-5" to "-11" in handleErrorResponse and passed as the
     * third argument of onError.
     */
    public static final String FRAMERRR_DB_ERROR = "DB error";
    public static final String FRAMERRR_NO_PERMISSION = "No permission";
    public static final String FRAMERRR_NO_MEMORY = "No Memory";
    public static final String FRAMERRR_REQUEST_PARSE_FAIL = "Request Parse Fail";
    public static final String FRAMERRR_INVALID_PARAMETER = "Invalid Parameter";
    public static final String FRAMERRR_NOT_SUPPORTED_API = "Not Supported API";
    public static final String FRAMERRR_TEMPORARILY_UNAVAILABLE = "Temporarily Unavailable";
    public static final String FRAMERRR_INSUFFICIENT_SPACE = "Insufficient Space";
    /**
     * No TV code maps to this text; the guard timer's onFinish passes it as the second argument of
     * onError when no reply arrives in time.
     */
    public static final String FRAMERRR_REQ_TIMEOUT_EVENT = "Request Timeout Error";
    /**
     * Returned for code "0", and also for any code the switch does not list, including the empty
     * code left when the error message fails to parse.
     */
    public static final String FRAMEERR_NO_ERROR = "No Error";

    /**
     * Chosen for error code "-13".
     */
    public static final String PREVIEW_NOT_STARTED = "Preview Not Started";
    /**
     * Chosen for error code "-8".
     */
    public static final String SSO_LOGIN_REQUIRED_ERROR_MSG = "SSO Login Required";
    /**
     * sendBitmapToTV compresses as JPEG only when mImageType equals IMAGE_FILE_FORMAT_JPEG
     * exactly. IMAGE_FILE_FORMAT_JPG, or a lowercase value, therefore falls back to PNG.
     */
    public static final String IMAGE_FILE_FORMAT_JPG   = "JPG";
    public static final String IMAGE_FILE_FORMAT_JPEG = "JPEG";
    public static final String IMAGE_FILE_FORMAT_PNG = "PNG";
    /**
     * The current connection. It is null before connect and after closeCurrentChannel or
     * disconnect, and every send helper publishes on it without a null test.
     */
    private Channel channel;
    /**
     * Supplied by initFrameWrapper and passed to Channel.connect. connect also calls its onError
     * with null when it is given no service.
     */
    private Result<Client> connectListener;
    /**
     * Id of the request whose timeout may be reported. stopPreview sets it. It is cleared when any
     * incoming message text contains it, or by the guard timer when it expires.
     */
    private String mLastSentUuid;
    /**
     * Keyed by content id rather than request id, because parseThumbnailResponse finds the
     * callback through the reply's content_id. A plain HashMap: fetchThumbnail adds entries and
     * the parser threads remove them.
     */
    private Map<String, EdenProvider.EdenIconResponse> thumbnailRequestMap = new HashMap<String, EdenProvider.EdenIconResponse>();
    /**
     * Pending callbacks keyed by request id. The constructor wraps the map as synchronized because
     * parser threads remove entries while callers add them. Values are of different callback types
     * and each parser casts to the type it expects, so a request's reply event must route to the
     * parser that matches the callback stored for it.
     */
    private Map<String, Object> mIdResponseMap;
    /**
     * mContentId, mMatteId, mReqId, mReqName and mImageType describe the one image upload being
     * built. The image and collage methods set them, and sendBitmapToTV builds its header from
     * them, so uploads started from different threads share and overwrite the same fields.
     */
    private String mContentId;     // for  IMAGE_SEND_REQUEST
    private String mMatteId;
    private String mReqId;
    private String mReqName;
    /**
     * Starts as PNG. sendImageData replaces it with Utils.getMIMEType's result for the file, and
     * the collage methods choose PNG or JPEG from the matte id.
     */
    private String mImageType = IMAGE_FILE_FORMAT_PNG;
    /**
     * Capacity of mFrameCommandTaskQueue. Its field initializer reads this value and runs after it
     * because fields initialize in declaration order; moving this line below the queue would give
     * the queue a capacity of 0 and make its constructor throw.
     */
    private int NUM_OF_FRAME_COMMANDS_QUEUE = 50;
    /**
     * Runs for each message arriving on the event registered in connect. It dispatches on the
     * event field only; the parser it calls decides whether a callback runs or a broadcast goes
     * out.
     */
    private Channel.OnMessageListener messageListener = new Channel.OnMessageListener() {
        @Override
        public void onMessage(final Message message) {
            Log.i(TAG, D2D_MESSAGE_LISTENER_KEY + message.getData());

            // The null test applies to toString's result. That raw text is what the id check and
            // the error handler use below.
            if (message.getData().toString() != null) {
                String response = message.getData().toString();

                // A plain substring test on the raw JSON. Any incoming message whose text contains
                // the last sent id, whether reply or error, clears the field, and the guard timer
                // then reports no timeout for that id.
                if(mLastSentUuid != null && response.contains(mLastSentUuid)) {
                    mLastSentUuid = null;
                }

                try {
                    JSONParser parser=new JSONParser();

                    // String.valueOf turns a missing event into the text "null", which matches no
                    // case, so such a message is dropped without notice.
                    JSONObject obj =(JSONObject)parser.parse(response);
                    switch(String.valueOf(obj.get(EVENT))) {
                        // Thumbnail replies are matched by content id, not request id, so they use
                        // the one-argument parser.
                        case "thumbnail":
                            parseThumbnailResponse(message);
                            break;
                        // Both SSO events share one parser. A reply with an id answers the stored
                        // request; an event without one is broadcast.
                        case "sso_login_status":
                            parseSSOLoginResponse(message,"sso_login_status");
                            break;
                        case "sso_login_status_changed":
                            parseSSOLoginResponse(message,"sso_login_status_changed");
                            break;

                        case "api_version":
                            parseAPIVersionResponse(message,"api_version");
                            break;

                        // List events carry their list as a JSON string inside the message, and
                        // parseListResponse parses that string a second time.
                        case "content_list":
                            parseListResponse(message,"content_list");
                            break;
                        // Single-item replies and notifications go to parseResponse, which also
                        // cancels any guard timer for the id.
                        case "current_artwork":
                            parseResponse(message,"current_artwork");
                            break;

                        case "content_matte_list":
                            parseListResponse(message,"content_matte_list");
                            break;

                        case "image_added":
                            parseResponse(message,"image_added");
                            break;

                        case "image_selected":
                            parseResponse(message,"image_selected");
                            break;

                        case "image_deleted":
                            parseResponse(message,"image_deleted");
                            break;

                        case "image_list_deleted":
                            parseListResponse(message,"image_list_deleted");
                            break;

                        case "image_previewed":
                            parseResponse(message,"image_previewed");
                            break;

                        case "matte_changed":
                            parseResponse(message,"matte_changed");
                            break;

                        case "image_showed":
                            parseResponse(message,"image_showed");
                            break;

                        case "purchased_content_list":
                            parseListResponse(message,"purchased_content_list");
                            break;

                        case "buy_checkout_finished":
                            parseResponse(message,"buy_checkout_finished");
                            break;
                        case "subscription_checkout_finished":
                            parseSubscriptionResponse(message,"subscription_checkout_finished");
                            break;
                        case "matte_list":
                            parseListResponse(message,"matte_list");
                            break;

                        case "preview_started":
                            parseResponse(message,"preview_started");
                            break;

                        case "preview_stopped":
                            parseResponse(message,"preview_stopped");
                            break;

                        case "go_to_standby":
                            parseResponse(message,"go_to_standby");
                            break;

                        // Setting events, both replies and change notifications, go to
                        // parseSettingResponse; the two art mode events also update
                        // FrameTVDataManager there.
                        case "art_mode_changed":
                            parseSettingResponse(message,"art_mode_changed");
                            break;

                        case "artmode_status":
                            parseSettingResponse(message,"artmode_status");
                            break;

                        case "brightness":
                            parseSettingResponse(message,"brightness");
                            break;

                        case "brightness_changed":
                            parseSettingResponse(message,"brightness_changed");
                            break;

                        case "color_temperature_changed":
                            parseSettingResponse(message,"color_temperature_changed");
                            break;

                        case "color_temperature":
                            parseSettingResponse(message,"color_temperature");
                            break;

                        case "motion_timer_changed":
                            parseSettingResponse(message,"motion_timer_changed");
                            break;

                        case "motion_timer":
                            parseSettingResponse(message,"motion_timer");
                            break;

                        case "motion_sensitivity_changed":
                            parseSettingResponse(message,"motion_sensitivity_changed");
                            break;

                        case "motion_sensitivity":
                            parseSettingResponse(message,"motion_sensitivity");
                            break;

                        case "btspeaker_setting":
                            parseSettingResponse(message,"btspeaker_setting");
                            break;

                        case "btspeaker_setting_changed":
                            parseSettingResponse(message,"btspeaker_setting_changed");
                            break;

                        // Subscription events go to parseSubscriptionResponse, which chooses the
                        // listener type from what is stored under the id.
                        case "subscription_user_details":
                            parseSubscriptionResponse(message,"subscription_user_details");
                            break;

                        case "subscription_list":
                            parseSubscriptionResponse(message,"subscription_list");
                            break;

                        case "subscribe_requested":
                            parseSubscriptionResponse(message,"subscribe_requested");
                            break;

                        case "unsubscribe_requested":
                            parseSubscriptionResponse(message,"unsubscribe_requested");
                            break;

                        case "subscription_changed":
                            parseSubscriptionResponse(message,"subscription_changed");
                            break;

                        // recently_set_updated is handled only by a broadcast inside
                        // parseListResponse; no stored callback is invoked for it.
                        case "recently_set_updated":
                            parseListResponse(message, "recently_set_updated");
                            break;

                        case "brightness_sensor_setting":
                            parseSettingResponse(message,"brightness_sensor_setting");
                            break;

                        case "brightness_sensor_setting_changed":
                            parseSettingResponse(message,"brightness_sensor_setting_changed");
                            break;

                        // Errors are handled on this listener's thread, not a new one. The
                        // callback is looked up by the id of the request that failed.
                        case "error":
                            //Error Response handling.
                            handleErrorResponse(response);
                            break;
                    }

                } catch (org.json.simple.parser.ParseException e) {
                    // A malformed message is only printed. No callback hears of it, and its
                    // pending entry stays in the map until a guard timer or initFrameWrapper
                    // removes it.
                    e.printStackTrace();
                }

            } else {
                Log.e(TAG, "No message received");
            }
        }
    };
    /**
     * Bounded queue of command tasks, exposed through getFrameCommandTaskQueue. Producers that use
     * put block once NUM_OF_FRAME_COMMANDS_QUEUE tasks are waiting.
     */
    private BlockingQueue<FrameCommandTask> mFrameCommandTaskQueue = new ArrayBlockingQueue<>(NUM_OF_FRAME_COMMANDS_QUEUE);
    /**
     * Runs a FrameCommandRunnable. It is created in the constructor, started by initFrameWrapper
     * and interrupted by disconnect.
     */
    private Thread mRequestThread;

    /**
     * Private, so getInstance is the only way to build the wrapper.
     */
    private FrameWrapper() {
        FrameCommandRunnable commandsRunnable = new FrameCommandRunnable();
        mRequestThread = new Thread(commandsRunnable);
        mIdResponseMap = Collections.synchronizedMap(new HashMap<String, Object>());
    }

    /**
     * Returns null until getInstance has been called once; unlike getInstance, it never creates
     * the wrapper.
     */
    public static FrameWrapper getExistingInstance() {
        return mFrameWrapper;
    }

    /**
     * Creates the wrapper on the first call, and later calls return the same object. The request
     * thread, queue and maps are therefore shared by everyone who uses the wrapper.
     */
    public static FrameWrapper getInstance() {
        if (mFrameWrapper == null) {
            mFrameWrapper = new FrameWrapper();
        }
        return mFrameWrapper;
    }

    /**
     * Must run before connect. It drops every pending callback and forgets every guard timer
     * without cancelling them, so a timer still counting down later finishes and finds no callback
     * to fail. The thread is started only when it is not already alive.
     */
    public void initFrameWrapper(Result<Client> connectListener) {
        this.connectListener = connectListener;
        mIdResponseMap.clear();
        mRequestTimeoutTimersMap.clear();
        if (!mRequestThread.isAlive()) {
            // Starting the Thread now
            mRequestThread.start();
        }
    }

    public BlockingQueue<FrameCommandTask> getFrameCommandTaskQueue() {
        return mFrameCommandTaskQueue;
    }

    /**
     * stopPreview calls this before starting its guard timer so that a timeout can be reported for
     * that id.
     */
    public void setLastSentUuid(String lastSentUuid) {
        this.mLastSentUuid = lastSentUuid;
    }

    public String getLastSentUuid() {
        return this.mLastSentUuid;
    }

    /*
     * connect
     */
    public void connect(Service service) {
        // With no service, the connect listener is told of the failure with a null error and no
        // channel is opened.
        if (service == null) {
            connectListener.onError(null);
        } else {
            // Any previous connected channel is closed first, with its listeners detached so that
            // its disconnect does not trigger a reconnect.
            closeCurrentChannel();
            channel = service.createChannel(Uri.parse(FRAME_CHANNEL_ID));
            channel.setConnectionTimeout(0);

            channel.setOnClientDisconnectListener(new ChannelClientDisconnectListener());
            channel.setOnDisconnectListener(new ChannelDisconnectListener());
            channel.setOnReadyListener(new ChannelReadyListener());
            // The message listener is added after connect is called; messages on
            // D2D_MESSAGE_LISTENER_KEY are then routed to messageListener.
            channel.connect(connectListener);
            channel.addOnMessageListener(D2D_MESSAGE_LISTENER_KEY, messageListener);
        }
    }

    /**
     * Always returns frame mode; nothing in this class changes it.
     */
    public FrameProvider.FrameTVState getFrameTVState() {
        return FrameProvider.FrameTVState.FRAME_MODE;
    }

    /**
     * Requires connect to have set the channel; after closeCurrentChannel or disconnect the field
     * is null.
     */
    public boolean isConnected() {
        return channel.isConnected();
    }


    /**
     * Acts only on a connected channel; a channel object that exists but is not connected is left
     * in place. The listeners are cleared before disconnect so ChannelDisconnectListener does not
     * reconnect it.
     */
    public void closeCurrentChannel() {
        if (channel != null && channel.isConnected()) {
            Log.i(TAG, "closeCurrentChannel");
            channel.setOnClientDisconnectListener(null);
            channel.setOnDisconnectListener(null);
            channel.setOnReadyListener(null);
            channel.disconnect();
            channel = null;
        }

    }

    /**
     * Like closeCurrentChannel, this detaches the disconnect listener first, so the channel is
     * not reconnected; it also interrupts the command thread.
     */
    public void disconnect() {
        // Only the disconnect listener is cleared here; the client-disconnect and ready listeners
        // stay attached to the old channel.
        if (channel != null && channel.isConnected()) {
            Log.i(TAG, "disconnect");
            channel.setOnDisconnectListener(null);
            channel.disconnect();
            channel = null;
            interruptFrameCommandsThread();
        }
    }

    /**
     * interrupt only sets the thread's interrupt flag; FrameCommandRunnable decides what happens
     * next.
     */
    public void interruptFrameCommandsThread() {

        try {
            if(mRequestThread.isAlive())
                mRequestThread.interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * Get SSO login status
     */
    public void getSSOLoginStatus(String requestId, FrameSSOLoginResponse ssoLoginResponse) {
        // Every request method registers its callback before sending, so a reply that another
        // thread handles right after publish still finds it.
        mIdResponseMap.put(requestId, ssoLoginResponse);
        sendRequest(requestId, null, null, false, SSO_LOGIN_STATUS_REQUEST);
    }

    /*
     * GetAPI version
     */
    public void getAPIVersion(String requestId, FrameAPIVersionResponse versionResponse) {
        // parseAPIVersionResponse passes the reply's version field to this callback.
        mIdResponseMap.put(requestId, versionResponse);
        sendRequest(requestId, null, null, false, API_VERSION_REQUEST);
    }

    /*
     * fetchFrameTVContentList
     */
    public void fetchFrameTVContentList(String RequestId,String catId, FrameDataResponse response) {
        // catId is sent unchanged; a null value is written as JSON null under category_id.
        mIdResponseMap.put(RequestId,response);
        sendGetTVContentsList(RequestId,catId);
    }

    /*
     * getCurrentArtWork
     */
    public void getCurrentArtWork(String RequestId, FrameDataResponse response) {
        // No content id is given, so sendRequest leaves content_id out of the message.
        mIdResponseMap.put(RequestId, response);
        sendRequest(RequestId,  null, GET_CURRENT_ARTWORK_REQUEST);
    }


    /*
     * fetchThumbnail
     */
    public void fetchThumbnail(String RequestId,String ContentId, EdenProvider.EdenIconResponse response) {
        // The callback is keyed by content id; a repeat fetch for the same id replaces it. It is
        // registered before sending, so a fast reply finds it.
        thumbnailRequestMap.put(ContentId, response);
        sendRequest(RequestId,  ContentId, THUMBNAIL_REQUEST);
    }

    /*
     * fetchThumbnailList
     */
    public void fetchThumbnailList(String RequestId, List<String> ContentIds) {
        // No callback is registered here; only the request id and the id list are sent.
        sendListRequest(RequestId, ContentIds, THUMBNAIL_LIST_REQUEST);
    }


    /*
     * SaveImageToTv
     */
    public void saveImageToTV(String RequestId, String MatteId,String ContentId, Media media,FrameDataResponse response) {
        // mContentId is set here and again in sendImageData, which then builds the upload header
        // with it.
        mIdResponseMap.put(RequestId,response);
        mContentId = ContentId;
        sendImageData(RequestId,MatteId, ContentId,media, IMAGE_SEND_REQUEST);
    }

    /*
     * Select Image To Tv
     */
    public void selectImageToTV(String RequestId,boolean show,String ContentId,FrameDataResponse response) {
        // show is written into the message only for select_image, so this is the one request where
        // the flag is sent.
        mIdResponseMap.put(RequestId,response);
        sendRequest(RequestId, null, ContentId,show,IMAGE_SELECT_REQUEST);
    }

    /*
     * Preview Image To Tv
     */
    public void previewImageOnTV(String RequestId,String MatteId,Media media,FrameDataResponse response) {
        mIdResponseMap.put(RequestId,response);
        // Cleared so that a content id left over from an earlier save does not go into the
        // preview's header.
        mContentId = null;
        sendImageData(RequestId,MatteId,null, media, IMAGE_PREVIEW_REQUEST);
    }

    /*
     * Preview Image To Tv For Collage
     */
    public void previewCollageOnTV(String RequestId,String MatteId,Bitmap collageBitmap,FrameDataResponse response) {
        // Matte ids starting with modern, shadowbox or none select JPEG; every other matte selects
        // PNG. For example, shadowbox_antique selects JPEG. MatteId must not be null, because
        // startsWith is called on it.
        mIdResponseMap.put(RequestId,response);
        mContentId = null;
        mImageType = IMAGE_FILE_FORMAT_PNG;
        if(MatteId.startsWith("modern") || MatteId.startsWith("shadowbox") || MatteId.startsWith("none")){
            mImageType = IMAGE_FILE_FORMAT_JPEG;
        }
        // Set here because sendBitmapToTV reads the id, matte and request name from these fields,
        // not from its arguments.
        mReqId = RequestId;
        mMatteId = MatteId;
        mReqName = IMAGE_PREVIEW_REQUEST;
        // sendBitmapToTV recycles the bitmap once compression has been attempted, so the caller
        // must not use it afterwards.
        sendBitmapToTV(RequestId, collageBitmap, false);
    }

    /*
     * Delete Image From Tv
     */
    public void deleteImageFromTV(String requestId, String contentId,FrameDataResponse response) {
        mIdResponseMap.put(requestId, response);
        sendRequest(requestId, contentId, IMAGE_DELETE_REQUEST);
    }

    /*
     * Delete Image Set From Tv
     */
    public void deleteImageListFromTV(String requestId, List<String> content_ids,FrameDataResponse response) {
        mIdResponseMap.put(requestId, response);
        sendListRequest(requestId,content_ids, DELETE_LIST_REQUEST);
    }

    /*
     * Change Image Matte
     */
    public void changeMatteId(String requestId, String matteId, String contentId,FrameDataResponse response) {
        // The matte and content ids are sent together in one change_matte message; the reply comes
        // back as matte_changed and is handled by parseResponse.
        mIdResponseMap.put(requestId, response);
        sendChangeMatte(requestId, matteId, contentId);
    }

    /*
     *  Fetch all the content ids and their matte id
     */
    public void fetchContentMatteList(String RequestId, String categoryId, FrameDataResponse response) {
        mIdResponseMap.put(RequestId,response);
        // category_id is written even when categoryId is null, as a JSON null.
        sendGetContentMatteListRequest(RequestId,categoryId,GET_CONTENT_MATTE_LIST);
    }

    /*
     *  ShowImage
     */
    public void showImageOnTV(String RequestId, String matteId, String contentId,FrameDataResponse response) {
        mIdResponseMap.put(RequestId,response);
        // Unlike selectImageToTV, this also sends the matte id. show is passed as true, but only
        // select_image writes that flag.
        sendRequest(RequestId,matteId,contentId,true,SHOW_IMAGE_REQUEST);
    }

    /*
     *  Stop Preview
     */
    public void stopPreview(String RequestId, FrameDataResponse response) {
        mIdResponseMap.put(RequestId,response);
        // Marks this id as the last one sent so that the guard timer may report a timeout. Any
        // incoming message whose text contains the id clears the mark.
        setLastSentUuid(RequestId);
        // The only request method that starts a guard timer. The timer is created on the UI
        // thread, and parseResponse cancels it when a reply with this id arrives.
        requestCommandResetTimerStart(RequestId, STOP_PREVIEW_REQUEST);
        sendRequest(RequestId,null,STOP_PREVIEW_REQUEST);
    }

    /*
     *  purchasedContent
     */
    public void purchasedContent(String RequestId,String contentId, FrameDataResponse response) {
        mIdResponseMap.put(RequestId,response);
        sendRequest(RequestId,contentId,PURCHASE_CONTENT_REQUEST);
    }

    public void getMatteList(String RequestId, FrameDataResponse response) {
        mIdResponseMap.put(RequestId,response);
        // The reply arrives as a matte_list event, and parseListResponse turns it into items that
        // hold only matte ids.
        sendRequest(RequestId,null,MATTE_LIST_REQUEST);
    }

    /*
     * Send Collage to Tv
     */
    public void saveCollageOnTV(String RequestId,String MatteId,Bitmap collageBitmap,FrameDataResponse response) {
        // Same setup as previewCollageOnTV, except the request name is send_image, so
        // sendBitmapToTV also writes file_type.
        mIdResponseMap.put(RequestId, response);
        mContentId = null;
        mImageType = IMAGE_FILE_FORMAT_PNG;
        if(MatteId.startsWith("modern") || MatteId.startsWith("shadowbox") || MatteId.startsWith("none")){
            mImageType = IMAGE_FILE_FORMAT_JPEG;
        }
        mReqId = RequestId;
        mMatteId = MatteId;
        mReqName = IMAGE_SEND_REQUEST;
        sendBitmapToTV(RequestId, collageBitmap, false);
    }


    /*
    * getPurchasedContentList
    */
    public void getPurchasedContentList(String RequestId, FrameDataResponse response) {
        mIdResponseMap.put(RequestId, response);
        // The reply is a purchased_content_list event; its items hold content ids only.
        sendRequest(RequestId, null, PURCHASED_CONTENT_LIST_REQUEST);
    }

    /*
    * fetchSubscriptionUserDetails
    */
    public void fetchSubscriptionUserDetails(String RequestId, FrameSubscriptionUserResponse response) {

        // parseSubscriptionResponse tells the two subscription callback types apart by the object
        // stored here, which lets the user-details and list requests share one parser.
        mIdResponseMap.put(RequestId, response);
        sendSubscriptionRequest(RequestId, null, GET_SUBSCRIPTION_USER_DETAILS_REQUEST);
    }

    /*
    * fetchSubscriptionList
    */
    public void fetchSubscriptionList(String RequestId, FrameSubscriptionResponse response) {
        mIdResponseMap.put(RequestId, response);
        sendSubscriptionRequest(RequestId, null, GET_SUBSCRIPTION_lIST_REQUEST);
    }

    /*
    * SUBSCRIBE
    */
    public void subscribe(String RequestId, String subscriptionId, FrameSubscriptionResponse response) {
        mIdResponseMap.put(RequestId, response);
        // The subscription id is sent as subscribe_id, and left out when it is null or empty.
        sendSubscriptionRequest(RequestId, subscriptionId, SUBSCRIBE_REQUEST);
    }

    /*
   * UNSUBSCRIBE
   */
    public void unsubscribe(String RequestId, FrameSubscriptionResponse response) {
        mIdResponseMap.put(RequestId, response);
        sendSubscriptionRequest(RequestId, null, UNSUBSCRIBE_REQUEST);
    }

    /*
    * fetchArtModeStatus
    */
    public void fetchArtModeStatus(String RequestId, FrameSettingResponse response) {
        mIdResponseMap.put(RequestId, response);
        // sendSettingRequest writes a value field only when one is given, so fetch requests carry
        // just the id and the request name.
        sendSettingRequest(RequestId, null, GET_ARTMODE_REQUEST);
    }

    /*
    * setArtModeStatus
    */
    public void setArtModeStatus(String RequestId, String status, FrameSettingResponse response) {
        mIdResponseMap.put(RequestId, response);
        // status goes out as the value field. An empty string is left out, which sends a set
        // request with no value.
        sendSettingRequest(RequestId, status, SET_ARTMODE_REQUEST);
    }

    /*
    * fetchBtSpeakerSetting
    */
    public void fetchBtSpeakerSetting(String RequestId, FrameSettingResponse response) {
        mIdResponseMap.put(RequestId, response);
        sendSettingRequest(RequestId, null, GET_BTSPEAKER_SETTING_REQUEST);
    }

    /*
    * setBtSpeakerSetting
    */
    public void setBtSpeakerSetting(String RequestId, String status, FrameSettingResponse response) {
        mIdResponseMap.put(RequestId, response);
        sendSettingRequest(RequestId, status, SET_BTSPEAKER_SETTING_REQUEST);
    }

    /*
    * get_brightness
    */
    public void fetchBrightness(String RequestId, FrameSettingResponse response) {
        mIdResponseMap.put(RequestId, response);
        sendSettingRequest(RequestId, null, GET_BRIGHTNESS_REQUEST);
    }

    /*
    * set_brightness
    */
    public void setBrightness(String RequestId, String value, FrameSettingResponse response) {
        mIdResponseMap.put(RequestId, response);
        sendSettingRequest(RequestId, value, SET_BRIGHTNESS_REQUEST);
    }


    /*
    * get_brightness_sensor_setting
    */
    public void fetchBrightnessSensorSetting(String RequestId, FrameSettingResponse response) {
        mIdResponseMap.put(RequestId, response);
        sendSettingRequest(RequestId, null, GET_BRIGHTNESS_SENSOR_SETTING_REQUEST);
    }

    /*
    * set_brightness_sensor_setting
    */
    public void setBrightnessSensorSetting(String RequestId, String value, FrameSettingResponse response) {
        mIdResponseMap.put(RequestId, response);
        sendSettingRequest(RequestId, value, SET_BRIGHTNESS_SENSOR_SETTING_REQUEST);
    }


    /*
    * get_color_temperature
    */
    public void fetchColorTemperature(String RequestId, FrameSettingResponse response) {
        mIdResponseMap.put(RequestId, response);
        sendSettingRequest(RequestId, null, GET_COLOR_TEMP_REQUEST);
    }

    /*
    * set_color_temperature
    */
    public void setColorTemperature(String RequestId, String value, FrameSettingResponse response) {
        mIdResponseMap.put(RequestId, response);
        sendSettingRequest(RequestId, value, SET_COLOR_TEMP_REQUEST);
    }

    /*
    * get_motion_timer
    */
    public void fetchMotionSensorTimer(String RequestId, FrameSettingResponse response) {
        mIdResponseMap.put(RequestId, response);
        sendSettingRequest(RequestId, null, GET_MOTION_SENSOR_TIMER_REQUEST);
    }

    /*
    * set_motion_timer
    */
    public void setMotionSensorTimer(String RequestId, String value, FrameSettingResponse response) {
        mIdResponseMap.put(RequestId, response);
        sendSettingRequest(RequestId, value, SET_MOTION_SENSOR_TIMER_REQUEST);
    }

    /*
    * get_motion_sensitivity
    */
    public void fetchMotionSensitivity(String RequestId, FrameSettingResponse response) {
        Log.d(TAG,"fetchMotionSensitivity");
        mIdResponseMap.put(RequestId, response);
        sendSettingRequest(RequestId, null, GET_MOTION_SENSITIVITY_REQUEST);
    }

    /*
    * set_motion_sensitivity
    */
    public void setMotionSensitivity(String RequestId, String value, FrameSettingResponse response) {
        Log.d(TAG,"setMotionSensitivity");
        mIdResponseMap.put(RequestId, response);
        sendSettingRequest(RequestId, value, SET_MOTION_SENSITIVITY_REQUEST);
    }

    /**
     * Runs on a new thread for each message, so callbacks are invoked off the thread that received
     * the message. The callback is removed by the reply's id before the branch for the event runs;
     * any guard timer for that id is not cancelled here.
     */
    private void parseListResponse(final Message message,final String ResponseClass) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = message.getData().toString();
                FrameDataResponse callback = null;
                List<FrameContentItem> listContents = new ArrayList<>();

                try {
                    JSONParser parser=new JSONParser();

                    JSONObject obj =(JSONObject)parser.parse(response);
                    String uuid = (String) obj.get("id");
                    // A reply without an id looks up a null key. The synchronized map wraps a
                    // HashMap, which accepts null keys, so the lookup simply finds no callback.
                    callback = (FrameDataResponse)mIdResponseMap.remove(uuid);


                    // ContentList Response parsing
                    if(ResponseClass.equalsIgnoreCase("content_list")) {
                        // The list arrives as JSON text inside a string field and needs a second
                        // parse. A missing string, an empty string and an empty array each still
                        // call the callback, with an empty list.
                        String contentList = (String) obj.get("content_list");

                        if(contentList != null && !contentList.isEmpty()) {
                            JSONArray content_list=(JSONArray)parser.parse(contentList);

                            if (content_list != null && content_list.size() != 0) {
                                // Iterating json
                                for(int i=0; i < content_list.size(); i++) {
                                    JSONObject j = (JSONObject) content_list.get(i);
                                    // json-simple parses whole numbers as Long, so width and
                                    // height are cast to Long here. parseResponse differs: it
                                    // parses them from strings.
                                    FrameContentItem frameContentItem = new FrameContentItem((String) j.get(C_ID)
                                            , (String) j.get(CAT_ID)
                                            , (String) j.get(M_ID)
                                            , (Long) j.get("width")
                                            , (Long) j.get("height"));
                                    Log.v(TAG,frameContentItem.toString());
                                    listContents.add(frameContentItem);
                                }

                                if (callback != null) {
                                    callback.onResponse(uuid, "content_list", listContents);
                                }
                            }else{
                                //Empty List
                                if (callback != null) {
                                    callback.onResponse(uuid, "content_list", listContents);
                                }
                            }
                        }else{
                            //Empty List
                            if (callback != null) {
                                callback.onResponse(uuid, "content_list", listContents);
                            }
                        }

                    } else if(ResponseClass.equalsIgnoreCase("image_list_deleted")){

                        // Items carry only the deleted content ids, and the callback receives the
                        // event name the message came with.
                        String contentIdList = (String) obj.get("content_id_list");

                        if(contentIdList != null && !contentIdList.isEmpty()) {
                            JSONArray content_id_list=(JSONArray)parser.parse(contentIdList);

                            if (content_id_list != null && content_id_list.size() != 0) {
                                // Iterating json
                                for(int i=0; i < content_id_list.size(); i++) {
                                    JSONObject j = (JSONObject) content_id_list.get(i);
                                    FrameContentItem frameContentItem = new FrameContentItem();
                                    frameContentItem.setContentId((String) j.get(C_ID));
                                    Log.v(TAG,frameContentItem.toString());
                                    listContents.add(frameContentItem);
                                }

                                if (callback != null) {
                                    callback.onResponse(uuid, ResponseClass, listContents);
                                }

                            }else{
                                //Empty List
                                if (callback != null) {
                                    callback.onResponse(uuid, ResponseClass, listContents);
                                }
                            }
                        }else{
                            //Empty List
                            if (callback != null) {
                                callback.onResponse(uuid, ResponseClass, listContents);
                            }
                        }


                        // MatteListResponse parsing
                    } else if(ResponseClass.equalsIgnoreCase("matte_list") ) {
                        // Matte list items hold only a matte id; content and category stay unset.
                        String matte_list = (String) obj.get("matte_list");

                        if(matte_list != null && !matte_list.isEmpty()) {
                            JSONArray List=(JSONArray)parser.parse(matte_list);

                            if (List != null && List.size() != 0) {
                                // Iterating json
                                for(int i=0; i < List.size(); i++) {
                                    JSONObject j = (JSONObject) List.get(i);
                                    FrameContentItem frameContentItem = new FrameContentItem();
                                    frameContentItem.setMatteID((String) j.get(M_ID));
                                    Log.v(TAG,frameContentItem.toString());
                                    listContents.add(frameContentItem);
                                }

                                if (callback != null) {
                                    callback.onResponse(uuid, "matte_list", listContents);
                                }
                            }else{
                                //Empty List
                                if (callback != null) {
                                    callback.onResponse(uuid, "matte_list", listContents);
                                }
                            }
                        }else{
                            //Empty List
                            if (callback != null) {
                                callback.onResponse(uuid, "matte_list", listContents);
                            }
                        }


                        //receivePurchasedContentList
                    } else if(ResponseClass.equalsIgnoreCase("purchased_content_list") ) {
                        // Purchased contents are read from the content_list key as well, but only
                        // their content ids are kept.
                        String content_list = (String) obj.get("content_list");

                        if(content_list != null && !content_list.isEmpty()) {
                            JSONArray List=(JSONArray)parser.parse(content_list);

                            if (List != null && List.size() != 0) {
                                // Iterating json
                                for(int i=0; i < List.size(); i++) {
                                    JSONObject j = (JSONObject) List.get(i);
                                    FrameContentItem frameContentItem = new FrameContentItem();
                                    frameContentItem.setContentId((String) j.get(C_ID));
                                    Log.v(TAG,frameContentItem.toString());
                                    listContents.add(frameContentItem);
                                }

                                if (callback != null) {
                                    callback.onResponse(uuid, ResponseClass, listContents);
                                }
                            }else{
                                //Empty List
                                if (callback != null) {
                                    callback.onResponse(uuid, ResponseClass, listContents);
                                }
                            }
                        }else{
                            //Empty List
                            if (callback != null) {
                                callback.onResponse(uuid, ResponseClass, listContents);
                            }
                        }
                        //ContentMatteList Response Parsing
                    } else if(ResponseClass.equalsIgnoreCase("content_matte_list")) {
                        // Each item pairs a content id with its matte id.
                        String content_matte_list = (String) obj.get("content_matte_list");

                        if(content_matte_list != null && !content_matte_list.isEmpty()) {
                            JSONArray content_matte_list_json=(JSONArray)parser.parse(content_matte_list);

                            if (content_matte_list_json != null && content_matte_list_json.size() != 0) {
                                // Iterating json
                                for(int i=0; i < content_matte_list_json.size(); i++) {
                                    JSONObject j = (JSONObject) content_matte_list_json.get(i);
                                    FrameContentItem frameContentItem = new FrameContentItem();
                                    frameContentItem.setContentId((String) j.get(C_ID));
                                    frameContentItem.setMatteID((String) j.get(M_ID));
                                    Log.v(TAG,frameContentItem.toString());
                                    listContents.add(frameContentItem);
                                }

                                if (callback != null) {
                                    callback.onResponse(uuid, ResponseClass, listContents);
                                }
                            }else{
                                //Empty List
                                if (callback != null) {
                                    callback.onResponse(uuid, ResponseClass, listContents);
                                }
                            }
                        }else{
                            //Empty List
                            if (callback != null) {
                                callback.onResponse(uuid, ResponseClass, listContents);
                            }
                        }
                    // RECENTLY_SET_UPDATED notification event
                    } else if(ResponseClass.equalsIgnoreCase("recently_set_updated")) {
                        // This notification is broadcast and never handed to a callback. A missing
                        // list is logged and nothing is broadcast. An empty string broadcasts an
                        // empty id list. A list that parses to no entries is logged, and the
                        // method returns without broadcasting.
                        final String RECENTLY_SET_LIST = "recently_set_list";
                        String listcontents = (String) obj.get(RECENTLY_SET_LIST);
                        ArrayList<String> deletedContentIds = new ArrayList<String>();

                        if(listcontents == null) {
                            Log.e(TAG, "FrameDataResponse.RECENTLY_SET_UPDATED contentListString is null data");

                        }else {
                            if(!listcontents.isEmpty()) {

                                JSONArray List=(JSONArray)parser.parse(listcontents);

                                if (List == null || List.size() == 0) {
                                    Log.e(TAG, "FrameDataResponse.RECENTLY_SET_UPDATED wrong data");
                                    return;
                                }
                                for(int i=0; i < List.size(); i++) {
                                    JSONObject j = (JSONObject) List.get(i);
                                    deletedContentIds.add((String)j.get(C_ID));
                                    Log.v(TAG,(String)j.get(C_ID));
                                }
                            }

                            // Receivers get the event name under EVENT and the ids under
                            // CONTENTS_IDS. For example, two entries with content ids a and b
                            // yield the extra [a, b].
                            Intent intent = new Intent("frame_tv_broadcast_event");
                            intent.putExtra(EVENT, ResponseClass);
                            intent.putStringArrayListExtra(CONTENTS_IDS, deletedContentIds);
                            LocalBroadcastManager.getInstance(SmartViewApplication.getInstance()
                                    .getApplicationContext()).sendBroadcast(intent);
                        }
                    }

                } catch (org.json.simple.parser.ParseException e) {
                    // On a parse failure, the callback, if one was found before the failure, gets
                    // an empty id, the type "exception" and the parser's message.
                    e.printStackTrace();
                    if (callback != null)
                        callback.onError("", "exception", e.getMessage());
                }
            }
        }).start();
    }

    /**
     * The callback is removed by the reply's content_id, so only one pending fetch per content id
     * is served. The image bytes come from the message payload, not from the JSON.
     */
    private void parseThumbnailResponse(final Message message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = message.getData().toString();
                EdenProvider.EdenIconResponse callback = null;

                try {
                    JSONParser parser=new JSONParser();

                    JSONObject obj =(JSONObject)parser.parse(response);
                    callback = thumbnailRequestMap.remove(obj.get(C_ID).toString());

                    final EdenProvider.EdenIconResponse finalResponse = callback;
                    // Decode the thumbnail payload with Glide on the UI thread
                    ThreadUtils.runOnUiThread( new Runnable() {
                        public void run() {

                            // Glide decodes the payload bytes and calls onResourceReady with the
                            // bitmap. When no callback was stored, the result is only logged.
                            Glide.with(SmartViewApplication.getInstance()
                                    .getApplicationContext())
                                    .load(message.getPayload())
                                    .asBitmap()
                                    .format(DecodeFormat.DEFAULT)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                            if (finalResponse != null) {
                                                if (resource != null) {
                                                    Log.d(TAG, "Bitmap Width : " + resource.getWidth() + " Bitmap Height : " + resource.getHeight());
                                                    // The callback receives a bitmap of the same width
                                                    // and height made from the resource, and the loaded
                                                    // resource is recycled afterwards.
                                                    finalResponse.onResponse(Bitmap.createScaledBitmap(resource, resource.getWidth(), resource.getHeight(), false));
                                                    resource.recycle();
                                                } else {
                                                    finalResponse.onError(new Error("Invalid Bitmap!!!"));
                                                }
                                            } else {
                                                Log.e(TAG, "parseThumbnailResponse failed to find response object");
                                            }
                                        }


                                    });
                        }
                    });
                } catch (org.json.simple.parser.ParseException e) {
                }
            }
        }).start();
    }

    /**
     * Serves both replies and notifications. A message with an id goes to its callback as a
     * one-item list; one without an id is broadcast.
     */
    private void parseResponse(final Message message,final String ResponseClass) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = message.getData().toString();
                FrameDataResponse callback = null;
                List<FrameContentItem> listContents = new ArrayList<FrameContentItem>();

                try {
                    JSONParser parser=new JSONParser();

                    JSONObject obj =(JSONObject)parser.parse(response);
                    String uuid = null;

                    if(obj.containsKey("id") == true) {
                        uuid = (String) obj.get("id");
                        // Removing the callback and cancelling the guard timer together means the
                        // timer neither fires later nor keeps its map entry.
                        callback = (FrameDataResponse) mIdResponseMap.remove(uuid);
                        // Remove timer guard
                        requestCommandResetTimerCancel(uuid);

                    }

                    FrameContentItem frameContentItem = new FrameContentItem();

                    if (obj.containsKey("content_id")) {
                        Log.v(TAG, ResponseClass+ ": content_id :" + obj.get("content_id"));
                        frameContentItem.setContentId((String) obj.get("content_id"));
                    }

                    if (obj.containsKey("matte_id")) {
                        Log.v(TAG, ResponseClass+ ": matte_id :" + obj.get("matte_id"));
                        frameContentItem.setMatteID((String) obj.get("matte_id"));
                    }

                    if (obj.containsKey("category_id")) {
                        Log.v(TAG, ResponseClass+ ": category_id :" + obj.get("category_id"));
                        frameContentItem.setCategoryId((String) obj.get("category_id"));
                    }

                    if (obj.containsKey("width")) {
                        Log.v(TAG, ResponseClass+ ": width :" + obj.get("width"));
                        // Width and height arrive here as strings and are parsed. For example,
                        // "1920" becomes 1920L.
                        frameContentItem.setWidth(Long.valueOf((String) obj.get("width")));
                    }

                    if (obj.containsKey("height")) {
                        Log.v(TAG, ResponseClass+ ": height :" + obj.get("height"));
                        frameContentItem.setHeight(Long.valueOf((String) obj.get("height")));
                    }
                    String status = null;
                    if (obj.containsKey("status")) {
                        Log.v(TAG, ResponseClass+ ": status :" + obj.get("status"));
                        status = (String) obj.get("status");
                    }

                    boolean isShownValue = false;
                    if (obj.containsKey("is_shown")) {
                        Log.v(TAG, ResponseClass+ ": is_shown :" + obj.get("is_shown"));
                        // Only a case-insensitive "yes" sets the flag; any other value, or a
                        // missing key, leaves it false.
                        if( ((String) obj.get("is_shown")).equalsIgnoreCase("yes") ){
                            isShownValue = true;
                        }else{
                            isShownValue = false;
                        }
                    }

                    // Broadcast extras are added only when set: null ids and a zero width or
                    // height are left out, while is_shown is always present.
                    if (uuid == null) {
                        Intent intent = new Intent("frame_tv_broadcast_event");
                        intent.putExtra(EVENT, ResponseClass);
                        if(frameContentItem.getContentId() != null)
                            intent.putExtra(C_ID, frameContentItem.getContentId());
                        if(frameContentItem.getMatteID() != null)
                            intent.putExtra(M_ID, frameContentItem.getMatteID());
                        if(frameContentItem.getCategoryId() != null)
                            intent.putExtra(CAT_ID, frameContentItem.getCategoryId());
                        if(frameContentItem.getWidth() != 0)
                            intent.putExtra("width", frameContentItem.getWidth());
                        if(frameContentItem.getHeight() != 0)
                            intent.putExtra("height", frameContentItem.getHeight());
                        if(status != null)
                            intent.putExtra("status", status);
                        intent.putExtra("is_shown",isShownValue);
                        Log.d(TAG, "parseResponse: Broadcasting message: " + ResponseClass);
                        LocalBroadcastManager.getInstance(SmartViewApplication.getInstance()
                                .getApplicationContext()).sendBroadcast(intent);
                    } else {
                        // A reply always yields exactly one item, even when none of its fields
                        // were present.
                        listContents.add(frameContentItem);
                        if (callback != null)
                            callback.onResponse(uuid, ResponseClass, listContents);
                    }

                } catch (org.json.simple.parser.ParseException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onError("", "exception", e.getMessage());
                }
            }
        }).start();
    }

    /*
    * Parse Settings Response
    * */
    private void parseSettingResponse(final Message message,final String ResponseClass) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = message.getData().toString();
                FrameSettingResponse callback = null;

                try {
                    JSONParser parser=new JSONParser();

                    JSONObject obj =(JSONObject)parser.parse(response);

                    String eventAction = (String)obj.get("event");
                    // The art mode value is stored globally before the callback is looked up, for
                    // replies and notifications alike. The status reply carries it under value,
                    // and the change event carries it under status. contains is used, so any event
                    // name that includes these texts matches.
                    if(eventAction.contains("artmode_status")) {
                        String strCurrentStatus = (String) obj.get("value");
                        FrameTVDataManager.setArtModeStatus(strCurrentStatus);
                        Log.d(TAG, "art_mode_status_value " + strCurrentStatus);
                    } else if(eventAction.contains("art_mode_changed")) {
                        String strCurrentStatus = (String) obj.get("status");
                        FrameTVDataManager.setArtModeStatus(strCurrentStatus);
                        Log.d(TAG, "art_mode_status_value " + strCurrentStatus);
                    }

                    String uuid = null;
                    String settingsValue = "";

                    if(obj.containsKey("id") == true) {
                        uuid = (String) obj.get("id");
                        callback = (FrameSettingResponse) mIdResponseMap.remove(uuid);
                    }

                    FrameSettingsResponseData frameSettingsResponseData = new FrameSettingsResponseData();

                    // When a message has both value and status, status wins because it is read
                    // second.
                    if (obj.containsKey("value")) {
                        settingsValue=(String) obj.get("value");
                        frameSettingsResponseData.setValue(settingsValue);
                    }

                    if (obj.containsKey("status")) {
                        settingsValue=(String) obj.get("status");
                        frameSettingsResponseData.setValue(settingsValue);
                    }

                    if (uuid == null) {
                        Intent intent = new Intent("frame_tv_broadcast_event");
                        intent.putExtra(EVENT, ResponseClass);
                        // Only a non-empty value is added. The extra is named status whichever key
                        // the value came from.
                        if(settingsValue.length() > 0) {
                            intent.putExtra("status", settingsValue);
                            Log.i(TAG, "Adding Extra status " + settingsValue);
                        }
                        Log.d(TAG, "Broadcasting message: " + ResponseClass);
                        LocalBroadcastManager.getInstance(SmartViewApplication.getInstance()
                                .getApplicationContext()).sendBroadcast(intent);
                    } else {
                        // min and max are passed on as the strings the TV sent, without
                        // conversion.
                        if (obj.containsKey("min")) {
                            frameSettingsResponseData.setMin((String) obj.get("min"));
                        }

                        if (obj.containsKey("max")) {
                            frameSettingsResponseData.setMax((String) obj.get("max"));
                        }
                        if (obj.containsKey("valid_values")) {
                            Log.d(TAG , "valid: "+ obj.get("valid_values"));
                            // valid_values is a JSON array inside a string. An empty array returns
                            // early, with min and max already set but no valid values.
                            String json_valid=(String)obj.get("valid_values");
                            JSONArray json_array=(JSONArray)parser.parse(json_valid);
                            if (json_array == null || json_array.size() == 0)
                            {
                                if (callback != null)
                                    callback.onResponse(uuid,ResponseClass, frameSettingsResponseData);
                                return;
                            }
                            List<Integer> validValues = new ArrayList<Integer>();
                            for(int i=0; i < json_array.size(); i++) {
                                String intValue = (String)json_array.get(i);
                                // Entries made only of digits become integers, and any other entry
                                // becomes 100. For example, ["10","20","auto"] gives [10, 20,
                                // 100], and "-5" gives 100 because the minus sign fails the
                                // pattern.
                                if (intValue.matches("\\d+"))
                                    validValues.add(Integer.valueOf(intValue));
                                else
                                    validValues.add(Integer.valueOf(100));
                            }
                            frameSettingsResponseData.setValidValues(validValues);
                        }

                        if (callback != null)
                            callback.onResponse(uuid, ResponseClass, frameSettingsResponseData);
                    }

                } catch (org.json.simple.parser.ParseException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onError("", "exception", e.getMessage());
                }
            }
        }).start();
    }

    /* Parse Api version Response
    */
    private void parseAPIVersionResponse(final Message message,final String ResponseClass) {
        // The version reply has no broadcast path. When there is no id or no stored callback, the
        // version is read and dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = message.getData().toString();
                FrameAPIVersionResponse callback = null;

                try {
                    JSONParser parser=new JSONParser();

                    JSONObject obj =(JSONObject)parser.parse(response);
                    String event_id = (String)obj.get(EVENT);

                    String uuid = null;

                    if(obj.containsKey("id") == true) {
                        uuid = (String) obj.get("id");
                        callback = (FrameAPIVersionResponse) mIdResponseMap.remove(uuid);
                    }

                    String version = (String) obj.get("version");

                    if (callback != null)
                        callback.onResponse(uuid, version);

                } catch (org.json.simple.parser.ParseException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onError("", "exception", e.getMessage());
                }
            }
        }).start();
    }



    /* Parse SSO login Response
    */
    private void parseSSOLoginResponse(final Message message,final String ResponseClass) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = message.getData().toString();
                FrameSSOLoginResponse callback = null;

                try {
                    JSONParser parser=new JSONParser();

                    JSONObject obj =(JSONObject)parser.parse(response);
                    String event_id = (String)obj.get(EVENT);

                    String uuid = null;

                    if(obj.containsKey("id") == true) {
                        uuid = (String) obj.get("id");
                        callback = (FrameSSOLoginResponse) mIdResponseMap.remove(uuid);
                    }

                    // Logged in is true only for a case-insensitive "yes".
                    boolean isSSOLoggedIn = ((String)obj.get("is_logged_in")).equalsIgnoreCase("yes");

                    // Without an id, the status is broadcast as a boolean extra. With an id but no
                    // stored callback, nothing further happens.
                    if (uuid == null) {
                        Intent intent = new Intent("frame_tv_broadcast_event");
                        intent.putExtra(EVENT, ResponseClass);
                        intent.putExtra("is_logged_in", isSSOLoggedIn);
                        Log.d(TAG, "Broadcasting message: " + ResponseClass);
                        LocalBroadcastManager.getInstance(SmartViewApplication.getInstance()
                                .getApplicationContext()).sendBroadcast(intent);
                    } else  if (callback != null)
                        callback.onResponse(uuid, isSSOLoggedIn);

                } catch (org.json.simple.parser.ParseException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onError("", "exception", e.getMessage());
                }
            }
        }).start();
    }

    /*
    * Parse subscription response
    * */
    private void parseSubscriptionResponse(final Message message,final String ResponseClass) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String responseString = message.getData().toString();
                FrameSubscriptionUserResponse subscriptionUserListener = null;
                FrameSubscriptionResponse subscriptionListener = null;

                try {
                    JSONParser parser=new JSONParser();

                    JSONObject obj =(JSONObject)parser.parse(responseString);
                    String event_id = (String)obj.get(EVENT);
                    String uuid = null;
                    String subscription_id = "";
                    String subscription_status = "";

                    if(obj.containsKey("id") == true) {
                        uuid = (String) obj.get("id");
                        // The stored object's type decides which listener is taken. An id that
                        // holds some other callback type is left in the map.
                        if(mIdResponseMap.get(uuid) instanceof FrameSubscriptionUserResponse) {
                            subscriptionUserListener = (FrameSubscriptionUserResponse) mIdResponseMap.remove(uuid);
                        }else if(mIdResponseMap.get(uuid) instanceof FrameSubscriptionResponse) {
                            subscriptionListener = (FrameSubscriptionResponse) mIdResponseMap.remove(uuid);
                        }
                    }

                    if (obj.containsKey("subscription_id")) {
                        subscription_id =(String) obj.get("subscription_id");
                    }

                    if (obj.containsKey("status")) {
                        subscription_status=(String) obj.get("status");
                    }

                    if (uuid == null) {
                        Intent intent = new Intent("frame_tv_broadcast_event");
                        intent.putExtra(EVENT, ResponseClass);
                        if(subscription_id != null && subscription_id.length() > 0) {
                            intent.putExtra("subscription_id", subscription_id);
                        }
                        if(subscription_status != null && subscription_status.length() > 0) {
                            intent.putExtra("status", subscription_status);
                        }
                        // is_subscribed is forwarded as the string it arrived as, not turned into
                        // a boolean.
                        if (obj.containsKey("is_subscribed")) {
                            intent.putExtra("is_subscribed", (String) obj.get("is_subscribed"));
                        }
                        Log.d(TAG, "Broadcasting message: " + ResponseClass);
                        LocalBroadcastManager.getInstance(SmartViewApplication.getInstance()
                                .getApplicationContext()).sendBroadcast(intent);
                    } else  {

                        List<FrameSubscription> subscriptionList = new ArrayList<FrameSubscription>();

                        // Parse Rsp Response
                        if (obj.containsKey("rsp")) {
                            // rsp is a JSON string that is parsed a second time; a status inside
                            // it replaces any top-level status.
                            String rsp = (String) obj.get("rsp");
                            JSONObject rsp_obj = (JSONObject)parser.parse(rsp);
                            if(rsp_obj.containsKey("status")) {
                                subscription_status = (String) rsp_obj.get("status");
                            }

                            if(ResponseClass.equalsIgnoreCase("subscription_user_details")){
                                // User details end here whether or not the user listener exists,
                                // so they never reach the list listener below.
                                FrameSubscriptionUser data = getSubscriptionUserFromJSON(rsp_obj);
                                if ( subscriptionUserListener != null)
                                    subscriptionUserListener.onResponse(uuid, ResponseClass, data, subscription_status);
                                return;
                            }else if(ResponseClass.equalsIgnoreCase("subscription_list")){
                                int count  =  ((Long) rsp_obj.get("count")).intValue();
                                String update_dt = (String) rsp_obj.get("update_dt");
                                // Inside the parsed rsp, subscription is already a JSON array and
                                // needs no further parse. A missing or empty array gives the list
                                // listener null, not an empty list.
                                JSONArray subscription_array = (JSONArray)rsp_obj.get("subscription");

                                if (subscription_array == null || subscription_array.size() == 0) {
                                    if ( subscriptionListener != null)
                                        subscriptionListener.onResponse(uuid, ResponseClass, null , subscription_status);
                                    return;
                                }

                                // Iterating the JSON
                                for (int i = 0; i < subscription_array.size(); i++) {
                                    JSONObject j = (JSONObject) subscription_array.get(i);
                                    FrameSubscription subdata=getSubscriptionFromJSON(j);
                                    subscriptionList.add(subdata);

                                }
                            }
                        }

                        // Other subscription replies, and replies without rsp, reach here with an
                        // empty list and whatever status was found.
                        if ( subscriptionListener != null)
                            subscriptionListener.onResponse(uuid, ResponseClass, subscriptionList,subscription_status);
                    }

                } catch (org.json.simple.parser.ParseException e) {
                    // Only the list listener hears about parse failures; a user-details caller
                    // receives no error.
                    e.printStackTrace();
                    if ( subscriptionListener != null)
                        subscriptionListener.onError("", "exception", e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Copies each string field when it is present and logs the name of each missing one; missing
     * fields keep FrameSubscription's defaults.
     */
    private FrameSubscription getSubscriptionFromJSON(JSONObject j) {
        FrameSubscription subdata=new FrameSubscription();
        String idval=(String) j.get("id");
            if(idval!=null)
                subdata.setId(idval);
            else  // Missing id
                Log.e(TAG,"getSubscriptionFromJSON: missing id");


        String title =(String) j.get("title");
            if(title!=null)
                subdata.setTitle(title);
            else  // Missing title
                Log.e(TAG,"getSubscriptionFromJSON: missing title");

        String currency=(String) j.get("currency");
            if(currency!=null)
                subdata.setCurrency(currency);
            else  // Missing currency
                Log.e(TAG,"getSubscriptionFromJSON: missing currency");

        String price=(String) j.get("price");
            if(price!=null)
                subdata.setPrice(price);
             else  // Missing price
                Log.e(TAG,"getSubscriptionFromJSON: missing price");


        String duration =(String) j.get("duration");
            if(duration!=null)
                subdata.setDuration(duration);
            else  // Missing duration
                Log.e(TAG,"getSubscriptionFromJSON: missing duration");

        // index arrives as a number, which json-simple gives as a Long, and it is stored as its
        // decimal text; for example, 3 becomes "3".
        if (j.get("index") != null)
            subdata.setIndex(String.valueOf(((Long) j.get("index")).longValue()));
        else  // Missing index
            Log.e(TAG,"getSubscriptionFromJSON: missing index");

        String free_trial_duration=(String) j.get("free_trial_duration");
        if(free_trial_duration!=null)
            subdata.setFreeTrialDuration(free_trial_duration);
        else  // Missing free_trial_duration
            Log.e(TAG,"getSubscriptionFromJSON: missing free_trial_duration");

        String update_dt=(String) j.get("update_dt");
        if(update_dt!=null)
            subdata.setUpdate_dt(update_dt);
        else  // Missing update_dt
            Log.e(TAG,"getSubscriptionFromJSON: missing update_dt");

        String display_currency=(String) j.get("display_currency");
        if(display_currency!=null)
            subdata.setDisplay_currency(display_currency);
        else  // Missing display_currency
            Log.e(TAG,"getSubscriptionFromJSON: missing display_currency");

        String display_price=(String) j.get("display_price");
        if(display_price!=null)
            subdata.setDisplay_price(display_price);
        else  // Missing display_price
            Log.e(TAG,"getSubscriptionFromJSON: missing display_price");

        return subdata;
    }

    /**
     * Yes/no fields become booleans that are true only for a case-insensitive "yes" and false when
     * missing. String fields are copied when present, and missing ones are logged.
     */
    private FrameSubscriptionUser getSubscriptionUserFromJSON(JSONObject j) {
        FrameSubscriptionUser users=new FrameSubscriptionUser();
        String isSubscribed=(String) j.get("isSubscribed");
            if(isSubscribed!=null){
                if(isSubscribed.equalsIgnoreCase("yes")) {
                    users.setSubscribed(true);
                }else{
                    users.setSubscribed(false);
                }
            }else{  // Missing isSubscribed
                Log.e(TAG,"getSubscriptionUserFromJSON: missing isSubscribed");
                users.setSubscribed(false);
            }

        String free_trial_available =(String) j.get("free_trial_available");
        if(free_trial_available!=null){
            if(free_trial_available.equalsIgnoreCase("yes")) {
                users.setFreeTrialAvailable(true);
            }else{
                users.setFreeTrialAvailable(false);
            }
        }else{  // Missing free_trial_available
            Log.e(TAG,"getSubscriptionUserFromJSON: missing free_trial_available");
            users.setFreeTrialAvailable(false);
        }


        String  data_id =(String) j.get("id");
        if (data_id != null)
            users.setId(data_id);
        else
            Log.e(TAG,"getSubscriptionUserFromJSON: missing id");

        String title =(String) j.get("title");
        if (title != null)
            users.setTitle(title);
        else  // Missing title
            Log.e(TAG,"getSubscriptionUserFromJSON: missing title");


        String  currency =(String) j.get("currency");
        if (currency != null)
            users.setCurrency(currency);
        else  // Missing currency
            Log.e(TAG,"getSubscriptionUserFromJSON: missing currency");

        String  price =(String) j.get("price");
        if (price != null)
            users.setPrice(price);
        else  // Missing price
            Log.e(TAG,"getSubscriptionUserFromJSON: missing price");


        String  duration =(String) j.get("duration");
        if (duration != null)
            users.setDuration(duration);
        else  // Missing duration
            Log.e(TAG,"getSubscriptionUserFromJSON: missing duration");


        String  renewal_date =(String) j.get("renewal_date");
        if (renewal_date != null)
            users.setRenewalDate(renewal_date);
        else  // Missing renewal_date
            Log.e(TAG,"getSubscriptionUserFromJSON: missing renewal_date");


        String  description =(String) j.get("description");
        if (description != null)
            users.setDescription(description);
        else  // Missing description
            Log.e(TAG,"getSubscriptionUserFromJSON: missing description");


        String  display_currency =(String) j.get("display_currency");
        if (display_currency != null)
            users.setDisplay_currency(display_currency);
        else  // Missing display_currency
            Log.e(TAG,"getSubscriptionUserFromJSON: missing display_currency");


        String  display_price =(String) j.get("display_price");
        if (display_price != null)
            users.setDisplay_price(display_price);
        else  // Missing display_price
            Log.e(TAG,"getSubscriptionUserFromJSON: missing display_price");

        String  status =(String) j.get("status");
        if (status != null)
            users.setStatus(status);
        else  // Missing status
            Log.e(TAG,"getSubscriptionUserFromJSON: missing status");


        String  cancelled =(String) j.get("cancel_status");
        if (cancelled != null){
            if(cancelled.equalsIgnoreCase("yes")) {
                users.setCancelled(true);
            }else{
                users.setCancelled(false);
            }
        }else{
            Log.e(TAG,"getSubscriptionUserFromJSON: missing cancel_status");
            users.setCancelled(false);
        }

        return users;

    }





    /* Handle error event from TV
*/
    private void handleErrorResponse(final String errorMsg) {
        // The empty defaults mean that a failed parse still reaches the code switch, which then
        // logs No Error.
        String errorCode = "";
        String uuid = "";
        String request_dataType = "";
        FrameBaseResponse response = null;
        JSONParser parser=new JSONParser();




        try {
            JSONObject obj =(JSONObject)parser.parse(errorMsg);
            // id is the failed request's id. request_data is the original request echoed back as a
            // JSON string, and the request name passed to onError is taken from it.
            uuid = (String) obj.get("id");
            final String requestData = (String) obj.get("request_data");
            final JSONObject objRequestData = (JSONObject)parser.parse(requestData);
            request_dataType = (String) objRequestData.get(REQUEST);
            String request_id = (String) objRequestData.get("id");

            // A known id has its callback removed and its guard timer cancelled, so the timeout is
            // not reported on top of the error.
            if(mIdResponseMap.containsKey(uuid)) {
                response = (FrameBaseResponse) mIdResponseMap.remove(uuid);
                // Remove timer guard
                requestCommandResetTimerCancel(uuid);
            }
            errorCode = (String) obj.get("error_code");

        } catch (org.json.simple.parser.ParseException e) {
            e.printStackTrace();
            if (response != null)
                response.onError("", "exception", e.getMessage());
        }

        String finalErrMsg = "Response Error :";
        String errorText;

        // Codes arrive as strings. For example, "-8" gives SSO_LOGIN_REQUIRED_ERROR_MSG and "-11"
        // gives FRAMERRR_INSUFFICIENT_SPACE, while an unlisted code such as "-14" falls to the
        // default.
        switch (String.valueOf(errorCode)) {
            case "0":
                errorText = FRAMEERR_NO_ERROR;
                break;

            case "-1":
                errorText = FRAMERRR_SYSTEM_FAILURE;
                break;

            case "-2":
                errorText = FRAMERRR_NO_PERMISSION;
                break;

            case "-3":
                errorText = FRAMERRR_NO_MEMORY;
                break;

            case "-4":
                errorText = FRAMERRR_FILE_NOT_FOUND;
                break;

            case "-5":
                errorText = FRAMERRR_DB_ERROR;
                break;

            case "-6":
                errorText = FRAMERRR_REQUEST_PARSE_FAIL;
                break;

            case "-7":
                errorText = FRAMERRR_INVALID_PARAMETER;
                break;

            case "-8":
                errorText = SSO_LOGIN_REQUIRED_ERROR_MSG;
                break;

            case "-9":
                errorText = FRAMERRR_NOT_SUPPORTED_API;
                break;

            case "-10":
                errorText = FRAMERRR_TEMPORARILY_UNAVAILABLE;
                break;

            case "-11":
                errorText = FRAMERRR_INSUFFICIENT_SPACE;
                break;

            case "-12":
                errorText = CHECKOUT_IN_PROGRESS_ERROR_MSG;
                break;
            case "-13":
                errorText = PREVIEW_NOT_STARTED;
                break;

            default:
                errorText = FRAMEERR_NO_ERROR;
                break;
        }

        Log.e(TAG,finalErrMsg + errorText);

        // The callback gets the failed request's id, its request name and the mapped text.
        if (response != null)
            response.onError(uuid, request_dataType, errorText);
        else
            Log.e(TAG,"Not able to find appropriate client for invoking callback!!");
    }

    /*
     * COMMANDS
     */

    private void sendGetTVContentsList(String requestId,String catId) {
        // Like every send helper, this needs the channel set by connect. The reply comes back as a
        // content_list event.
        Log.d(TAG, "sendGetTVContentsList");
        //create json for request

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("id",requestId);
        jsonObj.put(REQUEST,CONTENT_LIST_REQUEST);
        jsonObj.put(CAT_ID,catId);

        //JSON format to string
        String jsonStr = jsonObj.toJSONString();
        Log.i(TAG, D2D_MESSAGE_REQUEST_KEY + jsonStr);
        channel.publish(ART_APP_REQUEST, jsonStr);
    }

    private void sendImageData(String RequestId,String MatteId, String ContentId,Media media, String requestName) {
        Log.v(TAG, "sendImageData");
        // Upload state is stored first, so sendBitmapToTV, called at the end, can build its header
        // from it.
        mImageType = Utils.getMIMEType(media.getPath());
        // Backup For image Sending
        mReqId = RequestId;
        mMatteId = MatteId;
        mReqName = requestName;
        // A null content id keeps whatever mContentId already holds; previewImageOnTV clears the
        // field beforehand.
        if(ContentId != null)
            mContentId = ContentId;


        int calculatedTargetHeight = 0;
        int calculatedTargetWidth = 0;
        Bitmap bitmap = null;
        SmartViewApplication.getInstance().getApplicationContext();

        // The target size comes from the Utils helpers, and the real dimensions, which account for
        // rotation, decide whether the 4K cap applies.
        Utils.ImageDimension imageDimensionVal = Utils.getTargetImageDimen(media.getPath());
        Utils.ImageDimension realDimension = Utils.getTargetImageRealDimenWithRotation(media.getPath());
        boolean isImageBiggerThan4KVal = false;
        // Both the real height and the real width must reach the 4K constants. An image that
        // reaches only one of them keeps the helper's target size.
        if(realDimension.mHeight >= FrameTVConstants.HEIGHT_4K && realDimension.mWidth >= FrameTVConstants.WIDTH_4K) {
            isImageBiggerThan4KVal =  true;
        }else{
            isImageBiggerThan4KVal =  false;
        }
        // Cap the target size at 4K when the image reaches the 4K dimensions.
        if(isImageBiggerThan4KVal == true) {
            imageDimensionVal.mWidth = FrameTVConstants.WIDTH_4K;
            imageDimensionVal.mHeight = FrameTVConstants.HEIGHT_4K;
        }

        calculatedTargetWidth = imageDimensionVal.mWidth;
        calculatedTargetHeight = imageDimensionVal.mHeight;
        Log.d(TAG,"sendImageData size w : " + calculatedTargetWidth+ " , h : " + calculatedTargetHeight);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding with default options loads the whole file at full size and fills
        // options.outMimeType, which the next branch reads.
        Bitmap bmpPic = BitmapFactory.decodeFile(media.getPath(), options);

        // A zero target width or height skips scaling, and the decoded bitmap is sent as it is.
        if(calculatedTargetWidth != 0 && calculatedTargetHeight != 0) {
            // PNG files are scaled without the EXIF rotation step; other formats go through
            // createScaledBitmap, which reads the orientation.
            if (options.outMimeType.equalsIgnoreCase("image/png")) {
                bitmap = Bitmap.createScaledBitmap(bmpPic, calculatedTargetWidth, calculatedTargetHeight, false);
            } else {
                bitmap = createScaledBitmap(bmpPic, calculatedTargetWidth, calculatedTargetHeight, media.getPath());
            }

            // The decoded original is recycled only when its pixels differ from the scaled result.
            if(!bmpPic.sameAs(bitmap))
            {
                bmpPic.recycle();
            }
        }else{
            bitmap = bmpPic;
        }

        Log.d(TAG, "onBitmapLoaded");

        if (bitmap != null) {
            // artWork is false, so the 4K minimum in sendBitmapToTV does not apply to these
            // uploads.
            sendBitmapToTV(RequestId, bitmap, false);
        } else {
            sendBitmapToTV(RequestId, bmpPic, false);
        }
    }

    /**
     * Scales to newWidth by newHeight and applies the file's EXIF rotation. The target size refers
     * to the source's unrotated axes.
     */
    private Bitmap createScaledBitmap(Bitmap bmpSrc, int newWidth, int newHeight, String imagePath) {
        Bitmap bmpDest;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        // A missing or unreadable EXIF block leaves the orientation normal, so the image is only
        // scaled.
        try
        {
            ExifInterface ei = new ExifInterface((new File(imagePath)).getAbsolutePath());
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        catch (Exception e)
        {
            String message = e.getMessage();
        }

        Log.d(TAG,"Orientation : "+orientation);
        float degrees = 0;
        // Only the three plain rotations are handled. Mirrored orientations fall to the default
        // and get no rotation.
        switch (orientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
                break;
        }
        Log.d(TAG,"Degrees : "+degrees);
        if (degrees != 0)
        {
            Matrix bmpTransformation = new Matrix();
            int bmpSrcWidth = bmpSrc.getWidth();
            int bmpSrcHeight = bmpSrc.getHeight();

            // set matrix with scale
            float xScale = (float)newWidth / (float)bmpSrcWidth;
            float yScale = (float)newHeight / (float)bmpSrcHeight;
            // Each axis gets its own factor. For example, a 6000 by 4000 source with a target of
            // 3000 by 2000 gives 0.5 on both axes, and unequal factors stretch the image.
            bmpTransformation.setScale(xScale, yScale);

            // add the rotation after the scale
            bmpTransformation.postRotate(degrees);

            // On this path the output is the scaled size, rotated. For example, a 4000x3000
            // source scaled to 3840x2160 at 90 degrees comes back as 2160x3840.
            bmpDest = Bitmap.createBitmap(bmpSrc, 0, 0, bmpSrcWidth, bmpSrcHeight, bmpTransformation, false);
        }
        else
        {
            bmpDest = Bitmap.createScaledBitmap(bmpSrc, newWidth, newHeight, false);
        }
        return bmpDest;
    }


    /**
     * Both ids are sent without checks; a null one is written as JSON null.
     */
    private void sendChangeMatte(String requestId, String matteId, String contentId) {
        Log.v(TAG, "sendChangeMatte");

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("id",requestId);
        jsonObj.put(REQUEST, CHANGE_MATTE_REQUEST);
        jsonObj.put(C_ID,contentId);
        jsonObj.put(M_ID,matteId);

        String jsonStr = jsonObj.toJSONString();

        Log.i(TAG, D2D_MESSAGE_REQUEST_KEY + jsonStr);
        channel.publish(ART_APP_REQUEST, jsonStr);
    }

    /**
     * Shorthand for the five-argument form, with no matte id and show set to true.
     */
    private void sendRequest(String RequestId, String contentId, String requestName) {
        Log.v(TAG,  requestName);
        sendRequest( RequestId,null,contentId,true,requestName);
    }

    private void sendGetContentMatteListRequest(String RequestId, String categoryId,String requestName) {
        Log.v(TAG,  requestName);
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("id",RequestId);
        jsonObj.put(REQUEST,requestName);
        jsonObj.put("category_id",categoryId);

        String jsonStr = jsonObj.toJSONString();

        Log.i(TAG, D2D_MESSAGE_REQUEST_KEY + jsonStr);
        channel.publish(ART_APP_REQUEST, jsonStr);
    }

    /**
     * Optional ids are written only when non-empty, so null and "" both leave the key out.
     */
    private void sendRequest(String RequestId,String matteId, String contentId, boolean show, String requestName) {
        Log.v(TAG,  requestName);

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("id",RequestId);
        jsonObj.put(REQUEST,requestName);

        if(contentId != null && contentId.length() > 0) {
            jsonObj.put(C_ID,contentId);
        }

        if(matteId != null && matteId.length() > 0) {
            jsonObj.put(M_ID,matteId);
        }

        if(requestName.equalsIgnoreCase(IMAGE_SELECT_REQUEST)) {
            jsonObj.put("show", show);
        }

        String jsonStr = jsonObj.toJSONString();

        Log.i(TAG, D2D_MESSAGE_REQUEST_KEY + jsonStr);
        channel.publish(ART_APP_REQUEST, jsonStr);
    }


    /**
     * Used for every get and set setting request. The reply arrives as a setting event and is
     * handled by parseSettingResponse.
     */
    private void sendSettingRequest(String RequestId,String value, String requestName) {
        Log.v(TAG, requestName);

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("id", RequestId);
        jsonObj.put(REQUEST, requestName);

        if (value != null && value.length() > 0) {
            jsonObj.put("value", value);
        }
        //JSON format to string
        String jsonStr = jsonObj.toJSONString();
        Log.i(TAG, D2D_MESSAGE_REQUEST_KEY + jsonStr);
        channel.publish(ART_APP_REQUEST, jsonStr);
    }


    /**
     * Replies to these requests are read from their rsp field by parseSubscriptionResponse.
     */
    private void sendSubscriptionRequest(String RequestId,String subscriptionid, String requestName) {
        Log.v(TAG,  requestName);

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("id",RequestId);
        jsonObj.put(REQUEST,requestName);

        if(subscriptionid != null && subscriptionid.length() > 0) {
            jsonObj.put("subscribe_id",subscriptionid);
        }

        String jsonStr = jsonObj.toJSONString();

        Log.i(TAG, D2D_MESSAGE_REQUEST_KEY + jsonStr);
        channel.publish(ART_APP_REQUEST, jsonStr);
    }


    /**
     * For example, ids a and b give content_id_list [{"content_id":"a"},{"content_id":"b"}]. An
     * empty list sends an empty array; the list itself must not be null.
     */
    private void sendListRequest(String requestId, List<String> content_ids, String requestName) {
        Log.v(TAG, requestName);

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("id",requestId);
        jsonObj.put(REQUEST,requestName);
        JSONArray jsonArr = new JSONArray();
        for (String contentId : content_ids) {
            JSONObject retListObj = new JSONObject();
            retListObj.put(C_ID,contentId);
            jsonArr.add(retListObj);
        }
        jsonObj.put("content_id_list", jsonArr);

        String jsonStr = jsonObj.toJSONString();

        Log.d(TAG, D2D_MESSAGE_REQUEST_KEY + jsonStr);
        channel.publish(ART_APP_REQUEST, jsonStr);
    }

    /**
     * Compresses the bitmap and publishes it as a binary payload under a JSON header built from
     * the upload fields. RequestId is used only to find the callback for errors. The callback
     * stays in the map, so the reply parser can still find it.
     */
    private void sendBitmapToTV(String RequestId,Bitmap bitmap, boolean artWork) {
        FrameBaseResponse responseCallback = (FrameBaseResponse)mIdResponseMap.get(RequestId);
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        ByteArrayOutputStream baos = null;

        try {

            // Only the exact text JPEG switches the format to JPEG; anything else, including null,
            // compresses as PNG.
            if (mImageType != null && mImageType.equals(IMAGE_FILE_FORMAT_JPEG)) {
                compressFormat = Bitmap.CompressFormat.JPEG;
            }

            Log.i(TAG, "sendBitmapToTV : " + bitmap.getWidth() + " X " + bitmap.getHeight());

            // Enforcing Minimums only for Artwork Image.
            if(artWork && (bitmap.getHeight() < FrameTVConstants.HEIGHT_4K || bitmap.getWidth() < FrameTVConstants.WIDTH_4K)) {
                // This check runs only when artWork is true, and both sides must reach the 4K
                // constants.
                String errorMsg = "Artwork Image is too small for TV: min is 3840 X 2160";
                Log.d(TAG,errorMsg);
                throw new Exception(errorMsg);
            }

            baos = new ByteArrayOutputStream();
            // Quality 100 is passed, and PNG, being lossless, ignores it. If compress returns
            // false, nothing is sent and no callback is told.
            if (bitmap.compress(compressFormat, 100, baos)) {
                byte[] data = baos.toByteArray();
                Log.i(TAG, "size of Image in K bytes: " + (data.length / 1024));
                Log.i(TAG, "height: " + bitmap.getHeight());
                Log.i(TAG, "width: " + bitmap.getWidth());

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("id",mReqId);
                jsonObj.put(REQUEST,mReqName);

                // When no matte id is set, the header names shadowbox_antique.
                if(mMatteId == null){
                    jsonObj.put(M_ID,"shadowbox_antique");
                }else{
                    jsonObj.put(M_ID,mMatteId);
                }

                if (mContentId != null) {
                    jsonObj.put(C_ID,mContentId);
                }

                // file_type is sent only with send_image; previews leave it out.
                if (mReqName.equalsIgnoreCase(IMAGE_SEND_REQUEST)) {
                    jsonObj.put("file_type", mImageType);
                }

                String jsonStr = jsonObj.toJSONString();

                Log.i(TAG, D2D_MESSAGE_REQUEST_KEY + jsonStr);
                // The three-argument publish attaches the encoded bytes to the message as its
                // payload.
                channel.publish(ART_APP_REQUEST, jsonStr, data);
            }

        }catch(Exception ex)
        {
            // Any exception here, including the artwork size check, is reported through onError
            // with the type exception.
            Log.d(TAG,"sendBitmapToTV: "+ex.getMessage());
            if ( responseCallback != null)
                responseCallback.onError("", "exception", ex.getMessage());
            else
                Log.e(TAG,"Failed to find a correct client pass error");
        }
        finally {

            // The bitmap is recycled only once a stream has been created, that is, after
            // compression was attempted. When the artwork check throws first, the caller's bitmap
            // is left as it is.
            if(baos != null){
                try {
                    baos.close();
                    bitmap.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The timer is created, started and registered on the UI thread through ThreadUtils. It runs
     * for 30 seconds with one-second ticks.
     */
    public void requestCommandResetTimerStart(final String reqId, final String reqType) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CountDownTimerFrameRequest guardTimer = new CountDownTimerFrameRequest(30000, 1000);

                Log.d(TAG,  "requestCommandResetTimerStart: reqId - " +
                        reqId + ", reqType - " + reqType + ", guardTimer - " + guardTimer);
                guardTimer.setRequestDetails(reqId, reqType);

                guardTimer.start();
                // Registered after start, so requestCommandResetTimerCancel can find it only after
                // this runnable has run.
                putTimerReference(reqId, guardTimer);
            }
        });
    }

    /**
     * Called from parser threads after a reply or an error. A missing entry means no timer was
     * started for the id, or the timer has already finished.
     */
    private void requestCommandResetTimerCancel(String reqId) {
        CountDownTimerFrameRequest guardTimer = mRequestTimeoutTimersMap.get(reqId);
        if (guardTimer != null) {
            Log.d(TAG,  "requestCommandResetTimerCancel: reqId - " + reqId + ", timer - " + guardTimer);
            guardTimer.cancel();
            removeTimerReference(reqId);
        }
    }

    private static void putTimerReference(String reqId, CountDownTimerFrameRequest guardTimer) {
        Log.d(TAG,  "putTimerReference: reqId - " + reqId + ", timer - " + guardTimer);
        synchronized (mRequestTimeoutTimersMap) {
            mRequestTimeoutTimersMap.put(reqId, guardTimer);
        }
    }

    private static void removeTimerReference(String reqId) {
        synchronized (mRequestTimeoutTimersMap) {
            mRequestTimeoutTimersMap.remove(reqId);
        }
    }

    /**
     * Checked exception that carries only a detail message.
     */
    public static class UninitializedFrameTVException extends Exception {
        public UninitializedFrameTVException(String detailMessage) {
            super(detailMessage);
        }
    }

    /**
     * Listener for clients disconnecting from the art app channel.
     */
    private static class ChannelClientDisconnectListener implements Channel.OnClientDisconnectListener {
        /**
         * Only logs; the crash event is not broadcast when a client leaves.
         */
        @Override
        public void onClientDisconnect(Client client) {
            Log.i(TAG, "onClientDisconnected. Not Sending ART_APP_CRASHED broadcast");
        }

        /**
         * Broadcasts ART_APP_CRASHED as the EVENT extra of frame_tv_broadcast_event. It is static,
         * so it can be called without a listener instance.
         */
        public static void sendArtAppCrashedEvent() {
            Log.d(TAG, "sendArtAppCrashedEvent");
            Intent intent = new Intent("frame_tv_broadcast_event");
            intent.putExtra(EVENT, ART_APP_CRASHED);
            LocalBroadcastManager.getInstance(SmartViewApplication.getInstance()
                    .getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Called when the client has disconnected. At this point, the channel is no longer
     * usable. The client must reconnect before any further communication can occur.
     */
    private static class ChannelDisconnectListener implements Channel.OnDisconnectListener {
        @Override
        public void onDisconnect(Client client) {
            // Reconnects only when the disconnected client still has a channel.
            // closeCurrentChannel and disconnect remove this listener first, so their own
            // disconnects are not undone.
            if ((client != null) && client.getChannel() != null) {
                Log.i(TAG, "onDisconnected, connect called again.");
                client.getChannel().connect();
            }
            Log.i(TAG, "onDisconnected");
        }
    }

    /**
     * Only logs when the channel becomes ready.
     */
    private static class ChannelReadyListener implements Channel.OnReadyListener {
        @Override
        public void onReady() {
            Log.v(TAG, "onDisconnected");
        }
    }

    /**
     * Guard timer for frame commands request/response cycle in frame mode. If response is not received within stipulated
     * time, then this countDown timer will emit onError call to requesting client.
     */
    private class CountDownTimerFrameRequest extends CountDownTimer {
        /**
         * Set by setRequestDetails before the timer starts; onFinish uses them to find and fail
         * the waiting request.
         */
        private String mWaitingReqId;
        private String mWaitingReqType = "";

        public CountDownTimerFrameRequest(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }


        /**
         * Ticks are not used; only the final expiry matters.
         */
        @Override
        public void onTick(long millisUntilFinished) {
        }

        /**
         * Removes the pending callback, so a late reply finds nothing. The timeout is reported
         * only while mLastSentUuid still equals this id, compared without case. mLastSentUuid is
         * then cleared only if it still holds this id.
         */
        @Override
        public void onFinish() {
            Log.d(TAG,  "RequestCommand Mutex reset");
            FrameBaseResponse currentClient = (FrameBaseResponse) mIdResponseMap.remove(mWaitingReqId);
            removeTimerReference(mWaitingReqId);

            if (currentClient != null) {
                    // Report the timeout only while this request is still the last one sent
                    if(getLastSentUuid()!= null && getLastSentUuid().equalsIgnoreCase(mWaitingReqId)) {
                        Log.e(TAG, "Call onError callback on " + currentClient);

                        // The arguments are the request type, the timeout text and a message.
                        // handleErrorResponse differs: its first argument is the request id.
                        currentClient.onError(mWaitingReqType,FrameWrapper.FRAMERRR_REQ_TIMEOUT_EVENT,"Response not received from TV" );
                    }
            }

            if (mWaitingReqId != null && mWaitingReqId.equalsIgnoreCase(getLastSentUuid())) {
                setLastSentUuid(null);
            }
        }


        /**
         * Must be called before start so that onFinish knows which request it guards;
         * requestCommandResetTimerStart does so.
         */
        public void setRequestDetails(String reqId, String reqType) {
            mWaitingReqId = reqId;
            mWaitingReqType = reqType;
        }
    }

}
