/*
 * Gives each of the eight RendererStatusListener methods an empty body. RendererContextImpl's
 * status callback invokes them with mThis as the context, and the detected and lost events may
 * carry a null bookmark when the native text was empty.
 */
package com.pv.twonky.mediacontrol;

/**
 * A {@link RendererStatusListener} that ignores every event; subclasses override the ones they need.
 */
public class RendererStatusAdapter implements RendererStatusListener {
    @Override
    public void onRendererDetected(RendererContext context, Bookmark renderer) {
    }

    @Override
    public void onRendererLost(RendererContext context, Bookmark renderer) {
    }

    @Override
    public void onRendererStatusChanged(RendererContext context) {
    }

    @Override
    public void onRendererErrorStatusChanged(RendererContext context) {
    }

    @Override
    public void onRendererPlaying(RendererContext context) {
    }

    @Override
    public void onRendererPausedPlayback(RendererContext context) {
    }

    @Override
    public void onRendererStopped(RendererContext context) {
    }

    @Override
    public void onRendererVolumeChanged(RendererContext context) {
    }
}
