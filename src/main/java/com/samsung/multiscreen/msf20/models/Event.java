package com.samsung.multiscreen.msf20.models;

/**
 * A usage log entry posted to /log_event, e.g. the launch of content on the TV. Gson writes the
 * fields under their own names.
 */
public class Event {

    private String event;
    private String deviceId;
    private String appId;
    private String appName;
    private String metaTag;
    private String contentTitle;

    public Event(String event) {
        this.event = event;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setMetaTag(String metaTag) {
        this.metaTag = metaTag;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }
}
