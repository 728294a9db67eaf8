/*
 * Maps discovery messages to integer codes, with -1 for an invalid message; the code getter is
 * package-private.
 */
package com.samsung.smartview;

public enum DeviceDiscoveryEvents
{
    APPCORE_MSG_INVALID(-1), 
    APPCORE_MSG_UPNP_DEVICE_ADDED(11), 
    APPCORE_MSG_UPNP_DEVICE_DELETED(12);

    int code;

    DeviceDiscoveryEvents(int code)
    {
        this.code = code;
    }

    int getCode()
    {
        return code;
    }
}
