/*
 * Carries render events from the Twonky render status adapter into the shared TV listener states,
 * and polls the renderer while audio or video plays on the TV. subscribe registers the status
 * listener on a background thread, waits for the service to report ready, then creates the
 * renderer context and sets isSubscribed; unSubscribe undoes these steps. Callbacks in
 * MyStatusListener choose a TVRenderState and pass it to renderListener.setState, which starts or
 * cancels two handler loops that re-post themselves every second. The loops read the render
 * context's position and status, report progress, and end playback when the position reaches the
 * item's duration or the renderer is lost or stopped. Nearly every callback, and both loops, do
 * nothing unless isSubscribed is set.
 */
package com.samsung.smartview.multimedia.twonky;

import com.pv.twonky.mediacontrol.RendererStatus;
import com.samsung.smartview.multimedia.ITVStateListener;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.MediaInformation;
import com.samsung.smartview.multimedia.model.util.MediaType;
import com.samsung.smartview.service.twonky.TwonkyRenderStatusAdapter;
import com.samsung.smartview.service.twonky.TwonkyService;
import com.samsung.smartview.service.twonky.control.TwonkyPlayMediaControl;

import java.text.Normalizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwonkyTVListener extends MultiMediaTVListener {
    private static final String CLASS_NAME = TwonkyTVListener.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(TwonkyTVListener.class.getName());

    /**
     * A single callback object, created once, so the instance registered in subscribe is the same
     * one unregistered in unSubscribe.
     */
    private final MyStatusListener statusListener;

    public TwonkyTVListener(MultiMediaService mmService, ITVStateListener itvStateListener) {
        super(mmService, itvStateListener);
        statusListener = new MyStatusListener();
    }

    @Override
    public void subscribe() {
        logger.entering(CLASS_NAME, "subscribe");
        // The readiness wait below blocks, so it runs on its own single-thread executor instead of
        // on the caller's thread.
        ExecutorService exec = Executors.newSingleThreadExecutor();
        exec.submit(new Runnable() {
            @Override
            public void run() {
                logger.entering(CLASS_NAME, "run");
                if (mmService != null) {
                    ((TwonkyService)mmService).getRenderStatusAdapter().registerRendererStatusListener(statusListener);
                    // Polls isReady every 100 ms with no time limit. An interrupt is only logged
                    // and the loop keeps waiting, so the task ends only once the service is ready.
                    while (!mmService.isReady()) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(100);
                        } catch (InterruptedException ignored) {
                            logger.warning("InterruptedException in subscribe");
                            ignored.printStackTrace();
                        }
                    }
                    logger.info("mmService is Ready");
                    if(((TwonkyService) mmService).getRenderStatusAdapter() != null) {
                        ((TwonkyService) mmService).getRenderStatusAdapter().initRendererContext();
                        // Set only after initRendererContext, so the flag-guarded callbacks and
                        // loops begin acting on a context that has already been created.
                        isSubscribed = true;
                        logger.info("subscribed");
                    }else{
                        logger.warning("RenderStatusAdapter is null");
                    }
                }
                logger.exiting(CLASS_NAME, "run");
            }
        });
        // shutdown does not cancel the submitted task. It lets the task run to its end, accepts no
        // more work, and then lets the executor's thread finish.
        exec.shutdown();
        logger.exiting(CLASS_NAME, "subscribe");
    }

    @Override
    public void unSubscribe() {
        logger.entering(CLASS_NAME, "unSubscribe");
        if (mmService != null && ((TwonkyService)mmService).getRenderStatusAdapter() != null) {
            // The flag is cleared before the listener is unregistered and the context destroyed,
            // so a callback or loop run that arrives during teardown sees it as false and returns
            // without touching the context.
            isSubscribed = false;
            logger.info("set isSubscribed = false");
            ((TwonkyService) mmService).getRenderStatusAdapter().unRegisterRendererStatusListener(statusListener);
            ((TwonkyService) mmService).getRenderStatusAdapter().destroyRendererContext();
            logger.info("un-subscribed");
        }
        logger.exiting(CLASS_NAME, "unSubscribe");
    }

    @Override
    protected MultiMediaTVListener.TVRenderListener registerRenderListener() {
        // An inner instance, so its runnables use this listener's handler, mmService and
        // isSubscribed.
        return this.new TwonkyRenderListener();
    }

    private final class TwonkyRenderListener implements MultiMediaTVListener.TVRenderListener {
        /**
         * Written by setState and read by the handler runnables and the status callbacks; volatile
         * makes each write visible to whichever thread reads it next.
         */
        private volatile TVRenderState state = TVRenderState.UNKNOWN_STATE;
        /**
         * Length of the current audio or video item in milliseconds, taken from the media in
         * setState. durationStr holds the same value as "hh:mm:ss", with the sub-second part
         * dropped.
         */
        private long totalDuration;
        private long prevPosition = 0L;
        private String durationStr;

        /**
         * Ends playback through mediaFinished. setState removes any pending post of it on every
         * state change.
         */
        private final Runnable finishListener = new Runnable() {
            public void run() {
                mediaFinished();
            }
        };

        /**
         * Progress loop started by setState on RENDERED_STATE. Each run reports the TV position
         * and re-posts itself after 1000 ms until the item ends, the state becomes one of the
         * stopped states, or the subscription ends.
         */
        private final Runnable progressReader = new Runnable() {
            private static final int PROGRESS_THRESHOLD = 2;
            private static final int SLEEP_TIME_BEFORE_STOP = 50;

            @Override
            public void run() {
                logger.entering("progressReader", "run state: " + String.valueOf(state));
                // Only the two stopped states end the loop here, so it keeps running through
                // PAUSED_STATE and RELEASED_STATE and keeps reporting the unchanged position.
                if (state != TVRenderState.STOPPED_STATE && state != TVRenderState.DMR_STATUS_STOPPED_STATE && isSubscribed) {
                    try {
                        logger.info("progressReader STATE : " + String.valueOf(state));
                        // When the context or its state is null, or a NullPointerException is
                        // caught below, nothing is re-posted, so the loop stops until the next
                        // RENDERED_STATE.
                        if ((((TwonkyService) mmService).getRenderContext() != null)) {
                            if ((((TwonkyService) mmService).getRenderContext().getState() != null)) {
                                String positionStr = ((TwonkyService) mmService).getRenderContext().getState().position;
                                // Both values are parsed from "hh:mm:ss" text into whole-second
                                // milliseconds, whatever the variable name says. For an item of
                                // 125400 ms, durationStr is "00:02:05", so the total parses to
                                // 125000.
                                long curPosition = millisFromDurationString(positionStr);
                                long totalDurationInSeconds = millisFromDurationString(durationStr);
                                logger.warning("Media progress: cur=" + positionStr
                                        + " total=" + durationStr + " totalDurationInSeconds "+ totalDurationInSeconds + " curPosition "+ curPosition + " prevPosition "
                                        + prevPosition);
                                // Compares against the parsed total, which is rounded down to the
                                // second, not against totalDuration. With a total of 125000 and a
                                // position of "00:02:05", the end is reached: the last progress is
                                // sent, both loops are cancelled after a 50 ms pause, and the end
                                // is handled as a DMR stop.
                                if (totalDurationInSeconds == curPosition) {
                                    logger.info("progressReader onDMRStatusCheckStateStopped");
                                    mediaProgress(positionStr, durationStr);
                                    prevPosition = curPosition;
                                    try {
                                        // Blocks the thread running this loop for 50 ms after the
                                        // final progress report, before the loops are cancelled;
                                        // an interrupt is only logged.
                                        Thread.sleep(SLEEP_TIME_BEFORE_STOP);
                                    } catch (InterruptedException e) {
                                        logger.warning("InterruptedException " + e.toString());
                                    }
                                    handler.removeCallbacks(dmrStatusCheck);
                                    handler.removeCallbacks(progressReader);
                                    onDMRStatusCheckStateStopped();
                                } else if (totalDuration > curPosition) {
                                    mediaProgress(positionStr, durationStr);
                                    prevPosition = curPosition;
                                    (((TwonkyService) mmService).getRenderStatusAdapter()).setisSeeking(false);
                                    handler.postDelayed(progressReader, 1000);
                                } else {
                                    logger.warning("Stop playing item on TV");
                                    handler.removeCallbacks(progressReader);
                                    // Asks the service to stop the item on the TV. The loop is not
                                    // re-posted.
                                    mmService.stopItem(null);
                                }
                            } else {
                                logger.warning("((TwonkyService) mmService).getRenderContext().getState() is null");
                            }
                        }
                    } catch (NullPointerException ex) {
                        logger.warning("TwonkyRenderListener::run NullPointerException " + ex.toString());
                    }
                }
                logger.exiting("progressReader", "run state: " + String.valueOf(state));
            }
        };

        /**
         * Status loop posted together with the progress loop. It runs only while the state is
         * RENDERED_STATE, so any other state ends it at its next run without a removeCallbacks.
         */
        private final Runnable dmrStatusCheck = new Runnable() {

            @Override
            public void run() {
                if ((state == TVRenderState.RENDERED_STATE) && isSubscribed) {
                    try {
                        if ((((TwonkyService) mmService).getRenderContext() != null)) {
                            if ((((TwonkyService) mmService).getRenderContext().getState()) != null) {
                                final RendererStatus rendererStatus = (((TwonkyService) mmService).getRenderContext()
                                        .getState()).status;
                                logger.info("rendererStatus: " + rendererStatus);
                                // A lost connection or a stopped renderer ends playback through
                                // onDMRStatusCheckStateStopped. Any other status re-posts the
                                // check after 1000 ms.
                                if ((rendererStatus == RendererStatus.CONTACT_LOST) || (rendererStatus == RendererStatus.STOPPED)) {
                                    logger.warning("rendererStatus: " + rendererStatus);
                                    onDMRStatusCheckStateStopped();
                                } else {
                                    handler.postDelayed(dmrStatusCheck, 1000);
                                }
                            } else {
                                logger.warning("((TwonkyService) mmService).getRenderContext().getState() is null");
                            }
                        }
                    } catch (NullPointerException ex) {
                        logger.warning("TwonkyRenderListener::run NullPointerException " + ex.toString());
                    }
                }
            }
        };

        @Override
        public void setState(TVRenderState state) {
            logger.info("setState: " + state);
            // Any pending finish post is dropped on every state change, before the new state is
            // stored.
            handler.removeCallbacks(finishListener);
            this.state = state;
            logger.info("updated setState: " + state);
            if (state == TVRenderState.RENDERED_STATE) {
                // Both loops are removed before they are posted again, so a repeated
                // RENDERED_STATE, such as onRendererPlaying sends for a new item, restarts each of
                // them once instead of adding a second copy.
                handler.removeCallbacks(progressReader);
                handler.removeCallbacks(dmrStatusCheck);
                prevPosition = 0L;
                Media nowPayingItem = MediaInformation.getInstance().getCurMedia();
                // Only audio and video start the loops. For other media types, or when there is no
                // current media, totalDuration and durationStr keep their earlier values, which
                // the log below shows.
                if (nowPayingItem != null
                        && (nowPayingItem.getType() == MediaType.AUDIO || nowPayingItem.getType() == MediaType.VIDEO)) {
                    // The duration is taken as milliseconds, so 3723000 becomes "01:02:03".
                    totalDuration = Long.valueOf(nowPayingItem.getDuration());
                    durationStr = millisIntoDurationString(totalDuration);
                    handler.postDelayed(progressReader, 1000);
                    handler.postDelayed(dmrStatusCheck, 1000);
                }
                logger.info("nowPayingItem: " + nowPayingItem + " totalDuration: " + totalDuration + " durationStr: "
                        + durationStr);
            } else if (state == TVRenderState.STOPPED_STATE) {
                handler.removeCallbacks(progressReader);
                handler.removeCallbacks(dmrStatusCheck);
                mediaFinished();
            } else if (state == TVRenderState.ANOTHER_DEVICE_STATE) {
                handler.removeCallbacks(progressReader);
                handler.removeCallbacks(dmrStatusCheck);
                otherMediaPlayed();
            } else if (state == TVRenderState.NEXT_STARTED_STATE) {
                // NEXT_STARTED_STATE cancels both loops without calling any finish handler.
                handler.removeCallbacks(progressReader);
                handler.removeCallbacks(dmrStatusCheck);
            } else if (state == TVRenderState.DMR_STATUS_STOPPED_STATE) {
                // Only the progress loop is removed here. The status loop stops by itself at its
                // next run, because the state is no longer RENDERED_STATE.
                handler.removeCallbacks(progressReader);
                mediaFinished();
            } else if (state == TVRenderState.DMR_STOPPED_USER_OR_CP) {
                handler.removeCallbacks(progressReader);
                handler.removeCallbacks(dmrStatusCheck);
                sendDMRExitTVIR();
            }
        }

        @Override
        public TVRenderState getState() {
            return state;
        }

        @Override
        public void proceedTvEvent(String... args) {
            // N/A
        }

        /**
         * These three always report false, whatever the state.
         */
        @Override
        public boolean isMediaRendered() {
            return false;
        }

        @Override
        public boolean isMediaPaused() {
            return false;
        }

        @Override
        public boolean isMediaReleased() {
            return false;
        }
    }

    /**
     * Receives the adapter's render callbacks and maps them to TVRenderState changes on
     * renderListener. Every callback except onRendererVolumeChanged does nothing beyond logging
     * when isSubscribed() is false.
     */
    private final class MyStatusListener implements TwonkyRenderStatusAdapter.LocalRenderListener {

        @Override
        public void onQueueThirdPartyStop() {
            // onQueueThirdPartyStop and onRendererLost only log, whether or not a subscription
            // exists.
            logger.entering(CLASS_NAME, "onQueueThirdPartyStop");
            if (!isSubscribed()) {
                logger.exiting(CLASS_NAME, "onQueueThirdPartyStop isSubscribed return false");
                return;
            }
            logger.exiting(CLASS_NAME, "onQueueThirdPartyStop");
        }

        @Override
        public void onQueueItemPlaybackFailed() {
            logger.entering(CLASS_NAME, "onQueueItemPlaybackFailed");
            if (!isSubscribed()) {
                logger.info("onQueueItemPlaybackFailed");
                return;
            } else if (((TwonkyService) mmService).getRenderStatusAdapter().isLocalMediaOnTv()) {
                if (((TwonkyService) mmService).getRenderStatusAdapter().isNowPlayingMediaOnTV()) {
                    logger.warning("Play back failed, calling setState with STOPPED_STATE");
                    renderListener.setState(TVRenderListener.TVRenderState.STOPPED_STATE);
                } else {
                    logger.warning("NowPlayingMedia different from TV media");
                }
            }
        }

        @Override
        public void onQueueItemNotSupported() {
            logger.entering(CLASS_NAME, "onQueueItemNotSupported");
            if (!isSubscribed()) {
                logger.info("onQueueItemNotSupported");
                return;
            } else {
                logger.warning("ItemNotSupported");
                // Whether an unsupported item moves the state to STOPPED_STATE depends on the
                // static isDelieveredToTv flag of TwonkyPlayMediaControl.
                if (TwonkyPlayMediaControl.isDelieveredToTv) {
                    renderListener.setState(TVRenderListener.TVRenderState.STOPPED_STATE);
                }
            }
        }

        @Override
        public void onUserExitRendererStop() {
            logger.entering(CLASS_NAME, "onUserExitRendererStop");
            if (!isSubscribed()) {
                logger.exiting(CLASS_NAME, "onUserExitRendererStop isSubscribed returned false");
                return;
            }
            // The adapter's processDMRStop flag marks a stop caused by a user exit or by the
            // content provider. Without it, the stop is only logged here.
            boolean processDMRStop = ((TwonkyService) mmService).getRenderStatusAdapter().getProcessDMRStop();
            if (processDMRStop) {
                // A stop that arrives after playback has already ended, or has moved to another
                // device, is ignored so the session is not ended a second time. In that case the
                // flag stays set.
                if ((renderListener.getState() == TVRenderListener.TVRenderState.ANOTHER_DEVICE_STATE)
                        || (renderListener.getState() == TVRenderListener.TVRenderState.STOPPED_STATE)
                        || (renderListener.getState() == TVRenderListener.TVRenderState.NEXT_STARTED_STATE)
                        || (renderListener.getState() == TVRenderListener.TVRenderState.DMR_STATUS_STOPPED_STATE)) {
                    logger.info("Don't process onUserExitRendererStop, State is STOPPED_STATE or NEXT_STARTED_STATE or DMR_STATUS_STOPPED_STATE");
                } else {
                    if (((TwonkyService) mmService).getRenderStatusAdapter() != null) {
                        ((TwonkyService) mmService).getRenderStatusAdapter().setProcessDMRStop(!processDMRStop);
                        TVRenderListener.TVRenderState rendererState = TVRenderListener.TVRenderState.DMR_STOPPED_USER_OR_CP;
                        logger.info("DMR_STOPPED_USER_OR_CP!! calling setState " + rendererState);
                        renderListener.setState(rendererState);
                    }
                }
            } else {
                logger.info("Stop not due to user exit or close by CP!!!");
            }
            logger.exiting(CLASS_NAME, "onUserExitRendererStop");
        }

        @Override
        public void onRendererStopped() {
            logger.entering(CLASS_NAME, "onRendererStopped");
            if (!isSubscribed()) {
                logger.exiting(CLASS_NAME, "onRendererStopped isSubscribed returned false");
                return;
            } else {
                // The same already-ended states are ignored. Any other state, including
                // PAUSED_STATE and RENDERED_STATE, becomes STOPPED_STATE, which cancels both loops
                // and calls mediaFinished.
                if ((renderListener.getState() == TVRenderListener.TVRenderState.ANOTHER_DEVICE_STATE)
                        || (renderListener.getState() == TVRenderListener.TVRenderState.STOPPED_STATE)
                        || (renderListener.getState() == TVRenderListener.TVRenderState.NEXT_STARTED_STATE)
                        || (renderListener.getState() == TVRenderListener.TVRenderState.DMR_STATUS_STOPPED_STATE)) {
                    logger.info("Don't process onRendererStop, State is STOPPED_STATE or NEXT_STARTED_STATE or DMR_STATUS_STOPPED_STATE");
                } else {
                    if (((TwonkyService) mmService).getRenderStatusAdapter() != null) {
                        TVRenderListener.TVRenderState rendererState = TVRenderListener.TVRenderState.STOPPED_STATE;
                        logger.info("calling setState " + rendererState);
                        renderListener.setState(rendererState);
                    }
                }
                logger.exiting(CLASS_NAME, "onRendererStopped");
            }
        }

        @Override
        public void onRendererPlaying(Media media) {
            logger.entering(CLASS_NAME, "onRendererPlaying");
            logger.info("onRendererPlaying isSubscribed() : " + isSubscribed() + " state : " + renderListener.getState());
            if (!isSubscribed()) {
                logger.exiting(CLASS_NAME, "onRendererPlaying isSubscribed returned false");
                return;
            } else {
                // A null media, or media that is not local on the TV, counts as another device
                // playing and cancels both loops through ANOTHER_DEVICE_STATE.
                if (media != null && ((TwonkyService) mmService).getRenderStatusAdapter().isLocalMediaOnTv()) {
                    // Playing after a pause is a resume. The state goes to RELEASED_STATE, so the
                    // progress loop, which kept running through the pause, carries on, and the
                    // status loop, which stopped while paused, is not restarted.
                    if (renderListener.getState() == TVRenderListener.TVRenderState.PAUSED_STATE) {
                        logger.info("calling setState with RELEASED_STATE");
                        renderListener.setState(TVRenderListener.TVRenderState.RELEASED_STATE);
                        onTvEvent("");
                    } else {
                        if (renderListener.getState() != TVRenderListener.TVRenderState.RENDERED_STATE) {
                            // A new item becomes the current media before RENDERED_STATE is set,
                            // because setState reads the item's type and duration from
                            // MediaInformation.
                            MediaInformation.getInstance().setCurMedia(media);
                            ((TwonkyService) mmService).getRenderStatusAdapter().setOnRendererStopped(false);
                            logger.info("calling setState with RENDERED_STATE");
                            renderListener.setState(TVRenderListener.TVRenderState.RENDERED_STATE);
                            onTvEvent("");
                        } else {
                            // When media is already rendering, the current media is replaced and
                            // RENDERED_STATE is set again, which resets prevPosition and restarts
                            // both loops with the new duration.
                            if (renderListener.getState() == TVRenderListener.TVRenderState.RENDERED_STATE) {
                                MediaInformation.getInstance().setCurMedia(media);
                                logger.info("State is RENDERED_STATE");
                                renderListener.setState(TVRenderListener.TVRenderState.RENDERED_STATE);
                                onTvEvent("");
                            }
                        }
                    }
                } else {
                    logger.info("calling setState with ANOTHER_DEVICE_STATE");
                    renderListener.setState(TVRenderListener.TVRenderState.ANOTHER_DEVICE_STATE);
                }
                logger.exiting(CLASS_NAME, "onRendererPlaying");
            }
        }

        @Override
        public void onRendererPausedPlayback() {
            logger.entering(CLASS_NAME, "onRendererPausedPlayback");
            if (!isSubscribed()) {
                logger.info("onRendererPausedPlayback");
                return;
            } else if (renderListener.getState() != TVRenderListener.TVRenderState.PAUSED_STATE) {
                renderListener.setState(TVRenderListener.TVRenderState.PAUSED_STATE);
                onTvEvent("");
            }
        }

        @Override
        public void onRendererLost() {
            logger.entering(CLASS_NAME, "onRendererLost");
            if (!isSubscribed()) {
                logger.exiting(CLASS_NAME, "onRendererLost");
                return;
            }
            logger.exiting(CLASS_NAME, "onRendererLost");
        }

        @Override
        public void onRendererVolumeChanged() {
            logger.entering(CLASS_NAME, "onRendererVolumeChanged");
            // Passed on without checking isSubscribed.
            onVolumeChanged();
            logger.exiting(CLASS_NAME, "onRendererVolumeChanged");
        }
    }

    /**
     * End handler shared by the progress loop, when the item reaches its end, and by the status
     * loop, when the renderer is lost or stopped.
     */
    private void onDMRStatusCheckStateStopped() {
        logger.entering(CLASS_NAME, "onDMRStatusCheckStateStopped");
        // Nothing happens when unsubscribed, or when the state is already
        // DMR_STATUS_STOPPED_STATE, STOPPED_STATE or NEXT_STARTED_STATE, so an ended item is not
        // finished twice.
        if (!isSubscribed()) {
            logger.exiting(CLASS_NAME, "onDMRStatusCheckStateStopped isSubscribed return false");
            return;
        } else if ((renderListener.getState() == TVRenderListener.TVRenderState.DMR_STATUS_STOPPED_STATE)
                || (renderListener.getState() == TVRenderListener.TVRenderState.STOPPED_STATE)
                || (renderListener.getState() == TVRenderListener.TVRenderState.NEXT_STARTED_STATE)) {
        } else {
            // Reached from any state not listed above, including ANOTHER_DEVICE_STATE and
            // DMR_STOPPED_USER_OR_CP, which are overwritten here; setState then calls
            // mediaFinished.
            logger.info("onDMRStatusCheckStateStopped calling setState");
            renderListener.setState(TVRenderListener.TVRenderState.DMR_STATUS_STOPPED_STATE);
        }
        logger.exiting(CLASS_NAME, "onDMRStatusCheckStateStopped");
    }

    /**
     * Formats milliseconds as "hh:mm:ss" and drops the sub-second part, so 3723450 gives
     * "01:02:03". Minutes and seconds are what remains after whole hours and whole minutes are
     * removed. Hours do not wrap, so 100 hours gives "100:00:00"; millisFromDurationString reads
     * that as "00:00:00", which is 0, because its two-digit match starts inside the hours.
     */
    public String millisIntoDurationString(long duration) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    /**
     * Parses "hh:mm:ss" into milliseconds as an int, so "01:02:03" gives 3723000. Returns 0 for
     * null, for empty input, or when there is no two-digit hh:mm:ss match. The match may sit
     * anywhere, and the fields come from the match.
     */
    public int millisFromDurationString(String duration) {
        int total = 0;
        if (duration == null || duration.isEmpty()) {
            return total;
        }
        // compatibility-normalize before matching the hh:mm:ss digits
        duration = Normalizer.normalize(duration, Normalizer.Form.NFKC);
        // By default Java's \d matches only ASCII 0-9, so the NFKC step above is what lets
        // full-width digits match. A one-digit hour such as "0:01:05" has no match and gives 0.
        // "00:01:05.500" matches its first eight characters, so the fraction is dropped.
        Pattern mediaLocalPattern = Pattern.compile("\\d{2}:\\d{2}:\\d{2}");
        Matcher m = mediaLocalPattern.matcher(duration);
        if (m.find()) {
            String[] tok = m.group().split(":");
            int hours = Integer.parseInt(tok[0]);
            int minutes = Integer.parseInt(tok[1]);
            int seconds = Integer.parseInt(tok[2]);
            // With two-digit fields the largest value, 99:59:59, is 359999000 ms, which fits in an
            // int, so the cast below does not overflow. The checks for values above zero only skip
            // adding zero.
            long millis = TimeUnit.SECONDS.toMillis(seconds);
            if (minutes > 0) {
                millis += TimeUnit.MINUTES.toMillis(minutes);
            }
            if (hours > 0) {
                millis += TimeUnit.HOURS.toMillis(hours);
            }
            total = (int)millis;
        }
        return total;
    }

}
