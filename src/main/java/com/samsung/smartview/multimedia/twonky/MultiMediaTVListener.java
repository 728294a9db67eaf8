/*
 * Turns media renderer events into callbacks on an ITVStateListener. The constructor obtains a
 * TVRenderListener from the subclass's registerRenderListener. Subclasses pass raw event strings
 * to onTvEvent, where the render listener updates its state and the new state is mapped to
 * playing, paused or resumed callbacks. Protected helpers let subclasses report finish, another
 * device taking over, TV exit, progress and volume changes. The finish, other-device and exit
 * helpers first clear the current media held by MediaInformation.
 */
package com.samsung.smartview.multimedia.twonky;

import android.os.Handler;

import com.samsung.smartview.multimedia.ITVStateListener;
import com.samsung.smartview.multimedia.MultiMediaService;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.MediaInformation;

import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

public abstract class MultiMediaTVListener {
	private static final String CLASS_NAME = MultiMediaTVListener.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(MultiMediaTVListener.class.getName());

	public static interface TVRenderListener {
		/**
		 * onTvEvent acts only on RENDERED_STATE, PAUSED_STATE and RELEASED_STATE; all other states
		 * fall to its default branch.
		 */
		static enum TVRenderState {
			RENDERED_STATE,
			PAUSED_STATE,
			RELEASED_STATE,
			STOPPED_STATE,
			ANOTHER_DEVICE_STATE,
			NEXT_STARTED_STATE,
			UNKNOWN_STATE, 
			DMR_STATUS_STOPPED_STATE, 
			DMR_STOPPED_USER_OR_CP
		}
	
		public static final long FINISH_CONDITION_DELAY = 0;
		
		public static final long PROGRESS_DELAY = 1000;
		
		public static final long DMRSTATUSCHECK_DELAY = 1000;		
		
		void setState(TVRenderState state);

		TVRenderState getState();

		/**
		 * onTvEvent reads getState right after this call, so implementations must update the state
		 * from the given values here.
		 */
		void proceedTvEvent(String... value);

		boolean isMediaRendered();

		boolean isMediaPaused();

		boolean isMediaReleased();
	}
    /**
     * new Handler() binds to the Looper of the constructing thread and throws if that thread has
     * none, so instances must be built on a Looper thread.
     */
    protected final Handler handler = new Handler();
	private ITVStateListener itvStateListener;
	protected final MultiMediaService mmService;
	protected final TVRenderListener renderListener;
	/**
	 * Not assigned here; a subclass must set it before using it.
	 */
	protected ExecutorService simpleExec;
	
    protected MultiMediaTVListener(MultiMediaService mmService, ITVStateListener itvStateListener) {
		this.mmService = mmService;
		this.itvStateListener = itvStateListener;
		// Runs from the base constructor before any subclass field initialisers, so
		// implementations cannot rely on their own instance fields. mmService and itvStateListener
		// are already set because they are assigned first.
		renderListener = registerRenderListener();
	}

	public abstract void subscribe();
	public abstract void unSubscribe();

	protected abstract TVRenderListener registerRenderListener(); // Factory
																	// method

	public TVRenderListener getRenderListener() {
		return renderListener;
	}

    /**
     * volatile so a change made on one thread is seen by others; starts as subscribed.
     */
    protected volatile boolean isSubscribed = true;

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(boolean isSubscribed) {
        logger.entering(CLASS_NAME, "setIsSubscribed " + isSubscribed);
        this.isSubscribed = isSubscribed;
    }

	protected void onTvEvent(String... value) {
		// With no render listener, events are dropped.
		if (renderListener != null) {
			renderListener.proceedTvEvent(value);
			// The state is read after proceedTvEvent, so the switch sees the state produced by
			// this event.
			switch (renderListener.getState()) {
			case RENDERED_STATE:
				logger.warning("Media rendered"); 
				displayNowPlaying();
				break;
			case PAUSED_STATE:
				logger.warning("Media paused");
				pauseNowPlaying();
				break;
			case RELEASED_STATE:
				logger.warning("Media released");
				releaseNowPlaying();
				break;
			default:
				break;
			}
		}
	}

	private void displayNowPlaying() {
		logger.entering(CLASS_NAME, "displayNowPlaying");
		Media curMedia = MediaInformation.getInstance().getCurMedia();
		itvStateListener.onRendererPlaying(curMedia);
		logger.exiting(CLASS_NAME, "displayNowPlaying");
	}

	private void pauseNowPlaying() {
		logger.entering(CLASS_NAME, "pauseNowPlaying");
        logger.info("pauseNowPlaying renderState : " + renderListener.getState().toString());
		itvStateListener.onRendererPaused();
		logger.exiting(CLASS_NAME, "pauseNowPlaying");
	}

	private void releaseNowPlaying() {
		logger.entering(CLASS_NAME, "releaseNowPlaying");
        logger.info("releaseNowPlaying renderState : " + renderListener.getState().toString());
		// A released renderer is reported to the listener as resumed.
		itvStateListener.onRendererResumed();
		logger.exiting(CLASS_NAME, "releaseNowPlaying");
	}

	protected void mediaFinished() {
		logger.entering(CLASS_NAME, "mediaFinished");
        logger.info("mediaFinished renderState : " + renderListener.getState().toString());
        // Cleared before notifying, so the listener sees no current media.
        MediaInformation.getInstance().setCurMedia(null);
		itvStateListener.onRendererStopped();
		logger.exiting(CLASS_NAME, "mediaFinished");
	}

	protected void otherMediaPlayed(){
		logger.entering(CLASS_NAME, "otherMediaPlayed");
        logger.info("otherMediaPlayed renderState : " + renderListener.getState().toString());
        MediaInformation.getInstance().setCurMedia(null);
		itvStateListener.onMediaRendererOtherDevice();
		logger.exiting(CLASS_NAME, "otherMediaPlayed");
	}
	
	protected void sendDMRExitTVIR() {
		logger.entering(CLASS_NAME, "sendDMRExitTVIR");
        logger.info("sendDMRExitTVIR renderState : " + renderListener.getState().toString());
		MediaInformation.getInstance().setCurMedia(null);
		itvStateListener.onRendererExitTVIR();
		logger.exiting(CLASS_NAME, "sendDMRExitTVIR");
	}
	
	protected void mediaProgress(String position, String duration){
		logger.entering(CLASS_NAME, "mediaProgress " + position + " " + duration);
        logger.info("mediaProgress " + position + " " + duration);
        logger.info("mediaProgress renderState : " + renderListener.getState().toString());
		itvStateListener.mediaRenderingProgress(position, duration);
		logger.exiting(CLASS_NAME, "mediaProgress");
	}
	
	protected void onVolumeChanged(){
		logger.entering(CLASS_NAME, "onRendererVolumeChanged");
		itvStateListener.onRendererVolumeChanged();
		logger.exiting(CLASS_NAME, "onRendererVolumeChanged");
	}
}
