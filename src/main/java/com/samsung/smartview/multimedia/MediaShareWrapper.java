/*
 * Routes the IMediaShareWrapper calls to the TwonkyService taken from the SmartViewShare
 * singleton, mostly by direct delegation. initialize must run first, because it stores the state
 * listener and creates the single-thread executor that setTwonkyOption needs. setTwonkyOption
 * builds and subscribes the TwonkyTVListener that sendMedia depends on. It also queues a
 * background task that waits for the service to be ready before attaching that listener to the
 * render status adapter. stopServer reverses this: it unsubscribes, terminates running controls,
 * calls shutdownRegistryItem and clears the adapter's media map.
 */
package com.samsung.smartview.multimedia;

import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererState;
import com.samsung.smartview.SmartViewShare;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.MediaInformation;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;
import com.samsung.smartview.multimedia.twonky.TwonkyTVListener;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.service.twonky.TwonkyUtil;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Shares media to the TV through the Twonky service.
 */
public class MediaShareWrapper implements IMediaShareWrapper {

    private static final String CLASS_NAME = MediaShareWrapper.class.getSimpleName();

    private final Logger logger = Logger.getLogger(MediaShareWrapper.class.getName());

    /**
     * Poll interval in milliseconds for the twonkyOptions wait loop; the loop sets no limit on the
     * total wait.
     */
    private static int TWONKY_WAIT_TIME = 100;
    private ITVStateListener tvStateListener;
    /**
     * Set by the first successful initialize and never reset in this class; while it is false,
     * clearMediaMap, setNowPlayingItemForceFull and isDMRFound do nothing beyond logging.
     */
    private boolean mIsInitialized = false;
    private ExecutorService executorService;
    private TVINFO mTVInfo;
    /**
     * Created by the first setTwonkyOption call and reused afterwards, so sendMedia needs
     * setTwonkyOption to have run.
     */
    private TwonkyTVListener mTwonkyTVListener;

    /**
     * Captured once when the object is created; later changes to the singleton's service are not
     * seen here.
     */
    private TwonkyService mTwonkyService = SmartViewShare.getInstance().getTwonkyService();

    /**
     * Initialize the MediaShareWrapper.
     *
     * @return return true if success else return false.
     */
    public boolean initialize(ITVStateListener tvStateListener) {
        logger.entering(CLASS_NAME, "initialize");
        boolean result = false;
        if (tvStateListener == null) {
            logger.warning("Required params not passed");
        } else {

            // A repeated call keeps the first listener and executor but still returns true, so a
            // different listener passed later is ignored.
            if (!mIsInitialized) {
                this.tvStateListener = tvStateListener;
                // A single worker thread means queued twonkyOptions runs execute one at a time, in
                // submission order.
                executorService = Executors.newSingleThreadExecutor();
                mIsInitialized = true;
            }

            result = true;
        }
        logger.exiting(CLASS_NAME, "initialize");
        return result;
    }

    @Override
    public boolean isServerStarted() {
        return mTwonkyService.getIsServerStarted();
    }

    @Override
    public void startServer(IMediaServerStartResult<Boolean> mediaServerResult) {
    }

    @Override
    public void stopServer() {
        // The listener is unsubscribed before controls are terminated; the listener object itself
        // is kept, and the next setTwonkyOption subscribes it again.
        unsubscribeTwonkyTVListener();
        if (mTwonkyService != null) {
            mTwonkyService.getControlExecutor().terminateAllControls();
            mTwonkyService.shutdownRegistryItem();
        }
        clearMediaMap();
    }

    private void unsubscribeTwonkyTVListener() {
        if (mTwonkyTVListener != null) {
            mTwonkyTVListener.unSubscribe();
        }
    }

    @Override
    public void setTwonkyOption(TVINFO tvInfo) {
        if (mTwonkyTVListener == null) {
            // Passes the stored tvStateListener, which is still null unless initialize ran first.
            mTwonkyTVListener = new TwonkyTVListener(mTwonkyService, tvStateListener);
        }
        mTwonkyTVListener.subscribe();
        mTVInfo = tvInfo;
        // The task reads mTVInfo when it runs, not when it is queued, so a later call that
        // replaces mTVInfo before the worker starts makes both runs use the newer value.
        executorService.submit(twonkyOptions);
    }

