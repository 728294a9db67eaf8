package com.samsung.smartview.websocket.io.spi;

import com.samsung.smartview.service.emp.spi.secure.SecureContext;
import com.samsung.smartview.websocket.io.spi.message.AckMessage;
import com.samsung.smartview.websocket.io.spi.message.DisconnectMessage;
import com.samsung.smartview.websocket.io.spi.message.EventMessageData;
import com.samsung.smartview.websocket.io.spi.message.HeartbeatMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One socket.io 0.9 connection to a host (protocol and authority), shared by the sockets opened
 * on it. It does the handshake over HTTP (GET /socket.io/1/ gives "sid:heartbeat:close:transports"),
 * opens the websocket transport on /socket.io/1/websocket/sid, answers the server's heartbeats
 * and treats a missing heartbeat as a lost connection, and carries messages, events and
 * acknowledgements between the server and the sockets' callbacks.
 *
 * The state goes 0 (new) -> 1 (handshaking) -> 2 (connecting) -> 3 (connected), and to 6 once
 * the connection is shut down; a shut down connection is not used again.
 */
abstract class SocketIoConnection implements SocketIoTransportHandler {

    private static final String CLASS_NAME = SocketIoConnection.class.getSimpleName();
    private static final Logger logger = Logger.getLogger(SocketIoConnection.class.getName());

    private static final String HANDSHAKE_PATH = "/socket.io/1/";
    private static final int HANDSHAKE_TIMEOUT = 15000;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_SHUT_DOWN = 6;

    protected final AtomicInteger state = new AtomicInteger(0);
    /** The sockets on this connection by namespace. */
    protected final ConcurrentMap<String, SocketIo> sockets = new ConcurrentHashMap<String, SocketIo>();
    protected final SecureContext secureContext;

    private final URL url;
    private final SocketIoTransport transport;
    private final ConcurrentMap<String, SocketIoAcknowledgment> acknowledgments =
            new ConcurrentHashMap<String, SocketIoAcknowledgment>();
    private final AtomicInteger nextMessageId = new AtomicInteger(1);
    private final Timer heartbeatTimer = new Timer("socket.io heartbeat", true);

    private volatile String sessionId;
    private volatile long heartbeatTimeout;
    private TimerTask heartbeatTimeoutTask;

    SocketIoConnection(URL url, SecureContext secureContext, SocketIoTransport transport) {
        this.url = url;
        this.secureContext = secureContext;
        this.transport = transport;
    }

    SocketIoConnection(URL url, SocketIoTransport transport) {
        this(url, null, transport);
    }

    /** Adds the socket to this connection, opening the connection with the first one. */
    protected abstract void openSocket(SocketIo socketIo) throws IOException;

    protected abstract void handleConnectMessage(SocketIoMessage socketIoMessage);

    protected abstract void handleDisconnectMessage(SocketIoMessage socketIoMessage);

