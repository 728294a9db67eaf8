package com.pv.twonky.mediacontrol;

/**
 * Told the outcome of an asynchronous MediaControl call.
 *
 * @param <T> the type of the value the call delivers
 */
public interface AsyncListener<T> {
    /**
     * @param operation the operation that ended
     * @param result {@link MediaControlResult#SUCCESS} or the reason it failed
     * @param value the value delivered, or null if there is none
     */
    void onAsyncResult(AsyncOperation operation, MediaControlResult result, T value);
}
