package com.samsung.multiscreen;

import java.util.Map;

/**
 * Stand-in for the TV maker's multiscreen client SDK, which no registry serves: one client of a
 * channel (this app's own connection, or another device on the same channel), as the TV describes
 * it ({"id", "isHost", "attributes"}).
 */
public class Client {

    private final Channel channel;
    private final String id;
    private final boolean host;
    private final Map<?, ?> attributes;

    Client(Channel channel, Map<?, ?> data) {
        this.channel = channel;
        this.id = String.valueOf(data.get("id"));
        this.host = Boolean.TRUE.equals(data.get("isHost"));
        this.attributes = (Map<?, ?>) data.get("attributes");
    }

    public String getId() {
        return id;
    }

    public Channel getChannel() {
        return channel;
    }

    public boolean isHost() {
        return host;
    }

    @Override
    public String toString() {
        return "Client{id=" + id + ", isHost=" + host + ", attributes=" + attributes + "}";
    }
}
