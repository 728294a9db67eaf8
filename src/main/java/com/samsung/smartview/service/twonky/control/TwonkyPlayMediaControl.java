/*
 * Pushes one local image, video or audio file to a TV renderer through the Twonky media-control
 * library and reports the outcome in a PlayMediaResult. onExecute checks that the TV renderer is
 * reachable and the file exists, then dispatches by media type to a send routine. That routine
 * turns the file path into a server bookmark, queues it on the renderer context and starts
 * asynchronous playback. A single-count latch makes onExecute wait until the async callback or a
 * failure branch has filled the result. onResult then updates the shared MediaInformation
 * singleton, the adapter's bookmark-to-media map and the static delivery flag before forwarding
 * the result to the handler.
 */
package com.samsung.smartview.service.twonky.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.pv.twonky.mediacontrol.AsyncListener;
import com.pv.twonky.mediacontrol.AsyncOperation;
import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.PlayMode;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.dlna.upnp.exception.UPnPActionException;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.control.MultiMediaControl;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Image;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.MediaInformation;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;
import com.samsung.smartview.service.twonky.TwonkyRenderStatusAdapter;
import com.samsung.smartview.service.twonky.TwonkyUtil;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

public class TwonkyPlayMediaControl implements MultiMediaControl<PlayMediaResult> {

