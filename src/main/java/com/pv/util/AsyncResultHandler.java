/*
 * Completes a Future from whichever thread finishes the work: each notify method records its
 * outcome under the object's monitor, wakes threads blocked in get, and then calls its hook after
 * releasing the lock. Only the first outcome is kept; later notify calls return without effect.
 */
package com.pv.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A {@link Future} whose outcome is handed in by whoever does the work ({@link #notifyDone},
 * {@link #notifyCanceled}, {@link #notifyFailed}). The first outcome counts; subclasses hear of it
 * through {@link #onDone}, {@link #onCanceled} and {@link #onFailed}, and do the cancelling in
 * {@link #doCancel}.
 *
 * @param <D> the result type
 */
public abstract class AsyncResultHandler<D> implements Future<D> {

    /**
     * Once true it stays true; at most one of the cancellation and failure fields is then
     * non-null, and if neither is, mResult holds the outcome.
     */
    private boolean mFinished;
    private D mResult;
    private CancellationException mCancellation;
    private ExecutionException mFailure;

    /** Asks the work to stop; true if it will. */
    protected abstract boolean doCancel(boolean mayInterruptIfRunning);

    protected void onDone(D result) {
    }

    protected void onCanceled(CancellationException e) {
    }

    protected void onFailed(ExecutionException e) {
    }

    public void notifyDone(D result) {
        synchronized (this) {
            if (mFinished) {
                return;
            }
            mFinished = true;
            mResult = result;
            notifyAll();
        }
        // The hook runs outside the lock so slow subclass code does not hold up isDone or get.
        onDone(result);
    }

    public void notifyCanceled() {
        CancellationException e = new CancellationException();
        synchronized (this) {
            if (mFinished) {
                return;
            }
            mFinished = true;
            mCancellation = e;
            notifyAll();
        }
        onCanceled(e);
    }

    public void notifyFailed(Throwable cause) {
        ExecutionException e = new ExecutionException(cause);
        synchronized (this) {
            if (mFinished) {
                return;
            }
            mFinished = true;
            mFailure = e;
            notifyAll();
        }
        onFailed(e);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Cancel only asks; the handler counts as cancelled only when notifyCanceled is later
        // called, so isCancelled may stay false after cancel returns true.
        return !isDone() && doCancel(mayInterruptIfRunning);
    }

    @Override
    public synchronized boolean isCancelled() {
        return mCancellation != null;
    }

    @Override
    public synchronized boolean isDone() {
        return mFinished;
    }

    @Override
    public synchronized D get() throws InterruptedException, ExecutionException {
        // Looping rechecks the flag after spurious wakeups.
        while (!mFinished) {
            wait();
        }
        return result();
    }

    @Override
    public synchronized D get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // E.g. a two second timeout sets end two seconds ahead; woken unfinished after 1.5 s, it
        // waits the 500 ms left, and once none is left it throws TimeoutException. A zero timeout
        // throws at once if unfinished.
        long end = System.currentTimeMillis() + unit.toMillis(timeout);
        while (!mFinished) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new TimeoutException();
            }
            wait(left);
        }
        return result();
    }

    private D result() throws ExecutionException {
        if (mCancellation != null) {
            throw mCancellation;
        }
        if (mFailure != null) {
            throw mFailure;
        }
        return mResult;
    }
}
