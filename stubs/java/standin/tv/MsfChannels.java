package standin.tv;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the stand-in TV (a device these machines lack): the multiscreen channels of a 2016 or later
 * TV, the websocket server behind its ports 8001 and 8002 (see {@link TvPort}), at
 * /api/v2/channels/&lt;channel id&gt;?name=&lt;Base64 name&gt;[&amp;token=&lt;token&gt;].
 * <p>
 * Its messages are those the app's multiscreen client sends and reads (JSON text; a binary message is a
 * 2-byte big-endian header length, the header and the payload): the TV accepts a client with
 * {"event":"ms.channel.connect","data":{"id","token"}} and ms.channel.ready, tells the other clients of
 * it (ms.channel.clientConnect, ms.channel.clientDisconnect) and refuses one with ms.channel.unauthorized.
 * Clients send {"method":"ms.channel.emit","params":{"event","data","to"}}: to "host" goes to the TV app
 * behind the channel ({@link MsfTv#APPS}), to "broadcast" or "all" to every client, else to the client
 * of that id; any other method is a call to the TV app.
 * <p>
 * A 2017 or later TV lets in a client it doesn't know as its settings' newClients say ("allow" or
 * "deny"), and hands an allowed one a token; a client showing that token later is let in at once. What
 * no TV app takes goes to the {@link Record}.
 */
final class MsfChannels extends WebSocketServer {

    private static final String PATH = "/api/v2/channels/";
    /** The tokens each TV has handed out, by its address; a TV keeps them when it is off. */
    private static final Map<String, Set<String>> TOKENS = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A TV app behind a channel: it gets what clients send to the TV. */
    interface App {
        /** A message to the TV: an event ({"method":"ms.channel.emit","params":{"event","data"}}) or a call. */
        void onMessage(MsfChannels tv, Client from, JSONObject message, byte[] payload);
    }

    /** One client of a channel. */
    static final class Client {
        final String id;
        final String channel;
        final String name;
        final WebSocket socket;

        Client(String id, String channel, String name, WebSocket socket) {
            this.id = id;
            this.channel = channel;
            this.name = name;
            this.socket = socket;
        }
    }

    final TvSettings.Tv tv;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<WebSocket, Client> clients = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    MsfChannels(TvSettings.Tv tv) {
        super(new InetSocketAddress(tv.ip, 0));
        this.tv = tv;
        setReuseAddr(true);
    }

    /** Starts it and returns its address (a free port on the TV's address). */
    InetSocketAddress begin() throws InterruptedException {
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the channel server of " + tv.ip + " did not start");
        }
        return new InetSocketAddress(tv.ip, getPort());
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
        String resource = handshake.getResourceDescriptor();
        if (!resource.startsWith(PATH)) {
            socket.close(1008, "no such channel");
            return;
        }
        String[] pathAndQuery = resource.substring(PATH.length()).split("\\?", 2);
        Map<String, String> query = new LinkedHashMap<>();
        if (pathAndQuery.length > 1) {
            for (String pair : pathAndQuery[1].split("&")) {
                String[] keyAndValue = pair.split("=", 2);
                query.put(decode(keyAndValue[0]), keyAndValue.length > 1 ? decode(keyAndValue[1]) : "");
            }
        }
        Client client = new Client("c" + ids.incrementAndGet(), decode(pathAndQuery[0]), name(query.get("name")), socket);
        String token = query.get("token");
        Set<String> tokens = TOKENS.computeIfAbsent(tv.ip, ip -> ConcurrentHashMap.newKeySet());
        if (asksNewClients() && (token == null || !tokens.contains(token))) {
            if (!"allow".equals(tv.newClients)) {
                Record.add(tv.ip, "denied", client.channel + " " + client.name);
                send(client, "ms.channel.unauthorized", null, null, null);
                socket.close();
                return;
            }
            token = String.valueOf(10000000 + RANDOM.nextInt(90000000));
            tokens.add(token);
        } else if (!asksNewClients()) {
            token = null;
        }
        clients.put(socket, client);
        Record.add(tv.ip, "connect", client.channel + " " + client.name);
        JSONObject me = describe(client);
        if (token != null) {
            me.put("token", token);
        }
        send(client, "ms.channel.connect", me, null, null);
        send(client, "ms.channel.ready", null, null, null);
        for (Client other : clientsOf(client.channel)) {
            if (other != client) {
                send(other, "ms.channel.clientConnect", describe(client), null, null);
            }
        }
    }

    /** Whether this TV asks its user about a client it doesn't know (2017 and later). */
    private boolean asksNewClients() {
        return Integer.parseInt(tv.modelYear.replaceAll("\\D", "")) >= 2017;
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        Client client = clients.remove(socket);
        if (client != null) {
            Record.add(tv.ip, "disconnect", client.channel + " " + client.name);
            for (Client other : clientsOf(client.channel)) {
                send(other, "ms.channel.clientDisconnect", describe(client), null, null);
            }
        }
    }

    @Override
    public void onMessage(WebSocket socket, String text) {
        received(socket, text, null);
    }

    @Override
    public void onMessage(WebSocket socket, ByteBuffer bytes) {
        byte[] header = new byte[bytes.getShort() & 0xFFFF];
        bytes.get(header);
        byte[] payload = new byte[bytes.remaining()];
        bytes.get(payload);
        received(socket, new String(header, StandardCharsets.UTF_8), payload);
    }

    @Override
    public void onError(WebSocket socket, Exception e) {
        System.out.println("[stand-in TV " + tv.ip + "] channel error: " + e);
    }

    private void received(WebSocket socket, String text, byte[] payload) {
        Client from = clients.get(socket);
        Object parsed = JSONValue.parse(text);
        if (from == null || !(parsed instanceof JSONObject)) {
            return;
        }
        JSONObject message = (JSONObject) parsed;
        JSONObject params = (JSONObject) message.get("params");
        if ("ms.channel.emit".equals(message.get("method")) && params != null && !"host".equals(params.get("to"))) {
            Object to = params.get("to");
            for (Client client : clientsOf(from.channel)) {
                if ("broadcast".equals(to) || "all".equals(to) || client.id.equals(to)) {
                    send(client, (String) params.get("event"), params.get("data"), from.id, payload);
                }
            }
            if (!"broadcast".equals(to)) {
                return;
            }
        }
        App app = MsfTv.APPS.get(from.channel);
        if (app != null) {
            app.onMessage(this, from, message, payload);
        } else {
            Record.add(tv.ip, from.channel, text + (payload == null ? "" : " + " + payload.length + " bytes"));
        }
    }

    /** Sends an event to one client ("from" the TV when null; length and payload may be null). */
    @SuppressWarnings("unchecked")
    void send(Client to, String event, Object data, String from, byte[] payload) {
        JSONObject message = new JSONObject();
        message.put("event", event);
        message.put("data", data);
        message.put("from", from == null ? "host" : from);
        send(to, message, payload);
    }

    /** Sends a message ({"event","data","from",...}) to one client; a closed one is passed over. */
    void send(Client to, JSONObject message, byte[] payload) {
        String text = message.toJSONString();
        try {
            if (payload == null) {
                to.socket.send(text);
            } else {
                byte[] header = text.getBytes(StandardCharsets.UTF_8);
                to.socket.send(ByteBuffer.allocate(2 + header.length + payload.length)
                        .putShort((short) header.length).put(header).put(payload).array());
            }
        } catch (RuntimeException e) {
            System.out.println("[stand-in TV " + tv.ip + "] can't send to " + to.id + ": " + e);
        }
    }

    /** The clients connected to a channel now. */
    List<Client> clientsOf(String channel) {
        List<Client> result = new ArrayList<>();
        for (Client client : clients.values()) {
            if (client.channel.equals(channel)) {
                result.add(client);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static JSONObject describe(Client client) {
        JSONObject attributes = new JSONObject();
        attributes.put("name", client.name);
        JSONObject description = new JSONObject();
        description.put("id", client.id);
        description.put("isHost", false);
        description.put("attributes", attributes);
        return description;
    }

    /** A client's name: the app sends it in Base64. */
    private static String name(String base64) {
        try {
            return base64 == null ? "" : new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return base64;
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
