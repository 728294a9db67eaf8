/*
 * Mirrors the system music-stream volume into the renderer state as a 0–100 percentage plus a mute
 * flag, and turns percentage requests back into stream volume steps. A ContentObserver on
 * Settings.System calls refreshVolume() on the main looper, and getState() refreshes first, so
 * outside volume changes reach the state. Without an AudioManager, or with a stream maximum of 0
 * or less, mAudioMgr is null, refreshes do nothing and volume and mute requests return FAILED.
 */
package com.pv.twonky.localrenderer.android;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import com.pv.twonky.localrenderer.LocalRenderer;
import com.pv.twonky.localrenderer.LocalRendererState;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.util.Log;

public abstract class LocalRendererVolumeEx extends LocalRenderer {
	private static final String TAG = LocalRendererVolumeEx.class.getSimpleName();
	
	private AudioManager mAudioMgr;
	private final ContentObserver mContentObserver;
	private int mMaxVolume;

	protected LocalRendererVolumeEx(Context context, String userAgent) {
		super(context, userAgent);
		mAudioMgr = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (mAudioMgr != null) {
			mMaxVolume = mAudioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			Log.d(TAG, "LocalRendererVolumeEx() max volume=" + mMaxVolume);
			if (mMaxVolume <= 0)
				mAudioMgr = null;
		}
		Handler handler = new Handler(context.getMainLooper());
		mContentObserver = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				refreshVolume();
			}
		};
		// Watches the whole Settings.System tree, descendants included; onDestroyed() unregisters
		// it.
		context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mContentObserver);
		refreshVolume();
	}
	
	private void refreshVolume() {
		// without a usable audio manager there is no volume to read
		if (mAudioMgr == null)
			return;
		notifyVolume(isActuallyMuted(), getRealVolume());
	}
	
	private void notifyVolume(boolean muted, int volume) {
		// stateChanged() fires only when the volume or the mute flag really differs from the
		// stored state.
		if (volume != mutableState().getVolume() || muted != mutableState().isMuted()) {
			mutableState().setVolume(volume);
			mutableState().setMuted(muted);
			stateChanged();
		}
	}
	
	private boolean isActuallyMuted() {
		return mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
	}
	
	private int getRealVolume() {
		int volume = Math.round((float)mAudioMgr.getStreamVolume(AudioManager.STREAM_MUSIC) * 100f / mMaxVolume);
		// A zero stream volume keeps the last stored percentage, so muting keeps the level.
		// Example: max 15 and stream 7 give round(700/15) = 47.
		if (volume <= 0)
			volume = mutableState().getVolume();
		return volume;
	}

	@Override
	protected void onDestroyed() {
		super.onDestroyed();
		if (mContentObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(mContentObserver);
		}
	}
	
	@Override
	public LocalRendererState getState() {
		refreshVolume();
		return super.getState();
	}

	@Override
	public MediaControlResult setVolume(int volume) {
		Log.d(TAG, "setVolume() volume=" + volume);
		if (volume < 0)
			volume = 0;
		else if (volume > 100)
			volume = 100;
		if (mAudioMgr == null)
			return MediaControlResult.FAILED;
		else {
			setVolume(false, volume);
			return MediaControlResult.SUCCESS;
		}
	}

	@Override
	public MediaControlResult setMuted(boolean muted) {
		Log.d(TAG, "setMuted() muted=" + muted);
		if (mAudioMgr == null)
			return MediaControlResult.FAILED;
		else {
			// Muting writes stream 0 and keeps the stored percent; unmuting writes back the steps
			// for that stored percent.
			if (isActuallyMuted() == muted)
				refreshVolume();
			else
				setVolume(muted, getRealVolume());
			return MediaControlResult.SUCCESS;
		}
	}
	
	private void setVolume(boolean muted, int volume) {
		// first calculate the absolute steps that will correspond to the new volume
		int absVolRaw;
		// Below 50 steps the change is made relative to the current step. Example: max 15 gives
		// 6.67 percent per step; from 47 percent (7 steps) a request for 60 moves round(13/6.67) =
		// 2 steps to 9, shown as 60. Otherwise the ceiling of max*volume/100 is used: max 60 and
		// 33 percent give 20 steps, shown as 33.
		if (mMaxVolume < 50) {
			final float volStepPercentage = (100.0f/mMaxVolume);
			final int actualVolPercent = getRealVolume();
			final int actualVolAbsolute = Math.round(mMaxVolume * actualVolPercent / 100.0f);
			final int stepsChange = Math.round((volume - actualVolPercent) / volStepPercentage);
			absVolRaw = actualVolAbsolute + stepsChange;
		}
		else 
			absVolRaw = (mMaxVolume * volume + 99) / 100;

		// now rescale it back into percentage for display purposes
		final int percentageRescaled = Math.round((absVolRaw * 100.0f)/mMaxVolume);
		
		// change volume for the android system
		mAudioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, 
								  (muted ? 0 : absVolRaw), 
								  0);
		notifyVolume(muted, percentageRescaled);
	}
}
