package com.samsung.smartview.websocket.io.spi;

import com.samsung.smartview.service.emp.spi.secure.SecureContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Public API for socket.io communication
 */
public class SocketIo {

    /**
     * One-way flag: once set, both open and close throw.
     */
    private final AtomicBoolean         isClosed        = new AtomicBoolean(false);
    private final URL                   url;
    private volatile SocketIoCallback   callback;
    private String                      namespace;
    private SecureContext secureContext;
    /**
     * volatile so a connection set in open is seen by threads that later call emit, send or
     * isConnected.
     */
    private volatile SocketIoConnection connection;

    /**
     * @param url - socket.io url
     * @throws MalformedURLException when url is invalid
     */
    public SocketIo(String url) throws MalformedURLException {
        this(new URL(url), null);
    }

    /**
     * @param url      - socket.io url
     * @param callback - socket.io callback
     * @throws MalformedURLException when url is invalid
     */
    public SocketIo(String url, SocketIoCallback callback) throws MalformedURLException {
        this(new URL(url), callback);
    }

    /**
     * @param url - socket.io url
     */
    public SocketIo(URL url) {
        this(url, null);
    }

    /**
     * @param url      - socket.io url
     * @param callback - socket.io callback
     */
    public SocketIo(URL url, SocketIoCallback callback) {
        if (url == null) {
            throw new RuntimeException("url can not be null.");
        }

        this.url = url;
        this.callback = callback;

        namespace = this.url.getPath();
        if (namespace.equals("/")) {
            namespace = "";
        }
    }

    /**
     * SocketIoManager reads this when it creates the connection, so it must be set before open.
     * MultiSocketIoConnection overwrites it with the connection's context.
     */
    public void setSecureContext(SecureContext secureContext) {
        this.secureContext = secureContext;
    }

    public SecureContext getSecureContext() {
        return secureContext;
    }

    /**
     * Connect to socket.io host.
     * @throws IOException        if error occurred during opening socket.io connection
     * @throws SocketException    if socket already closed
     * @throws RuntimeException   if unexpected error occurred
     */
    public void open() throws IOException {
        if (isClosed.get()) {
            throw new SocketException("Socket was already closed. You can't open it again!!!");
        }

        // Sockets with the same protocol and authority share one connection. openSocket then adds
        // this socket to it.
        connection = SocketIoManager.getInstance().registerSocketIo(this);
        if (connection != null) {
            connection.openSocket(this);
        } else {
            throw new RuntimeException("Socket has no connection");
        }
    }

    /**
     * Closes the socket.
     * @throws IOException        if error occurred during closing socket.io socket
     * @throws SocketException    if socket already closed
     * @throws RuntimeException   if unexpected error occurred
     */
    public void close() throws IOException {
        // compareAndSet lets only one close call proceed, even if several run at once.
        if (!isClosed.compareAndSet(false, true)) {
            throw new SocketException("Socket already closed. You can't close it again!!!");
        }

        if (connection != null) {
            connection.closeSocket(SocketIo.this);
        } else {
            throw new RuntimeException("Socket has no connection.");
        }
    }

    public URL getUrl() {
        return url;
    }

    /**
     * Valid only after open. Before that, connection is null and these calls throw
     * NullPointerException.
     */
    public InetSocketAddress getLocalSocketAddress() {
        return connection.getLocalSocketAddress();
    }

    public InetSocketAddress getRemoteSocketAddress() {
        return connection.getRemoteSocketAddress();
    }

    /**
     * Sets a callback for receiving messages from the server.
     * @param callback - socket.io callback
     */
    public void setCallback(SocketIoCallback callback) {
        this.callback = callback;
    }

    /**
     * Emits an event to the server.
     * @param event - event to emit
     * @param args  - data to event. Can be empty
     */
    public void emit(String event, Object... args) {
        // Like every send and emit, this needs a prior open, or connection is null.
        connection.emit(this, event, null, args);
    }

    /**
     * Emits an event to the server.
     * @param event - event to emit
     * @param ack   - acknowledgement
     * @param args  - data to event. Can be empty
     */
    public void emit(String event, SocketIoAcknowledgment ack, Object... args) {
        connection.emit(this, event, ack, args);
    }

    /**
     * Package-private, so connections can reach the callback when dispatching.
     */
    SocketIoCallback getCallback() {
        return callback;
    }

    public String getNamespace() {
        return namespace;
    }

    /**
     * Send a message to the server, which can be handled the callback<br/>
     *
     * @param json - json message to sent
     */
    public void send(JSONObject json) {
        connection.send(this, null, json);
    }

    /**
     * Send a message to the server, which can be handled the callback<br/>
     *
     * @param json - json message to sent
     * @param ack  - acknowledgement
     */
    public void send(SocketIoAcknowledgment ack, JSONObject json) {
        connection.send(this, ack, json);
    }

    /**
     * Send a message to the server, which can be handled the callback<br/>
     * @param message - plain string message to send
     */
    public void send(String message) {
        connection.send(this, null, message);
    }

    /**
     * Send a message to the server, which can be handled the callback<br/>
     * @param message - plain string message to send
     * @param ack     - acknowledgement
     */
    public void send(SocketIoAcknowledgment ack, String message) {
        connection.send(this, ack, message);
    }

    public boolean isConnected() {
        return (connection != null) && connection.isConnected();
    }
}
