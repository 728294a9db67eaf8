/*
 * Socket.io transport over a Java-WebSocket client. open creates and connects the client and
 * stores the handler and, when a SecureContext is given, a codec. send encrypts through that codec
 * and writes text, while the client's callbacks parse incoming frames, decrypt them and forward
 * connection events to the handler. Every read and write of the client, handler and codec happens
 * under one mutex, which the public methods share with the callbacks arriving on the client's own
 * thread.
 */
package com.samsung.smartview.websocket.io.impl.javawebsocket;

import com.samsung.smartview.service.emp.spi.secure.SecureContext;
import com.samsung.smartview.websocket.io.spi.SocketIoMessage;
import com.samsung.smartview.websocket.io.spi.SocketIoTransport;
import com.samsung.smartview.websocket.io.spi.SocketIoTransportHandler;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.Normalizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketTransport implements SocketIoTransport {

    private static final String CLASS_NAME = WebSocketTransport.class.getSimpleName();

    private final Logger logger = Logger.getLogger(WebSocketTransport.class.getName());

    /**
     * Java monitors are reentrant, so callbacks that already hold this lock can still call
     * shutdown and isSecured, which lock it again.
     */
    private final Object mutex = new Object();

    private volatile InnerWebSocketClient webSocketClient;
    private volatile SocketIoTransportHandler transportHandler;
    private volatile WebSocketIoSecureCodec secureCodec;

    public WebSocketTransport() {
    }

    @Override
    public InetSocketAddress getLocalSocketAddress() {
        synchronized (mutex) {
            return webSocketClient != null ? webSocketClient.getLocalSocketAddress() : null;
        }
    }

    @Override
    public InetSocketAddress getRemoteSocketAddress() {
        synchronized (mutex) {
            return webSocketClient != null ? webSocketClient.getRemoteSocketAddress() : null;
        }
    }

    @Override
    public void open(URL url, SecureContext secureContext, SocketIoTransportHandler transportHandler) {
        logger.info("opening...");
        synchronized (mutex) {
            try {
                // A malformed URL is reported through the handler passed in, not through an
                // exception. connect returns without waiting, and the outcome arrives later via
                // onOpen, onError or onClose.
                webSocketClient = new InnerWebSocketClient(url.toURI());
                this.transportHandler = transportHandler;
                if (secureContext != null) {
                    secureCodec = new WebSocketIoSecureCodec(secureContext);
                }
                webSocketClient.connect();
            } catch (URISyntaxException e) {
                logger.logp(Level.SEVERE, CLASS_NAME, "open", "", e);
                transportHandler.onTransportConnectFail();
            }
        }

    }

    @Override
    public void shutdown() {
        logger.info("shutdown...");
        synchronized (mutex) {
            // The handler and codec are cleared before closing, so an onClose fired by this close
            // finds no handler and does not report a disconnect.
            transportHandler = null;
            secureCodec = null;
            if (webSocketClient != null) {
                webSocketClient.close();
                webSocketClient = null;
            }
        }
    }

    @Override
    public void send(SocketIoMessage message) throws IOException {
        synchronized (mutex) {
            // Before open or after shutdown, the message is dropped without any error.
            if (webSocketClient != null) {
                SocketIoMessage socketIoMessage = message;
                if (isSecured()) {
                    socketIoMessage = secureCodec.encode(message);
                    logger.fine("Encrypted message: " + socketIoMessage);
                }
                String data = socketIoMessage.toString();
                webSocketClient.send(data);
            }
        }
    }

    @Override
    public boolean isBulkSupported() {
        return false;
    }

    @Override
    public boolean isSecured() {
        synchronized (mutex) {
            return secureCodec != null;
        }
    }

    @Override
    public void sendBulk(final SocketIoMessage[] messages) throws IOException {
        // Always throws, matching isBulkSupported returning false.
        throw new UnsupportedOperationException("sendBulk is not supported!!!");
    }

    @Override
    public String getName() {
        return "websocket";
    }

    private class InnerWebSocketClient extends WebSocketClient {

        private final Logger logger = Logger.getLogger(InnerWebSocketClient.class.getName());

        private InnerWebSocketClient(URI serverURI) {
            super(serverURI);
        }

        @Override
        public void onOpen(ServerHandshake serverHandshake) {
            synchronized (mutex) {
                logger.info("Socket connected!!!");
                if (transportHandler != null) {
                    transportHandler.onTransportConnected();
                }
            }
        }

        @Override
        public void onMessage(String message) {

            synchronized (mutex) {
                if (transportHandler != null) {
                    SocketIoMessage socketIoMessage;
                    try {
                        socketIoMessage = new SocketIoMessage(message);
                    } catch (IllegalArgumentException e) {
                        // A frame that cannot be parsed is logged and dropped, so the handler
                        // never sees it.
                        logger.logp(Level.SEVERE, CLASS_NAME, "onReceiveMessage", "Error on parsing message", e);
                        return;
                    }
                    // Decryption happens only when a codec is set. Frames whose text contains
                    // "plugin" anywhere after NFKC normalization are forwarded as received;
                    // full-width "ｐｌｕｇｉｎ" also matches, because NFKC folds it to ASCII.
                    if (isSecured()) {
                        // plugin messages are passed through without decryption
                        String text = socketIoMessage.toString();
                        text = Normalizer.normalize(text, Normalizer.Form.NFKC);
                        Pattern pattern = Pattern.compile("plugin");
                        Matcher matcher = pattern.matcher(text);
                        boolean matchFound = matcher.find();
                        if (!matchFound) {
                            logger.fine("Encrypted message: " + socketIoMessage);
                            socketIoMessage = secureCodec.decode(socketIoMessage);
                        }
                    }
                    transportHandler.onReceiveMessage(socketIoMessage);
                }
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            synchronized (mutex) {
                logger.info("Socket closed!!!");
                // With no handler left, a close triggers shutdown to release the client.
                if (transportHandler != null) {
                    transportHandler.onTransportDisconnected();
                } else {
                    shutdown();
                }
            }
        }

        @Override
        public void onError(Exception ex) {
            synchronized (mutex) {
                logger.logp(Level.SEVERE, CLASS_NAME, "onError", "", ex);
                // inner error in WebSocketClient means that connection is not valid. Need to close socket.
                if (ex instanceof RuntimeException) {
                    logger.info("Inner error in WebSocketClient. Connection is not valid. Need to close socket.");
                    if (transportHandler != null) {
                        transportHandler.onTransportConnectFail();
                    } else {
                        shutdown();
                    }
                } else {
                    logger.info("Ignore this exception");
                }
            }
        }
    }
}
