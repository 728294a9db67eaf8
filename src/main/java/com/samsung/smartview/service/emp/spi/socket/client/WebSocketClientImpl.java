/*
 * Adapts a SocketIo connection to the WebSocketClient contract. The constructor installs an inner
 * callback on the SocketIo and builds one listener set for each SocketEventType. Subscribe and
 * unsubscribe edit those sets. When SocketIo calls the callback, it looks up the set for a
 * connect, disconnect or named event and calls each listener in it. Outgoing events go straight to
 * SocketIo.emit under their event name. Plain string and JSON messages and errors are only logged.
 */
package com.samsung.smartview.service.emp.spi.socket.client;

import com.samsung.smartview.service.emp.spi.socket.WebSocketEventListener;
import com.samsung.smartview.service.emp.spi.socket.message.SocketEventType;
import com.samsung.smartview.websocket.io.spi.SocketIo;
import com.samsung.smartview.websocket.io.spi.SocketIoAcknowledgment;
import com.samsung.smartview.websocket.io.spi.SocketIoCallback;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.NavigableSet;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class WebSocketClientImpl implements WebSocketClient {

    private static final String CLASS_NAME = WebSocketClientImpl.class.getSimpleName();
    private final Logger logger = Logger.getLogger(WebSocketClientImpl.class.getName());
    private final SocketIo socketIO;
    /**
     * Every enum constant gets a set at construction, so a lookup by a real type never returns
     * null. Only a null key, from an unknown event name, finds nothing.
     */
    private final Map<SocketEventType, NavigableSet<WebSocketEventListener>> listeners;

    public WebSocketClientImpl(SocketIo socketIo) {
        this.socketIO = socketIo;
        this.socketIO.setCallback(new InnerSocketIoCallback());

        this.listeners = new EnumMap<>(SocketEventType.class);
        for (SocketEventType socketEventType : SocketEventType.values()) {
            // Listeners are ordered by hashCode, then by identity, so dispatch order is not subscription
            // order. The concurrent set lets a listener subscribe or unsubscribe while events are
            // being dispatched.
            this.listeners.put(socketEventType, new ConcurrentSkipListSet<>(new Comparator<WebSocketEventListener>() {
                @Override
                public int compare(WebSocketEventListener lhs, WebSocketEventListener rhs) {
                    final int byHash = Integer.compare(lhs.hashCode(), rhs.hashCode());
                    // The same instance compares as 0, so subscribing it twice keeps one entry.
                    // Two distinct listeners that share a hashCode, say 7, are ordered by identity
                    // hash instead. If their identity hashes also collide, compare returns 0 and
                    // the set keeps only one of them.
                    if (byHash != 0 || lhs == rhs) {
                        return byHash;
                    }
                    return Integer.compare(System.identityHashCode(lhs), System.identityHashCode(rhs));
                }
            }));
        }
    }

    @Override
    public URL getUrl() {
        return this.socketIO.getUrl();
    }

    @Override
    public String getLocalAddress() {
        return getInetAddress(socketIO.getLocalSocketAddress());
    }

    @Override
    public String getRemoteAddress() {
        return getInetAddress(socketIO.getRemoteSocketAddress());
    }

    /**
     * Returns "" when the socket address or its InetAddress is null. Otherwise it returns the
     * textual host address without the port.
     */
    private String getInetAddress(final InetSocketAddress socketAddress) {
        final String s;
        if (socketAddress == null) {
            s = "";
        } else {
            final InetAddress inetAddress = socketAddress.getAddress();
            s = inetAddress == null ? "" : inetAddress.getHostAddress();
        }
        return s;
    }

    @Override
    public void emit(SocketEventType socketEventType, final Object... args) {
        this.socketIO.emit(socketEventType.getEventName(), args);
    }

    @Override
    public void subscribeEventListener(EnumSet<SocketEventType> socketEventTypes, WebSocketEventListener eventListener) {
        for (SocketEventType type : socketEventTypes) {
            final NavigableSet<WebSocketEventListener> webSocketEventListeners = listeners.get(type);
            if (webSocketEventListeners != null) {
                webSocketEventListeners.add(eventListener);
            }
        }
    }

    @Override
    public void unSubscribeEventListener(WebSocketEventListener eventListener) {
        for (NavigableSet<WebSocketEventListener> sets : listeners.values()) {
            sets.remove(eventListener);
        }
    }

    @Override
    public boolean isConnected() {
        return this.socketIO.isConnected();
    }

    @Override
    public void open() throws IOException {
        logger.info("Open socket...");
        this.socketIO.open();
    }

    @Override
    public void close() throws IOException {
        logger.info("Close socket...");
        if (this.socketIO.isConnected()) {
            this.socketIO.close();
        }
    }

    private class InnerSocketIoCallback implements SocketIoCallback {

        @Override
        public void onConnect() {
            logger.fine("Connected to WebSocket!!!");
            for (WebSocketEventListener e : listeners.get(SocketEventType.CONNECT)) {
                e.onEvent(SocketEventType.CONNECT);
            }
        }

        @Override
        public void onDisconnect() {
            logger.fine("Disconnected from WebSocket!!!");
            // DISCONNECT listeners are called with no arguments.
            for (WebSocketEventListener e : listeners.get(SocketEventType.DISCONNECT)) {
                e.onEvent(SocketEventType.DISCONNECT);
            }
        }

        @Override
        public void onMessage(String data, SocketIoAcknowledgment ack) {
            logger.entering(CLASS_NAME, "onMessage", data);
        }

        @Override
        public void onMessage(JSONObject json, SocketIoAcknowledgment ack) {
            logger.entering(CLASS_NAME, "onMessage", json);
        }

        @Override
        public void on(String event, SocketIoAcknowledgment ack, Object... args) {
            logger.entering(CLASS_NAME, "on", event);
            final SocketEventType socketEventType = SocketEventType.fromAction(event);
            final NavigableSet<WebSocketEventListener> socketEventListeners = listeners.get(socketEventType);
            if (socketEventListeners != null) {
                for (WebSocketEventListener e : socketEventListeners) {
                    e.onEvent(socketEventType, args);
                }
            }
        }

        @Override
        public void onError(String message) {
            logger.logp(Level.SEVERE, CLASS_NAME, "onError", message);
        }
    }
}
