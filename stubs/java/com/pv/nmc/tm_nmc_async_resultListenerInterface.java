package com.pv.nmc;

/**
 * Stand-in for the native DLNA layer's callback interface (the library's JNI side is not served):
 * told the result of an asynchronous call.
 */
public interface tm_nmc_async_resultListenerInterface<T> {
    void resultCallback(int context, int asyncId, T result, int resultCode);
}
