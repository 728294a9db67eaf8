/*
 * Wraps a Twonky renderer context, keeps its cursor on the renderer that belongs to the connected
 * TV, and relays renderer events to registered LocalRenderListeners. The constructors create the
 * context and attach this adapter and a TwonkyQueueStatusAdapter to it; setDevice stores the TV
 * and phone IP and reselects the renderer through moveToTVRenderer. Pause, volume and lost events
 * go to every listener, while a stop is passed on only when the TV plays a URI served from the
 * phone whose title matches the current media. On such a stop, an async SOAP query for the stop
 * reason may set processDMRStop, and a worker thread waits up to a second for it before choosing
 * which listener callback to call. destroyRendererContext clears the listeners, stops phone-served
 * media and detaches everything from the context.
 */
package com.samsung.smartview.service.twonky;

import android.content.Context;

import com.pv.twonky.mediacontrol.AsyncListener;
import com.pv.twonky.mediacontrol.AsyncOperation;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererStatusAdapter;
import com.pv.twonky.mediacontrol.SoapActionResponse;
import com.pv.twonky.metadata.DeviceMetadata;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.MediaInformation;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;
import com.samsung.smartview.multimedia.twonky.TwonkyTVListener;
import com.samsung.smartview.util.CompanionUtils;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

public class TwonkyRenderStatusAdapter extends RendererStatusAdapter {

    private static final String CLASS_NAME = TwonkyRenderStatusAdapter.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * Context whose cursor points at the selected renderer; the constructors and
     * onRendererDetected replace it under rcLock.
     */
    private RendererContext renderContext;
    /**
     * Context that the status and queue listeners were last attached to; setDevice compares
     * against it to avoid attaching them twice, and destroyRendererContext resets it to null.
     */
    private RendererContext registeredContext;

    /**
     * A copy-on-write list, so listeners can be added or removed while a callback loop iterates
     * over it.
     */
    private final Collection<LocalRenderListener> localRenderListeners;
    /**
     * Set to true by the stop-reason SOAP reply; this class never sets it back to false, which
     * happens only through setProcessDMRStop.
     */
    private boolean processDMRStop;
    /**
     * Set to true when a matching stop arrives with no pending error; read and reset through the
     * getter and setter.
     */
    private boolean onRendererStopped;
    private final Context context;
    /**
     * Guards replacement and reads of renderContext in the constructors, onRendererDetected,
     * destroyRendererContext and getRenderContext; other methods read the field without it.
     */
    private final Object rcLock = new Object();
    /**
     * Substring looked for in the renderer's track URI to decide whether the media is served from
     * the phone.
     */
    private String mobileIp = null;
    private TVINFO device = null;
    boolean isSeeking = false;
    long mSeekTime;
    /**
     * seekMillis records a seek only when the time lies from 0 to this value, inclusive.
     */
    private static final int PROGRESS_THRESHOLD = 2;
    /**
     * Set by the error callback for matching phone media, cleared in onRendererPlaying, and
     * consumed by the next matching stop.
     */
    boolean isErrorOccured = false;
    /**
     * SOAP header and body for the X_GetStoppedReason action on AVTransport instance 0, sent by
     * getDMRStopReason.
     */
    private static final String DMR_STOP_REASON_HEADER = "SOAPACTION: \"urn:schemas-upnp-org:service:AVTransport:1#X_GetStoppedReason\"\r\n";
    private static final String DMR_STOP_REASON_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:X_GetStoppedReason xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:X_GetStoppedReason></s:Body></s:Envelope>";
    /**
     * Milliseconds the stop worker waits for the stop-reason reply before it falls back to
     * onRendererStopped.
     */
    private static final int DMR_STOP_REASON_CHECK_TIMEOUT = 1000;
    private TwonkyTVListener mTwonkyTVListener = null;
    /**
     * Maps a persistent bookmark string to a Media object; onRendererPlaying reads it to name the
     * current track, and this class never adds entries.
     */
    public HashMap<String, Media> mediaHashMap;

    /**
     * Callbacks relayed from renderer events; this class invokes six of them, and
     * onQueueItemPlaybackFailed, onQueueItemNotSupported and onQueueThirdPartyStop are not invoked
     * here.
     */
    public interface LocalRenderListener {
        void onRendererPlaying(Media currentTrack);

