/*
 * Callback contract for renderer state changes: playback start with its Media, progress as time
 * and duration strings, volume changes, pause, resume, stop and exit events.
 */
package com.samsung.multiscreen.msf20.multimedia;

import com.samsung.smartview.multimedia.model.Media;

public interface RenderingStatusListener {

    public void onRendererPlaying(Media media);

    public void mediaRenderingProgress(String renderingTime, String duration);

    public void onRendererVolumeChanged();

    public void onRendererPaused();

    public void onRendererResumed();

    public void onRendererStopped();

    public void onRendererExitTVIR();

    public void onMediaRendererOtherDevice();

}
