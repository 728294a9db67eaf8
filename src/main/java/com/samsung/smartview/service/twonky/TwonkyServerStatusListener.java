/*
 * Watches for media-server discovery and remembers the bookmark of the server that reports itself
 * as the local device. The ServerContext passed to the constructor serves as a probe: its cursor
 * is moved to each detected server to read that server's metadata, and when the server is local,
 * the callback's own context is moved onto it as well.
 */
package com.samsung.smartview.service.twonky;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.ServerContext;
import com.pv.twonky.mediacontrol.ServerStatusAdapter;
import com.pv.twonky.metadata.DeviceMetadata;

import java.util.logging.Logger;

public class TwonkyServerStatusListener extends ServerStatusAdapter {

    private static final String CLASS_NAME = TwonkyServerStatusListener.class
            .getName();
    private static final Logger logger = Logger.getLogger(CLASS_NAME);

    /**
     * Probe context; every detection moves its cursor, so it is left on the last detected server.
     */
    private final ServerContext serverContext;
    private Bookmark mediaServerBookmark;

    public TwonkyServerStatusListener(ServerContext serverContext) {
        super();
        this.serverContext = serverContext;
    }

    public Bookmark getMediaServerBookmark() {
        return mediaServerBookmark;
    }

    /**
     * Offline-loaded servers are ignored.
     */
    @Override
    public void onServerOfflineLoaded(ServerContext context, Bookmark bookmark) {
    }

    @Override
    public void onServerDetected(ServerContext context,
                                 Bookmark serverBookmark) {
        logger.entering(CLASS_NAME, "onServerDetected");

        // Only the local media server is selected
        if (serverContext != null && serverContext.goBookmark(serverBookmark)) {
            String isLocalMedia = serverContext.extractMetadata(
                    DeviceMetadata.IS_LOCAL_DEVICE, 0);
            logger.info("isLocal " + isLocalMedia);
            // Matches only the exact metadata string "true"; a later local detection overwrites
            // the stored bookmark, which stays null until a local server is found.
            if ("true".equals(isLocalMedia)) {
                context.goBookmark(serverBookmark);
                this.mediaServerBookmark = serverBookmark;
            }
        }
    }

}
