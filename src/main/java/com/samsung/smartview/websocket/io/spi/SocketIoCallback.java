package com.samsung.smartview.websocket.io.spi;

import org.json.JSONObject;

/**
 * Socket.IO Callback supports in client to server and server to client messages.
 * This feature let developer establish callback that will be executed when specific event occurs.
 *
 * onConnect() indicates when connection between client and server is successful
 * on() indicates when specific event has been sent from server to client
 * onDisconnect() indicates when connection is disconnected
 */
public interface SocketIoCallback {

    void onDisconnect();

    void onConnect();

    /**
     * The String and JSONObject variants match the String and JSONObject send overloads of
     * SocketIo.
     */
    void onMessage(String data, SocketIoAcknowledgment ack);

    void onMessage(JSONObject json, SocketIoAcknowledgment ack);

    void on(String event, SocketIoAcknowledgment ack, Object... args);

    void onError(String errorMessage);
}
