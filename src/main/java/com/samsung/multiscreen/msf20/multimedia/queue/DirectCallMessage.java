/*
 * Two message kinds that name which remote screen to show directly.
 */
package com.samsung.multiscreen.msf20.multimedia.queue;

public enum DirectCallMessage {
    SHOW_TV_REMOTE, SHOW_MINI_PLAYER_REMOTE
}
