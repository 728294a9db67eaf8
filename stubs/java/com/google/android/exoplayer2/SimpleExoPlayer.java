package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.text.TextRenderer;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for ExoPlayer r2.4's SimpleExoPlayer, a media player no registry serves in that
 * version. It is a plain player: it decodes and shows nothing, but it goes through the states a
 * player goes through and tells its listeners as ExoPlayer does. prepare() loads the media source
 * on a thread of its own (BUFFERING, loading); a source that loads gives a one-window timeline and
 * READY, one that fails gives a source error and IDLE. While READY with play-when-ready set the
 * position runs with the clock; the duration is unknown, so it plays until stopped. Listeners hear
 * of a play-when-ready change at once and of everything else on the thread that made the player.
 */
public class SimpleExoPlayer implements ExoPlayer {

    /** Told of the video's size; the stand-in decodes no video, so it never calls it. */
    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final Handler mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> mListeners = new CopyOnWriteArraySet<>();

    private int mState = STATE_IDLE;
    private boolean mPlayWhenReady;
    /** The position when the clock last stopped or was read into it. */
    private long mPositionMs;
    /** When the position started running, or -1 while it stands. */
    private long mRunningSinceMs = -1;
    /** Counts prepares and stops, so that a load finishing late is dropped. */
    private int mGeneration;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        mListeners.add(listener);
    }

    public void setVideoListener(VideoListener listener) {
    }

    public void setTextOutput(TextRenderer.Output output) {
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
    }

    public void setVideoTextureView(TextureView textureView) {
    }

    public void setVideoSurfaceHolder(SurfaceHolder surfaceHolder) {
    }

    public void setVideoSurface(Surface surface) {
    }

    public void clearVideoSurface() {
    }

    /** The stand-in decodes no video, so there is no video format. */
    public Format getVideoFormat() {
        return null;
    }

    public void prepare(final MediaSource mediaSource) {
        final int generation;
        synchronized (this) {
            generation = ++mGeneration;
            mPositionMs = 0;
        }
        post(generation, new Runnable() {
            @Override
            public void run() {
                setState(STATE_BUFFERING);
                for (EventListener listener : mListeners) {
                    listener.onLoadingChanged(true);
                }
            }
        });
        new Thread("ExoPlayer stand-in loader") {
            @Override
            public void run() {
                IOException error = null;
                try {
                    mediaSource.prepareSource();
                } catch (IOException e) {
                    error = e;
                }
                final IOException loadError = error;
                post(generation, new Runnable() {
                    @Override
                    public void run() {
                        for (EventListener listener : mListeners) {
                            listener.onLoadingChanged(false);
                        }
                        if (loadError != null) {
                            ExoPlaybackException playbackError = ExoPlaybackException.createForSource(loadError);
                            for (EventListener listener : mListeners) {
                                listener.onPlayerError(playbackError);
                            }
                            setState(STATE_IDLE);
                        } else {
                            Timeline timeline = new Timeline(1);
                            for (EventListener listener : mListeners) {
                                listener.onTimelineChanged(timeline, null);
                            }
                            setState(STATE_READY);
                        }
                    }
                });
            }
        }.start();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        int state;
        synchronized (this) {
            if (mPlayWhenReady == playWhenReady) {
                return;
            }
            mPositionMs = getCurrentPosition();
            mPlayWhenReady = playWhenReady;
            updateClock();
            state = mState;
        }
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    public void seekTo(long positionMs) {
        synchronized (this) {
            mPositionMs = Math.max(0, positionMs);
            updateClock();
        }
    }

    /** Stops loading and playing; the player goes IDLE. */
    public void stop() {
        final int generation;
        synchronized (this) {
            generation = ++mGeneration;
        }
        post(generation, new Runnable() {
            @Override
            public void run() {
                setState(STATE_IDLE);
            }
        });
    }

    public void release() {
        synchronized (this) {
            ++mGeneration;
            mState = STATE_IDLE;
            updateClock();
        }
        mListeners.clear();
    }

    public synchronized long getCurrentPosition() {
        return mRunningSinceMs < 0 ? mPositionMs : mPositionMs + SystemClock.elapsedRealtime() - mRunningSinceMs;
    }

    /** The stand-in reads no media, so it never learns a duration. */
    public long getDuration() {
        return C.TIME_UNSET;
    }

    /** Sets the state and tells the listeners, if it changed. */
    private void setState(int state) {
        boolean playWhenReady;
        synchronized (this) {
            if (mState == state) {
                return;
            }
            mPositionMs = getCurrentPosition();
            mState = state;
            updateClock();
            playWhenReady = mPlayWhenReady;
        }
        for (EventListener listener : mListeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** The position runs while the player is READY and meant to play; call with mPositionMs up to date. */
    private synchronized void updateClock() {
        mRunningSinceMs = mState == STATE_READY && mPlayWhenReady ? SystemClock.elapsedRealtime() : -1;
    }

    /** Runs the task on the player's thread, unless the player was prepared again or stopped meanwhile. */
    private void post(final int generation, final Runnable task) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SimpleExoPlayer.this) {
                    if (generation != mGeneration) {
                        return;
                    }
                }
                task.run();
            }
        });
    }
}
