package com.samsung.multiscreen.msf20.multimedia;

import com.samsung.multiscreen.msf20.multimedia.queue.MediaItem;

/**
 * Class containing check-point info of the currently rendered media item
 */
public class RenderedMediaInfo {

    /**
     * Created on first getInstance call and then shared by every caller, so both items below are
     * process-wide state.
     */
    private static RenderedMediaInfo instance = null;
    /**
     * The {@link MediaItem} that should be rendered.
     */
    private MediaItem mMediaItemToRender = null;

    /**
     * The {@link MediaItem} that is currently rendered.
     */
    private MediaItem mNowRenderingMediaItem = null;

    private RenderedMediaInfo() {
    }

    public static RenderedMediaInfo getInstance() {
        if (RenderedMediaInfo.instance == null) {
            RenderedMediaInfo.instance = new RenderedMediaInfo();
        }

        return RenderedMediaInfo.instance;
    }

    public MediaItem getMediaItemToRender() {
        return mMediaItemToRender;
    }

    public void setMediaItemToRender(MediaItem mMediaItemToRender) {
        this.mMediaItemToRender = mMediaItemToRender;
    }

    public MediaItem getNowRenderingMediaItem() {
        return mNowRenderingMediaItem;
    }

    public void setNowRenderingMediaItem(MediaItem nowPlayingMediaItem) {
        this.mNowRenderingMediaItem = nowPlayingMediaItem;
    }

    // TODO Very carefully : it can occurs NullPointerException
    public boolean equalsNowRenderingMediaItem(MediaItem mediaItem) {
        // Compares only the Media objects; the play mode of either item is ignored.
        return mNowRenderingMediaItem.getMedia().equals(mediaItem.getMedia());
    }

    /**
     * Clears both the requested item and the currently rendered item.
     */
    public void reset() {
        mMediaItemToRender = null;
        mNowRenderingMediaItem = null;
    }
}
