/*
 * Bundle keys for the pairing parameters that PairingParam reads and writes.
 */
package com.samsung.smartview.service.pairing;

public interface PairingParamNames
{
    String PIN_CODE        = "user.pin.code";
    String HOST_IP_ADDRESS = "user.ip.address";
    String HOST_TYPE       = "user.host.type";
    String LIBRARY_CONTENT = "user.library.content";
    String SECURE_MODE     = "user.secure.mode";
}
