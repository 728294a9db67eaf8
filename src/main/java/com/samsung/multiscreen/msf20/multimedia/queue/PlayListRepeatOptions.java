package com.samsung.multiscreen.msf20.multimedia.queue;

/**
 * {@link PlayListRepeatOptions} enum is used to show Repeat Status of the Playlist.
 *
 */
public enum PlayListRepeatOptions {
    /**
     * The setter in MultiMediaPlaylist only assigns REPEAT_OFF or REPEAT_ALL.
     */
    REPEAT_OFF,
    REPEAT_SINGLE, /* currently we don't have REPEAT_SINGLE implemented */
    REPEAT_ALL
}
