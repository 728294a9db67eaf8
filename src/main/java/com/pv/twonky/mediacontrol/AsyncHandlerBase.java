package com.pv.twonky.mediacontrol;

import com.pv.nmc.tm_nmc_common_j;
import com.pv.types.tm_int32_class_j;
import com.pv.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The Java end of one asynchronous native call: it receives the call's id from the native layer
 * ({@link #getIdHolder()}), hands the caller an {@link AsyncOperation} for it ({@link #wrap()}) and
 * tells the caller's listener the outcome once ({@link #notifyResult}). Handlers still waiting when
 * every context is invalidated (MediaControl stopped) are told {@link MediaControlResult#CONTEXT_CLOSED}.
 */
abstract class AsyncHandlerBase<DATA> {

    private static final String TAG = "AsyncHandlerBase";

    /** The handlers whose calls have been made and have not ended yet. */
    private static final List<AsyncHandlerBase<?>> sPending = new ArrayList<AsyncHandlerBase<?>>();

    private final AsyncListener<? super DATA> mListener;
    private final tm_int32_class_j mIdHolder = new tm_int32_class_j(-1);
    private final AsyncOperation mOperation = new AsyncOperation() {
        @Override
        public boolean cancel() {
            return isPending() && MediaControlResult.check(tm_nmc_common_j.tm_nmc_cancel_async_command(mIdHolder.Value));
        }

        @Override
        public boolean setTimeout(long timeoutMillis) {
            return isPending() && MediaControlResult.check(tm_nmc_common_j.tm_nmc_set_async_timeout(mIdHolder.Value, toInt(timeoutMillis)));
        }

        @Override
        public String toString() {
            return "AsyncOperation_" + mIdHolder.Value;
        }
    };

    AsyncHandlerBase(AsyncListener<? super DATA> listener) {
        mListener = listener;
        synchronized (sPending) {
            sPending.add(this);
        }
    }

    /** The holder the native call writes the call's id into. */
    tm_int32_class_j getIdHolder() {
        return mIdHolder;
    }

    /** The operation handed to the caller for this call. */
    AsyncOperation wrap() {
        return mOperation;
    }

    /** Drops the handler, for a call that was not made or has ended. */
    void release() {
        synchronized (sPending) {
            sPending.remove(this);
        }
    }

    private boolean isPending() {
        synchronized (sPending) {
            return sPending.contains(this);
        }
    }

    /** Tells the listener the outcome, once; later outcomes of the same call are dropped. */
    void notifyResult(MediaControlResult result, DATA data) {
        synchronized (sPending) {
            if (!sPending.remove(this)) {
                return;
            }
        }
        if (mListener != null) {
            try {
                mListener.onAsyncResult(mOperation, result, data);
            } catch (Exception e) {
                Log.w(TAG, "Exception in onAsyncResult", e);
            }
        }
    }

    /** A timeout in milliseconds as the native layer takes it (0 for none, at most Integer.MAX_VALUE). */
    static int toInt(long timeoutMillis) {
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, timeoutMillis));
    }

    /** Tells every handler still waiting that its context is gone. */
    static void onContextsInvalid() {
        List<AsyncHandlerBase<?>> pending;
        synchronized (sPending) {
            pending = new ArrayList<AsyncHandlerBase<?>>(sPending);
        }
        for (AsyncHandlerBase<?> handler : pending) {
            handler.notifyResult(MediaControlResult.CONTEXT_CLOSED, null);
        }
    }
}
