package standin.tv;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the stand-in TV (a device these machines lack): the TV apps behind its channels
 * samsung.remote.control (keys, text, pointer, voice, and the TV-app requests "ed.*") and
 * samsung.gamepad.control. It records what it gets (kinds "key", "text", "textEnd", "move", "click",
 * "voice", "gamepad", "launch", "tune", or the event's name), goes to standby on its power key (a TV that isn't
 * an art TV), answers the TV-app requests from
 * stubs/resources/standin/msf/apps.json and its icons, and sends the keyboard, touch, voice-app and
 * TV-app events the app listens for (the methods below, for the tests and the start). Its voice app listens
 * while the remote's voice key is held.
 */
public final class RemoteChannel {

    static final String REMOTE = "samsung.remote.control";
    static final String GAMEPAD = "samsung.gamepad.control";
    private static final String DATA = "/standin/msf/";

    /** The TV's keyboard and touch pad, as GET /remoteControl/ tells them. */
    static final class State {
        volatile boolean touchEnabled = true;
        volatile String imeStatus = "end";
        volatile String imeText;
    }

    private static final Map<String, State> STATES = new ConcurrentHashMap<>();
    private static JSONObject data;

    private RemoteChannel() {
    }

    static State state(String ip) {
        return STATES.computeIfAbsent(ip, key -> new State());
    }

    /** What a client sends on the remote channel. */
    @SuppressWarnings("unchecked")
    static void onRemote(MsfChannels tv, MsfChannels.Client from, JSONObject message, byte[] payload) {
        String ip = tv.tv.ip;
        JSONObject params = (JSONObject) message.get("params");
        if ("ms.remote.control".equals(message.get("method"))) {
            String cmd = String.valueOf(params.get("Cmd"));
            switch (String.valueOf(params.get("TypeOfRemote"))) {
                case "SendRemoteKey":
                    voiceKey(ip, String.valueOf(params.get("DataOfCmd")), cmd);
                    Record.add(ip, "key", params.get("DataOfCmd") + " " + cmd);
                    if (!tv.tv.artMode && "Click".equals(cmd) && String.valueOf(params.get("DataOfCmd")).endsWith("KEY_POWER")) {
                        // switched off: off the network, not on this channel's thread
                        new Thread(() -> Standby.sleep(ip), "stand-in TV power").start();
                    }
                    return;
                case "SendInputString":
                    Record.add(ip, "text", new String(Base64.getDecoder().decode(cmd), StandardCharsets.UTF_8));
                    return;
                case "SendInputEnd":
                    Record.add(ip, "textEnd", "");
                    return;
                case "ProcessMouseDevice":
                    if ("Move".equals(cmd)) {
                        JSONObject position = (JSONObject) params.get("Position");
                        Record.add(ip, "move", position.get("x") + "," + position.get("y"));
                    } else {
                        Record.add(ip, "click", cmd);
                    }
                    return;
                default:
                    Record.add(ip, "ms.remote.control", params.toJSONString());
                    return;
            }
        }
        String event = String.valueOf(params.get("event"));
        Object request = params.get("data");
        switch (event) {
            case "ms.voice.control":
                // 4-byte big-endian length, then the recorded sound
                Record.add(ip, "voice", (payload == null ? 0 : payload.length - 4) + " bytes");
                return;
            case "ed.edenApp.get":
                reply(tv, from, event, "data", data().get("launcherApps"));
                break;
            case "ed.installedApp.get":
                reply(tv, from, event, "data", data().get("installedApps"));
                break;
            case "ed.searchInfo.get":
                reply(tv, from, event, "searchinfo", data().get("searchInfo"));
                break;
            case "ed.apps.icon":
                String iconPath = String.valueOf(((Map<?, ?>) request).get("iconPath"));
                JSONObject icon = answer("iconPath", iconPath);
                byte[] image = read(DATA + "icons/" + iconPath.substring(iconPath.lastIndexOf('/') + 1));
                icon.put("imageBase64", image == null ? null : Base64.getEncoder().encodeToString(image));
                tv.send(from, event, icon, null, null);
                break;
            case "ed.apps.launch":
                Record.add(ip, "launch", JSONValue.toJSONString(request));
                return;
            case "ed.mvpd.tune":
                Record.add(ip, "tune", String.valueOf(((Map<?, ?>) request).get("actionUrl")));
                return;
            default:
                break;
        }
        Record.add(ip, event, JSONValue.toJSONString(request));
    }

