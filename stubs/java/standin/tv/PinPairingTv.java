package standin.tv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Part of the stand-in TV (a device these machines lack): what a 2014 or 2015 TV answers on its port 8080
 * when a phone pairs with it by PIN. GET /ws/apps/CloudPINPage tells whether its PIN page is up
 * (&lt;state&gt;running|stopped&lt;/state&gt;), POST there shows its PIN (its settings' pin; 201), DELETE
 * /ws/apps/CloudPINPage/run hides it. /ws/pairing?step=0|1|2&amp;device_id=... runs the pairing, in a small
 * protocol of its own that the phone's pairing library stand-in (standin.shadows.ShadowSecurePairingApi)
 * speaks too: a key agreement (elliptic-curve Diffie-Hellman) whose key also holds the PIN, so that only a
 * phone that typed the PIN the TV shows (or, for a phone paired before, the PIN it paired with) proves it
 * knows the key. Step 1 takes {"auth_data":{"phone_key"}} and gives {"auth_data":{"tv_key"}}; step 2 takes
 * {"auth_data":{"phone_proof"}} and, the proof right, gives {"auth_data":{"session_id","tv_proof"}} with the
 * header Secure-Mode: true, else 401. Both sides then hold the session key, which encrypts the socket.io
 * channel ({@link EmpTv}). It records "pin" (shown, hidden) and "pairing" (each step, "wrong PIN", "paired").
 */
public final class PinPairingTv implements StandInTvs.Part {

    static final int PORT = 8080;
    private static final String PIN_PAGE = "/ws/apps/CloudPINPage";

    private static final Map<String, HttpServer> SERVERS = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> PIN_SHOWN = new ConcurrentHashMap<>();
    /** The phones each TV has paired with (device id to PIN), by its address; a TV keeps them when it is off. */
    private static final Map<String, Map<String, String>> PAIRED = new ConcurrentHashMap<>();
    /** The session keys each TV has agreed, by its address and session id. */
    private static final Map<String, Map<Integer, String>> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, Pending> PENDING = new ConcurrentHashMap<>();
    private static final AtomicInteger SESSION_IDS = new AtomicInteger();

    /** A pairing between steps 1 and 2. */
    private static final class Pending {
        final KeyPair tvKeys;
        final String phoneKey;
        final String pin;

        Pending(KeyPair tvKeys, String phoneKey, String pin) {
            this.tvKeys = tvKeys;
            this.phoneKey = phoneKey;
            this.pin = pin;
        }
    }

    @Override
    public void start(TvSettings.Tv tv) throws IOException {
        if (!isPinPairingTv(tv)) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(tv.ip, PORT), 0);
        server.createContext(PIN_PAGE, exchange -> pinPage(tv, exchange));
        server.createContext("/ws/pairing", exchange -> pairing(tv, exchange));
        server.start();
        SERVERS.put(tv.ip, server);
        PIN_SHOWN.put(tv.ip, false);
    }

    @Override
    public void stop(TvSettings.Tv tv) {
        HttpServer server = SERVERS.remove(tv.ip);
        if (server != null) {
            server.stop(0);
        }
    }

    static boolean isPinPairingTv(TvSettings.Tv tv) {
        return tv.modelYear.startsWith("DEVICE_2014") || tv.modelYear.startsWith("DEVICE_2015");
    }

    /** The key of this session of the TV at this address, or null. */
    static String sessionKey(String ip, int sessionId) {
        Map<Integer, String> sessions = SESSIONS.get(ip);
        return sessions == null ? null : sessions.get(sessionId);
    }

    private static void pinPage(TvSettings.Tv tv, HttpExchange exchange) throws IOException {
        read(exchange);
        switch (exchange.getRequestMethod()) {
            case "GET":
                answer(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><service><name>CloudPINPage</name><state>"
                        + (PIN_SHOWN.get(tv.ip) ? "running" : "stopped") + "</state></service>");
                break;
            case "POST":
                PIN_SHOWN.put(tv.ip, true);
                Record.add(tv.ip, "pin", "shown " + tv.pin);
                answer(exchange, 201, "{}");
                break;
            case "DELETE":
                PIN_SHOWN.put(tv.ip, false);
                Record.add(tv.ip, "pin", "hidden");
                answer(exchange, 200, "{}");
                break;
            default:
                answer(exchange, 405, "{}");
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private static void pairing(TvSettings.Tv tv, HttpExchange exchange) throws IOException {
        String body = read(exchange);
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            String[] keyAndValue = pair.split("=", 2);
            query.put(keyAndValue[0], keyAndValue.length > 1 ? keyAndValue[1] : "");
        }
        String step = query.get("step");
        String deviceId = query.get("device_id");
        Map<String, String> paired = PAIRED.computeIfAbsent(tv.ip, ip -> new ConcurrentHashMap<>());
        Record.add(tv.ip, "pairing", "step " + step);
        try {
            if ("0".equals(step)) {
                answer(exchange, 200, "{}");
            } else if ("1".equals(step)) {
                String pin = PIN_SHOWN.get(tv.ip) ? tv.pin : paired.get(deviceId);
                if (pin == null) {
                    answer(exchange, 403, "{}");
                    return;
                }
                KeyPair tvKeys = keyPair();
                PENDING.put(tv.ip + " " + deviceId, new Pending(tvKeys, authData(body).get("phone_key"), pin));
                JSONObject authData = new JSONObject();
                authData.put("tv_key", encode(tvKeys));
                answer(exchange, 200, wrap(authData));
            } else if ("2".equals(step)) {
                Pending pending = PENDING.remove(tv.ip + " " + deviceId);
                if (pending == null) {
                    answer(exchange, 403, "{}");
                    return;
                }
                String tvKey = encode(pending.tvKeys);
                byte[] key = pairingKey(pending.tvKeys.getPrivate(), pending.phoneKey, pending.pin);
                if (!proof(key, "phone", pending.phoneKey, tvKey).equals(authData(body).get("phone_proof"))) {
                    Record.add(tv.ip, "pairing", "wrong PIN");
                    answer(exchange, 401, "{}");
                    return;
                }
                int sessionId = SESSION_IDS.incrementAndGet();
                SESSIONS.computeIfAbsent(tv.ip, ip -> new ConcurrentHashMap<>()).put(sessionId, sessionKey(key));
                paired.put(deviceId, pending.pin);
                Record.add(tv.ip, "pairing", "paired, session " + sessionId);
                JSONObject authData = new JSONObject();
                authData.put("session_id", sessionId);
                authData.put("tv_proof", proof(key, "tv", pending.phoneKey, tvKey));
                exchange.getResponseHeaders().set("Secure-Mode", "true");
                answer(exchange, 200, wrap(authData));
            } else {
                answer(exchange, 404, "{}");
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            answer(exchange, 400, "{}");
        }
    }

    // The protocol, shared by the TV and the phone's pairing library stand-in.

    /** A new key pair for one pairing. */
    public static KeyPair keyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    /** The public key of the pair, as the other side gets it (Base64). */
    public static String encode(KeyPair keys) {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    /** The pairing's key: the agreed secret and the PIN, hashed together. */
    public static byte[] pairingKey(PrivateKey own, String otherPublicKey, String pin) throws GeneralSecurityException {
        KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
        agreement.init(own);
        agreement.doPhase(KeyFactory.getInstance("EC").generatePublic(
                new X509EncodedKeySpec(Base64.getDecoder().decode(otherPublicKey))), true);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(agreement.generateSecret());
        return digest.digest(pin.getBytes(StandardCharsets.UTF_8));
    }

    /** That side ("phone" or "tv") holds the pairing's key: a MAC of both public keys (hex). */
    public static String proof(byte[] key, String side, String phoneKey, String tvKey) throws GeneralSecurityException {
        return hex(mac(key, side + "|" + phoneKey + "|" + tvKey));
    }

    /** The session key (hex, 16 bytes), drawn from the pairing's key. */
    public static String sessionKey(byte[] key) throws GeneralSecurityException {
        return hex(Arrays.copyOf(mac(key, "session key"), 16));
    }

    /** Encrypts or decrypts (Cipher.ENCRYPT_MODE, DECRYPT_MODE) with the session key: AES. */
    public static byte[] crypt(int mode, String sessionKey, byte[] data) throws GeneralSecurityException {
        byte[] key = new byte[sessionKey.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(sessionKey.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }

    /** The "auth_data" of a step's JSON body. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> authData(String json) {
        Map<String, Object> authData = (Map<String, Object>) ((Map<String, Object>) JSONValue.parse(json)).get("auth_data");
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : authData.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return values;
    }

    /** {"auth_data": authData} */
    @SuppressWarnings("unchecked")
    public static String wrap(Map<String, ?> authData) {
        JSONObject body = new JSONObject();
        body.put("auth_data", new JSONObject(authData));
        return body.toJSONString();
    }

    private static byte[] mac(byte[] key, String text) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String read(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