    // Waits until the Twonky service is ready, then attaches the listener and applies the options.
    private Runnable twonkyOptions = new Runnable() {
        @Override
        public void run() {
            logger.entering(CLASS_NAME, "twonkyOptions");
            try {
                mTwonkyService.setDevice(mTVInfo);
                logger.fine("serverStarted " + mTwonkyService.isReady() + " serverStarting "
                        + mTwonkyService.isServerStarting());
                // Polls every TWONKY_WAIT_TIME ms with no timeout; an interrupt is only logged and
                // the loop goes on, so the single worker stays occupied until isReady turns true.
                while (!mTwonkyService.isReady()) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(TWONKY_WAIT_TIME);
                    } catch (InterruptedException exception) {
                        logger.warning("InterruptedException in doInBackground");
                        exception.printStackTrace();
                    }
                }
                // Runs only after the service is ready. Any exception is caught below and only
                // logged, so the caller of setTwonkyOption is never told of a failure.
                mTwonkyService.getRenderStatusAdapter().setTwonkyTVListener(mTwonkyTVListener);
                mTwonkyService.setTwonkyOption();
            } catch (Exception exception) {
                logger.warning("doInBackground exception");
            }
        }
    };

    @Override
    public boolean setVolume(int volume) {
        return mTwonkyService.setTVVolume(volume);
    }

    @Override
    public int getVolume() {
        return mTwonkyService.getTVVolume();
    }

    @Override
    public boolean sendMedia(Media media, MultiMediaControlHandler<PlayMediaResult> playHandler) {
        // Marks the render listener as NEXT_STARTED_STATE before the play request is issued.
        mTwonkyTVListener.getRenderListener()
                .setState(MultiMediaTVListener.TVRenderListener.TVRenderState.NEXT_STARTED_STATE);
        // Per MultiMediaService, false means the play action was not called on the TV; the
        // action's own outcome is reported through playHandler.
        return mTwonkyService.playLocalItem(media, playHandler);
    }

    @Override
    public void setMediaType(MediaTypeConstants mediaTypeConstants) {
        // Passes the UPnP class string; for example DMR_PLAYER_VIDEO becomes
        // "object.item.videoItem".
        mTwonkyService.setMediaTypeForDMR(mediaTypeConstants.getValue());
    }

    @Override
    public boolean setTVResolution(TVResolutionOptions tvResolutionOption) {
        // Only TV_MAX_RESOLUTION selects true; FHD_RESOLUTION or null selects false, and the
        // method returns true in every case.
        if (tvResolutionOption == TVResolutionOptions.TV_MAX_RESOLUTION){
            mTwonkyService.setRendererResolution(true);
        }
        else {
            mTwonkyService.setRendererResolution(false);
        }
        return true;
    }

    @Override
    public void pauseItem(MultiMediaControlHandler<Boolean> playHandler) {
        mTwonkyService.pauseItem(playHandler);
    }

    @Override
    public void seekItem(MultiMediaControlHandler<Boolean> playHandler, long progressTime) {
        mTwonkyService.seekItem(playHandler, progressTime);
    }

    @Override
    public void resumeItem(MultiMediaControlHandler<Boolean> playHandler) {
        mTwonkyService.resumeItem(playHandler);
    }

    @Override
    public void stopItem(MultiMediaControlHandler<Boolean> playHandler) {
        mTwonkyService.stopItem(playHandler);
    }

    @Override
    public RendererState getState() {
        return mTwonkyService.getRendererState();
    }

    @Override
    public Media getNowPlayingMedia() {
        return MediaInformation.getInstance().getCurMedia();
    }

    @Override
    public MultiMediaTVListener.TVRenderListener.TVRenderState getTVRenderState() {
        return mTwonkyService.getTVRenderState();
    }

    @Override
    public void setNowPlayingItemForceFull(Media curmedia) {

        logger.entering(CLASS_NAME, "setNowPlayingItemForceFull");
        if (mIsInitialized) {
            // A null media leaves the stored current item unchanged.
            if (curmedia != null) {
                logger.fine("setCurMedia called Media " + curmedia.getTitle());
                MediaInformation.getInstance().setCurMedia(curmedia);
            }
        } else {
            logger.warning("MediaShareWrapper, Not initialized");
        }
        logger.exiting(CLASS_NAME, "setNowPlayingItemForceFull");
    }

    public void clearMediaMap() {
        logger.entering(CLASS_NAME, "clearMediaMap");
        // Clears the adapter's map in place, so every holder of that adapter sees it empty.
        if (mIsInitialized && (mTwonkyService != null) && (mTwonkyService.getRenderStatusAdapter() != null)) {
            mTwonkyService.getRenderStatusAdapter().mediaHashMap.clear();
        }
        logger.exiting(CLASS_NAME, "clearMediaMap");
    }

    public void DMRReScan() {
        logger.entering(CLASS_NAME, "DMRReScan");
        MediaControl.rescan();
        logger.exiting(CLASS_NAME, "DMRReScan");

    }

    /**
     * Returns false without checking when the object is not initialized or when the service or its
     * render status adapter is missing.
     */
    public boolean isDMRFound(TVINFO tvInfo) {
        logger.entering(CLASS_NAME, "isDMRFound");
        boolean returnValue = false;
        if (mIsInitialized) {
            if ((mTwonkyService != null) && (mTwonkyService.getRenderStatusAdapter() != null)) {
                // Switches the adapter to the TV renderer before its context is read, so the check
                // runs against that renderer.
                mTwonkyService.getRenderStatusAdapter().moveToTVRenderer();
                RendererContext rendererContext = mTwonkyService.getRenderStatusAdapter().getRenderContext();
                returnValue = TwonkyUtil.checkDMRonTV(tvInfo, rendererContext);
            } else {
                logger.warning("isDMRFound mTwonkyService is null or RenderStatusAdapter is null");
            }
        } else {
            logger.warning("isDMRFound mIsInitialized " + mIsInitialized);
        }
        logger.exiting(CLASS_NAME, "isDMRFound");
        return returnValue;
    }

}
