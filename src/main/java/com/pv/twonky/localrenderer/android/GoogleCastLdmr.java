/*
 * Adapts a Google Cast receiver into a local renderer. The constructor advertises the audio, video
 * and image formats the device can take, and the control methods turn play, seek, pause, stop,
 * volume and mute into Cast API requests. Connecting runs as a chain: connectToChromeCast connects
 * the GoogleApiClient, onConnected launches the receiver application, and the launch result
 * creates the RemoteMediaPlayer and the custom channel. It then replays pending volume, mute and
 * start position on a single-thread executor. Audio and video load through RemoteMediaPlayer,
 * while images go as JSON over a custom namespace. Player, listener and channel events all update
 * the shared renderer state through notifyChanged.
 */
package com.pv.twonky.localrenderer.android;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import androidx.mediarouter.media.MediaRouter;
import android.text.TextUtils;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;
import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.MediaType;
import com.pv.twonky.mediacontrol.RendererAction;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaObjectMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.twonky.utils.MediaTypeUtil;
import com.pv.util.Log;
import com.pv.util.ThreadUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Class to manage Google Cast ldmr.
 *
 */
public class GoogleCastLdmr extends LocalRenderer {

    private final static String TAG = GoogleCastLdmr.class.getSimpleName();

    /**
     * Both listener objects are attached only when connectToChromeCast first builds mApiClient;
     * onConnected and onConnectionFailed start the next step of the connection chain.
     */
    private final ConnectionCallbacks mConnectionCallbacks = new ConnectionCallbacks();
    private final ConnectionFailedListener mConnectionFailedListener = new ConnectionFailedListener();

    /**
     * On API 11 and later, the post-launch sync task and the media-ended handler both run here.
     * They execute one after the other on one background thread rather than on the UI thread that
     * delivers Cast callbacks.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Seconds that playAVContent, setPaused and stop block on their CountDownLatch waiting for a
     * Cast result callback; when it expires the call reports FAILED.
     */
    private static final long DEFAULT_UPNP_TIMEOUT = 30;

    private final MediaRouter.RouteInfo mRoute;

    /**
     * Read from the route extras in the constructor and may be null. When null, the device is not
     * treated as audio-only and no proxy target address is published.
     */
    private final CastDevice mDevice;

    private final MediaRouter mRouter;

    /**
     * Built once by connectToChromeCast and reused for later connects; while it is null,
     * checkConnection(true) reselects the media route instead of reconnecting.
     */
    private GoogleApiClient mApiClient = null;

    /**
     * Set by createRemoteMediaPlayer, for example after a launch or a resumed connection, and
     * cleared by teardownRemoteMediaPlayer when the application disconnects; checkConnection
     * treats null as a missing step.
     */
    private RemoteMediaPlayer mRemoteMediaPlayer = null;

    /**
     * Carries image and slideshow commands and receiver notifications. checkConnection requires it
     * to be non-null, so image playback and sendMessage depend on it.
     */
    private TwonkyCustomChannel mCustomChannel = null;

    /**
     * Application launched by connectToReceiverApplication; the constructor replaces it with the
     * default media receiver for audio-only devices.
     */
    private String mReceiverAppId = null;

    /**
     * Set true only after a successful launch result, once the player and channel exist. The Cast
     * listener clears it when the application status goes empty or the application disconnects.
     */
    private boolean mApplicationConnected = false;

    /**
     * Raised when the client connection is suspended, so the next onConnected only recreates the
     * player and channel instead of launching the application again. It is cleared after every
     * onConnected and on connection failure.
     */
    private boolean mWaitingToReconnect = false;

    /**
     * True once the RemoteMediaPlayer has reported a non-null MediaStatus. While false, seek,
     * volume and mute are kept as pending values, setPaused fails, and stop only stops the
     * receiver application.
     */
    private boolean mActiveMediaSession = false;

    /**
     * Start position in milliseconds, kept when play arrives before the connection is complete or
     * seek arrives before the connection or media session is ready; 0 means nothing pending. The
     * launch task passes it to playFromTimePosition, and getPositionMillis reports it while it is
     * above 0.
     */
    private long mPendingSeekPosition;

    /**
     * Volume in percent, kept while the connection or media session is not ready; null means
     * nothing pending. The launch task replays it, and it is cleared when setVolume reaches the
     * device.
     */
    private Integer mPendingVolume = null;

    /**
     * Mute request kept while the connection or media session is not ready, with null meaning
     * nothing pending. It is replayed after launch and cleared once setMuted reaches the device.
     */
    private Boolean mPendingMute = null;

    /**
     * Receives application-level events from the Cast client and mirrors them into the renderer
     * state. Loss of the receiver application reports STOPPED, and device volume or mute changes
     * made elsewhere update the stored volume and mute.
     */
    private final Cast.Listener mCastClientListener =
            new Cast.Listener() {
                @Override
                public void onApplicationStatusChanged() {
                    Log.d(TAG, "Cast.Listener.onApplicationStatusChanged");

                    // checkConnection(false) only inspects the connection chain. An empty
                    // application status while still marked connected means the receiver
                    // application is no longer running, so the renderer drops to STOPPED.
                    if (checkConnection(false)) {
                        String status = Cast.CastApi.getApplicationStatus(mApiClient);
                        Log.d(TAG, "onApplicationStatusChanged: " + status);

                        if (TextUtils.isEmpty(status) && isApplicationConnected()) {
                            Log.d(TAG, "Disconnected from application");
                            setApplicationConnected(false);
                            notifyChanged(RendererStatus.STOPPED, false);
                        }
                    } else {
                        Log.w(TAG, "Not connected to an application");
                        // Even with an incomplete chain, a renderer still marked connected is
                        // moved to STOPPED so it does not keep reporting playback.
                        if (isApplicationConnected()) {
                            setApplicationConnected(false);
                            notifyChanged(RendererStatus.STOPPED, false);
                        }
                    }

                }

                @Override
                public void onApplicationDisconnected(int statusCode) {
                    Log.d(TAG, "Cast.Listener.onApplicationDisconnected()");
                    // After this, checkConnection(true) stops at the application step. The next
                    // play therefore relaunches the receiver, which recreates the player and
                    // channel removed below.
                    setApplicationConnected(false);
                    notifyChanged(RendererStatus.STOPPED, false);
                    teardownRemoteMediaPlayer();
                    teardownCustomChannel();
                }

                @Override
                public void onVolumeChanged() {
                    Log.d(TAG, "Cast.Listener.onVolumeChanged()");

                    if (checkConnection(false)) {
                        // The device reports volume as a fraction from 0.0 to 1.0. Multiplying by
                        // 100 and truncating gives percent, so 0.5 becomes 50 and 0.505 also
                        // becomes 50.
                        int currentVolume = (int) (Cast.CastApi.getVolume(mApiClient) * 100.0);
                        // Only a real difference changes state, so a callback that repeats the
                        // stored volume produces no stateChanged.
                        if (currentVolume != mutableState().getVolume()) {
                            Log.d(TAG, "onVolumeChanged volume " + currentVolume);
                            mutableState().setVolume(currentVolume);
                            stateChanged();
                        }

                        // Mute is compared on its own; when volume and mute both change in one
                        // callback, stateChanged fires twice.
                        boolean currentMute = Cast.CastApi.isMute(mApiClient);
                        if (currentMute != mutableState().isMuted()){
                            Log.d(TAG, "onVolumeChanged mute " + currentMute);
                            mutableState().setMuted(currentMute);
                            stateChanged();
                        }
                    } else {
                        Log.d(TAG, "onVolumeChanged: Not connected to an application");
                    }
            }};

    /**
     * Created anew by each stop() that sends a media stop. It is held in a field so both the stop
     * result callback and a "stopped" message on the custom channel can release the waiting
     * caller; releasers check for null and a positive count before counting down.
     */
    private CountDownLatch mStopCountDownLatch;

