/*
 * Operations a TV connection offers: connecting, disconnecting, supplying a PIN or token,
 * cancelling steps and registering a remote-channel listener.
 */
package com.samsung.smartview.connection;

import com.samsung.smartview.remotecontrol.IRemoteChannelListener;

public interface IConnectionController {
    void connectToTV();

    void disconnect();

    void setPinCode(String pin);

    void setToken(String token);

    void cancelConnectionProcess();

    void cancelPinCodeInput();

    void cancelConnectionTimeout();

    void setRemoteChannelListener(IRemoteChannelListener listener);
}
