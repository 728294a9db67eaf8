/*
 * Declares the operations a media-sharing backend offers the app: server start and stop, TV setup
 * through setTwonkyOption, volume and resolution settings, and sending a Media item, then pausing,
 * seeking, resuming or stopping it. Playback calls report back through a MultiMediaControlHandler,
 * typed PlayMediaResult for sendMedia and Boolean for the others. The state queries return the
 * renderer state, the TV render state and the now-playing Media directly.
 */
package com.samsung.smartview.multimedia;

import com.pv.twonky.mediacontrol.RendererState;
import com.samsung.smartview.dlna.control.multiscreen.PlayMediaResult;
import com.samsung.smartview.multimedia.control.MultiMediaControlHandler;
import com.samsung.smartview.multimedia.model.Media;
import com.samsung.smartview.multimedia.twonky.MultiMediaTVListener;
import com.sec.android.app.qwertyremocon.rccore.TVINFO;

public interface IMediaShareWrapper {

    void startServer(IMediaServerStartResult<Boolean> mediaServerResult);

    void stopServer();

    boolean isServerStarted();

    void setTwonkyOption(TVINFO tvInfo);

    boolean setVolume(int volume);

    int getVolume();

    /**
     * Sends provided media to TV.
     *
     * @param media      Media object to be played.
     * @param playHandler Handler to call with action result
     * @return result of the play request.
     */
    boolean sendMedia(Media media, MultiMediaControlHandler<PlayMediaResult> playHandler);

    void setMediaType(MediaTypeConstants mediaTypeConstants);

    boolean setTVResolution(TVResolutionOptions tvResolutionOption);

    void pauseItem(MultiMediaControlHandler<Boolean> playHandler);

    void seekItem(MultiMediaControlHandler<Boolean> playHandler, long progressTime);

    void resumeItem(MultiMediaControlHandler<Boolean> playHandler);

    void stopItem(MultiMediaControlHandler<Boolean> playHandler);

    RendererState getState();

    Media getNowPlayingMedia();

    MultiMediaTVListener.TVRenderListener.TVRenderState getTVRenderState();

    void setNowPlayingItemForceFull(Media curmedia);
}
