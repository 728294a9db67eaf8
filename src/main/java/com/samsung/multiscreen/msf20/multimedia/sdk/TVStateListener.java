package com.samsung.multiscreen.msf20.multimedia.sdk;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.samsung.multiscreen.msf20.multimedia.RenderedMediaInfo;
import com.samsung.multiscreen.msf20.multimedia.RenderingStatusListener;
import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;
import com.samsung.multiscreen.msf20.utils.Log;
import com.samsung.smartview.multimedia.ITVStateListener;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.model.util.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * TVStateListener keeps track of the TV State along with the current media being played on the TV.
 * It is also responsible for locking the wifi and power of the device when media is being shared/played 
 * on the TV.
 * 
 *         This class receives the different states of the TV
 *         such as TV is playing content, TV is stopped, TV is paused etc.
 */
public class TVStateListener implements ITVStateListener {
	// LOG TAG
	private static String TAG = TVStateListener.class.getSimpleName();

	// Class Object
	private static TVStateListener tvStateListener = null;

	// Reference objects
	private Context mContext;
	private WifiManager wifiManager;
	private PowerManager powerManager;
	private WifiManager.WifiLock wifiLock;
	private PowerManager.WakeLock powerLock;
	private RenderedMediaInfo mRenderedMediaInfo;
	private final List<RenderingStatusListener> mRenderingStatusListener = new ArrayList<RenderingStatusListener>();
	private final Object mSyncRenderingStatusListener;
	/**
	 * Both the Wi-Fi lock and the wake lock are created with this same tag.
	 */
	private final String EDEN_LOCK = "EDENLOCK";

	// Flag set to know status of TV. True if TV is 2014 model else false
	private boolean mIs2014TV = false;

	// Flag set to check if there is a need to update the MiniPlayer
	private boolean updateMiniPlayer = false;

	/**
	 * Method is used to check whether MiniPlayer should be updated or not.
	 * 
	 * @return Represents the boolean flag of MiniPlayer update.
	 */
	public boolean isUpdateMiniPlayer() {
		return updateMiniPlayer;
	}

	/**
	 * Method is used to set the boolean if there is a need to update the MiniPlayer.
	 * 
	 * @param updateMiniPlayer
	 *            Represents the boolean flag of MiniPlayer update.
	 */
	public void setUpdateMiniPlayer(boolean updateMiniPlayer) {
		this.updateMiniPlayer = updateMiniPlayer;
	}

	/**
	 * Method is used to get the object of TVStateListener.
	 * 
	 * @return TVStateListener Object.
	 */
	public static TVStateListener getInstance() {
		if (tvStateListener == null) {
			tvStateListener = new TVStateListener();
		}
		return tvStateListener;
	}

	/**
	 * Constructor used to initialize RenderedMediaInfo class Object
	 */
	private TVStateListener() {
		Log.v(TAG, "TVStateListener");
		mRenderedMediaInfo = RenderedMediaInfo.getInstance();
		mSyncRenderingStatusListener = new Object();
	}

	/**
	 * Method is used to initialize WiFi and power management of the device.
	 * and locking in case media is being rendered on the TV.
	 * 
	 * @param context
	 *            Represents the context of the application.
	 */
	public void initialize(Context context) {
		// Must run before any renderer callback. Until then both locks are null, and acquire and
		// release only log.
		mContext = context;
		wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		// WIFI_MODE_FULL keeps Wi-Fi active, and PARTIAL_WAKE_LOCK keeps the CPU running while the
		// screen may turn off.
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, EDEN_LOCK);

		powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		powerLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, EDEN_LOCK);
	}

	/**
	 * Method is used to acquire WiFi lock.
	 */
	private void acquireWifiLock() {
		// Android locks are reference counted by default. Skipping acquire when the lock is
		// already held keeps the count at one, so a single release frees it.
		if (wifiLock != null && wifiLock.isHeld() == false) {
			try {
				wifiLock.acquire();
				Log.d(TAG, "wifiLock acquired");
			} catch (Exception exception) {
				Log.d(TAG, exception.getMessage());
			}
		} else {
			Log.d(TAG, "wifiLock already acquired");
		}
	}

	/**
	 * Method is used to release WiFi lock.
	 */
	public void releaseWifiLock() {
		// Releasing only a held lock avoids the under-locked exception that Android throws for an
		// extra release. Repeated stop events are therefore harmless.
		if (wifiLock != null && wifiLock.isHeld() == true) {
			try {
				wifiLock.release();
				Log.d(TAG, "wifiLock released");
			} catch (Exception exception) {
				Log.d(TAG, exception.getMessage());
			}
		} else {
			Log.d(TAG, "wifiLock already released");
		}
	}

	/**
	 * Method is used to acquire Power lock.
	 */
	private void acquirePowerLock() {
		if (powerLock != null && powerLock.isHeld() == false) {
			try {
				powerLock.acquire();
				Log.d(TAG, "powerLock acquired");
			} catch (Exception exception) {
				Log.d(TAG, exception.getMessage());
			}
		} else {
			Log.d(TAG, "powerLock already acquired");
		}
	}

	/**
	 * Method is used to release power lock.
	 */
	public void releasePowerLock() {
		if (powerLock != null && powerLock.isHeld() == true) {
			try {
				powerLock.release();
				Log.d(TAG, "powerLock released");
			} catch (Exception exception) {
				Log.d(TAG, exception.getMessage());
			}
		} else {
			Log.d(TAG, "powerLock already released");
		}
	}

	/**
	 * Method is used to set the value of mIs2014TV flag
	 */
	public void setIs2014TV(boolean is2014TV) {
		// This flag is read only by onRendererPlaying, for audio media.
		mIs2014TV = is2014TV;
	}

	/**
	 * A listener that is already registered is not added twice, so it receives each event once.
	 */
	public void registerRenderingStatusListener(RenderingStatusListener renderingStatusListener) {
		synchronized (mSyncRenderingStatusListener) {
			if (!mRenderingStatusListener.contains(renderingStatusListener)) {
				mRenderingStatusListener.add(renderingStatusListener);
			}
		}
	}

	/**
	 * Removing a listener that was never registered does nothing.
	 */
	public void unregisterRenderingStatusListener(RenderingStatusListener renderingStatusListener) {
		synchronized (mSyncRenderingStatusListener) {
			if (mRenderingStatusListener.contains(renderingStatusListener)) {
				mRenderingStatusListener.remove(renderingStatusListener);
			}
		}
	}

	public void clearRenderingStatusListener() {
		synchronized (mSyncRenderingStatusListener) {
			mRenderingStatusListener.clear();
		}
	}

	@Override
	public void onRendererPlaying(Media media) {
		Log.d(TAG, "onRendererPlaying ENTRY media: " + media.getName());

		// Keep the wifi and the device always running
		acquirePowerLock();
		// These calls run on every playing event. Because of the isHeld guards, repeated events
		// still leave each lock held only once.
		acquireWifiLock();

		// For audio on 2014 TVs, use the media item that was sent for rendering
		if (media.getType() == MediaType.AUDIO) {
			// On 2014 TVs the reported audio is replaced by the item that was sent for rendering,
			// when one exists. Listeners below then receive that replacement, not the TV's own
			// Media. Audio is always stored in QUEUE_MODE.
			if (mIs2014TV) {
				Log.d(TAG, "mIs2014TV " + mIs2014TV);
				MediaItem mediaItem = mRenderedMediaInfo.getMediaItemToRender();
				if (mediaItem != null) {
					Log.d(TAG, "original media param " + media.getTitle());
					media = mediaItem.getMedia();
					Log.d(TAG, "updated media " + media.getTitle());
				}
			}
			mRenderedMediaInfo.setNowRenderingMediaItem(new MediaItem(media, MediaItem.PlayMode.QUEUE_MODE));
		} else {
			// Non-audio now-rendering info changes only when an item was sent for rendering. If
			// none was sent, the previous value stays.
			MediaItem mediaItem = mRenderedMediaInfo.getMediaItemToRender();
			if (mediaItem != null) {
				mRenderedMediaInfo.setNowRenderingMediaItem(new MediaItem(media, mediaItem.getPlayMode()));
			}
		}

		// Notify listeners that the TV is playing.
		synchronized (mSyncRenderingStatusListener) {
			// Listeners run while the listener lock is held. A callback that registers or
			// unregisters on the same thread changes the list during iteration and throws
			// ConcurrentModificationException.
			for (RenderingStatusListener objects : mRenderingStatusListener) {
				objects.onRendererPlaying(media);
			}
		}
	}

	@Override
	public void onRendererStopped() {
		Log.d(TAG, "onRendererStopped ENTRY");

		// Release wifi and power resources
		// Clear the now rendering media information.
		releaseWifiLock();
		releasePowerLock();

		synchronized (mSyncRenderingStatusListener) {
			for (RenderingStatusListener objects : mRenderingStatusListener) {
				objects.onRendererStopped();
			}
		}
		// The item is cleared only after listeners are notified, so inside onRendererStopped it is
		// still set.
		mRenderedMediaInfo.setNowRenderingMediaItem(null);
	}

	@Override
	public void onRendererPaused() {
		Log.v(TAG, "onRendererPaused ENTRY");

		// Notify listeners.
		synchronized (mSyncRenderingStatusListener) {
			for (RenderingStatusListener objects : mRenderingStatusListener) {
				objects.onRendererPaused();
			}
		}
	}

	@Override
	public void onRendererResumed() {
		Log.v(TAG, "onRendererResumed ENTRY");
		synchronized (mSyncRenderingStatusListener) {
			for (RenderingStatusListener objects : mRenderingStatusListener) {
				objects.onRendererResumed();
			}
		}
	}

	/**
	 * Special case, other device has started media renderer on TV
	 * So we eventually act same as disconnect case
	 */
	@Override
	public void onMediaRendererOtherDevice() {
		// This method performs the same teardown as onRendererStopped: it releases the locks,
		// notifies listeners, and then clears the item.
		Log.v(TAG, "onMediaRendererOtherDevice ENTRY");

		// Release wifi and power resources
		// Clear the now rendering media information.
		releaseWifiLock();
		releasePowerLock();
		synchronized (mSyncRenderingStatusListener) {
			for (RenderingStatusListener objects : mRenderingStatusListener) {
				objects.onMediaRendererOtherDevice();
			}
		}
		mRenderedMediaInfo.setNowRenderingMediaItem(null);
	}

	/**
	 * The TV has exited the media renderer
	 * So we eventually act same as disconnect case
	 */
	@Override
	public void onRendererExitTVIR() {
		// This method performs the same teardown as onRendererStopped, with listeners still able
		// to see the item during the callback.
		Log.v(TAG, "onRendererExitTVIR ENTRY");

		// Release wifi and power resources
		// Clear the now rendering media information.
		releaseWifiLock();
		releasePowerLock();
		synchronized (mSyncRenderingStatusListener) {
			for (RenderingStatusListener objects : mRenderingStatusListener) {
				objects.onRendererExitTVIR();
			}
		}
		mRenderedMediaInfo.setNowRenderingMediaItem(null);
	}

	/**
	 * Method to notify the rendering progress for current media being rendered
	 * 
	 * @param newTime
	 *            The current time of the media playing
	 * 
	 * @param avTransportURIMetaData
	 *            The String metadata is being rendered
	 */
	@Override
	public void mediaRenderingProgress(final String newTime, final String avTransportURIMetaData) {
		synchronized (mSyncRenderingStatusListener) {
			for (RenderingStatusListener objects : mRenderingStatusListener) {
				objects.mediaRenderingProgress(newTime, avTransportURIMetaData);
			}
		}
	}

	@Override
	public void onRendererVolumeChanged() {
		Log.v(TAG, "onRendererVolumeChanged ENTRY");
		synchronized (mSyncRenderingStatusListener) {
			for (RenderingStatusListener objects : mRenderingStatusListener) {
				objects.onRendererVolumeChanged();
			}
		}
	}
}
