package standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

/**
 * Part of the stand-in TV (a device these machines lack): the companion service of a 2014 or 2015 TV on its
 * port 8000. GET /common/1.0.0/service/startService?appID=... starts it; it then speaks socket.io 0.9: the
 * handshake GET /socket.io/1/ ("sid:heartbeat:close:websocket"), and the websocket
 * /socket.io/1/websocket/&lt;sid&gt;, where it takes the namespace /com.samsung.companion and sends a
 * heartbeat now and then. On it the phone's events carry EMP plugin calls: registerPush
 * ({"eventType":"EMP","plugin"}), callCommon ({"method","type":"EMP","API":"Execute","body":{"plugin","api",
 * "param1".."param4"}}), whose NNavi GetDUID it answers with receiveCommon {"plugin":"NNavi","api":"GetDUID",
 * "result":&lt;the TV's id&gt;}, and whose RemoteControl SendRemoteKey, SendKeyString and SendInputEnd it records
 * ("key", "text", "textEnd"). A phone paired in secure mode sends each event's arguments encrypted with its
 * session key ({@link PinPairingTv}) as [{"Session_Id","body":"[byte,...]"}]. The TV's keyboard events go to
 * the phones registered for RemoteControl pushes as receivePush {"plugin":"RemoteControl","event":100 (shown),
 * 101 (gone) or 102 (its text),"data1","data2"}. It records "emp" (service start, connection) as well.
 */
public final class EmpTv implements StandInTvs.Part {

    static final int PORT = 8000;
    private static final String NAMESPACE = "/com.samsung.companion";
    private static final long HEARTBEAT_S = 20;

    private static final Map<String, Running> RUNNING = new ConcurrentHashMap<>();

