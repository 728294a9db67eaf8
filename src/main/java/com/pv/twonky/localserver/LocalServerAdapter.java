/*
 * Each LocalServerListener callback gets an empty body here, so an override need not call super. A
 * callback added to that interface needs an empty method here too, or this class stops compiling.
 */
package com.pv.twonky.localserver;

/**
 * A {@link LocalServerListener} that ignores every event; subclasses override the ones they need.
 */
public class LocalServerAdapter implements LocalServerListener {
    @Override
    public void onLocalServerStarted(LocalServer server) {
    }

    @Override
    public void onLocalServerStopping(LocalServer server) {
    }

    @Override
    public void onLocalServerScanStarted(LocalServer server) {
    }

    @Override
    public void onLocalServerScanProgress(LocalServer server, int musicTracks, int videoItems, int images) {
    }

    @Override
    public void onLocalServerScanCompleted(LocalServer server) {
    }

    @Override
    public void onLocalServerScanError(LocalServer server) {
    }

    @Override
    public void onLocalServerScanCanceled(LocalServer server) {
    }
}
