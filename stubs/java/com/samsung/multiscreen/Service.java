package com.samsung.multiscreen;

import android.content.Context;
import android.net.Uri;

import com.samsung.multiscreen.msf20.multiscreen.ble.wow.Wow;
import com.samsung.multiscreen.util.HttpUtil;
import com.samsung.multiscreen.util.JSONUtil;

import java.util.Map;

/**
 * Stand-in for the TV maker's multiscreen client SDK, which no registry serves: a TV's multiscreen
 * service, built from the description the TV gives at its service URI (GET http://&lt;tv&gt;:8001/api/v2/,
 * or https://&lt;tv&gt;:8002/api/v2/): {"id","name","version","type","device":{..},"isSupport":"&lt;JSON text&gt;"}.
 */
public class Service {

    private final Uri uri;
    private final Map<String, Object> description;

    private Service(Uri uri, Map<String, Object> description) {
        this.uri = uri;
        this.description = description;
    }

    public static void getByURI(Uri uri, Result<Service> result) {
        getByURI(uri, 10000, result);
    }

    /** Fetches the TV's description from its service URI; the result comes on a worker thread. */
    public static void getByURI(final Uri uri, int timeoutMs, Result<Service> result) {
        HttpUtil.executeJSONRequest(uri, "GET", timeoutMs, HttpHelper.createHttpCallback(
                new HttpUtil.ResultCreator<Service>() {
                    @Override
                    public Service createResult(Map<String, Object> data) {
                        return new Service(uri, data);
                    }
                }, result));
    }

    /**
     * Wakes a TV in standby over the network: the Wake-on-LAN packet for the TV's Wi-Fi MAC, sent by the
     * app's own sender (Wow).
     */
    public static void WakeOnWirelessLan(String macAddress) {
        new Wow(macAddress).sendWOWL();
    }

    public static Search search(Context context) {
        return new Search();
    }

    /** Fetches the TV's description again, for its device part. */
    public void getDeviceInfo(Result<Device> result) {
        HttpUtil.executeJSONRequest(uri, "GET", HttpHelper.createHttpCallback(
                new HttpUtil.ResultCreator<Device>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public Device createResult(Map<String, Object> data) {
                        return new Device((Map<String, Object>) data.get("device"));
                    }
                }, result));
    }

    public Uri getUri() {
        return uri;
    }

    public String getId() {
        return (String) description.get("id");
    }

    public String getName() {
        return (String) description.get("name");
    }

    public String getVersion() {
        return (String) description.get("version");
    }

    public String getType() {
        return (String) description.get("type");
    }

    /** What the TV supports: a Map whose toString() is the JSON text of the description's "isSupport". */
    public Map<String, Object> getIsSupport() {
        Map<String, Object> support = JSONUtil.toJSONObjectMap(description.get("isSupport"));
        return support == null ? new org.json.simple.JSONObject() : support;
    }

    public boolean isSupport(String key) {
        return "true".equals(String.valueOf(getIsSupport().get(key)));
    }

    public Channel createChannel(Uri channelUri) {
        return new Channel(this, uri, channelUri.toString());
    }

    public Application createApplication(String appId, String channelId) {
        return new Application(this, uri, appId, channelId);
    }

    /** The remote control, or null where the TV has none. */
    public RemoteControl createRemoteControl() {
        return isSupport("remote_available") ? new RemoteControl(this, uri) : null;
    }

    /** The gamepad control, or null where the TV takes no gamepad. */
    public GamepadControl createGamepadControl() {
        Object device = description.get("device");
        return device instanceof Map && "true".equals(((Map<?, ?>) device).get("GamePadSupport"))
                ? new GamepadControl(this, uri) : null;
    }

    @Override
    public String toString() {
        return "Service{id=" + getId() + ", name=" + getName() + ", uri=" + uri + "}";
    }
}