        void onRendererLost();

        void onRendererStopped();

        void onRendererVolumeChanged();

        void onQueueItemPlaybackFailed();

        void onQueueItemNotSupported();

        void onUserExitRendererStop();

        void onRendererPausedPlayback();

        void onQueueThirdPartyStop();
    }

    /**
     * Stores the target TV and the phone IP, then selects the matching renderer. This adapter and
     * a queue adapter are registered only on a context they are not yet registered on.
     */
    public void setDevice(TVINFO device, String ip) {
        logger.entering(CLASS_NAME, "setDevice");
        this.device = device;
        this.mobileIp = ip;
        moveToTVRenderer();
        // Registration happens only when the context differs from registeredContext, so calling
        // setDevice again on the same context does not add a second status listener or queue
        // adapter.
        if (renderContext != null && renderContext != registeredContext) {
            registeredContext = renderContext;
            renderContext.enablePreloadNotifications(true, true);
            renderContext.addRendererStatusListener(this);
            // This listener will inform us about Twonky's queue status
            // changes.
            renderContext.addQueueStatusListener(new TwonkyQueueStatusAdapter(
                    this));
        }
        logger.exiting(CLASS_NAME, "setDevice");
    }

    private void setPreloadingInfoToTV() {
        logger.entering(CLASS_NAME, "setPreloadingInfoToTV");
        // Only 2016 and 2017 Tizen or Orsay model years, matched by enum ordinal, trigger
        // setPlayerLoad; nothing happens if there is no device or no TwonkyService.
        if (device != null
                && (device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_TIZEN
                .ordinal()
                || device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2016_ORSAY
                .ordinal()
                || device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_TIZEN
                .ordinal() || device.m_nModelYear == CompanionUtils.DEVICE_MODEL_YEAR.DEVICE_2017_ORSAY
                .ordinal())) {

            TwonkyService service = SmartViewShare.getInstance().getTwonkyService();
            if (service != null) {
                logger.info("setPreloadingInfoToTV calling twonkyService::setPlayerLoad");
                service.setPlayerLoad();
            }
        }
        logger.exiting(CLASS_NAME, "setPreloadingInfoToTV");
    }

    /**
     * Runs only the preloading step; it does not create a renderer context.
     */
    public void initRendererContext() {
        logger.entering(CLASS_NAME, "initRendererContext");
        setPreloadingInfoToTV();
        logger.exiting(CLASS_NAME, "initRendererContext");
    }

    public void destroyRendererContext() {
        logger.entering(CLASS_NAME, "destroyRendererContext");
        // Listeners are cleared before the null or closed check, so they are dropped even when
        // there is no live context; phone media is stopped before listeners are removed and the
        // queue is cleared, and nulling registeredContext lets a later setDevice attach listeners
        // again.
        synchronized (rcLock) {
            localRenderListeners.clear();
            if ((renderContext == null) || renderContext.isClosed()) {
                return;
            }
            stopMediaOnExit();
            renderContext.removeAllRendererStatusListeners();
            renderContext.removeAllQueueStatusListeners();
            registeredContext = null;
            renderContext.clearQueue();
        }
        logger.exiting(CLASS_NAME, "destroyRendererContext");
    }

    /**
     * Stops playback only when the TV plays a URI served from the phone, so media from other
     * sources keeps playing.
     */
    private void stopMediaOnExit() {

        if (isLocalMediaOnTv()) {
            logger.info("isLocalMediaOnTv returned true stopMediaOnExit");
            renderContext.stop();
        } else {
            logger.info("isLocalMediaOnTv returned false");
        }

    }

    public Boolean isLocalMediaOnTv() {
        logger.entering(CLASS_NAME, "isLocalMediaOnTv");
        // Reads the track URI of the item at index 0 and reports true when its lower-cased form
        // contains mobileIp; a null URI or IP gives false, and the boxed result is never null.
        String uri = renderContext.extractMetadata(
                MediaItemMetadata.TRACK_URI, 0);
        Boolean isLocalMedia = false;
        if (uri != null && mobileIp != null
                && uri.toLowerCase().contains(mobileIp)) {
            isLocalMedia = true;
            logger.exiting(CLASS_NAME, "isLocalMediaOnTv return true");

        } else {
            logger.exiting(CLASS_NAME, "isLocalMediaOnTv return false");
        }

        return isLocalMedia;
    }


