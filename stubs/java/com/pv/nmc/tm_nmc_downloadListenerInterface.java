package com.pv.nmc;

/**
 * Stand-in for the native DLNA layer's callback interface (the library's JNI side is not served):
 * given the next bytes of a download; an empty buffer marks the end.
 */
public interface tm_nmc_downloadListenerInterface {
    boolean downloadCallback(byte[] buffer);
}