    /**
     * Derives the renderer's capabilities from the CastDevice in the route extras and publishes
     * the matching protocols and resources. It starts in NO_MEDIA_PRESENT at volume 100, unmuted;
     * no connection is made here.
     */
    public GoogleCastLdmr(Context context,
                          String receiverAppId,
                          MediaRouter.RouteInfo route,
                          MediaRouter router,
                          String userAgent) {
        super(context, userAgent);

        mRoute = route;
        mRouter = router;
        mDevice = CastDevice.getFromBundle(route.getExtras());
        mReceiverAppId = receiverAppId;

        boolean audioOnlyTarget = false;

        if (mDevice != null) {

            // capability bits: 0 = video out, 2 = audio out
            int capabilities = (mDevice.hasCapability(CastDevice.CAPABILITY_VIDEO_OUT) ? 1 : 0)
                    | (mDevice.hasCapability(CastDevice.CAPABILITY_AUDIO_OUT) ? 4 : 0);
            // Example: a device with audio out but no video out gives capabilities 4. Bit 2 then
            // yields audio support and bit 0 yields no video support, so the target is audio-only.
            boolean deviceSupportAudio = ((capabilities >> 2) & 1) != 0;
            boolean deviceSupportVideo = (capabilities & 1) != 0;

            // Only audio without video counts as audio-only; a device reporting neither capability
            // still gets the video and image formats below.
            if (deviceSupportAudio && !deviceSupportVideo) {
                audioOnlyTarget = true;
            } else {
                audioOnlyTarget = false;
            }
        }

        // set supported resources
        resources().add(LocalRenderer.Resource.AUDIO);

        // add all audio media types. we let the Google Cast figure out if it can handle the given
        // media or not.

        protocols().add("http-get:*:audio/x-aac:*");
        // Each entry uses the four-field protocolInfo form protocol:network:mimeType:extra, the
        // same layout getMimeTypeFromProtocol splits to find the MIME type.
        protocols().add("http-get:*:audio/aac:*");
        protocols().add("http-get:*:audio/mp3:*");
        protocols().add("http-get:*:audio/mp4:*");
        protocols().add("http-get:*:audio/mpeg:*");
        protocols().add("http-get:*:audio/x-wav:*");
        protocols().add("http-get:*:audio/wav:*");

        protocols().add("http-get:*:audio/x-m4a:*");
        protocols().add("http-get:*:audio/3gpp:*");
        protocols().add("http-get:*:application/x-ogg:*");
        protocols().add("http-get:*:application/ogg:*");
        protocols().add("http-get:*:audio/ogg:*");

        // add FLAC
        protocols().add("http-get:*:audio/x-flac:*");

        // Add default video types for renderer.
        if (!audioOnlyTarget) {
            // Video formats, including DASH, Smooth Streaming and HLS manifest types, are
            // advertised only for targets that are not audio-only.
            resources().add(LocalRenderer.Resource.SCREEN);

            protocols().add("http-get:*:video/mpeg:*");
            protocols().add("http-get:*:video/mpeg4:*");
            protocols().add("http-get:*:video/mp4:*");
            protocols().add("http-get:*:video/x-m4v:*");
            protocols().add("http-get:*:video/webm:*");
            protocols().add("http-get:*:video/vnd.mpeg.dash.mpd:*");
            protocols().add("http-get:*:application/dash+xml:*");
            protocols().add("http-get:*:text/xml:*");
            protocols().add("http-get:*:application/vnd.ms-sstr+xml:*");
            protocols().add("http-get:*:application/x-mpegURL:*");
            protocols().add("http-get:*:vnd.apple.mpegURL:*");
            protocols().add("http-get:*:application/vnd.apple.mpegurl:*");
            protocols().add("http-get:*:video/3gpp:*");
            protocols().add("http-get:*:video/quicktime:*");
        }

        // add default image types for renderer
        if (!audioOnlyTarget) {
            // Images are advertised under the same condition. Unlike audio and video, they are
            // later sent to the receiver over the custom channel rather than through
            // RemoteMediaPlayer.
            resources().add(LocalRenderer.Resource.SCREEN);

            protocols().add("http-get:*:image/x-ms-bmp:*");
            protocols().add("http-get:*:image/bmp:*");
            protocols().add("http-get:*:image/png:*");
            protocols().add("http-get:*:image/jpeg:*");
            protocols().add("http-get:*:image/gif:*");
            protocols().add("http-get:*:image/webp:*");
        }

        // set Chromecast target address as a dmr proxy
        if (mDevice != null) {
            // Published only when the route carried a CastDevice; the value is the device's
            // textual IP address.
            InetAddress addr = mDevice.getIpAddress();
            String ipAddress = addr.getHostAddress();
            Log.d(TAG, "GoogleCastLdmr() " + ipAddress);
            properties().addValue("DmrPropProxyTargetAddress", ipAddress);
        }

        // set default properties
        properties().addValue("DmrPropStatus", RendererErrorStatus.OK.name());
        // Placeholder volume and mute until the launch task reads the real values from the device.
        mutableState().setVolume(100);
        mutableState().setMuted(false);
        // Publishing NO_MEDIA_PRESENT here also computes the first set of available actions
        // through notifyChanged.
        notifyChanged(RendererStatus.NO_MEDIA_PRESENT, false);

        // audio-only devices use the default media receiver
        if (audioOnlyTarget) {
            // Done after the protocol setup so that any receiverAppId passed in is ignored for
            // audio-only devices, which use the stock media receiver.
            mReceiverAppId = CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID;
        }
    }

    /**
     * This function is for sending status change to dmc
     *
     * @param status Tells the status of the renderer {@link com.pv.twonky.mediacontrol.RendererStatus}
     * @param isError whether an error occurred
     */
    private void notifyChanged(RendererStatus status, boolean isError) {
        Log.d(TAG, "notifyChanged, status: " + status + " error: " + isError);

        RendererErrorStatus errorStatus = RendererErrorStatus.OK;

        if (isError) {
            errorStatus = RendererErrorStatus.ERROR_OCCURRED;
        }

        // Status and error flag are written before the actions are recomputed, so the single
        // stateChanged at the end publishes all three together.
        mutableState().setStatus(status);
        mutableState().setErrorWithStatus(isError, errorStatus);

        // Google cast supports changing the position with all media types excluding images.
        boolean seekSupported = true;

        // Seek is disabled only for images, and with no current item seeking stays enabled. An
        // item with UNKNOWN type is classified from its protocol: for "http-get:*:image/png:*" the
        // protocol contains "image", so seekSupported becomes false.
        MediaResource mediaItem = mutableState().getCurrentItem();

        if (mediaItem != null) {
            MediaType mediaType = mediaItem.getMediaType();

            if (mediaType == MediaType.UNKNOWN) {
                String protocol = getProtocol(mediaItem);
                mediaType = getMediaTypeFromProtocol(protocol);
            }

            if (mediaType == MediaType.IMAGE) {
                seekSupported = false;
            }
        }

        mutableState().updateAvailableActions(seekSupported, false);
        stateChanged();
    }

    /**
     * Resolves an item's protocol info in fallback order: the item's own protocolInfo, then
     * MediaTypeUtil.parseProtocolFromUrl on its URL, then MediaTypeUtil.parseProtocolFromHeader on
     * the same URL. It returns null for a null item, and otherwise whatever the last step
     * produced, possibly empty, when nothing earlier matched.
     */
    @Nullable
    @WorkerThread
    private String getProtocol(final MediaResource item) {
        final String updatedProtocol;
        if (item == null) {
            updatedProtocol = null;
        } else {
            String protocolInfo = item.getProtocolInfo();
            final String url = item.getUrl();

            if (TextUtils.isEmpty(protocolInfo)) {
                Log.v(TAG, "Parsing url as there was no protocol info");
                protocolInfo = MediaTypeUtil.parseProtocolFromUrl(url);
            }

            if (TextUtils.isEmpty(protocolInfo)) {
                protocolInfo = MediaTypeUtil.parseProtocolFromHeader(url);
            }

            updatedProtocol = protocolInfo;
        }

        return updatedProtocol;
    }

    /**
     * Classifies by substring, case-insensitively, testing video before audio before image.
     * "http-get:*:Audio/MP3:*" lowercases to contain "audio" and gives AUDIO, while
     * "http-get:*:application/ogg:*" matches none and gives UNKNOWN. Null or empty input gives
     * UNKNOWN.
     */
    @NonNull
    private MediaType getMediaTypeFromProtocol(@Nullable final String contentInfo) {
        final MediaType mediaType;
        if (TextUtils.isEmpty(contentInfo)) {
            mediaType = MediaType.UNKNOWN;
        } else {
            String lowerCaseInfo = contentInfo.toLowerCase();

            if (lowerCaseInfo.contains("video")) {
                mediaType = MediaType.VIDEO;
            } else if (lowerCaseInfo.contains("audio")) {
                mediaType = MediaType.AUDIO;
            } else if (lowerCaseInfo.contains("image")) {
                mediaType = MediaType.IMAGE;
            } else {
                mediaType = MediaType.UNKNOWN;
            }
        }

        return mediaType;
    }

    private boolean isApplicationConnected() {
        return mApplicationConnected;
    }

    /**
     * Logs only on an actual change; repeated calls with the same value are silent.
     */
    private void setApplicationConnected(boolean connected) {
        if (mApplicationConnected != connected) {
            Log.v(TAG, "setApplicationConnected: " + connected);
            mApplicationConnected = connected;
        }
    }

    private boolean isInactiveMediaSession() {
        return !mActiveMediaSession;
    }

    private void setActiveMediaSession(boolean active) {
        if (active != mActiveMediaSession) {
            Log.d(TAG, "setActiveMediaSession: " + active);
            mActiveMediaSession = active;
        }
    }

