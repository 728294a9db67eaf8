package com.pv.nmc;

/**
 * Stand-in for the native DLNA layer's callback interface (the library's JNI side is not served):
 * told when the list of DIAL devices changes.
 */
public interface tm_nmc_dialDevicesChangedListenerInterface {
    void onDialDevicesChanged();
}
