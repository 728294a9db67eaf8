package com.pv.nmc;

/**
 * Stand-in for the native DLNA layer's callback interface (the library's JNI side is not served):
 * given the values of a metadata load one by one (state 1 = a value).
 */
public interface tm_nmc_metadataListenerInterface {
    boolean metadataCallback(int state, String name, byte[] value, int index);
}
