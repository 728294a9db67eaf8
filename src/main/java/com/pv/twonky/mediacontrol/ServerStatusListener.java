package com.pv.twonky.mediacontrol;

import java.util.Set;

/**
 * Told of the media servers a {@link ServerContext} sees come, go and change.
 */
public interface ServerStatusListener {
    void onServerDetected(ServerContext context, Bookmark server);

    void onServerLost(ServerContext context, Bookmark server);

    void onServerOfflineLoaded(ServerContext context, Bookmark server);

    /**
     * @param containers the containers that changed, or null if not known
     */
    void onServerUpdated(ServerContext context, Bookmark server, Set<Bookmark> containers);

    void onContainerItemCountUpdated(ServerContext context, Bookmark container);
}
