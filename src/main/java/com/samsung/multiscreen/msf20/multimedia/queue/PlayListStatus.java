package com.samsung.multiscreen.msf20.multimedia.queue;

/**
 * {@link PlayListStatus} enum is used to show User Playlist Status of the Queue.
 *
 */
public enum PlayListStatus {
    /**
     * UNKNOWN and STOPPED keep a renderer stop from advancing the queue.
     */
    UNKNOWN,
    PLAYING,
    PAUSED,
    STOPPED
}
