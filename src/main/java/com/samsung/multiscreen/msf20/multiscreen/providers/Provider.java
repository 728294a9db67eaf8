/*
 * Base class for discovery providers, typed by their native device type T. Subclasses start and
 * stop searching for a listener, turn a T into a Device, and read its IP address and P2P MAC.
 * updateDeviceInfo copies refreshed info into a Device that is already known.
 */
package com.samsung.multiscreen.msf20.multiscreen.providers;

import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.discovery.DiscoveryProviderListener;

/**
 * The Provider is responsible for handling communication between a client and a MultiScreen service device.
 *
 */
public abstract class Provider<T> {

    public abstract void startSearch(DiscoveryProviderListener listener);

    public abstract void stopSearch(DiscoveryProviderListener listener);

    public abstract Device createDevice(T d);

    public abstract String getIPAddressFromDevice(T d);

    public abstract String getP2PMacFromDevice(T d);

    DiscoveryProviderListener discoveryProviderListener;

    public void updateDeviceInfo(Device previousDevice, Device updatedDevice) {
        // getClass() returns the concrete subclass, so the info is read and stored under that
        // provider's own class key.
        previousDevice.addProvider(this, updatedDevice.getDeviceInfo(getClass()));
    }
}
