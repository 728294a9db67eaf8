package com.pv.nmc;

/**
 * Stand-in for the native DLNA layer's callback interface (the library's JNI side is not served):
 * told of the engine's state changes (run state, network change, errors).
 */
public interface tm_nmc_stateListenerInterface {
    void stateCallback(String key, String value);
}
