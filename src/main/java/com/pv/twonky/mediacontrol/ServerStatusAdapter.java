/*
 * Gives a server status listener five empty callbacks, so a subclass that cares about one event,
 * such as a lost server, overrides only that one.
 */
package com.pv.twonky.mediacontrol;

import java.util.Set;

/**
 * A {@link ServerStatusListener} that ignores every event; subclasses override the ones they need.
 */
public class ServerStatusAdapter implements ServerStatusListener {
    @Override
    public void onServerDetected(ServerContext context, Bookmark server) {
    }

    @Override
    public void onServerLost(ServerContext context, Bookmark server) {
    }

    @Override
    public void onServerOfflineLoaded(ServerContext context, Bookmark server) {
    }

    /**
     * The container set may be null here and is not looked at.
     */
    @Override
    public void onServerUpdated(ServerContext context, Bookmark server, Set<Bookmark> containers) {
    }

    @Override
    public void onContainerItemCountUpdated(ServerContext context, Bookmark container) {
    }
}
