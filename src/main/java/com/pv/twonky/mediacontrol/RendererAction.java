package com.pv.twonky.mediacontrol;

import java.util.Set;

/**
 * The transport actions a renderer may offer, each with its UPnP action name and a bit of its own.
 */
public enum RendererAction {
    PLAY("Play"),
    PAUSE("Pause"),
    STOP("Stop"),
    SEEK("Seek"),
    SEEK_MILLIS("X_DLNA_SeekTime"),
    SEEK_BYTES("X_DLNA_SeekByte");

    private final String mActionName;

    RendererAction(String actionName) {
        mActionName = actionName;
    }

    /** The name of the action as a renderer lists it among its current transport actions. */
    public String getActionName() {
        return mActionName;
    }

    /** The actions as bits, one per action (bit n for the action of ordinal n). */
    public static int toBits(Set<RendererAction> actions) {
        int bits = 0;
        for (RendererAction action : actions) {
            bits |= 1 << action.ordinal();
        }
        return bits;
    }
}
