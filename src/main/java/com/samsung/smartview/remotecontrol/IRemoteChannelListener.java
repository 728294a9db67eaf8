/*
 * Channel lifecycle callbacks: own connect, ready, disconnect and errors, plus other clients
 * joining or leaving.
 */
package com.samsung.smartview.remotecontrol;

import com.samsung.multiscreen.Client;

public interface IRemoteChannelListener {
    void onConnect(Client client);

    void onReady();

    void onDisconnect(Client client);

    void onError(com.samsung.multiscreen.Error error);

    void onClientConnect(Client client);

    void onClientDisconnect(Client client);
}
