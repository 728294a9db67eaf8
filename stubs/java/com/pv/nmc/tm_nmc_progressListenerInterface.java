package com.pv.nmc;

/**
 * Stand-in for the native DLNA layer's callback interface (the library's JNI side is not served):
 * asked on transfer progress; returning false stops the transfer.
 */
public interface tm_nmc_progressListenerInterface {
    boolean progressCallback(int connectionId, int state);
}