    /**
     * Asks the server for a session. Throws (and shuts the connection down) when the server gives
     * none or can't carry a websocket.
     */
    protected void handshake() throws IOException {
        logger.entering(CLASS_NAME, "handshake", url);
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url, HANDSHAKE_PATH).openConnection();
            http.setConnectTimeout(HANDSHAKE_TIMEOUT);
            http.setReadTimeout(HANDSHAKE_TIMEOUT);
            String response;
            try {
                if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("Handshake refused: " + http.getResponseCode());
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(http.getInputStream(), "UTF-8"));
                response = reader.readLine();
                reader.close();
            } finally {
                http.disconnect();
            }
            // sid:heartbeat timeout:closing timeout:transports
            String[] fields = response == null ? new String[0] : response.split(":");
            if (fields.length < 4 || fields[0].isEmpty()
                    || !Arrays.asList(fields[3].split(",")).contains(transport.getName())) {
                throw new IOException("Handshake gave no " + transport.getName() + " session: " + response);
            }
            sessionId = fields[0];
            heartbeatTimeout = fields[1].isEmpty() ? 0 : Long.parseLong(fields[1]) * 1000;
        } catch (IOException | RuntimeException e) {
            shutdown();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    /** Opens the transport on the session the handshake gave; the server then confirms with a connect message. */
    protected void connect() throws IOException {
        logger.entering(CLASS_NAME, "connect", sessionId);
        int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        URL transportUrl = new URL(url.getProtocol(), url.getHost(), port,
                HANDSHAKE_PATH + transport.getName() + "/" + sessionId);
        transport.open(transportUrl, secureContext, this);
    }

    /** Says goodbye to the server, if connected, and shuts the connection down. */
    protected void close() {
        logger.entering(CLASS_NAME, "close");
        if (state.get() == STATE_CONNECTED) {
            sendMessage(new DisconnectMessage(""));
        }
        shutdown();
    }

    /**
     * Ends the connection at once: the transport is closed, the connection leaves the manager, and
     * the sockets still on it hear that they are disconnected if it was connected.
     */
    protected void shutdown() {
        int previousState = state.getAndSet(STATE_SHUT_DOWN);
        if (previousState == STATE_SHUT_DOWN) {
            return;
        }
        logger.entering(CLASS_NAME, "shutdown");
        heartbeatTimer.cancel();
        transport.shutdown();
        SocketIoManager.getInstance().removeConnection(this);
        acknowledgments.clear();
        if (previousState == STATE_CONNECTED) {
            for (SocketIo socketIo : sockets.values()) {
                SocketIoCallback callback = socketIo.getCallback();
                if (callback != null) {
                    callback.onDisconnect();
                }
            }
        }
        sockets.clear();
    }

    /** Takes the socket off this connection; the last one closes the connection. */
    protected void closeSocket(SocketIo socketIo) {
        logger.entering(CLASS_NAME, "closeSocket", socketIo.getNamespace());
        sockets.remove(socketIo.getNamespace(), socketIo);
        if (!socketIo.getNamespace().isEmpty() && state.get() == STATE_CONNECTED) {
            sendMessage(new DisconnectMessage(socketIo.getNamespace()));
        }
        if (sockets.isEmpty()) {
            close();
        }
    }

    protected void sendMessage(SocketIoMessage socketIoMessage) {
        try {
            transport.send(socketIoMessage);
        } catch (IOException e) {
            logger.logp(Level.WARNING, CLASS_NAME, "sendMessage", "Error on sending " + socketIoMessage, e);
        }
    }

    /** The callback of the socket the message is for, or null. */
    protected SocketIoCallback findCallback(SocketIoMessage socketIoMessage) {
        SocketIo socketIo = sockets.get(socketIoMessage.getEndpoint());
        return socketIo != null ? socketIo.getCallback() : null;
    }

    void emit(SocketIo socketIo, String event, SocketIoAcknowledgment ack, Object... args) {
        try {
            String data = new EventMessageData(event, args).toString();
            sendMessage(new SocketIoMessage(SocketIoMessage.TYPE_EVENT, messageId(ack), socketIo.getNamespace(), data));
        } catch (JSONException e) {
            logger.logp(Level.WARNING, CLASS_NAME, "emit", "Error on emitting " + event, e);
        }
    }

    void send(SocketIo socketIo, SocketIoAcknowledgment ack, JSONObject json) {
        sendMessage(new SocketIoMessage(SocketIoMessage.TYPE_JSON_MESSAGE, messageId(ack), socketIo.getNamespace(),
                json.toString()));
    }

    void send(SocketIo socketIo, SocketIoAcknowledgment ack, String message) {
        sendMessage(new SocketIoMessage(SocketIoMessage.TYPE_MESSAGE, messageId(ack), socketIo.getNamespace(), message));
    }

    /** A message that wants an acknowledgement carries an id ending in '+' (the server answers with data). */
    private String messageId(SocketIoAcknowledgment ack) {
        if (ack == null) {
            return "";
        }
        String id = String.valueOf(nextMessageId.getAndIncrement());
        acknowledgments.put(id, ack);
        return id + "+";
    }

    boolean isConnected() {
        return state.get() == STATE_CONNECTED;
    }

    InetSocketAddress getLocalSocketAddress() {
        return transport.getLocalSocketAddress();
    }

    InetSocketAddress getRemoteSocketAddress() {
        return transport.getRemoteSocketAddress();
    }

    /** protocol://authority, the key the manager keeps this connection under. */
    String getStringUrl() {
        return url.getProtocol() + "://" + url.getAuthority();
    }

    @Override
    public void onTransportConnected() {
        logger.entering(CLASS_NAME, "onTransportConnected");
        if (state.compareAndSet(2, STATE_CONNECTED)) {
            resetHeartbeatTimeout();
        }
    }

    @Override
    public void onTransportDisconnected() {
        logger.entering(CLASS_NAME, "onTransportDisconnected");
        shutdown();
    }

    @Override
    public void onTransportConnectFail() {
        logger.entering(CLASS_NAME, "onTransportConnectFail");
        for (SocketIo socketIo : sockets.values()) {
            SocketIoCallback callback = socketIo.getCallback();
            if (callback != null) {
                callback.onError("Can't connect to " + getStringUrl());
            }
        }
        shutdown();
    }

    @Override
    public void onReceiveMessage(SocketIoMessage message) {
        logger.fine("Received: " + message);
        resetHeartbeatTimeout();
        SocketIoCallback callback;
        switch (message.getType()) {
            case SocketIoMessage.TYPE_DISCONNECT:
                handleDisconnectMessage(message);
                break;
            case SocketIoMessage.TYPE_CONNECT:
                handleConnectMessage(message);
                break;
            case SocketIoMessage.TYPE_HEARTBEAT:
                sendMessage(new HeartbeatMessage());
                break;
            case SocketIoMessage.TYPE_MESSAGE:
                callback = findCallback(message);
                if (callback != null) {
                    callback.onMessage(message.getData(), acknowledgmentFor(message));
                }
                break;
            case SocketIoMessage.TYPE_JSON_MESSAGE:
                callback = findCallback(message);
                if (callback != null) {
                    try {
                        callback.onMessage(new JSONObject(message.getData()), acknowledgmentFor(message));
                    } catch (JSONException e) {
                        callback.onError("Malformed JSON message: " + message.getData());
                    }
                }
                break;
            case SocketIoMessage.TYPE_EVENT:
                callback = findCallback(message);
                if (callback != null) {
                    try {
                        EventMessageData eventMessageData = new EventMessageData(message.getData());
                        callback.on(eventMessageData.getEventName(), acknowledgmentFor(message), eventMessageData.getArgs());
                    } catch (JSONException e) {
                        callback.onError("Malformed event: " + message.getData());
                    }
                }
                break;
            case SocketIoMessage.TYPE_ACK:
                handleAckMessage(message);
                break;
            case SocketIoMessage.TYPE_ERROR:
                callback = findCallback(message);
                if (callback != null) {
                    callback.onError(message.getData());
                }
                break;
            default:
                break;
        }
    }

    /**
     * A message with an id wants an acknowledgement: without '+' it is sent at once, with '+' the
     * callback sends it, with its data, through the acknowledgement it is handed.
     */
    private SocketIoAcknowledgment acknowledgmentFor(final SocketIoMessage message) {
        final String id = message.getId();
        if (id.isEmpty()) {
            return null;
        }
        if (!id.endsWith("+")) {
            sendMessage(new AckMessage(message.getEndpoint(), id));
            return null;
        }
        return new SocketIoAcknowledgment() {
            @Override
            public void ack(Object... args) {
                String data = id.substring(0, id.length() - 1) + "+" + new JSONArray(Arrays.asList(args));
                sendMessage(new AckMessage(message.getEndpoint(), data));
            }
        };
    }

    /** The server's acknowledgement "id" or "id+[args]" goes to the acknowledgement kept for that id. */
    private void handleAckMessage(SocketIoMessage message) {
        String data = message.getData() == null ? "" : message.getData();
        int plus = data.indexOf('+');
        String id = plus == -1 ? data : data.substring(0, plus);
        SocketIoAcknowledgment ack = acknowledgments.remove(id);
        if (ack == null) {
            return;
        }
        Object[] args = new Object[0];
        if (plus != -1) {
            try {
                JSONArray array = new JSONArray(data.substring(plus + 1));
                args = new Object[array.length()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = array.isNull(i) ? null : array.get(i);
                }
            } catch (JSONException e) {
                logger.logp(Level.WARNING, CLASS_NAME, "handleAckMessage", "Malformed acknowledgement: " + data, e);
            }
        }
        ack.ack(args);
    }

    /** Without a message or heartbeat from the server within the heartbeat timeout, the connection is lost. */
    private synchronized void resetHeartbeatTimeout() {
        if (heartbeatTimeout <= 0 || state.get() != STATE_CONNECTED) {
            return;
        }
        if (heartbeatTimeoutTask != null) {
            heartbeatTimeoutTask.cancel();
        }
        heartbeatTimeoutTask = new TimerTask() {
            @Override
            public void run() {
                logger.warning("No heartbeat from " + getStringUrl() + ": connection lost");
                shutdown();
            }
        };
        try {
            heartbeatTimer.schedule(heartbeatTimeoutTask, heartbeatTimeout);
        } catch (IllegalStateException e) {
            // the timer was cancelled: the connection is shut down
        }
    }
}
