package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;

/**
 * The metadata of a UPnP device.
 */
public abstract class DeviceMetadata extends Metadata
{
    /** The device's unique device name (UDN). */
    public static final String DEVICE_ID = "UDN".intern();
    public static final String DEVICE_NAME = "friendlyName".intern();
    /** The URL the device's other URLs are relative to. */
    public static final String BASE_URL = "URLBase".intern();
    /** "true" for a device on this phone. */
    public static final String IS_LOCAL_DEVICE = "isLocalDevice".intern();
    /** "true" for a device this library itself runs. */
    public static final String IS_INTERNAL_DEVICE = "isInternalDevice".intern();
    /** Followed by a service name (e.g. "AVTransport"): the control URL of that service. */
    public static final String SERVICECONTROLURLPREFIX = "serviceControlURL:".intern();

    DeviceMetadata(Bookmark bookmark)
    {
        super(bookmark);
    }

    @Override
    public String getName()
    {
        return get(DEVICE_NAME);
    }
}
