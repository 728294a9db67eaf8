package com.samsung.multiscreen.msf20.multiscreen.connection;

import android.content.Context;

import com.samsung.multiscreen.msf20.multiscreen.devices.Device;

/**
 * Connects the app to a device chosen by the user and names the events the connection reports.
 */
public interface IConnectionManager {

    /**
     * Starts connecting to the device. The results reach the ConnectionListeners as
     * ConnectionEvents.
     */
    void connect(Device device, Context context);

    enum ConnectionEvent {
        ON_DEVICE_CONNECTED,
        ON_CHANNEL_CONNECTED,
        ON_CONNECT_FAIL,
        ON_CONNECT_FAIL_DENY,
        ON_PAIRING_REQUIRED,
        ON_PAIRING_SUCCESS,
        ON_PAIRING_TIMEOUT,
        ON_PAIRING_CANCELLED,
        ON_PAIRING_FAIL_MAX_TRY,
        ON_PAIRING_INCORRECT_PIN,
        ON_PAIRING_OTHER_DEVICE,
        ON_PIN_PAIRING_AUTOCONNECT_NOT_SUCCESS
    }
}
