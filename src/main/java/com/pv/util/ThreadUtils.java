package com.pv.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread helpers: running work on the UI (main) thread, and sleeping or waiting without having to
 * handle interruption.
 */
public final class ThreadUtils {

    private static final String TAG = "ThreadUtils";

    private ThreadUtils() {
    }

    /** Runs the runnable on the UI thread: at once when called there, else posted to it. */
    public static void runOnUiThread(Runnable runnable) {
        runOnUiThread(runnable, false);
    }

    /**
     * Runs the runnable on the UI thread: at once when called there, else posted to it. With wait
     * set, a caller on another thread returns only after the runnable has run.
     */
    public static void runOnUiThread(final Runnable runnable, boolean wait) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        if (!wait) {
            new Handler(Looper.getMainLooper()).post(runnable);
            return;
        }
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    runnable.run();
                } finally {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            while (!ran[0]) {
                wait(done);
            }
        }
    }

    /** Sleeps for the given time; an interruption ends the sleep early. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log.v(TAG, "sleep interrupted");
            Thread.currentThread().interrupt();
        }
    }

    /** Waits on the object's monitor, which the caller holds; an interruption ends the wait. */
    public static void wait(Object lock) {
        try {
            lock.wait();
        } catch (InterruptedException e) {
            Log.v(TAG, "wait interrupted");
        }
    }
}
