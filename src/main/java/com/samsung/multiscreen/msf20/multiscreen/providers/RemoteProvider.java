package com.samsung.multiscreen.msf20.multiscreen.providers;

import com.samsung.multiscreen.RemoteControl;
import com.samsung.multiscreen.msf20.multiscreen.connection.ConnectionListener;
import com.samsung.multiscreen.msf20.multiscreen.devices.Device;
import com.samsung.multiscreen.msf20.multiscreen.providers.remoteservice.Event;

/**
 * The RemoteProvider is responsible for handling communication between a client and a MultiScreen service device.
 */
public interface RemoteProvider {
    /**
     * Let remote connection controller to pass device connect call. Doing so
     * as remote controller does not get any event from service layer directly
     * if connection fails.
     *
     * @param device the device
     */
    void connect(Device device);

    /**
     * <p>
     * Sends the given content to the service device.
     * </p>
     *
     * @param content The content to send.
     */
    void sendData(String content);

    /**
     * Sends one remote-control Event to the connected device.
     */
    void sendRemoteCommand(Event event);

    /**
     * Return true if system transmit mouse pad input.
     *
     * @return true if is touch enabled.
     */
    boolean isTouchEnabled();

    /**
     * Reports whether the connected device accepts voice input.
     */
    boolean isVoiceSupported();

    /**
     * Connects the remote to the given device.
     */
    void connectRemote(Device device);

    /**
     * Send mouse move.
     */
    void sendMouseMove(int x, int y);

    /**
     * Send mouse click.
     */
    void sendMouseClick(RemoteControl.ClickType clickType);

    /**
     * Sends the PIN code to the service device.
     *
     * @param pin the PIN code
     */
    void sendPinCode(String pin);

    /**
     * Registers a listener to receive connection events.
     *
     * @param listener The listener to register.  Cannot be null.
     */
    void registerConnectionControllerListener(ConnectionListener listener);

    /**
     * Counterpart of registerConnectionControllerListener. Pass the same listener instance to stop
     * its connection events.
     */
    void unRegisterConnectionControllerListener(ConnectionListener listener);
}
