package com.samsung.multiscreen;

/**
 * Stand-in for the TV maker's multiscreen client SDK, which no registry serves: the outcome of an
 * asynchronous call (a service lookup, a channel connect or disconnect, an HTTP request).
 */
public interface Result<T> {
    void onSuccess(T result);

    void onError(Error error);
}
