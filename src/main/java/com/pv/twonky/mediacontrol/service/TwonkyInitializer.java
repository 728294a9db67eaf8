package com.pv.twonky.mediacontrol.service;

import android.os.AsyncTask;

import com.pv.twonky.mediacontrol.service.TwonkyBaseService.MediaControlInitState;

/**
 * Waits for a {@link TwonkyBaseService} to start MediaControl without blocking the caller, and
 * tells the listener how the start ended.
 */
public class TwonkyInitializer {

    public interface TwonkyInitializerListener {
        /**
         * Called on the main thread. {@link MediaControlInitState#STARTED} means MediaControl is
         * up; for any other state {@link TwonkyBaseService#getFailedReason()} may say why not.
         */
        void onTwonkyInitialized(MediaControlInitState state);
    }

    private final TwonkyBaseService mService;
    private final TwonkyInitializerListener mListener;

    public TwonkyInitializer(final TwonkyBaseService service, final TwonkyInitializerListener listener) {
        mService = service;
        mListener = listener;
    }

    /**
     * Returns at once. The wait runs on the thread pool: the service's own setup is itself an
     * AsyncTask, which a wait on the serial executor would hold up.
     */
    public void waitForTwonky() {
        new AsyncTask<Void, Void, MediaControlInitState>() {
            @Override
            protected MediaControlInitState doInBackground(final Void... params) {
                return mService.waitForTwonkyToStart();
            }

            @Override
            protected void onPostExecute(final MediaControlInitState state) {
                if (mListener != null) {
                    mListener.onTwonkyInitialized(state);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
