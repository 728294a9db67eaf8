package com.pv.twonky.mediacontrol;

/**
 * Told of the renderers a {@link RendererContext} sees come and go, and of what the renderer it
 * points at does.
 */
public interface RendererStatusListener {
    void onRendererDetected(RendererContext context, Bookmark renderer);

    void onRendererLost(RendererContext context, Bookmark renderer);

    void onRendererStatusChanged(RendererContext context);

    void onRendererErrorStatusChanged(RendererContext context);

    void onRendererPlaying(RendererContext context);

    void onRendererPausedPlayback(RendererContext context);

    void onRendererStopped(RendererContext context);

    void onRendererVolumeChanged(RendererContext context);
}
