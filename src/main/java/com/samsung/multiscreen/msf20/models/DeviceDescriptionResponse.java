package com.samsung.multiscreen.msf20.models;

import java.io.Serializable;

/**
 * A TV's device description, the reply of GET /api/v2/. isSupport is the JSON text of the TV's
 * support flags (keys as in Support). Serializable, as DiskCacheManager keeps it per P2P MAC.
 */
public class DeviceDescriptionResponse implements Serializable {

    private String id;
    private String name;
    private String version;
    private String type;
    private String uri;
    private DeviceDescriptionDevice device;
    private String isSupport;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public DeviceDescriptionDevice getDevice() {
        return device;
    }

    public void setDevice(DeviceDescriptionDevice device) {
        this.device = device;
    }

    public String getIsSupport() {
        return isSupport;
    }

    public void setSupport(String isSupport) {
        this.isSupport = isSupport;
    }
}
