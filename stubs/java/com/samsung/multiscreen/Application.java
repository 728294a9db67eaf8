package com.samsung.multiscreen;

import android.net.Uri;

/**
 * Stand-in for the TV maker's multiscreen client SDK, which no registry serves: a TV application
 * (by its app id) and the channel for talking to it.
 */
public class Application extends Channel {

    private final String appId;

    Application(Service service, Uri uri, String appId, String channelId) {
        super(service, uri, channelId);
        this.appId = appId;
    }

    @Override
    public String toString() {
        return "Application{appId=" + appId + ", " + super.toString() + "}";
    }
}
