/*
 * Holds at most one socket per connection. Opening stores the socket under its namespace. Only the
 * open that moves the state from 0 to 1 runs the handshake, and it connects only if the state is
 * still 1 afterwards; otherwise it closes. Connect messages go to whichever callback findCallback
 * picks. Disconnect messages remove the socket stored under the message endpoint, notify its
 * callback and close it.
 */
package com.samsung.smartview.websocket.io.spi;

import com.samsung.smartview.service.emp.spi.secure.SecureContext;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

/**
 * Connection that holds only one socket.
 */
class SingleSocketIoConnection extends SocketIoConnection {

    private final String CLASS_NAME = SingleSocketIoConnection.class.getSimpleName();
    private final Logger logger = Logger.getLogger(SingleSocketIoConnection.class.getName());

    SingleSocketIoConnection(URL destinationUrl, SecureContext secureContext, SocketIoTransport socketIoTransport) {
        super(destinationUrl, secureContext, socketIoTransport);
    }

    SingleSocketIoConnection(URL destinationUrl, SocketIoTransport socketIoTransport) {
        super(destinationUrl, socketIoTransport);
    }

    @Override
    protected void openSocket(SocketIo socketIo) throws IOException {
        logger.entering(CLASS_NAME, "openSocket");

        // 6: connection was shut down
        if (state.get() == 6) {
            shutdown();
            throw new IllegalStateException("This connection is obsolete!!!");
        }

        // Any second open is rejected, even one for the same socket, and shutdown() runs before
        // the throw in both rejection paths.
        if (!sockets.isEmpty()) {
            shutdown();
            throw new RuntimeException("Connection already has socket. You can have only one socket");
        }

        // The socket is keyed by namespace so that handleDisconnectMessage can find it by the
        // message endpoint; the root namespace is the empty string.
        sockets.put(socketIo.getNamespace(), socketIo);

        // 0 -> 1: start handshake, 1 -> 2: start connecting
        if (state.compareAndSet(0, 1)) {
            handshake();
            if (state.compareAndSet(1, 2)) {
                connect();
            } else {
                close();
            }
        }
    }

    /** Socket's callback will be notified on connections success */
    @Override
    protected void handleConnectMessage(SocketIoMessage socketIoMessage) {
        logger.entering(CLASS_NAME, "handleConnectMessage");
        SocketIoCallback callback = findCallback(socketIoMessage);
        if (callback != null) {
            callback.onConnect();
        }
    }

    /**
     * Removes the socket of the message's namespace, notifies its callback and closes it.
     */
    @Override
    protected void handleDisconnectMessage(SocketIoMessage socketIoMessage) {
        logger.entering(CLASS_NAME, "handleDisconnectMessage");
        // The socket is removed before its callback runs, so a repeated disconnect for the same
        // endpoint finds nothing and neither notifies nor closes again.
        SocketIo socketIo = sockets.remove(socketIoMessage.getEndpoint());
        if (socketIo != null) {
            SocketIoCallback callback = socketIo.getCallback();
            if (callback != null) {
                callback.onDisconnect();
            }
            closeSocket(socketIo);
        }
    }
}
