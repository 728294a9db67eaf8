package com.samsung.multiscreen.msf20.multimedia.sdk;

import com.samsung.multiscreen.msf20.analytics.AnalyticsManager;
import com.samsung.multiscreen.msf20.kpi.KpiService;
import com.samsung.multiscreen.msf20.kpi.SmartViewConstants;
import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.multimedia.ITVStateListener;
import com.samsung.smartview.multimedia.MediaShareWrapper;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;

/**
 * MultiMediaWrapper is used to perform Multi media share and play commands.
 */
public class MultiMediaWrapper extends MediaShareWrapper {
	// LOG TAG
	private static final String TAG = MultiMediaWrapper.class.getSimpleName();
	private static MultiMediaWrapper mMultiMediaWrapper = null;

	// Reference to different components
	private RenderedMediaInfo mRenderedMediaInfo;
	private AnalyticsManager mAnalyticsManager;
	private KpiService mKpiService;

	/**
	 * Method is used to get the object of MultiMediaWrapper.
	 * 
	 * @return MultiMediaWrapper Object.
	 */
	public static MultiMediaWrapper getInstance() {
		Log.v(TAG, "MultiMediaWrapper getInstance ENTRY");
		// Created on the first call; every later call returns the same instance, so the components
		// read in the constructor are fetched only once.
		if (mMultiMediaWrapper == null) {
			mMultiMediaWrapper = new MultiMediaWrapper();
		}
		return mMultiMediaWrapper;
	}

	/**
	 * Constructor used to initialize RenderedMediaInfo, AnalyticsManager and KpiService class Objects
	 */
	private MultiMediaWrapper() {
		Log.v(TAG, "MultiMediaWrapper ENTRY");
		// Initialize most of the classes
		mRenderedMediaInfo = RenderedMediaInfo.getInstance();

		mAnalyticsManager = AnalyticsManager.getInstance();
		mKpiService = KpiService.getInstance();
	}

	/**
     * This function <code>initialize</code>
     * 	   initializes the media share wrapper
     * 
     * @param	tvStateListener	to be used to proceed for Multi-media operation
	 * @return boolean status returned by the parent initialization
     */
	@Override
	public boolean initialize(final ITVStateListener tvStateListener) {
		return super.initialize(tvStateListener);
	}

	/**
	 * Method is used to send a media item to the TV for playing.
	 * 
	 * @param mediaItem
	 *            Represents the media item to be played on TV.
	 * @param playHandler
	 *            Represents the handler to be updated regarding play media result.
	 * @return Represents the result of sending the media.
	 */
	public boolean sendMedia(final MediaItem mediaItem, final MultiMediaControlHandler<PlayMediaResult> playHandler) {
		Log.i(TAG, "sendMedia ENTRY");
		// mediaItem, its media and the media type must be non-null. They are dereferenced here,
		// before anything is logged or sent.
		Log.i(TAG, "playMode " + mediaItem.getPlayMode() + " type " + mediaItem.getMedia().getType() + " media "
				+ mediaItem.getMedia().getTitle());
		// Update Local Log
		mAnalyticsManager.sendCastingEvent(mediaItem.getMedia().getType().toString());

		// Update KPI Log
		StringBuffer temp = new StringBuffer();
		// The KPI payload has the form "mt=<type>;t=<current date time>", with no trailing
		// separator after the time.
		temp.append("mt=" + mediaItem.getMedia().getType().toString() + ";");
		temp.append("t=" + mKpiService.getCurrentDateTime());
		mKpiService.sendLog(SmartViewConstants.KPI_EVENT.EVENT_CASTING.id,
				SmartViewConstants.KPI_EVENT.EVENT_CASTING.name, temp.toString());

		// Analytics and KPI are logged before this call, so a cast is counted even when the send
		// fails. Only the Media is passed on, and the item's play mode is dropped here.
		return sendMedia(mediaItem.getMedia(), playHandler);
	}
}
