/*
 * One Connection is current at a time, held in the connection field and replaced on each connect.
 * Its open flag turns true only when the TV sends ms.channel.connect, not when the socket itself
 * opens, so send drops messages until then. Every close, timeout or socket-setup failure goes
 * through ended. If the connection had opened, ended reports a disconnect; if it had not, it
 * reports a failed connect. When no connect callback is waiting and the connection is not silent,
 * it reports onError instead.
 */
package com.samsung.multiscreen;

import android.net.Uri;
import android.util.Log;

import com.samsung.multiscreen.util.HttpUtil;
import com.samsung.multiscreen.util.JSONUtil;
import com.samsung.multiscreen.util.RunUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the TV maker's multiscreen client SDK, which no registry serves: a channel, that is
 * a websocket to the TV for one channel id: ws://&lt;tv&gt;:8001/api/v2/channels/&lt;id&gt;?&lt;attributes&gt;,
 * or in security mode wss://&lt;tv&gt;:8002/... with the token the TV handed out.
 * <p>
 * On the wire (JSON text): this client sends {"method":"ms.channel.emit","params":{"event","data","to"}}
 * for an event ("to": "host" for the TV, "broadcast" or "all" for every client, or a client id) and
 * {"method":..,"params":{..}} for a method call; the TV sends {"event","data","from","length"}. The TV's
 * own events: ms.channel.connect ends a connect (data: this client {"id","isHost","attributes"}, and the
 * "token" of a TV that hands one out), ms.channel.ready follows, ms.channel.clientConnect and
 * ms.channel.clientDisconnect tell of other clients, and
 * ms.channel.unauthorized or ms.channel.timeOut refuse this client (its listeners report that). A
 * binary message is a 2-byte big-endian header length, the header (as above) and the payload.
 * <p>
 * Messages, connects and disconnects reach their listeners and callbacks on the main thread.
 */
public class Channel {

