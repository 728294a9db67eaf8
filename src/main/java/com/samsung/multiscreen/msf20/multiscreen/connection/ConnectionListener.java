package com.samsung.multiscreen.msf20.multiscreen.connection;

import com.samsung.multiscreen.msf20.multiscreen.devices.Device;

/**
 * Receives the connection events a RemoteProvider broadcasts to its registered listeners.
 */
public interface ConnectionListener {

    /**
     * @param device          the device the event is about; null for ON_CHANNEL_CONNECTED
     * @param connectionEvent what happened
     */
    void onConnectionEvent(Device device, IConnectionManager.ConnectionEvent connectionEvent);
}
