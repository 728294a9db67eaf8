package com.samsung.smartview.websocket.io.spi;

/**
 * Socket.IO Acknowledgment supports in client to server and server to client messages.
 *
 * This feature let developer to attach the callback that will be executed when server
 * confirm he or she successfully receive the message
 */
public interface SocketIoAcknowledgment {

    /**
     * The arguments are whatever values come back with the acknowledgement.
     */
    void ack(Object... args);
}