    /**
     * Threshold compared against TwonkyUtil.getMediaBitRate in sendVideo; a value above it only
     * adds an advisory text to the result and never stops the send.
     */
    private static final double MINIMUM_GOOD_BIT_RATE = 0.25;
    private static final String CLASS_NAME = TwonkyPlayMediaControl.class.getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);
    /**
     * Static, so it is shared by every instance: send resets it to false just before queueing, and
     * onResult sets it to true only on a successful result while a handler is present.
     */
    public static boolean isDelieveredToTv=false;
    private final Media media;
    private final Context context;
    private final MultiMediaControlHandler<PlayMediaResult> controlHandler;
    private final TwonkyRenderStatusAdapter renderStatusAdapter;
    private final ServerContext mediaServerContext;
    /**
     * Written by send from queue index 0 and read again in onResult, where it is the key under
     * which the media is stored in the adapter's map.
     */
    private String queueItemPersistentBookmark;
    private Target imageLoadingCallback;
    /**
     * The MediaInformation singleton, captured once here; onResult clears its next media on
     * several failure codes.
     */
    private MediaInformation mMediaInformation;
    private final TVINFO  device;


    /**
     * Only stores the collaborators; the adapter and handler may be null, and onExecute and
     * onResult check for that before using them.
     */
    public TwonkyPlayMediaControl(Context context, TVINFO device, Media media, ServerContext mediaServerContext,
            TwonkyRenderStatusAdapter renderStatusAdapter, MultiMediaControlHandler<PlayMediaResult> controlHandler) {
        this.renderStatusAdapter = renderStatusAdapter;
        this.mediaServerContext = mediaServerContext;
        this.controlHandler = controlHandler;
        this.context = context;
        this.device = device;
        this.media = media;
        mMediaInformation = MediaInformation.getInstance();

    }

    /**
     * Runs the whole push synchronously on the calling thread and returns only once the result is
     * final; each early return carries its own error code, for example 1000 for an unreachable
     * renderer or 702 for a missing file.
     */
    @Override
    public PlayMediaResult onExecute(MultiMediaService mmService) {
        PlayMediaResult result = null;
         /* If the DMR is not online the application shouldn't start sending the media */
        if(renderStatusAdapter!=null) {
            // Switches the adapter to the TV renderer first, so the reachability check below tests
            // the renderer context that playback will use.
            renderStatusAdapter.moveToTVRenderer();

            if (!TwonkyUtil.checkDMRonTV(device, renderStatusAdapter.getRenderContext())) {
                logger.severe("SleepWakeUp Media playing failed: " + UPnPActionException.getErrorTextByCode(1000));
                // The rescan runs on its own thread so this method can return the 1000 failure at
                // once instead of waiting for discovery.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        logger.warning("SleepWakeUp MediaControl.rescan");
                        MediaControl.rescan();
                    }
                }).start();
                // Code 1000 is one of the codes onResult handles by clearing the next media and
                // setting the render state to unknown.
                result = new PlayMediaResult(false).setActionErrorCode(1000);

                // SleepWakeUp
                return result;
            }
        }

        // A fresh failing result; only the async callback sets success to true, so every other
        // path leaves it false.
        result = new PlayMediaResult(false);

        // result code is ACTION_ERROR_NO_CONTENTS (702) when the requested file does not exist
        String mediaPath = media.getPath();
        logger.info("type " + media.getType() + " name " + media.getName() + " Title " + media.getTitle());
        // A null path skips the existence check and continues; send then asks the media server for
        // a bookmark of that null path.
        if (mediaPath != null) {
            File file = new File(mediaPath);
            if (file != null && !file.exists()) {
                logger.warning("Media file does not exist");
                result.setActionErrorCode(702);
                result.setActionErrorText("Media file does not exist.");
                return result;
            }
        }

        // Both the adapter and its render context must exist, since send calls methods on the
        // render context without checking it again.
        if (renderStatusAdapter != null && renderStatusAdapter.getRenderContext() != null) {
            try {
                // One count is enough because send counts down exactly once on each of its failure
                // branches, and the play callback counts down once on the async path.
                final CountDownLatch latch = new CountDownLatch(1);

                switch (media.getType()) {
                case IMAGE:
                    sendImage(media, result, latch);
                    break;
                case VIDEO:
                    sendVideo(media, result, latch);
                    break;
                case AUDIO:
                    sendAudio(media, result, latch);
                    break;
                default:
                    break;
                }
                // Blocks until send or the play callback has counted down, so the result read
                // below and returned is already filled in.
                latch.await();
                logger.info(media.getName() + " play result: " + result.toString());

            }
            catch (InterruptedException e) {
                logger.severe("Media playing failed. Interruption cause: " + e.getMessage());
                // An interrupted wait is reported as code 0, the same code used for an unprepared
                // render context.
                result.setActionErrorCode(0);
                result.setActionErrorText("Media pushing was interrupted");

            }

        }
        else
        {
            logger.severe("Media playing failed: RendererContext is not prepared");
            // Replaces the earlier result object with a new failing one carrying code 0.
            result= new PlayMediaResult(false).setActionErrorCode(0).setActionErrorText("RendererContext is not prepared");
        }


        return result;

    }

    private void sendImage(Media media, PlayMediaResult result, CountDownLatch latch) {
        // Images are played with REPEAT_ONE rather than the normal repeat mode
        EnumSet<PlayMode> playMode = EnumSet.of(PlayMode.CONSUME, PlayMode.REPEAT_ONE);

        // CONSUME plus REPEAT_ONE is passed unchanged to playFromPositionAsync as its play modes.
        send(media, latch, result, playMode);
    }

    private void sendVideo(Media media, PlayMediaResult result, CountDownLatch latch) {

        EnumSet<PlayMode> playMode = EnumSet.of(PlayMode.CONSUME, PlayMode.NORMAL);

        // Example: a returned bit rate of 0.3 is above 0.25, so the warning text is set; the video
        // is still sent and success is still decided by the play callback.
        if (TwonkyUtil.getMediaBitRate(media.getPath(), context, mediaServerContext) > MINIMUM_GOOD_BIT_RATE) {
            logger.warning("Media playing failed: Playback may be delayed because the network connection is unstable");
            result.setActionErrorText("Playback may be delayed because the network connection is unstable");
        }

        send(media, latch, result, playMode);
    }

    private void sendAudio(Media media, PlayMediaResult result, CountDownLatch latch) {
        EnumSet<PlayMode> playMode = EnumSet.of(PlayMode.CONSUME, PlayMode.NORMAL);
        send(media, latch, result, playMode);
    }

    /**
     * Every branch either counts the latch down once itself or hands that duty to the play
     * callback, which keeps the await in onExecute from returning before the result is final.
     * Error codes: 1002 when either bookmark step fails, 1001 when queueing fails, 1003 when no
     * async operation is returned.
     */
    private void send(Media media, final CountDownLatch latch, final PlayMediaResult result, EnumSet<PlayMode> playMode) {
        logger.info("send type " + media.getType() + " name " + media.getName() + " Title " + media.getTitle());
        Bookmark bookmark;
        String contextServerBookmark;

        // The media server turns the local file path into a bookmark string; null means the file
        // could not be published and the send fails with 1002.
        contextServerBookmark = MediaControl.getMediaServer().getLocalFileBookmark(media.getPath());
        if (contextServerBookmark!=null) {

            bookmark = Bookmark.toBookmark(contextServerBookmark);
            if (bookmark!=null) {

                // Cleared before queueing so the flag stays false unless a later successful
                // onResult sets it.
                isDelieveredToTv = false;

                String title;
                // A false return skips all metadata and playback calls and fails with 1001.
                boolean returnValue = renderStatusAdapter.getRenderContext().addToQueue(bookmark);

                if (returnValue) {
                    if(media.getType() == MediaType.AUDIO) {
                        //Set meta data here for title
                        title = media.getTitle();
                        // Both the title set here and the bookmark extracted below address queue
                        // index 0.
                        renderStatusAdapter.getRenderContext().setQueueItemMetadata("Title", 0, title);
                    }

                    queueItemPersistentBookmark = renderStatusAdapter.getRenderContext().extractQueueItemMetadata(
                            MediaItemMetadata.PERSISTENT_BOOKMARK, 0);

                    // On a non-null return the latch is counted down later by the listener, not on
                    // this thread.
                    AsyncOperation asyncOperation = renderStatusAdapter.getRenderContext().playFromPositionAsync(0,
                            new AsyncListener<Object>() {

                                @Override
                                public void onAsyncResult(AsyncOperation operation, MediaControlResult mediaControlResult,
                                        Object value) {
                                    logger.warning("onAsyncResult mediaControlResult " + mediaControlResult.toString());

                                    // 701 (transition not available) is treated as success
                                    result.setSuccess(mediaControlResult.getResultCode() == MediaControlResult.SUCCESS
                                            .getResultCode()
                                            || mediaControlResult.getResultCode() == 701);

                                    // The library's result code is stored even on success, so a
                                    // 701 result ends up as success with action error code 701,
                                    // and onResult then takes its success branch.
                                    result.
                                    setActionErrorCode(mediaControlResult.getResultCode());
                                    latch.countDown();
                                }
                            }, 0, playMode.toArray(new PlayMode[playMode.size()]));

                    // No operation means no callback will arrive, so the latch must be counted
                    // down here or onExecute would keep waiting.
                    if (asyncOperation == null) {
                        logger.warning("send: playFromPositionAsync returned NULL");
                        result.setSuccess(false);
                        result.setActionErrorCode(1003);
                        result.setActionErrorText("send: playFromPositionAsync returned NULL");
                        latch.countDown();
                    } else {
                        logger.info("send: playFromPositionAsync returned OK");
                        // Registers the media under its bookmark as soon as playback is requested,
                        // before the async result arrives.
                        renderStatusAdapter.mediaHashMap.put(queueItemPersistentBookmark, media);
                    }
                }
                else {
                    logger.warning("send: Media file addToQueue failed");
                    result.setSuccess(false);
                    result.setActionErrorCode(1001);
                    result.setActionErrorText("Media file addToQueue failed");
                    latch.countDown();
                }
            }
            else
            {
                logger.warning("send: Bookmark.toBookmark failed");
                result.setSuccess(false);
                result.setActionErrorCode(1002);
                result.setActionErrorText("Twonky Bookmark.toBookmark Failed");
                latch.countDown();
            }
        }
        else
        {
            logger.warning("send: getLocalFileBookmark failed");
            result.setSuccess(false);
            result.setActionErrorCode(1002);
            result.setActionErrorText("Twonky getLocalFileBookmark Failed");
            latch.countDown();
        }
    }

    /**
     * Does nothing, not even calling the handler, when the handler is null; otherwise it updates
     * shared state by outcome and always forwards the result last.
     */
    @Override
    public void onResult(PlayMediaResult result) {

        if(controlHandler != null) {


            if(!result.isSuccess())
            {
                logger.warning("Media send failed");
                logger.severe("result.getActionErrorCode():: " + result.getActionErrorCode());
                logger.severe("UPnPActionException: " + UPnPActionException.getErrorTextByCode(result.getActionErrorCode()));
                switch(result.getActionErrorCode())
                {
                    // For codes 25 and 704 the pending next media is dropped and the render state
                    // depends on whether something is already playing: rendered if there is a
                    // current media, unknown if not.
                    case 25:
                    case 704:
                        mMediaInformation.setNextMedia(null);

                        if (mMediaInformation.getCurMedia()!=null) {
                            renderStatusAdapter.getTwonkyTVListener().getRenderListener()
                                    .setState(MultiMediaTVListener.TVRenderListener.TVRenderState.RENDERED_STATE);
                        }
                        else
                        {
                            renderStatusAdapter.getTwonkyTVListener().getRenderListener()
                                    .setState(MultiMediaTVListener.TVRenderListener.TVRenderState.UNKNOWN_STATE);
                        }
                        break;
                    // Listed only for logging; the play callback already marks 701 as success.
                    case 701:
                        logger.info("ACTION_ERROR_TRANSITION_NOT_AVAILABLE, treat it as success case");
                        break;
                    case 702:
                        logger.warning("ACTION_ERROR_NO_CONTENTS handling to be done in application");
                        break;
                    // Codes 705 and 1000 drop the next media and set the render state to unknown
                    // unconditionally.
                    case 705:
                    case 1000:
                        mMediaInformation.setNextMedia(null);
                        renderStatusAdapter.getTwonkyTVListener().getRenderListener()
                                .setState(MultiMediaTVListener.TVRenderListener.TVRenderState.UNKNOWN_STATE);
                        break;
                    default:
                        logger.warning("Case not handled " + result.getActionErrorCode());
                }
            }
            else {
                logger.info("Media send success");
                logger.info("onResult type " + media.getType() + " name " + media.getName() + " Title "+media.getTitle());
                logger.finest("onResult queueItemPersistentBookmark " + queueItemPersistentBookmark);
                // Recorded as the next media on the MediaInformation singleton, the counterpart of
                // the null set on the failure codes above.
                MediaInformation.getInstance().setNextMedia(media);

                // The put replaces any earlier entry under the same key, so the bookmark is never
                // missing while the TV's playing event looks it up.
                renderStatusAdapter.mediaHashMap.put(queueItemPersistentBookmark, media);
                // Set only here, so the static flag becomes true just for results that succeeded
                // while a handler was present.
                isDelieveredToTv=true;
            }
            controlHandler.onResult(result);
        }
    }

    /* Saves a loaded image to a temporary file in the cache directory and sends that file */
    private final class PicassoImageLoadingCallback implements Target {
        /**
         * Result, latch and mode set are carried into the callback so the saved image goes through
         * send with the same completion handling as a direct send.
         */
        private final PlayMediaResult result;
        private final CountDownLatch latch;
        private final EnumSet<PlayMode> playMode;

        private PicassoImageLoadingCallback(PlayMediaResult result, CountDownLatch latch, EnumSet<PlayMode> playMode) {
            this.result = result;
            this.latch = latch;
            this.playMode = playMode;
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // do nothing
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

            // Casts the outer media to Image, so this callback requires the control's media to be
            // an Image; the copy gets the new path, leaving the outer media unchanged.
            Media newMedia = new Image((Image) media);
            File outputDirectory = context.getCacheDir();
            try {
                // File.createTempFile needs a prefix of at least three characters, so a shorter
                // media name throws IllegalArgumentException, which this catch does not handle.
                File outputFile = File.createTempFile(media.getName(), ".png", outputDirectory);
                TwonkyUtil.saveBitmapInFile(outputFile.getAbsolutePath(), bitmap);
                newMedia.setPath(outputFile.getAbsolutePath());
                send(newMedia, latch, result, playMode);
            }
            catch (IOException e) {
                // On a write failure the image is not sent; the exception is only logged.
                logger.throwing(CLASS_NAME, "sendImage", e);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            // do nothing
        }
    }
}
