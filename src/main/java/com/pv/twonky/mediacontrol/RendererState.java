package com.pv.twonky.mediacontrol;

/**
 * What a renderer is doing, as read at one moment.
 */
public class RendererState {
    public final RendererStatus status;
    /** The play position in the current item, as "HH:MM:SS". */
    public final String position;

    public RendererState(RendererStatus status, String position) {
        this.status = status;
        this.position = position;
    }

    @Override
    public String toString() {
        return status + " at " + position;
    }
}
