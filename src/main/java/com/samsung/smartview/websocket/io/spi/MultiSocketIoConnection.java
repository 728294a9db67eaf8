package com.samsung.smartview.websocket.io.spi;

import com.samsung.smartview.service.emp.spi.secure.SecureContext;
import com.samsung.smartview.websocket.io.spi.message.ConnectMessage;

import java.io.IOException;
import java.net.URL;
import java.util.logging.Logger;

/**
 * Connection that holds several sockets, each with its own non-empty namespace.
 * Once the root namespace is acknowledged, a connect message is sent for every registered namespace.
 */
class MultiSocketIoConnection extends SocketIoConnection {

    private final String CLASS_NAME = MultiSocketIoConnection.class.getSimpleName();
    private final Logger logger = Logger.getLogger(MultiSocketIoConnection.class.getName());

    MultiSocketIoConnection(URL destinationUrl, SecureContext secureContext, SocketIoTransport socketIoTransport) {
        super(destinationUrl, secureContext, socketIoTransport);
    }

    MultiSocketIoConnection(URL destinationUrl, SocketIoTransport socketIoTransport) {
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
        // The empty namespace is the root, which is answered by handleConnectMessage. Rejecting it
        // here shuts down the whole connection, not only this socket.
        if (socketIo.getNamespace().equals("")) {
            shutdown();
            throw new RuntimeException("MultiSocketIoConnection can't contain socket with empty namespace!!!");
        }

        // putIfAbsent checks and registers in one step, so only one socket per namespace is ever
        // stored. A duplicate shuts down the connection for every socket already on it.
        SocketIo existentSocketIo = sockets.putIfAbsent(socketIo.getNamespace(), socketIo);
        if (existentSocketIo != null) {
            shutdown();
            throw new RuntimeException("Connection already has socket with such namespace: " + socketIo.getNamespace());
        }

        socketIo.setSecureContext(secureContext);

        // 0 -> 1: start handshake, 1 -> 2: start connecting
        if (state.compareAndSet(0, 1)) {
            handshake();
            // If the state left 1 during the handshake, another caller changed it, so the
            // connection is closed instead of connecting.
            if (state.compareAndSet(1, 2)) {
                connect();
            } else {
                close();
            }
        } else {
            sendMessage(new ConnectMessage(socketIo.getNamespace()));
        }
    }

    /**
     * If the root namespace is acknowledged, a connect message is sent for every socket's namespace.
     * Otherwise the callback matching the message is notified on connect.
     */
    @Override
    protected void handleConnectMessage(SocketIoMessage socketIoMessage) {
        logger.entering(CLASS_NAME, "handleConnectMessage");

        // The empty endpoint is the root acknowledgement. Every registered namespace is connected
        // then, including those added before it arrived.
        if ("".equals(socketIoMessage.getEndpoint())) {
            for (SocketIo s : sockets.values()) {
                sendMessage(new ConnectMessage(s.getNamespace()));
            }
        } else {
            SocketIoCallback callback = findCallback(socketIoMessage);
            if (callback != null) {
                callback.onConnect();
            }
        }
    }

    /**
     * If namespace in the message is empty, the whole connection is closed.
     * Otherwise only the socket of that namespace is notified and closed.
     */
    @Override
    protected void handleDisconnectMessage(SocketIoMessage socketIoMessage) {
        logger.entering(CLASS_NAME, "handleDisconnectMessage");
        if ("".equals(socketIoMessage.getEndpoint())) {
            close();
        } else {
            // Endpoints with no registered socket are ignored.
            SocketIo socketIo = sockets.get(socketIoMessage.getEndpoint());
            if (socketIo != null) {
                SocketIoCallback callback = socketIo.getCallback();
                if (callback != null) {
                    callback.onDisconnect();
                }
                closeSocket(socketIo);
            }
        }
    }
}
