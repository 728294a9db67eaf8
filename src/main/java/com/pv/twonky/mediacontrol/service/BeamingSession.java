/*
 * A session goes from new to started to ended, kept by two flags under the object's monitor, and
 * only start and end change them. Start runs on a worker thread, opens a renderer context on the
 * bookmark and registers an adapter whose events either end the session or report an update to the
 * current listener; end removes that adapter and closes the context.
 */
package com.pv.twonky.mediacontrol.service;

import android.support.annotation.WorkerThread;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.MediaControl;
import com.pv.twonky.mediacontrol.RendererContext;
import com.pv.twonky.mediacontrol.RendererStatusAdapter;
import com.pv.util.Log;

/**
 * Follows one renderer while it plays what was beamed to it: the session starts when it is
 * started, tells of each change of the renderer's playback, and ends when the renderer stops or
 * goes away, or when it is ended.
 */
public class BeamingSession {
    private static final String TAG = BeamingSession.class.getSimpleName();

    public interface BeamingSessionListener {
        void onBeamingSessionStarted(Bookmark renderer);

        void onBeamingSessionEnded(Bookmark renderer);

        void onBeamingSessionUpdated(Bookmark renderer);
    }

    private final Bookmark mBookmark;
    private volatile BeamingSessionListener mListener;
    /**
     * Set only once start has registered the listener and the session was not ended meanwhile; end
     * takes it and clears it.
     */
    private RendererContext mContext;
    private boolean mStarted;
    private boolean mEnded;

    private final RendererStatusAdapter mRendererListener = new RendererStatusAdapter() {
        @Override
        public void onRendererLost(RendererContext context, Bookmark renderer) {
            // Events may name other renderers, so only the loss of this one ends the session.
            if (mBookmark.equals(renderer)) {
                end();
            }
        }

        @Override
        public void onRendererStopped(RendererContext context) {
            // Any stop of playback ends the session, not just the loss of the renderer.
            end();
        }

        @Override
        public void onRendererStatusChanged(RendererContext context) {
            updated();
        }

        @Override
        public void onRendererPlaying(RendererContext context) {
            updated();
        }

        @Override
        public void onRendererPausedPlayback(RendererContext context) {
            updated();
        }

        @Override
        public void onRendererVolumeChanged(RendererContext context) {
            updated();
        }
    };

    public BeamingSession(final Bookmark renderer, final BeamingSessionListener listener) {
        mBookmark = renderer;
        mListener = listener;
    }

    public BeamingSessionListener getListener() {
        return mListener;
    }

    public void setListener(final BeamingSessionListener listener) {
        mListener = listener;
    }

    /**
     * Starts following the renderer. A renderer that can't be found ends the session at once.
     */
    @WorkerThread
    public void start() {
        synchronized (this) {
            // A second start, or a start after end, does nothing, so the context is opened at most
            // once.
            if (mStarted || mEnded) {
                return;
            }
            mStarted = true;
        }
        RendererContext context = MediaControl.createRendererContext();
        if (context == null || !context.goBookmark(mBookmark)) {
            Log.w(TAG, "renderer not found: " + mBookmark);
            if (context != null) {
                context.close();
            }
            // The listener then hears of the end without ever hearing of a start.
            end();
            return;
        }
        context.addRendererStatusListener(mRendererListener);
        synchronized (this) {
            // End may have run on another thread after the listener was added but before mContext
            // was set; it found no context to close, so it is closed here.
            if (mEnded) {
                context.removeRendererStatusListener(mRendererListener);
                context.close();
                return;
            }
            mContext = context;
            BeamingSessionListener listener = mListener;
            if (listener != null) {
                listener.onBeamingSessionStarted(mBookmark);
            }
        }
    }

    /** Ends the session; the listener hears of the end once. */
    public void end() {
        RendererContext context;
        synchronized (this) {
            if (mEnded) {
                return;
            }
            mEnded = true;
            // Taking and clearing the context under the lock lets only one caller remove the
            // listener and close it, which is then done outside the lock.
            context = mContext;
            mContext = null;
        }
        if (context != null) {
            context.removeRendererStatusListener(mRendererListener);
            context.close();
        }
        BeamingSessionListener listener = mListener;
        if (listener != null) {
            listener.onBeamingSessionEnded(mBookmark);
        }
    }

    private void updated() {
        BeamingSessionListener listener = mListener;
        synchronized (this) {
            // Events that arrive after the end are dropped.
            if (mEnded) {
                return;
            }
        }
        if (listener != null) {
            listener.onBeamingSessionUpdated(mBookmark);
        }
    }
}
