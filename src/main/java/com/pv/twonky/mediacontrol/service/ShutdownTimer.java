package com.pv.twonky.mediacontrol.service;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Tells its listener once a delay has passed, on a thread of its own, unless it is cancelled
 * first.
 */
public class ShutdownTimer {

    public interface ShutdownTimerListener {
        /** The delay has passed; called on the timer's thread. */
        void onTimeout();

        /** The timer was cancelled before the delay passed; called on the cancelling thread. */
        void onCancel();
    }

    private final long mDelayMillis;
    private final ShutdownTimerListener mListener;
    private Timer mTimer;
    private TimerTask mTask;

    public ShutdownTimer(final Integer delay, final TimeUnit unit, final ShutdownTimerListener listener) {
        mDelayMillis = unit.toMillis(delay);
        mListener = listener;
    }

    /** Starts the delay; a timer starts once. */
    public synchronized void start() {
        if (mTimer != null) {
            return;
        }
        mTimer = new Timer(getClass().getSimpleName(), true);
        mTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    mListener.onTimeout();
                } finally {
                    mTimer.cancel();
                }
            }
        };
        mTimer.schedule(mTask, mDelayMillis);
    }

    /** Cancels the timer; the listener hears of it only if the timeout had not come yet. */
    public void cancel() {
        final boolean cancelled;
        synchronized (this) {
            cancelled = mTask != null && mTask.cancel();
            if (cancelled) {
                mTimer.cancel();
            }
        }
        if (cancelled) {
            mListener.onCancel();
        }
    }
}
