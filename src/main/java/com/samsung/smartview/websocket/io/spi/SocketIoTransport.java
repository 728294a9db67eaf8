package com.samsung.smartview.websocket.io.spi;

import com.samsung.smartview.service.emp.spi.secure.SecureContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;

/**
 * Generic interface for socket.io transport implementation
 */
public interface SocketIoTransport {

    /**
     * The handler receives the connection outcome and every incoming message.
     */
    void open(URL url, SecureContext secureContext, SocketIoTransportHandler socketIoTransportHandler);

    void send(SocketIoMessage socketIoMessage) throws IOException;

    /**
     * Callers should check isBulkSupported before sending this way.
     */
    void sendBulk(SocketIoMessage[] socketIoMessages) throws IOException;

    /** Whether several messages can be sent at once with sendBulk */
    boolean isBulkSupported();

    String getName();

    void shutdown();

    boolean isSecured();

    InetSocketAddress getLocalSocketAddress();

    InetSocketAddress getRemoteSocketAddress();
}
