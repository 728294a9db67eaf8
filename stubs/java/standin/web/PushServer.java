package standin.web;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.PushHost;
import standin.tv.Record;

/**
 * Stand-in for the push server (placeholder host push.example), a remote server that can't be had here. The app
 * registers its device with it (PUT /device/&lt;device id&gt;, the push token in the JSON body), answered 201.
 * {@link #push} has it send one of its notifications (stubs/resources/standin/web/push.json, by index) to the
 * token of each registered device, through the push host ({@link PushHost}).
 */
public final class PushServer implements Web.Site {

    static final String HOST = "push.example";
    private static final String DEVICE = "/device/";
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    @Override
    public Web.Response handle(Web.Request request) {
        if (request.method.equals("PUT") && request.path.startsWith(DEVICE)) {
            Object token = ((JSONObject) JSONValue.parse(request.bodyText())).get("token");
            if (token == null) {
                return Web.Response.json(400, "{\"error\":\"no token\"}");
            }
            TOKENS.put(request.path.substring(DEVICE.length()), (String) token);
            return Web.Response.json(201, "{}");
        }
        return Web.Response.text(404, "not found");
    }

    /** Sends notification number n of push.json to every registered device. */
    @SuppressWarnings("unchecked")
    public static void push(String n) throws Exception {
        JSONArray notifications;
        try (Reader reader = new InputStreamReader(PushServer.class.getResourceAsStream("/standin/web/push.json"),
                StandardCharsets.UTF_8)) {
            notifications = (JSONArray) JSONValue.parse(reader);
        }
        Map<String, String> data = new HashMap<>((JSONObject) notifications.get(Integer.parseInt(n)));
        Record.add(HOST, "push", data.get("title") + " to " + TOKENS.keySet());
        for (String token : TOKENS.values()) {
            PushHost.send(token, data);
        }
    }
}
