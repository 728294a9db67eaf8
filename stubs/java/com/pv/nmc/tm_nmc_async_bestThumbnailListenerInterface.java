package com.pv.nmc;

/**
 * Stand-in for the native DLNA layer's callback interface (the library's JNI side is not served):
 * told the result of an asynchronous thumbnail request (sizes as "WxH").
 */
public interface tm_nmc_async_bestThumbnailListenerInterface {
    void resultCallback(int context, int asyncId, String uri, String originalSize, String scaledSize, int resultCode);
}