    /** What a client sends on the gamepad channel. */
    static void onGamepad(MsfChannels tv, MsfChannels.Client from, JSONObject message, byte[] payload) {
        JSONObject params = (JSONObject) message.get("params");
        Record.add(tv.tv.ip, "gamepad", params.get("TypeOfRemote") + " " + params.get("Cmd") + " "
                + params.get("DataOfCmd") + " " + JSONValue.toJSONString(params.get("Position")));
    }

    /** The TV's keyboard comes up (for a password, or plain text of at most maxLength characters). */
    public static void showKeyboard(String ip, boolean password, int maxLength) {
        state(ip).imeStatus = password ? "password" : "input";
        state(ip).imeText = null;
        sendToAll(ip, "ms.remote.imeStart", password ? "password" : "input", maxLength);
    }

    /** The text in the TV's keyboard changed (the cursor at position). */
    public static void updateKeyboard(String ip, String text, int position) {
        state(ip).imeText = Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
        sendToAll(ip, "ms.remote.imeUpdate", state(ip).imeText, position);
    }

    public static void hideKeyboard(String ip) {
        state(ip).imeStatus = "end";
        sendToAll(ip, "ms.remote.imeEnd", null, null);
    }

    public static void enableTouch(String ip, boolean enabled) {
        state(ip).touchEnabled = enabled;
        sendToAll(ip, enabled ? "ms.remote.touchEnable" : "ms.remote.touchDisable", null, null);
    }

    /** The TV's voice app changes: "hide", "recording", "processing" or "standby". */
    public static void voiceApp(String ip, String status) {
        sendToAll(ip, "ms.voiceApp." + status, null, null);
    }

    /** The voice key held on the remote: the TV's voice app listens until it is let go, then works on what it heard. */
    private static void voiceKey(String ip, String key, String cmd) {
        if ("KEY_BT_VOICE".equals(key) && !"Click".equals(cmd)) {
            voiceApp(ip, "Press".equals(cmd) ? "recording" : "processing");
        }
    }

    /** The TV's apps or their content rows changed. */
    public static void appsUpdated(String ip, String updateType) {
        sendToAll(ip, "ed.edenTV.update", answer("update_type", updateType), null);
    }

    @SuppressWarnings("unchecked")
    private static void sendToAll(String ip, String event, Object data, Integer length) {
        MsfChannels tv = MsfTv.channels(ip);
        if (tv == null) {
            throw new IllegalStateException("no stand-in TV is up at " + ip);
        }
        for (MsfChannels.Client client : tv.clientsOf(REMOTE)) {
            JSONObject message = answer("event", event);
            message.put("data", data);
            message.put("from", "host");
            if (length != null) {
                message.put("length", length);
            }
            tv.send(client, message, null);
        }
    }

    private static void reply(MsfChannels tv, MsfChannels.Client to, String event, String key, Object value) {
        tv.send(to, event, answer(key, value), null, null);
    }

    @SuppressWarnings("unchecked")
    private static JSONObject answer(String key, Object value) {
        JSONObject answer = new JSONObject();
        answer.put(key, value);
        return answer;
    }

    /** The TV's apps, their content rows and its search details. */
    static synchronized JSONObject data() {
        if (data == null) {
            try (Reader reader = new InputStreamReader(RemoteChannel.class.getResourceAsStream(DATA + "apps.json"),
                    StandardCharsets.UTF_8)) {
                data = (JSONObject) JSONValue.parseWithException(reader);
            } catch (Exception e) {
                throw new IllegalStateException("can't read the stand-in TV's apps", e);
            }
        }
        return data;
    }

    /** Whether the TV has this app installed. */
    static boolean installed(String appId) {
        for (Object app : (JSONArray) data().get("installedApps")) {
            if (appId.equals(((Map<?, ?>) app).get("appId"))) {
                return true;
            }
        }
        return false;
    }

    private static byte[] read(String resource) {
        try (InputStream in = RemoteChannel.class.getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
