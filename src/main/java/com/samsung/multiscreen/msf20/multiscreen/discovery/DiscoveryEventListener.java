/*
 * Interface for receiving discovery events, each with the affected device.
 */
package com.samsung.multiscreen.msf20.multiscreen.discovery;

import com.samsung.multiscreen.msf20.multiscreen.devices.Device;

public interface DiscoveryEventListener {
    void onDiscoveryUpdate(IDiscoveryManager.DiscoveryEvent event, Device device);
}
