/*
 * Plays media through Android's MediaPlayer as a local renderer. The constructor advertises the
 * audio and video formats it accepts. Loading an item swaps in a fresh player and prepares it
 * asynchronously, and the prepared and seek-complete listeners start it once the wanted status is
 * PLAYING. mDesiredStatus and mDesiredPosition hold what the controller asked for before the
 * player is ready, and the listeners act on them later. Each start launches a PlayMonitor thread
 * that either confirms playback or treats a timeout as an error. Player state is guarded by this
 * object's lock, and the current player sits in an AtomicReference so that callbacks from a
 * replaced player can be told apart.
 */
package com.pv.twonky.localrenderer.android;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.twonky.mediacontrol.RendererErrorStatus;
import com.pv.twonky.mediacontrol.RendererStatus;
import com.pv.twonky.metadata.MediaItemMetadata;
import com.pv.twonky.metadata.MediaResource;
import com.pv.util.FileUtils;
import com.pv.util.Log;
import com.pv.util.ThreadUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Also registers as its SurfaceHolder's callback, so the player's display follows the surface as
 * it is created and destroyed.
 */
@SuppressWarnings("deprecation")
class AndroidRenderer extends LocalRendererVolumeEx implements
		SurfaceHolder.Callback {

	private final static String TAG = AndroidRenderer.class.getSimpleName();

	/**
	 * The player for the current item, or null when nothing is loaded or after release; listeners
	 * and the monitor compare their player against it to detect stale players.
	 */
	private final AtomicReference<MediaPlayer> mPlayerAtomicReference = new AtomicReference<MediaPlayer>(
			null);

	/**
	 * Status the controller asked for, which can differ from the reported status while the player
	 * prepares or seeks; release resets it to STOPPED.
	 */
	private RendererStatus mDesiredStatus = RendererStatus.STOPPED;

	/**
	 * Position in milliseconds to seek to once the player is ready; 0 means no pending seek.
	 */
	private int mDesiredPosition;

	private final boolean mSupportDelayedSeeking = false;

	/**
	 * Volatile because getPositionMillis reads it before taking the lock; true from onPrepared
	 * until the next item is loaded or the player is released.
	 */
	private volatile boolean mPrepared;

	/**
	 * Monitor for the most recent start; killStartMonitor cancels it when a new item loads or an
	 * error occurs.
	 */
	private PlayMonitor mStartingMonitorThread = null;

	private int mVideoWidth = 0;
	private int mVideoHeight = 0;

	/**
	 * Surface that video is drawn on; null for audio-only use or after the surface is destroyed.
	 */
	private SurfaceHolder mSurface = null;

	public AndroidRenderer(boolean supportAudio, boolean supportsVideo,
			Context context, SurfaceHolder surface, String userAgent) {
		super(context, userAgent);

		mSurface = surface;

		// Each supported medium adds one resource kind plus protocol-info strings of the form
		// "http-get:*:<mime>:*".
		if (supportAudio) {
			resources().add(LocalRenderer.Resource.AUDIO);
			protocols().add("http-get:*:audio/x-aac:*");
			protocols().add("http-get:*:audio/aac:*");
			protocols().add("http-get:*:audio/mp3:*");
			protocols().add("http-get:*:audio/mp4:*");
			protocols().add("http-get:*:audio/mpeg:*");
			protocols().add("http-get:*:audio/x-aiff:*");
			protocols().add("http-get:*:audio/x-flac:*");
			protocols().add("http-get:*:audio/x-mpegurl:*");
			protocols().add("http-get:*:audio/x-ms-wma:*");
			protocols().add("http-get:*:audio/x-quicktime:*");
			protocols().add("http-get:*:audio/x-wav:*");
			protocols().add("http-get:*:audio/wav:*");
			protocols().add("http-get:*:x-music/x-midi:*");
			protocols().add("http-get:*:audio/midi:*");
			protocols().add("http-get:*:audio/x-midi:*");
			protocols().add("http-get:*:audio/x-m4a:*");
			protocols().add("http-get:*:audio/3gpp:*");
			protocols().add("http-get:*:audio/ogg:*");
			protocols().add("http-get:*:applications/x-ogg:*");
			protocols().add("http-get:*:application/ogg:*");
		}

		if (supportsVideo) {
			resources().add(LocalRenderer.Resource.SCREEN);
			protocols().add("http-get:*:video/avi:*");
			protocols().add("http-get:*:video/dvd:*");
			protocols().add("http-get:*:video/mpeg:*");
			protocols().add("http-get:*:video/mpeg2:*");
			protocols().add("http-get:*:video/mpeg3:*");
			protocols().add("http-get:*:video/mpeg4:*");
			protocols().add("http-get:*:video/mp4:*");
			protocols().add("http-get:*:video/3gpp:*");
			protocols().add("http-get:*:video/x-ms-asf:*");
			protocols().add("http-get:*:video/x-msvideo:*");
			protocols().add("http-get:*:video/x-ms-wmv:*");
			protocols().add("http-get:*:video/x-ms-wvx:*");
			protocols().add("http-get:*:video/x-motion-jpeg:*");
			protocols().add("http-get:*:video/quicktime:*");
			protocols().add("http-get:*:video/x-matroska:*");
			protocols().add("http-get:*:video/x-m4v:*");
		}

		if (surface != null) {
			surface.addCallback(this);
			// Below API level 11 a SurfaceView used for media needs the push-buffers type; later
			// levels set it automatically and the call is deprecated, hence the class-level
			// suppression.
			if (Build.VERSION.SDK_INT < 11) {
				surface.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}

		// Reported before any item has been set.
		notifyChanged(RendererStatus.NO_MEDIA_PRESENT, false);

	}

	/**
	 * Each item gets a fresh player; the listener fields are shared by all players, which is why
	 * they check which player called them.
	 */
	private MediaPlayer createNewMP() {
		MediaPlayer result = new MediaPlayer();
		result.setOnPreparedListener(mPreparedListener);
		result.setOnVideoSizeChangedListener(mSizeChangedListener);
		result.setOnCompletionListener(mCompletionListener);
		result.setOnErrorListener(mErrorListener);
		result.setOnBufferingUpdateListener(mBufferingUpdateListener);
		result.setOnInfoListener(mOnInfoListener);
		result.setOnSeekCompleteListener(mOnSeekCompleteListener);
		return result;
	}

	/**
	 * After caching size and duration, either seeks to a pending position (onSeekComplete then
	 * starts playback) or starts at once when PLAYING is wanted; otherwise it only reports the
	 * wanted status, for example STOPPED or PAUSED_PLAYBACK.
	 */
	private final MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			synchronized (AndroidRenderer.this) {
			Log.d(TAG, "onPrepared()");

			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();

			mutableState().setSize(mVideoWidth, mVideoHeight);
			mutableState().setBufferPercent(0);
			mutableState().setDuration(mp.getDuration());

			// Set before seeking or starting, so seekMillis and getPositionMillis treat the player
			// as ready from this point on.
			mPrepared = true;

			setVideoSize();

			int seekPos = mDesiredPosition;
			// Example: playFromTimePosition(30000) called before preparation leaves 30000 here, so
			// the player seeks first and start happens in onSeekComplete.
			if (seekPos > 0) {
				try {
					Log.v(TAG, "need to do additional seeking");
					mp.seekTo(seekPos);
				} catch (Exception e) {
					Log.d(TAG, "error seeking", e);
				}
			} else {
				if (mDesiredStatus == RendererStatus.PLAYING) {
					startPlayback(mp);
				} else {
					Log.v(TAG,
							"Renderer desired status was not PLAYING, so not starting playback yet. Renderer status was "
									+ mDesiredStatus);
					notifyChanged(mDesiredStatus, false);
				}
			}

			}
		}
	};

	/**
	 * Runs without the renderer lock; the stored size is published and setVideoSize refits the
	 * surface on the UI thread.
	 */
	private final MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			Log.v(TAG, "onVideoSizeChanged: " + width + "x" + height);

			mVideoWidth = width;
			mVideoHeight = height;

			mutableState().setSize(mVideoWidth, mVideoHeight);

			setVideoSize();
			stateChanged();
		}
	};

	/**
	 * At the end of the media, a queued next item becomes current and the queue is cleared;
	 * setCurrentMediaItem uses the same lock, so re-entering it here is allowed. With nothing
	 * queued, the player is released and STOPPED is reported.
	 */
	private final MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			synchronized (AndroidRenderer.this) {
			Log.d(TAG, "onCompletion()");

			MediaResource nextItem = mutableState().getNextItem();
			if (nextItem != null) {
				setCurrentMediaItem(nextItem);
				setNextMediaItem(null);
			} else {
				releaseMediaPlayer(mp, false);
			}
			}
		}
	};

	/**
	 * Returning true tells MediaPlayer the error is handled, so it does not go on to call the
	 * completion listener.
	 */
	private final MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.v(TAG, "onError() what=" + what + ", extra=" + extra);
			onMediaPlayerError(mp);
			return true;
		}
	};

	/**
	 * percent is in the range 0 to 100; every update is pushed to listeners.
	 */
	private final MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			mutableState().setBufferPercent(percent);
			stateChanged();
		}
	};

	/**
	 * A completed seek triggers start only for the current player while TRANSITIONING with PLAYING
	 * wanted, which is the deferred start set up by onPrepared or play.
	 */
	private final MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			Log.v(TAG, "onSeekComplete()");

			synchronized (AndroidRenderer.this) {
				final MediaPlayer mediaPlayer = mPlayerAtomicReference.get();
				if (mp == mediaPlayer) {
					if (mutableState().getStatus() == RendererStatus.TRANSITIONING
							&& mDesiredStatus == RendererStatus.PLAYING) {
						startPlayback(mediaPlayer);
					}
				}
			}

		}
	};

	/**
	 * Info events are only logged; returning true marks them handled.
	 */
	private final MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			Log.v(TAG, "onInfo: " + what + ", " + extra);
			return true;
		}
	};

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	/**
	 * Clears mSurface first, so a null view leaves no surface, then points any current player at
	 * the new holder, or at null to detach the display.
	 */
	public void setSurface(SurfaceView surfaceView) {

		mSurface = null;

		SurfaceHolder surface = surfaceView == null ? null : surfaceView
				.getHolder();
		if (surface != null) {
			surface.addCallback(this);
			if (Build.VERSION.SDK_INT < 11) {
				surface.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			mSurface = surface;
		}

		synchronized (this) {
			MediaPlayer mediaPlayer = mPlayerAtomicReference
					.get();
			if (mediaPlayer != null) {
				mediaPlayer.setDisplay(mSurface);
			}
		}

	}

	/**
	 * Attaches a newly created surface to an existing player; with no player, the holder is not
	 * stored here.
	 */
	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder) {
		String logString = "Surface created, data: " + (holder == null ? "null" : holder.toString());

		Log.d(TAG, logString);

		MediaPlayer mediaPlayer = mPlayerAtomicReference.get();
		if (mediaPlayer != null && holder != null) {
			mediaPlayer.setDisplay(holder);
			mSurface = holder;
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(TAG, "surface changed");
	}

	/**
	 * Detaches the display first so the player stops drawing into the destroyed surface; holder
	 * must be non-null because equals is called on it.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.w(TAG, "surface destroyed");

		synchronized (this) {
			final MediaPlayer mediaPlayer = mPlayerAtomicReference.get();
			if (mediaPlayer != null) {
				try {
					mediaPlayer.setDisplay(null);
				} catch (IllegalStateException e) {
					Log.d(TAG,
							"Media Player returned exception but we should be able to ignore it.",
							e);
				}
			}

			// Forgets the surface only if it is the one in use, so destroying an old surface does
			// not drop a newer one.
			if (holder.equals(mSurface)) {
				mSurface = null;
			}
		}

	}

	/**
	 * Shared error path: cancels the monitor so it does not report on the failed start, then
	 * releases the player and reports STOPPED with the error flag.
	 */
	private void onMediaPlayerError(MediaPlayer mp) {
		synchronized (this) {
			killStartMonitor();
			releaseMediaPlayer(mp, true);
		}
	}

	/**
	 * Does nothing unless mp is still the current player. Otherwise it clears the wanted state,
	 * releases mp, clears the reference and reports STOPPED, with an error when the flag is set.
	 */
	private void releaseMediaPlayer(MediaPlayer mp, boolean error) {

		MediaPlayer mediaPlayer = mPlayerAtomicReference.get();
		if (mp == mediaPlayer) {

			mDesiredStatus = RendererStatus.STOPPED;
			mDesiredPosition = 0;

			if (mp != null) {
				Log.d(TAG, "releaseMediaPlayer() release");

				mp.release();
			}

			if (!mPlayerAtomicReference.compareAndSet(mediaPlayer, null)) {
				Log.w(TAG, "releaseMediaPlayer() already replaced mediaplayer "
						+ mediaPlayer);
			}

			mPrepared = false;

			notifyChanged(mDesiredStatus, error);
		}
	}

	/**
	 * Returns SUCCESS as soon as start() is called; PlayMonitor confirms later that the media
	 * really advances. A failure to attach the display is only logged, so audio can still play.
	 */
	private MediaControlResult startPlayback(MediaPlayer mp) {
		Log.v(TAG, "startPlayback()");
		try {
			synchronized (this) {
				try {
					if (mSurface != null) {
						mp.setDisplay(mSurface);
					}
				} catch (Exception ex) {
					Log.w(TAG, ex.toString());
				}
			}

			mDesiredPosition = 0;
			Log.d(TAG, "startPlayback() start");
			// Started before start() so the monitor's 60-second window covers the call; it watches
			// whatever player the reference holds at this moment.
			startPlayStartMonitor();
			mp.start();
			Log.d(TAG, "startPlayback() started()");

			return MediaControlResult.SUCCESS;
		} catch (IllegalStateException e) {
			Log.e(TAG, "Illegal MP state", e);
			onMediaPlayerError(mp);
			return MediaControlResult.INTERNAL_ERROR;
		}
	}

	/**
	 * Releases the current player when the renderer is torn down, reporting STOPPED without an
	 * error.
	 */
	@Override
	public synchronized void onDestroyed() {
		final MediaPlayer mediaPlayer = mPlayerAtomicReference.get();
		if (mediaPlayer != null) {
			releaseMediaPlayer(mediaPlayer, false);
		}
	}

	/**
	 * Records the item before loading, so state shows it even if loading fails. Items whose
	 * extension is "kar" are copied to a local file on a background thread, and SUCCESS is
	 * returned before the copy finishes. A null item unloads the player.
	 */
	@Override
	public synchronized MediaControlResult setCurrentMediaItem(
			MediaResource item) {
		Log.d(TAG, "setCurrentMediaItem(" + item + ")");
		mutableState().setCurrentItem(item);

		if (item != null) {
			String extension = item.getMediaObjectMetadata().get(
					MediaItemMetadata.EXTENSION);
			if (extension != null && extension.equals("kar")) {
				processDownloadable(item, extension);
				return MediaControlResult.SUCCESS;
			}
		}

		return processCurrentMediaItem(item, item != null ? item.getUrl()
				: null);
	}

	/**
	 * Seeks directly only once prepared; before that the result is FAILED and nothing is stored.
	 * The int cast limits positions to about 24.8 days. An exception is routed through the error
	 * listener, which releases the player.
	 */
	@Override
	public MediaControlResult seekMillis(long newPositionMs) {
		Log.v(TAG, "seekMillis() " + newPositionMs);
		synchronized (this) {
			try {
				if (mPrepared) {
					synchronized (this) {
						final MediaPlayer mediaPlayer = mPlayerAtomicReference
								.get();
						if (mediaPlayer != null) {
							Log.d(TAG, "seekMillis() seekTo " + newPositionMs);

							mediaPlayer.seekTo((int) newPositionMs);
						} else {
							mDesiredPosition = (int) newPositionMs;
						}
					}
					return MediaControlResult.SUCCESS;
				}
			} catch (Exception e) {
				Log.e(TAG, "error seeking", e);
				final MediaPlayer mediaPlayer = mPlayerAtomicReference.get();
				mErrorListener.onError(mediaPlayer, 0, 0);
			}
			return MediaControlResult.FAILED;
		}
	}

	/**
	 * While paused with a pending position, that position is reported instead of the player's. The
	 * result is 0 when unprepared, with no player, or when the player throws
	 * IllegalStateException.
	 */
	@Override
	public long getPositionMillis() {
		if (mutableState().getStatus() == RendererStatus.PAUSED_PLAYBACK
				&& mDesiredPosition > 0) {
			return mDesiredPosition;
		} else if (mPrepared) {
			synchronized (this) {
				final MediaPlayer mediaPlayer = mPlayerAtomicReference.get();
				if (mediaPlayer != null) {
					int currentPosition = 0;
					try {
						currentPosition = mediaPlayer.getCurrentPosition();
					} catch (IllegalStateException e) {
						Log.w(TAG, "getPositionMillis() Illegal media player state", e);
					}
					return currentPosition;
				}
			}
		}

		return 0;
	}

	/**
	 * Seeking is offered only once the player is prepared; the stop/previous flag is passed as
	 * false.
	 */
	private void updateAvailableActions() {
		final boolean canSeek = mPrepared;
		boolean isStopPrevPossible = false;

		mutableState()
				.updateAvailableActions(canSeek, isStopPrevPossible);
	}

	@Override
	public MediaControlResult setNextMediaItem(MediaResource item) {
		// Any change of the next item, including swapping one for another, notifies listeners.
		boolean changed = item != mutableState().getNextItem();
		mutableState().setNextItem(item);
		if (changed) {
			stateChanged();
		}

		return MediaControlResult.SUCCESS;
	}

	/**
	 * Needs a current item, else INVALID_PARAM. With no player, the current item is reloaded
	 * first. It then reports TRANSITIONING and, if prepared, either seeks to a pending position
	 * (start follows in onSeekComplete) or starts now; if not prepared, onPrepared does the start.
	 */
	@Override
	public MediaControlResult play() {
		synchronized (this) {
			MediaControlResult ret = MediaControlResult.SUCCESS;

			if (mutableState().getCurrentItem() == null) {
				Log.e(TAG, "no current item");
				ret = MediaControlResult.INVALID_PARAM;
			} else {
				MediaPlayer mediaPlayer = mPlayerAtomicReference
						.get();
				if (mediaPlayer == null) {
					Log.e(TAG, "MediaPlayer is null");
					// try to recover
					ret = setCurrentMediaItem(mutableState()
							.getCurrentItem());
				}

				if (ret == MediaControlResult.SUCCESS) {
					mDesiredStatus = RendererStatus.PLAYING;
					notifyChanged(RendererStatus.TRANSITIONING, false);
					if (mPrepared) {
						final MediaPlayer mediaPlayer1 = mPlayerAtomicReference.get();
						if (mediaPlayer1 != null) {
							if (mDesiredPosition > 0) {
								mediaPlayer1.seekTo(mDesiredPosition);
								// Cleared once the seek is issued, so the start in onSeekComplete
								// does not seek again.
								mDesiredPosition = 0;
							} else {
								ret = startPlayback(mediaPlayer1);
							}
						}
					}
				}
			}

			return ret;
		}
	}

	/**
	 * Storing the position first makes play, or later onPrepared, seek there before starting; for
	 * example 90000 starts at 90 seconds.
	 */
	@Override
	public MediaControlResult playFromTimePosition(long positionTimeMs) {
		mDesiredPosition = (int) positionTimeMs;
		return play();
	}

	/**
	 * An IllegalStateException from the player becomes FAILED without releasing the player.
	 */
	@Override
	public MediaControlResult setPaused(boolean pause) {
		try {
			return doSetPaused(pause);
		} catch (IllegalStateException e) {
			Log.w(TAG, "Illegal media player state", e);
			return MediaControlResult.FAILED;
		}
	}

	/**
	 * Unpausing is just play. Pausing needs an item, a player and no error. The player is paused
	 * only if it is actually playing, so pausing during preparation only records the wish.
	 */
	private MediaControlResult doSetPaused(boolean pause) {
		if (!pause) {
			return play();
		} else {
			if (mutableState().getCurrentItem() == null) {
				Log.e(TAG, "no current item");
				return MediaControlResult.INVALID_PARAM;
			} else {

				synchronized (this) {
					MediaPlayer mediaPlayer = mPlayerAtomicReference
							.get();
					if (mediaPlayer == null) {
						Log.e(TAG, "MediaPlayer is null");
						return MediaControlResult.FAILED;
					}
				}

				if (mutableState().hasError()) {
					Log.e(TAG, "cannot pause while in error state");
					return MediaControlResult.FAILED;
				}

				synchronized (this) {
					final MediaPlayer mediaPlayer = mPlayerAtomicReference.get();
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						Log.d(TAG, "doSetPaused() pause");
						mediaPlayer.pause();
					}
				}

				// Only a PLAYING wish turns into PAUSED_PLAYBACK, so onPrepared will not start
				// playback after a pause; other wishes are kept as they are.
				if (mDesiredStatus == RendererStatus.PLAYING) {
					mDesiredStatus = RendererStatus.PAUSED_PLAYBACK;
				}

				notifyChanged(RendererStatus.PAUSED_PLAYBACK, false);
				return MediaControlResult.SUCCESS;
			}
		}
	}

	/**
	 * Returns TRANSITION_NOT_AVAILABLE without an item or player. The player is stopped and
	 * released only while it is playing; a paused or preparing player stays in the reference.
	 * STOPPED is reported in both cases.
	 */
	@Override
	public MediaControlResult stop() {
		if (mutableState().getCurrentItem() == null) {
			Log.e(TAG, "stop() no current item");
			return MediaControlResult.TRANSITION_NOT_AVAILABLE;
		} else {
			synchronized (this) {
				MediaPlayer mediaPlayer = mPlayerAtomicReference
						.get();
				if (mediaPlayer == null) {
					Log.e(TAG, "stop() MediaPlayer is null");
					return MediaControlResult.TRANSITION_NOT_AVAILABLE;
				}
			}

			synchronized (this) {
				final MediaPlayer mediaPlayer = mPlayerAtomicReference.get();
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					Log.d(TAG, "stop() stop");

					mediaPlayer.stop();
					mediaPlayer.release();
					if (!mPlayerAtomicReference.compareAndSet(mediaPlayer,
							null)) {
						Log.w(TAG,
								"stop() already replaced mediaplayer "
										+ mediaPlayer);
					}
				}
			}

			mDesiredStatus = RendererStatus.STOPPED;
			notifyChanged(mDesiredStatus, false);
			return MediaControlResult.SUCCESS;
		}
	}

	/**
	 * Posts to the UI thread. First it sizes the surface to the whole display, then, if the video
	 * size is known, it fits the video inside the display keeping its aspect ratio. Example:
	 * display 1080x1920 and video 1920x1080 give 1920*1920 > 1080*1080, so width = 1080 and height
	 * = (1080*1080/1920 + 1) & ~1 = (607 + 1) & ~1 = 608.
	 */
	private void setVideoSize() {

		final Runnable runnable = new Runnable() {

			public void run() {

				WindowManager objWindowsManager = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);

				DisplayMetrics objMetrics = new DisplayMetrics();
				objWindowsManager.getDefaultDisplay().getMetrics(objMetrics);
				int maxWidth = objMetrics.widthPixels;
				int maxHeight = objMetrics.heightPixels;

				int width = maxWidth;
				int height = maxHeight;

				// Setting surface view size for screen size.
				if (mSurface != null) {
					mSurface.setFixedSize(maxWidth, maxHeight);
				}

				synchronized (AndroidRenderer.this) {
					try {
						MediaPlayer mediaPlayer = mPlayerAtomicReference
								.get();
						if (mediaPlayer != null) {
							mVideoWidth = mediaPlayer.getVideoWidth();
							mVideoHeight = mediaPlayer.getVideoHeight();
							// A zero dimension means audio or an unknown size, so the surface
							// keeps the full display size.
							if (mVideoWidth != 0 && mVideoHeight != 0) {
								// Fit the video into the screen keeping its aspect ratio, rounded to even sizes
								if (mVideoWidth * maxHeight > mVideoHeight
										* maxWidth) {
									width = (maxWidth + 1) & ~1;
									height = (((mVideoHeight * width / mVideoWidth) + 1) & ~1);
								} else {
									height = (maxHeight + 1) & ~1;
									width = (((mVideoWidth * height / mVideoHeight) + 1) & ~1);
								}

								if (mSurface != null) {
									mSurface.setFixedSize(width, height);
								}
							}
						}
					} catch (IllegalStateException e) {
						Log.v(TAG, "illegal media player state", e);
						MediaPlayer mediaPlayer1 = mPlayerAtomicReference
								.get();
						onMediaPlayerError(mediaPlayer1);
					}
				}
			}
		};

		ThreadUtils.runOnUiThread(runnable);
	}

	/**
	 * Polls every 500 ms under the renderer lock. At first it waits up to 60 s for isPlaying; once
	 * that is true, the budget becomes min(20 s, time left) and the clock restarts. A position
	 * above 0 then reports PLAYING. For example, isPlaying at 50 s leaves min(20000, 10000) =
	 * 10000 ms more. It exits quietly if cancelled, interrupted, the player is replaced or
	 * released, or PLAYING is no longer wanted; a timeout releases the player as an error.
	 */
	private class PlayMonitor extends Thread {
		public final long MS_TO_WAIT_FOR_PLAY_TO_START = TimeUnit.SECONDS
				.toMillis(60);
		public final long MS_TO_WAIT_AFTER_CLAIMS_TO_BE_PLAYING = TimeUnit.SECONDS
				.toMillis(20);
		long start = 0;
		/**
		 * Volatile because cancel runs on other threads.
		 */
		volatile boolean isCancelled = false;
		StartState mStartState = StartState.NOT_STARTED;

		final MediaPlayer mMediaPlayer;

		private PlayMonitor(long start, MediaPlayer mMediaPlayer) {
			super();
			this.start = start;
			this.isCancelled = false;
			this.mMediaPlayer = mMediaPlayer;
			this.mStartState = StartState.NOT_STARTED;
		}

		private void cancel() {
			Log.v(TAG, "startPlayStartMonitor cancelled");
			isCancelled = true;
		}

		@Override
		public void run() {
			long timeOutTime = MS_TO_WAIT_FOR_PLAY_TO_START;
			boolean timedOut = true;
			try {
				monitoring: while (System.currentTimeMillis() - start < timeOutTime) {
					Log.v(TAG,
							"PlayMonitor monitoring "
									+ (System.currentTimeMillis() - start)
									+ " vs " + timeOutTime);
					synchronized (AndroidRenderer.this) {
						final MediaPlayer mediaPlayer = mPlayerAtomicReference
								.get();
						if (mediaPlayer == null || isCancelled
								|| mMediaPlayer != mediaPlayer
								|| mDesiredStatus != RendererStatus.PLAYING) {
							Log.w(TAG,
									"startPlayStartMonitor bailing out as playback no longer possible");
							timedOut = false;
							break;
						}
						// NOT_STARTED falls into the PLAYING check, so a single poll can both see
						// isPlaying and confirm a position.
						narrowCause: switch (mStartState) {
						case NOT_STARTED:
							try {
								if (mMediaPlayer.isPlaying()) {
									mStartState = StartState.PLAYING;
									final long end = System
											.currentTimeMillis();
									timeOutTime = Math
											.min(MS_TO_WAIT_AFTER_CLAIMS_TO_BE_PLAYING,
													timeOutTime - (end - start));
									start = end;
									Log.v(TAG,
											"now media player thinks media is playing, shorter timeout "
													+ timeOutTime);
								}
							} catch (IllegalStateException e) {
								Log.w(TAG,
										"startPlayStartMonitor IllegalStateException caught");
							}
							// falls through to the position check
						case PLAYING:
							int currentPosition = 0;
							try {
								currentPosition = mediaPlayer
										.getCurrentPosition();
							} catch (IllegalStateException e) {
								Log.w(TAG, "getPositionMillis() Illegal media player state", e);
							}
							if (currentPosition > 0) {
								mStartState = StartState.PLAYING_CONFIRMED;
								Log.i(TAG, "Renderer is now playing");
								notifyChanged(RendererStatus.PLAYING, false);
								timedOut = false;
								break monitoring;
							} else {
								break narrowCause;
							}
						default:
							break narrowCause;
						}
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						timedOut = false;
						break;
					}
				}
				if (timedOut) {
					Log.w(TAG, "Renderer prepare timed out");
					onMediaPlayerError(mMediaPlayer);
				}
			} catch (IllegalStateException e) {
				Log.w(TAG, "Renderer threw illegal state exception", e);
				onMediaPlayerError(mMediaPlayer);
			}
		}
	}

	/**
	 * PLAYING_CONFIRMED ends the monitoring loop.
	 */
	private enum StartState {
		NOT_STARTED, PLAYING, PLAYING_CONFIRMED
	}

	/**
	 * The field is assigned under the lock because killStartMonitor reads it under the same lock;
	 * the thread is started outside it.
	 */
	private void startPlayStartMonitor() {
		long start = System.currentTimeMillis();
		synchronized (this) {
			mStartingMonitorThread = new PlayMonitor(start,
					mPlayerAtomicReference.get());
		}
		mStartingMonitorThread.start();
	}

	/**
	 * Clears prepared and cancels any monitor first. A null url releases the player and reports
	 * STOPPED without an error. Otherwise a new player replaces the old one and is prepared
	 * asynchronously, and onPrepared continues from there. If isPlaying() holds, PLAYING stays
	 * wanted so the new item starts once ready. On failure, the error listener releases the new
	 * player and FAILED is returned.
	 */
	private synchronized MediaControlResult processCurrentMediaItem(final MediaResource item, final String url) {
		Log.v(TAG, "processCurrentMediaItem with mDesiredStatus "
				+ mDesiredStatus);
		try {
			mPrepared = false;
			killStartMonitor();

			if (url == null) {
				final MediaPlayer lastPlayer = mPlayerAtomicReference
						.getAndSet(null);
				if (lastPlayer != null) {
					lastPlayer.release();
				}
				mDesiredStatus = RendererStatus.STOPPED;
				mutableState().setStatus(RendererStatus.STOPPED);
				mutableState()
						.setErrorWithStatus(false, RendererErrorStatus.OK);
			} else {
				// The new player is installed before the old one is released, so late callbacks
				// from the old player fail the identity checks.
				MediaPlayer lastPlayer = mPlayerAtomicReference
						.getAndSet(createNewMP());
				if (lastPlayer != null) {
					try {
						lastPlayer.reset();
						lastPlayer.release();
					} catch (Throwable ex) {
						Log.v(TAG,
								"processCurrentMediaItem() problem releasing the previous player");
					}
				}
				final MediaPlayer mediaPlayer = mPlayerAtomicReference.get();
				mediaPlayer.setDataSource(url);
				Log.d(TAG, "calling MediaPlayer.prepareAsync()");
				mediaPlayer.prepareAsync();
				if (isPlaying()) {
					mDesiredStatus = RendererStatus.PLAYING;
					notifyChanged(RendererStatus.TRANSITIONING, false);
				}
			}

			updateAvailableActions();
			stateChanged();

			return MediaControlResult.SUCCESS;
		} catch (Exception e) {
			Log.e(TAG, "error setting data source", e);
			mErrorListener.onError(mPlayerAtomicReference.get(), 0, 0);
			return MediaControlResult.FAILED;
		}
	}

	/**
	 * Only flags the thread; it exits at its next poll. A finished thread is left in the field.
	 */
	private void killStartMonitor() {
		if (mStartingMonitorThread != null && mStartingMonitorThread.isAlive()) {
			mStartingMonitorThread.cancel();
			mStartingMonitorThread = null;
		}
	}

	/**
	 * Copies the item's URL into a uniquely named ".mid" temp file on a new thread, loads that
	 * path as the current item's source, and then deletes the file. On IOException the trace is
	 * printed and the player is not changed.
	 */
	private void processDownloadable(final MediaResource item,
			final String extension) {
		Thread t = new Thread(){
			public void run() {
				if (extension.equalsIgnoreCase("kar")) {
					FileOutputStream writer = null;
					InputStream is = null;
					try {
						String file = getTempFile(".mid");

						URL url = new URL(item.getUrl());

						is = url.openStream();
						writer = new FileOutputStream(file);
						int n;
						byte[] buf = new byte[4096];
						// read returns -1 at end of stream, which ends the copy; 4096 bytes are
						// copied per pass.
						while ((n = is.read(buf)) >= 0) {
							writer.write(buf, 0, n);
						}
						writer.close();
						is.close();
						processCurrentMediaItem(item, file);

						// Clear after reading in the file
						File f = new File(file);
						if (!f.delete()) {
							Log.w(TAG, "Was not able to delete file " + f);
						}

					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// Closes streams left open when the copy fails part-way; on success they
						// were already closed above.
						closeQuietly(writer);
						closeQuietly(is);
					}
				}
			}
		};
		t.start();
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.w(TAG, "Was not able to close stream");
			}
		}
	}

	private String getTempFile(String extension) {
		// Each download gets its own file, for example "<temp>/twonky/12345_<unique id>.mid".
		return FileUtils.getTempDirectory(mContext, "twonky")
				+ File.separator + hashCode() + "_" + UUID.randomUUID() + extension;
	}

	/**
	 * The error flag maps to ERROR_OCCURRED, otherwise OK, so every non-error notification clears
	 * an earlier error. Available actions are refreshed before listeners are told.
	 */
	private synchronized void notifyChanged(RendererStatus status, boolean error) {

		RendererErrorStatus errorStatus = RendererErrorStatus.OK;

		if (error) {
			errorStatus = RendererErrorStatus.ERROR_OCCURRED;
		}

		mutableState().setStatus(status);
		mutableState().setErrorWithStatus(error, errorStatus);

		updateAvailableActions();
		stateChanged();

	}
}