    private static final String TAG = "Channel";
    private static final String EMIT_METHOD = "ms.channel.emit";
    private static final String HOST = "host";
    private static final String CONNECT_EVENT = "ms.channel.connect";
    private static final String READY_EVENT = "ms.channel.ready";
    private static final String CLIENT_CONNECT_EVENT = "ms.channel.clientConnect";
    private static final String CLIENT_DISCONNECT_EVENT = "ms.channel.clientDisconnect";
    private static final String UNAUTHORIZED_EVENT = "ms.channel.unauthorized";
    private static final String TIMEOUT_EVENT = "ms.channel.timeOut";
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "multiscreen-channel-timer");
        thread.setDaemon(true);
        return thread;
    });

    public interface OnMessageListener {
        void onMessage(Message message);
    }

    public interface OnConnectListener {
        void onConnect(Client client);
    }

    public interface OnDisconnectListener {
        void onDisconnect(Client client);
    }

    public interface OnClientConnectListener {
        void onClientConnect(Client client);
    }

    public interface OnClientDisconnectListener {
        void onClientDisconnect(Client client);
    }

    public interface OnReadyListener {
        void onReady();
    }

    public interface OnErrorListener {
        void onError(Error error);
    }

    private final Service service;
    private final Uri uri;
    private final String id;
    private final Map<String, List<OnMessageListener>> onMessageListeners = new ConcurrentHashMap<>();
    private volatile OnConnectListener onConnectListener;
    private volatile OnDisconnectListener onDisconnectListener;
    private volatile OnClientConnectListener onClientConnectListener;
    private volatile OnClientDisconnectListener onClientDisconnectListener;
    private volatile OnReadyListener onReadyListener;
    private volatile OnErrorListener onErrorListener;
    private int connectionTimeout;
    private boolean debug;
    private boolean securityMode;
    private volatile String token;
    private volatile Connection connection;

    Channel(Service service, Uri uri, String id) {
        this.service = service;
        this.uri = uri;
        this.id = id;
    }

    public void connect(Result<Client> connectCallback) {
        connect(null, connectCallback);
    }

    public void connect() {
        connect(null);
    }

    /** Opens the websocket; the connect ends when the TV accepts this client (or refuses it). */
    public void connect(Map<String, String> attributes, Result<Client> connectCallback) {
        StringBuilder address = new StringBuilder(securityMode ? "wss://" : "ws://").append(uri.getHost())
                .append(securityMode ? ":8002" : ":8001").append("/api/v2/channels/").append(id);
        char separator = '?';
        try {
            if (attributes != null) {
                for (Map.Entry<String, String> attribute : attributes.entrySet()) {
                    address.append(separator).append(attribute.getKey()).append('=')
                            .append(URLEncoder.encode(attribute.getValue(), "UTF-8"));
                    separator = '&';
                }
            }
            if (securityMode && token != null && !token.isEmpty()) {
                address.append(separator).append("token=").append(URLEncoder.encode(token, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        final Connection opening = new Connection(URI.create(address.toString()), connectCallback);
        connection = opening;
        if (debug) {
            Log.d(TAG, "connect " + address.toString().split("token=")[0]);
        }
        try {
            if (securityMode) {
                opening.setSocket(HttpUtil.tvSslContext().getSocketFactory().createSocket());
            }
        } catch (Exception e) {
            opening.failure = e.toString();
            ended(opening);
            return;
        }
        opening.connect();
        if (connectionTimeout > 0) {
            TIMER.schedule(() -> {
                // The timer only closes the socket; onClose then reports the "Timeout" failure
                // through ended. A connection that opened in time is left alone.
                if (!opening.open) {
                    opening.failure = "Timeout";
                    opening.close();
                }
            }, connectionTimeout, TimeUnit.MILLISECONDS);
        }
    }

    public void disconnect(final Result<Client> disconnectCallback) {
        Connection closing = connection;
        connection = null;
        // A connect that is still waiting for the TV is closed silently, so its connect callback
        // gets nothing, and the disconnect callback gets "Not connected" instead.
        if (closing == null || !closing.open) {
            if (closing != null) {
                closing.silent = true;
                closing.close();
            }
            if (disconnectCallback != null) {
                RunUtil.runOnUI(() -> disconnectCallback.onError(Error.create("Not connected")));
            }
            return;
        }
        closing.disconnectCallback = disconnectCallback;
        closing.close();
    }

    public void disconnect() {
        disconnect(null);
    }

    public boolean isConnected() {
        Connection current = connection;
        return current != null && current.open;
    }

    public void publish(String event, Object data) {
        publish(event, data, HOST);
    }

    public void publish(String event, Object data, String target) {
        send(emit(event, data, target), null);
    }

    public void publish(String event, Object data, byte[] payload) {
        send(emit(event, data, HOST), payload);
    }

    /** Calls a method of the TV's channel ({"method":..,"params":{..}}). */
    @SuppressWarnings("unchecked")
    public void publish(String method, String event, Map<String, Object> params) {
        JSONObject message = new JSONObject();
        message.put("method", method);
        if (event != null && !event.isEmpty()) {
            message.put("event", event);
        }
        message.put("params", params);
        send(message, null);
    }

    public void addOnMessageListener(String event, OnMessageListener listener) {
        onMessageListeners.computeIfAbsent(event, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeOnMessageListeners() {
        onMessageListeners.clear();
    }

    public void removeAllListeners() {
        removeOnMessageListeners();
        onConnectListener = null;
        onDisconnectListener = null;
        onClientConnectListener = null;
        onClientDisconnectListener = null;
        onReadyListener = null;
        onErrorListener = null;
    }

    public void setOnConnectListener(OnConnectListener listener) {
        onConnectListener = listener;
    }

    public void setOnDisconnectListener(OnDisconnectListener listener) {
        onDisconnectListener = listener;
    }

    public void setOnClientConnectListener(OnClientConnectListener listener) {
        onClientConnectListener = listener;
    }

    public void setOnClientDisconnectListener(OnClientDisconnectListener listener) {
        onClientDisconnectListener = listener;
    }

    public void setOnReadyListener(OnReadyListener listener) {
        onReadyListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** How long a connect may take before it fails with "Timeout"; 0 waits for ever. */
    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /** Security mode: the channel goes over TLS (port 8002) and shows the token the TV gave earlier. */
    public void setSecurityMode(boolean securityMode, String token) {
        this.securityMode = securityMode;
        this.token = token;
    }

    public boolean isSecurityMode() {
        return securityMode;
    }

    /** The token: the one set, or the one the TV handed out at the last connect. */
    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Channel{id=" + id + ", service=" + service + ", connected=" + isConnected() + "}";
    }

    @SuppressWarnings("unchecked")
    private static JSONObject emit(String event, Object data, String target) {
        JSONObject params = new JSONObject();
        params.put("event", event);
        params.put("to", target);
        if (data instanceof org.json.JSONObject || data instanceof org.json.JSONArray) {
            try {
                data = new JSONParser().parse(data.toString());
            } catch (org.json.simple.parser.ParseException e) {
                throw new IllegalArgumentException(e);
            }
        }
        params.put("data", data);
        JSONObject message = new JSONObject();
        message.put("method", EMIT_METHOD);
        message.put("params", params);
        return message;
    }

    private void send(JSONObject message, byte[] payload) {
        Connection current = connection;
        String text = message.toJSONString();
        if (current == null || !current.open) {
            Log.w(TAG, id + " is not connected, dropped " + text);
            return;
        }
        if (debug) {
            Log.d(TAG, id + " send " + text + (payload == null ? "" : " + " + payload.length + " bytes"));
        }
        try {
            if (payload == null) {
                current.send(text);
            } else {
                byte[] header = text.getBytes(StandardCharsets.UTF_8);
                current.send(ByteBuffer.allocate(2 + header.length + payload.length)
                        .putShort((short) header.length).put(header).put(payload).array());
            }
        } catch (RuntimeException e) {
            Log.w(TAG, id + " send failed: " + e);
        }
    }

    private void received(Connection from, String text, byte[] payload) {
        if (debug) {
            Log.d(TAG, id + " received " + text + (payload == null ? "" : " + " + payload.length + " bytes"));
        }
        Map<String, Object> message = JSONUtil.toJSONObjectMap(text);
        String event = message == null ? null : (String) message.get("event");
        if (event == null) {
            return;
        }
        final Object data = message.get("data");
        switch (event) {
            case CONNECT_EVENT:
                final Client me = new Client(this, (Map<?, ?>) data);
                if (((Map<?, ?>) data).get("token") != null) {
                    token = (String) ((Map<?, ?>) data).get("token");
                }
                final Result<Client> connectCallback = from.connectCallback;
                from.connectCallback = null;
                from.me = me;
                from.open = true;
                RunUtil.runOnUI(() -> {
                    if (connectCallback != null) {
                        connectCallback.onSuccess(me);
                    }
                    if (onConnectListener != null) {
                        onConnectListener.onConnect(me);
                    }
                });
                return;
            case READY_EVENT:
                RunUtil.runOnUI(() -> {
                    if (onReadyListener != null) {
                        onReadyListener.onReady();
                    }
                });
                return;
            case CLIENT_CONNECT_EVENT:
                RunUtil.runOnUI(() -> {
                    if (onClientConnectListener != null) {
                        onClientConnectListener.onClientConnect(new Client(this, (Map<?, ?>) data));
                    }
                });
                return;
            case CLIENT_DISCONNECT_EVENT:
                RunUtil.runOnUI(() -> {
                    if (onClientDisconnectListener != null) {
                        onClientDisconnectListener.onClientDisconnect(new Client(this, (Map<?, ?>) data));
                    }
                });
                return;
            case UNAUTHORIZED_EVENT:
            case TIMEOUT_EVENT:
                // The TV refused this client: its listeners of these events report that, not the connect.
                from.silent = true;
                break;
            default:
                break;
        }
        Object length = message.get("length");
        final Message received = new Message(event, data, (String) message.get("from"),
                length instanceof Number ? ((Number) length).intValue() : 0, payload);
        RunUtil.runOnUI(() -> {
            List<OnMessageListener> listeners = onMessageListeners.get(received.getEvent());
            if (listeners != null) {
                for (OnMessageListener listener : listeners) {
                    listener.onMessage(received);
                }
            }
        });
    }

    /** The websocket closed (or never opened): the connect failed, or the channel disconnected. */
    private void ended(final Connection ended) {
        // A connection replaced by a newer connect still reports its own end, but it does not
        // clear the newer one.
        if (connection == ended) {
            connection = null;
        }
        final boolean wasOpen = ended.open;
        ended.open = false;
        final Result<Client> connectCallback = ended.silent ? null : ended.connectCallback;
        ended.connectCallback = null;
        final Error error = Error.create(ended.failure);
        RunUtil.runOnUI(() -> {
            if (wasOpen) {
                if (ended.disconnectCallback != null) {
                    ended.disconnectCallback.onSuccess(ended.me);
                }
                if (onDisconnectListener != null) {
                    onDisconnectListener.onDisconnect(ended.me);
                }
            } else if (connectCallback != null) {
                connectCallback.onError(error);
            } else if (!ended.silent && onErrorListener != null) {
                onErrorListener.onError(error);
            }
        });
    }

    /** One websocket of this channel, from connect to its close. */
    private class Connection extends WebSocketClient {
        volatile Result<Client> connectCallback;
        volatile Result<Client> disconnectCallback;
        volatile boolean open;
        /** Its end is for no one to report: the TV refused the client, or the app gave up the connect. */
        volatile boolean silent;
        volatile Client me;
        volatile String failure;

        Connection(URI address, Result<Client> connectCallback) {
            super(address);
            this.connectCallback = connectCallback;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            // The connect ends with the TV's ms.channel.connect, once it has accepted this client.
        }

        @Override
        public void onMessage(String text) {
            received(this, text, null);
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            // The header length is read as an unsigned 16-bit value, so lengths up to 65535 work;
            // a 300-byte header arrives as 0x012C.
            byte[] header = new byte[bytes.getShort() & 0xFFFF];
            bytes.get(header);
            byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            received(this, new String(header, StandardCharsets.UTF_8), payload);
        }

        @Override
        public void onError(Exception e) {
            if (failure == null) {
                failure = e.toString();
            }
            if (open && onErrorListener != null) {
                final Error error = Error.create(e.toString());
                RunUtil.runOnUI(() -> {
                    if (onErrorListener != null) {
                        onErrorListener.onError(error);
                    }
                });
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (failure == null) {
                failure = "Connection closed (" + code + (reason == null || reason.isEmpty() ? "" : " " + reason) + ")";
            }
            ended(this);
        }
    }
}