    /**
     * Route selection is posted to the UI thread because MediaRouter must be used from the main
     * thread. This is the step checkConnection(true) takes when no GoogleApiClient exists yet.
     */
    private void selectRouteToChromeCast() {
        Log.d(TAG, "selectRouteToChromeCast");

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mRouter.selectRoute(mRoute);
            }
        });
    }

    /**
     * Builds the client only on the first call, wiring in the device, the Cast listener and both
     * connection callbacks. Every call then connects, and onConnected continues by launching the
     * receiver application.
     */
    public void connectToChromeCast() {
        Log.d(TAG, "connectToChromeCast");

        if (mApiClient == null) {
            Cast.CastOptions.Builder apiOptionsBuilder = new Cast.CastOptions.Builder(mDevice,
                    mCastClientListener);

            mApiClient = new GoogleApiClient.Builder(mContext)
                    .addApi(Cast.API, apiOptionsBuilder.build())
                    .addConnectionCallbacks(mConnectionCallbacks)
                    .addOnConnectionFailedListener(mConnectionFailedListener).build();
        }

        mApiClient.connect();
    }

    /**
     * Leaves the receiver application before disconnecting the client, then reports STOPPED. The
     * order matters because disconnectFromReceiverApplication only sends a leave while
     * checkConnection(false) passes, which needs a connected client.
     */
    private void disconnectChromeCast() {
        Log.v(TAG, "connectToChromeCast");

        disconnectFromReceiverApplication();
        mApiClient.disconnect();
        notifyChanged(RendererStatus.STOPPED, false);
    }

    /**
     * Returns true once the launch request is issued, not when it succeeds; the outcome arrives
     * later in the result callback, and false means launchApplication threw. Relaunch is disabled,
     * so an already running instance of the application is joined rather than restarted.
     */
    private boolean connectToReceiverApplication() {

        boolean result = true;

        try {
            LaunchOptions options = new LaunchOptions();
            options.setRelaunchIfRunning(false);

            Cast.CastApi.launchApplication(mApiClient, mReceiverAppId, options)
                    .setResultCallback(
                            new ResultCallback<Cast.ApplicationConnectionResult>() {
                                @UiThread
                                @Override
                                public void onResult(@NonNull Cast.ApplicationConnectionResult result) {

                                    Log.d(TAG, "CastApi.ResultCallback.launchApplication.onResult(): "
                                            + result.getStatus() + " " + result.getApplicationStatus() +
                                            " was launched: " + result.getWasLaunched());

                                    Status status = result.getStatus();

                                    // A status code of 2002 only leaves the application, while any
                                    // other failure below tears down the whole client connection.
                                    if (status.getStatusCode() == 2002) {
                                        disconnectFromReceiverApplication();
                                    } else if (status.isSuccess()) {
                                        // The player and channel are created before the connected
                                        // flag is set. Once checkConnection sees the application
                                        // as connected, its later player and channel checks
                                        // therefore find them present.
                                        createRemoteMediaPlayer();
                                        createCustomChannel();
                                        setApplicationConnected(true);

                                        // Runs off the UI thread because playFromTimePosition can
                                        // block on a latch whose result callback is delivered on
                                        // the UI thread. It copies the device volume and mute into
                                        // the state, replays pending volume and mute, then starts
                                        // playback at mPendingSeekPosition, which is 0 when
                                        // nothing was pending. With no current item that play
                                        // returns TRANSITION_NOT_AVAILABLE and nothing starts.
                                        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                                            @Override
                                            protected Void doInBackground(Void... params) {
                                                // get info about current system volume and update it
                                                int currentVolume = (int) (Cast.CastApi.getVolume(mApiClient) * 100.0);
                                                if (currentVolume != mutableState().getVolume()) {
                                                    mutableState().setVolume(currentVolume);
                                                    notifyChanged(mutableState().getStatus(), false);
                                                }

                                                boolean currentMute = Cast.CastApi.isMute(mApiClient);
                                                if (currentMute != mutableState().isMuted()) {
                                                    mutableState().setMuted(currentMute);
                                                    notifyChanged(mutableState().getStatus(), false);
                                                }

                                                // If the media session is not active yet, setVolume
                                                // and setMuted store these values as pending again
                                                // instead of sending them.
                                                if (mPendingVolume != null) {
                                                    setVolume(mPendingVolume);
                                                }

                                                if (mPendingMute != null) {
                                                    setMuted(mPendingMute);
                                                }

                                                playFromTimePosition(mPendingSeekPosition);

                                                return null;
                                            }
                                        };

                                        // On API 11 and later the task runs on mExecutor, keeping
                                        // it in order with the media-ended handler; older versions
                                        // use the default AsyncTask executor.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                            task.executeOnExecutor(mExecutor);
                                        } else {
                                            task.execute();
                                        }
                                    } else {
                                        // Any other failure leaves the application, disconnects
                                        // the client and reports STOPPED through
                                        // disconnectChromeCast.
                                        disconnectChromeCast();
                                    }
                                }
                            });
        } catch (Exception e) {
            Log.e(TAG, "Failed to launch application", e);
            result = false;
        }

        return result;
    }

    private void disconnectFromReceiverApplication() {
        Log.v(TAG, "disconnectFromReceiverApplication");

        // The leave is sent only when client, application, player and channel are all in place;
        // otherwise this does nothing.
        if (checkConnection(false))
            Cast.CastApi.leaveApplication(mApiClient);
    }

    private void createRemoteMediaPlayer() {
        Log.v(TAG, "createRemoteMediaPlayer");

        // A fresh player is made on each call, and the listeners read mRemoteMediaPlayer through
        // the field, so they see whichever player is current.
        mRemoteMediaPlayer = new RemoteMediaPlayer();

        mRemoteMediaPlayer.setOnStatusUpdatedListener(
                new RemoteMediaPlayer.OnStatusUpdatedListener() {
                    @Override
                    public void onStatusUpdated() {
                        MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();
                        Log.d(TAG, "onStatusUpdated " + mediaStatus);

                        // A non-null MediaStatus marks the media session active and a null one
                        // marks it inactive; this flag gates seek, pause, stop, volume and mute.
                        if (mediaStatus != null) {
                            setActiveMediaSession(true);
                            // Each player state maps to one renderer status, and notifyChanged
                            // runs only when that status differs, so repeated updates in the same
                            // state do not republish state. For example, BUFFERING while PLAYING
                            // gives TRANSITIONING.
                            switch (mediaStatus.getPlayerState()) {
                                case MediaStatus.PLAYER_STATE_IDLE:
                                    if (!mutableState().getStatus().equals(RendererStatus.STOPPED)) {
                                        Log.d(TAG, "onStatusUpdated player state: idle.");
                                        notifyChanged(RendererStatus.STOPPED, false);
                                    }
                                    break;
                                case MediaStatus.PLAYER_STATE_PLAYING:
                                    if (!mutableState().getStatus().equals(RendererStatus.PLAYING)) {
                                        Log.d(TAG, "onStatusUpdated Player state: playing.");
                                        notifyChanged(RendererStatus.PLAYING, false);
                                    }
                                    break;
                                case MediaStatus.PLAYER_STATE_PAUSED:
                                    if (!mutableState().getStatus().equals(RendererStatus.PAUSED_PLAYBACK)) {
                                        Log.d(TAG, "onStatusUpdated Player state: paused.");
                                        notifyChanged(RendererStatus.PAUSED_PLAYBACK, false);
                                    }
                                    break;
                                case MediaStatus.PLAYER_STATE_BUFFERING:
                                    if (!mutableState().getStatus().equals(RendererStatus.TRANSITIONING)) {
                                        Log.d(TAG, "onStatusUpdated player state: buffering");
                                        notifyChanged(RendererStatus.TRANSITIONING, false);
                                    }
                                    break;
                                default:
                                    if (!mutableState().getStatus().equals(RendererStatus.UNKNOWN)) {
                                        Log.d(TAG, "onStatusUpdated Player state unknown.");
                                        notifyChanged(RendererStatus.UNKNOWN, false);
                                    }
                            }
                        } else {
                            setActiveMediaSession(false);
                        }
                    }
                });

        // Metadata changes are only logged; the renderer state is not updated from them.
        mRemoteMediaPlayer.setOnMetadataUpdatedListener(
                new RemoteMediaPlayer.OnMetadataUpdatedListener() {
                    @Override
                    public void onMetadataUpdated() {
                        Log.d(TAG, "onMetadataUpdated");

                        MediaInfo mediaInfo = mRemoteMediaPlayer.getMediaInfo();

                        if (mediaInfo != null) {
                            Log.d(TAG, "mediaInfo: " + mediaInfo);

                            MediaMetadata metadata = mediaInfo.getMetadata();

                            if (metadata != null) {
                                Log.d(TAG, "metadata: " + metadata);
                            }
                        }
                    }
                });

        // The player must be registered on its namespace to receive media messages. If
        // registration throws, the whole connection is torn down and the status request below is
        // skipped.
        try {
            Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
                    mRemoteMediaPlayer.getNamespace(),
                    mRemoteMediaPlayer);
        } catch (IOException e) {
            Log.e(TAG, "Exception while creating media channel", e);
            disconnectChromeCast();
            return;
        }

        // Asks the receiver for its current media status; the reply reaches onStatusUpdated, which
        // sets the media-session flag. A failed request is only logged.
        mRemoteMediaPlayer.requestStatus(mApiClient)
                .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                    @UiThread
                    @Override
                    public void onResult(@NonNull RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                        Log.d(TAG, "CastApi.ResultCallback.requestStatus.onResult(): "
                                + mediaChannelResult.getStatus());

                        Status status = mediaChannelResult.getStatus();

                        if (!status.isSuccess()) {
                            Log.e(TAG,
                                    "Failed to request status. result status: "
                                            + mediaChannelResult.getStatus().getStatusMessage());
                        }
                    }
                });
    }

    /**
     * Unregisters the media namespace only when both client and player exist, and detaches the
     * listeners so late updates stop touching state. It then drops the player in every case.
     */
    private void teardownRemoteMediaPlayer() {
        try {
            if (mApiClient != null && mRemoteMediaPlayer != null) {
                Cast.CastApi.removeMessageReceivedCallbacks(mApiClient,
                        mRemoteMediaPlayer.getNamespace());
            }
        } catch (IOException e) {
            Log.e(TAG, "Exception while tearing down media channel", e);
        }

        if (mRemoteMediaPlayer != null) {
            mRemoteMediaPlayer.setOnMetadataUpdatedListener(null);
            mRemoteMediaPlayer.setOnStatusUpdatedListener(null);
        }

        mRemoteMediaPlayer = null;
    }

    /**
     * Creates the channel and registers it for the custom namespace. A registration failure is
     * only logged and the channel object is kept, so checkConnection still counts it as present.
     */
    private void createCustomChannel() {

        mCustomChannel = new TwonkyCustomChannel();

        try {
            Cast.CastApi.setMessageReceivedCallbacks(mApiClient,
                    TwonkyCustomChannel.TWONKY_RECEIVER_NAMESPACE,
                    mCustomChannel);
        } catch (IOException e) {
            Log.e(TAG, "Exception while creating channel", e);
        }
    }

    /**
     * Removal errors are printed and ignored; the channel reference is cleared regardless.
     */
    private void teardownCustomChannel() {
        try {
            Cast.CastApi.removeMessageReceivedCallbacks(mApiClient,
                    TwonkyCustomChannel.TWONKY_RECEIVER_NAMESPACE);
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
        }

        mCustomChannel = null;
    }

    /**
     * Walks the connection chain in order: client exists, client connected, application connected,
     * player created, channel created. It reports the first missing step as false and, when asked
     * to reconnect, repairs only that step while still returning false for this call. Example:
     * with a connected client but no application, checkConnection(true) starts a launch and
     * returns false, and playFromTimePosition stores its position for the launch task to replay.
     */
    private boolean checkConnection(boolean attemptToReconnect) {
        boolean mConnectionOk;

        Log.d(TAG, "checkConnection");

        if (mApiClient == null) {
            mConnectionOk = false;
            Log.d(TAG, "mApiClient not ready");
            if (attemptToReconnect)
                selectRouteToChromeCast();
        } else if (!mApiClient.isConnected()) {
            mConnectionOk = false;
            Log.d(TAG, "mApiClient not connected");
            if (attemptToReconnect)
                mApiClient.reconnect();
        } else if (!isApplicationConnected()) {
            mConnectionOk = false;
            Log.d(TAG, "mApplicationConnected false");
            if (attemptToReconnect)
                connectToReceiverApplication();
        } else if (mRemoteMediaPlayer == null) {
            mConnectionOk = false;
            Log.d(TAG, "remote media player not created");
            if (attemptToReconnect)
                createRemoteMediaPlayer();
        } else if (mCustomChannel == null) {
            mConnectionOk = false;
            Log.d(TAG, "custom channel not created");
            if (attemptToReconnect)
                createCustomChannel();
        } else {
            mConnectionOk = true;
        }

        return mConnectionOk;
    }

    /**
     * Returns the third colon-separated field when there are exactly four.
     * "http-get:*:video/mp4:*" yields "video/mp4", while the three-field "http-get:*:video/mp4" or
     * a null input yields null.
     */
    @Nullable
    private String getMimeTypeFromProtocol(@Nullable String content) {
        String mimeType = null;

        if (!TextUtils.isEmpty(content)) {
            String[] list = content.split(":");

            if (list.length == 4) {
                mimeType = list[2];
            }
        }

        return mimeType;
    }

    /**
     * Precondition: a current item exists, which playFromTimePosition checks before calling. When
     * the item's type is UNKNOWN, both the type and the MIME type are taken from the resolved
     * protocol info, replacing the item's own MIME type.
     */
    @WorkerThread
    private MediaControlResult playAVContent(final long startPositionMS) {

        final AtomicReference<MediaControlResult> result
                = new AtomicReference<>(MediaControlResult.SUCCESS);

        MediaResource mediaItem = mutableState().getCurrentItem();

        MediaType mediaType = mediaItem.getMediaType();
        String mimeType = mediaItem.getMimeType();

        MediaObjectMetadata metadata =
                mediaItem.getMediaObjectMetadata();

        if (mediaType.equals(MediaType.UNKNOWN)) {
            String updatedProtocol = getProtocol(mediaItem);
            mediaType = getMediaTypeFromProtocol(updatedProtocol);
            mimeType = getMimeTypeFromProtocol(updatedProtocol);
        }

        // Only video and audio get descriptive fields: video carries a title, and audio adds
        // artist, album and album art when its URI is present. Other types send only the metadata
        // kind.
        MediaMetadata mediaMetadata;

        // Fill the Google Cast metadata fields where values are available.
        switch (mediaType) {
            case VIDEO:
                mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, metadata.getName());

                break;
            case AUDIO:
                mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
                mediaMetadata.putString(MediaMetadata.KEY_TITLE, metadata.getName());
                mediaMetadata.putString(MediaMetadata.KEY_ARTIST, metadata.getArtist());
                mediaMetadata.putString(MediaMetadata.KEY_ALBUM_TITLE, metadata.getAlbum());

                if (metadata.getAlbumArtUri() != null) {
                    Uri mImageURI = Uri.parse(metadata.getAlbumArtUri());
                    WebImage image = new WebImage(mImageURI);
                    mediaMetadata.addImage(image);
                }
                break;
            case IMAGE:
                mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_PHOTO);
                break;
            default:
                mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
                break;
        }

        String mediaUrl = mutableState().getCurrentItem().getUrl();

        MediaInfo mediaInfo;
        // A builder rejection is reported as FAILED without any status notification.
        try {
            mediaInfo = new MediaInfo.Builder(mediaUrl).setContentType(mimeType).
                    setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).
                    setMetadata(mediaMetadata).
                    build();
        } catch (IllegalArgumentException e) {
            return MediaControlResult.FAILED;
        }

        // The load asks for autoplay from startPositionMS, and its result arrives on the UI thread
        // while this worker thread waits. This method must therefore not run on the UI thread, or
        // it would stall until the timeout. Success stores the stream duration; a failed load
        // reports STOPPED with an error.
        if (checkConnection(false)) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);

            mRemoteMediaPlayer.load(mApiClient, mediaInfo, true, startPositionMS)
                    .setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @UiThread
                        @Override
                        public void onResult(@NonNull RemoteMediaPlayer.MediaChannelResult
                                                     mediaChannelResult) {
                            Status status = mediaChannelResult.getStatus();
                            Log.d(TAG,
                                    "CastApi.ResultCallback.load.onResult(): " + mediaChannelResult.getStatus());

                            if (status.isSuccess()) {

                                Log.d(TAG, "Media loaded successfully");

                                // Set the media duration
                                long mediaDuration = mRemoteMediaPlayer.getStreamDuration();
                                mutableState().setDuration(mediaDuration);

                                countDownLatch.countDown();
                            } else {
                                Log.e(TAG, "CastApi.ResultCallback.load.onResult(): Error loading media.");
                                notifyChanged(RendererStatus.STOPPED, true);
                                result.set(MediaControlResult.FAILED);
                                countDownLatch.countDown();
                            }
                        }
                    });

            Log.v(TAG, "load:  block");
            try {
                // A timeout reports FAILED and an interrupt reports CANCELED, but the load itself
                // is not cancelled, so its callback may still update state later.
                if (!countDownLatch.await(DEFAULT_UPNP_TIMEOUT, TimeUnit.SECONDS)) {
                    result.set(MediaControlResult.FAILED);
                }
            } catch (InterruptedException e) {
                result.set(MediaControlResult.CANCELED);
            }
            Log.v(TAG, "load:  released");
        } else {
            // Without a complete connection chain at this point, the renderer reports STOPPED with
            // an error and the call fails.
            Log.e(TAG, "Problem occurred with media during loading: not connected");
            result.set(MediaControlResult.FAILED);
            notifyChanged(RendererStatus.STOPPED, true);
        }

        return result.get();
    }

    /**
     * Sends the current image over the custom channel; SUCCESS means the message was queued, not
     * that the receiver displayed it. Its only caller, playFromTimePosition, runs it after
     * checkConnection has passed, so the channel exists.
     */
    @WorkerThread
    private MediaControlResult playImageContent() {
        MediaResource mediaItem =
                mutableState().getCurrentItem();

        boolean sentSuccessfully = mCustomChannel.loadImage(mediaItem);
        return sentSuccessfully ? MediaControlResult.SUCCESS : MediaControlResult.FAILED;
    }

    /**
     * This function tells the play position
     */
    @Override
    public long getPositionMillis() {
        // A pending start position takes precedence over the player's position while it is above
        // 0. After seekMillis(45000) while disconnected, this reports 45000 until
        // playFromTimePosition clears it. Items typed IMAGE and a missing player report 0.
        long currentPosition = 0;

        if (mPendingSeekPosition > 0) {
            currentPosition = mPendingSeekPosition;
        } else {
            MediaResource item = mutableState().getCurrentItem();

            if (item != null) {
                MediaType mediaType = item.getMediaType();

                if (mediaType != MediaType.IMAGE) {
                    if (mRemoteMediaPlayer != null) {
                        currentPosition = mRemoteMediaPlayer.getApproximateStreamPosition();
                    }
                }
            }
        }

        return currentPosition;
    }

    /**
     * This function is used to play media from the given position
     */
    @Override
    @WorkerThread
    public MediaControlResult seekMillis(long positionMs) {
        Log.d(TAG, "seekMillis " + positionMs);

        MediaControlResult result = MediaControlResult.SUCCESS;

        // Without a connection or an active media session, the position is stored and SUCCESS is
        // returned at once. No reconnect is attempted, and the position takes effect only if a
        // later launch replays it.
        if (!checkConnection(false)) {
            Log.d(TAG, "seekMillis: pending - not active connection");
            mPendingSeekPosition = positionMs;
            notifyChanged(mutableState().getStatus(), false);
            result = MediaControlResult.SUCCESS;
        } else if (isInactiveMediaSession()) {
            Log.d(TAG, "seekMillis: pending - not active media session");
            mPendingSeekPosition = positionMs;
            notifyChanged(mutableState().getStatus(), false);
            result = MediaControlResult.SUCCESS;
        } else {
            Set<RendererAction> actions = mutableState().getAvailableActions();

            // Seeking must be among the available actions computed by notifyChanged, which
            // excludes it for images.
            if (!actions.contains(RendererAction.SEEK_MILLIS)) {
                Log.d(TAG, "seekMillis failed: not in availableActions");
                result = MediaControlResult.TRANSITION_NOT_AVAILABLE;
            } else {
                MediaResource mediaItem = mutableState().getCurrentItem();

                // An item typed IMAGE fails even when the action list allows seeking.
                if (mediaItem != null && mediaItem.getMediaType() == MediaType.IMAGE) {
                    result = MediaControlResult.FAILED;
                } else {
                    // The request is not awaited; SUCCESS is returned once it is issued. In the
                    // callback, code 2103 marks a seek replaced by a later one and is ignored,
                    // while other failures set the error flag and keep the current status.
                    mRemoteMediaPlayer.seek(mApiClient, positionMs).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                        @UiThread
                        @Override
                        public void onResult(@NonNull RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                            Log.d(TAG, "CastApi.ResultCallback.seek.onResult(): "
                                    + mediaChannelResult.getStatus());

                            Status status = mediaChannelResult.getStatus();

                            if (status.getStatusCode() == 2103) {
                                Log.d(TAG, "CastApi.ResultCallback.seek.onResult(): Seek replaced");
                            } else if (status.isSuccess()) {
                                Log.d(TAG, "Seek completed successfully");
                            } else {
                                Log.w(TAG, "Seek failed");
                                notifyChanged(mutableState().getStatus(), true);
                            }
                        }
                    });
                }
            }
        }

        return result;
    }


    /**
     * This function sets the media object and restarts playback if the renderer is active
     */
    @Override
    @WorkerThread
    public MediaControlResult setCurrentMediaItem(MediaResource item) {

        Log.d(TAG, "setCurrentMediaItem() " + item);

        MediaControlResult result = MediaControlResult.SUCCESS;

        // The new item is stored before deciding. Playback restarts only while the renderer is
        // playing, transitioning or paused and the item differs by equals; otherwise the item just
        // waits for the next play. Restarting uses play(), which starts from position 0.
        MediaResource oldCurrentItem = mutableState().getCurrentItem();
        mutableState().setCurrentItem(item);

        RendererStatus currentStatus = mutableState().getStatus();

        if (currentStatus == RendererStatus.PLAYING ||
                currentStatus == RendererStatus.TRANSITIONING ||
                currentStatus == RendererStatus.PAUSED_PLAYBACK) {
            if (oldCurrentItem == null || !oldCurrentItem.equals(item)) {
                Log.d(TAG, "setCurrentMediaItem(), starting playback");
                result = play();
            }
        }

        stateChanged();
        return result;
    }

    /**
     * This function sets the next media object it does not start the play
     */
    @Override
    @WorkerThread
    public MediaControlResult setNextMediaItem(MediaResource item) {
        Log.d(TAG, "setNextMediaItem() " + item);

        MediaControlResult result = MediaControlResult.SUCCESS;

        // Only stores the item; mediaEnded promotes it when the receiver reports completion.
        mutableState().setNextItem(item);

        stateChanged();
        return result;
    }

    /**
     * Starts from 0, which also discards any pending start position on the connected path.
     */
    @Override
    @WorkerThread
    public MediaControlResult play() {
        return playFromTimePosition(0);
    }


    @Override
    public MediaControlResult playFromTimePosition(final long positionTimeMS) {
        Log.d(TAG, "playFromTimePosition:" + positionTimeMS);

        MediaControlResult result;

        // checkConnection(true) triggers the next repair step, so when not connected this call
        // starts connecting and returns SUCCESS with the position stored. The launch task later
        // calls back here with that position, so the caller gets SUCCESS before anything plays.
        if (!checkConnection(true)) {
            Log.d(TAG, "play failed: not connected");
            mPendingSeekPosition = positionTimeMS;
            result = MediaControlResult.SUCCESS;
        } else {
            // Clearing the pending position here keeps getPositionMillis from reporting it once
            // real playback begins.
            mPendingSeekPosition = 0;

            Log.d(TAG, "starting Cast");

            MediaResource mediaItem =
                    mutableState().getCurrentItem();

            // Without a current item there is nothing to play, and the renderer state is left
            // untouched.
            if (mediaItem == null) {
                result = MediaControlResult.TRANSITION_NOT_AVAILABLE;
            } else {
                MediaType mediaType = mediaItem.getMediaType();

                // UNKNOWN types are resolved from protocol info as in notifyChanged. Images go
                // over the custom channel and ignore positionTimeMS; everything else loads through
                // RemoteMediaPlayer.
                if (mediaType.equals(MediaType.UNKNOWN)) {
                    String updatedProtocol = getProtocol(mediaItem);
                    mediaType = getMediaTypeFromProtocol(updatedProtocol);
                }

                if (mediaType == MediaType.IMAGE) {
                    result = playImageContent();
                } else {
                    result = playAVContent(positionTimeMS);
                }
            }
        }

        return result;
    }

    /**
     * Pause the rendering of the media
     */
    @Override
    @WorkerThread
    public MediaControlResult setPaused(boolean isPaused) {
        Log.d(TAG, "setPaused: " + isPaused);

        final AtomicReference<MediaControlResult> result = new AtomicReference<>(MediaControlResult.SUCCESS);

        MediaControlResult returnResult;

        // Unlike seek, volume and mute, pause and resume are not kept pending: without a
        // connection or active session the call fails.
        if (!checkConnection(false)) {
            Log.d(TAG, "setPaused: pending - not active connection");
            returnResult = MediaControlResult.FAILED;
        } else if (isInactiveMediaSession()) {
            Log.d(TAG, "setPaused: pending - not active media session");
            returnResult = MediaControlResult.FAILED;
        } else {
            Set<RendererAction> actions = mutableState().getAvailableActions();

            // Pausing needs PAUSE and resuming needs PLAY in the available actions.
            if (isPaused && !actions.contains(RendererAction.PAUSE)) {
                Log.d(TAG, "setPaused: failed - not in availableActions");
                returnResult = MediaControlResult.TRANSITION_NOT_AVAILABLE;
            } else if (!isPaused && !actions.contains(RendererAction.PLAY)) {
                Log.d(TAG, "setPaused: resume failed - not in availableActions");
                returnResult = MediaControlResult.TRANSITION_NOT_AVAILABLE;
            } else {
                MediaResource mediaItem =
                        mutableState().getCurrentItem();

                // Images have nothing to pause, so the call succeeds without contacting the
                // receiver.
                if (mediaItem != null && mediaItem.getMediaType() == MediaType.IMAGE) {
                    // images: simply return success
                    returnResult = MediaControlResult.SUCCESS;
                } else {
                    // The worker waits for the result delivered on the UI thread. Code 2103, a
                    // request replaced by a newer one, is reported as DUPLICATE and other failures
                    // as FAILED. A timeout also gives FAILED, and an interrupt gives CANCELED.
                    final CountDownLatch countDownLatch = new CountDownLatch(1);

                    if (isPaused) {
                        mRemoteMediaPlayer.pause(mApiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                            @UiThread
                            @Override
                            public void onResult(@NonNull RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                                Log.d(TAG, "CastApi.ResultCallback.pause.onResult(): "
                                        + mediaChannelResult.getStatus());

                                Status status = mediaChannelResult.getStatus();

                                if (status.getStatusCode() == 2103) {
                                    Log.d(TAG, "CastApi.ResultCallback.pause.onResult(): Pause replaced");
                                    result.set(MediaControlResult.DUPLICATE);
                                } else if (status.isSuccess()) {
                                    Log.d(TAG, "CastApi.ResultCallback.pause.onResult(): Paused successfully");
                                } else {
                                    Log.d(TAG, "CastApi.ResultCallback.pause.onResult(): Paused unsuccessfully");
                                    result.set(MediaControlResult.FAILED);
                                }

                                countDownLatch.countDown();
                            }

                        });
                    } else {
                        mRemoteMediaPlayer.play(mApiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                            @UiThread
                            @Override
                            public void onResult(@NonNull RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {
                                Log.d(TAG, "CastApi.ResultCallback.play.onResult(): "
                                        + mediaChannelResult.getStatus());

                                Status status = mediaChannelResult.getStatus();

                                if (status.getStatusCode() == 2103) {
                                    Log.d(TAG, "CastApi.ResultCallback.play.onResult(): Play replaced");
                                    result.set(MediaControlResult.DUPLICATE);
                                } else if (status.isSuccess()) {
                                    Log.d(TAG, "CastApi.ResultCallback.play.onResult(): Played successfully");
                                } else {
                                    Log.d(TAG, "CastApi.ResultCallback.play.onResult(): Played unsuccessfully");
                                    result.set(MediaControlResult.FAILED);
                                }

                                countDownLatch.countDown();
                            }
                        });
                    }

                    Log.v(TAG, "setPaused:  block");
                    try {
                        if (!countDownLatch.await(DEFAULT_UPNP_TIMEOUT, TimeUnit.SECONDS)) {
                            result.set(MediaControlResult.FAILED);
                        }
                    } catch (InterruptedException e) {
                        result.set(MediaControlResult.CANCELED);
                    }
                    Log.v(TAG, "setPaused:  released");

                    returnResult = result.get();
                }
            }
        }

        return returnResult;
    }

    /**
     * Stops the play.
     */
    @Override
    @WorkerThread
    public MediaControlResult stop() {
        Log.d(TAG, "stop");
        final AtomicReference<MediaControlResult> result = new AtomicReference<>(MediaControlResult.SUCCESS);

        MediaControlResult returnResult;

        // Without a connection, stop is unavailable. With a connection but no active media
        // session, the receiver application is still stopped before reporting
        // TRANSITION_NOT_AVAILABLE.
        if (!checkConnection(false)) {
            Log.d(TAG, "stop: failed - not connected");
            returnResult = MediaControlResult.TRANSITION_NOT_AVAILABLE;
        } else if (isInactiveMediaSession()) {
            Log.d(TAG, "stop: failed - not active media session");

            stopApplication();

            returnResult = MediaControlResult.TRANSITION_NOT_AVAILABLE;
        } else {
            Set<RendererAction> actions = mutableState().getAvailableActions();

            if (!actions.contains(RendererAction.STOP)) {
                Log.d(TAG, "stop: failed - not in availableActions");
                returnResult = MediaControlResult.TRANSITION_NOT_AVAILABLE;
            } else {
                MediaResource mediaItem = mutableState().getCurrentItem();

                // For images the sender leaves the receiver application and succeeds without
                // waiting for a reply.
                if (mediaItem != null && mediaItem.getMediaType() == MediaType.IMAGE) {
                    // images: leave the application and return success
                    Cast.CastApi.leaveApplication(mApiClient);
                    result.set(MediaControlResult.SUCCESS);
                    returnResult = result.get();
                } else {
                    MediaStatus mediaStatus = mRemoteMediaPlayer.getMediaStatus();

                    // use media status to get the player state to check if it needs to stop
                    if (mediaStatus == null) {
                        Log.d(TAG, "stop: failed - mediaStatus not available");
                        returnResult = MediaControlResult.TRANSITION_NOT_AVAILABLE;
                    } else {
                        // The latch is stored in the field so that either this request's callback
                        // or a "stopped" message on the custom channel can release the wait.
                        mStopCountDownLatch = new CountDownLatch(1);
                        int playerState = mediaStatus.getPlayerState();

                        Log.d(TAG, "stop: playerState - " + playerState);

                        // A stop is sent only while buffering, paused or playing; in any other
                        // player state the method returns SUCCESS without a request and without
                        // waiting.
                        if (playerState == MediaStatus.PLAYER_STATE_BUFFERING ||
                                playerState == MediaStatus.PLAYER_STATE_PAUSED ||
                                playerState == MediaStatus.PLAYER_STATE_PLAYING) {

                            // make a stop request
                            mRemoteMediaPlayer.stop(mApiClient).setResultCallback(new ResultCallback<RemoteMediaPlayer.MediaChannelResult>() {
                                @UiThread
                                @Override
                                public void onResult(@NonNull RemoteMediaPlayer.MediaChannelResult mediaChannelResult) {

                                    Log.d(TAG, "CastApi.ResultCallback.stop.onResult(): "
                                            + mediaChannelResult.getStatus());

                                    Status status = mediaChannelResult.getStatus();

                                    // 2103 means the stop was replaced and is reported as
                                    // DUPLICATE. Whatever the outcome, the wait is released first,
                                    // and then the sender leaves the application if the connection
                                    // chain is still complete.
                                    if (status.getStatusCode() == 2103) {
                                        Log.d(TAG, "CastApi.ResultCallback.stop.onResult(): Media stop replaced");
                                        result.set(MediaControlResult.DUPLICATE);
                                    } else if (status.isSuccess()) {
                                        Log.d(TAG, "CastApi.ResultCallback.stop.onResult(): Media stopped successfully");
                                    } else {
                                        Log.w(TAG, "CastApi.ResultCallback.stop.onResult(): Media stopped unsuccessfully");
                                        result.set(MediaControlResult.FAILED);
                                    }

                                    // Unblock stop
                                    if (mStopCountDownLatch != null && mStopCountDownLatch.getCount() > 0) {
                                        mStopCountDownLatch.countDown();
                                    }

                                    // send a leave request
                                    if (checkConnection(false)) {
                                        Cast.CastApi.leaveApplication(mApiClient);
                                    }
                                }
                            });

                            // A timeout gives FAILED and an interrupt gives CANCELED; the leave in
                            // the callback still runs if the reply arrives later.
                            Log.v(TAG, "stop: block");
                            try {
                                if (!mStopCountDownLatch.await(DEFAULT_UPNP_TIMEOUT, TimeUnit.SECONDS)) {
                                    result.set(MediaControlResult.FAILED);
                                }
                            } catch (InterruptedException e) {
                                result.set(MediaControlResult.CANCELED);
                            }
                            Log.v(TAG, "stop: released");
                        }

                        returnResult = result.get();
                    }
                }
            }
        }

        return returnResult;
    }

    /**
     * Sets the volume to use for the current connection
     *
     * @param volume volume in percent
     */
    @Override
    @WorkerThread
    public MediaControlResult setVolume(int volume) {
        Log.d(TAG, "setVolume: " + volume);
        MediaControlResult result = MediaControlResult.SUCCESS;

        // While not connected or without an active session, the value is stored as pending and
        // applied to the local state at once, so listeners see the new volume before the device
        // does; SUCCESS is returned.
        if (!checkConnection(false)) {
            Log.w(TAG, "setVolume pending " + volume);
            mPendingVolume = volume;
            mutableState().setVolume(volume);
            notifyChanged(mutableState().getStatus(), false);
            result = MediaControlResult.SUCCESS;
        } else if (isInactiveMediaSession()) {
            Log.d(TAG, "setVolume pending: not active media session");
            mPendingVolume = volume;
            mutableState().setVolume(volume);
            notifyChanged(mutableState().getStatus(), false);
            result = MediaControlResult.SUCCESS;
        } else {
            // Percent is scaled to the device's 0.0 to 1.0 range, so 75 becomes 0.75. The local
            // state is not written on this path; it follows when onVolumeChanged reports the
            // device's new volume.
            float normalizedVol = (float) volume/100;

            Log.d(TAG, "setting volume to: " + normalizedVol);

            mPendingVolume = null;
            try {
                Cast.CastApi.setVolume(mApiClient, normalizedVol);
            } catch (IOException e) {
                result = MediaControlResult.FAILED;
            }
        }

        return result;
    }

    /**
     * @param mute if true, mute device.
     *             if false, un-mute device.
     */
    @Override
    @WorkerThread
    public MediaControlResult setMuted(boolean mute) {
        Log.d(TAG, "setMuted: " + mute);

        MediaControlResult result;

        // Handled like setVolume: the value is kept pending and reflected locally when the chain
        // or session is missing. Otherwise it is sent to the device, and onVolumeChanged updates
        // the local mute later.
        if (!checkConnection(false)) {
            Log.d(TAG, "setMuted: pending - not connected");
            mPendingMute = mute;
            mutableState().setMuted(mute);
            notifyChanged(mutableState().getStatus(), false);
            result = MediaControlResult.SUCCESS;
        } else if (isInactiveMediaSession()) {
            Log.d(TAG, "setMuted: pending - not active media session");
            mPendingMute = mute;
            mutableState().setMuted(mute);
            notifyChanged(mutableState().getStatus(), false);
            result = MediaControlResult.SUCCESS;
        } else {
            result = MediaControlResult.SUCCESS;
            mPendingMute = null;
            try {
                Cast.CastApi.setMute(mApiClient, mute);
            } catch (IOException e) {
                result = MediaControlResult.FAILED;
            }
        }

        return result;
    }

    /**
     * Called on the executor when the receiver reports that media completed. A next item counts
     * only if it has metadata; it becomes current through setCurrentMediaItem, which restarts
     * playback only while the renderer is playing, transitioning or paused, and the next slot is
     * then cleared. Otherwise the receiver application is stopped.
     */
    @WorkerThread
    private void mediaEnded() {
        // Verify a valid next item
        MediaResource nextItem = mutableState().getNextItem();

        if (nextItem != null && nextItem.getMediaObjectMetadata() != null) {
            // start next transition
            Log.d(TAG, "next item available, setting it to current");
            setCurrentMediaItem(mutableState().getNextItem());
            setNextMediaItem(null);
        } else {
            Log.d(TAG, "next item not available. stopping application");
            stopApplication();
        }
    }

    /**
     * Stops the receiver application itself, unlike leaveApplication, which only detaches this
     * sender. It is skipped unless the whole connection chain is in place.
     */
    private void stopApplication() {
        Log.d(TAG, "stopApplication");

        if (!checkConnection(false)) {
            Log.d(TAG, "stop failed: not connected");
        } else {
            Cast.CastApi.stopApplication(mApiClient);
        }
    }

    private class ConnectionFailedListener implements
            GoogleApiClient.OnConnectionFailedListener {

        /**
         * Clears the reconnect flag so a later onConnected performs a full launch.
         * disconnectChromeCast reports STOPPED, and the following CONTACT_LOST notification then
         * replaces it.
         */
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult result) {
            Log.d(TAG, "ConnectionFailedListener.onConnectionFailed()");

            mWaitingToReconnect = false;
            disconnectChromeCast();
            notifyChanged(RendererStatus.CONTACT_LOST, false);
        }
    }


    /**
     * Private class for Google API callbacks
     */
    private class ConnectionCallbacks implements
            GoogleApiClient.ConnectionCallbacks {
        /**
         * After a suspension the receiver application is taken to be still running, so only the
         * player and channel are recreated. On a fresh connection the application is launched, and
         * its result callback builds them.
         */
        @Override
        public void onConnected(Bundle connectionHint) {

            Log.d(TAG, "ConnectionCallbacks.onConnected()");

            if (mWaitingToReconnect) {
                createRemoteMediaPlayer();
                createCustomChannel();
            } else {
                Log.d(TAG, "ConnectionCallbacks.onConnected()");
                connectToReceiverApplication();
            }

            mWaitingToReconnect = false;
        }

        @Override
        public void onConnectionSuspended(int cause) {
            // Only records the suspension; the flag decides how the next onConnected restores the
            // session.
            Log.d(TAG, "ConnectionCallbacks.onConnectionSuspended()");

            mWaitingToReconnect = true;
        }
    }


    /**
     * Twonky custom channel for Google cast
     */
    private class TwonkyCustomChannel implements Cast.MessageReceivedCallback {

        /**
         * Namespace shared with the receiver application. Messages on it are JSON objects keyed by
         * the constants below, with "action" selecting a command sent and "type" identifying a
         * message received.
         */
        static final String TWONKY_RECEIVER_NAMESPACE = "urn:x-cast:com.pv.cast.media";

        private static final String TWONKY_REC_ACTION = "action";
        private static final String TWONKY_REC_ACTION_LOAD = "load";
        private static final String TWONKY_REC_ACTION_PLAY = "play";
        private static final String TWONKY_REC_ACTION_PAUSE = "pause";
        private static final String TWONKY_REC_ACTION_STOP = "stop";
        private static final String TWONKY_REC_ACTION_SKIP = "skip";
        private static final String TWONKY_REC_ACTION_BACK = "back";
        private static final String TWONKY_REC_ACTION_SEEK = "seek";
        private static final String TWONKY_REC_ACTION_STATUS = "requestStatus";
        private static final String TWONKY_REC_ACTION_INTERVAL = "slideIntervalChanged";
        private static final String TWONKY_REC_MEDIA_TYPE = "mediaType";
        private static final String TWONKY_REC_MEDIA_TYPE_IMAGE = "image";
        private static final String TWONKY_REC_MEDIA_TYPE_SLIDESHOW = "slideshow";
        private static final String TWONKY_REC_IMAGE = "image";
        private static final String TWONKY_REC_UUID = "uuid";
        private static final String TWONKY_REC_IMG_MIME = "mimeType";
        private static final String TWONKY_REC_IMG_URL = "url";
        private static final String TWONKY_REC_IMG_WIDTH = "width";
        private static final String TWONKY_REC_IMG_HEIGHT = "height";
        private static final String TWONKY_REC_IMG_TITLE = "title";
        private static final String TWONKY_REC_IMG_UUID = "uuid";
        private static final String TWONKY_REC_SLIDESHOW = "slideshow";
        private static final String TWONKY_REC_SLIDE_INTERVAL = "slideInterval";
        private static final String TWONKY_REC_POSITION = "position";
        private static final String TWONKY_REC_MSG_TYPE = "type";
        private static final String TWONKY_REC_MSG_STATE = "playState";
        private static final String TWONKY_REC_MSG_TYPE_STATUS = "status";
        private static final String TWONKY_REC_MSG_TYPE_STOP = "mediaEnded";
        private static final String TWONKY_REC_MSG_REASON = "reason";
        private static final String TWONKY_REC_MSG_REASON_COMPLETED = "completed";
        private static final String TWONKY_REC_MSG_REASON_STOPPED = "stopped";
        private static final String TWONKY_REC_MSG_TYPE_META = "metadataUpdated";

        private static final String TWONKY_REC_MSG_STATE_PLAYING = "playing";
        private static final String TWONKY_REC_MSG_STATE_STOPPED = "stopped";
        private static final String TWONKY_REC_MSG_STATE_PAUSED = "paused";

        /**
         * Sends {"action":"load","mediaType":"image","image":descriptor}. It returns false without
         * sending when the descriptor is null or empty or JSON building fails; true means only
         * that sendMessage queued the message.
         */
        boolean loadImage(MediaResource item) {
            Log.d(TAG, "loadImage");

            boolean sentSuccessfully = false;

            JSONObject content = new JSONObject();
            try {
                content.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_LOAD);
                content.put(TWONKY_REC_MEDIA_TYPE, TWONKY_REC_MEDIA_TYPE_IMAGE);

                JSONObject imageDescriptor = formatImageDescriptor(item);

                if (imageDescriptor == null || imageDescriptor.length() == 0) {
                    Log.w(TAG, "Formatting image descriptor failed");
                } else {
                    content.put(TWONKY_REC_IMAGE, imageDescriptor);

                    sentSuccessfully = sendMessage(content);
                }
            } catch (JSONException e) {
                sentSuccessfully = false;
            }

            return sentSuccessfully;
        }

        /**
         * Describes the best-fitting resource of the item with media type, a fresh random uuid,
         * MIME type, URL, width, height and, when present, the title; putOpt omits a null title.
         * If a put fails, the partially filled object is still returned. The result is null only
         * when no resource was selected.
         */
        JSONObject formatImageDescriptor(MediaResource item) {
            Log.d(TAG, "formatImageDescriptor");

            MediaResource json = getImageResource(item);

            JSONObject jo = null;
            if (json != null) {
                Log.d(TAG, "Selected resource: " + json.getUrl() + "\n" +
                        json.getWidth() + "x" + json.getHeight() + " bytes: " + json.getNumBytes());

                jo = new JSONObject();

                try {
                    jo.put(TWONKY_REC_MEDIA_TYPE, TWONKY_REC_MEDIA_TYPE_IMAGE);
                    jo.put(TWONKY_REC_UUID, UUID.randomUUID());
                    jo.put(TWONKY_REC_IMG_MIME, json.getMimeType());
                    jo.put(TWONKY_REC_IMG_URL, json.getUrl());
                    jo.put(TWONKY_REC_IMG_WIDTH, json.getWidth());
                    jo.put(TWONKY_REC_IMG_HEIGHT, json.getHeight());
                    jo.putOpt(TWONKY_REC_IMG_TITLE, json.getMediaObjectMetadata().getName());
                } catch (JSONException e) {
                    Log.w(TAG, "failed to create image descriptor", e);
                }
            }

            return jo;
        }


        /**
         * Queues the JSON text on the custom namespace and returns true once queued; a delivery
         * failure surfaces only in the log from the result callback. Returns false when the
         * connection chain is incomplete.
         */
        private boolean sendMessage(JSONObject content) {
            boolean sent;

            if (checkConnection(false)) {
                Log.d(TAG, "sendMessage " + content.toString());

                Cast.CastApi.sendMessage(mApiClient, TWONKY_RECEIVER_NAMESPACE, content.toString()).
                        setResultCallback(new ResultCallback<Status>() {
                            @UiThread
                            @Override
                            public void onResult(@NonNull Status result) {
                                Log.d(TAG, "CastApi.ResultCallback.sendMessage.onResult(): " + result.getStatus());

                                Status status = result.getStatus();

                                if (!status.isSuccess()) {
                                    Log.e(TAG, "Sending message failed");
                                }
                            }
                        });

                sent = true;
            } else {
                Log.w(TAG, "sendMessage: not connected");
                sent = false;
            }

            return sent;
        }

        /**
         * Picks the playable image resource whose dimensions are closest to 1280x720 by Euclidean
         * distance, ignoring byte size. Example: 1024x768 gives sqrt(256^2 + 48^2), about 260.5,
         * and beats 1920x1080 at about 734.3. Non-image or unplayable resources get
         * Double.MAX_VALUE. With no resources map or no matching image, the metadata's default
         * item is kept.
         */
        private MediaResource getImageResource(MediaResource item) {
            MediaObjectMetadata metaData = item.getMediaObjectMetadata();

            // given screen width and height, find image resource with closest width and height
            int max_width = 1280;
            int max_height = 720;
            MediaResource selectedItem = metaData.getDefaultMediaItem();

            Map<String, MediaResource> resources = metaData.getResources();

            if (resources != null) {
                boolean imageResourceFound = false;

                int numberOfResources = resources.size();
                double[] distances = new double[numberOfResources];

                int i = 0;
                for (MediaResource mediaResource : resources.values()) {
                    if(canPlay(mediaResource) && mediaResource.getMediaType().equals(MediaType.IMAGE)) {
                        int image_width = mediaResource.getWidth();
                        int image_height = mediaResource.getHeight();

                        // Find distance using Pythagoras theorem
                        // - don't take resource size in account
                        double distance = Math.sqrt(
                                Math.pow((max_width - image_width), 2.0) +
                                        Math.pow((max_height - image_height), 2.0));

                        distances[i] = distance;
                        imageResourceFound = true;
                    } else {
                        distances[i] = Double.MAX_VALUE;  // not an image resource
                    }
                    i++;
                }

                // Index i follows resources.values() iteration order, so the lookup by index
                // relies on the map iterating its values in the same order twice. Ties keep the
                // earlier resource: 640x360 and 1920x1080 are both about 734.3 away.
                if (imageResourceFound) {
                    int minimum_index = minIndex(distances, numberOfResources);
                    selectedItem = (MediaResource) resources.values().toArray()[minimum_index];
                }
            }

            return selectedItem;
        }

        /**
         * Returns the index of the first smallest value among the first size entries. It needs
         * size of at least 1, which holds because it is called only after an image was found.
         */
        private int minIndex(double[] distances, int size) {
            double min = distances[0];
            int minIndex = 0;
            for (int index = 1; index < size; index++) {
                if (min > distances[index]) {
                    min = distances[index];
                    minIndex = index;
                }
            }
            return minIndex;
        }


        /**
         * Sends a slideshow load with the start position, slide interval, a random uuid and an
         * array of image descriptors. Items whose descriptor is null or empty are dropped; if none
         * remain, nothing is sent and false is returned.
         */
        public boolean loadSlideshow(List<MediaResource> items, int startPosition, int slideInterval) {
            Log.d(TAG, "loadSlideshow");

            boolean sentSuccessfully = false;

            JSONObject content = new JSONObject();

            try {
                content.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_LOAD);
                content.put(TWONKY_REC_MEDIA_TYPE, TWONKY_REC_SLIDESHOW);
                content.put(TWONKY_REC_POSITION, startPosition);
                content.put(TWONKY_REC_SLIDE_INTERVAL, slideInterval);
                content.put(TWONKY_REC_UUID, UUID.randomUUID());

                JSONArray slideShowArrayContents = new JSONArray();
                for (MediaResource resource : items) {
                    JSONObject jObj = formatImageDescriptor(resource);
                    if (jObj != null && jObj.length() > 0) {
                        slideShowArrayContents.put(jObj);
                    }
                }

                // send if contents were not an empty array
                if (slideShowArrayContents.length() <= 0) {
                    Log.d(TAG, "Formatting slideshow descriptor failed");
                } else {
                    content.put(TWONKY_REC_SLIDESHOW, slideShowArrayContents);

                    sentSuccessfully = sendMessage(content);
                }
            } catch (JSONException je) {
                Log.d(TAG, "Failed to compose JSON for loadSlideshow.", je);
            }

            return sentSuccessfully;
        }

        /**
         * Like the other single-command methods below, sends {"action": command} and returns
         * whether sendMessage queued it; a JSON error returns false.
         */
        public boolean play() {
            Log.d(TAG, "custom channel play");

            JSONObject content = new JSONObject();

            try {
                content.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_PLAY);
            } catch (JSONException je) {
                Log.d(TAG, "Failed to compose JSON for play.", je);
                return false;
            }

            return sendMessage(content);
        }

        public boolean pause() {
            Log.d(TAG, "custom channel pause");

            JSONObject content = new JSONObject();

            try {
                content.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_PAUSE);
            } catch (JSONException je) {
                Log.d(TAG, "Failed to compose JSON for pause.", je);
                return false;
            }

            return sendMessage(content);
        }

        public boolean skip() {
            Log.d(TAG, "custom channel skip");

            JSONObject content = new JSONObject();

            try {
                content.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_SKIP);
            } catch (JSONException je) {
                Log.d(TAG, "Failed to compose JSON for skip.", je);
                return false;
            }

            return sendMessage(content);
        }

        public boolean back() {
            Log.d(TAG, "custom channel back");

            JSONObject content = new JSONObject();

            try {
                content.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_BACK);
            } catch (JSONException je) {
                Log.d(TAG, "Failed to compose JSON for back.", je);
                return false;
            }

            return sendMessage(content);
        }

        /**
         * Adds the target position to the seek command.
         */
        public boolean seek(int position) {
            Log.d(TAG, "custom channel position");

            JSONObject content = new JSONObject();

            try {
                content.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_SEEK);
                content.put(TWONKY_REC_POSITION, position);
            } catch (JSONException je) {
                Log.d(TAG, "Failed to compose JSON for requestStatus.", je);
                return false;
            }

            return sendMessage(content);
        }

        public boolean requestStatus() {
            Log.d(TAG, "custom channel requestStatus");

            JSONObject content = new JSONObject();

            try {
                content.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_STATUS);
            } catch (JSONException je) {
                Log.d(TAG, "Failed to compose JSON for requestStatus.", je);
                return false;
            }

            return sendMessage(content);
        }

        /**
         * Adds the new interval under the same slideInterval key that loadSlideshow uses.
         */
        public boolean changeSlideInterval(int newInterval) {
            Log.d(TAG, "custom channel changeSlideInterval");

            JSONObject content = new JSONObject();

            try {
                content.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_INTERVAL);
                content.put(TWONKY_REC_SLIDE_INTERVAL, newInterval);
            } catch (JSONException je) {
                Log.d(TAG, "Failed to compose JSON for play.", je);
                return false;
            }

            return sendMessage(content);
        }


        /**
         * Handles messages from the receiver by their "type" field; a missing key makes getString
         * throw, which ends handling with a logged warning. Of the status states only "playing"
         * changes the renderer status, while "stopped" and "paused" are only logged. Metadata
         * updates are only checked and logged.
         */
        @UiThread
        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
            Log.d(TAG, "onMessageReceived: " + message);

            try {
                JSONObject jObject = new JSONObject(message);

                if (TWONKY_REC_MSG_TYPE_STOP.contentEquals(jObject.getString(TWONKY_REC_MSG_TYPE))) {

                    if (TWONKY_REC_MSG_REASON_COMPLETED.contentEquals(jObject.getString(TWONKY_REC_MSG_REASON))) {
                        Log.d(TAG, "media ended, reason: completed");

                        // handle the end of media off the UI thread
                        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                mediaEnded();
                                return null;
                            }
                        };
                        // On API 11 and later this shares mExecutor with the launch task, so the
                        // two run one after the other.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            asyncTask.executeOnExecutor(mExecutor);
                        } else {
                            asyncTask.execute();
                        }
                    } else if (TWONKY_REC_MSG_REASON_STOPPED.contentEquals(jObject.getString(TWONKY_REC_MSG_REASON))) {
                        // A stop initiated on the receiver: the renderer reports STOPPED, and the
                        // unqualified stop() resolves to the channel's own stop and sends a stop
                        // command. Any stop() waiting on the shared latch is then released, and
                        // the receiver application is stopped.
                        Log.d(TAG, "media ended, reason: stopped");
                        notifyChanged(RendererStatus.STOPPED, false);

                        stop();

                        // Unblock stop
                        if (mStopCountDownLatch != null && mStopCountDownLatch.getCount() > 0) {
                            mStopCountDownLatch.countDown();
                        }

                        // also stop the receiver application
                        stopApplication();
                    }
                } else if (TWONKY_REC_MSG_TYPE_STATUS.contentEquals(jObject.getString(TWONKY_REC_MSG_TYPE))) {
                    String state = jObject.getString(TWONKY_REC_MSG_STATE);
                    if (state == null || state.length() <= 0) {
                        Log.w(TAG, "Invalid playback state.");
                    } else if (TWONKY_REC_MSG_STATE_PLAYING.contentEquals(state)) {
                        Log.d(TAG, "player state: playing");
                        notifyChanged(RendererStatus.PLAYING, false);
                    } else if (TWONKY_REC_MSG_STATE_STOPPED.contentEquals(state)) {
                        Log.d(TAG, "player state: stopped");
                    } else if (TWONKY_REC_MSG_STATE_PAUSED.contentEquals(state)) {
                        Log.d(TAG, "player state: paused");
                    } else {
                        Log.w(TAG, "player state: unknown");
                    }
                } else if (TWONKY_REC_MSG_TYPE_META.contentEquals(jObject.getString(TWONKY_REC_MSG_TYPE))) {

                    JSONObject img = jObject.optJSONObject(TWONKY_REC_IMAGE);
                    if (img == null || img.length() == 0) {
                        Log.w(TAG, "invalid metadata");
                    } else {
                        Log.d(TAG, "metadata updated");
                    }
                }
            } catch (JSONException e) {
                Log.w(TAG, "Parsing of custom message failed.", e);
            }
        }

        /**
         * Sends the stop command; onMessageReceived calls this when the receiver reports that
         * media stopped.
         */
        public boolean stop() {
            Log.d(TAG, "custom channel stop");

            JSONObject content = new JSONObject();

            try {
                content.put(TWONKY_REC_ACTION, TWONKY_REC_ACTION_STOP);
            } catch (JSONException je) {
                Log.d(TAG, "Failed to compose JSON for stop.", je);
                return false;
            }

            return sendMessage(content);
        }
    }
}
