/*
 * Callbacks for TV renderer play, pause, resume, stop and volume events; progress arrives as
 * position and duration strings.
 */
package com.samsung.smartview.multimedia;

import com.samsung.smartview.multimedia.model.Media;

public interface ITVStateListener {

    public void onRendererPlaying(Media media);

    public void onRendererPaused();

    public void onRendererResumed();

    public void onMediaRendererOtherDevice();

    public void onRendererVolumeChanged();

    public void onRendererStopped();

    public void onRendererExitTVIR();

    public void mediaRenderingProgress(String pos, String dur);
}
