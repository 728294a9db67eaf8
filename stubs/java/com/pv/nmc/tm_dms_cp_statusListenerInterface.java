package com.pv.nmc;

/**
 * Stand-in for the native DLNA layer's callback interface (the library's JNI side is not served):
 * told of media server events (1 updated, 2 lost, 3 containers updated, 4 detected,
 * 8 offline loaded, 32 container count updated), with the bookmark they concern.
 */
public interface tm_dms_cp_statusListenerInterface {
    void statusCallback(int context, int event, String data);
}