    /*
    Compares the title of the item on the renderer with the title (or the file name
    without extension) of the current media on the phone.
    */
    public boolean isNowPlayingMediaOnTV() {
        logger.entering(CLASS_NAME, "isNowPlayingMediaOnTV");
        boolean returnValue = false;
        String title = renderContext.extractMetadata(MediaItemMetadata.TITLE, 0);
        if (title != null) {
            title = title.trim();
        }
        String currentMediaString = null;
        Media currentMedia = MediaInformation.getInstance().getCurMedia();
        // The result is false if either the renderer title or the current media is null; audio and
        // video compare by title, other types by file name, and both sides are trimmed and
        // compared without case, so a file named "Photo1.JPG" matches a renderer title "photo1".
        if (currentMedia != null && title != null) {
            if (currentMedia.getType() == MediaType.AUDIO || currentMedia.getType() == MediaType.VIDEO) {
                currentMediaString = currentMedia.getTitle().trim();
            } else {
                currentMediaString = getMediaNameWithoutExtension(currentMedia.getName()).trim();
            }
            if (currentMediaString.equalsIgnoreCase(title)) {
                returnValue = true;
            }
        }
        logger.info(" MediaOnPhone : " + currentMediaString + " MediaOnTV : " + title);
        logger.exiting(CLASS_NAME, "isNowPlayingMediaOnTV returnValue: " + returnValue);
        return returnValue;
    }

    /**
     * Treats null as an empty string and cuts at the last dot, so "a.b.jpg" gives "a.b", ".hidden"
     * gives "", and a name with no dot is returned unchanged.
     */
    private String getMediaNameWithoutExtension(String mediaName) {

        if (mediaName == null) {
            mediaName = "";
        }
        if (mediaName.lastIndexOf(".") != -1) {
            return mediaName.substring(0, mediaName.lastIndexOf("."));
        }
        return mediaName;
    }

    /**
     * Ignores a listener that is already registered, so no listener receives the same callback
     * twice.
     */
    public void registerRendererStatusListener(LocalRenderListener listener) {
        if (!localRenderListeners.contains(listener)) {
            localRenderListeners.add(listener);
        }
    }

    public void unRegisterRendererStatusListener(LocalRenderListener listener) {
        localRenderListeners.remove(listener);
    }

    /**
     * Creates a renderer context through MediaControl and, if one is returned, enables preload
     * notifications, attaches this adapter and a queue adapter, and records the context in
     * registeredContext so that setDevice does not attach them again.
     */
    public TwonkyRenderStatusAdapter(Context context) {
        logger.entering(CLASS_NAME, "TwonkyRenderStatusAdapter");
        this.context = context;
        localRenderListeners = new CopyOnWriteArrayList<>();
        processDMRStop = false;
        onRendererStopped = false;
        mediaHashMap = new HashMap<>();
        if ((renderContext == null)
                || renderContext.isClosed()) {
            logger.info("renderContext " + (renderContext == null ? "null"
                    : "not null & renderContext.isClosed() true"));
            synchronized (rcLock) {
                logger.info("TwonkyRenderStatusAdapter rcLock acquired");
                renderContext = MediaControl.createRendererContext();
                if (renderContext != null) {
                    logger.info("createRendererContext OK");
                    renderContext.enablePreloadNotifications(true, true);
                    renderContext.addRendererStatusListener(this);
                    registeredContext = renderContext;
                    // This listener will inform us about Twonky's queue status
                    // changes.
                    renderContext
                            .addQueueStatusListener(new TwonkyQueueStatusAdapter(
                                    this));
                }
            }
        }
        logger.exiting(CLASS_NAME, "TwonkyRenderStatusAdapter");
    }