    /** One TV's servers and the phones on its channel (registered for RemoteControl pushes). */
    private static final class Running {
        HttpServer http;
        Channel channel;
        TvPort port;
        final Set<WebSocket> pushes = ConcurrentHashMap.newKeySet();
        final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "stand-in TV heartbeat");
            thread.setDaemon(true);
            return thread;
        });
    }

    @Override
    public void start(TvSettings.Tv tv) throws Exception {
        if (!PinPairingTv.isPinPairingTv(tv)) {
            return;
        }
        Running running = new Running();
        running.http = HttpServer.create(new InetSocketAddress(tv.ip, 0), 0);
        running.http.createContext("/common/1.0.0/service/startService", exchange -> {
            Record.add(tv.ip, "emp", "startService " + exchange.getRequestURI().getQuery());
            answer(exchange, "{}");
        });
        running.http.createContext("/socket.io/1/", exchange -> answer(exchange,
                UUID.randomUUID().toString().replace("-", "") + ":" + 3 * HEARTBEAT_S + ":60:websocket"));
        running.http.start();
        running.channel = new Channel(tv, running);
        running.channel.start();
        if (!running.channel.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("the companion channel of " + tv.ip + " did not start");
        }
        running.port = new TvPort(tv.ip, PORT, null, running.http.getAddress(),
                new InetSocketAddress(tv.ip, running.channel.getPort()));
        running.heartbeat.scheduleAtFixedRate(() -> {
            for (WebSocket socket : running.channel.getConnections()) {
                send(socket, "2::");
            }
        }, HEARTBEAT_S, HEARTBEAT_S, TimeUnit.SECONDS);
        RUNNING.put(tv.ip, running);
    }

    @Override
    public void stop(TvSettings.Tv tv) {
        Running running = RUNNING.remove(tv.ip);
        if (running == null) {
            return;
        }
        running.heartbeat.shutdownNow();
        running.port.close();
        try {
            running.channel.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        running.http.stop(0);
    }

    /** "keyboard": a text field on the TV takes the input, and the TV's keyboard comes up. */
    @Override
    public void userDoes(TvSettings.Tv tv, String what) {
        Running running = RUNNING.get(tv.ip);
        if ("keyboard".equals(what) && running != null) {
            Record.add(tv.ip, "keyboard", "shown");
            push(running, 100, "", "");
        }
    }

    /** The TV's keyboard event to the phones registered for RemoteControl pushes. */
    @SuppressWarnings("unchecked")
    private static void push(Running running, int event, String data1, String data2) {
        JSONObject push = new JSONObject();
        push.put("plugin", "RemoteControl");
        push.put("event", event);
        push.put("data1", data1);
        push.put("data2", data2);
        for (WebSocket socket : running.pushes) {
            emit(socket, "receivePush", push);
        }
    }

    @SuppressWarnings("unchecked")
    private static void emit(WebSocket socket, String name, JSONObject arg) {
        JSONObject event = new JSONObject();
        JSONArray args = new JSONArray();
        args.add(arg);
        event.put("name", name);
        event.put("args", args);
        send(socket, "5::" + NAMESPACE + ":" + event.toJSONString());
    }

    private static void send(WebSocket socket, String message) {
        if (socket.isOpen()) {
            socket.send(message);
        }
    }

    /** The socket.io websocket of one TV. */
    private static final class Channel extends WebSocketServer {

        private final TvSettings.Tv tv;
        private final Running running;
        private final CountDownLatch started = new CountDownLatch(1);

        Channel(TvSettings.Tv tv, Running running) {
            super(new InetSocketAddress(tv.ip, 0));
            this.tv = tv;
            this.running = running;
            setReuseAddr(true);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            if (!handshake.getResourceDescriptor().startsWith("/socket.io/1/websocket/")) {
                socket.close(1008, "no such session");
                return;
            }
            send(socket, "1::");
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            if (running.pushes.remove(socket)) {
                Record.add(tv.ip, "emp", "disconnected");
            }
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            // a phone went away
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onMessage(WebSocket socket, String message) {
            // type:id:endpoint:data
            String[] fields = message.split(":", 4);
            if ("1".equals(fields[0]) && fields.length > 2 && NAMESPACE.equals(fields[2])) {
                send(socket, "1::" + NAMESPACE);
                return;
            }
            if (!"5".equals(fields[0]) || fields.length < 4) {
                return;
            }
            try {
                JSONObject event = (JSONObject) JSONValue.parse(fields[3]);
                JSONArray args = (JSONArray) event.get("args");
                Map<String, Object> first = (Map<String, Object>) args.get(0);
                if (first.containsKey("Session_Id")) {
                    args = (JSONArray) JSONValue.parse(decrypt(first));
                    first = (Map<String, Object>) args.get(0);
                }
                if ("registerPush".equals(event.get("name"))) {
                    Record.add(tv.ip, "emp", "registerPush " + first.get("plugin"));
                    if ("RemoteControl".equals(first.get("plugin"))) {
                        running.pushes.add(socket);
                    }
                } else if ("callCommon".equals(event.get("name"))) {
                    call(socket, (Map<String, Object>) first.get("body"));
                }
            } catch (RuntimeException | java.security.GeneralSecurityException e) {
                Record.add(tv.ip, "emp", "unreadable " + message);
            }
        }

        /** The arguments the phone encrypted with the session key: the JSON array's text. */
        private String decrypt(Map<String, Object> encrypted) throws java.security.GeneralSecurityException {
            String key = PinPairingTv.sessionKey(tv.ip, ((Number) encrypted.get("Session_Id")).intValue());
            String[] values = String.valueOf(encrypted.get("body")).replaceAll("[\\[\\] ]", "").split(",");
            byte[] bytes = new byte[values.length];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(values[i]);
            }
            return new String(PinPairingTv.crypt(Cipher.DECRYPT_MODE, key, bytes), StandardCharsets.UTF_8);
        }

        @SuppressWarnings("unchecked")
        private void call(WebSocket socket, Map<String, Object> body) {
            String api = String.valueOf(body.get("api"));
            if ("NNavi".equals(body.get("plugin")) && "GetDUID".equals(api)) {
                JSONObject result = new JSONObject();
                result.put("plugin", "NNavi");
                result.put("api", api);
                result.put("result", "uuid:" + tv.p2pMac.replace(":", ""));
                emit(socket, "receiveCommon", result);
            } else if ("SendRemoteKey".equals(api)) {
                Record.add(tv.ip, "key", body.get("param3") + " " + body.get("param2"));
            } else if ("SendKeyString".equals(api)) {
                Record.add(tv.ip, "text", new String(Base64.getDecoder().decode(String.valueOf(body.get("param2"))),
                        StandardCharsets.UTF_8));
            } else if ("SendInputEnd".equals(api)) {
                // the input is done: the TV's keyboard goes
                Record.add(tv.ip, "textEnd", "");
                push(running, 101, "", "");
            } else {
                Record.add(tv.ip, "emp", api + " " + JSONValue.toJSONString(body));
            }
        }
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            while (in.read() >= 0) {
                // the requests carry nothing the TV reads
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
