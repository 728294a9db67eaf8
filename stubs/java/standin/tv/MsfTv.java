package standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Part of the stand-in TV (a device these machines lack): what a 2016 or later TV answers on its ports
 * 8001 (HTTP) and 8002 (HTTPS, with a certificate of its own: stubs/resources/standin/msf/tv.p12).
 * HTTP: GET /api/v2/ (the TV's description, with its "isSupport" JSON text), GET
 * /api/v2/applications/&lt;app id&gt; (200 for an installed app or the TV's extra-key service, else 404), GET
 * /remoteControl/ (touch pad and keyboard state), POST /remoteControl/imeInput/&lt;Base64 text&gt; (text typed
 * into the keyboard). The websocket channels on the same ports: {@link MsfChannels}, with the TV apps of
 * {@link #APPS}.
 */
public final class MsfTv implements StandInTvs.Part {

    /** The TV apps behind the channels, by channel id. */
    static final Map<String, MsfChannels.App> APPS = new HashMap<>();

    static {
        APPS.put(RemoteChannel.REMOTE, RemoteChannel::onRemote);
        APPS.put(RemoteChannel.GAMEPAD, RemoteChannel::onGamepad);
    }

    /** The TV's own service behind the remote's extra key, which the app asks for as an app. */
    private static final String EXTRA_SERVICE = "ExtraService";

    private static final Map<String, Running> RUNNING = new ConcurrentHashMap<>();
    private static SSLContext tls;

    /** One TV's servers. */
    private static final class Running {
        HttpServer http;
        MsfChannels channels;
        TvPort plain;
        TvPort secure;
    }

    @Override
    public void start(TvSettings.Tv tv) throws Exception {
        Running running = new Running();
        running.http = HttpServer.create(new InetSocketAddress(tv.ip, 0), 0);
        running.http.createContext("/api/v2/", exchange -> answer(tv, exchange));
        running.http.createContext("/remoteControl/", exchange -> answer(tv, exchange));
        running.http.start();
        running.channels = new MsfChannels(tv);
        InetSocketAddress channels = running.channels.begin();
        running.plain = new TvPort(tv.ip, 8001, null, running.http.getAddress(), channels);
        running.secure = new TvPort(tv.ip, 8002, tls(), running.http.getAddress(), channels);
        RUNNING.put(tv.ip, running);
    }

    @Override
    public void stop(TvSettings.Tv tv) {
        Running running = RUNNING.remove(tv.ip);
        if (running == null) {
            return;
        }
        running.plain.close();
        running.secure.close();
        try {
            running.channels.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        running.http.stop(0);
    }

    /**
     * "keyboard" or "password": a text or password field on a 2016 or later TV takes the input, and the TV's
     * keyboard comes up; "keyboard:close": the TV closes its keyboard; "allow", "deny": how its user answers a
     * phone it doesn't know yet (2017 TVs).
     */
    @Override
    public void userDoes(TvSettings.Tv tv, String what) {
        if ("allow".equals(what) || "deny".equals(what)) {
            tv.newClients = what;
        }
        if (!RUNNING.containsKey(tv.ip) || Integer.parseInt(tv.modelYear.replaceAll("\\D", "")) < 2016
                || !what.startsWith("keyboard") && !what.equals("password")) {
            return;
        }
        Record.add(tv.ip, "keyboard", what.equals("keyboard:close") ? "closed" : "shown");
        if (what.equals("keyboard:close")) {
            RemoteChannel.hideKeyboard(tv.ip);
        } else {
            RemoteChannel.showKeyboard(tv.ip, what.equals("password"), 64);
        }
    }

    /** The channel server of the TV at this address, while it is up. */
    static MsfChannels channels(String ip) {
        Running running = RUNNING.get(ip);
        return running == null ? null : running.channels;
    }

    @SuppressWarnings("unchecked")
    private static void answer(TvSettings.Tv tv, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Record.add(tv.ip, "http", method + " " + path);
        try (InputStream in = exchange.getRequestBody()) {
            while (in.read() >= 0) {
                // the requests carry nothing the TV reads
            }
        }
        JSONObject body = null;
        if (path.equals("/api/v2/") && method.equals("GET")) {
            body = description(tv);
        } else if (path.startsWith("/api/v2/applications/") && method.equals("GET")) {
            String appId = path.substring("/api/v2/applications/".length());
            if (RemoteChannel.installed(appId) || appId.equals(EXTRA_SERVICE)) {
                body = new JSONObject();
                body.put("id", appId);
                body.put("running", false);
                body.put("visible", true);
            }
        } else if (path.equals("/remoteControl/") && method.equals("GET")) {
            RemoteChannel.State state = RemoteChannel.state(tv.ip);
            body = new JSONObject();
            body.put("touchEnable", state.touchEnabled ? "enable" : "disable");
            body.put("imeStatus", state.imeStatus);
            if (state.imeText != null) {
                body.put("imeText", state.imeText);
            }
        } else if (path.startsWith("/remoteControl/imeInput/") && method.equals("POST")) {
            Record.add(tv.ip, "text", new String(Base64.getMimeDecoder().decode(
                    path.substring("/remoteControl/imeInput/".length())), StandardCharsets.UTF_8));
            body = new JSONObject();
        }
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body.toJSONString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The TV's description, as GET /api/v2/ gives it. */
    @SuppressWarnings("unchecked")
    private static JSONObject description(TvSettings.Tv tv) {
        String year = tv.modelYear.replaceAll("\\D", "");
        String id = "uuid:" + tv.p2pMac.replace(":", "");
        JSONObject device = new JSONObject();
        device.put("type", "Smart TV");
        device.put("duid", id);
        device.put("model", year.substring(2) + "_STANDIN_UHD");
        device.put("modelName", tv.model);
        device.put("description", "Stand-in TV");
        device.put("networkType", "wireless");
        device.put("ssid", standin.Host.BSSID);
        device.put("ip", tv.ip);
        device.put("firmwareVersion", "Unknown");
        device.put("name", tv.name);
        device.put("id", id);
        device.put("udn", id);
        device.put("resolution", "3840x2160");
        device.put("countryCode", tv.countryCode);
        device.put("msfVersion", "2.0.25");
        device.put("smartHubAgreement", "true");
        device.put("VoiceSupport", "true");
        device.put("GamePadSupport", "true");
        device.put("wifiMac", tv.mac);
        device.put("developerMode", "0");
        device.put("developerIP", "");
        JSONObject support = new JSONObject();
        for (String key : new String[] {"DMP_available", "EDEN_available", "ImeSyncedSupport", "remote_available",
                "remote_fourDirections", "remote_touchPad", "remote_voiceControl"}) {
            support.put(key, "true");
        }
        support.put("DMP_DRM_PLAYREADY", "false");
        support.put("DMP_DRM_WIDEVINE", "false");
        support.put("FrameTVSupport", String.valueOf(tv.artMode));
        JSONObject description = new JSONObject();
        description.put("id", id);
        description.put("name", tv.name);
        description.put("version", "2.0.25");
        description.put("type", "Smart TV");
        description.put("uri", "http://" + tv.ip + ":8001/api/v2/");
        description.put("device", device);
        description.put("isSupport", support.toJSONString());
        return description;
    }

    /** TLS with the TV's own certificate. */
    private static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            char[] password = "standin".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = MsfTv.class.getResourceAsStream("/standin/msf/tv.p12")) {
                keys.load(in, password);
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, password);
            tls = SSLContext.getInstance("TLS");
            tls.init(keyManagers.getKeyManagers(), null, null);
        }
        return tls;
    }
}
