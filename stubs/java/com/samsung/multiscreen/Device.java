/*
 * Each getter returns the stored value's string form, or null for an absent key; the three boolean
 * getters are true only for the exact text "true".
 */
package com.samsung.multiscreen;

import java.util.Map;

/**
 * Stand-in for the TV maker's multiscreen client SDK, which no registry serves: the "device" part
 * of a TV's description (GET /api/v2/).
 */
public class Device {

    private final Map<String, Object> data;

    Device(Map<String, Object> data) {
        this.data = data;
    }

    private String get(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    public String getModel() {
        return get("model");
    }

    public String getNetworkType() {
        return get("networkType");
    }

    public String getWifiMac() {
        return get("wifiMac");
    }

    public String getCountryCode() {
        return get("countryCode");
    }

    public String getResolution() {
        return get("resolution");
    }

    public String getId() {
        return get("id");
    }

    public String getDescription() {
        return get("description");
    }

    public String getName() {
        return get("name");
    }

    public String getDeveloperMode() {
        return get("developerMode");
    }

    public String getFirmwareVersion() {
        return get("firmwareVersion");
    }

    public String getDeveloperIP() {
        return get("developerIP");
    }

    public String getSsid() {
        return get("ssid");
    }

    public String getUdn() {
        return get("udn");
    }

    public String getModelName() {
        return get("modelName");
    }

    public String getType() {
        return get("type");
    }

    public String getDuid() {
        return get("duid");
    }

    public String getIp() {
        return get("ip");
    }

    public boolean isSmartHubAgreement() {
        return "true".equals(get("smartHubAgreement"));
    }

    public boolean isGamepadSupport() {
        return "true".equals(get("GamePadSupport"));
    }

    public boolean isVoiceSupport() {
        return "true".equals(get("VoiceSupport"));
    }

    @Override
    public String toString() {
        return "Device" + data;
    }
}
