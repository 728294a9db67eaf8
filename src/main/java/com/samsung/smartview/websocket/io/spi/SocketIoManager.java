package com.samsung.smartview.websocket.io.spi;

import com.samsung.smartview.websocket.io.impl.javawebsocket.WebSocketTransport;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Singleton class
 */
public class SocketIoManager {

    private final ConcurrentMap<String, SocketIoConnection> socketIoConnectionMap =
            new ConcurrentHashMap<String, SocketIoConnection>();

    private SocketIoManager() {
    }

    public static SocketIoManager getInstance() {
        return SocketIoManagerHolder.INSTANCE;
    }

    /**
     * Get existing connection if it's already exists.
     * Otherwise create new connection to url and add it to connection map
     */
    SocketIoConnection registerSocketIo(SocketIo socketIo) {

        String key = socketIo.getUrl().getProtocol() + "://" + socketIo.getUrl().getAuthority();
        SocketIoConnection existentSocketIoConnection = socketIoConnectionMap.get(key);

        if (existentSocketIoConnection == null) {
            try {
                // The first socket decides the connection type for its host. After a root socket,
                // a socket with a namespace gets a single connection, whose openSocket throws.
                if (socketIo.getNamespace().equals("")) {
                    // socket with empty namespace will create connection with no namespace set support
                    existentSocketIoConnection = new SingleSocketIoConnection(new URL(key), socketIo.getSecureContext(), defaultSocketIoTransport());
                } else {
                    // specific namespace support
                    existentSocketIoConnection = new MultiSocketIoConnection(new URL(key), socketIo.getSecureContext(), defaultSocketIoTransport());
                }
            } catch (MalformedURLException e) {
                //should never be thrown. At this point we deal with valid destinationUrl and protocol
                throw new RuntimeException(e);
            }
            // Two threads may both build a connection. putIfAbsent keeps one, and the other thread
            // shuts down its own and uses the stored one.
            SocketIoConnection existentSocketIoConnectionSecondTry =
                    socketIoConnectionMap.putIfAbsent(key, existentSocketIoConnection);
            if (existentSocketIoConnectionSecondTry != null) {
                existentSocketIoConnection.shutdown();
                existentSocketIoConnection = existentSocketIoConnectionSecondTry;
            }
        }

        return existentSocketIoConnection;
    }

    void removeConnection(SocketIoConnection socketIoConnection) {
        // This relies on getStringUrl giving the same protocol and authority string used as the
        // key.
        socketIoConnectionMap.remove(socketIoConnection.getStringUrl());
    }

    private SocketIoTransport defaultSocketIoTransport() {
        return new WebSocketTransport();
    }

    /* Lazy holder singleton implementation */
    private static final class SocketIoManagerHolder {

        /**
         * Created on the first getInstance. Class initialization makes this thread-safe without
         * locking.
         */
        private static final SocketIoManager INSTANCE = new SocketIoManager();
    }
}
