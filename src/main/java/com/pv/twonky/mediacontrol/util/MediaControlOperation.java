/*
 * Adapts a callback-style AsyncOperation to the AsyncResultHandler future model and fans each
 * outcome out to registered completion listeners. onAsyncResult receives the raw result code and
 * routes SUCCESS to notifyDone, CANCELED to notifyCanceled and any other code except TIMEOUT to
 * notifyFailed. The terminal hooks onDone, onCanceled and onFailed each call takeListeners, which
 * under lock swaps the listener map for null and records the result. Listeners added after that
 * are called at once from mResult instead of being stored. TIMEOUT only notifies a snapshot of the
 * current listeners and leaves them registered. setOperation must run before setTimeout or
 * cancellation, which both delegate to the wrapped operation.
 */
package com.pv.twonky.mediacontrol.util;

import com.pv.twonky.mediacontrol.AsyncListener;
import com.pv.twonky.mediacontrol.AsyncOperation;
import com.pv.twonky.mediacontrol.MediaControlResult;
import com.pv.util.AsyncResultHandler;
import com.pv.util.Log;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public class MediaControlOperation<DATA> extends AsyncResultHandler<DATA> implements AsyncListener<DATA>
{
    private static final String TAG = "MediaControlOperation";
    /**
     * The wrapped operation; setTimeout and doCancel dereference it, so setOperation must be
     * called first.
     */
    private AsyncOperation mOp;
    private Object lock = new Object();
    /**
     * Keys are compared by reference, so two distinct but equal listener objects are both kept,
     * while adding the same instance again replaces its context. A null map means the operation
     * has reached a terminal outcome.
     */
    private Map<CompletionListener<? super DATA, Object>, Object> mListeners = new IdentityHashMap<CompletionListener<? super DATA, Object>, Object>();
    /**
     * Written only inside takeListeners, and read by addCompletionListener to choose the callback
     * for listeners added after completion.
     */
    private MediaControlResult mResult = null;

    public void setOperation(AsyncOperation operation)
    {
        mOp = operation;
    }

    /**
     * The context given at registration is handed back unchanged with every callback, so one
     * listener instance can tell its registrations apart across operations.
     */
    interface CompletionListener<DATA, CONTEXT>
    {
        /**
         * Notification when an async operation has completed.
         * 
         * @param op the operation that completed.
         * @param context the context that the listener was registered with.
         */
        public void onCompleted(MediaControlOperation<? extends DATA> op, CONTEXT context);

        /**
         * Unlike the other callbacks this can fire while the operation is still pending, and the
         * listener stays registered afterwards.
         */
        public void onTimeout(MediaControlOperation<? extends DATA> op, CONTEXT context);

        /**
         * Notification when an async operation was canceled.
         * 
         * @param op the operation that was canceled.
         * @param context the context that the listener was registered with.
         */
        public void onCanceled(MediaControlOperation<? extends DATA> op, CONTEXT context);

        /**
         * Notification when an async operation failed.
         * 
         * @param op the operation that failed.
         * @param context the context that the listener was registered with.
         * @param result error code indicating the point of failure.
         */
        public void onFailed(MediaControlOperation<? extends DATA> op, CONTEXT context, MediaControlResult result);
    }

    /**
     * Add a listener to this operation. The listener will be notified when the operation is completed, canceled,
     * timedout or failed.
     */
    @SuppressWarnings("unchecked")
    public <CONTEXT> void addCompletionListener(CompletionListener<? super DATA, CONTEXT> listener, CONTEXT context)
    {
        // Rejected up front because the identity map would accept a null key, and each callback
        // later invokes the key directly.
        if (listener == null)
        {
            throw new NullPointerException();
        }

        boolean notifyNow = false;
        // Testing for null and inserting under the same lock as takeListeners means a listener is
        // either stored before the hand-off or sees the finished state; it is never dropped
        // between the two.
        synchronized (lock)
        {
            notifyNow = (mListeners == null);
            if (!notifyNow)
            {
                mListeners.put((CompletionListener<? super DATA, Object>) listener, context);
            }
        }

        // Called outside the lock so listener code cannot block result delivery. TIMEOUT is never
        // recorded in mResult, so the else branch only sees failure codes.
        if (notifyNow)
        {
            if (mResult == MediaControlResult.SUCCESS)
            {
                listener.onCompleted(this, context);
            }
            else if (mResult == MediaControlResult.CANCELED)
            {
                listener.onCanceled(this, context);
            }
            else
            {
                listener.onFailed(this, context, mResult);
            }
        }
    }

    /**
     * Does nothing once the operation has finished, because the map is gone by then.
     */
    public void removeCompletionListener(CompletionListener<? super DATA, ?> listener)
    {
        synchronized (lock)
        {
            if (mListeners != null)
            {
                mListeners.remove(listener);
            }
        }
    }

    public boolean setTimeout(long timeout)
    {
        return mOp.setTimeout(timeout);
    }

    @Override
    protected boolean doCancel(boolean mayInterruptIfRunning)
    {
        // Cancellation is delegated to the wrapped operation, and its return value is passed back
        // as the handler's cancel result.
        return mOp.cancel();
    }

    /**
     * Performs the one-time hand-off: it returns the live map for the caller to iterate outside
     * the lock and leaves null behind, so later registrations take the notify-now path.
     */
    private Map<CompletionListener<? super DATA, Object>, Object> takeListeners(MediaControlResult result)
    {
        synchronized (lock)
        {
            Map<CompletionListener<? super DATA, Object>, Object> ret = mListeners;
            mListeners = null;
            mResult = result;
            return ret;
        }
    }

    @Override
    protected void onDone(DATA result)
    {
        Map<CompletionListener<? super DATA, Object>, Object> listeners = takeListeners(MediaControlResult.SUCCESS);
        for (Map.Entry<CompletionListener<? super DATA, Object>, Object> entry : listeners.entrySet())
        {
            entry.getKey().onCompleted(this, entry.getValue());
        }
    }

    @Override
    protected void onCanceled(CancellationException e)
    {
        Map<CompletionListener<? super DATA, Object>, Object> listeners = takeListeners(MediaControlResult.CANCELED);
        for (Map.Entry<CompletionListener<? super DATA, Object>, Object> entry : listeners.entrySet())
        {
            entry.getKey().onCanceled(this, entry.getValue());
        }
    }

    @Override
    protected void onFailed(ExecutionException e)
    {
        // The cause is expected to be the MediaControlException built in onAsyncResult's failure
        // branch, which carries the original result code.
        MediaControlException mce = (MediaControlException) e.getCause();
        MediaControlResult result = mce.getResult();
        Map<CompletionListener<? super DATA, Object>, Object> listeners = takeListeners(result);
        for (Map.Entry<CompletionListener<? super DATA, Object>, Object> entry : listeners.entrySet())
        {
            // mResult was just set by takeListeners to the same code as result.
            entry.getKey().onFailed(this, entry.getValue(), mResult);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onAsyncResult(AsyncOperation op, MediaControlResult result, DATA value)
    {
        // Exceptions from notification or from listener code are logged and swallowed, so they
        // never propagate back into the operation that delivered the result.
        try
        {
            if (result == MediaControlResult.SUCCESS)
            {
                notifyDone(value);
            }
            else if (result == MediaControlResult.CANCELED)
            {
                notifyCanceled();
            }
            else if (result == MediaControlResult.TIMEOUT)
            {
                // Entries are copied under the lock and the listeners are called outside it, so a
                // listener may add or remove listeners during onTimeout without disturbing the
                // iteration.
                Map.Entry<CompletionListener<? super DATA, Object>, Object>[] listenersArr;
                synchronized (lock)
                {
                    if (mListeners == null)
                    {
                        // Listeners were already taken when the operation finished
                        listenersArr = new Map.Entry[0];
                    }
                    else
                    {
                        listenersArr = mListeners.entrySet().toArray(new Map.Entry[mListeners.size()]);
                    }
                }

                for (Map.Entry<CompletionListener<? super DATA, Object>, Object> entry : listenersArr)
                {
                    entry.getKey().onTimeout(this, entry.getValue());
                }
            }
            else
            {
                // Any remaining code counts as a failure and is wrapped so that onFailed can
                // recover it from the ExecutionException cause.
                notifyFailed(new MediaControlException(result));
            }
        }
        catch (Exception e)
        {
            Log.w(TAG, "Exception in resultCallback", e);
        }
    }
}
