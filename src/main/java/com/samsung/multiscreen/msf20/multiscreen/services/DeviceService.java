package com.samsung.multiscreen.msf20.multiscreen.services;

/**
 * What one provider knows of a device: the provider's own device object and the address and name
 * read from it.
 */
public abstract class DeviceService {

    /**
     * The provider's own device object, e.g. the TVINFO of a DMR device.
     */
    public abstract Object getService();

    /**
     * The device's IP address, or "" when the provider has none.
     */
    public abstract String getIPAddress();

    public abstract String getName();
}
