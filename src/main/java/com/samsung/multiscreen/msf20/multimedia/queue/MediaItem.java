/*
 * Pairs a Media with the mode, queue or push, in which it is sent; equality looks only at the
 * Media.
 */
package com.samsung.multiscreen.msf20.multimedia.queue;

import com.samsung.smartview.multimedia.model.Media;

/**
 * Data object which contains the media smartview and its PlayMode
 *
 */
public class MediaItem {

    private Media mMedia;
    private PlayMode mPlayMode;



    public MediaItem(Media media, PlayMode playMode) {
        mMedia = media;
        mPlayMode = playMode;
    }

    public Media getMedia() {
        return mMedia;
    }

    public void setMedia(Media mMedia) {
        this.mMedia = mMedia;
    }

    public PlayMode getPlayMode() {
        return mPlayMode;
    }

    public void setPlayMode(PlayMode mPlayMode) {
        this.mPlayMode = mPlayMode;
    }

    @Override
    public String toString() {
        // Throws NullPointerException if the media is null.
        return mMedia.getType() + ", " + mMedia.getName() + ", " + mMedia.getPath() + ", " + mPlayMode;
    }

    /**
     * Overloads rather than overrides Object.equals, so hash-based collections still compare items
     * by identity; the play mode is ignored.
     */
    public boolean equals(MediaItem obj) {
        return this.mMedia.equals(obj.getMedia()) ;
    }

    public enum PlayMode {
        QUEUE_MODE,
        PUSH_MODE
    }

}
