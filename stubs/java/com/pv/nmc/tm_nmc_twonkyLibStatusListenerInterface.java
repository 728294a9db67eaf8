package com.pv.nmc;

/**
 * Stand-in for the native DLNA layer's callback interface (the library's JNI side is not served):
 * told of the server library's status (65536 started, 65537 stopped, 1 error).
 */
public interface tm_nmc_twonkyLibStatusListenerInterface {
    void libStatusCallback(int status);
}
