package com.samsung.smartview.websocket.io.spi;

public interface SocketIoTransportHandler {

    /**
     * Opposite of onTransportConnectFail. Called once the transport is open.
     */
    void onTransportConnected();

    /* Called when connection to server was open but then lost */
    void onTransportDisconnected();

    /* Means that connection to server couldn't be opened */
    void onTransportConnectFail();

    void onReceiveMessage(SocketIoMessage receivedSocketIoMessage);
}
