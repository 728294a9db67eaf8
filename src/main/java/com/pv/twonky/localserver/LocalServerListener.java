package com.pv.twonky.localserver;

/**
 * Told of the local server's state and of its scans of the shared folders.
 *
 * @see LocalServer#addLocalServerListener
 */
public interface LocalServerListener {
    void onLocalServerStarted(LocalServer server);

    void onLocalServerStopping(LocalServer server);

    void onLocalServerScanStarted(LocalServer server);

    /** The counts of music tracks, video items and images found so far. */
    void onLocalServerScanProgress(LocalServer server, int musicTracks, int videoItems, int images);

    void onLocalServerScanCompleted(LocalServer server);

    void onLocalServerScanError(LocalServer server);

    void onLocalServerScanCanceled(LocalServer server);
}
