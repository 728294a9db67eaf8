package com.pv.nmc;

/**
 * Stand-in for the native DLNA layer's callback interface (the library's JNI side is not served):
 * told of the file transfer queue's events.
 */
public interface tm_nmc_tansferQueueListener {
    void onTransferQueueEvent(int id, int state, int status, long bytes);
}