    /**
     * Same setup as the other constructor, but it also stores the device and phone IP; it does not
     * select a renderer, which waits for setDevice, onRendererDetected or onRendererPlaying.
     */
    public TwonkyRenderStatusAdapter(TVINFO device, String ip, Context context) {
        logger.entering(CLASS_NAME, "TwonkyRenderStatusAdapter");
        this.context = context;
        this.device = device;
        this.mobileIp = ip;
        localRenderListeners = new CopyOnWriteArrayList<>();
        processDMRStop = false;
        onRendererStopped = false;
        mediaHashMap = new HashMap<>();
        if ((renderContext == null)
                || renderContext.isClosed()) {
            logger.info("renderContext " + (renderContext == null ? "null"
                    : "not null & renderContext.isClosed() true"));
            synchronized (rcLock) {
                logger.info("TwonkyRenderStatusAdapter rcLock acquired");
                renderContext = MediaControl.createRendererContext();
                if (renderContext != null) {
                    logger.info("createRendererContext OK");
                    renderContext.enablePreloadNotifications(true, true);
                    renderContext.addRendererStatusListener(this);
                    registeredContext = renderContext;
                    // This listener will inform us about Twonky's queue status
                    // changes.
                    renderContext
                            .addQueueStatusListener(new TwonkyQueueStatusAdapter(
                                    this));
                }
            }
        }
        logger.exiting(CLASS_NAME, "TwonkyRenderStatusAdapter");
    }

    /**
     * Returns the live list itself, so changes made by a caller affect which listeners receive
     * events.
     */
    public Collection<LocalRenderListener> getLocalRenderListeners() {
        return localRenderListeners;
    }

    @Override
    public void onRendererStatusChanged(RendererContext rendererContext) {
        super.onRendererStatusChanged(rendererContext);

        logger.entering(CLASS_NAME, "onRendererStatusChanged");

        logger.exiting(CLASS_NAME, "onRendererStatusChanged");
    }

    @Override
    public void onRendererErrorStatusChanged(RendererContext rendererContext) {
        super.onRendererErrorStatusChanged(rendererContext);
        logger.entering(CLASS_NAME, "onRendererErrorStatusChanged");

        // Flags an error only for phone-served media whose title matches the current media; the
        // flag is consumed by the next matching stop or cleared by onRendererPlaying.
        if (isLocalMediaOnTv() && (isNowPlayingMediaOnTV())) {
            isErrorOccured = true;
            logger.info("isNowPlayingMediaOnTV returned true, isErrorOccured set to " + isErrorOccured);
        }

        logger.exiting(CLASS_NAME, "onRendererErrorStatusChanged isErrorOccured: " + isErrorOccured);
    }

    @Override
    public void onRendererDetected(RendererContext renderContext,
                                   Bookmark bookmark) {
        logger.entering(CLASS_NAME, "onRendererDetected");
        super.onRendererDetected(renderContext, bookmark);
        // Each detection replaces renderContext and reselects the TV renderer under the lock;
        // listeners are not attached again here.
        synchronized (rcLock) {
            this.renderContext = renderContext;
            moveToTVRenderer();
        }
    }

    @Override
    public void onRendererLost(RendererContext renderContext, Bookmark bookmark) {
        logger.entering(CLASS_NAME, "onRendererLost");
        // Listeners are notified only when the lost bookmark equals the device bookmark of the
        // currently selected renderer; the loss of any other renderer is ignored.
        if (this.renderContext.getBookmark().getDeviceBookmark()
                .equals(bookmark)) {
            logger.warning("onRendererLost send notification to all listeners");
            for (LocalRenderListener r : localRenderListeners) {
                r.onRendererLost();
            }
        }
    }

    @Override
    public void onRendererPausedPlayback(RendererContext renderContext) {
        logger.entering(CLASS_NAME, "onRendererPausedPlayback");
        for (LocalRenderListener r : localRenderListeners) {
            r.onRendererPausedPlayback();
        }
        logger.exiting(CLASS_NAME, "onRendererPausedPlayback");
    }

    @Override
    public void onRendererPlaying(RendererContext renderContext) {
        logger.entering(CLASS_NAME, "onRendererPlaying");
        // The TV renderer is reselected first so that the metadata read below comes from it; the
        // track is looked up in mediaHashMap only for phone-served media, and otherwise listeners
        // receive null.
        moveToTVRenderer();

        Media currentTrack = null;
        if (isLocalMediaOnTv()) {

            String bookmark = renderContext.extractMetadata(MediaItemMetadata.PERSISTENT_BOOKMARK, 0);
            currentTrack = mediaHashMap.get(bookmark);
            if (null != currentTrack)
                logger.info("onRendererPlaying: type " + currentTrack.getType() + " name " + currentTrack.getName() +
                        " Title " + currentTrack.getTitle());
        }
        for (LocalRenderListener r : localRenderListeners) {
            r.onRendererPlaying(currentTrack);
        }
        isErrorOccured = false;
        logger.exiting(CLASS_NAME, "onRendererPlaying");
    }

