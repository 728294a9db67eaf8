/*
 * Abstraction over a socket connection. It sends named events, reports endpoint addresses and
 * connection state, and dispatches incoming events to listeners that are subscribed per event
 * type.
 */
package com.samsung.smartview.service.emp.spi.socket.client;

import com.samsung.smartview.service.emp.spi.socket.WebSocketEventListener;
import com.samsung.smartview.service.emp.spi.socket.message.SocketEventType;

import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;

public interface WebSocketClient {
    URL getUrl();

    String getLocalAddress();

    String getRemoteAddress();

    void emit(SocketEventType action, Object... args);

    void subscribeEventListener(EnumSet<SocketEventType> types, WebSocketEventListener listener);

    void unSubscribeEventListener(WebSocketEventListener listener);

    boolean isConnected();

    void open() throws IOException;

    void close() throws IOException;
}
