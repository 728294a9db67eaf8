package com.pv.nmc;

/**
 * Stand-in for the native DLNA layer's callback interface (the library's JNI side is not served):
 * told of renderer events (see {@link tm_dmr_cp_j} for the event codes and their data).
 */
public interface tm_dmr_cp_statusListenerInterface {
    void statusCallback(int context, int event, String data);
}