    @Override
    public void onRendererStopped(RendererContext renderContext) {
        logger.entering(CLASS_NAME, "onRendererStopped");

        // Nothing is forwarded unless the URI is served from the phone and the titles match.
        if (isLocalMediaOnTv()) {
            logger.info("isLocalMediaOnTv true");
            if (isNowPlayingMediaOnTV()) {
                logger.info("isNowPlayingMediaOnTV true");
                for (final LocalRenderListener r : localRenderListeners) {
                    // The error flag is cleared on the first pass, so with two listeners and a
                    // pending error the first listener resets the TV render state to
                    // RENDERED_STATE and the second sets onRendererStopped to true.
                    if (isErrorOccured) {
                        if (mTwonkyTVListener != null) {
                            logger.info("isErrorOccured: " + isErrorOccured + " state: " + mTwonkyTVListener.getRenderListener().getState());
                            mTwonkyTVListener.getRenderListener().setState(MultiMediaTVListener.TVRenderListener.TVRenderState.RENDERED_STATE);
                            logger.info("state changed to RENDERED_STATE. state: " + mTwonkyTVListener.getRenderListener().getState());
                        }
                        isErrorOccured = false;
                    } else {
                        onRendererStopped = true;
                    }
                    // Each listener gets its own latch, stop-reason query and single-thread
                    // executor; if the reply names a user, control-point or detach stop within the
                    // timeout, onUserExitRendererStop is called, otherwise onRendererStopped is
                    // called, and both run on the worker thread.
                    final CountDownLatch latch = new CountDownLatch(1);
                    getDMRStopReason(latch);
                    ExecutorService rendererStopProcess = Executors.newFixedThreadPool(1);
                    rendererStopProcess.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                latch.await(DMR_STOP_REASON_CHECK_TIMEOUT, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException e) {
                                logger.warning("InterruptedException in onRendererStopped");
                                e.printStackTrace();
                            }
                            if (processDMRStop) {
                                logger.info("processDMRStop " +
                                        processDMRStop + ", Calling onUserExitRendererStop");
                                r.onUserExitRendererStop();
                            } else {
                                logger.info("processDMRStop " +
                                        processDMRStop + ", Calling onRendererStopped");
                                r.onRendererStopped();
                            }
                        }
                    });
                    // Shutdown lets the submitted task finish and then ends the worker thread.
                    rendererStopProcess.shutdown();
                }
            }
        }

        logger.exiting(CLASS_NAME, "onRendererStopped");
    }

    @Override
    public void onRendererVolumeChanged(RendererContext renderContext) {
        logger.entering(CLASS_NAME, "onRendererVolumeChanged");
        for (LocalRenderListener r : localRenderListeners) {
            r.onRendererVolumeChanged();
        }
        logger.exiting(CLASS_NAME, "onRendererVolumeChanged");
    }

    public boolean getOnRendererStopped() {
        logger.entering(CLASS_NAME, "getOnRendererStopped");
        logger.exiting(CLASS_NAME, "getOnRendererStopped onRendererStopped: " + onRendererStopped);
        return onRendererStopped;
    }

    public void setOnRendererStopped(boolean onRendererStopped) {
        logger.entering(CLASS_NAME, "setOnRendererStopped onRendererStopped: " + onRendererStopped);
        this.onRendererStopped = onRendererStopped;
        logger.exiting(CLASS_NAME, "setOnRendererStopped");
    }

    public boolean getProcessDMRStop() {
        logger.entering(CLASS_NAME, "getProcessDMRStop");
        logger.exiting(CLASS_NAME, "getProcessDMRStop processDMRStop: " + processDMRStop);
        return processDMRStop;
    }

    public void setProcessDMRStop(boolean processDMRStop) {
        logger.entering(CLASS_NAME, "setProcessDMRStop processDMRStop: " + processDMRStop);
        this.processDMRStop = processDMRStop;
        logger.exiting(CLASS_NAME, "setProcessDMRStop");
    }

    /*
    Asks the renderer why it stopped; a stop by the control point, the user or a
    detached player sets processDMRStop. The latch is released when the answer arrives.
    */
    private void getDMRStopReason(final CountDownLatch latch) {
        logger.entering(CLASS_NAME, "getDMRStopReason");
        // The AVTransport control URL comes from the selected renderer's metadata, found by adding
        // the service name to the prefix key.
        String serviceUrl = renderContext
                .extractMetadata(DeviceMetadata.SERVICECONTROLURLPREFIX + "AVTransport", 0);

        MediaControl.invokeSoapActionAsync(
                serviceUrl,
                DMR_STOP_REASON_HEADER,
                DMR_STOP_REASON_BODY,
                new AsyncListener<SoapActionResponse>() {
                    @Override
                    public void onAsyncResult(AsyncOperation operation,
                                              MediaControlResult result, SoapActionResponse response) {
                        logger.entering(CLASS_NAME, "onAsyncResult");
                        String responseBody = response.getBody();
                        if (responseBody.contains("StoppedReason")) {
                            logger.info("Response contains StoppedReason");
                            String startTag = "<StoppedReason>";
                            String endTag = "</StoppedReason>";
                            // Takes the text between the tags, so a body containing
                            // "<StoppedReason>STOPPED_USER</StoppedReason>" yields "STOPPED_USER",
                            // which sets processDMRStop.
                            String stoppedReason = responseBody.substring(
                                    responseBody.indexOf(startTag) + startTag.length(),
                                    responseBody.indexOf(endTag));
                            logger.info("StoppedReason value " + stoppedReason);
                            if (stoppedReason.equalsIgnoreCase("STOPPED_CP") ||
                                    stoppedReason.equalsIgnoreCase("STOPPED_USER") ||
                                    stoppedReason.equalsIgnoreCase("X_DETACH_PLAYER")) {
                                processDMRStop = true;
                            }
                        }
                        // The latch is released after every reply, whether or not the reason
                        // matched, so the waiting worker can proceed before the timeout.
                        latch.countDown();
                        logger.exiting(CLASS_NAME, "onAsyncResult");
                    }
                }, 0);
        logger.exiting(CLASS_NAME, "getDMRStopReason");
    }

    public void moveToTVRenderer() {
        logger.entering(CLASS_NAME, "moveToTVRenderer");
        if (device != null) {
            logger.info("device: " + device.m_szName);

            // Walks the cursor from index 0 and stops at the first renderer that checkDMRonTV
            // matches to the device; with three renderers and a match at index 1, the cursor stays
            // on 1, and if none matches it is left on the last index.
            int renderContextCount = renderContext.getCount();
            for (int i = 0; i < renderContextCount; i++) {
                renderContext.goIndex(i);
                if (TwonkyUtil.checkDMRonTV(device, renderContext)) {
                    logger.info("selected renderContext");
                    return;
                }
            }
            return;
        } else {
            logger.warning("device is null");
        }
        logger.exiting(CLASS_NAME, "moveToTVRenderer");
    }

    public void seekMillis(long seekTime) {
        logger.entering(CLASS_NAME, "seekMillis");
        // Only times from 0 to PROGRESS_THRESHOLD are recorded; for example 1 sets isSeeking and
        // mSeekTime to 1, while 5 leaves the previous values in place.
        if (seekTime >= 0 && seekTime <= PROGRESS_THRESHOLD) {
            isSeeking = true;
            mSeekTime = seekTime;
        }
        logger.exiting(CLASS_NAME, "seekMillis");
    }

    public boolean getisSeeking() {
        return isSeeking;
    }

    public void setisSeeking(boolean isSeek) {
        isSeeking = isSeek;
    }

    public long getSeekTime() {
        return mSeekTime;
    }

    public RendererContext getRenderContext() {
        // Reads under rcLock so that callers see a context replaced by onRendererDetected.
        synchronized (rcLock) {
            return renderContext;
        }
    }

    /**
     * Used only in the stop path, where a pending error resets its render state.
     */
    public void setTwonkyTVListener(TwonkyTVListener twonkyTVListener) {
        this.mTwonkyTVListener = twonkyTVListener;
    }

    public TwonkyTVListener getTwonkyTVListener() {
        return mTwonkyTVListener;
    }
}
