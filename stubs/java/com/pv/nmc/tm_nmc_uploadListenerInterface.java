package com.pv.nmc;

/**
 * Stand-in for the native DLNA layer's callback interface (the library's JNI side is not served):
 * asked for the next bytes of an upload: the count filled in, 0 at the end, -1 on error.
 */
public interface tm_nmc_uploadListenerInterface {
    int uploadCallback(byte[] buffer);
}
